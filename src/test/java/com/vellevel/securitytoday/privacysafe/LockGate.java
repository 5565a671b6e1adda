package com.vellevel.securitytoday.privacysafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.lock.PinLockActivity;
import com.vellevel.securitytoday.ui.widget.NumberPad;
import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.securitytoday.util.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The lock gate in front of the privacy safe: a PIN is set, and the PIN screen it asks for is answered. */
class LockGate {

    static void setPin(Context context) {
        PreferenceHelper.putString(context, "lock_type", "pinLock");
        PreferenceHelper.putString(context, "pin_lock_pw", FileHasher.getSha1String("1234", false));
        PreferenceHelper.putInt(context, "pin_lock_pw_length", 4);
    }

    /** Starts the screen, types the PIN on the lock screen it opens and hands back that screen's result. */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> gate = Robolectric.buildActivity(type, intent).setup();
        ShadowActivity.IntentForResult asked = shadowOf(gate.get()).getNextStartedActivityForResult();
        gate.pause();
        Activity pin = Robolectric.buildActivity(PinLockActivity.class, delivered(asked.intent)).setup().get();
        NumberPad pad = (NumberPad) pin.findViewById(R.id.number_pad);
        for (NumberPad.Key key : new NumberPad.Key[]{NumberPad.Key.KEY_NUMBER_1, NumberPad.Key.KEY_NUMBER_2,
                NumberPad.Key.KEY_NUMBER_3, NumberPad.Key.KEY_NUMBER_4}) {
            pad.getOnKeyPressListener().onKeyPress(key);
        }
        shadowOf(gate.get()).receiveResult(asked.intent, shadowOf(pin).getResultCode(),
                delivered(shadowOf(pin).getResultIntent()));
        return gate.resume();
    }

    /** An intent as the system hands it over: its extras copied through a parcel. */
    static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
