/*
 * Queries the SMS inbox and the MMS store through the content resolver and copies each row into an
 * SmsResult or MmsResult, newest first. For each MMS it runs two more queries, one for the sender
 * address and one for the plain-text parts. extractUrl runs the platform's WEB_URL pattern over a
 * text, and containsUrl only tests its result for null.
 */
package com.vellevel.fileutil;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Patterns;

import com.vellevel.engine.vaccine.MmsResult;
import com.vellevel.engine.vaccine.SmsResult;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Reads received SMS and MMS from the phone's message store and finds the URL in a text.
 * A message store that cannot be read gives an empty list.
 */
public class SmsMmsReader {

    /** The MMS address type of the sender (PduHeaders.FROM). */
    private static final int MMS_ADDRESS_FROM = 137;

    /**
     * Gives one SmsResult per inbox row. The address is copied into sender and subject, and the
     * body is also copied into rawNumber, which UrlScanResult treats as the message text.
     */
    public static List<SmsResult> readSms(Context context) {
        List<SmsResult> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"address", "body", "date"}, null, null, "date DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String address = cursor.getString(0);
                    SmsResult sms = new SmsResult();
                    sms.setAddress(address);
                    sms.setSender(address);
                    sms.setSubject(address);
                    sms.setBody(cursor.getString(1));
                    sms.setRawNumber(cursor.getString(1));
                    // The SMS date column is in milliseconds and is kept here as decimal text,
                    // unlike the MMS timestamp below.
                    sms.setTimestampText(String.valueOf(cursor.getLong(2)));
                    list.add(sms);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /** Every MMS, newest first. */
    public static List<MmsResult> readAllMms(Context context) {
        List<MmsResult> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms"),
                new String[]{"_id", "date"}, null, null, "date DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    // Each MMS costs two extra provider queries, so the time grows with the number
                    // of messages held.
                    String sender = readMmsSender(context, id);
                    String text = readMmsText(context, id);
                    MmsResult mms = new MmsResult();
                    mms.setAddress(sender);
                    mms.setSubject(sender);
                    mms.setBody(text);
                    mms.setRawNumber(text);
                    // MMS dates are kept in seconds.
                    mms.setTimestamp(cursor.getLong(1) * 1000L);
                    list.add(mms);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /** The newest MMS, or null when there is none. */
    public static MmsResult readLatestMms(Context context) {
        List<MmsResult> list = readAllMms(context);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Joins every text/plain part of message id in the provider's order with no separator; gives
     * an empty string when there are none or the store cannot be read.
     */
    private static String readMmsText(Context context, String id) {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms/part"),
                new String[]{"text"}, "mid=? AND ct=?", new String[]{id, "text/plain"}, null);
        StringBuilder text = new StringBuilder();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    if (cursor.getString(0) != null) {
                        text.append(cursor.getString(0));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return text.toString();
    }

    /**
     * Gives the address of the first FROM-type row for message id, or null when there is no such
     * row or the query gives no cursor.
     */
    private static String readMmsSender(Context context, String id) {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms/" + id + "/addr"),
                new String[]{"address"}, "type=?", new String[]{String.valueOf(MMS_ADDRESS_FROM)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    public static boolean containsUrl(String text) {
        return extractUrl(text) != null;
    }

    /** The first web address in the text, or null. */
    public static String extractUrl(String text) {
        // Null text gives null, so containsUrl(null) is false.
        if (text == null) {
            return null;
        }
        // WEB_URL also matches bare host names without a scheme; the first match is returned
        // exactly as written in the text.
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }
}
