package com.solnonia.vtlib.model.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.solnonia.hoslib.model.IFields;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.util.VtFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;

public class WorkOrder extends Model implements IFields, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Designates a work order field as one that should be hidden from the user
	 */
	public static final String HIDDEN_FIELD_PREFIX = "__";

	/**
	 * Indicates if a signature is required for the work order to be complete
	 */
	private static final String KEY_SIGNATURE_REQUIRED = HIDDEN_FIELD_PREFIX + "signatureRequired";

	/**
	 * Indicates that a work order notification has been placed on the device
	 */
	private static final String KEY_WORK_ORDER_ON_DEVICE = HIDDEN_FIELD_PREFIX + "WORK_ORDER_ON_DEVICE";

	private DateTime actualStartTime = new DateTime(0);
	private DateTime actualStopTime = new DateTime(0);
	private DateTime completeTime = new DateTime(0);
	private DateTime requestedStartTime = new DateTime(0);

	/**
	 * Keeps track of when the user first viewed the work order
	 */
	private DateTime viewTimeStamp = new DateTime(0);

	private String comment = "";
	private String description = "";

	private Map<String, String> fields = new HashMap<String, String>();

	private Duration totalTimeWorked = Duration.ZERO;

	private List<Media> media = new ArrayList<Media>();

	private long jobSiteId;

	private Long userId;

	/**
	 * File name for signature png file. The name is a formatted date time stamp ending in .png.
	 * Example: 2013-02-25-15.31.21.987.png The signature is stored locally on device.
	 */
	private String signatureFilename;

	/**
	 * Get the comment about the work order.
	 * 
	 * @return the comment of the work order
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Set the comment about the work order.
	 * 
	 * @param comment
	 *            the comment to set
	 * @return the work order object
	 */
	public WorkOrder setComment(String comment) {
		this.comment = comment;
		return this;
	}

	/**
	 * Get the time when this work order was completed.
	 * 
	 * @return the complete time
	 */
	public DateTime getCompleteTime() {
		return completeTime;
	}

	public WorkOrder setCompleteTime(DateTime completeTime) {
		this.completeTime = completeTime;
		return this;
	}

	/**
	 * Get the work order description
	 * 
	 * @return work order description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Set the work order description
	 * 
	 * @param description
	 */
	public WorkOrder setDescription(String description) {
		this.description = description;
		return this;
	}

	public List<Media> getMedia() {
		return media;
	}

	public WorkOrder setMedia(List<Media> media) {
		this.media = media;
		return this;
	}

	/**
	 * Get the id of the work order's job site.
	 * 
	 * @return the id of the work order job site
	 */
	public long getJobSiteId() {
		return jobSiteId;
	}

	/**
	 * Set the id of the work order's job site.
	 * 
	 * @param jobSiteId
	 *            the id of the job site
	 * @return work order object
	 */
	public WorkOrder setJobSiteId(long jobSiteId) {
		this.jobSiteId = jobSiteId;
		return this;
	}

	/**
	 * Status as NEW, NOT_STARTED, IN_PROGRESS, or CLOSED.
	 */
	public WorkOrderStatus getStatus() {
		return isCompleted() ? WorkOrderStatus.CLOSED
				: isFirstView() ? WorkOrderStatus.NEW
				: (actualStartTime.getMillis() > 0 ? WorkOrderStatus.IN_PROGRESS : WorkOrderStatus.NOT_STARTED);
	}

	/**
	 * This method returns a userId
	 * 
	 * @return userId
	 */
	public Long getUserId() {
		return userId;
	}

	/**
	 * This method assigns the userId to this instance
	 * 
	 * @param userId
	 */
	public WorkOrder setUserId(Long userId) {
		this.userId = userId;
		return this;
	}

	/**
	 * Get the time when this work order was started or DateTime(0) if not started.
	 * 
	 * @return the actual start time
	 */
	public DateTime getActualStartTime() {
		return actualStartTime;
	}

	public WorkOrder setActualStartTime(DateTime actualStartTime) {
		this.actualStartTime = actualStartTime;
		return this;
	}

	/**
	 * Get the time when this work order was stopped or DateTime(0) if not stopped.
	 * 
	 * @return the actual stop time
	 */
	public DateTime getActualStopTime() {
		return actualStopTime;
	}

	public WorkOrder setActualStopTime(DateTime actualStopTime) {
		this.actualStopTime = actualStopTime;
		return this;
	}

	/**
	 * Get the time when this work order was requested to start.
	 * 
	 * @return the requested start time
	 */
	public DateTime getRequestedStartTime() {
		return requestedStartTime;
	}

	public WorkOrder setRequestedStartTime(DateTime requestedStartTime) {
		this.requestedStartTime = requestedStartTime;
		return this;
	}

	/**
	 * Get the total time this work order was active or Duration.ZERO if the work order was not started.
	 * 
	 * @return the total time worked
	 */
	public Duration getTotalTimeWorked() {
		return totalTimeWorked;
	}

	public WorkOrder setTotalTimeWorked(Duration totalTimeWorked) {
		this.totalTimeWorked = totalTimeWorked;
		return this;
	}

	public String getSignatureFilename() {
		return signatureFilename;
	}

	public void setSignatureFilename(String signatureFilename) {
		this.signatureFilename = signatureFilename;
	}

	/**
	 * This method returns the signature bitmap image.
	 * 
	 * @return the bitmap image
	 */
	public Bitmap getSignature() {
		// Loads file from storage as a bitmap and returns that bitmap.
		return signatureFilename != null ? BitmapFactory.decodeFile(signatureFilename, null) : null;
	}

	/**
	 * This method assigns the signature bitmap image to this instance.
	 * 
	 * @param bitmap
	 */
	public void setSignature(Bitmap bitmap) {
		if (bitmap != null) {

			if (signatureFilename == null) {
				final File sigDir = new File(VtFileUtils.workOrderSignaturesPath);
				if (!sigDir.exists()) {
					sigDir.mkdirs();
				}
				final String filebaseName = DateTimeFormat.forPattern("yyyy-MM-dd-HH.mm.ss.SSS").print(
						DateTime.now());
				final String filename = sigDir + File.separator + filebaseName + ".png";
				signatureFilename = filename;
			}

			// Write signature to work order folder as file.
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(signatureFilename);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (FileNotFoundException e) {
				Log.e("WorkOrder", "Error writing work order signature", e);
			} finally {
				VtFileUtils.closeQuietly(out);
			}
		} else if (signatureFilename != null) {
			new File(signatureFilename).delete();
		}
	}

	@Override
	public Map<String, String> getFields() {
		return Collections.unmodifiableMap(fields);
	}

	@Override
	public WorkOrder putAllFields(Map<String, String> fields) {
		if (this.fields != fields) {
			final Map<String, String> copy = fields != null ? new HashMap<String, String>(fields) : null;
			this.fields.clear();
			if (copy != null) {
				this.fields.putAll(copy);
			}
		}
		return this;
	}

	@Override
	public WorkOrder putField(String fieldName, String value) {
		this.fields.put(fieldName, value);
		return this;
	}

	@Override
	public String getField(String fieldName) {
		return this.fields.get(fieldName);
	}

	/**
	 * Get the time stamp of when the user first viewed the work order.
	 * 
	 * @return the view time stamp
	 */
	public DateTime getViewTimeStamp() {
		return viewTimeStamp;
	}

	/**
	 * Set the time stamp of when the user first viewed the work order.
	 * 
	 * @param viewTimeStamp
	 * @return the work order
	 */
	public WorkOrder setViewTimeStamp(DateTime viewTimeStamp) {
		this.viewTimeStamp = viewTimeStamp;
		return this;
	}

	/**
	 * Tells if the operator has not seen this work order yet
	 */
	public boolean isFirstView() {
		return viewTimeStamp.isEqual(new DateTime(0));
	}

	/**
	 * Tells whether this work order has been notified to the driver on this device yet. Note that you should set as
	 * notified upon display or it could be added multiple times (example: if the driver turns on HOS while the work
	 * order list is displayed)
	 */
	public boolean isNotified() {
		return fields.get(KEY_WORK_ORDER_ON_DEVICE) != null;
	}

	/**
	 * Marks this work order as notified to the driver on this device.
	 */
	public WorkOrder setNotified() {
		putField(KEY_WORK_ORDER_ON_DEVICE, "true");
		return this;
	}

	/**
	 * Tells if the operator has completed work on this work order yet
	 */
	public boolean isCompleted() {
		return completeTime.isAfter(new DateTime(0));
	}

	/**
	 * Tells if this work order is configured to get a signature update from the driver
	 */
	public boolean isSignatureRequired() {
		return getField(KEY_SIGNATURE_REQUIRED) != null;
	}

	public enum WorkOrderStatus {
		NEW, NOT_STARTED, IN_PROGRESS, CLOSED
	}
}
