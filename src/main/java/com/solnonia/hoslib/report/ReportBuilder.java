/*
 * Mutable, chainable holder for the data of a driver report: company contact details, driver
 * identity, assets, status records, history, users, and the start date, time and zone. Each setter
 * stores the given value as is and returns this builder, and each getter returns the stored
 * reference. Nothing is validated or combined here, so unset fields read as null, exempt reads as
 * false, and the form id keeps its default.
 */
package com.solnonia.hoslib.report;

import com.solnonia.hoslib.model.IAsset;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IUser;

import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

public class ReportBuilder {

    private String companyName;
    private String address;
    private String city;
    private String state;
    private String zipCode;
    private String phone;
    private String fax;
    private String email;
    private String website;
    /**
     * This is the only field with an initial value, and setFormId replaces it, null included.
     */
    private String formId = "HOS001";
    /**
     * Collections are kept by reference, so changes the caller makes after setting them stay
     * visible through the getters and to whatever reads this builder.
     */
    private Set<IAsset> assets;
    private boolean exempt;
    private String driverName;
    private String driverId;
    private String remarks;
    private String notes;
    private List<IDriverHos> driverHosList;
    /**
     * Start date, start time and time zone are stored separately, and this class never combines
     * them, so a reader must apply the zone itself.
     */
    private DateTime startDate;
    private LocalTime startTime;
    private DateTimeZone timeZone;
    private List<String> eldIds;
    private List<IDriverHistory> driverHistory;
    private Set<IUser> users;

    public String getCompanyName() {
        return companyName;
    }

    /**
     * Returning this lets calls chain. For example, new
     * ReportBuilder().setCompanyName(n).setCity(c) leaves both fields set on the one instance.
     */
    public ReportBuilder setCompanyName(String companyName) {
        this.companyName = companyName;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public ReportBuilder setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getCity() {
        return city;
    }

    public ReportBuilder setCity(String city) {
        this.city = city;
        return this;
    }

    public String getState() {
        return state;
    }

    public ReportBuilder setState(String state) {
        this.state = state;
        return this;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public ReportBuilder setStartDate(DateTime startDate) {
        this.startDate = startDate;
        return this;
    }

    public String getZipCode() {
        return zipCode;
    }

    public ReportBuilder setZipCode(String zipCode) {
        this.zipCode = zipCode;
        return this;
    }

    public List<IDriverHos> getDriverHosList() {
        return driverHosList;
    }

    /**
     * The list is stored without a copy or a null check, so passing null clears it.
     */
    public ReportBuilder setDriverHosList(List<IDriverHos> driverHosList) {
        this.driverHosList = driverHosList;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public ReportBuilder setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getFax() {
        return fax;
    }

    public ReportBuilder setFax(String fax) {
        this.fax = fax;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public ReportBuilder setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getWebsite() {
        return website;
    }

    public ReportBuilder setWebsite(String website) {
        this.website = website;
        return this;
    }

    public String getFormId() {
        return formId;
    }

    public ReportBuilder setFormId(String formId) {
        this.formId = formId;
        return this;
    }

    public Set<IAsset> getAssets() {
        return assets;
    }

    public ReportBuilder setAssets(Set<IAsset> assets) {
        this.assets = assets;
        return this;
    }

    public boolean isExempt() {
        return exempt;
    }

    /**
     * Exempt is a primitive, so it starts as false and can never read as null.
     */
    public ReportBuilder setExempt(boolean exempt) {
        this.exempt = exempt;
        return this;
    }

    public String getDriverName() {
        return driverName;
    }

    public ReportBuilder setDriverName(String driverName) {
        this.driverName = driverName;
        return this;
    }

    public String getDriverId() {
        return driverId;
    }

    public ReportBuilder setDriverId(String driverId) {
        this.driverId = driverId;
        return this;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getNotes() {
        return notes;
    }

    public ReportBuilder setNotes(String notes) {
        this.notes = notes;
        return this;
    }

    public LocalTime getStartTime() {
        return startTime;
    }

    /**
     * The LocalTime carries no zone. The DateTime start date carries its own zone, which may
     * differ from the one given to setTimeZone.
     */
    public ReportBuilder setStartTime(LocalTime startTime) {
        this.startTime = startTime;
        return this;
    }

    public DateTimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * A null zone is accepted and stored like any other value.
     */
    public ReportBuilder setTimeZone(DateTimeZone timeZone) {
        this.timeZone = timeZone;
        return this;
    }

    public List<String> getEldIds() {
        return eldIds;
    }

    public ReportBuilder setEldIds(List<String> eldIds) {
        this.eldIds = eldIds;
        return this;
    }

    public List<IDriverHistory> getDriverHistory() {
        return driverHistory;
    }

    /**
     * The history list is independent of the status list, and nothing here keeps the two in step.
     */
    public ReportBuilder setDriverHistory(List<IDriverHistory> driverHistory) {
        this.driverHistory = driverHistory;
        return this;
    }

    public Set<IUser> getUsers() {
        return users;
    }

    /**
     * Users, like assets, arrive as a Set, so whatever duplicate rule that Set applies has already
     * been applied before the set is stored.
     */
    public ReportBuilder setUsers(Set<IUser> users) {
        this.users = users;
        return this;
    }
}
