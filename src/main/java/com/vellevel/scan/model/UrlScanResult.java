package com.vellevel.scan.model;

/**
 * A message that may carry a URL: the scan candidate of the URL scan, as BaseScanResult is of the
 * app and file scan.
 */
public abstract class UrlScanResult implements Digestible {

    public abstract String getAddress();

    /** True when the message text holds a URL. */
    public abstract boolean isValidNumber();

    /** The URL found in the message text. */
    public abstract String getFormattedNumber();

    public abstract long getTimestamp();

    public abstract String getBody();

    public abstract String getSubject();

    public abstract String getMessageType();

    /** The message text. */
    public abstract String getRawNumber();
}
