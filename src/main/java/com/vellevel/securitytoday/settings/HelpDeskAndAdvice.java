/*
 * Shows the help desk screen: a toolbar with an up arrow that acts as back, and three rows that
 * each open WebActivity on a fixed web page with its own title. onCreate inflates
 * helpdesk_and_advice_layout, fills the fields through HelpDeskAndAdvice$$ViewBinder, and styles
 * the toolbar and status bar. It then wires the rows, which requires the binding to have run
 * first.
 */
package com.vellevel.securitytoday.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.WebActivity;
import com.vellevel.securitytoday.base.activity.BaseActivity;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

public class HelpDeskAndAdvice extends BaseActivity {

	/**
	 * Package-private so HelpDeskAndAdvice$$ViewBinder can assign it directly from the same
	 * package.
	 */
	@Bind(R.id.toolbar)
	Toolbar toolbar;

	@Bind(R.id.tos)
	RippleLayout tos;
	@Bind(R.id.privacy_policy)
	RippleLayout privacyPolicy;
	@Bind(R.id.opensource_license)
	RippleLayout opensourceLicense;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpdesk_and_advice_layout);
		// Must come after setContentView because views are looked up in the current content;
		// calling it earlier leaves the fields null.
		ButterKnife.bind(this);
		// Installing the toolbar as action bar is what makes getSupportActionBar non-null for the
		// display settings below.
		setSupportActionBar(toolbar);
		setTitle(R.string.help_desk_and_advice_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				onBackPressed();
			}
		});
		// The status bar color API is available only from API 21;
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to draw that color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.sunny_01));
		}

		setupClickListeners();
	}

	/**
	 * Each listener builds the same kind of intent and differs only in the title resource and page
	 * address placed under "extra_toolbar_title" and "extra_web_url".
	 */
	private void setupClickListeners() {
		tos.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Intent intent = new Intent(HelpDeskAndAdvice.this, WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("extra_toolbar_title", getString(R.string.help_desk_and_advice_tos_title));
				intent.putExtra("extra_web_url", "http://static.appvendor.example/tos.html");
				startActivity(intent);
			}
		});
		privacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Intent intent = new Intent(HelpDeskAndAdvice.this, WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("extra_toolbar_title", getString(R.string.help_desk_and_advice_privacy_policy_title));
				intent.putExtra("extra_web_url", "http://static.appvendor.example/privacy.html");
				startActivity(intent);
			}
		});
		opensourceLicense.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Intent intent = new Intent(HelpDeskAndAdvice.this, WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("extra_toolbar_title", getString(R.string.help_desk_and_advice_opensource_license_title));
				intent.putExtra("extra_web_url", "http://static.appvendor.example/opensource.html");
				startActivity(intent);
			}
		});
	}
}
