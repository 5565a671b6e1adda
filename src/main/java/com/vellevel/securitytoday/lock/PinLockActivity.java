/*
 * Shows a PIN entry screen that unlocks a lock object passed in the launching intent, accepting
 * either a PIN typed on a number pad or, when enabled in preferences, a fingerprint through
 * Reprint. onCreate reads the lock type, the lock config and an optional target app package from
 * the intent. It also wires the number pad to the pin box, whose change listener compares the
 * SHA-1 of a full-length PIN with the stored password. Success marks the lock SUCCESS, posts it on
 * the main-thread bus, returns it as the result and finishes, while back press posts it as CANCEL.
 * PIN and fingerprint failures share one counter, and the fifth failure starts a background
 * 30-second countdown that disables input and then restores the prompt and fingerprint listening.
 */
package com.vellevel.securitytoday.lock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.event.LockRef;
import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.settings.LockAndSecuritySetting;
import com.vellevel.securitytoday.ui.widget.NumberPad;
import com.vellevel.securitytoday.ui.widget.PinEditBox;
import com.vellevel.securitytoday.ui.widget.RippleLayout;
import com.vellevel.securitytoday.util.ButtonAnimator;
import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.securitytoday.util.PackageUtils;
import com.vellevel.securitytoday.util.PreferenceHelper;
import com.vellevel.securitytoday.util.SecurityLog;

public class PinLockActivity extends AppCompatActivity{
    @Bind(R.id.number_pad)
    NumberPad numberPad;
    @Bind(R.id.pin_box)
    PinEditBox pinBox;
    @Bind(R.id.header_img)
    ImageView headerImg;
    @Bind(R.id.header_img_desc)
    TextView headerImgDesc;
    @Bind(R.id.lock_desc)
    TextView lockDesc;
    @Bind(R.id.forgot_password_btn)
    RippleLayout forgotPasswordBtn;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.header_title)
    TextView headerTitle;
    /**
     * Read from the extra_lock_flag extra and switched on in showPinPrompt.
     */
    private LockType lockType;
    /**
     * Supplies the PIN length and the hashed password to compare against. onCreate uses it without
     * a null check, so the extra_lock extra must be present.
     */
    private PinLock lockConfig;
    /**
     * Counts PIN and fingerprint failures together, and reaching 5 starts the countdown. It is
     * reset to 0 in onResume when not locked, and at the end of the countdown.
     */
    private int failedAttempts = 0;
    /**
     * True while the countdown runs. While it is set, correct PINs and fingerprint successes do
     * not unlock, and failures are not counted.
     */
    private boolean locked = false;
    /**
     * Kept so that onDestroy can interrupt a running countdown.
     */
    private Thread countdownThread;

    public static enum LockType{
        ConfirmPin,
        ConfirmBackupPin
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_lock_layout);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.sunny_01));
        }

        Bundle bundle = getIntent().getExtras();

        headerTitle.setVisibility(View.VISIBLE);

        // When a package name is supplied, the header shows that app's icon and label instead of
        // the title.
        if(bundle.containsKey("extra_app_package_name")){

            String packageName = bundle.getString("extra_app_package_name");
            PackageInfo packageInfo = PackageUtils.getPackageInfoSafe(getApplicationContext(), packageName);
            PackageManager pm = getPackageManager();

            // Hiding the title is the last step, so if loading the icon or label throws, the
            // exception is logged and the title stays visible.
            try{

                headerImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                headerImg.setBackground(packageInfo.applicationInfo.loadIcon(pm));
                headerImgDesc.setText(packageInfo.applicationInfo.loadLabel(pm));
                headerImgDesc.setVisibility(View.VISIBLE);
                headerTitle.setVisibility(View.GONE);

            }catch(Exception e){
                SecurityLog.error(e.getMessage());
            }

        }


        if(getIntent().hasExtra("extra_lock_flag")) {
            this.lockType = (LockType) getIntent().getSerializableExtra("extra_lock_flag");
        }

        if(getIntent().hasExtra("extra_lock")){
            this.lockConfig = (PinLock) getIntent().getSerializableExtra("extra_lock");
        }

        // The delete key calls deleteDigit and every other key appends its string, so each press
        // triggers the pin box's change listener below.
        numberPad.setOnKeyPressListener(new NumberPad.OnKeyPressListener() {
            @Override
            public void onKeyPress(NumberPad.Key key) {
                if(key ==  NumberPad.Key.KEY_DELETE){
                    pinBox.deleteDigit();
                }else{
                    pinBox.addDigit(key.getStr());
                }
                SecurityLog.debug("onPressed() - " + key);
            }

        });

        // Set before any input so the box reflects the configured PIN length.
        pinBox.setHintLength(this.lockConfig.getPinLength());
        pinBox.setOnPinChangeListener(new PinEditBox.OnPinChangeListener() {
            @Override
            public void onPinChanged(String pin) {

                // Nothing is checked until the PIN reaches the configured length; with a length of
                // 4, inputs of 1 to 3 digits return here.
                if(pin == null || pin.length() < lockConfig.getPinLength())return;

                // The typed PIN is hashed with getSha1String and compared as a string, so the
                // stored password must be in the same hash format.
                if(lockConfig.getPassword().equals(FileHasher.getSha1String(pinBox.getPin(), false))){

                    if(!locked)
                        completeUnlock(lockConfig);

                }else{

                    // This if guards the whole if/else below it, so while the countdown runs, a
                    // wrong full-length PIN is neither counted nor answered.
                    if(!locked)
                    // too many failures: block input for a countdown
                    if(++failedAttempts >= 5){

                        // Once failedAttempts reaches 5, the countdown thread takes over the
                        // prompt and the forgot-password button is pulsed.
                        try{
                            countdownThread = new Thread(new UnlockCountdownTask());
                            countdownThread.start();
                            ButtonAnimator.pulse(getApplicationContext(), forgotPasswordBtn);
                        }catch(Exception e){
                            SecurityLog.error(e.getMessage());
                        }

                    }else{

                        // Below the limit, input is disabled, the mismatch text is set but hidden,
                        // and the message view is shaken. After 1000 ms, showPinPrompt clears the
                        // box and re-enables the pad.
                        numberPad.setEnabled(false);

                        lockDesc.setText(R.string.pin_lock_not_match_pin);
                        lockDesc.setVisibility(View.GONE);

                        ButtonAnimator.shake(getApplicationContext(), lockDesc, 100);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showPinPrompt();
                            }
                        }, 1000);
                    }
                }

            }
        });

        // Opens the lock settings screen, clearing activities above it, and finishes without
        // setting a result or posting a lock event.
        forgotPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PinLockActivity.this, LockAndSecuritySetting.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        showPinPrompt();


    }

    /**
     * The counter is reset only when no countdown is running, so leaving and returning
     * mid-countdown keeps the block. Fingerprint listening restarts on each resume because onPause
     * cancels it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!locked) {
            resetState();
        }
        startFingerprintAuth();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Reprint.cancelAuthentication();
    }

    private void resetState(){
        failedAttempts = 0;
        locked = false;
    }

    private void startFingerprintAuth(){

        // Listening starts only when fingerprint hardware is present, at least one fingerprint is
        // enrolled and the use_lock_type_fingerprint_lock preference is on.
        if(!Reprint.isHardwarePresent() || !Reprint.hasFingerprintRegistered()
                || !PreferenceHelper.getBoolean2(getApplicationContext(), "use_lock_type_fingerprint_lock", false)){
            return;
        }

        Reprint.authenticate(new AuthenticationListener() {
            @Override
            public void onSuccess(int moduleTag) {
                // Fills the circles as visible feedback and completes the unlock after 200 ms;
                // while locked, a success is ignored.
                if(!locked){
                    pinBox.fillCircles();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            completeUnlock(lockConfig);
                        }
                    },200);
                }
            }

            @Override
            public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
                SecurityLog.debug(failureReason.name() + ", error code : "+ errorCode +", msg " + errorMessage);

                // Only errorCode 1001 counts toward the shared limit. It follows the same path as
                // a wrong PIN but shows the fingerprint mismatch text.
                if(!locked && errorCode == 1001){

                    if(++failedAttempts >= 5){

                        try{
                            countdownThread = new Thread(new UnlockCountdownTask());
                            countdownThread.start();
                            ButtonAnimator.pulse(getApplicationContext(), forgotPasswordBtn);
                        }catch(Exception e){
                            SecurityLog.error(e.getMessage());
                        }

                    }else{

                        numberPad.setEnabled(false);

                        lockDesc.setText(R.string.pin_lock_set_not_equal_fingerprint);
                        lockDesc.setVisibility(View.GONE);

                        ButtonAnimator.shake(getApplicationContext(), lockDesc, 100);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showPinPrompt();
                            }
                        }, 1000);
                    }

                }else if(errorCode == 7){
                    // For errorCode 7, the library's own message is shown and shaken without
                    // counting an attempt.
                    lockDesc.setText(errorMessage);
                    ButtonAnimator.shake(getApplicationContext(), lockDesc, 100);
                }

            }
        });
    }


    /**
     * Marks the lock SUCCESS and delivers it twice, as a LockRef on the main-thread bus and as the
     * extra_lock extra in an OK result, then finishes.
     */
    private void completeUnlock(BaseLock lock){
        lock.setStatus(BaseLock.LockStatus.SUCCESS);

        LockRef lockRef = LockRef.create();
        lockRef.setLock(lock);
        MainThreadBus.getInstance().post(lockRef);

        Intent resultData = new Intent();
        resultData.putExtra("extra_lock", lock);
        setResult(Activity.RESULT_OK, resultData);
        finish();
    }


    /**
     * Wrapped in runOnUiThread because the countdown thread also calls it.
     */
    private void showPinPrompt(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lockDesc.setTextColor(getResources().getColor(R.color.sunny_01));
                pinBox.clear();
                numberPad.setEnabled(true);

                switch (lockType) {
                    case ConfirmPin:
                        lockDesc.setText(R.string.pin_lock_input_pin);
                        break;
                }

                // The final prompt mentions fingerprints only under the same three conditions that
                // startFingerprintAuth checks before listening.
                if(Reprint.isHardwarePresent() && Reprint.hasFingerprintRegistered()){

                    if(PreferenceHelper.getBoolean2(getApplicationContext(), "use_lock_type_fingerprint_lock", false)){
                        lockDesc.setText(R.string.pin_lock_input_pin_or_fingerprint);
                    }else{
                        lockDesc.setText(R.string.pin_lock_input_pin);
                    }

                }else{
                    lockDesc.setText(R.string.pin_lock_input_pin);
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try{
            // Interrupting ends the countdown loop at its next check, after which the task still
            // runs its closing steps.
            if(countdownThread != null && !countdownThread.isInterrupted()){
                countdownThread.interrupt();
            }
        }catch(Exception e){
            SecurityLog.error(e.getMessage());
        }



    }


    /**
     * Runs the default back handling, then, if the intent carried a lock, posts it as CANCEL on
     * the bus; no result is set here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        LockRef lockRef = new LockRef();

        if(getIntent().hasExtra("extra_lock")){
            BaseLock lock = (BaseLock) getIntent().getSerializableExtra("extra_lock");
            lock.setStatus(BaseLock.LockStatus.CANCEL);
            lockRef.setLock(lock);
            MainThreadBus.getInstance().post(lockRef);
        }
    }

    /**
     * Runs off the UI thread. It disables the pad and sets locked on the UI thread, then shows a
     * seconds-left message counting from 30 down to 1, one second apart.
     */
    private class UnlockCountdownTask implements Runnable{
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    numberPad.setEnabled(false);
                    locked = true;
                }
            });

            // The interrupt check ends the loop early. The catch sets the flag again because
            // Thread.sleep clears it when it throws, so the next check still sees it.
            for(int i = 30; i > 0 && !Thread.currentThread().isInterrupted(); i--){

                final int s = i;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lockDesc.setText(getString(R.string.pin_lock_try_unlock_late, s));
                    }
                });

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }

            }

            // These closing steps run on the countdown thread. locked is cleared first so that PIN
            // checks and fingerprint successes work again, and failedAttempts is zeroed last.
            locked = false;
            showPinPrompt();
            startFingerprintAuth();

            failedAttempts = 0;

        }
    }
}
