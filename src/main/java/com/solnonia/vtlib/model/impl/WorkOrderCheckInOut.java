package com.solnonia.vtlib.model.impl;

import java.io.Serializable;

import org.joda.time.DateTime;

public class WorkOrderCheckInOut extends Model implements Serializable {
	private static final long serialVersionUID = 1L;

	private DateTime checkInTime = new DateTime(0);
	private DateTime checkOutTime = new DateTime(0);
	private long workOrderId;
	private String userEmail;

	/**
	 * Get the time when the user checked in to this work order.
	 * 
	 * @return the check in time
	 */
	public DateTime getCheckInTime() {
		return checkInTime;
	}

	public WorkOrderCheckInOut setCheckInTime(DateTime checkInTime) {
		this.checkInTime = checkInTime;
		return this;
	}

	/**
	 * Get the time when the user checked out of this work order.
	 * 
	 * @return the check out time
	 */
	public DateTime getCheckOutTime() {
		return checkOutTime;
	}

	public WorkOrderCheckInOut setCheckOut(DateTime checkOutTime) {
		this.checkOutTime = checkOutTime;
		return this;
	}

	/**
	 * Get the work order id associated with the checked in work order.
	 * 
	 * @return the work order id
	 */
	public long getWorkOrderId() {
		return workOrderId;
	}

	public WorkOrderCheckInOut setWorkOrderId(long workOrderId) {
		this.workOrderId = workOrderId;
		return this;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public WorkOrderCheckInOut setUserEmail(String userEmail) {
		this.userEmail = userEmail;
		return this;
	}

	/**
	 * Determine if the user is currently checked into this work order.
	 * 
	 * @return true if checked in
	 */
	public boolean isCheckedIn() {
		return checkInTime.getMillis() != 0 && checkOutTime.getMillis() == 0;
	}
}
