/*
 * Timer task that drives periodic ad refreshes for one layout and slot. On each tick it runs on
 * the timer's thread, and it cancels itself if the activity is finishing or destroyed. It also
 * cancels itself if the user is subscribed and the preference it reads is not true. It skips the
 * tick while sync is busy; otherwise it posts an AdLoadRunnable to the UI thread, since views may
 * only be changed there.
 */
package app.sync;

import android.app.Activity;
import android.widget.RelativeLayout;

import app.log.AppResourceHolder;
import de.quasania.quasania.commercial.Ad;

import java.util.TimerTask;

public final class AdRefreshTask extends TimerTask
{
	public final Activity activity;
	public final String adSlot;
	public final Ad[] ads;
	public final RelativeLayout layout;
	public final float ratio;
	public final AppUtils owner;

	public AdRefreshTask(AppUtils owner, Activity paramActivity, RelativeLayout paramRelativeLayout, String paramString, float paramFloat, Ad[] ads)
	{
		this.owner = owner;
		this.activity = paramActivity;
		this.layout = paramRelativeLayout;
		this.adSlot = paramString;
		this.ratio = paramFloat;
		this.ads = ads;
	}

	public final void run()
	{
		try
		{
			if ((this.activity == null) || (this.activity.isFinishing()) || (this.activity.isDestroyed()))
			{
				cancel();
				return;
			}

			if(SyncManager.getInstance().isSubscribed() && !SyncManager.getInstance().getBooleanPref("", false))
			{
				cancel();

				return;
			}

			if(SyncManager.getInstance().isBusy())
			{
				return;
			}

			Activity activityTmp = this.activity;
			RelativeLayout layoutTmp = this.layout;
			String adSlotTmp = this.adSlot;
			float ratioTmp = this.ratio;
			Ad[] adsTmp = this.ads;
			// The same ads array is handed over on each tick, so the ad chosen by one run is the
			// one the next run shows.
			activityTmp.runOnUiThread(new AdLoadRunnable(this, activityTmp, layoutTmp, adSlotTmp, ratioTmp, adsTmp));
		}
		catch (Exception e)
		{
			AppResourceHolder.getInstance().logException(e);
		}
	}
}
