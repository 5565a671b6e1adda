/*
 * An activity with a toolbar whose up arrow acts as back, a colored status bar on Lollipop and
 * later, and a single AppTab fragment in the tab holder. It also hides the soft keyboard when a
 * tap ends outside the focused view, unless the tap moved focus into another EditText.
 */
package com.vellevel.securitytoday.appmanagement;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.appmanagement.fragment.AppTab;
import com.vellevel.securitytoday.base.activity.BaseActivity;

public class AppManagement extends BaseActivity {
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    public static int tabCount = 3;

    protected FragmentManager fragmentManager;
    protected FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_management_layout);
        // Has to run after setContentView so the toolbar can be found in the inflated layout, and
        // before toolbar is used below.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        setTitle(R.string.app_management_title);

        // getSupportActionBar returns the toolbar set just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.sunny_01));
        }

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // savedInstanceState is not checked, so every onCreate replaces the holder's content with
        // a new AppTab.
        fragmentTransaction.replace(R.id.application_manager_tab_holder, AppTab.newInstance()).commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();

            if (v != null) {
                // The event is dispatched first so that any focus change caused by the tap is
                // visible when w is read.
                boolean ret = super.dispatchTouchEvent(ev);
                View w = getCurrentFocus();

                if (w == null) {
                    // If the tap cleared focus, the old view is used so that its window token can
                    // still hide the keyboard.
                    w = v;
                }
                // Focus stayed on the same view: keep the keyboard if the touch landed inside it
                if (w.equals(v)) {
                    // Example: a field at (40, 200) that is 300 by 60 gives bounds 40–340 by
                    // 200–260, so a tap at (100, 230) keeps the keyboard open.
                    Rect scrollBounds = new Rect();
                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    scrollBounds.set(location[0], location[1], location[0] + v.getWidth(), location[1]
                            + v.getHeight());
                    if (scrollBounds.contains((int) ev.getX(), (int) ev.getY())) {
                        return ret;
                    }
                } else {
                    // Focus moved to another input field: keep the keyboard
                    if (w instanceof EditText) {
                        return ret;
                    }
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(w.getWindowToken(), 0);

                // Focus is cleared as well as hiding the keyboard, so the field no longer shows as
                // active.
                w.clearFocus();
                return ret;
            }
        }

        return super.dispatchTouchEvent(ev);
    }
}
