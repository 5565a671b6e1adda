/*
 * Describes one SMS message, with URL detection, extraction and SHA-1 hashing done the same way as
 * in MmsResult, all from rawNumber. Unlike MmsResult, the timestamp is kept as text and parsed on
 * each getTimestamp call.
 */
package com.vellevel.engine.vaccine;

import com.vellevel.fileutil.SmsMmsReader;
import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.scan.model.UrlScanResult;

public class SmsResult extends UrlScanResult {

	private String address;
	private String sender;
	private String timestampText;
	private String body;
	private String subject;
	private String rawNumber;
	
	@Override
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	/**
	 * Returns the same raw text as getRawNumber.
	 */
	public String getPhoneNumber() {
		return rawNumber;
	}
	public void setRawNumber(String rawNumber) {
		this.rawNumber = rawNumber;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public void setTimestampText(String timestampText) {
		this.timestampText = timestampText;
	}
	@Override
	public boolean isValidNumber() {
		return (rawNumber != null)?SmsMmsReader.containsUrl(rawNumber):false;
	}
	@Override
	public String getFormattedNumber() {
		return SmsMmsReader.extractUrl(rawNumber);
	}
	@Override
	public long getTimestamp() {
		// Long.parseLong throws NumberFormatException when timestampText is null or not a decimal
		// long: "12345" parses, "12:30" throws. In ScanTask's URL loop that exception is not
		// caught per item, so it ends the loop.
		return Long.parseLong(timestampText);
	}
	@Override
	public String getBody() {
		return body;
	}
	@Override
	public String getSubject() {
		return subject;
	}
	@Override
	public String getMessageType() {
		return "SMS";
	}
	@Override
	public String getRawNumber() {
		return this.rawNumber;
	}
	public void setBody(String body) {
		this.body = body;
	}
	@Override
	public String getHash() {
		String sha1Hex = null;
		if(getFormattedNumber() != null){
			sha1Hex = FileHasher.getSha1String(this.getFormattedNumber(), true);
		}
		return sha1Hex;
	}
	
}
