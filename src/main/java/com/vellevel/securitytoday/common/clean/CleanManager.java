/*
 * The caller sets the mode, the adapter and the end listener, then calls start. start builds one
 * list: a section label of priority 1, then priority-2 button cards in FEATURES order for every
 * feature whose mode differs from the current one. The list goes to the adapter only if one is
 * set. Each card launches its screen by class name under the app's own package.
 */
package com.vellevel.securitytoday.common.clean;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.item.ButtonItem;
import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.base.item.OrderedLabel;
import com.vellevel.securitytoday.ui.util.ResultListener;

import java.util.ArrayList;

/**
 * Fills a result screen's card list with cards recommending the app's other features. The mode
 * names the screen (8 memory booster, 1 battery saver and file clean, 4 URL scan); its own
 * features get no card. A card's button opens its feature and then ends the result screen
 * through the end listener.
 */
public class CleanManager {

    /**
     * Called right after a card's screen is launched; nothing in this class animates.
     */
    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    /** Mode of the screen each feature's result belongs to (0: none), screen, texts, icon. */
    private static final Object[][] FEATURES = {
            {8, ".memorybooster.MemoryBooster", R.string.clean_manager_booster_title,
                    R.string.clean_manager_booster_desc, R.string.clean_manager_booster_button, R.drawable.ic_clean_manager_booster},
            {1, ".batterysaver.BatterySaver", R.string.clean_manager_battery_title,
                    R.string.clean_manager_battery_desc, R.string.clean_manager_battery_button, R.drawable.ic_clean_manager_battery},
            {1, ".fileclean.FileClean", R.string.clean_manager_file_title,
                    R.string.clean_manager_file_desc, R.string.clean_manager_file_button, R.drawable.ic_clean_manager_file},
            {0, ".scanmalwares.ScanMalwares", R.string.clean_manager_malware_title,
                    R.string.clean_manager_malware_desc, R.string.clean_manager_malware_button, R.drawable.ic_clean_manager_malware},
            {4, ".scanuri.ScanUrl", R.string.clean_manager_url_title,
                    R.string.clean_manager_url_desc, R.string.clean_manager_url_button, R.drawable.ic_clean_manager_url},
    };

    private final Context context;
    /**
     * Defaults to 0, which matches only the malware-scan row, so with no setMode that card is
     * hidden and the other four show.
     */
    private int mode;
    private ResultListener adapter;
    private AnimationEndListener animationEndListener;

    public CleanManager(Context context) {
        this.context = context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setAdapter(ResultListener adapter) {
        this.adapter = adapter;
    }

    public void setAnimationEndListener(AnimationEndListener animationEndListener) {
        this.animationEndListener = animationEndListener;
    }

    /**
     * Hands the section title and the cards of the mode to the adapter.
     */
    public void start() {
        ArrayList<Ordered> items = new ArrayList<>();
        OrderedLabel label = new OrderedLabel();
        label.setPriority(1);
        label.setLabel(context.getString(R.string.clean_manager_section_title));
        items.add(label);

        for (Object[] feature : FEATURES) {
            // Casting to Integer and comparing with != unboxes, so values are compared. Example:
            // mode 1 skips the battery and file rows and keeps booster, malware and URL, giving
            // four items with the label.
            if ((Integer) feature[0] != mode) {
                // Row elements 1 to 5 are screen suffix, title, description, button text and icon
                // in that order; a row of another shape fails here with a cast or index exception.
                items.add(createCard((String) feature[1], (Integer) feature[2], (Integer) feature[3],
                        (Integer) feature[4], (Integer) feature[5]));
            }
        }
        // Without an adapter the list is built and then dropped.
        if (adapter != null) {
            adapter.onItemsLoaded(items);
        }
    }

    private ButtonItem createCard(final String screen, int title, int description, int button, int icon) {
        ButtonItem item = new ButtonItem();
        item.setPriority(2);
        item.setIcon(context.getResources().getDrawable(icon));
        item.setTitle(context.getString(title));
        // The description goes to the footer and the button text to the summary.
        item.setFooter(context.getString(description));
        item.setSummary(context.getString(button));
        item.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The suffix is appended to the package name, for example package +
                // ".batterysaver.BatterySaver", and the class is looked up inside this app's
                // package.
                intent.setClassName(context, context.getPackageName() + screen);
                // NEW_TASK because context is whatever the constructor got and may not be an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // Runs as soon as startActivity returns, not when the new screen has appeared.
                if (animationEndListener != null) {
                    animationEndListener.onAnimationEnd();
                }
            }
        });
        return item;
    }
}
