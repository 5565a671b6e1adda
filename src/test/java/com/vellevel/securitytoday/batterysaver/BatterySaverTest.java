/*
 * Runs the BatterySaver activity over seeded running apps and follows a save from the card list to
 * the result screen. The first test waits for the selection label and checks the cards. It then
 * checks that clicking a card's checkbox stores a type 2 exception, picks the normal save in the
 * confirmation dialog, reports the service's end and checks the BatterySaverResult intent. The
 * second test starts the screen with no apps seeded and expects the result to open with type 2.
 */
package com.vellevel.securitytoday.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.adapter.CardAdapter2;
import com.vellevel.securitytoday.base.item.RichItem;
import com.vellevel.securitytoday.memorybooster.HostSeeds;
import com.vellevel.securitytoday.memorybooster.info.ProcessMemoryInfo;
import com.vellevel.securitytoday.service.STAccessibilityService;
import com.vellevel.securitytoday.util.ExceptionStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The battery saver screen: the killable apps as cards, excepted ones (type 2) unchecked, a
 * checkbox keeps its app as an exception; a normal save hands the checked apps to the
 * accessibility service, whose end opens the result with the count; nothing to save opens
 * "already saved".
 */
@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {

    @Test
    public void listsTheKillableAppsAndANormalSaveOfTheCheckedOnesEndsInTheResult() throws Exception {
        Context context = HostSeeds.reset();
        for (String app : new String[]{"com.example.game", "com.example.chat", "com.example.maps"}) {
            HostSeeds.install(app, 0, 0, 0, 0);
        }
        HostSeeds.run(101, "com.example.game", 1, 1);
        HostSeeds.run(102, "com.example.chat", 1, 1);
        HostSeeds.run(103, "com.example.maps", 1, 1);
        // The app's own process is running too, but it gets no card.
        HostSeeds.run(104, context.getPackageName(), 1, 1);
        ExceptionStore.saveException(context, 2, "com.example.maps", "");

        final BatterySaver saver = Robolectric.buildActivity(BatterySaver.class).setup().get();
        final TextView label = (TextView) saver.findViewById(R.id.progress_label);
        // The list fills in later, so the test waits for the label to read 2 selected apps: game
        // and chat, with maps unchecked because of its type 2 exception.
        HostSeeds.await(() -> label.getText().toString().equals(saver.getString(R.string.selected_optimize_app, 2)));
        RecyclerView list = (RecyclerView) saver.findViewById(R.id.recyclerview);
        CardAdapter2 adapter = (CardAdapter2) list.getAdapter();
        // a header row, then the cards
        assertEquals(4, adapter.getItemCount());
        // Three killable apps, game, chat and maps, sit at card positions 1 to 3.
        assertEquals("3", ((TextView) saver.findViewById(R.id.available_save_count)).getText().toString());
        RichItem maps = (RichItem) adapter.getItem(3);
        assertEquals("com.example.maps", maps.getTitle());
        assertEquals(false, maps.isDismissible());

        // Measuring and laying out the list creates the view holders that
        // findViewHolderForAdapterPosition returns below.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // the spacer under the screen's header keeps the header's height
        assertEquals(saver.getResources().getDimensionPixelSize(R.dimen.booster_header_height),
                list.findViewHolderForAdapterPosition(0).itemView.getHeight());
        ((CheckBox) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.check_box)).performClick();
        // Position 2 is chat's card. Clicking its checkbox stores chat as a type 2 exception, and
        // the selection drops from 2 to 1.
        assertTrue(ExceptionStore.hasException(context, 2, "com.example.chat"));
        assertEquals(saver.getString(R.string.selected_optimize_app, 1), label.getText().toString());

        // More than one MaterialDialog may have been shown, so the confirmation is the one whose
        // content reads battery_saver_alert_desc.
        HostSeeds.press(saver.findViewById(R.id.battery_saver_button));
        MaterialDialog choice = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getContentView() != null
                    && saver.getString(R.string.battery_saver_alert_desc).equals(((MaterialDialog) dialog).getContentView().getText().toString())) {
                choice = (MaterialDialog) dialog;
            }
        }
        // The negative action is the normal save. It hands the checked apps to the accessibility
        // service with action 2, and only game is still checked.
        choice.getActionButton(DialogAction.NEGATIVE).performClick();
        Intent service = shadowOf(saver).getNextStartedService();
        assertEquals(STAccessibilityService.class.getName(), service.getComponent().getClassName());
        assertEquals(2, service.getIntExtra("extra_action", 0));
        List<String> apps = new ArrayList<>();
        for (ProcessMemoryInfo app : (ArrayList<ProcessMemoryInfo>) service.getSerializableExtra("extra_to_save_app_list")) {
            apps.add(app.getPackageName());
        }
        assertEquals(Arrays.asList("com.example.game"), apps);

        // Reporting the service's end for game leads to the result screen opening, which happens
        // later and so is waited for.
        HostSeeds.serviceEnded(2, "com.example.game");
        HostSeeds.await(() -> shadowOf(saver).peekNextStartedActivity() != null);
        Intent result = shadowOf(saver).getNextStartedActivity();
        assertEquals(BatterySaverResult.class.getName(), result.getComponent().getClassName());
        // Result type 1 carries one saved app, and the saver finishes itself.
        assertEquals(1, result.getIntExtra("extra_result_type", 0));
        assertEquals(1, result.getIntExtra("extra_saved_apps", 0));
        assertTrue(saver.isFinishing());
    }

    @Test
    public void withNothingToSaveTheAlreadySavedResultOpens() throws Exception {
        HostSeeds.reset();
        final BatterySaver saver = Robolectric.buildActivity(BatterySaver.class).setup().get();
        HostSeeds.await(() -> shadowOf(saver).peekNextStartedActivity() != null);
        // With no apps seeded nothing is killable, so the result opens straight away with type 2,
        // the already-saved case.
        assertEquals(2, shadowOf(saver).getNextStartedActivity().getIntExtra("extra_result_type", 0));
    }
}
