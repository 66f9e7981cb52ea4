/*
 * Holds one day's daily record, its status events and the Base64 chart image; PdfXmlWriter writes
 * one driverDailyLog element from each instance's getters.
 */
package com.solnonia.vtlib.form.certifiedlog;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHos;

import java.util.ArrayList;
import java.util.List;

class DailyLogData {
    private IDriverDaily daily;
    private List<IDriverHos> hosList = new ArrayList<>();
    private String chart;

    public DailyLogData(IDriverDaily daily, List<IDriverHos> hosList, String chart) {
        this.daily = daily;
        this.hosList = hosList;
        this.chart = chart;
    }
	
	public IDriverDaily getDaily() {
		return daily;
	}
	
	public List<IDriverHos> getHosList() {
		return hosList;
	}
	
	public String getChart() {
		return chart;
	}
}
