/*
 * Runs one ad refresh on the UI thread for an AdRefreshTask. It stops the timer when no user is
 * signed in or the activity is gone, and skips the tick while sync is busy. Otherwise it shows the
 * ad in slot 0 of the shared ads array and stores the nearest ad there for the next tick. Failures
 * outside that lookup are logged and also stop the timer.
 */
package app.sync;

import android.app.Activity;
import android.widget.RelativeLayout;

import app.log.AppResourceHolder;
import de.quasania.quasania.commercial.Ad;

public final class AdLoadRunnable implements Runnable
{
	public final RelativeLayout layout;
	public final String adSlot;
	public final float ratio;
	public final Ad[] ads;
	public final Activity activity;
	public final AdRefreshTask timerTask;

	public AdLoadRunnable(AdRefreshTask timerTask, Activity activity, RelativeLayout layout, String adSlot, float ratio, Ad[] ads)
	{
		this.timerTask = timerTask;
		this.activity = activity;
		this.layout = layout;
		this.adSlot = adSlot;
		this.ratio = ratio;
		this.ads = ads;
	}

	public final void run()
	{
		try
		{
			if(SyncManager.getInstance().getCurrentUser() == null)
			{
				this.timerTask.cancel();

				return;
			}

			// Checked again because the activity can finish between the timer posting this
			// runnable and the UI thread running it.
			if ((this.activity == null) || (this.activity.isFinishing()) || (this.activity.isDestroyed()))
			{
				this.timerTask.cancel();

				return;
			}

			if(SyncManager.getInstance().isBusy())
			{
				return;
			}

			timerTask.owner.setupAdLayout(this.activity, this.layout, this.adSlot, true, this.ratio, ads[0]);

			try
			{
				Ad ad = timerTask.owner.findNearestAd(true);

				if(ad != null) ads[0] = ad;
			}
			catch(Exception e)
			{
				AppResourceHolder.getInstance().logException(e);
			}
		}
		catch (Exception e)
		{
			AppResourceHolder.getInstance().logException(e);
			this.timerTask.cancel();
		}
	}
}
