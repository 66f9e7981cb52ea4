package com.solnonia.vtlib.vbus.wifidirect;

import java.io.Serializable;

public class WifiQrPayload implements Serializable {

	private String ssid;
	private String password;
	private String type;

	/**
	 * Example: "WIFI:T:WPA;S:net;P:pw;;" gives type "T:WPA", ssid "net" and password "pw". Keys
	 * that are absent stay null, and later duplicates overwrite earlier ones. payload must be
	 * non-null.
	 */
	public static WifiQrPayload parse(String payload) {
		WifiQrPayload wifiCode = new WifiQrPayload();
		String[] payloadPairs = payload.split(";");

		for (int i = 0; i < payloadPairs.length; i++) {
			if (payloadPairs[i].startsWith("WIFI:")) wifiCode.setType(payloadPairs[i].substring(5, payloadPairs[i].length()));
			if (payloadPairs[i].startsWith("S:")) wifiCode.setSsid(payloadPairs[i].substring(2, payloadPairs[i].length()));
			if (payloadPairs[i].startsWith("P:")) wifiCode.setPassword(payloadPairs[i].substring(2, payloadPairs[i].length()));
		}

		return wifiCode;
	}

	public String getSsid() {
		return ssid;
	}

	public String getPassword() {
		return password;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
}
