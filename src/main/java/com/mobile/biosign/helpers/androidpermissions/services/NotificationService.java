/*
 * Builds expanded-text notifications that open a given Intent when tapped, and posts them through
 * the NotificationManager taken from the Context. buildNotification only creates the Notification;
 * nothing appears until notify is called with it.
 */
package com.mobile.biosign.helpers.androidpermissions.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class NotificationService {

	private final Context context;
	private static final String CHANNEL_ID = "android-permissions";
	private final NotificationManager notificationManager;

	public NotificationService(Context context) {
		this(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private NotificationService(Context context, NotificationManager notificationManager) {
		this.context = context;
		this.notificationManager = notificationManager;
	}

	public Notification buildNotification(String title, String content, Intent targetIntent, PendingIntent deleteIntent) {
		// The request code is content.hashCode(), so notifications with different text get
		// separate PendingIntents; FLAG_ONE_SHOT lets the tap intent fire only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, content.hashCode(), targetIntent, PendingIntent.FLAG_ONE_SHOT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setContentTitle(title)
				.setContentText(content)
				.setAutoCancel(true)
				.setSmallIcon(android.R.mipmap.sym_def_app_icon)
				.setContentIntent(pendingIntent);
		// deleteIntent is sent when the user dismisses the notification; setAutoCancel removes it
		// after a tap.
		builder.setDeleteIntent(deleteIntent);

		// When expanded, BigTextStyle shows the full content and title.
		return new NotificationCompat.BigTextStyle(builder)
				.bigText(content)
				.setBigContentTitle(title)
				.build();
	}

	/**
	 * The tag and id pair identifies the notification, so posting again with the same pair
	 * replaces the earlier one.
	 */
	public void notify(String tag, int id, Notification notification) {
		notificationManager.notify(tag, id, notification);
	}

}
