package com.solnonia.hvat.commandalkon.state;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.util.VtUtils;

/**
 * Truck states in button order. A truck moves one state at a time along this order and from OSV
 * back to DLI. Every state change is reported as a cfStatus fact carrying the state name.
 */
public enum CommandAlkonState {
    DLI("Logged In"),
    ISV("In Service"),
    LDS("Loading"),
    TJB("To Job"),
    AJB("At Job"),
    POU("Pouring"),
    WSH("Washing"),
    TPL("To Plant"),
    IYD("In Yard"),
    OSV("Out of Service");

    private String label;

    CommandAlkonState(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The following state in button order; OSV is followed by DLI.
     */
    public CommandAlkonState getNextState() {
        CommandAlkonState[] states = values();
        return states[(ordinal() + 1) % states.length];
    }

    /**
     * Returns a warning when going out of service while a work order is still open, else null.
     */
    public String getChangeWarning(IVtAccount account) {
        if (getNextState() == OSV && VtUtils.getOpenWorkOrder(account.getUserPrefs()) != null) {
            return "You are still assigned a work order.";
        }

        return null;
    }

    /**
     * Reports the next state for the account and returns its name.
     */
    public String nextStateName(IVtAccount account) {
        CommandAlkonState next = getNextState();
        next.report(account);
        return next.name();
    }

    public void report(IVtAccount account) {
        VtUtils.saveCfStatus(account, name());
    }

    /**
     * Without an account the truck is out of service; an account found out of service is logged in.
     * Otherwise the state stays as it is.
     */
    public CommandAlkonState resolveState(IVtAccount account) {
        if (account == null) {
            return OSV;
        }

        return this == OSV ? DLI : this;
    }

    /**
     * Logout is allowed only in the states that hold no work order.
     */
    public boolean canLogout() {
        return this == DLI || this == ISV || this == OSV;
    }
}
