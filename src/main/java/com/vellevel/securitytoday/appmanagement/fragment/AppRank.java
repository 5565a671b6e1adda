/*
 * Fragment that shows up to three ranked entries, each with an icon, a title and a summary line.
 * onCreateView inflates the layout and binds the nine row views through ButterKnife, so those
 * fields are null until then. Data arrives only through showTopThree, which waits 200 ms on the
 * main thread and then fills as many rows as the list has items, at most three.
 */
package com.vellevel.securitytoday.appmanagement.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.base.item.RichItem;

import java.util.List;

public class AppRank extends Fragment {

    @Bind(R.id.rank1_icon_image) ImageView app1Icon;
    @Bind(R.id.rank1_name) TextView app1Title;
    @Bind(R.id.rank1_duration) TextView app1Duration;

    @Bind(R.id.rank2_icon_image) ImageView app2Icon;
    @Bind(R.id.rank2_name) TextView app2Title;
    @Bind(R.id.rank2_duration) TextView app2Duration;

    @Bind(R.id.rank3_icon_image) ImageView app3Icon;
    @Bind(R.id.rank3_name) TextView app3Title;
    @Bind(R.id.rank3_duration) TextView app3Duration;

    public static AppRank newInstance() {
        AppRank fragment = new AppRank();
        return fragment;
    }

    /**
     * May be called from any thread, because the update is posted to the main looper. A null list
     * posts nothing. Each element used must be a RichItem, or the cast throws ClassCastException.
     * For example, a two-item list fills rows 1 and 2, and row 3 keeps whatever it showed before.
     */
    public void showTopThree(final List<Ordered> items) {
        if(items != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment can be removed during the 200 ms delay. This check skips the
                    // update in that case.
                    if(isAdded()) {
                        // items was already checked before posting, so the size test is what
                        // decides each row. Rows beyond the list size are not cleared.
                        if(items != null && items.size() > 0) {
                            Ordered item = items.get(0);
                            app1Title.setText(((RichItem) item).getTitle());
                            app1Duration.setText(((RichItem) item).getSummary());
                            app1Icon.setImageDrawable(((RichItem) item).getIcon());
                        }

                        if(items != null && items.size() > 1) {
                            Ordered item = items.get(1);
                            app2Title.setText(((RichItem) item).getTitle());
                            app2Duration.setText(((RichItem) item).getSummary());
                            app2Icon.setImageDrawable(((RichItem) item).getIcon());
                        }

                        if(items != null && items.size() > 2) {
                            Ordered item = items.get(2);
                            app3Title.setText(((RichItem) item).getTitle());
                            app3Duration.setText(((RichItem) item).getSummary());
                            app3Icon.setImageDrawable(((RichItem) item).getIcon());
                        }
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.app_rank_view, container, false);
        // Sets the @Bind fields. showTopThree's delayed task reads them, so this must have run
        // before that task fires.
        ButterKnife.bind(this, rootView);

        return rootView;
    }
}
