// Stand-in for the support library's NotificationCompat: the Builder and BigTextStyle members
// NotificationService calls, handed on to android.app.Notification.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

	/**
	 * Unlike the support library's Builder, this one has no build(), so a notification can only be
	 * produced through BigTextStyle.build().
	 */
	public static class Builder {
		final Notification.Builder builder;

		public Builder(Context context, String channelId) {
			builder = new Notification.Builder(context, channelId);
		}

		public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }

		public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }

		public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }

		public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }

		public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }

		public Builder setDeleteIntent(PendingIntent intent) { builder.setDeleteIntent(intent); return this; }
	}

	public static class BigTextStyle {
		private final Notification.BigTextStyle style;

		public BigTextStyle(Builder builder) {
			style = new Notification.BigTextStyle(builder.builder);
		}

		public BigTextStyle bigText(CharSequence text) { style.bigText(text); return this; }

		public BigTextStyle setBigContentTitle(CharSequence title) { style.setBigContentTitle(title); return this; }

		public Notification build() { return style.build(); }
	}
}
