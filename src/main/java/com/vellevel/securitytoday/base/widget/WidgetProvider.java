/*
 * Builds one RemoteViews from the notification menu layout and pushes it to every placed widget
 * instance at once. Each button gets a pending intent for its action string, the memory figure is
 * coloured by load, and the torch icon mirrors the controller.
 */
package com.vellevel.securitytoday.base.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.memorybooster.cleaner.MemoryCleaner;
import com.vellevel.securitytoday.util.NotificationHelper;
import com.vellevel.securitytoday.util.TorchController;

/**
 * The home-screen quick menu: the notification's five buttons (to RemoteViewReceiver), the used
 * memory and the torch state. RemoteViewReceiver asks for an update after a boost or a torch tap.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A fresh view set is built on each update, so every value below is read now rather than
        // kept from an earlier update.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_menu);
        views.setOnClickPendingIntent(R.id.logo_button, NotificationHelper.getActionPendingIntent(context, "MAIN_LOGO"));
        views.setOnClickPendingIntent(R.id.booster_button, NotificationHelper.getActionPendingIntent(context, "BOOSTER"));
        views.setOnClickPendingIntent(R.id.scan_malwares_button, NotificationHelper.getActionPendingIntent(context, "SCAN_MALWARES"));
        views.setOnClickPendingIntent(R.id.photo_safe_button, NotificationHelper.getActionPendingIntent(context, "PHOTO_SAFE"));
        views.setOnClickPendingIntent(R.id.light_button, NotificationHelper.getActionPendingIntent(context, "LIGHT"));

        // the notification's colours: color09 from 80 % used
        int usedPercent = MemoryCleaner.getInstance().getUsedPercent(context);
        // The threshold is inclusive: 79 keeps sunny_01 and 80 switches to color09. The number and
        // its percent sign share the colour.
        int color = context.getResources().getColor(usedPercent >= 80 ? R.color.color09 : R.color.sunny_01);
        views.setTextViewText(R.id.used_memory, String.valueOf(usedPercent));
        views.setTextColor(R.id.used_memory, color);
        views.setTextColor(R.id.percent, color);

        TorchController torchController = TorchController.getInstance();
        // The on icon needs both a flash unit and the controller reporting on, so a device without
        // flash always shows the off icon.
        views.setImageViewResource(R.id.flash_light_img, torchController.hasFlash(context) && torchController.isOn()
                ? R.drawable.ic_light_on : R.drawable.ic_light_off);

        // Passing the whole id array gives every instance the same views.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
