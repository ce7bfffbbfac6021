/*
 * Carries an ad that sits among public sewing diary items, with author display overrides, image
 * URLs and the data for one tap action. The constructor hands diaryId and imageIdentifier to
 * PublicSewingDiaryItem and keeps the rest in this subclass. getOnClickListener builds and caches
 * a ViewClickHandler. performClickOperation runs the action chosen by clickOperation and then
 * reports a click for adId through SyncManager.
 */
package de.quasania.quasania.commercial;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.marketfinder.MarketFinderActivity;
import de.quasania.quasania.pr.InfoNotificationActivity;
import de.quasania.quasania.projects.PublicSewingDiaryItem;

import app.sync.AppUtils;
import app.sync.SyncManager;
import app.log.AppResourceHolder;
import app.dialog.ViewClickHandler;

import java.util.ArrayList;

/**
 * As a PublicSewingDiaryItem subclass, an instance can be passed anywhere a diary item is
 * expected.
 */
public class PublicSewingDiaryItemAd extends PublicSewingDiaryItem {

    private int user;
	/**
	 * The constructor assigns the caller's list directly, so later changes to that list are
	 * visible through getImageUrls.
	 */
	private ArrayList<String> imageUrls;
	private int clickOperation;
	private Integer marketGroup;
	private int adId;
	private String infoDialogTitle, infoDialogText, infoDialogCloseText, infoDialogOpenUrlText;
	private String customAuthorPhotoUrl;
	private String url;
	private String customAuthorName;
	private String customAuthorNameSubtitle;
	private String filterHeadline;
	private boolean noAdHint;

    private View.OnClickListener myOnClickListener = null;

	public PublicSewingDiaryItemAd(int adId, int userId, ArrayList imageUrls,
                                   String imageIdentifier, long diaryId, int clickOperation,
                                   Integer marketGroup, String customAuthorPhotoUrl,
                                   String infoDialogCloseText, String infoDialogText, String infoDialogTitle,
                                   String infoDialogOpenUrlText, String filterHeadline, String url,
                                   String customAuthorName, String customAuthorNameSubtitle, boolean noAdHint) {
		// Only the diary id and image identifier reach the superclass; the other arguments live
		// only in this subclass's fields.
		super(diaryId, imageIdentifier);
		user = userId;
		this.imageUrls = imageUrls;
		this.clickOperation = clickOperation;
		this.adId = adId;
		this.marketGroup = marketGroup;
		this.customAuthorPhotoUrl = customAuthorPhotoUrl;
		this.infoDialogCloseText = infoDialogCloseText;
		this.infoDialogText = infoDialogText;
		this.infoDialogTitle = infoDialogTitle;
		this.infoDialogOpenUrlText = infoDialogOpenUrlText;
		this.filterHeadline = filterHeadline;
		this.url = url;
		this.customAuthorNameSubtitle = customAuthorNameSubtitle;
		this.noAdHint = noAdHint;
		this.customAuthorName = customAuthorName;
	}

	/**
	 * Built once with the first call's context and returned from the cache on later calls,
	 * whatever context they pass.
	 */
	public final View.OnClickListener getOnClickListener(Context context) {
		if (myOnClickListener != null) return myOnClickListener;

		myOnClickListener = new ViewClickHandler(this, 6, context);

		return myOnClickListener;
	}

    /**
     * Follows the same four-way switch as Ad.performClickOperation. The market finder gets
     * marketGroup as stored rather than a parsed string, and filterHeadline supplies the title.
     * Afterwards a click is recorded by adId instead of passing the whole object. Exceptions that
     * escape a branch are logged by the outer catch and skip the recording.
     */
    public static void performClickOperation(PublicSewingDiaryItemAd inputAd, Context context) {
        try {
            Intent intent;
            switch (inputAd.clickOperation) {
                case 1:
                    try {
                        // A null url throws here or on the lowercase test, and the generic inner
                        // catch logs it and shows the toast.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(inputAd.url));

                        // set intent specifically to Amazon app, if available
                        if ((inputAd.url.toLowerCase().startsWith("https://www.amazon.de/") ||
                                inputAd.url.toLowerCase().startsWith("https://amazon.de/") ||
                                inputAd.url.toLowerCase().startsWith("http://www.amazon.de/") ||
                                inputAd.url.toLowerCase().startsWith("http://amazon.de/")) &&
                                AppUtils.getInstance().isPackageInstalled("com.amazon.mShop.android.shopping")) {
                            // Pinning happens only for a lowercased url starting with one of the
                            // four prefixes while that package is installed.
                            intent.setPackage("com.amazon.mShop.android.shopping");
                        }

                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // This retry drops the package so any viewer can open the URL. If it also
                        // fails, the exception goes to the outer catch, which skips the toast and
                        // the click record.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(inputAd.url)));
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);

                        Toast.makeText(context, R.string.fail_no_browser_found, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:
                    intent = new Intent(context, MarketFinderActivity.class);
                    // marketGroup is put as the stored Integer with no parsing, so a null group is
                    // passed on as is.
                    intent.putExtra("filterGroup", inputAd.marketGroup);
                    if (!TextUtils.isEmpty(inputAd.filterHeadline)) {
                        // The headline is trimmed and sent only when it is non-empty; otherwise no
                        // overrideTitle extra is put.
                        intent.putExtra("overrideTitle", inputAd.filterHeadline.trim());
                    }
                    context.startActivity(intent);
                    break;
                case 3:
                    intent = new Intent(context, SupportUsActivity.class);
                    context.startActivity(intent);
                    break;
                case 4:
                    intent = new Intent(context, InfoNotificationActivity.class);

                    // The link button extras need both a non-empty url and a non-empty label.
                    if (!TextUtils.isEmpty(inputAd.url) && !TextUtils.isEmpty(inputAd.infoDialogOpenUrlText)) {
                        intent.putExtra("button1Link", inputAd.url);
                        intent.putExtra("button1Text", inputAd.infoDialogOpenUrlText);
                    }

                    intent.putExtra("headerText", inputAd.infoDialogTitle);
                    intent.putExtra("infoText", inputAd.infoDialogText);

                    // An empty close label sends no extra.
                    if (!TextUtils.isEmpty(inputAd.infoDialogCloseText)) {
                        intent.putExtra("buttonCloseText", inputAd.infoDialogCloseText);
                    }

                    intent.putExtra("showCloseButton", true);

                    context.startActivity(intent);
            }

            // Reached after every branch that does not throw, including clickOperation values
            // outside 1 to 4.
            SyncManager.getInstance().recordAdClick(inputAd.adId);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

	/*--- getter ---*/

	public final int getUser() {
		return user;
	}

	/**
	 * Returns the stored list itself, not a copy, as a raw ArrayList.
	 */
	public final ArrayList getImageUrls() {
		return imageUrls;
	}

	public final int getAdId() {
		return adId;
	}

	public final String getCustomAuthorPhotoUrl() {
		return customAuthorPhotoUrl;
	}

	public final String getCustomAuthorName() {
		return customAuthorName;
	}

	public final String getCustomAuthorNameSubtitle() {
		return customAuthorNameSubtitle;
	}

}
