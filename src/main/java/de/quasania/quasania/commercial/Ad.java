/*
 * Holds the settings of one ad as delivered to the app and turns a tap on it into an action. The
 * constructor stores every value as given and trims only the two color strings; the getters return
 * the stored values unchanged. getOnClickListener builds a ViewClickHandler for the ad once and
 * caches it. performClickOperation chooses one of four actions by clickOperation and then records
 * the ad through SyncManager.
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

import app.sync.AppUtils;
import app.sync.SyncManager;
import app.log.AppResourceHolder;
import app.dialog.ViewClickHandler;

import java.io.File;
import java.io.Serializable;

import app.core.PreloadDefaults;

/**
 * Implementing Serializable lets a whole instance be written as one object, and serialVersionUID
 * keeps the stream identifier fixed while the class changes.
 */
public class Ad implements PreloadDefaults, Serializable {

    private static final long serialVersionUID = -4749947201261665895L;

	private String version, targetLanguage, targetRegion;
	private int id;
	private String name;
	private Integer mod, offset;
	private int maxViews, clickOperation;
	private String url, imgName;
	private File imgFile;
	private String backgroundColor, text, textColor;
	private Long start, end;
	private String filter, infoDialogTitle, infoDialogText, infoDialogCloseText, infoDialogOpenUrlText;
	private Integer width, height;
	private Integer paddingStart, paddingEnd, paddingTop, paddingBottom;
	private boolean forceWrapContent, isEmbroideryAd, isCuttyingSystemAd;
	private Integer networkStateFilter, supporterStateFilter;
	private Long minTimeGapBetweenTwoViews;
	/**
	 * Stays null until the first getOnClickListener call, then holds the handler returned on every
	 * later call.
	 */
	private View.OnClickListener myOnClickListener = null;

    public Ad(String version, String targetLanguage, String targetRegion, int clickOperation, int id, String name,
              Integer mod, Integer offset, int maxViews, String url, String imgName, File imgFile,
              Integer width, Integer height, Integer networkStateFilter,
              Long minTimeGapBetweenTwoViews, String backgroundColor, String textColor, String text, Long start,
              Long end, String filter, boolean isEmbroideryAd, boolean isCuttyingSystemAd,
              String infoDialogTitle, String infoDialogText, String infoDialogCloseText,
              String infoDialogOpenUrlText, Integer paddingStart, Integer paddingEnd, Integer paddingTop,
              Integer paddingBottom, boolean forceWrapContent, Integer supporterStateFilter) {
		super();
		this.version = version;
		this.targetLanguage = targetLanguage;
		this.targetRegion = targetRegion;
		this.width = width;
		this.height = height;
		this.networkStateFilter = networkStateFilter;
		this.minTimeGapBetweenTwoViews = minTimeGapBetweenTwoViews;
		this.clickOperation = clickOperation;
		this.id = id;
		this.name = name;
		this.mod = mod;
		this.offset = offset;
		this.maxViews = maxViews;
		this.url = url;
		this.imgName = imgName;
		this.imgFile = imgFile;
		// Trimming turns " #FFFFFF " into "#FFFFFF"; the null check lets a missing color stay null
		// instead of throwing on trim.
		this.backgroundColor = backgroundColor != null ? backgroundColor.trim() : null;
		this.textColor = textColor != null ? textColor.trim() : null;
		this.text = text;
		this.start = start;
		this.end = end;
		this.filter = filter;
		this.isEmbroideryAd = isEmbroideryAd;
		this.isCuttyingSystemAd = isCuttyingSystemAd;
		this.infoDialogTitle = infoDialogTitle;
		this.infoDialogText = infoDialogText;
		this.infoDialogCloseText = infoDialogCloseText;
		this.infoDialogOpenUrlText = infoDialogOpenUrlText;
		this.paddingStart = paddingStart;
		this.paddingEnd = paddingEnd;
		this.paddingTop = paddingTop;
		this.paddingBottom = paddingBottom;
		this.forceWrapContent = forceWrapContent;
		this.supporterStateFilter = supporterStateFilter;
	}

	/**
	 * Values 1 to 4 of clickOperation pick the action: 1 opens url in a viewer, 2 opens the market
	 * finder for filter, 3 opens the support screen, 4 shows an info screen built from the
	 * infoDialog fields. Any other value starts nothing but still reaches the recording step. An
	 * exception that escapes a branch lands in the outer catch, which logs it, and then the
	 * impression is not recorded.
	 */
	public static void performClickOperation(Ad inputAd, Context context) {
		try {
			Intent intent;
			switch (inputAd.clickOperation) {
				case 1:
					try {
						// A null url throws here or on the lowercase test below, and the generic
						// inner catch logs it and shows the no-browser toast.
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(inputAd.url));

						// set intent specifically to Amazon app, if available
						if ((inputAd.url.toLowerCase().startsWith("https://www.amazon.de/") ||
								inputAd.url.toLowerCase().startsWith("https://amazon.de/") ||
								inputAd.url.toLowerCase().startsWith("http://www.amazon.de/") ||
								inputAd.url.toLowerCase().startsWith("http://amazon.de/")) &&
								AppUtils.getInstance().isPackageInstalled("com.amazon.mShop.android.shopping")) {
							// The prefix test runs on the lowercased url, so an upper-case scheme
							// or host still matches. The intent is pinned to that shop app only
							// when one of the four listed prefixes matches and the package is
							// installed.
							intent.setPackage("com.amazon.mShop.android.shopping");
						}

						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// When the pinned app cannot take the intent, the same URL is retried
						// without a package so the system picks a handler. An exception thrown in
						// this catch is not handled by the sibling catch and goes to the outer
						// one, so no toast appears.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(inputAd.url)));
					} catch (Exception e) {
						AppResourceHolder.getInstance().logException(e);

						// Any other failure in this branch ends here, and the method then goes on
						// to record the impression.
						Toast.makeText(context, R.string.fail_no_browser_found, Toast.LENGTH_LONG).show();
					}
					break;
				case 2:
					intent = new Intent(context, MarketFinderActivity.class);
					// filter must hold a decimal integer: "12" becomes Integer 12, while null or
					// "abc" throws NumberFormatException, which skips startActivity and the
					// impression record.
					intent.putExtra("filterGroup", Integer.valueOf(inputAd.filter));
					if (!TextUtils.isEmpty(inputAd.name)) {
						// The trimmed name is sent only when it is non-empty; otherwise no
						// overrideTitle extra is put.
						intent.putExtra("overrideTitle", inputAd.name.trim());
					}
					context.startActivity(intent);
					break;
				case 3:
					intent = new Intent(context, SupportUsActivity.class);
					context.startActivity(intent);
					break;
				case 4:
					intent = new Intent(context, InfoNotificationActivity.class);

					// Both extras go in only when the url and its label are both non-empty, so a
					// link without a label sends neither.
					if (!TextUtils.isEmpty(inputAd.url) && !TextUtils.isEmpty(inputAd.infoDialogOpenUrlText)) {
						intent.putExtra("button1Link", inputAd.url);
						intent.putExtra("button1Text", inputAd.infoDialogOpenUrlText);
					}

					// Title and text are put even when null, unlike the optional extras around
					// them.
					intent.putExtra("headerText", inputAd.infoDialogTitle);
					intent.putExtra("infoText", inputAd.infoDialogText);

					if (!TextUtils.isEmpty(inputAd.infoDialogCloseText)) {
						intent.putExtra("buttonCloseText", inputAd.infoDialogCloseText);
					}

					intent.putExtra("showCloseButton", true);

					context.startActivity(intent);
					break;
			}

			// Runs after every branch that does not throw, including unknown clickOperation values
			// and case 1 failures absorbed by its inner catches.
			SyncManager.getInstance().recordAdImpression(inputAd);
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}

	/**
	 * The handler is built with the context of the first call; later calls return the cached
	 * handler and ignore their context.
	 */
	public final View.OnClickListener getOnClickListener(Context context) {
		if (myOnClickListener != null) return myOnClickListener;

		myOnClickListener = new ViewClickHandler(this, 5, context);

		return myOnClickListener;
	}

	/*--- getter ---*/

	public final String getVersion() {
		return version;
	}

	public final String getTargetLanguage() {
		return targetLanguage;
	}

	public final String getTargetRegion() {
		return targetRegion;
	}

	public final Integer getWidth() {
		return width;
	}

	public final Integer getHeight() {
		return height;
	}

	public final Integer getNetworkStateFilter() {
		return networkStateFilter;
	}

	public final Long getMinTimeGapBetweenTwoViews() {
		return minTimeGapBetweenTwoViews;
	}

	public final int getClickOperation() {
		return clickOperation;
	}

	public final int getId() {
		return id;
	}

	public final Integer getMod() {
		return mod;
	}

	public final Integer getOffset() {
		return offset;
	}

	public final int getMaxViews() {
		return maxViews;
	}

	public final String getUrl() {
		return url;
	}

	public final String getImgName() {
		return imgName;
	}

	public final File getImgFile() {
		return imgFile;
	}

	public final String getBackgroundColor() {
		return backgroundColor;
	}

	public final String getTextColor() {
		return textColor;
	}

	public final String getText() {
		return text;
	}

	public final Long getStart() {
		return start;
	}

	public final Long getEnd() {
		return end;
	}

	public final String getFilter() {
		return filter;
	}

	public final String getInfoDialogTitle() {
		return infoDialogTitle;
	}

	public final String getInfoDialogText() {
		return infoDialogText;
	}

	public final String getInfoDialogOpenUrlText() {
		return infoDialogOpenUrlText;
	}

	public final Integer getPaddingStart() {
		return paddingStart;
	}

	public final Integer getPaddingEnd() {
		return paddingEnd;
	}

	public final Integer getPaddingTop() {
		return paddingTop;
	}

	public final Integer getPaddingBottom() {
		return paddingBottom;
	}

	public final boolean isForceWrapContent() {
		return forceWrapContent;
	}

	public final boolean isEmbroideryAd() {
		return isEmbroideryAd;
	}

	public final boolean isCuttyingSystemAd() {
		return isCuttyingSystemAd;
	}

	public final Integer getSupporterStateFilter() {
		return supporterStateFilter;
	}

}
