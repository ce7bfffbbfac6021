/*
 * Binds one list row per position for one of five row kinds, fixed by viewType at construction:
 * favorite markets, found markets, chat messages, notifications, and stored stores for any other
 * value. The second constructor sets that last value to 4. In getView, source is cast to the
 * screen type that matches viewType. Each row reads its data from that screen's own list at the
 * given position, not from the items handed to ArrayAdapter, so the two must stay the same length.
 * Rows reuse convertView and inflate only when it is null. The click handlers receive this
 * adapter, the row's item and a numeric code. The static toBundle helper is independent of row
 * binding.
 */
package app.ui.widgets;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;
import de.quasania.quasania.marketfinder.Market;
import de.quasania.quasania.marketfinder.MarketFavoritesActivity;
import de.quasania.quasania.marketfinder.MarketFinderActivity;
import de.quasania.quasania.messaging.ChatMessage;
import de.quasania.quasania.messaging.NotificationOverviewItem;
import de.quasania.quasania.storefinder.Store;
import de.quasania.quasania.storefinder.StoreFavoritesActivity;
import de.quasania.quasania.user.User;

import app.auth.MultiActionClickListener;

import app.sync.AppUtils;
import app.sync.SyncManager;

import app.dialog.ViewClickHandler;

import app.log.AppResourceHolder;

import app.storefinder.ui.StoreComparator;

import adapters.ChatActionClickListener;
import adapters.MessengerFragment;
import adapters.NotificationsFragment;

import app.visibility.VisibilityToggle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import androidx.core.content.ContextCompat;

/**
 * List adapter that renders favorite markets, found markets, chat messages, notifications or favorite stores,
 * depending on the view type it was created with.
 */
public final class MultiTypeListAdapter extends ArrayAdapter {

	/**
	 * Matches case 0 in getView; the other view types are written as bare numbers there.
	 */
	public static final int TYPE_FAVORITE_MARKET = 0;

	// region attributes
	public final int viewType;
	/**
	 * Must be the type getView casts to for viewType: MarketFavoritesActivity for 0,
	 * MarketFinderActivity for 1, MessengerFragment for 2, NotificationsFragment for 3,
	 * StoreFavoritesActivity otherwise. A mismatch throws ClassCastException, which cases 0 and 1
	 * log and the other cases let escape.
	 */
	public final Object source;
	// endregion

	// region constructor
	public MultiTypeListAdapter(final Object source, final Context context, final ArrayList objects,
	                            final int viewType) {
		// Resource id 0 is fine for the rows because the overridden getView inflates its own
		// layouts instead of using ArrayAdapter's resource.
		super(context, 0, objects);

		this.viewType = viewType;
		this.source = source;
	}

	public MultiTypeListAdapter(final StoreFavoritesActivity activity, final Context context,
	                            final ArrayList objects) {
		super(context, R.layout.store_favorite, objects);

		// Value 4 does not match cases 0 to 3, so rows built by this constructor go through the
		// default branch of getView.
		viewType = 4;
		source = activity;
	}
	// endregion

	public static Bundle toBundle(final HashMap map) {
		// Copies each entry whose value is a String, Integer, Double, Float or Long. It stores an
		// ArrayList by the type of its first element: Integer, String or Parcelable. Null values,
		// empty lists and other types are skipped. Keys are cast to String as the loop runs, so a
		// non-String key throws out of the method. For example, {"a"=1, "b"=[], "c"=["x","y"]}
		// yields int a and string list c, with no entry for b.
		final Bundle bundle = new Bundle();
		for (final String key : (Set<String>) map.keySet()) {
			// The try wraps one key at a time, so a failing entry is logged and the remaining keys
			// are still copied.
			try {
				if (map.get(key) instanceof String) {
					bundle.putString(key, (String) map.get(key));
				} else if (map.get(key) instanceof Integer) {
					bundle.putInt(key, (Integer) map.get(key));
				} else if (map.get(key) instanceof Double) {
					bundle.putDouble(key, (Double) map.get(key));
				} else if (map.get(key) instanceof Float) {
					bundle.putFloat(key, (Float) map.get(key));
				} else if (map.get(key) instanceof Long) {
					bundle.putLong(key, (Long) map.get(key));
				} else if (map.get(key) instanceof ArrayList && ((ArrayList) map.get(key)).size() > 0) {
					if (((ArrayList) map.get(key)).get(0) instanceof Integer) {
						bundle.putIntegerArrayList(key, (ArrayList) map.get(key));
					} else if (((ArrayList) map.get(key)).get(0) instanceof String) {
						bundle.putStringArrayList(key, (ArrayList) map.get(key));
					} else if (((ArrayList) map.get(key)).get(0) instanceof Parcelable) {
						bundle.putParcelableArrayList(key, (ArrayList) map.get(key));
					}
				}
			} catch (final Exception e) {
				AppResourceHolder.getInstance().logException(e);
			}
		}

		return bundle;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		final Integer dummyProfileImageId = R.drawable.profile_dummy;
		final Integer filledHeartImageId = R.drawable.heart;
		final Integer markerImageId = R.drawable.marker_place;

		View listItem = convertView;
		// Cases 0 and 1 catch and log any Exception. Cases 2, 3 and default catch only
		// NullPointerException and IndexOutOfBoundsException, without logging. In every case the
		// row is still returned.
		switch (viewType) {
			case 0:
				try {
					// A non-null convertView is reused as is and is only rebound below; inflation
					// happens only for a fresh row.
					if (listItem == null) {
						final LayoutInflater inflater = LayoutInflater.from(getContext());
						listItem = inflater.inflate(R.layout.market_item, parent, false);
					}
					// region views
					final ImageView ivMarketIsFavorite = listItem.findViewById(R.id.market_item_iv_is_favorit);
					Glide.with(((MarketFavoritesActivity) source)).load(filledHeartImageId).into(ivMarketIsFavorite);

					final ImageView ivMarketPlaceButton = listItem.findViewById(R.id.market_item_buttons_place);
					Glide.with(((MarketFavoritesActivity) source))
					     .load(markerImageId)
					     .into(ivMarketPlaceButton);

					final TextView tvName = listItem.findViewById(R.id.market_item_tv_name);
					final TextView tvDescription = listItem.findViewById(R.id.market_item_tv_description);
					// endregion
					final Market market = (Market) ((MarketFavoritesActivity) source).markets.get(position);

					// Every favorite-list row hides the heart, while case 1 shows it per market.
					ivMarketIsFavorite.setVisibility(View.GONE);
					// Code 8 goes with favorite-list markets; case 1 uses 9, chat rows 11 and
					// store rows 23 for the same handler class.
					ivMarketPlaceButton.setOnClickListener(new ViewClickHandler(this,
					                                                            8,
					                                                            market));

					// The market was taken from the activity's markets list at this position, so a
					// position past that list's end throws IndexOutOfBoundsException, which is
					// logged.
					tvName.setText(market.getName());
					tvDescription.setText(market.getDescription());
				} catch (final Exception e) {
					AppResourceHolder.getInstance().logException(e);
				}
				break;
			case 1:
				try {
					if (listItem == null) {
						final LayoutInflater inflater = LayoutInflater.from(getContext());
						listItem = inflater.inflate(R.layout.market_item, parent, false);
					}
					// region views
					final ImageView ivMarketIsFavorite = listItem.findViewById(R.id.market_item_iv_is_favorit);
					Glide.with(((MarketFinderActivity) source)).load(filledHeartImageId).into(ivMarketIsFavorite);

					final ImageView ivMarketPlaceButton = listItem.findViewById(R.id.market_item_buttons_place);
					Glide.with(((MarketFinderActivity) source))
					     .load(markerImageId)
					     .into(ivMarketPlaceButton);

					final TextView tvName = listItem.findViewById(R.id.market_item_tv_name);
					final TextView tvDescription = listItem.findViewById(R.id.market_item_tv_description);
					final RelativeLayout rlContainer = listItem.findViewById(R.id.market_item_background);
					// endregion
					final Market market = (Market) ((MarketFinderActivity) source).markets.get(position);

					// Both branches set visibility, so a reused row cannot keep the heart from the
					// market it showed before.
					if (market.isFavorite()) {
						ivMarketIsFavorite.setVisibility(View.VISIBLE);
					} else {
						ivMarketIsFavorite.setVisibility(View.GONE);
					}
					ivMarketPlaceButton.setOnClickListener(new ViewClickHandler(this,
					                                                            9,
					                                                            market));

					tvName.setText(market.getName());
					tvDescription.setText(market.getDescription());

					// Highlight keys have the form groupId#marketId; group 3 with market 17 is
					// looked up as "3#17". A null set or a miss gives the transparent background,
					// which also clears a highlight left on a reused row.
					if (((MarketFinderActivity) source).highlightedMarkets != null &&
							((MarketFinderActivity) source).highlightedMarkets.contains(market.getGroupId() + "#" + market.getMarketId())) {
						rlContainer.setBackgroundColor(ContextCompat.getColor(((MarketFinderActivity) source),
						                                        R.color.colorAccentHighlyTransparent));
					} else {
						rlContainer.setBackgroundColor(
								ContextCompat.getColor(((MarketFinderActivity) source),
								         R.color.transparent));
					}
				} catch (final Exception e) {
					AppResourceHolder.getInstance().logException(e);
				}
				break;
			case 2:
				try {
					if (listItem == null) {
						final LayoutInflater inflater = LayoutInflater.from(getContext());
						listItem = inflater.inflate(R.layout.notification_list_item, parent, false);
					}
					final ChatMessage chatMessage = (ChatMessage) ((MessengerFragment) source).messages.get(position);
					final User remoteUser;
					// If the signed-in user's key equals the author id, the other party is the
					// receiver, otherwise the author. With key 5, author 5 and receiver 9, user 9
					// is shown. A null user key throws NullPointerException, which is swallowed,
					// leaving the row unbound.
					if (chatMessage.getAuthorUserId() == SyncManager.getInstance().getUserKey().intValue()) {
						remoteUser = SyncManager.getInstance().getUser(chatMessage.getReceiverUserId());
					} else {
						remoteUser = SyncManager.getInstance().getUser(chatMessage.getAuthorUserId());
					}

					// region views
					final RelativeLayout rlMain = listItem.findViewById(R.id.notification_item_background);

					// Unread messages get the accent tint and read ones are reset to transparent,
					// so a reused row does not keep the previous tint.
					if (chatMessage.isUnread()) {
						rlMain.setBackgroundColor(ContextCompat.getColor(((MessengerFragment) source).getActivity(),
						                                   R.color.colorAccentHighlyTransparent));
					} else {
						rlMain.setBackgroundColor(
								ContextCompat.getColor(((MessengerFragment) source).getActivity(), R.color.transparent));
					}

					// region left buttons
					final View llLeftButtons = listItem.findViewById(R.id.notification_item_buttons);
					llLeftButtons.setVisibility(View.VISIBLE);
					final ImageView buttonView =
							listItem.findViewById(R.id.notification_item_button);
					Glide.with(((MessengerFragment) source).getActivity())
					     .load(R.drawable.trash)
					     .into(buttonView);
					// The trash button's listener gets this adapter, the message, its position and
					// action 0.
					buttonView.setOnClickListener(new ChatActionClickListener(this,
					                                                          chatMessage,
					                                                          position,
					                                                          0));
					// endregion
					final RelativeLayout rlMainButton = listItem.findViewById(R.id.notification_item_background);
					rlMainButton.setOnClickListener(new ViewClickHandler(this,
					                                                     11,
					                                                     chatMessage));

					final ImageView ivUserPhotoBorder = listItem.findViewById(R.id.notification_item_picture_border);
					final ImageView ivUserPhoto = listItem.findViewById(R.id.notification_item_picture);
					// Loads the remote user's photo with the dummy profile drawable passed for
					// both image-resource arguments, plus visibility toggles for the border and
					// the photo. A remoteUser of null throws here and is swallowed.
					AppUtils.getInstance().loadImage(((MessengerFragment) source).getActivity(), ivUserPhoto, remoteUser.getPhoto(), true, false, false, true, dummyProfileImageId, dummyProfileImageId, new VisibilityToggle[] {
						new VisibilityToggle(ivUserPhotoBorder, 4, 0, 3),
						new VisibilityToggle(ivUserPhoto, 0, 0, 3),
					}, null);

					final TextView tvDescriptionBigText = listItem.findViewById(R.id.notification_item_description_big_text);
					final TextView tvDescriptionSmallText = listItem.findViewById(R.id.notification_item_description_small_text);
					// Chat rows limit the preview to one line and show the chat timestamp view
					// while hiding the notification one; case 3 does the opposite on the same
					// layout.
					tvDescriptionSmallText.setMaxLines(1);
					final TextView tvDescriptionTimeChat =
							listItem.findViewById(R.id.notification_item_description_time_chat_message);
					tvDescriptionTimeChat.setVisibility(View.VISIBLE);
					final View tvDescriptionTimeNotification =
							listItem.findViewById(R.id.notification_item_description_time_notification);
					tvDescriptionTimeNotification.setVisibility(View.GONE);
					// endregion

					tvDescriptionBigText.setText(remoteUser.getDisplayName());
					// The first matching branch wins, in this order: deleted, unavailable,
					// non-empty text without URLs, one photo, several photos, type "user", type
					// "diary". A message with text "hi" and two photos shows "hi", because text is
					// tested before photos. Deleted or unavailable text is grey, attachment and
					// link labels are blue, and plain text uses the normal text color.
					if (chatMessage.isDeleted()) {
						tvDescriptionSmallText.setText(((MessengerFragment) source).getString(
								R.string.message_overview_deleted_message));
						tvDescriptionSmallText.setTextColor(ContextCompat.getColor(((MessengerFragment) source).getActivity(),
						                                             R.color.colorLightGray));
					} else if (chatMessage.isUnavailable()) {
						tvDescriptionSmallText.setText(((MessengerFragment) source).getString(
								R.string.message_overview_unavailable_content));
						tvDescriptionSmallText.setTextColor(ContextCompat.getColor(((MessengerFragment) source).getActivity(),
						                                             R.color.colorLightGray));
					} else if (chatMessage.getTextWithoutUrl().length() > 0) {
						tvDescriptionSmallText.setText(chatMessage.getTextWithoutUrl());
						tvDescriptionSmallText.setTextColor(ContextCompat.getColor(((MessengerFragment) source).getActivity(),
						                                             R.color.colorText));
					} else if (chatMessage.getPhotos() != null && chatMessage.getPhotos().size() == 1) {
						tvDescriptionSmallText.setText(((MessengerFragment) source).getString(
								R.string.message_overview_image));
						tvDescriptionSmallText.setTextColor(ContextCompat.getColor(((MessengerFragment) source).getActivity(),
						                                             R.color.colorPrimaryBlue));
					} else if (chatMessage.getPhotos() != null && chatMessage.getPhotos().size() > 1) {
						tvDescriptionSmallText.setText(((MessengerFragment) source).getString(
								R.string.message_overview_images));
						tvDescriptionSmallText.setTextColor(ContextCompat.getColor(((MessengerFragment) source).getActivity(),
						                                             R.color.colorPrimaryBlue));
					} else if ("user".equals(chatMessage.getType())) {
						tvDescriptionSmallText.setText(((MessengerFragment) source).getString(
								R.string.message_overview_profile_link));
						tvDescriptionSmallText.setTextColor(ContextCompat.getColor(((MessengerFragment) source).getActivity(),
						                                             R.color.colorPrimaryBlue));
					} else if ("diary".equals(chatMessage.getType())) {
						tvDescriptionSmallText.setText(((MessengerFragment) source).getString(
								R.string.message_overview_diary_link));
						tvDescriptionSmallText.setTextColor(ContextCompat.getColor(((MessengerFragment) source).getActivity(),
						                                             R.color.colorPrimaryBlue));
					} else {
						// Clearing text and color here keeps a reused row from showing the
						// previous message's preview.
						tvDescriptionSmallText.setText("");
						tvDescriptionSmallText.setTextColor(ContextCompat.getColor(((MessengerFragment) source).getActivity(),
						                                             R.color.colorText));
					}
					tvDescriptionTimeChat.setText(AppUtils.getInstance().formatDate(
							chatMessage.getTimestampCreated(), true, true, false, true, true));
				} catch (final NullPointerException | IndexOutOfBoundsException e) {
					// ignored, the row is returned as far as it was filled
				}
				break;
			case 3:
				try {
					if (listItem == null) {
						final LayoutInflater inflater = LayoutInflater.from(getContext());
						listItem = inflater.inflate(R.layout.notification_list_item, parent, false);
					}

					// The flag stays null below Android M, where
					// NotificationManager.getActiveNotifications is not available. On M and later
					// it is false unless a posted notification matches. Null and false both give
					// the plain background, and the value is passed as is to the click listener.
					Boolean isActive = null;

					// region views
					final TextView tvDescriptionBigText = listItem.findViewById(R.id.notification_item_description_big_text);
					final TextView tvDescriptionSmallText = listItem.findViewById(R.id.notification_item_description_small_text);
					// Notification rows allow two description lines, where chat rows allow one.
					tvDescriptionSmallText.setMaxLines(2);
					final TextView tvDescriptionTimeNotification =
							listItem.findViewById(R.id.notification_item_description_time_notification);
					tvDescriptionTimeNotification.setVisibility(View.VISIBLE);
					final View tvDescriptionTimeChat =
							listItem.findViewById(R.id.notification_item_description_time_chat_message);
					tvDescriptionTimeChat.setVisibility(View.GONE);

					final ImageView ivUserPhotoBorder = listItem.findViewById(R.id.notification_item_picture_border);
					final ImageView ivUserPhoto = listItem.findViewById(R.id.notification_item_picture);

					final NotificationOverviewItem item =
							(NotificationOverviewItem) ((NotificationsFragment) source).notifications.get(position);
					tvDescriptionBigText.setText(item.getTitle());
					tvDescriptionSmallText.setText(item.getDescription());
					tvDescriptionTimeNotification.setText(AppUtils.getInstance().formatDate(
							item.getTime(), true, true, false, true, true));
					// Loads the item's photo with its own image resource for both image-resource
					// arguments. The border toggle's second argument is 4 when that resource is
					// profile_dummy and 0 otherwise. A null image resource throws on intValue and
					// the row is left partly bound.
					AppUtils.getInstance()
					        .loadImage(((NotificationsFragment) source).getActivity(),
					                   ivUserPhoto,
					                   item.getPhotoId(),
					                   true,
					                   false, false, true, item.getImageResource(), item.getImageResource(), new VisibilityToggle[] {
								            new VisibilityToggle(ivUserPhotoBorder,
								                    item.getImageResource().intValue() == R.drawable.profile_dummy ? 4 : 0,
								                    0, 3),
								            new VisibilityToggle(ivUserPhoto, 0, 0, 3),
						            }, null);

					final RelativeLayout llItemContainer =
							listItem.findViewById(R.id.notification_item_background);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						isActive = false;
					}
					// Items without a notification id skip the lookup and stay inactive.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && item.getNotificationId() != null) {
						// A failure while reading active notifications is logged here, so the row
						// is still bound, with isActive still false.
						try {
							final NotificationManager manager =
									(NotificationManager) ((NotificationsFragment) source).getActivity()
									                                                      .getSystemService(
											                                                      Context.NOTIFICATION_SERVICE);
							final StatusBarNotification[] notifications = manager.getActiveNotifications();
							// Only the notification id is compared. The first match marks the item
							// active and ends the scan.
							for (final StatusBarNotification notification : notifications) {
								if (notification.getId() == item.getNotificationId().intValue()) {
									isActive = true;
									break;
								}
							}
						} catch (final Exception e) {
							AppResourceHolder.getInstance().logException(e);
						}
					}
					if (isActive == null || !isActive) {
						llItemContainer.setBackgroundColor(ContextCompat.getColor(
								((NotificationsFragment) source).getActivity(), R.color.transparent));
					} else {
						llItemContainer.setBackgroundColor(ContextCompat.getColor(
								((NotificationsFragment) source).getActivity(), R.color.colorAccentHighlyTransparent));
					}
					// The listener gets this adapter, the tri-state isActive, the item, the
					// container it can recolor, and code 4.
					llItemContainer.setOnClickListener(new MultiActionClickListener(this,
					                                                                isActive,
					                                                                item,
					                                                                llItemContainer,
					                                                                4));
					// endregion
				} catch (final NullPointerException | IndexOutOfBoundsException e) {
					// ignored, the row is returned as far as it was filled
				}
				break;
			default:
				// Unlike the other cases, inflation here is outside the try and uses the
				// activity's own inflater. A wrong source type or inflate failure therefore
				// escapes getView.
				if (listItem == null) {
					final LayoutInflater inflater = ((StoreFavoritesActivity) source).getLayoutInflater();
					listItem = inflater.inflate(R.layout.store_favorite, parent, false);
				}
				try {
					// The list holds StoreComparator wrappers, and the Store is taken from each one.
					final Store store = ((StoreComparator) ((StoreFavoritesActivity) source).storeList.get(position)).store;
					// region views
					final TextView tvName = listItem.findViewById(R.id.store_favorite_tv_name);
					final TextView tvAddress = listItem.findViewById(R.id.store_favorite_tv_address);

					// The store's marker button is wired to the same handler class with code 23
					// and the store.
					final ImageView ivMarketPlaceButton = listItem.findViewById(R.id.store_favorite_buttons_place);
					Glide.with(((StoreFavoritesActivity) source))
					     .load(markerImageId)
					     .into(ivMarketPlaceButton);
					// endregion

					ivMarketPlaceButton.setOnClickListener(new ViewClickHandler(this,
					                                                            23,
					                                                            store));

					// A store with a null full address leaves the address view empty, since
					// setText accepts null.
					tvName.setText(store.getName());
					tvAddress.setText(store.getFullAddress());
				} catch (final NullPointerException | IndexOutOfBoundsException e) {
					// ignored, the row is returned as far as it was filled
				}
				break;
		}
		// If a catch block fired, views set before the failure keep their new values and later
		// ones keep what the reused row already showed. If inflation itself failed, listItem is
		// still null.
		return listItem;
	}
}
