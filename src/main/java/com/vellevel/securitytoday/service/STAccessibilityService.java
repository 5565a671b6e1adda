/*
 * Shows a full-screen progress overlay and works through a queue of per-package tasks: force-stop
 * tasks for selected apps, or cache-clear tasks. onStartCommand fills the StepQueue and starts a
 * ProgressAnimator, whose done callback starts the first task. After that, onAccessibilityEvent
 * feeds window-state changes to the current task, and stepListener records each finished or failed
 * task, drops it and starts the next. Action 2 instead cleans each queued process on a worker
 * thread. When the queue drains, showCompletion animates to 100, draws the result and calls
 * stopScan a second later, which posts the collected tasks on the bus and removes the overlay.
 */
package com.vellevel.securitytoday.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.event.DefaultHolder;
import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.base.event.Slot;
import com.vellevel.securitytoday.base.view.RootKeyLayout;
import com.vellevel.securitytoday.batterysaver.manager.ExceptionWhitelist;
import com.vellevel.securitytoday.batterysaver.manager.ForceStopTask;
import com.vellevel.securitytoday.fileclean.settings.ClearCacheAction;
import com.vellevel.securitytoday.memorybooster.cleaner.MemoryCleaner;
import com.vellevel.securitytoday.memorybooster.info.ProcessMemoryInfo;
import com.vellevel.securitytoday.memorybooster.item.AppCacheItem;
import com.vellevel.securitytoday.util.AccessibilityHelper;
import com.vellevel.securitytoday.util.FontLoader;
import com.vellevel.securitytoday.util.PackageUtils;
import com.vellevel.securitytoday.util.SecurityLog;
import com.vellevel.securitytoday.util.Task;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class STAccessibilityService extends AccessibilityService {
	// Manager
	private WindowManager windowManager;
	// Views
	private RootKeyLayout overlayView;
	// Variables
	private StepQueue stepQueue;
	/**
	 * Tasks that finished or failed, in completion order; stopScan hands this list to the bus as
	 * the Slot payload.
	 */
	private ArrayList<Task> tasks;
	/**
	 * Set by stopScan and onDestroy, and reset only in prepareOverlay; volatile because the worker
	 * and animation threads poll it to leave their loops and skip UI updates.
	 */
	private volatile boolean stopped = false;
	/**
	 * Set on the main thread once the completion screen is drawn; after that, events and late icon
	 * posts are ignored.
	 */
	private volatile boolean finished = false;
	private boolean paused = false;
	/**
	 * Command kind read from extra_action: 1 force-stops through accessibility, 2 cleans saved
	 * apps on a worker thread, 3 clears caches, and 0 or any other value stops the run.
	 */
	private int action = 0;
	private ProgressAnimator progressAnimator;

	/**
	 * Built once in prepareOverlay and reused for every addView and updateViewLayout call.
	 */
	WindowManager.LayoutParams layoutParams;

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		SecurityLog.debug("onCreate");

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Registration lets onBackPressedEvent receive DefaultHolder events; onDestroy undoes it.
		MainThreadBus.getInstance().register(this);
		paused &= false;
	}

	/**
	 * 명령에 따른 Overlay 생성 및 Step Queue 생성
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			Bundle extras = intent.getExtras();
			action = extras.getInt("extra_action", 0);

			// The overlay and both lists are reset on first use, after a stop, or for any work
			// action, so a new work command drops whatever was still queued. Action 0 during a
			// live run skips the reset and goes straight to stopScan.
			if(tasks == null || stopped || (action >= 1 && action <= 3)) {
				prepareOverlay();
			}

			switch(action) {
				case 1:
					// The accessibility-driven path runs only above JELLY_BEAN_MR2, with
					// accessibility turned on and a service of this package among the enabled
					// ones; otherwise nothing is queued.
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {

						if(AccessibilityHelper.isAccessibilityEnabled(getApplicationContext())) {
							if(isServiceEnabled() && extras.containsKey("extra_to_save_app_list")) {
								ArrayList<ProcessMemoryInfo> selectedApps = (ArrayList<ProcessMemoryInfo>) extras.getSerializable("extra_to_save_app_list");

								if(selectedApps != null) {
									for(ProcessMemoryInfo psInfo : selectedApps) {
										// Each selected process becomes one ForceStopTask, with
										// its ProcessMemoryInfo kept under "psInfo" so the
										// listener and event handler can read the package back.
										Task step = new ForceStopTask(getApplicationContext(), psInfo.getPackageName());
										step.setListener(stepListener);
										Map<String, Object> extra = new HashMap<>();
										extra.put("psInfo", psInfo);
										step.setExtras(extra);
										stepQueue.addStep(step);
									}

									// The view is added only when it is not already attached, so
									// repeated commands never add it twice.
									if(overlayView != null && !paused && overlayView.getParent() == null) {
										windowManager.addView(overlayView, layoutParams);
									}

									// start() counts the dial down from 100 to 0. Only when that
									// finishes uninterrupted does onDone run: it clears the
									// callback so the next animation cannot fire it again, turns
									// on the number, starts a 1000 ms-per-unit climb toward 99 and
									// starts the head task.
									progressAnimator = new ProgressAnimator();
									progressAnimator.start();
									progressAnimator.setCallback(new DoneCallback() {
										@Override
										public void onDone() {
											progressAnimator.setCallback(null);
											progressAnimator.setShowText(true);
											progressAnimator.animateTo(99, 1000);
											stepQueue.current().start();
										}
									});
								}
							}

						}
					}

					break;
				case 2:

					// Unlike actions 1 and 3, this path checks neither accessibility nor the key;
					// a missing list gives null and nothing is queued.
					ArrayList<ProcessMemoryInfo> selectedSavedApps = (ArrayList<ProcessMemoryInfo>) extras.getSerializable("extra_to_save_app_list");

					if(selectedSavedApps != null) {
						for(ProcessMemoryInfo psInfo : selectedSavedApps) {
							Task step = new ForceStopTask(getApplicationContext(), psInfo.getPackageName());
							step.setListener(stepListener);
							Map<String, Object> extra = new HashMap<>();
							extra.put("psInfo", psInfo);
							step.setExtras(extra);

							stepQueue.addStep(step);
						}

						if(overlayView != null && !paused && overlayView.getParent() == null) {
							windowManager.addView(overlayView, layoutParams);
						}

						progressAnimator = new ProgressAnimator();
						progressAnimator.start();
						progressAnimator.setCallback(new DoneCallback() {
							@Override
							public void onDone() {
								// After the intro countdown, the worker loop handles every queued
								// process without waiting for accessibility events.
								runSavedAppsLoop();
							}
						});
					}
					break;
				case 3:
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
						if(AccessibilityHelper.isAccessibilityEnabled(getApplicationContext())) {

							if(isServiceEnabled() && extras.containsKey("extra_to_clean_app_list")) {
								ArrayList<AppCacheItem> selectedCaches = (ArrayList<AppCacheItem>) extras.getSerializable("extra_to_clean_app_list");

								if(selectedCaches != null) {
									for(AppCacheItem appCache : selectedCaches) {
										// Each selected cache item becomes one ClearCacheAction,
										// kept under "appCache" for the event handler.
										Task step = new ClearCacheAction(getApplicationContext(), appCache.getPackageName());
										step.setListener(stepListener);
										Map<String, Object> extra = new HashMap<>();
										extra.put("appCache", appCache);
										step.setExtras(extra);

										stepQueue.addStep(step);
									}

									if(overlayView != null && !paused && overlayView.getParent() == null) {
										windowManager.addView(overlayView, layoutParams);
									}

									progressAnimator = new ProgressAnimator();
									progressAnimator.start();
									progressAnimator.setCallback(new DoneCallback() {
										@Override
										public void onDone() {
											progressAnimator.setCallback(null);
											progressAnimator.setShowText(true);
											progressAnimator.animateTo(99, 1000);
											stepQueue.current().start();
										}
									});
								}
							}
						}

					}
					break;
				case 0:
				default:
					// Zero or an unknown action ends the current run.
					stopScan();
					break;
			}
		}
		// The system does not restart the service with a null intent after killing it.
		return START_NOT_STICKY;
	}

	/**
	 * Progress Overlay 준비
	 */
	private void prepareOverlay() {
		// The view and its layout parameters are built only once; later calls just reset the
		// contents.
		if(overlayView == null) {
			overlayView = new RootKeyLayout(getApplicationContext(), R.layout.accessibility_progress_layout);

			// setup views
			View cancelBtn = overlayView.findViewById(R.id.cancel_button);
			// Cancel does not abort directly: it runs the completion sequence, which ends in
			// stopScan.
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCompletion();
				}
			});

			TextView tvProgress = (TextView)overlayView.findViewById(R.id.progress_text);
			tvProgress.setTypeface(FontLoader.loadTypeface(getApplicationContext(), "fonts/Roboto-Thin.ttf"));
			TextView tvProgressUnit = (TextView)overlayView.findViewById(R.id.progress_unit);
			tvProgressUnit.setTypeface(FontLoader.loadTypeface(getApplicationContext(), "fonts/Roboto-Thin.ttf"));

			// setup layout params
			layoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, 32768, PixelFormat.TRANSLUCENT);

			// setup flags
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				layoutParams.flags = -2147449718;
			} else {
				layoutParams.flags = 33930;
			}
		}

		// for reusing previous layout
		ImageView icon = (ImageView)overlayView.findViewById(R.id.icon);
		CircleProgressView circleProgress =(CircleProgressView) overlayView.findViewById(R.id.circle_progress);
		TextView progressStatus = (TextView) overlayView.findViewById(R.id.progress_status);
		TextView progressText = (TextView)overlayView.findViewById(R.id.progress_text);

		// The dial starts full and the text at 0 to match the intro countdown, which starts from
		// 100.
		circleProgress.setValue(100);
		progressText.setText(String.valueOf(0));

		// set the icon & progress status text
		switch(action) {
			case 1:
			case 2:
				icon.setBackgroundResource(R.drawable.ic_ice_white_shadow);
				progressStatus.setText(R.string.battery_saver_progress_text_progressing);
				break;
			case 3:
				icon.setBackgroundResource(R.drawable.ic_tornado_white_shadow);
				progressStatus.setText(R.string.file_clean_power_clean_progressing);
				break;
		}

		// setup steps
		if(stepQueue == null) {
			// The queue keeps the action it was first built with; later calls only empty it.
			stepQueue = new StepQueue(getApplicationContext(), action);
		} else {
			stepQueue.clearSteps();
		}

		// setup tasks
		if(tasks == null) {
			tasks = new ArrayList<>();
		} else {
			synchronized(tasks) {
				tasks.clear();
			}
		}

		// Reset last so the loops and listeners see a fresh run.
		finished = false;
		stopped = false;
	}

	/**
	 * Stops the queued apps one after another on a worker thread, without accessibility gestures
	 */
	private void runSavedAppsLoop() {
		// for reusing previous layout
		final ImageView icon = (ImageView)overlayView.findViewById(R.id.icon);
		CircleProgressView circleProgress =(CircleProgressView) overlayView.findViewById(R.id.circle_progress);
		TextView progressStatus = (TextView) overlayView.findViewById(R.id.progress_status);

		Thread thread = new Thread(new Runnable() {
			// i counts processed apps and is used as the raw dial value, so the fifth app sets the
			// dial to 4 whatever the list size.
			int i = 0;

			@Override
			public void run() {
				// The loop ends when the queue drains, completion is reached or stopScan has run.
				while(stepQueue.hasPending() && !finished && !stopped) {
					Task step = stepQueue.current();
					if(step == null) {
						break;
					}
					final ProcessMemoryInfo psInfo = (ProcessMemoryInfo)step.getExtras().get("psInfo");
					// The process is cleaned directly and the task is never started, so
					// stepListener plays no part on this path.
					MemoryCleaner.getInstance().cleanProcess(getApplicationContext(), psInfo);
					// Locked because prepareOverlay clears the same list from the main thread.
					synchronized(tasks) {
						tasks.add(step);
					}

					// Removing the head moves the queue on to the next app.
					stepQueue.removeStep(step);
					ExceptionWhitelist.getInstance(getApplicationContext()).cacheProcessInfo(psInfo);

					// View changes must run on the main looper, so the icon swap is posted.
					new Handler(getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							PackageManager packageManager = getPackageManager();

							PackageInfo packageInfo = PackageUtils.getPackageInfoSafe(getApplicationContext(), psInfo.getPackageName());

							if(packageInfo != null) {
								icon.setBackground(packageInfo.applicationInfo.loadIcon(packageManager));
								icon.setVisibility(View.VISIBLE);
							}

							try {
								if(!stopped && !paused) {
									windowManager.updateViewLayout(overlayView, layoutParams);
								}
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					});


					progressAnimator.setShowText(true);
					progressAnimator.setProgress(i);

					SecurityLog.debug("normal saved app - " + psInfo.getPackageName());
					try {
						// The loop pauses 1.5 seconds between apps; an interrupt is only printed
						// and the loop goes on.
						Thread.sleep(1500);
					} catch(InterruptedException e) {
						e.printStackTrace();
					}

					i++;
				}

				// Runs after the loop whatever the exit reason; showCompletion itself does nothing
				// once stopped is set.
				showCompletion();
			}
		});

		thread.start();
	}

	/**
	 * 오버레이 제거
	 */
	private void removeOverlay() {
		if(overlayView != null && !paused) {
			try {
				// removeView throws when the view is not attached; the exception is only printed,
				// so a second call just logs.
				windowManager.removeView(overlayView);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Service 가 활성화 되어 있는지 확인
	 * Package 명, 실행 여부 확인으로 계산
	 *
	 */
	private boolean isServiceEnabled() {
		AccessibilityManager accessibilityManager = (AccessibilityManager)getSystemService(Context.ACCESSIBILITY_SERVICE);
		// Only services that declare generic feedback are listed, and a match is by package name
		// alone, so any enabled service of this package counts.
		List<AccessibilityServiceInfo> enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);
		boolean isEnabled = false;

		if(enabledServices != null) {
			for(AccessibilityServiceInfo enabledService : enabledServices) {
				ServiceInfo enabledServiceInfo = enabledService.getResolveInfo().serviceInfo;
				if(getPackageName().equals(enabledServiceInfo.packageName) && enabledServiceInfo.isEnabled()) {
					isEnabled = true;
					break;
				}
			}
		}

		SecurityLog.debug("connectAccessibilityService : " + isEnabled);

		return isEnabled;
	}

	/* (non-Javadoc)
	 * @see android.accessibilityservice.AccessibilityService#onAccessibilityEvent(android.view.accessibility.AccessibilityEvent)
	 */
	@TargetApi(18)
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		SecurityLog.debug("onAccessibilityEvent");

		// Only window-state changes drive tasks; every other event is just logged.
		if(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED == event.getEventType()) {
			AccessibilityNodeInfo nodeInfo = event.getSource();
			if(nodeInfo == null) {
				return;
			}
			SecurityLog.debug(
					"nodeInfo " + nodeInfo.getClassName() + ", package : " + nodeInfo.getPackageName() + ", " + event.getClass());
			if(!stopped && !finished) {
				if(stepQueue != null && stepQueue.hasPending()) {
					Task step = stepQueue.current();

					SecurityLog.debug("current " + step.getName() + ", step : " + step.getAttempts());

					if(step != null) {
						// Only progress 1 is acted on; an event arriving at any other progress is
						// dropped.
						switch(step.getProgress()) {
							case 1:
								// On success, the overlay shows the step's app icon and handleStep
								// runs; a false result ends the step through finish().
								if(step.attempt(nodeInfo)) {
									final ImageView icon = (ImageView)overlayView.findViewById(R.id.icon);
									Map<String, Object> extras = step.getExtras();
									String packageName = null;

									// The package is read from the extras key that matches the
									// action. For any action other than 1 or 3 it stays null and
									// the icon is left as it is.
									if(1 == action) {
										ProcessMemoryInfo psInfo = (ProcessMemoryInfo)extras.get("psInfo");
										packageName = psInfo.getPackageName();
									} else if(3 == action) {
										AppCacheItem appCache = (AppCacheItem)extras.get("appCache");
										packageName = appCache.getPackageName();
									}

									if(packageName != null) {
										final PackageInfo packageInfo = PackageUtils.getPackageInfoSafe(getApplicationContext(), packageName);
										SecurityLog.debug("20160929 ACC setIcon package : " + packageName);
										new Handler(getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												// Checked on the main thread so a late post cannot
												// replace the completion check mark.
												if(!finished) {
													PackageManager packageManager = getPackageManager();
													icon.setBackground(packageInfo.applicationInfo.loadIcon(packageManager));
													icon.setVisibility(View.VISIBLE);
													try {
														if(overlayView != null && !paused) {
															windowManager.updateViewLayout(overlayView, layoutParams);
														}
													} catch(Exception e) {
														e.printStackTrace();
													}
												}
											}
										});
									}

									handleStep(nodeInfo, step);
								} else {
									SecurityLog.debug("fail!!");
									step.finish();
								}
								break;
						}
					}
				}
			}
		}
	}

	/**
	 * Step 처리
	 */
	private void handleStep(AccessibilityNodeInfo nodeInfo, Task step) {
		switch(action) {
			case 3:
				// Only for cache clearing: a step whose progress reached 2 after its attempt is
				// stopped here.
				if(step.getProgress() == 2) {
					step.stop();
				}
				break;
			default:
				break;
		}
	}

	public interface DoneCallback {
		void onDone();
	}

	/**
	 * Moves the dial one unit per sleep on a background thread. A new animateTo interrupts any
	 * running one, so at most one animation thread is active.
	 */
	private class ProgressAnimator {
		private int progress = 0;
		private boolean showText = false;
		private DoneCallback callback;

		CircleProgressView progressView = null;
		TextView textView = null;

		private Thread animThread = null;

		public ProgressAnimator() {
			progressView = (CircleProgressView)overlayView.findViewById(R.id.circle_progress);
			textView = (TextView)overlayView.findViewById(R.id.progress_text);
		}

		public void start() {
			// The countdown jumps to 100 and steps down to 0 at 10 ms per unit, 101 values in
			// about one second.
			progress = 100;
			animateTo(0, 10);
		}

		public void setCallback(DoneCallback callback) {
			this.callback = callback;
		}

		public void setShowText(boolean showText) {
			this.showText = showText;
		}

		/**
		 * Posts one value to the main thread with no animation; the worker loop uses it.
		 */
		public synchronized void setProgress(final int progress) {
			if(!stopped) {
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							progressView.setValue(progress);
							if(showText) {
								textView.setText(String.valueOf(progress));
							}
							if(overlayView != null && !paused) {
								windowManager.updateViewLayout(overlayView, layoutParams);
							}
						} catch(Exception e) {
							SecurityLog.error(e.getMessage());
						}
					}
				});
			}
		}

		public synchronized void animateTo(final int target, final long duration) {
			if(progressView != null) {
				if(animThread != null && animThread.isAlive()) {
					// An interrupted thread skips its callback, so only the newest animation can
					// fire onDone.
					animThread.interrupt();
					animThread = null;
				}

				animThread = new Thread(new Runnable() {
					@Override
					public void run() {
						boolean interrupted = false;
						try {
							// Direction comes from comparing the current progress with the target,
							// and both loops include the target. From 0 to 99 at 1000 ms per unit,
							// that is 100 values, about 100 seconds.
							if(progress > target) {
								for(int i = progress; i >= target; i--) {
									if(stopped) {
										break;
									}

									progressView.setValue(i);
									// Stored on every step so the next animateTo starts where this
									// one stopped; the posted text reads the field when it runs
									// and may show a later value.
									progress = i;

									new Handler(getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											if(overlayView != null) {
												try {
													if(showText) {
														textView.setText(String.valueOf(progress));
													}
													if(!stopped && !paused) {
														windowManager.updateViewLayout(overlayView, layoutParams);
													}
												} catch(Exception e) {
													SecurityLog.error(e.getMessage());
												}
											}
										}
									});

									Thread.sleep(duration);
								}
							} else {
								for(int i = progress; i <= target; i++) {
									if(stopped) {
										break;
									}

									progressView.setValue(i);
									progress = i;
									new Handler(getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											if(overlayView != null && !stopped) {
												if(showText) {
													textView.setText(String.valueOf(progress));
												}
												try {
													if(!stopped && !paused) {
														windowManager.updateViewLayout(overlayView, layoutParams);
													}
												} catch(Exception e) {
													e.printStackTrace();
												}
											}
										}
									});

									Thread.sleep(duration);
								}
							}
						} catch(InterruptedException e) {
							interrupted = true;
							e.printStackTrace();
						} finally {
							// The callback fires only when the animation was not interrupted and
							// the run is not stopped.
							if(callback != null && !stopped && !interrupted) {
								callback.onDone();
							}
						}
					}
				});

				animThread.start();
			}
		}
	}

	/**
	 * Tasks report here when they end. Both paths record the task, remove it from the queue and
	 * either start the new head or, when the queue is empty, show completion.
	 */
	private Task.TaskListener stepListener = new Task.TaskListener() {
		@Override
		public void onTaskFinished(Task task) {
			SecurityLog.debug("OnFinished - " + task.getName() + ", step : " + task.getAttempts());

			tasks.add(task);
			stepQueue.removeStep(task);

			switch(action) {
				case 1:
				case 2:
					ProcessMemoryInfo psInfo = (ProcessMemoryInfo)task.getExtras().get("psInfo");
					// For the force-stop actions, each stopped process is cached in the exception
					// whitelist.
					ExceptionWhitelist.getInstance(getApplicationContext()).cacheProcessInfo(psInfo);
					break;
				default:
					break;
			}

			if(stepQueue.hasPending()) {
				if(!stopped && !finished) {
					// A back action closes the screen the finished task left open before the next
					// one starts. The failure path performs no back action and starts the next
					// task even after a stop.
					performGlobalAction(GLOBAL_ACTION_BACK);
					task = stepQueue.current();
					if(task != null) {
						task.start();
					}
				}
			} else {
				showCompletion();
			}
		}

		@Override
		public void onTaskFailed(Task task) {
			SecurityLog.debug("OnFail - " + task.getName() + ", step : " + task.getAttempts());

			tasks.add(task);
			stepQueue.removeStep(task);

			if(stepQueue.hasPending()) {
				task = stepQueue.current();
				if(task != null) {
					task.start();
				}
			} else {
				showCompletion();
			}
		}
	};

	/**
	 * 완료했음을 표시
	 */
	private void showCompletion() {
		// Once stopScan has run this does nothing. Otherwise the new callback waits for the climb
		// to 100 at 10 ms per unit and then does the final drawing. Because animateTo interrupts
		// the slower climb toward 99, that climb can never fire its callback afterwards.
		if(!stopped) {
			final ImageView icon = (ImageView)this.overlayView.findViewById(R.id.icon);
			final CircleProgressView circleProgress = (CircleProgressView)this.overlayView.findViewById(R.id.circle_progress);
			final TextView progressStatus = (TextView)this.overlayView.findViewById(R.id.progress_status);

			progressAnimator.setCallback(new DoneCallback() {
				@Override
				public void onDone() {
					new Handler(getMainLooper()).post(new Runnable() {
						@Override
						public void run() {

							// The home screen is opened before the result is drawn on the overlay.
							PackageUtils.goHomeScreen(getApplicationContext());

							icon.setBackgroundResource(R.drawable.ic_check_white_shadow);
							circleProgress.setValue(100);
							((TextView)overlayView.findViewById(R.id.progress_text)).setText(String.valueOf(100));
							icon.setVisibility(View.VISIBLE);

							switch(action) {
								case 1:
								case 2:
									progressStatus.setText(R.string.battery_saver_progress_text_complete);
									// Battery runs also mark the whitelist as refreshed.
									ExceptionWhitelist.getInstance(getApplicationContext()).markRefreshed();
									break;
								case 3:
									progressStatus.setText(R.string.file_clean_power_clean_complete);
									break;
							}

							try {
								if(overlayView != null && !paused) {
									windowManager.updateViewLayout(overlayView, layoutParams);
								}
							} catch(Exception e) {
								e.printStackTrace();
							}

							// Set after drawing, so the event handler and icon posts stop touching
							// the view; stopScan follows one second later.
							finished = true;

							new Handler(getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									stopScan();
								}
							}, 1000);
						}
					});
				}
			});

			progressAnimator.animateTo(100, 10);
			progressAnimator.setShowText(true);
		}
	}

	protected synchronized void stopScan() {
		// Synchronized and guarded by stopped, so each run posts its Slot once: priority carries
		// the action, index is 2 and the payload is the tasks list.
		if(!stopped) {
			Slot slot = Slot.create();
			slot.setPriority(action);
			slot.setIndex(2);
			slot.setPayload(tasks);
			MainThreadBus.getInstance().post(slot);
			stopped = true;

			SecurityLog.debug("onStop()");

			// The overlay goes one second later, and only if still stopped. A new command within
			// that second resets stopped in prepareOverlay, so the overlay stays.
			new Handler(getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if(stopped) {
						removeOverlay();
					}
				}
			}, 1000);
		}
	}

	@Override
	public void onInterrupt() {
		SecurityLog.debug("onInterrupt");
	}

	// called soon after service is connected
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		SecurityLog.debug("20160523 hanul ACC::onServiceConnected: ");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		SecurityLog.debug("20160523 onUnbind ");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		MainThreadBus.getInstance().unregister(this);
		// stopped is set before removal so running loops and animators quit and skip view updates.
		stopped = true;
		removeOverlay();

		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		SecurityLog.debug("20160523 onRebind ");
		super.onRebind(intent);
	}

	@Subscribe
	public void onBackPressedEvent(@NonNull DefaultHolder holder) {
		SecurityLog.debug("20160929 ACC onBackPressedEvent");

	}

	/**
	 * Synchronized list shared by the main thread and the worker thread, with the head as the
	 * current task.
	 */
	private static class StepQueue {
		private List<Task> steps;
		private final int action;
		private Context context;

		public StepQueue(Context context, int action) {
			this.context = context;
			this.action = action;
			steps = new ArrayList<>();
		}

		/**
		 * Returns null on an empty queue rather than throwing.
		 */
		public synchronized Task current() {
			if(steps.size() > 0) {
				return steps.get(0);
			}

			return null;
		}

		public synchronized boolean hasPending() {
			return steps != null && steps.size() > 0;
		}

		public synchronized void addStep(Task task) {
			steps.add(task);
		}

		public synchronized void removeStep(Task task) {
			steps.remove(task);
		}

		public synchronized void clearSteps() {
			if(steps != null) {
				steps.clear();
			}
		}
	}
}
