/*
 * Detection record for a URL found in a message: hash and valid are fixed by the constructor,
 * while ScanTask copies the message details in through setters after a store lookup. contactName
 * has a getter but no setter here.
 */
package com.vellevel.engine.vaccine;

public class UrlResult implements ScanResult
{
	/**
	 * Final, so a record keeps the key it was created with.
	 */
	private final String hash;
	private String contactName;
	private String formattedNumber;
	private long timestamp;
	private String body;
	private String subject;
	private String messageType;
	private String rawNumber;
	private String address;
	private final boolean valid;
	
	public UrlResult(String hash, boolean valid)
	{
        this.hash = hash;
        this.valid = valid;
    }

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHash() {
		return hash;
	}
	
	public String getContactName() {
		return contactName;
	}

	public void setFormattedNumber(String formattedNumber) {
		this.formattedNumber = formattedNumber;
	}

	public String getFormattedNumber() {
		return formattedNumber;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}


	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getRawNumber() {
		return rawNumber;
	}

	public void setRawNumber(String rawNumber) {
		this.rawNumber = rawNumber;
	}

}
