/*
 * Static factories for the app's notification channels, each with a fixed ID and a caller-supplied
 * visible name; only the important channel uses high importance, the rest use the default.
 * Channels take effect once registered with a NotificationManager, and the system tells them apart
 * by ID, so a changed ID makes a separate channel. A small wrapper around Canvas.clipOutRect is
 * included.
 */
package app.sync;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Canvas;
import android.graphics.RectF;

public abstract class NotificationChannels
{
	public static NotificationChannel createImportantChannel(String channelName)
	{
		return new NotificationChannel("channelImportantAppNotifications", channelName, NotificationManager.IMPORTANCE_HIGH);
	}

	public static NotificationChannel createSewingChannel(String channelName)
	{
		return new NotificationChannel("channelSewingNews", channelName, NotificationManager.IMPORTANCE_DEFAULT);
	}

	public static NotificationChannel createMarketChannel(String channelName)
	{
		return new NotificationChannel("channelMarketReminder", channelName, NotificationManager.IMPORTANCE_DEFAULT);
	}

	public static NotificationChannel createCommunityChannel(String channelName)
	{
		return new NotificationChannel("channelCommunityEvents", channelName, NotificationManager.IMPORTANCE_DEFAULT);
	}

	public static void clipCanvasOutRect(Canvas canvas, RectF rect)
	{
		canvas.clipOutRect(rect);
	}
}
