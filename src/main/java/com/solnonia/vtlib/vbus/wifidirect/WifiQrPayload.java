/*
 * Parses a Wi-Fi QR string of semicolon-separated key:value pairs into ssid, password and type.
 * For example, "WIFI:T:WPA;S:net;P:pw;;" gives type "T:WPA", ssid "net" and password "pw".
 */
package com.solnonia.vtlib.vbus.wifidirect;

import java.io.Serializable;

public class WifiQrPayload implements Serializable {

	private String ssid;
	private String password;
	private String type;

	public static WifiQrPayload parse(String payload) {
		WifiQrPayload wifiCode = new WifiQrPayload();
		String[] payloadPairs = payload.split(";");

		for (int i = 0; i < payloadPairs.length; i++) {
			// Strips the "WIFI:" scheme that prefixes the first pair.
			String pair = payloadPairs[i].startsWith("WIFI:") ? payloadPairs[i].substring(5) : payloadPairs[i];
			// type keeps its "T:" prefix, unlike ssid and password.
			if (pair.startsWith("T:")) wifiCode.setType(pair);
			if (pair.startsWith("S:")) wifiCode.setSsid(pair.substring(2, pair.length()));
			// A repeated key keeps its last value, and a missing key leaves its field null.
			if (pair.startsWith("P:")) wifiCode.setPassword(pair.substring(2, pair.length()));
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
