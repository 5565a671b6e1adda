/*
 * Runs the app lock screen. It lists the launcher activities of other installed apps as checkable
 * items, marks the ones stored in LockedAppStore as checked, and locks or unlocks a package when
 * its item is toggled. start2 must run first because it sets the context that every other method
 * uses. It checks usage access, builds the list and registers on MainThreadBus, which stop undoes.
 * refreshAppList rebuilds the list on a background thread. It runs after each toggle, on resume
 * after a usage-access request, and on bus events with count 1 or 3. Each rebuild passes the
 * sorted items to the FileListView and dismisses the LockView.
 */
package com.vellevel.securitytoday.applock.presenter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.applock.cache.LockedAppStore;
import com.vellevel.securitytoday.applock.usage.UsageRecord;
import com.vellevel.securitytoday.applock.lock.LockView;
import com.vellevel.securitytoday.base.UsageStats;
import com.vellevel.securitytoday.base.adapter.CardRecyclerAdapter;
import com.vellevel.securitytoday.base.event.LabeledCount;
import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.base.item.CheckItem;
import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.base.item.SpannedItem;
import com.vellevel.securitytoday.base.view.FileListView;
import com.vellevel.securitytoday.base.view.ViewCallback;
import com.vellevel.securitytoday.ui.util.NoticeDialog2;
import com.vellevel.securitytoday.util.CommonUtils;
import com.vellevel.securitytoday.util.PreferenceHelper;
import com.vellevel.securitytoday.util.SecurityLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLockPresenter implements AppLockContract {
	
  /**
   * Both views are set only through attachView and stay null until then. Every use checks them for
   * null.
   */
  LockView appLockView = null;
  FileListView appListView = null;
  
	private Context context;
	
	/**
	 * Set when the user opens the usage-access screen from the dialog. resume uses it to recheck
	 * access once on return.
	 */
	private boolean usageStatsRequested = false;
	
  @Override
  public void attachView(ViewCallback view) {
  	// Two separate checks instead of else-if, so a view that implements both interfaces fills both
  	// fields.
  	if (view instanceof FileListView) {
  		appListView = ((FileListView)view);
  	}

    if (view instanceof LockView) {
    	appLockView = ((LockView)view);
    }          
  }
       
  @Override  
  public void start2(Context context) {
		this.context = context;

    // When ensureUsageAccess returns false the dialog has been posted, and the list is built later
    // from resume.
    if (ensureUsageAccess()) {
      refreshAppList();
    }

		MainThreadBus.getInstance().register(this);    
  }    
  
	@Override
	public void resume(Context context) {
    // Without a pending request, resume does nothing.
    if (usageStatsRequested) {
      if (ensureUsageAccess()) {
        refreshAppList();
      }

      // Cleared right after the check. If access is still missing, the dialog is posted again and
      // the enable button sets the flag once more.
      usageStatsRequested = false;
    }		
	}

	/**
	 * Returns true when usage access is granted, below Lollipop, or when the running-process list
	 * is null or has more than one entry. It returns false only when access is not granted on
	 * Lollipop or later and at most one process is visible. In that case it also posts the request
	 * dialog.
	 */
	private boolean ensureUsageAccess() {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();

    boolean retval = false;

    if (!CommonUtils.isUsageAccessGranted(context)) {
      // On Lollipop and later, seeing one or no running process is treated as a sign that usage
      // access is needed.
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) // Lollipop and above
              && (runningApps != null && runningApps.size() <= 1)) {
        // Empty app list.  Usage Access permission needs to be accepted.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
          @Override
          public void run() {
            // Cancel finishes the hosting screen when the context is an Activity. The enable
            // button opens the UsageStats activity and marks the request for resume.
            final MaterialDialog dialog = NoticeDialog2.showTwoButtonsDefault(context,
                    context.getString(R.string.app_protection_request_usagestats_msg),
                    R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                      @Override
                      public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        if (context instanceof Activity) {
                          ((Activity)context).finish();
                        }
                      }
                    }, R.string.app_lock_enable_usage_state, new MaterialDialog.SingleButtonCallback() {
                      @Override
                      public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        Intent usageStatsIntent = new Intent(context, UsageStats.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is
                        // not an Activity.
                        usageStatsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(usageStatsIntent);

                        usageStatsRequested = true;
                      }
                    });

            // Not cancelable, so the user has to pick one of the two buttons.
            dialog.setCancelable(false);
            dialog.show();
          }
        };
        // Posting to the main looper shows the dialog on the UI thread and lets this method return
        // at once.
        mainHandler.post(myRunnable);

        retval = false;
      } else {
        retval = true;
      }
    } else {
      retval = true;
    }

    return retval;
  }

	@Override
	public void stop() {
		MainThreadBus.getInstance().unregister(this);
	}   
 
  /**
   * Each call starts a new thread, so calls from several toggles can run at the same time. Locked
   * state is read fresh from the table through loadLockedApps, not from the store's in-memory map.
   */
  private void refreshAppList() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        // List all applications
        LockedAppStore lockedAppStore = LockedAppStore.getInstance(context);
        HashMap<String, UsageRecord> lockedApps = lockedAppStore.loadLockedApps();

        final ArrayList<Ordered> items = new ArrayList<>();
        final PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // One package can appear several times here when it has several launcher activities. The
        // duplicate check in the toggle handler relies on this.
        final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(main, 0);

        Map<String, Object> extras;

        if (resolveInfos != null) {
          for (final ResolveInfo resolveInfo : resolveInfos) {
            // The app's own package is skipped, compared case-insensitively.
            if (!context.getPackageName().equalsIgnoreCase(resolveInfo.activityInfo.packageName)) {
              CheckItem item = new CheckItem();
              item.setPriority(11);
              item.setIcon(resolveInfo.loadIcon(pm));
              item.setTitle(resolveInfo.loadLabel(pm).toString());

              // extras holds packageName and resolveInfo for every item, plus lockedTime for
              // locked ones. LockedFirstComparator reads lockedTime.
              extras = new HashMap<String, Object>();
              extras.put("packageName", resolveInfo.activityInfo.packageName);
              extras.put("resolveInfo", resolveInfo);

              if (lockedApps != null && lockedApps.containsKey(resolveInfo.activityInfo.packageName)) {
                item.setChecked(true);
                UsageRecord usageRecord = lockedApps.get(resolveInfo.activityInfo.packageName);
                extras.put("lockedTime", usageRecord.getTimestamp());
              } else {
                item.setChecked(false);
              }

              item.setExtras(extras);

              // Items can be toggled only while the app_lock_enable preference is true. The
              // handler checks it again before acting.
              if (PreferenceHelper.getBoolean2(context, "app_lock_enable", false)) {
                item.setEnabled(true);
              } else {
                item.setEnabled(false);
              }

              // One list per item, reused across toggles and cleared before each fill.
              final List<ResolveInfo> duplicates = new ArrayList<>();
              item.setOnCheckedChange(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                  (new Thread(new Runnable() {
                    @Override
                    public void run() {
                      // The button's tag must hold a ResolveInfo. A toggle without a tag, or with
                      // the preference off, is ignored.
                      if (PreferenceHelper.getBoolean2(context, "app_lock_enable", false) && buttonView.getTag() != null) {
                        final ResolveInfo ri = (ResolveInfo) buttonView.getTag();
                        final String packageName = ri.activityInfo.packageName;

                        if (isChecked) {
                          duplicates.clear();

                          // Collects every launcher entry of this package. For example, a package
                          // with two launcher activities gives two entries, so the user must
                          // confirm, because locking by package name covers both icons.
                          for (ResolveInfo resolveInfo : resolveInfos) {
                            if (packageName != null && packageName.equals(resolveInfo.activityInfo.packageName)) {
                              duplicates.add(resolveInfo);
                            }
                          }

                          if (duplicates != null && duplicates.size() > 1) {
                            // The dialog body lists each of the package's launcher entries with
                            // its icon and label. An entry that fails to load is logged and left
                            // out.
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View dialogView = inflater.inflate(R.layout.recyclerview_dialog_view_, null, false);

                            TextView msgTextView = (TextView) dialogView.findViewById(R.id.msg);
                            msgTextView.setText(context.getString(R.string.app_lock_duplicate_app_lock_msg, ri.loadLabel(pm)));

                            RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_view);
                            List<Ordered> items1 = new ArrayList<Ordered>();

                            for (ResolveInfo resolveInfo : duplicates) {
                              try {
                                SpannedItem item = new SpannedItem();
                                item.setPriority(12);
                                item.setIcon(resolveInfo.loadIcon(pm));
                                item.setTitle(resolveInfo.loadLabel(pm).toString());

                                items1.add(item);
                              } catch (Exception e) {
                                SecurityLog.error(e.getMessage());
                              }
                            }

                            CardRecyclerAdapter adapter = new CardRecyclerAdapter(context, items1);

                            recyclerView.setAdapter(adapter);
                            recyclerView.setLayoutManager(new LinearLayoutManager(context));
                            recyclerView.setHasFixedSize(false);

                            Handler mainHandler = new Handler(Looper.getMainLooper());

                            Runnable myRunnable = new Runnable() {
                              @Override
                              public void run() {
                                try {
                                  // Confirm locks the package, dismisses the LockView if attached
                                  // and rebuilds the list. Cancel unchecks the button.
                                  MaterialDialog alertDialog = NoticeDialog2.showCustomView(context,
                                          R.string.notice, // title
                                          R.string.app_lock_duplicate_app_lock_confirm_text, // content
                                          new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                              LockedAppStore.getInstance(context).lock(packageName);
                                              if (appLockView != null) {
                                                appLockView.dismiss();
                                              }

                                              refreshAppList();

                                              materialDialog.dismiss();
                                            }
                                          }, R.string.cancel,
                                          new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                              buttonView.setChecked(false);
                                              materialDialog.dismiss();
                                            }
                                          },
                                          dialogView,
                                          false,
                                          false);

                                  alertDialog.show();
                                } catch (Exception e) {
                                  SecurityLog.error(e.getMessage());
                                }
                              }
                            };

                            mainHandler.post(myRunnable);
                          } else {
                            // With a single launcher entry the package is locked without asking.
                            LockedAppStore.getInstance(context).lock(packageName);
                            if (appLockView != null) {
                              appLockView.dismiss();
                            }

                            refreshAppList();
                          }
                        } else {
                          // Unlocking a package that is not in the store's map deletes nothing,
                          // but the list is still rebuilt.
                          LockedAppStore.getInstance(context).unlock(packageName);
                          if (appLockView != null) {
                            appLockView.dismiss();
                          }

                          refreshAppList();
                        }
                      }
                    }
                  })).start();
                }
              });

              items.add(item);
            }
          }
        }

        if (items != null && items.size() > 0) {
          // The sort puts locked items first. See LockedFirstComparator for the full order.
          Collections.sort(items, new LockedFirstComparator());

          List<Ordered> list = new ArrayList<Ordered>();

          // Copied into a List<Ordered> to match the parameter type of appListView.removeItems.
          for (int i = 0; i < items.size(); i++) {
            list.add(items.get(i));
          }

          if (appListView != null) {
            appListView.removeItems(list);
          }
        }

        // The LockView is dismissed after every rebuild, even when no items were found.
        if (appLockView != null) {
          appLockView.dismiss();
        }
      }
    }).start();
  }
  
  /**
   * Otto delivers LabeledCount events posted on MainThreadBus while this presenter is registered.
   * Counts 1 and 3 rebuild the list, and every other count is ignored.
   */
  @com.squareup.otto.Subscribe
  public void onApplicationEvent(@NonNull LabeledCount labeledCount) {
	  switch(labeledCount.getCount()) {
	  	case 1 :
        	refreshAppList();
        	break;
	  	case 3 :
          refreshAppList();
			break;
	  	default :  				
	  		break;
	  }
  } 
  
  /**
   * Raw Comparator: both arguments are cast to Ordered, so any other type throws
   * ClassCastException.
   */
  private class LockedFirstComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
      return compareItems((Ordered)lhs, (Ordered)rhs);
    }

    /**
     * Locked items come before unlocked ones. Unlocked pairs are ordered by title compareTo.
     * Locked pairs are ordered by lockedTime, newest first: for example, times 200 and 100 give
     * -1, so 200 sorts first. A missing lockedTime counts as 0. If either item is not a CheckItem,
     * the result is 0.
     */
    public int compareItems(Ordered source, Ordered target) {
      /** The result of the comparison. */
      int ret = 0;

      if (source instanceof CheckItem && target instanceof CheckItem) {
        boolean sourceChecked = ((CheckItem)source).isChecked();
        boolean targetChecked = ((CheckItem)target).isChecked();


        Map<String, Object> sourceExtras = ((CheckItem)source).getExtras();
        Map<String, Object> targetExtras = ((CheckItem)target).getExtras();
        long sourceLockedTime = 0;
        long targetLockedTime = 0;

        // lockedTime is present only on items built as locked, which is why 0 is the default.
        if (sourceExtras.containsKey("lockedTime")) {
          sourceLockedTime = (long) sourceExtras.get("lockedTime");
        }

        if (targetExtras.containsKey("lockedTime")) {
          targetLockedTime = (long) targetExtras.get("lockedTime");
        }

        // The default -1 stands for a locked source against an unlocked target, since none of the
        // checks below changes it.
        ret = -1;

        // lock 을 걸어 놓은 것을 위로 보내고, unlock 된 2 item 은 제목 순, locked 된 2 item 은 최근 lock 시간 순으로 정렬한다.
        if (!sourceChecked && targetChecked) {
          ret = 1;
        }

        if (!sourceChecked && !targetChecked) {
          ret = (((CheckItem)source).getTitle()).compareTo(((CheckItem)target).getTitle());
        }

        if (sourceChecked && targetChecked) {
          if (sourceLockedTime > targetLockedTime) {
            ret = -1;
          } else if (sourceLockedTime < targetLockedTime) {
            ret = 1;
          } else {
            ret = 0;
          }
        }
      }

      return ret;
    }
  }
}
