/*
 * Holds one document's type, reference number, note and list of media, together with two numeric
 * ids, driverDailyId and userId. Every member is a plain getter or setter, so no validation or
 * copying happens.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.vtlib.media.Media;

import java.util.ArrayList;
import java.util.List;

public class DriverDailyDocument extends Model {
	
	private static final long serialVersionUID = 1L;
	
	private long driverDailyId;
	private long userId;
	private String documentType;
	private String referenceNumber;
	private String note;

	private List<Media> media;

    /**
     * Starts with an empty note and an empty media list, so both getters return non-null values
     * until a setter stores null.
     */
    public DriverDailyDocument() {
        note = "";
        media = new ArrayList<Media>();
    }
	
    public void setUserId(long id){
    	userId = id;
    }
    
    public long getUserId(){
    	return userId;
    }
    
	public void setDriverDailyId(long value) {
		driverDailyId = value;
	}

	public long getDriverDailyId() {
		return driverDailyId;
	}

	public void setDocumentType(String value) {
		documentType = value;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setReferenceNumber(String value) {
		referenceNumber = value;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setNote(String value) {
		note = value;
	}

	public String getNote() {
		return note;
	}

	/**
	 * Stores the caller's list itself, so changes made to it later are seen here.
	 */
	public void setMedia(List<Media> value) {
		this.media = value;
	}

	public List<Media> getMedia() {
		return media;
	}

}
