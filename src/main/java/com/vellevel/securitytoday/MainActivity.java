/*
 * Runs the main dashboard: status figures, a three-page pager of memory, battery and file-clean
 * summaries, and buttons that open feature screens. A DeviceStatusPresenter reports through the
 * StatusView methods. The memory, battery, storage and malware callbacks each build a status
 * object, and attachStatus links it to the latest malware status, hands it to its page fragment
 * and redraws the weather panel. Fragments report cleaning through ResultListener, which locks the
 * screen, animates a circle and opens a result screen; resetUi lifts the lock and runs on each
 * onResume. Notice URLs passed in the launch intent may open dialogs.
 */
package com.vellevel.securitytoday;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.vellevel.engine.clock.Clock;
import com.vellevel.engine.vaccine.AppScanResult;
import com.vellevel.engine.vaccine.ScanStats;
import com.vellevel.securitytoday.applock.AppLock;
import com.vellevel.securitytoday.base.activity.MainActivity2;
import com.vellevel.sdk.config.AppConfig;
import com.vellevel.securitytoday.base.presenter.DeviceStatusPresenter;
import com.vellevel.securitytoday.base.presenter.StatusPresenterBase;
import com.vellevel.securitytoday.base.state.ResultHolder;
import com.vellevel.securitytoday.base.ui.StatusSummary;
import com.vellevel.securitytoday.base.ui.Summary;
import com.vellevel.securitytoday.base.ui.fragment.SummaryFragment;
import com.vellevel.securitytoday.base.view.StatusView;
import com.vellevel.securitytoday.base.view.ViewCallback;
import com.vellevel.securitytoday.base.widget.BatteryStatusWidget;
import com.vellevel.securitytoday.base.widget.MalwaresStatusWidget;
import com.vellevel.securitytoday.base.widget.MemoryStatusWidget;
import com.vellevel.securitytoday.base.widget.StorageStatusWidget;
import com.vellevel.securitytoday.base.widget.VulnerabilityStatusWidget;
import com.vellevel.securitytoday.batterysaver.BatterySaver;
import com.vellevel.securitytoday.batterysaver.BatterySaverResult;
import com.vellevel.securitytoday.batterysaver.fragment.BatterySaverFragment;
import com.vellevel.securitytoday.batterysaver.manager.ExceptionWhitelist;
import com.vellevel.securitytoday.fileclean.FileClean;
import com.vellevel.securitytoday.fileclean.FileCleanResult;
import com.vellevel.securitytoday.fileclean.fragment.FileCleanFragment;
import com.vellevel.securitytoday.memorybooster.MemoryBooster;
import com.vellevel.securitytoday.memorybooster.MemoryBoosterResult;
import com.vellevel.securitytoday.memorybooster.cleaner.ProcessCleaner;
import com.vellevel.securitytoday.memorybooster.cleaner2.MemoryModels;
import com.vellevel.securitytoday.memorybooster.fragment.MemoryBoosterFragment;
import com.vellevel.securitytoday.memorybooster.item.CleanRecord;
import com.vellevel.securitytoday.memorybooster.item.CleanSettings;
import com.vellevel.securitytoday.notice.NoticeDialog;
import com.vellevel.securitytoday.presenter.BatteryStatus;
import com.vellevel.securitytoday.presenter.MalwareStatus;
import com.vellevel.securitytoday.presenter.MemoryStatus;
import com.vellevel.securitytoday.presenter.StorageStatus;
import com.vellevel.securitytoday.privacysafe.PrivacySafe;
import com.vellevel.securitytoday.scanmalwares.ScanMalwares;
import com.vellevel.securitytoday.ui.widget.RippleLayout;
import com.vellevel.securitytoday.ui.widget.STViewPager;
import com.vellevel.securitytoday.util.ButtonAnimator;
import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.securitytoday.util.PreferenceHelper;
import com.vellevel.securitytoday.util.SecurityLog;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

/**
 * Clicks on the five status widgets and the six action buttons all arrive in onClick here;
 * setDrawerEnabled and the super.onClick call come from the MainActivity2 base class.
 */
public class MainActivity extends MainActivity2 implements View.OnClickListener , StatusView {

	@Bind(R.id.main_toolbar) Toolbar toolbar;

	@Bind(R.id.memory_status) TextView memoryStatusText;
	@Bind(R.id.memory_status_unit) TextView memoryStatusUnit;
	@Bind(R.id.battery_status) TextView batteryStatusText;
	@Bind(R.id.battery_status_unit) TextView batteryStatusUnit;
	@Bind(R.id.storage_status) TextView storageStatusText;
	@Bind(R.id.storage_unit) TextView storageStatusUnit;
	@Bind(R.id.malwares_status) TextView malwaresStatusText;
	@Bind(R.id.malwares_status_unit) TextView malwaresStatusUnit;
	@Bind(R.id.vulnerability_status) TextView vulnerabilityStatus;
	@Bind(R.id.vulnerability_status_unit) TextView vulnerabilityStatusUnit;

	@Bind(R.id.memory_icon) ImageView memoryIcon;
	@Bind(R.id.battery_icon) ImageView batteryIcon;
	@Bind(R.id.fileclean_icon) ImageView filecleanIcon;
	@Bind(R.id.malwares_scan_icon) ImageView malwaresScanIcon;

    @Bind(R.id.result_msg_panel) View resultMsgPanel;
    @Bind(R.id.result_msg) TextView resultMsg;

	@Bind(R.id.main_panel) View mainPanel;
	@Bind(R.id.sunny_panel) View sunnyPanel;
	@Bind(R.id.bottom_cloud) ImageView bottomCloud;
	@Bind(R.id.top_cloud) ImageView topCloud;
	@Bind(R.id.top_rain) ImageView topRain;
	/**
	 * Holds the LayerDrawable last applied to mainPanel so the next setPanelColor can crossfade
	 * from it. It is null until the first colour is set, which makes that first change instant.
	 */
	private Drawable panelBackground;


    @Bind(R.id.memory_booster_btn) RippleLayout memoryBoosterBtn;
    @Bind(R.id.battery_saver_btn) RippleLayout batterySaverBtn;
    @Bind(R.id.file_clean_btn) RippleLayout fileCleanBtn;
    @Bind(R.id.scan_malwares_btn) RippleLayout scanMalwaresBtn;
    @Bind(R.id.app_lock_btn) RippleLayout appLockBtn;
    @Bind(R.id.private_safe_btn) RippleLayout privateSafeBtn;
	@Bind(R.id.status_text) TextView statusText;
	@Bind(R.id.pager) STViewPager pager;
	private MainPagerAdapter pagerAdapter;
	/**
	 * Created once in setupViews and returned by MainPagerAdapter for pages 0 to 2; attachStatus
	 * later gives each fragment its status object as presenter.
	 */
	private MemoryBoosterFragment memoryBoosterFragment;
	private BatterySaverFragment batterySaverFragment;
	private FileCleanFragment fileCleanFragment;

    @Bind(R.id.main_circle) View mainCircle;
	@Bind(R.id.indicator) CirclePageIndicator indicator;


	@Bind(R.id.memory_status_widget) RippleLayout memoryStatusWidget;
	@Bind(R.id.battery_status_widget) RippleLayout batteryStatusWidget;
	@Bind(R.id.storage_status_widget) RippleLayout storageStatusWidget;
	@Bind(R.id.malwares_status_widget) RippleLayout malwaresStatusWidget;
	@Bind(R.id.vulnerability_status_widget) RippleLayout vulnerabilityStatusWidget;


    /**
     * Created and started in setupViews, resumed in onResume and stopped in onDestroy; it calls
     * back into the StatusView methods below.
     */
    private StatusPresenterBase presenter = null;
	private final int requestCode = 1000;

	/**
	 * True from onCleanStarted until resetUi; while it is set, onBackPressed does nothing.
	 */
	private boolean busy;
	/**
	 * Latest status object of each kind, replaced on every matching presenter callback.
	 * attachStatus shares malwaresStatus into the other three and re-notifies each one that is
	 * non-null.
	 */
	private MemoryStatus memoryStatus;
	private BatteryStatus batteryStatus;
	private StorageStatus storageStatus;
	private MalwareStatus malwaresStatus;

	private ViewPager.OnPageChangeListener pageChangeListener;
	private MainActivity.ResultListener resultListener;

	/**
	 * Both listeners are built here, before onCreate, so setupViews can pass them straight to the
	 * indicator and the fragments. Their bodies touch views that are bound only later, which works
	 * because they are registered only after binding in setupViews.
	 */
	public MainActivity(){
		this.busy = false;
		this.memoryStatus = null;
		this.batteryStatus = null;
		this.storageStatus = null;
		this.malwaresStatus = null;
		// Only page selection matters: switching page recolours the panel and weather art for the
		// status of the newly shown fragment.
		this.pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				updateWeatherPanel();
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		};
		this.resultListener = new MainActivity.ResultListener() {
			@Override
			public void onCleanStarted() {
				setDrawerEnabled(false);
				memoryBoosterBtn.setEnabled(false);
				batterySaverBtn.setEnabled(false);
				fileCleanBtn.setEnabled(false);
				scanMalwaresBtn.setEnabled(false);
				appLockBtn.setEnabled(false);
				privateSafeBtn.setEnabled(false);
				memoryStatusWidget.setEnabled(false);
				batteryStatusWidget.setEnabled(false);
				storageStatusWidget.setEnabled(false);
				malwaresStatusWidget.setEnabled(false);
				vulnerabilityStatusWidget.setEnabled(false);
				pager.setPagingEnabled(false);
				busy = true;
			}

			@Override
			public void onMemoryCleaned(final double optimizedMemory) {
                // runOnUiThread runs this at once on the main thread or posts it there otherwise,
                // so the view work is valid whichever thread the fragment reports from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

						mainCircle.setVisibility(View.VISIBLE);
						// The circle grows to 250 times its layout size over 1000 ms; the listener
						// acts only on start.
						mainCircle.animate().scaleX(250).scaleY(250).setDuration(1000)
								.setListener(new Animator.AnimatorListener() {
									@Override
									public void onAnimationStart(Animator animator) {
										// The Handler is created in an animator callback on the
										// main thread, so its delayed task runs there, and 500 ms
										// places the result message halfway through the 1000 ms
										// growth. bringToFront lifts the panel above the circle.
										// The status bar colour is set only on API 21 and later,
										// where setStatusBarColor exists.
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												resultMsgPanel.setVisibility(View.VISIBLE);
												resultMsgPanel.bringToFront();
												resultMsg.setText(R.string.memory_booster_complete_msg);
												if (Build.VERSION.SDK_INT >= 21){
													Window window = getWindow();
													window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
													window.setStatusBarColor(getResources().getColor(R.color.sunny_01));
												}
											}
										}, 500);
									}

									@Override
									public void onAnimationEnd(Animator animator) {}

									@Override
									public void onAnimationCancel(Animator animator) {}

									@Override
									public void onAnimationRepeat(Animator animator) {}
								})
								.start();
					}
				});
				// The result screen opens 2000 ms after this call, which is after the 1000 ms
				// circle and the message shown at 500 ms. NO_HISTORY keeps it out of the back
				// stack. Unlike the battery and file paths, this one does not call resetUi, so the
				// lock lasts until onResume runs on return.
				Handler memBoostResulHandler = new Handler(getMainLooper());
				memBoostResulHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(MainActivity.this, MemoryBoosterResult.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							intent.putExtra("extra_optimized_memory", optimizedMemory);
							MainActivity.this.startActivity(intent);
						}
					}, 2000);
			}

			@Override
			public void onBatterySaved(final int savedApps) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mainCircle.setVisibility(View.VISIBLE);
						mainCircle.animate().scaleX(250).scaleY(250).setDuration(1000)
								.setListener(new Animator.AnimatorListener() {
									@Override
									public void onAnimationStart(Animator animator) {
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												resultMsgPanel.setVisibility(View.VISIBLE);
												resultMsgPanel.bringToFront();
												resultMsg.setText(R.string.battery_saver_progress_text_complete);
												if (Build.VERSION.SDK_INT >= 21){
													Window window = getWindow();
													window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
													window.setStatusBarColor(getResources().getColor(R.color.sunny_01));
												}
											}
										}, 500);

									}

									@Override
									public void onAnimationEnd(Animator animator) {}

									@Override
									public void onAnimationCancel(Animator animator) {}

									@Override
									public void onAnimationRepeat(Animator animator) {}
								})
								.start();
					}
				});

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(MainActivity.this, BatterySaverResult.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Result type 1 carries the count and type 2 means nothing was saved. For
						// example, savedApps 3 sends type 1 with extra_saved_apps 3, while 0 or a
						// negative count sends only type 2, the same value onClick uses when no
						// apps are killable.
						if (savedApps > 0) {
							intent.putExtra("extra_result_type", 1);
							intent.putExtra("extra_saved_apps", savedApps);
						} else {
							intent.putExtra("extra_result_type", 2);
						}
						MainActivity.this.startActivity(intent);
						resetUi();
					}
				});
			}

			@Override
			public void onFileCleaned(final double cleanedSize) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mainCircle.setVisibility(View.VISIBLE);
						mainCircle.animate().scaleX(250).scaleY(250).setDuration(1000)
								.setListener(new Animator.AnimatorListener() {
									@Override
									public void onAnimationStart(Animator animator) {
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												resultMsgPanel.setVisibility(View.VISIBLE);
												resultMsgPanel.bringToFront();
												resultMsg.setText(R.string.storage_status_clean_complete_msg);
												if (Build.VERSION.SDK_INT >= 21){
													Window window = getWindow();
													window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
													window.setStatusBarColor(getResources().getColor(R.color.sunny_01));
												}
											}
										}, 500);
									}

									@Override
									public void onAnimationEnd(Animator animator) {}

									@Override
									public void onAnimationCancel(Animator animator) {}

									@Override
									public void onAnimationRepeat(Animator animator) {}
								})
								.start();
					}
				});

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(MainActivity.this, FileCleanResult.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("extra_cleaned_file_size", cleanedSize);
						MainActivity.this.startActivity(intent);
						resetUi();
					}
				});
			}
        };
	}

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews must come first: it inflates and binds the layout and starts the presenter
        // before any notice dialog is launched.
        setupViews(savedInstanceState);

		Intent intent = getIntent();
		// paramNoticeList is an optional array of notice URLs; a missing extra or a null array
		// shows nothing.
		if (intent != null && intent.hasExtra("paramNoticeList") ){
			String[] noticeList = intent.getStringArrayExtra("paramNoticeList");
			if ( noticeList != null ) {
				for (String url : noticeList) {
					// Each URL's last-update time is stored under a key derived from the URL by
					// FileHasher.getSha1String, and the default 0 is read when none is stored.
					String key = FileHasher.getSha1String(url, true);
					long lastupdate = PreferenceHelper.getLong2(getApplicationContext(), key, 0);
					boolean showNotice = false;
					if (lastupdate <= 0) {
						showNotice = true;
					} else {
						long dayOff = Clock.getCurrentTime(getApplicationContext()) - lastupdate;
						// Integer division truncates to whole hours. A gap of 90,000,000 ms gives
						// 25 and shows the notice, while 89,999,999 ms gives 24 and does not,
						// because the test below is strictly greater than 24.
						long hous = (dayOff / 1000 / 60 / 60);
						// 24시간이 지난 공지는 팝업을 보여준다.
						if (hous > 24) {
							showNotice = true;
						}
					}

					// One NoticeDialog is started for each qualifying URL, so several can open at
					// once; the timestamp is not written here.
					if (showNotice) {
						SecurityLog.debug( "20160614 jdoe url : " + url );
						Intent noticeInt = new Intent(this, NoticeDialog.class);
						noticeInt.putExtra("paramNoticeUrl", url);
						startActivity(noticeInt);
					}
				}
			}
		}
    }

	/**
	 * Order matters. The layout is inflated before ButterKnife.bind, and the fragments get
	 * resultListener before the adapter serves them. The presenter starts only after the pager,
	 * indicator and fragments exist, since its callbacks reach them through attachStatus and
	 * updateWeatherPanel.
	 */
	private void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.main_activity);
		ButterKnife.bind(this);

		// An empty title keeps the toolbar from showing the activity label.
		setTitle("");
		if (toolbar != null){
			setSupportActionBar(toolbar);
		}
		memoryBoosterFragment = new MemoryBoosterFragment();
		memoryBoosterFragment.setResultListener(resultListener);
		batterySaverFragment = new BatterySaverFragment();
		batterySaverFragment.setResultListener(resultListener);
		fileCleanFragment = new FileCleanFragment();
		fileCleanFragment.setResultListener(resultListener);
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		pager.setPageTransformer(true, new ZoomOutSlideTransformer());

		// With three pages, a limit of 3 keeps all three pages' fragments attached, so swiping
		// never tears one down.
		pager.setOffscreenPageLimit(3);

		indicator.setViewPager(pager);
		// The listener goes on the indicator rather than the pager, because CirclePageIndicator
		// registers itself as the pager's page change listener in setViewPager and forwards events
		// to this one.
		indicator.setOnPageChangeListener(pageChangeListener);

		presenter = new DeviceStatusPresenter();
		presenter.attachView((ViewCallback) this);
		presenter.start2(getApplicationContext());



		// Only the widgets get their click listener here; the six action buttons get theirs in
		// resetUi, which onResume calls.
		memoryStatusWidget.setOnClickListener(this);
		batteryStatusWidget.setOnClickListener(this);
		storageStatusWidget.setOnClickListener(this);
		malwaresStatusWidget.setOnClickListener(this);
		vulnerabilityStatusWidget.setOnClickListener(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (presenter!=null) {
			presenter.resume(getApplicationContext());
			SecurityLog.debug( "onResume - presenter()" );
		}

		SecurityLog.debug( "onResume()" );
		resetUi();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each relaunch builds a new presenter; the old one leaves the bus here.
		presenter.stop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		AppConfig.getInstance().saveState(outState);

		SecurityLog.debug( "onSaveInstanceState()" );
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		AppConfig.getInstance().restoreState(savedInstanceState);

		exitApp();
	}

	private void exitApp() {
		// NEW_TASK with CLEAR_TASK removes every activity in the task and starts this class as the
		// new root; finish ends the current instance.
		final Intent intent = new Intent(this, com.vellevel.securitytoday.MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	private void updateWeatherPanel(){
		if (pagerAdapter!=null) {
			// The fragment at the current pager position supplies the status shown. Its presenter
			// stays null until attachStatus sets one, and in that case nothing changes.
			final Summary<StatusSummary.StatusLevel> summary = pagerAdapter.getFragment(pager.getCurrentItem()).getPresenter();
			if (summary != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The status bar, the text panel and the main panel all take the level's
						// primary colour; the bar is coloured only on API 21 and later.
						if (Build.VERSION.SDK_INT >= 21){
							Window window = getWindow();
							window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
							window.setStatusBarColor(getResources().getColor(summary.getValue().getPrimaryColor()));
						}
						statusText.setText(summary.getText());
						setPanelColor(mainPanel, getResources().getColor(summary.getValue().getPrimaryColor()));
						// SUNNY shows the sun panel and the sunny lower cloud. CLOUDY drops the
						// sun and shows upper and lower clouds. BAD shows the bad upper cloud and
						// rain with no lower cloud. ButtonAnimator.show is called only when a view
						// is GONE, so repeated calls at the same level call it once per view.
						switch (summary.getValue()) {
							case SUNNY:
								if (sunnyPanel.getVisibility() == View.GONE)
									ButtonAnimator.show(sunnyPanel);
								if (bottomCloud.getVisibility() == View.GONE)
									ButtonAnimator.show(bottomCloud);
								bottomCloud.setBackgroundResource(R.drawable.bg_sunny_bottom_cloud);
								topCloud.setVisibility(View.GONE);
								topRain.setVisibility(View.GONE);
								break;
							case CLOUDY:
								sunnyPanel.setVisibility(View.GONE);
								if (bottomCloud.getVisibility() == View.GONE)
									ButtonAnimator.show(bottomCloud);
								bottomCloud.setBackgroundResource(R.drawable.bg_cloudy_bottom_cloud);
								topCloud.setBackgroundResource(R.drawable.bg_cloudy_top_cloud);
								if (topCloud.getVisibility() == View.GONE)
									ButtonAnimator.show(topCloud);
								topRain.setVisibility(View.GONE);
								break;
							case BAD:
								sunnyPanel.setVisibility(View.GONE);
								bottomCloud.setVisibility(View.GONE);
								if (topCloud.getVisibility() == View.GONE)
									ButtonAnimator.show(topCloud);
								topCloud.setBackgroundResource(R.drawable.bg_bad_top_cloud);
								if (topRain.getVisibility() == View.GONE)
									ButtonAnimator.show(topRain);
								break;
						}
					}
				});
			}
		}
	}

	/**
	 * Builds a two-layer drawable, the colour under a transparent layer, and crossfades to it over
	 * 160 ms from panelBackground. On the first call there is nothing to fade from, so the
	 * drawable is set directly. For example, SUNNY then BAD sets the sunny colour instantly and
	 * then fades from it to the bad colour.
	 */
	private void setPanelColor(View view, int color){
		ColorDrawable colorDrawable = new ColorDrawable(color);
		ColorDrawable emptyDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{colorDrawable, emptyDrawable});
		if (panelBackground==null) {
			view.setBackground(layerDrawable);
		}else{
			TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{panelBackground, layerDrawable});
			view.setBackground(transitionDrawable);
			transitionDrawable.startTransition(160);
		}
		panelBackground = layerDrawable;
	}

	/**
	 * Reverses onCleanStarted and also hides the result panel and the circle. It then attaches the
	 * click listener to the six action buttons, which setupViews leaves without one.
	 */
	private void resetUi(){
		resultMsgPanel.setVisibility(View.GONE);
		mainCircle.setVisibility(View.GONE);
		pager.setPagingEnabled(true);
		setDrawerEnabled(true);
		memoryBoosterBtn.setEnabled(true);
		batterySaverBtn.setEnabled(true);
		fileCleanBtn.setEnabled(true);
		scanMalwaresBtn.setEnabled(true);
		appLockBtn.setEnabled(true);
		privateSafeBtn.setEnabled(true);
		memoryStatusWidget.setEnabled(true);
		batteryStatusWidget.setEnabled(true);
		storageStatusWidget.setEnabled(true);
		malwaresStatusWidget.setEnabled(true);
		vulnerabilityStatusWidget.setEnabled(true);
		memoryBoosterBtn.setOnClickListener(this);
		batterySaverBtn.setOnClickListener(this);
		fileCleanBtn.setOnClickListener(this);
		scanMalwaresBtn.setOnClickListener(this);
		appLockBtn.setOnClickListener(this);
		privateSafeBtn.setOnClickListener(this);
		busy = false;
	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first; ids not listed below fall through with no action
		// here.
		super.onClick(v);
		switch (v.getId()) {
			// Each status widget opens its detail screen in a new task that is kept out of
			// recents.
			case R.id.memory_status_widget: {
				Intent intent = new Intent(this, MemoryStatusWidget.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
			}
			break;
			case R.id.battery_status_widget: {
				Intent intent = new Intent(this, BatteryStatusWidget.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
			}
			break;
			case R.id.storage_status_widget: {
				Intent intent = new Intent(this, StorageStatusWidget.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
			}
			break;
			case R.id.malwares_status_widget: {
				Intent intent = new Intent(this, MalwaresStatusWidget.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
			}
			break;
			case R.id.vulnerability_status_widget: {
				Intent intent = new Intent(this, VulnerabilityStatusWidget.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
			}
			break;
			case R.id.memory_booster_btn: {
				// The memory check runs on a new thread, and startActivity is called from that
				// thread. MemoryBooster opens when hasCleanableMemory(true) returns true;
				// otherwise MemoryBoosterResult opens directly.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (ProcessCleaner.getInstance(getApplicationContext()).hasCleanableMemory(true)) {


							Intent intent = new Intent(MainActivity.this, MemoryBooster.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							MainActivity.this.startActivity(intent);
						} else {
							final Intent intent = new Intent(MainActivity.this, MemoryBoosterResult.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							MainActivity.this.startActivity(intent);
						}
					}
				}).start();
			}
			break;
			case R.id.battery_saver_btn: {
				// This check runs on the main thread. With no killable apps, the result screen
				// opens with type 2, the same type onBatterySaved sends for zero saved apps.
				if (ExceptionWhitelist.getInstance(getApplicationContext()).hasKillableApps(true)) {
					Intent intent = new Intent(this, BatterySaver.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, BatterySaverResult.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("extra_result_type", 2);
					startActivity(intent);
				}
			}
			break;
			case R.id.file_clean_btn: {
				Intent intent = new Intent(this, FileClean.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
			case R.id.scan_malwares_btn: {
				Intent intent = new Intent(this, ScanMalwares.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
			case R.id.app_lock_btn: {
				Intent intent = new Intent(this, AppLock.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
			case R.id.private_safe_btn: {
				Intent intent = new Intent(this, PrivacySafe.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		}
	}



	@Override
	public void showMemoryStatus(final CleanRecord cleanRecord) {
		MemoryStatus memoryStatus = new MemoryStatus( getApplicationContext() );
		memoryStatus.setInfo(cleanRecord);
		attachStatus(memoryStatus);


		SecurityLog.debug( "onChangedBatteryStatus memory ::" + cleanRecord.getProcessCount());

		List<MemoryModels.ProcessInfo> entries = ProcessCleaner.getInstance(getApplicationContext()).getRunningApps(MainActivity.this.getApplicationContext());
		ResultHolder.getInstance().setEntries(entries);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				memoryStatusText.setText(String.valueOf( cleanRecord.getProcessCount() ));

				// A valid ProcessCleaner cache forces sunny whatever the count. Otherwise 0–59 is
				// sunny, 60–79 is cloudy, and anything else, 80 and up or negative, is bad in
				// color09. For example, 75 processes show the cloudy icon in color01.
				if ( ProcessCleaner.getInstance(getApplicationContext()).isCacheValid() ){
					memoryIcon.setBackgroundResource(R.drawable.ic_status_sunny);
					memoryStatusText.setTextColor(getResources().getColor(R.color.color01));
					memoryStatusUnit.setTextColor(getResources().getColor(R.color.color01));
				} else if ( cleanRecord.getProcessCount() >= 0 && cleanRecord.getProcessCount() < 60 ){
					memoryIcon.setBackgroundResource(R.drawable.ic_status_sunny);
					memoryStatusText.setTextColor(getResources().getColor(R.color.color01));
					memoryStatusUnit.setTextColor(getResources().getColor(R.color.color01));
				} else if ( cleanRecord.getProcessCount() >= 60 && cleanRecord.getProcessCount() < 80 ){
					memoryIcon.setBackgroundResource(R.drawable.ic_status_cloudy);
					memoryStatusText.setTextColor(getResources().getColor(R.color.color01));
					memoryStatusUnit.setTextColor(getResources().getColor(R.color.color01));
				} else{
					memoryIcon.setBackgroundResource(R.drawable.ic_status_bad);
					memoryStatusText.setTextColor(getResources().getColor(R.color.color09));
					memoryStatusUnit.setTextColor(getResources().getColor(R.color.color09));
				}
			}
		});
	}

	@Override
	public void showBatteryStatus(final CleanSettings cleanSettings) {
		BatteryStatus batteryStatus = new BatteryStatus( getApplicationContext() );
		batteryStatus.setInfo(cleanSettings);
		attachStatus(batteryStatus);

		SecurityLog.debug( "onChangedBatteryStatus battery1 ::" + cleanSettings.getMinIntervalSec());

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<MemoryModels.ProcessInfo> entries = ProcessCleaner.getInstance(getApplicationContext()).getRunningApps(getApplicationContext());
				ResultHolder.getInstance().setEntries(entries);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SecurityLog.debug("onChangedBatteryStatus battery2 ::" + cleanSettings.getMinIntervalSec());
						batteryStatusText.setText(String.valueOf(cleanSettings.getMinIntervalSec()));

						// The scale runs the other way from memory. A fresh whitelist cache forces
						// sunny. Otherwise 0–19 seconds is bad, 20–49 is cloudy, and 50 or more,
						// or a negative value, is sunny. For example, 30 gives cloudy.
						if ( ExceptionWhitelist.getInstance(getApplicationContext()).isCacheFresh() ) {
							batteryIcon.setBackgroundResource(R.drawable.ic_status_sunny);
							batteryStatusText.setTextColor(getResources().getColor(R.color.color01));
							batteryStatusUnit.setTextColor(getResources().getColor(R.color.color01));
						} else if ( cleanSettings.getMinIntervalSec() >= 0 && cleanSettings.getMinIntervalSec() < 20 ) {
							batteryIcon.setBackgroundResource(R.drawable.ic_status_bad);
							batteryStatusText.setTextColor(getResources().getColor(R.color.color09));
							batteryStatusUnit.setTextColor(getResources().getColor(R.color.color09));
						} else if ( cleanSettings.getMinIntervalSec() >= 20 && cleanSettings.getMinIntervalSec() < 50 ) {
							batteryIcon.setBackgroundResource(R.drawable.ic_status_cloudy);
							batteryStatusText.setTextColor(getResources().getColor(R.color.color01));
							batteryStatusUnit.setTextColor(getResources().getColor(R.color.color01));
						} else {
							batteryIcon.setBackgroundResource(R.drawable.ic_status_sunny);
							batteryStatusText.setTextColor(getResources().getColor(R.color.color01));
							batteryStatusUnit.setTextColor(getResources().getColor(R.color.color01));
						}
					}
				});
			}
		}).start();


	}

	@Override
	public void showUsagePercent(final int usagePercent) {
		StorageStatus storageStatus = new StorageStatus( getApplicationContext() );
		storageStatus.setUsagePercent(usagePercent);
		attachStatus(storageStatus);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				storageStatusText.setText(String.valueOf( usagePercent ));

				if ( usagePercent >= 0 && usagePercent < 70 ){
					filecleanIcon.setBackgroundResource(R.drawable.ic_status_sunny);
					storageStatusText.setTextColor(getResources().getColor(R.color.color01));
					storageStatusUnit.setTextColor(getResources().getColor(R.color.color01));
				} else if ( usagePercent >= 70 && usagePercent < 90 ){
					filecleanIcon.setBackgroundResource(R.drawable.ic_status_cloudy);
					storageStatusText.setTextColor(getResources().getColor(R.color.color01));
					storageStatusUnit.setTextColor(getResources().getColor(R.color.color01));
				} else{
					filecleanIcon.setBackgroundResource(R.drawable.ic_status_bad);
					storageStatusText.setTextColor(getResources().getColor(R.color.color09));
					storageStatusUnit.setTextColor(getResources().getColor(R.color.color09));
				}
			}
		});
	}

	@Override
	public void showMalwareScan(final List<AppScanResult> suspiciousList, ScanStats scanStats) {
		MalwareStatus malwareStatus = new MalwareStatus( getApplicationContext() );

		malwareStatus.setMalwares(suspiciousList);
		malwareStatus.setScanResult(scanStats);
		attachStatus(malwareStatus);

		if (suspiciousList!=null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					malwaresStatusText.setText(String.valueOf(suspiciousList.size()));
					// One or more suspicious apps switch to the _red icon and color11 with a 1500
					// ms zoom that reverses and repeats without end. Zero restores the plain icon,
					// and clearAnimation stops any pulse left from an earlier scan.
					if(suspiciousList.size() >= 1){

                        malwaresScanIcon.setBackground(getResources().getDrawable(R.drawable.ic_menu_scan_malwares_red));
                        malwaresStatusText.setTextColor(getResources().getColor(R.color.color11));
                        malwaresStatusUnit.setTextColor(getResources().getColor(R.color.color11));

                        Animation animation = AnimationUtils.loadAnimation(MainActivity.this.getApplicationContext(), R.anim.zoom_in);
                        animation.setDuration(1500);
                        animation.setRepeatMode(Animation.REVERSE);
                        animation.setRepeatCount(Animation.INFINITE);

                        malwaresScanIcon.startAnimation(animation);

					}else{
                        malwaresScanIcon.setBackground(getResources().getDrawable(R.drawable.ic_menu_scan_malwares));
                        malwaresStatusText.setTextColor(getResources().getColor(R.color.color01));
                        malwaresStatusUnit.setTextColor(getResources().getColor(R.color.color01));
                        malwaresScanIcon.clearAnimation();
                    }
				}
			});
		}
	}

	/**
	 * Keeps the newest status of each kind and ties the malware status into the others. Memory
	 * picks it up only when one exists, while battery and storage receive the current value even
	 * if it is null. A new malware status is pushed into whichever of the three already exist.
	 * Then each non-null status is notified and set as its fragment's presenter, and the weather
	 * panel is redrawn.
	 */
	private void attachStatus(StatusSummary statusSummary){
		if (statusSummary instanceof MemoryStatus){
			memoryStatus = (MemoryStatus)statusSummary;
			if (malwaresStatus!=null){
				memoryStatus.setMalwareStatus(malwaresStatus);
			}
		}else if (statusSummary instanceof BatteryStatus){
			batteryStatus = (BatteryStatus)statusSummary;
			if (batteryStatus!=null){
				batteryStatus.setMalwareStatus(malwaresStatus);
			}
		}else if (statusSummary instanceof StorageStatus){
			storageStatus = (StorageStatus)statusSummary;
			if (storageStatus!=null){
				storageStatus.setMalwareStatus(malwaresStatus);
			}
		}else if (statusSummary instanceof MalwareStatus){
			malwaresStatus = (MalwareStatus)statusSummary;
			malwaresStatus.notifyListener();
			if (memoryStatus!=null){
				memoryStatus.setMalwareStatus(malwaresStatus);
			}
			if (batteryStatus!=null){
				batteryStatus.setMalwareStatus(malwaresStatus);
			}
			if (storageStatus!=null){
				storageStatus.setMalwareStatus(malwaresStatus);
			}
		}

		SecurityLog.debug( "mMemoryStatus - " + memoryStatus + "," + memoryBoosterFragment );

		if (memoryStatus!=null){
			memoryStatus.notifyListener();
			memoryBoosterFragment.setPresenter(memoryStatus);
		}

		if (batteryStatus!=null){
			batteryStatus.notifyListener();
			batterySaverFragment.setPresenter(batteryStatus);
		}

		if (storageStatus!=null){
			storageStatus.notifyListener();
			fileCleanFragment.setPresenter(storageStatus);
		}

		updateWeatherPanel();
	}

	@Override
	public void showSettingsCount(final int count) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				vulnerabilityStatus.setText(String.valueOf(count));
				vulnerabilityStatus.setTextColor(getResources().getColor(R.color.color01));
				vulnerabilityStatusUnit.setTextColor(getResources().getColor(R.color.color01));
			}
		});
	}


	@Override
	public void onBackPressed() {
		if ( busy )
			return;

		super.onBackPressed();
	}

	/**
	 * Implemented once, in resultListener, and handed to the three fragments. onCleanStarted locks
	 * the screen, and each completion method plays the result animation and opens its result
	 * screen.
	 */
	public interface ResultListener {
		void onCleanStarted();
		void onMemoryCleaned(double optimizedMemory);
		void onBatterySaved(int savedApps);
		void onFileCleaned(double cleanedSize);
	}

	/**
	 * Serves the three fragments built in setupViews instead of creating new ones, so getItem
	 * hands back the same instance each time the pager asks for a page.
	 */
	private class MainPagerAdapter extends FragmentStatePagerAdapter{


		@Override
		public Fragment getItem(int position) {

			return getFragment(position);
		}

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Maps 0 to memory, 1 to battery and 2 to file clean; any other position yields null.
		 * updateWeatherPanel also uses it to read the visible page's presenter.
		 */
		public SummaryFragment getFragment(int pos){
			SummaryFragment summaryFragment = null;
			switch (pos){
				case 0:
					summaryFragment = memoryBoosterFragment;
					break;
				case 1:
					summaryFragment = batterySaverFragment;
					break;
				case 2:
					summaryFragment = fileCleanFragment;
					break;

			}
			return summaryFragment;
		}

		@Override
		public int getCount() {
			// Must stay in step with the cases in getFragment and the offscreen limit of 3 set in
			// setupViews.
			return 3;
		}

	}
}
