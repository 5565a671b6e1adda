/*
 * Base popup for the main-screen tiles. onCreate inflates one shared layout and asks the subclass,
 * through four abstract hooks, for the title, the reading, the button text and the target screen.
 * The close button only finishes; the action button starts the target and then finishes the popup.
 */
package com.vellevel.securitytoday.base.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellevel.securitytoday.R;

/**
 * A main-screen tile's popup: the tile's reading in detail and a button to its feature.
 */
abstract class StatusWidget extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_widget_layout);
        ((TextView) findViewById(R.id.title)).setText(getTitleId());
        // The reading is filled in once, here, and is not refreshed while the popup stays open.
        showStatus((TextView) findViewById(R.id.value), (TextView) findViewById(R.id.detail));

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button action = (Button) findViewById(R.id.action);
        action.setText(getActionTextId());
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getActionIntent();
                // NEW_TASK starts the target in a task chosen by its affinity. Finishing right
                // after keeps the popup from staying behind it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    abstract int getTitleId();

    abstract int getActionTextId();

    /** Reads this tile's data and shows it. */
    abstract void showStatus(TextView value, TextView detail);

    abstract Intent getActionIntent();
}
