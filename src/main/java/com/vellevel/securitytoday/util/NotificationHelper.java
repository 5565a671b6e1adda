/*
 * Shows or removes a custom tray notification. Its five buttons broadcast named actions to
 * RemoteViewReceiver, and it displays memory use as a coloured ring with a percentage, plus the
 * torch on/off state. Each call rebuilds the whole notification under one fixed id, so calling
 * updateNotification again replaces it in place, and the false branch removes it. Memory figures
 * come from MemoryCleaner and torch state from TorchController, both read at the moment of the
 * call.
 */
package com.vellevel.securitytoday.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.receiver.RemoteViewReceiver;
import com.vellevel.securitytoday.memorybooster.cleaner.MemoryCleaner;

public class NotificationHelper {

	public static void updateNotification(Context context, boolean isNotificationTray, boolean permenance) {

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if(isNotificationTray) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_menu);
			views.setOnClickPendingIntent(R.id.logo_button, getActionPendingIntent(context, "MAIN_LOGO"));
			views.setOnClickPendingIntent(R.id.booster_button, getActionPendingIntent(context, "BOOSTER"));
			views.setOnClickPendingIntent(R.id.scan_malwares_button, getActionPendingIntent(context, "SCAN_MALWARES"));
			views.setOnClickPendingIntent(R.id.photo_safe_button, getActionPendingIntent(context, "PHOTO_SAFE"));
			views.setOnClickPendingIntent(R.id.light_button, getActionPendingIntent(context, "LIGHT"));

			Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			Notification notification = new NotificationCompat.Builder(context)
					.setContent(views)
					.setLargeIcon(iconBitmap)
					.setSmallIcon(R.drawable.ic_push_icon)
					.setPriority(NotificationCompat.PRIORITY_MAX).build();
			notification.when = Long.MAX_VALUE;
			
			// When permenance is false, the notification is made non-clearable and ongoing; this
			// assignment replaces whatever flags the builder set rather than adding to them.
			if(!permenance) {
				notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
			}
			
			int percentRemain = MemoryCleaner.getInstance().getUsedPercent(context);

			// Despite its name, this holds a resolved colour value from getColor, used for both
			// the ring and the text; usage of 80 percent or more picks color09.
			int colorResId;
			if(percentRemain >= 80) {
				colorResId = context.getResources().getColor(R.color.color09);
			} else {
				colorResId = context.getResources().getColor(R.color.sunny_01);
			}

			notification.contentView.setImageViewBitmap(R.id.booster_img, createProgressIcon(context, percentRemain, colorResId));
			notification.contentView.setTextViewText(R.id.used_memory, String.valueOf(percentRemain));
			notification.contentView.setTextColor(R.id.used_memory, colorResId);
			notification.contentView.setTextColor(R.id.percent, colorResId);

			// flash light icon update
			TorchController torchController = TorchController.getInstance();
			if (torchController.hasFlash(context) && torchController.isOn()) {
				notification.contentView.setImageViewResource(R.id.flash_light_img, R.drawable.ic_light_on);
			} else {
				notification.contentView.setImageViewResource(R.id.flash_light_img, R.drawable.ic_light_off);
			}

			// The same id is cancelled in the else branch, which ties showing and removing to one
			// notification.
			notificationManager.notify(39303, notification);
			
		} else {
			notificationManager.cancel(39303);
		}
	}
	
	public static PendingIntent getActionPendingIntent(Context context, String actionName) {
		// Return a pending intent for the corresponding action
		Intent intent = new Intent(context, RemoteViewReceiver.class);
		intent.setAction(actionName);
		// Request code and flags are both 0, so the Intents differ only by action; that difference
		// keeps each button's PendingIntent separate instead of reusing one.
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	private static Bitmap createProgressIcon(Context context, int progress, int color) {

		int w = 140, h = 140, degree = progress;
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		
		paint.setColor(context.getResources().getColor(R.color.color03));
		paint.setStrokeWidth(15);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(70, 70, 54, paint);

		paint.setColor(color);
		paint.setStrokeWidth(15);
		paint.setStyle(Paint.Style.FILL);
		RectF oval = new RectF();
		paint.setStyle(Paint.Style.STROKE);
		oval.set(15, 15, 125, 125);
		// Both rings are 15 pixels wide around the centre (70,70). The background circle has
		// radius 54; the arc sits in the 15..125 box, starts at the top (270 degrees) and sweeps
		// clockwise by integer math, e.g. progress 33 gives 360*33/100 = 118 degrees.
		canvas.drawArc(oval, 270, 360 * degree / 100, false, paint);

		return output;
	}
}
