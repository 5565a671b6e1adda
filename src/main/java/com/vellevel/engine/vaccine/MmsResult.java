/*
 * Describes one MMS message whose raw text is searched for a URL through SmsMmsReader.
 * isValidNumber is true only when rawNumber is set and contains a URL, getFormattedNumber extracts
 * that URL, and getHash is the SHA-1 string of it from FileHasher, or null when nothing is
 * extracted. ScanTask uses the hash and the URL together as its lookup key.
 */
package com.vellevel.engine.vaccine;

import com.vellevel.fileutil.SmsMmsReader;
import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.scan.model.UrlScanResult;

public class MmsResult extends UrlScanResult {
	
	private String subject;
	private String body;
	private String address;
	private String rawNumber;
	private long timestamp;
	
	@Override
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setRawNumber(String rawNumber) {
		this.rawNumber = rawNumber;
	}
	@Override
	public boolean isValidNumber() {
		return (rawNumber != null)?SmsMmsReader.containsUrl(rawNumber):false;
	}
	@Override
	public String getFormattedNumber() {
		// Recomputed on every call, so getHash runs the extraction twice.
		return SmsMmsReader.extractUrl(rawNumber);
	}
	@Override
	public long getTimestamp() {
		return timestamp;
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
		return "MMS";
	}
	@Override
	public String getRawNumber() {
		return this.rawNumber;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setSubject(String subject) {
		this.subject = subject;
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
