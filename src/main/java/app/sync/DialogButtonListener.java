/*
 * Dialog click handler that records on AppUtils that the notification permission was asked; the 0
 * case and the default set the same flag, so every button does.
 */
package app.sync;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener
{
	public final int buttonIndex;
	public final AppUtils appUtils;
	
	public DialogButtonListener(AppUtils appUtils, int i)
	{
		this.buttonIndex = i;
		this.appUtils = appUtils;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		switch(this.buttonIndex)
		{
			default:
				this.appUtils.notificationPermissionAsked = true;
			break;
			
			case 0:
				this.appUtils.notificationPermissionAsked = true;
			break;
		}
	}
}
