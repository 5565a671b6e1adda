/*
 * Shows PIN entry as a row of circle views inside an inflated container, while the digits
 * themselves are kept in a StringBuffer. addDigit fills hintLength fixed slots, and appendDigit
 * grows the row by one circle per digit, up to 12 digits. Each new digit is shown as text and, 150
 * ms later, a Handler swaps it for a filled circle. Every add or delete sends the whole PIN to the
 * listener and logs only its length. Hint circles are redrawn only while the PIN is empty.
 */
package com.vellevel.securitytoday.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.util.SecurityLog;

/**
 * This textbox is an indicator to show the input digit length in forms of circle, similar to
 * the password box on iPhone device.
 */
public class PinEditBox extends LinearLayout {

    public interface OnPinChangeListener {
        void onPinChanged(String pin);
    }

    private LinearLayout circleContainer;
    private StringBuffer pin;
    /**
     * Number of hint circles drawn for an empty PIN, and the slot count addDigit writes into.
     */
    private int hintLength = 4;
    private OnPinChangeListener listener;
    // addDigit writes into hintLength fixed slots; appendDigit grows the row one circle per digit
    private boolean fixedSlots;

    public PinEditBox(Context context) {
        super(context);
        init();
    }

    public PinEditBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinEditBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnPinChangeListener(OnPinChangeListener l) {
        this.listener = l;
    }

    /**
     * Get predefined length of the PIN.
     */
    public int getHintLength() {
        return hintLength;
    }

    /**
     * Set the number of circle displayed as text hint.
     */
    public void setHintLength(int hintLength) {
        // The row is redrawn only if the PIN is empty; otherwise the new count shows after the
        // next clear.
        this.hintLength = hintLength;
        showEmptyCircles();
    }

    /**
     * Draws hintLength filled circles without changing the PIN, and only while the PIN is empty.
     */
    public void fillCircles() {
        if (pin.length() < 1) {
            circleContainer.removeAllViews();
            for (int i = 0; i < hintLength; i++) {
                circleContainer.addView(getFillCircle());
            }
        }
    }

    private void init() {
        // The buffer must exist before showEmptyCircles, which reads its length.
        pin = new StringBuffer();
        removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        circleContainer = (LinearLayout) inflater.inflate(R.layout.pin_edit_box, null, false);
        addView(circleContainer);
        showEmptyCircles();
    }

    private void showEmptyCircles() {
        if (pin.length() < 1) {
            circleContainer.removeAllViews();
            for (int i = 0; i < hintLength; i++) {
                circleContainer.addView(getNonFillCircle());
            }
        }
    }

    private ImageView getFillCircle() {
        ImageView v = new ImageView(getContext());
        // Size and margin are dimension resources cast to int, which truncates fractional pixels.
        int w = (int) getResources().getDimension(R.dimen.pin_edit_circle_size);
        int h = (int) getResources().getDimension(R.dimen.pin_edit_circle_size);
        int m = (int) getResources().getDimension(R.dimen.pin_edit_circle_margin);
        LinearLayout.LayoutParams params = new LayoutParams(w, h);
        params.setMargins(m, m, m, m);
        v.setBackgroundResource(R.drawable.circle_color01_fill);
        v.setLayoutParams(params);
        return v;
    }

    private ImageView getNonFillCircle() {
        ImageView v = new ImageView(getContext());
        int w = (int) getResources().getDimension(R.dimen.pin_edit_circle_size);
        int h = (int) getResources().getDimension(R.dimen.pin_edit_circle_size);
        int m = (int) getResources().getDimension(R.dimen.pin_edit_circle_margin);
        LinearLayout.LayoutParams params = new LayoutParams(w, h);
        params.setMargins(m, m, m, m);
        v.setBackgroundResource(R.drawable.circle_color01);
        v.setLayoutParams(params);
        return v;
    }

    /**
     * There is no length check here, so callers must keep the PIN shorter than hintLength for a
     * slot to exist at index count.
     */
    public void addDigit(String digit) {
        final int count = pin.length();
        fixedSlots = true;
        // Re-renders every earlier slot as filled, which also covers a previous digit whose
        // delayed swap has not run yet. For example, with "12" entered, addDigit("3") fills slots
        // 0 and 1, shows "3" in slot 2, and makes the PIN "123".
        for (int i = 0; i < count; i++) {
            circleContainer.removeViewAt(i);
            circleContainer.addView(getFillCircle(), i);
        }

        TextView textView = new TextView(getContext());
        textView.setText(digit);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pin_edit_circle_text_size));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.color01));
        circleContainer.removeViewAt(count);
        circleContainer.addView(textView, count);
        pin.append(digit);

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. The swap reuses the captured index count, whatever view sits there when the
        // delay runs out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                circleContainer.removeViewAt(count);
                circleContainer.addView(getFillCircle(), count);
            }
        }, 150);
        // Log only the length, never the PIN itself
        SecurityLog.debug("add() - " + pin.length());
        if (listener != null) {
            listener.onPinChanged(pin.toString());
        }
    }

    public void appendDigit(String digit) {
        // Input past 12 digits is dropped with no listener call.
        if (getLength() < 12) {
            // The first digit removes the hint circles, so the row then holds only real digits.
            if (isEmpty()) {
                circleContainer.removeAllViews();
            }

            pin.append(digit);

            // Removes a text digit left from the previous entry whose delayed swap has not run
            // yet.
            for (int i = 0; i < circleContainer.getChildCount(); i++) {
                View v = circleContainer.getChildAt(i);
                if (v instanceof TextView) {
                    circleContainer.removeView(v);
                }
            }

            final TextView textView = new TextView(getContext());
            textView.setText(digit);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pin_edit_circle_text_size));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.color01));
            circleContainer.addView(textView);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    circleContainer.removeView(textView);
                    // The count check lets the runnable of a text view that was already removed
                    // still add its missing circle. For example, typing "1" then "2" quickly ends
                    // with two filled circles.
                    if (circleContainer.getChildCount() < pin.length()) {
                        circleContainer.addView(getFillCircle());
                    }
                }
            }, 150);
            SecurityLog.debug("add() - " + pin.length());
            if (listener != null) {
                listener.onPinChanged(pin.toString());
            }
        }
    }

    /**
     * The deleted digit's slot shows an empty circle again in the fixed row and goes in the
     * growing row. On an empty PIN this only redraws the hint circles, but the listener is still
     * notified.
     */
    public void deleteDigit() {
        if (!isEmpty()) {
            pin.delete(pin.length() - 1, pin.length());
            // After the delete, pin.length() is the index of the last digit's view, whether that
            // view is a circle or a text still waiting for its swap. For example, "123" becomes
            // "12" and index 2 is removed.
            circleContainer.removeViewAt(pin.length());
            if (fixedSlots) {
                circleContainer.addView(getNonFillCircle(), pin.length());
            }
            // Removing the last digit brings back the full row of hint circles.
            if (isEmpty()) {
                showEmptyCircles();
            }
        } else {
            showEmptyCircles();
        }
        SecurityLog.debug("delete() - " + pin.length());
        if (listener != null) {
            listener.onPinChanged(pin.toString());
        }
    }

    public int getLength() {
        return pin.length();
    }

    public String getPin() {
        return pin.toString();
    }

    public boolean isEmpty() {
        return pin.length() < 1;
    }

    /**
     * The listener is not notified and fixedSlots keeps its value.
     */
    public void clear() {
        pin.delete(0, pin.length());
        circleContainer.removeAllViews();
        showEmptyCircles();
    }
}
