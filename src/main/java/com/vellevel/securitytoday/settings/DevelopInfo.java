/*
 * Shows a settings screen with a back-enabled toolbar and three rows, each opening WebActivity
 * with a page title and a web address as extras. onCreate inflates the layout, fills the fields
 * through DevelopInfo$$ViewBinder, and sets up the toolbar and status bar color. It then attaches
 * the row listeners, which need that binding to have filled the fields first.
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

public class DevelopInfo extends BaseActivity {

	/**
	 * Fields are package-private rather than private because DevelopInfo$$ViewBinder assigns them
	 * directly from the same package.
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
		setContentView(R.layout.develop_info_layout);
		// Must follow setContentView, since binding searches the content already set; without it
		// every field stays null and the toolbar and listener calls below fail.
		ButterKnife.bind(this);
		// The toolbar becomes the action bar first, so that getSupportActionBar returns it for the
		// two display calls that follow.
		setSupportActionBar(toolbar);
		setTitle(R.string.help_desk_and_advice_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				onBackPressed();
			}
		});
		// setStatusBarColor exists only from API 21; the added flag lets the window paint the
		// status bar so the color actually shows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.sunny_01));
		}

		setupClickListeners();
	}

	/**
	 * The three listeners differ only in the title string resource and the page address passed
	 * under "extra_toolbar_title" and "extra_web_url", the keys WebActivity is given here.
	 */
	private void setupClickListeners() {
		tos.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Intent intent = new Intent(DevelopInfo.this, WebActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is added to each of the three intents before it is
				// started.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("extra_toolbar_title", getString(R.string.help_desk_and_advice_tos_title));
				intent.putExtra("extra_web_url", "http://static.appvendor.example/tos.html");
				startActivity(intent);
			}
		});
		privacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Intent intent = new Intent(DevelopInfo.this, WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("extra_toolbar_title", getString(R.string.help_desk_and_advice_privacy_policy_title));
				intent.putExtra("extra_web_url", "http://static.appvendor.example/privacy.html");
				startActivity(intent);
			}
		});
		opensourceLicense.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Intent intent = new Intent(DevelopInfo.this, WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("extra_toolbar_title", getString(R.string.help_desk_and_advice_opensource_license_title));
				intent.putExtra("extra_web_url", "http://static.appvendor.example/opensource.html");
				startActivity(intent);
			}
		});
	}
}
