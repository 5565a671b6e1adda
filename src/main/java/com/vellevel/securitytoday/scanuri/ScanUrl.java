/*
 * Runs the URL scan screen: it starts a scan presenter, shows its progress in a wave header, then
 * swaps the header for a colored verdict above a list of results. onCreate binds the views,
 * attaches the scanAnimator progress object and starts the presenter. The presenter then reports
 * through updateProgress, addItem, removeItems and showResults, each of which posts its view work
 * to the UI thread with runOnUiThread. scanAnimator.prepare sets the shared headerView and phone
 * image fields that showResults and showResult later read, so it has to run before a result
 * arrives. After the verdict shows, the CleanManager plays its own animation and finishes the
 * activity when that ends.
 */
package com.vellevel.securitytoday.scanuri;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.john.waveview.WaveView;
import com.vellevel.engine.vaccine.ScanResult;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.Progress;
import com.vellevel.securitytoday.base.activity.PresenterHost;
import com.vellevel.securitytoday.base.adapter.BasicCardAdapter;
import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.base.view.FileListView;
import com.vellevel.securitytoday.base.view.ViewCallback;
import com.vellevel.securitytoday.common.clean.CleanManager;
import com.vellevel.securitytoday.scanuri.presenter.ScanUriPresenter;
import com.vellevel.securitytoday.scanuri.presenter.ScanUriPresenterImpl;
import com.vellevel.securitytoday.scanuri.view.ScanUriView;
import com.vellevel.securitytoday.util.ButtonAnimator;
import com.vellevel.securitytoday.util.FontLoader;
import com.vellevel.securitytoday.ui.widget.PullToZoomRecyclerView;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ScanUrl extends PresenterHost implements FileListView, ScanUriView {
  /**
   * Period in milliseconds of one full circle of the convex lens, used in prepare.
   */
  private final int scanDelay = 5000;
  /**
   * Length in milliseconds of one pass of every phone translate, fade and scale animator; all of
   * them repeat forever.
   */
  private final int animationDuration = 1500;
  @Bind(R.id.recyclerview) PullToZoomRecyclerView pullToZoomRecyclerView;
  @Bind(R.id.toolbar) Toolbar toolbar;
  @Bind(R.id.button)
  RippleLayout button;
  /**
   * Header images found by scanAnimator.prepare; they stay null until it runs.
   */
  ImageView phoneOne, phoneTwo, phoneThree, phoneThreeReflection, phoneFour, phoneFourReflection,
      phoneFive, phoneSix, convexLens;
  /**
   * Header of the pull-to-zoom list, set in prepare and read by showResults and showResult to swap
   * the progress panel for the result panel.
   */
  View headerView;
  Random random = new Random();
  /**
   * Display size in pixels, filled in by prepare; the fields below are fixed fractions of the
   * width, e.g. a 1080 px screen gives widthTenth 108, widthSixteenth 64.8 and widthTwoHundredth
   * 5.4.
   */
  float screenWidth;
  float screenHeight;
  float widthTenth;
  float widthTwentieth;
  float widthSixteenth;
  float widthTwelfth;
  float widthEighth;
  float widthThirtieth;
  float widthHundredth;
  float widthTwoHundredth;

  /**
   * Adapter over the results list; addItem and removeItems change that list and then notify this
   * adapter, which is also handed to progressController.
   */
  private BasicCardAdapter resultAdapter;
  private ScanUriPresenter urlScanner = null;
  private List<Ordered> results;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.scan_url_layout);
    // Binding must come before the next lines, which use toolbar and button; the ButterKnife
    // binder fills these fields.
    ButterKnife.bind(this);
    
    setSupportActionBar(toolbar);
    setTitle(R.string.scan_url_title);

    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowHomeEnabled(true);
    // The toolbar's up arrow behaves like the back key.
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
        return;
      }
    });

    // setStatusBarColor exists only from API 21, and the window must draw system bar backgrounds
    // for the color to take effect.
    if (Build.VERSION.SDK_INT >= 21) {
      Window window = this.getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(this.getResources().getColor(R.color.sunny_01));
    }

    // scanAnimator is built by an instance field initializer, so it already exists when onCreate
    // runs; showResults later calls detachAll.
    attach(scanAnimator);
    attachDeferred(scanAnimator);

    // The presenter reports back through the FileListView and ScanUriView methods below; start2
    // receives the application context rather than the activity.
    urlScanner = new ScanUriPresenterImpl();
    urlScanner.attachView((ViewCallback) this);
    urlScanner.start2(getApplicationContext());

    // The bottom button closes the screen; showResult reveals it if it is still GONE.
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    setupRecycler(savedInstanceState);
  }

  /**
   * Builds the empty result list and its adapter, sets the list up with a vertical layout, and
   * prepares the CleanManager that showResults starts.
   */
  private void setupRecycler(Bundle savedInstanceState) {
    results = new ArrayList<>();
    resultAdapter = new BasicCardAdapter(getApplicationContext(), results);

    pullToZoomRecyclerView.setAdapterAndLayoutManager(resultAdapter, new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

    // Zoom stays off while scanning; showResults turns it on once the verdict is shown.
    pullToZoomRecyclerView.setZoomEnabled(false);
    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    pullToZoomRecyclerView.setHeaderLayoutParams(params);

    progressController = new CleanManager(getApplicationContext());
    progressController.setMode(4);
    progressController.setAdapter(resultAdapter);

    // When the clean animation started from showResults ends, the activity closes.
    progressController.setAnimationEndListener(new CleanManager.AnimationEndListener() {
      @Override
      public void onAnimationEnd() {
        finish();
      }
    });
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (urlScanner != null) {
      urlScanner.stop();
    }
  }

  /**
   * This also runs on first launch, right after onCreate has called start2, so the presenter gets
   * resume after start2.
   */
  @Override protected void onResume() {
    super.onResume();
    if (urlScanner != null) {
      urlScanner.resume(getApplicationContext());
    }
  }

  /**
   * The value goes to the wave and the number text on the UI thread, while the bubble checks run
   * on the calling thread and only post their own work. A value of 50 shows the header bubbles; 95
   * shows both sets, the header ones first if not shown yet.
   */
  @Override public void updateProgress(final int progress) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        // Update UI
        View v = pullToZoomRecyclerView.getHeaderView();
        WaveView waveView = (WaveView) v.findViewById(R.id.wave_progress);
        waveView.setProgress(progress);

        TextView textView = (TextView) v.findViewById(R.id.progress_text);
        textView.setText(String.valueOf(progress));
        // The text is the bare number, with no percent sign, in the Roboto Thin font file.
        textView.setTypeface(FontLoader.loadTypeface(getApplicationContext(), "fonts/Roboto-Thin.ttf"));        
      }
    });
    
    if (progress > 20) {
      showHeaderBubbles();
    }

    if (progress > 90) {
      showResultBubbles();
    }
  }

  /**
   * Set inside the posted runnable, so it turns true only once the UI thread has run it.
   */
  private boolean headerBubblesShown = false;
  /**
   * Fades in the three header bubbles once: each AlphaAnimation runs 1000 ms to a peak opacity of
   * 0.3, 0.5 and 0.7, with start offsets of 700, 500 and 0 ms, so bubble_3 appears first, then
   * bubble_2, then bubble_1.
   */
  private void showHeaderBubbles() {
    if (!headerBubblesShown) {
      runOnUiThread(new Runnable() {
        @Override public void run() {
          View v = pullToZoomRecyclerView.getHeaderView();
          ViewAnimator bubbleOne = (ViewAnimator) v.findViewById(R.id.bubble_1);
          Animation bubbleOneAnimation = new AlphaAnimation(0.0f, 0.3f);
          bubbleOneAnimation.setDuration(1000);
          bubbleOneAnimation.setStartOffset(700);
          bubbleOneAnimation.setRepeatMode(Animation.REVERSE);
          bubbleOne.setVisibility(View.VISIBLE);
          bubbleOne.setAnimation(bubbleOneAnimation);

          ViewAnimator bubbleTwo = (ViewAnimator) v.findViewById(R.id.bubble_2);
          Animation bubbleTwoAnimation = new AlphaAnimation(0.0f, 0.5f);
          bubbleTwoAnimation.setDuration(1000);
          bubbleTwoAnimation.setStartOffset(500);
          bubbleTwoAnimation.setRepeatMode(Animation.REVERSE);
          bubbleTwo.setVisibility(View.VISIBLE);
          bubbleTwo.setAnimation(bubbleTwoAnimation);

          ViewAnimator bubbleThree = (ViewAnimator) v.findViewById(R.id.bubble_3);
          Animation bubbleThreeAnimation = new AlphaAnimation(0.0f, 0.7f);
          bubbleThreeAnimation.setDuration(1000);
          bubbleThreeAnimation.setStartOffset(0);
          bubbleThreeAnimation.setRepeatMode(Animation.REVERSE);
          bubbleThree.setVisibility(View.VISIBLE);
          bubbleThree.setAnimation(bubbleThreeAnimation);
          
          headerBubblesShown = true;
        }
      });
    }
  }

  private boolean resultBubblesShown = false;
  /**
   * Same fade scheme as showHeaderBubbles applied to bubble_4, bubble_5 and bubble_6, guarded by
   * its own flag and reached once progress passes 90.
   */
  private void showResultBubbles() {
    if (!resultBubblesShown) {
      runOnUiThread(new Runnable() {
        @Override public void run() {
          View v = pullToZoomRecyclerView.getHeaderView();
          ViewAnimator bubbleOne = (ViewAnimator) v.findViewById(R.id.bubble_4);
          Animation bubbleOneAnimation = new AlphaAnimation(0.0f, 0.3f);
          bubbleOneAnimation.setDuration(1000);
          bubbleOneAnimation.setStartOffset(700);
          bubbleOneAnimation.setRepeatMode(Animation.REVERSE);
          bubbleOne.setVisibility(View.VISIBLE);
          bubbleOne.setAnimation(bubbleOneAnimation);

          ViewAnimator bubbleTwo = (ViewAnimator) v.findViewById(R.id.bubble_5);
          Animation bubbleTwoAnimation = new AlphaAnimation(0.0f, 0.5f);
          bubbleTwoAnimation.setDuration(1000);
          bubbleTwoAnimation.setStartOffset(500);
          bubbleTwoAnimation.setRepeatMode(Animation.REVERSE);
          bubbleTwo.setVisibility(View.VISIBLE);
          bubbleTwo.setAnimation(bubbleTwoAnimation);

          ViewAnimator bubbleThree = (ViewAnimator) v.findViewById(R.id.bubble_6);
          Animation bubbleThreeAnimation = new AlphaAnimation(0.0f, 0.7f);
          bubbleThreeAnimation.setDuration(1000);
          bubbleThreeAnimation.setStartOffset(0);
          bubbleThreeAnimation.setRepeatMode(Animation.REVERSE);
          bubbleThree.setVisibility(View.VISIBLE);
          bubbleThree.setAnimation(bubbleThreeAnimation);

          resultBubblesShown = true;
        }
      });
    }
  }

  /**
   * Posted to the UI thread: marks the scan complete, calls detachAll, enables zoom, lays out the
   * verdict, then starts progressController, whose end closes the activity.
   */
  @Override public void showResults(final List<ScanResult> results) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        TextView statusView = (TextView) headerView.findViewById(R.id.progress_status);
        statusView.setText(R.string.scan_url_scan_complete);

        detachAll();
        pullToZoomRecyclerView.setZoomEnabled(true);

        // showResult only sets the wave to full now; the panel swap happens a second later.
        showResult(results);

        progressController.start();
      }
    });
  }

  /**
   * Runs on the UI thread, so new Handler() binds to the main looper and the delayed work runs
   * there too. The one second wait keeps the wave, just set to 100, on screen as full before the
   * header shrinks and the result panel appears.
   */
  private void showResult(final List<ScanResult> results) {
    // Finish the wave motion
    WaveView waveView = (WaveView) headerView.findViewById(R.id.wave_progress);
    if (waveView != null) {
      waveView.setProgress(100);
    }

    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        resizeHeader();
        View progressLayout = headerView.findViewById(R.id.progress_panel);
        View resultLayout = headerView.findViewById(R.id.result_panel);
        progressLayout.setVisibility(View.GONE);

        ButtonAnimator.show(resultLayout);

        TextView resultText = (TextView) headerView.findViewById(R.id.result_text);

        // Holds a resolved color value, not a resource id. A null or empty list gives sunny_01 and
        // the no-detection message; a list of 3 gives color13 and the detected message formatted
        // with 3.
        int colorId;
        if ((results == null || results.size() <= 0)) {
          colorId = getResources().getColor(R.color.sunny_01);
          resultText.setText(R.string.scan_url_not_detected_malicious_url);
        } else {
          colorId = getResources().getColor(R.color.color13);
          resultText.setText(getString(R.string.scan_url_detected_malicious_url, results.size()));
        }

        // The same color goes to header, toolbar and, on API 21 and up, the status bar so the
        // three match.
        headerView.setBackgroundColor(colorId);
        toolbar.setBackgroundColor(colorId);
        if(Build.VERSION.SDK_INT >= 21) {
          Window window = getWindow();
          window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
          window.setStatusBarColor(colorId);
        }
        // Shown only if still GONE, so a button already visible is not animated again.
        if (button.getVisibility() == View.GONE) {
          ButtonAnimator.showButton(getApplicationContext(), button);
        }
      }
    }, 1000);
  }

  /**
   * Shrinks the header from its current height to the result height in 10 px steps from a
   * background thread, posting each size to the UI thread and sleeping about 1 ms between steps,
   * then posting the exact target. For 905 px down to 300 px it posts 905, 895, ... 305 and then
   * 300. If the header is already shorter, the loop is skipped and the final post sets it straight
   * to the target; if equal, no thread starts.
   */
  private void resizeHeader() {
    // Both heights are read here on the UI thread and captured as finals for the worker.
    final int headerHeight = pullToZoomRecyclerView.getHeaderView().getHeight();
    final int resultHeaderHeight = (int) getResources().getDimension(R.dimen.scan_url_header_result_height);

    if (headerHeight != resultHeaderHeight) {
      new Thread(new Runnable() {
        @Override public void run() {
          // Get the width of screen
          DisplayMetrics dm = new DisplayMetrics();
          getWindowManager().getDefaultDisplay().getMetrics(dm);
          final int width = dm.widthPixels;

          // Resize header
          int nextHeight = headerHeight;
          while (nextHeight > resultHeaderHeight) {
            // Copied into a final local because the posted runnable needs a fixed value while
            // nextHeight keeps changing.
            final int newHeight = nextHeight;
            runOnUiThread(new Runnable() {
              @Override public void run() {
                pullToZoomRecyclerView.setHeaderViewSize(width, newHeight);
              }
            });
            nextHeight = nextHeight - 10;

            // reduce to 10 less
            try {
              Thread.sleep(1);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }

          // The loop only posts heights above the target, e.g. 305 last, so this post sets the
          // exact result height.
          runOnUiThread(new Runnable() {
            @Override public void run() {
              pullToZoomRecyclerView.setHeaderViewSize(width, resultHeaderHeight);
            }
          });
        }
      }).start();
    }
  }

  /**
   * Size is read before the add so it equals the new item's index: with 3 items the new one goes
   * to position 3 and only that row is inserted.
   */
  @Override public void addItem(final Ordered item) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        int end = results.size();
        results.add(item);
        resultAdapter.notifyItemInserted(end);
      }
    });
  }
  @Override public void reload() {

  }

  @Override public void setItems(List<Ordered> items) {

  }

  /**
   * Replaces the whole list with items and redraws every row; items is read later on the UI
   * thread, so the caller must not change it meanwhile.
   */
  @Override public void removeItems(final List<Ordered> items) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        results.clear();
        results.addAll(items);
        resultAdapter.notifyDataSetChanged();
      }
    });
  }
  /**
   * Scan-time animation passed to attach in onCreate: prepare measures the screen, finds the
   * header views and builds the animators, start runs them, cancel stops both. prepare must run
   * before start, as the AnimatorSet is empty and bubbleAnimator has no listener until then.
   */
  private Progress scanAnimator = new Progress() {
    AnimatorSet animatorSet = new AnimatorSet();
    // Drives the convex lens; its 0 to 2 range times pi in prepare's listener gives one full
    // circle per pass.
    ValueAnimator bubbleAnimator = ValueAnimator.ofFloat(0.0f, 2.0f);

    @Override public void prepare() {
      // Initial Push Animator
      WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      // Pixel size of the default display; every width field below is scaled from screenWidth.
      screenWidth = wm.getDefaultDisplay().getWidth();
      screenHeight = wm.getDefaultDisplay().getHeight();
      widthTenth = screenWidth * 0.1f;
      widthTwentieth = screenWidth * 0.05f;
      widthSixteenth = screenWidth * 0.06f;
      widthTwelfth = screenWidth * 0.08f;
      widthEighth = screenWidth * 0.12f;
      widthThirtieth = screenWidth * 0.03f;
      widthHundredth = screenWidth * 0.01f;
      widthTwoHundredth = screenWidth * 0.005f;

      headerView = pullToZoomRecyclerView.getHeaderView();
      phoneOne = (ImageView) headerView.findViewById(R.id.phone1);
      phoneTwo = (ImageView) headerView.findViewById(R.id.phone2);
      phoneThree = (ImageView) headerView.findViewById(R.id.phone3);
      phoneThreeReflection = (ImageView) headerView.findViewById(R.id.phone3_re);
      phoneFour = (ImageView) headerView.findViewById(R.id.phone4);
      phoneFourReflection = (ImageView) headerView.findViewById(R.id.phone4_re);
      phoneFive = (ImageView) headerView.findViewById(R.id.phone5);
      phoneSix = (ImageView) headerView.findViewById(R.id.phone6);
      convexLens = (ImageView) headerView.findViewById(R.id.convex_lens);

      // Gives phoneSix a negative right margin of widthSixteenth, truncated to int: -64 px on a
      // 1080 px screen.
      PercentRelativeLayout.LayoutParams lp = (PercentRelativeLayout.LayoutParams) phoneSix.getLayoutParams();
      lp.setMargins(0, 0, (int)-widthSixteenth, 0);

      // animator0 runs 0 to 1 and its listener moves and fades every phone in proportion, shifting
      // all of them left together. On a 1080 px screen phoneOne ends at -167.4 px (108 + 64.8 -
      // 5.4) with alpha falling from 0.4 to 0.1; phoneThree fades from 1 to 0 while its reflection
      // rises from 0 to 0.7.
      ValueAnimator animator0 = ValueAnimator.ofFloat(0.0f, 1.0f);
      animator0.setDuration(animationDuration);
      animator0.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float percent = (float) animation.getAnimatedValue();
          
          phoneOne.setTranslationX(-(widthTenth + widthSixteenth - widthTwoHundredth) * percent);
          phoneOne.setAlpha((float)(0.4-percent*0.3));

          phoneTwo.setTranslationX(-(widthTenth + widthTwelfth - widthHundredth) * percent);
          phoneTwo.setAlpha((float)(0.7-percent*0.3));

          phoneThree.setTranslationX(-(widthTenth + widthSixteenth + widthThirtieth) * percent);
          phoneThree.setAlpha((float)(1-percent*1.0));
          phoneThreeReflection.setTranslationX(-(widthTenth + widthSixteenth + widthThirtieth) * percent);
          phoneThreeReflection.setAlpha((float)(0.0+percent*0.7));

          phoneFour.setTranslationX(-(widthTenth + widthEighth - widthThirtieth) * percent);
          phoneFour.setAlpha((float) (0.7 - percent * 0.7));
          phoneFourReflection.setTranslationX(-(widthTenth + widthEighth - widthThirtieth) * percent);
          phoneFourReflection.setAlpha((float)(0.0+percent*1.0));

          phoneFive.setTranslationX(-(widthTenth + widthTwelfth - widthHundredth) * percent);
          phoneFive.setAlpha((float)(0.4+percent*0.3));

          phoneSix.setTranslationX((float)(-percent * (widthTenth + widthTwentieth + widthTwoHundredth)));
        }
      });

      // An ObjectAnimator given one value starts from the property's current value; from a scale
      // of 1, phones one to three shrink to 5/6, 3/4 and 2/3 and phones four to six grow to 3/2,
      // 4/3 and about 1.2, each reflection matching its phone.
      ObjectAnimator phoneOneAnimatorX = ObjectAnimator.ofFloat(phoneOne, "scaleX", 0.8333334f);
      ObjectAnimator phoneOneAnimatorY = ObjectAnimator.ofFloat(phoneOne, "scaleY", 0.8333334f);
      phoneOneAnimatorX.setDuration(animationDuration);
      phoneOneAnimatorY.setDuration(animationDuration);

      ObjectAnimator phoneTwoAnimatorX = ObjectAnimator.ofFloat(phoneTwo, "scaleX", 0.75f);
      ObjectAnimator phoneTwoAnimatorY = ObjectAnimator.ofFloat(phoneTwo, "scaleY", 0.75f);
      phoneTwoAnimatorX.setDuration(animationDuration);
      phoneTwoAnimatorY.setDuration(animationDuration);
      
      ObjectAnimator phoneThreeAnimatorX = ObjectAnimator.ofFloat(phoneThree, "scaleX", 0.6666667f);
      ObjectAnimator phoneThreeAnimatorY = ObjectAnimator.ofFloat(phoneThree, "scaleY", 0.6666667f);
      phoneThreeAnimatorX.setDuration(animationDuration);
      phoneThreeAnimatorY.setDuration(animationDuration);

      ObjectAnimator phoneThreeReAnimatorX = ObjectAnimator.ofFloat(phoneThreeReflection, "scaleX", 0.6666667f);
      ObjectAnimator phoneThreeReAnimatorY = ObjectAnimator.ofFloat(phoneThreeReflection, "scaleY", 0.6666667f);
      phoneThreeReAnimatorX.setDuration(animationDuration);
      phoneThreeReAnimatorY.setDuration(animationDuration);
      
      ObjectAnimator phoneFourAnimatorX = ObjectAnimator.ofFloat(phoneFour, "scaleX", 1.5f);
      ObjectAnimator phoneFourAnimatorY = ObjectAnimator.ofFloat(phoneFour, "scaleY", 1.5f);
      phoneFourAnimatorX.setDuration(animationDuration);
      phoneFourAnimatorY.setDuration(animationDuration);

      ObjectAnimator phoneFourReAnimatorX = ObjectAnimator.ofFloat(phoneFourReflection, "scaleX", 1.5f);
      ObjectAnimator phoneFourReAnimatorY = ObjectAnimator.ofFloat(phoneFourReflection, "scaleY", 1.5f);
      phoneFourReAnimatorX.setDuration(animationDuration);
      phoneFourReAnimatorY.setDuration(animationDuration);
      
      ObjectAnimator phoneFiveAnimatorX = ObjectAnimator.ofFloat(phoneFive, "scaleX", 1.3333334f);
      ObjectAnimator phoneFiveAnimatorY = ObjectAnimator.ofFloat(phoneFive, "scaleY", 1.3333334f);
      phoneFiveAnimatorX.setDuration(animationDuration);
      phoneFiveAnimatorY.setDuration(animationDuration);

      ObjectAnimator phoneSixAnimatorX = ObjectAnimator.ofFloat(phoneSix, "scaleX", 1.1999999f);
      ObjectAnimator phoneSixAnimatorY = ObjectAnimator.ofFloat(phoneSix, "scaleY", 1.1999999f);
      phoneSixAnimatorX.setDuration(animationDuration);
      phoneSixAnimatorY.setDuration(animationDuration);

      // With INFINITE and RESTART each pass snaps back to its start values, so the left shift,
      // fades and scaling replay every 1500 ms.
      animator0.setRepeatCount(ValueAnimator.INFINITE);
      phoneOneAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
      phoneOneAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
      phoneTwoAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
      phoneTwoAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
      phoneThreeAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
      phoneThreeAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
      phoneThreeReAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
      phoneThreeReAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
      phoneFourAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
      phoneFourAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
      phoneFourReAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
      phoneFourReAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
      phoneFiveAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
      phoneFiveAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
      phoneSixAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
      phoneSixAnimatorY.setRepeatCount(ValueAnimator.INFINITE);

      animator0.setRepeatMode(ValueAnimator.RESTART);
      phoneOneAnimatorX.setRepeatMode(ObjectAnimator.RESTART);
      phoneOneAnimatorY.setRepeatMode(ObjectAnimator.RESTART);
      phoneTwoAnimatorX.setRepeatMode(ObjectAnimator.RESTART);
      phoneTwoAnimatorY.setRepeatMode(ObjectAnimator.RESTART);
      phoneThreeAnimatorX.setRepeatMode(ObjectAnimator.RESTART);
      phoneThreeAnimatorY.setRepeatMode(ObjectAnimator.RESTART);
      phoneThreeReAnimatorX.setRepeatMode(ObjectAnimator.RESTART);
      phoneThreeReAnimatorY.setRepeatMode(ObjectAnimator.RESTART);
      phoneFourAnimatorX.setRepeatMode(ObjectAnimator.RESTART);
      phoneFourAnimatorY.setRepeatMode(ObjectAnimator.RESTART);
      phoneFourReAnimatorX.setRepeatMode(ObjectAnimator.RESTART);
      phoneFourReAnimatorY.setRepeatMode(ObjectAnimator.RESTART);
      phoneFiveAnimatorX.setRepeatMode(ObjectAnimator.RESTART);
      phoneFiveAnimatorY.setRepeatMode(ObjectAnimator.RESTART);
      phoneSixAnimatorX.setRepeatMode(ObjectAnimator.RESTART);
      phoneSixAnimatorY.setRepeatMode(ObjectAnimator.RESTART);

      // An interpolator set on the AnimatorSet applies to every child, so each pass moves fast
      // first and slows toward its end.
      animatorSet.setInterpolator(new DecelerateInterpolator());
      // play().with() starts all seventeen animators together.
      animatorSet.play(animator0)
          .with(phoneOneAnimatorX).with(phoneOneAnimatorY)
          .with(phoneTwoAnimatorX).with(phoneTwoAnimatorY)
          .with(phoneThreeAnimatorX).with(phoneThreeAnimatorY)
          .with(phoneThreeReAnimatorX).with(phoneThreeReAnimatorY)
          .with(phoneFourAnimatorX).with(phoneFourAnimatorY)
          .with(phoneFourReAnimatorX).with(phoneFourReAnimatorY)
          .with(phoneFiveAnimatorX).with(phoneFiveAnimatorY)
          .with(phoneSixAnimatorX).with(phoneSixAnimatorY);

      // convex lens animator
      bubbleAnimator.setDuration(scanDelay);
      // With percent from 0 to 2 the lens moves on a 50 px circle: at 0 it is at (0, 50), at 0.5
      // at (50, 0), at 1 at (0, -50), at 1.5 at (-50, 0), and at 2 back at the start.
      bubbleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
          float percent = (float) valueAnimator.getAnimatedValue();
          convexLens.setTranslationX((float) (50 * Math.sin(percent * Math.PI)));
          convexLens.setTranslationY((float) (50 * Math.cos(percent * Math.PI)));
        }
      });
      // bubbleAnimator is outside the AnimatorSet, so it keeps its own default interpolator and
      // 5000 ms period, and start and cancel handle it separately.
      bubbleAnimator.setRepeatCount(ValueAnimator.INFINITE);
      bubbleAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    @Override public void start() {
      animatorSet.start();
      bubbleAnimator.start();
    }

    // Cancelling leaves each view at its current translation, alpha and scale.
    @Override public void cancel() {
      animatorSet.cancel();
      bubbleAnimator.cancel();
    }
  };
  
  /**
   * Created in setupRecycler and started in showResults; it must be set before a result arrives.
   */
  private CleanManager progressController;
}
