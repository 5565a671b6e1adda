/*
 * Shows a text box whose send button opens a mail chooser with the app name as subject and the
 * typed text as body, then closes the screen.
 */
package com.vellevel.securitytoday.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.activity.BaseActivity;

/**
 * Drawer "feedback": a text sent through the user's mail app.
 */
public class FeedBack extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.feedback_title);
        setSupportActionBar(toolbar);

        final EditText text = (EditText) findViewById(R.id.feedback_text);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SENDTO with a bare "mailto:" URI restricts the chooser to mail apps and leaves
                // the recipient empty.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, text.getText().toString());
                startActivity(Intent.createChooser(intent, getString(R.string.feedback_send)));
                // The screen closes as soon as the chooser starts, whether or not the mail is
                // sent, so backing out loses the typed text.
                finish();
            }
        });
    }
}
