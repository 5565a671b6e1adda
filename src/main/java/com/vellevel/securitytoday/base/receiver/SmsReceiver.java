/*
 * Screens incoming SMS once the device key is ready. It rebuilds the messages from the "pdus"
 * extra and puts the first message's body and timestamp into an SmsResult. It then looks up that
 * result's hash and formatted number in SignatureDbManager. On a match it opens a dialog of type
 * 1001 carrying the UrlResult. WAP push broadcasts are handed to SmsMmsReader.readLatestMms
 * instead.
 */
package com.vellevel.securitytoday.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.vellevel.engine.core.DeviceKeyProvider;
import com.vellevel.engine.core.exception.CertificateException2;
import com.vellevel.engine.core.exception.DatabaseException;
import com.vellevel.fileutil.SmsMmsReader;
import com.vellevel.cache.database.SignatureDbManager;
import com.vellevel.engine.vaccine.SmsResult;
import com.vellevel.engine.vaccine.UrlResult;
import com.vellevel.securitytoday.ui.util.CustomDialogActivity;

import java.util.Date;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
            // Until the key is ready, received SMS are not checked at all.
            if (!DeviceKeyProvider.getInstance(context).isReady()) {
                return;
            }

            Bundle b = intent.getExtras();
            // One SmsMessage is created per PDU, so a message split into several parts gives
            // several array entries.
            SmsMessage[] msgs = new SmsMessage[((Object[]) (Object[]) b.get("pdus")).length];

            for (int i = 0; i < ((Object[]) (Object[]) b.get("pdus")).length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) ((Object[]) (Object[]) b.get("pdus"))[i]);
            }

            // Only msgs[0] supplies the sender, timestamp and body; later parts are not read.
            Date now0 = new Date(msgs[0].getTimestampMillis());
            String from = msgs[0].getOriginatingAddress();
            String body = msgs[0].getMessageBody().toString();

            SmsResult sms = new SmsResult();
            // The body goes in through setRawNumber, and the timestamp is stored as a decimal
            // string of epoch milliseconds.
            sms.setRawNumber(body);
            sms.setTimestampText(String.valueOf(now0.getTime()));

            try {
                SignatureDbManager db = new SignatureDbManager(context);
                // Both lookup keys are derived by SmsResult from the values set above.
                UrlResult result = db.findRecord(sms.getHash(), sms.getFormattedNumber());

                // The matched record is filled from the SmsResult, and the sender address is
                // stored as its subject.
                if (result != null) {
                    result.setFormattedNumber(sms.getFormattedNumber());
                    result.setRawNumber(sms.getPhoneNumber());
                    result.setTimestamp(sms.getTimestamp());
                    result.setSubject(from);

                    // NEW_TASK is required to start an activity from a receiver context.
                    Intent intentForDialog = new Intent(context, CustomDialogActivity.class);
                    intentForDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentForDialog.putExtra("dialog_type", 1001);
                    intentForDialog.putExtra("extra_url_av_report", result);
                    context.startActivity(intentForDialog);
                }
            } catch (DatabaseException ex) {
                ex.printStackTrace();
            } catch (CertificateException2 ex) {
                ex.printStackTrace();
            }
        } else if (Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION.equals(action)) {
            SmsMmsReader.readLatestMms(context);
        }
    }
}
