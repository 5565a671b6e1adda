/*
 * A phone-style keypad laid out in code in a 3-column, 4-row GridLayout. Digits 1 to 9 fill the
 * first three rows, 0 takes the middle column of the last row, and the delete key follows it. Each
 * key's clickable view is tagged with an Integer equal to a Key value, and onKeyClicked turns that
 * tag back into a Key for the listener. setEnabled updates both the child views and an internal
 * flag that gates every callback.
 */
package com.vellevel.securitytoday.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.util.FontLoader;

public class NumberPad extends GridLayout {

    /**
     * Key pressed in the number pad
     */
    public enum Key {
        /**
         * Each value equals the tag put on that key's view, and onKeyClicked compares tags against
         * these values. Delete uses -1.
         */
        KEY_DELETE(-1, "del"),
        KEY_NUMBER_0(0, "0"),
        KEY_NUMBER_1(1, "1"),
        KEY_NUMBER_2(2, "2"),
        KEY_NUMBER_3(3, "3"),
        KEY_NUMBER_4(4, "4"),
        KEY_NUMBER_5(5, "5"),
        KEY_NUMBER_6(6, "6"),
        KEY_NUMBER_7(7, "7"),
        KEY_NUMBER_8(8, "8"),
        KEY_NUMBER_9(9, "9");

        private int value = -1;
        private String text = "";

        private Key(int v, String str) {
            this.value = v;
            this.text = str;
        }

        public String getStr() {
            return text;
        }

        public int getVal() {
            return value;
        }
    }

    /**
     * EventListener used for receiving keypress event.
     */
    public interface OnKeyPressListener {
        /**
         * Triggered when a key on the pad is pressed
         */
        public void onKeyPress(Key key);
    }

    private OnKeyPressListener keyPressListener;
    /**
     * Separate from View's own enabled state; only this flag decides whether clicks reach the
     * listener.
     */
    private boolean enabled = true;

    public NumberPad(Context context) {
        super(context);
        setupKeys();
    }

    public NumberPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupKeys();
    }

    public NumberPad(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupKeys();
    }

    /**
     * Get the EventListener for keypress event
     */
    public OnKeyPressListener getOnKeyPressListener() {
        return keyPressListener;
    }

    /**
     * Set the EventListener for keypress event
     */
    public void setOnKeyPressListener(OnKeyPressListener listener) {
        keyPressListener = listener;
    }

    /**
     * Every constructor calls this, and removeAllViews first makes sure the pad holds only the
     * keys built here. It also sets this view's own params to wrap content.
     */
    private void setupKeys() {
        removeAllViews();

        setColumnCount(3);
        setRowCount(4);

        LayoutParams gridParams = new LayoutParams();
        gridParams.width = GridLayout.LayoutParams.WRAP_CONTENT;
        gridParams.height = GridLayout.LayoutParams.WRAP_CONTENT;

        this.setLayoutParams(gridParams);

        /**
         * Number 1 to 9
         */
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Children added in order fill the grid row by row: 1 2 3, then 4 5 6, then 7 8 9. The
        // boxed Integer is stored as the tag and unboxed again in onKeyClicked.
        for (Integer i = 1; i <= 9; i++) {
            // A null root means the layout's root params are not applied; the grid supplies
            // default params on addView.
            RippleLayout rippleLayout = (RippleLayout) inflater.inflate(R.layout.number_pad_text, null, false);
            View v = rippleLayout.findViewById(R.id.key_pad);
            v.setTag(i);
            TextView tv = (TextView) v.findViewById(R.id.textview);
            tv.setText(i + "");
            tv.setTypeface(FontLoader.loadTypeface(getContext(), "fonts/Roboto-Light.ttf"));
            TextView tv2 = (TextView) v.findViewById(R.id.bottom_textview);

            // Letter labels follow the standard telephone keypad, and key 1 has none.
            switch (i) {
                case 1:
                    tv2.setText("");
                    break;
                case 2:
                    tv2.setText("ABC");
                    break;
                case 3:
                    tv2.setText("DEF");
                    break;
                case 4:
                    tv2.setText("GHI");
                    break;
                case 5:
                    tv2.setText("JKL");
                    break;
                case 6:
                    tv2.setText("MNO");
                    break;
                case 7:
                    tv2.setText("PQRS");
                    break;
                case 8:
                    tv2.setText("TUV");
                    break;
                case 9:
                    tv2.setText("WXYZ");
                    break;
            }
            tv2.setTypeface(FontLoader.loadTypeface(getContext(), "fonts/Roboto-Light.ttf"));
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onKeyClicked(view);
                }
            });
            addView(rippleLayout);
        }

        /**
         * Add number 0 to the layout
         */
        RippleLayout rippleLayout = (RippleLayout) inflater.inflate(R.layout.number_pad_text, null, false);
        View v = rippleLayout.findViewById(R.id.key_pad);
        v.setTag(0);

        // Fixing column 1 puts 0 in the middle of the fourth row, leaving that row's first cell
        // empty. The delete key then falls into the third cell.
        GridLayout.LayoutParams param = new LayoutParams();
        param.columnSpec = GridLayout.spec(1);
        rippleLayout.setLayoutParams(param);

        TextView tv = (TextView) v.findViewById(R.id.textview);
        TextView tv2 = (TextView) v.findViewById(R.id.bottom_textview);
        tv.setText("0");
        tv2.setText("");
        tv.setTypeface(FontLoader.loadTypeface(getContext(), "fonts/Roboto-Light.ttf"));
        tv2.setTypeface(FontLoader.loadTypeface(getContext(), "fonts/Roboto-Light.ttf"));

        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onKeyClicked(view);
            }
        });
        addView(rippleLayout);

        /**
         * Add delete key to the layout
         */
        rippleLayout = (RippleLayout) inflater.inflate(R.layout.number_pad_img, null, false);
        View imgV = rippleLayout.findViewById(R.id.key_pad);
        // -1 matches KEY_DELETE's value, so the delete key goes through the same tag lookup as the
        // digits.
        imgV.setTag(-1);
        ImageView iv = (ImageView) imgV.findViewById(R.id.img);
        iv.setBackground(getResources().getDrawable(R.drawable.ic_keypad_del));
        imgV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onKeyClicked(view);
            }
        });
        addView(rippleLayout);
    }

    /**
     * Clicks are dropped while disabled or when no listener is set. The tag is mapped by comparing
     * it with each Key value, for example tag 7 gives KEY_NUMBER_7. A tag outside -1 to 9 matches
     * nothing and is ignored.
     */
    private void onKeyClicked(View view) {
        if (enabled) {
            if (view != null && keyPressListener != null) {
                int keyIndex = (Integer) view.getTag();
                if (keyIndex == Key.KEY_DELETE.getVal()) {
                    keyPressListener.onKeyPress(Key.KEY_DELETE);
                } else if (keyIndex == Key.KEY_NUMBER_0.getVal()) {
                    keyPressListener.onKeyPress(Key.KEY_NUMBER_0);
                } else if (keyIndex == Key.KEY_NUMBER_1.getVal()) {
                    keyPressListener.onKeyPress(Key.KEY_NUMBER_1);
                } else if (keyIndex == Key.KEY_NUMBER_2.getVal()) {
                    keyPressListener.onKeyPress(Key.KEY_NUMBER_2);
                } else if (keyIndex == Key.KEY_NUMBER_3.getVal()) {
                    keyPressListener.onKeyPress(Key.KEY_NUMBER_3);
                } else if (keyIndex == Key.KEY_NUMBER_4.getVal()) {
                    keyPressListener.onKeyPress(Key.KEY_NUMBER_4);
                } else if (keyIndex == Key.KEY_NUMBER_5.getVal()) {
                    keyPressListener.onKeyPress(Key.KEY_NUMBER_5);
                } else if (keyIndex == Key.KEY_NUMBER_6.getVal()) {
                    keyPressListener.onKeyPress(Key.KEY_NUMBER_6);
                } else if (keyIndex == Key.KEY_NUMBER_7.getVal()) {
                    keyPressListener.onKeyPress(Key.KEY_NUMBER_7);
                } else if (keyIndex == Key.KEY_NUMBER_8.getVal()) {
                    keyPressListener.onKeyPress(Key.KEY_NUMBER_8);
                } else if (keyIndex == Key.KEY_NUMBER_9.getVal()) {
                    keyPressListener.onKeyPress(Key.KEY_NUMBER_9);
                }
            }
        }
    }



    /**
     * Does not call super, so the pad's own View enabled state is left as it was. The flag is
     * assigned inside the loop, so it changes only when there is at least one child. Each key
     * wrapper also loses focusability in touch mode.
     */
    @Override
    public void setEnabled(boolean enable) {
        int len = getChildCount();
        for (int i = 0; i < len; i++) {
            View v = getChildAt(i);
            v.setEnabled(enable);
            v.setFocusableInTouchMode(false);
            this.enabled = enable;
        }
    }
}
