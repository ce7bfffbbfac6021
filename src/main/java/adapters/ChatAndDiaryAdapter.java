/*
 * Backs a RecyclerView with one of two lists, picked by the viewType mode: chat messages read from
 * a ChatActivity's messages list in mode 0, or diary entries read from a
 * PublicSewingDiaryFragment's sewingItems in any other mode. Every method casts the data object to
 * the host that matches the mode, so mode and host must agree. onCreateViewHolder inflates the
 * layout for the mode. onBindViewHolder then fills a chat bubble inline or hands off to
 * bindDiaryItem, which draws ads and regular entries in different ways. openDiaryItem opens a
 * diary row in SwipableDiaryItemsActivity, or refreshes it if the row is marked as changed. Synced
 * users and the current user's key come from the SyncManager singleton.
 */
package adapters;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.account2.SyncSession;
import app.imagegallery.ImageCardAdapter;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.views.FactsSliderAdapter;

import de.quasania.quasania.R;
import de.quasania.quasania.commercial.PublicSewingDiaryItemAd;
import de.quasania.quasania.messaging.ChatActivity;
import de.quasania.quasania.messaging.ChatMessage;
import de.quasania.quasania.projects.DiaryItemActionListener;
import de.quasania.quasania.projects.DiaryItemViewHolder;
import de.quasania.quasania.projects.PublicSewingDiaryFragment;
import de.quasania.quasania.projects.PublicSewingDiaryItem;
import de.quasania.quasania.projects.SwipableDiaryItemsActivity;
import de.quasania.quasania.user.User;
import de.quasania.quasania.views.NonScrollableGridView;
import de.quasania.quasania.views.slider.SliderView;

import input.commit.HolderRunnable;

import app.visibility.VisibilityToggle;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds no list of its own. Every count, id and bind reads the host's list at call time, so
 * changes to that list appear only once RecyclerView is told about them.
 */
public final class ChatAndDiaryAdapter extends RecyclerView.Adapter {
    // 0: chat messages of a ChatActivity, 1: items of a PublicSewingDiaryFragment
    public int viewType;
    /**
     * The host object: a ChatActivity in mode 0, otherwise a PublicSewingDiaryFragment. It is
     * final, so the host stays fixed for the adapter's lifetime, while viewType is a public
     * mutable field.
     */
    public final Object data;

    /**
     * Stores the mode and host as given, without checking that they match. A mismatched pair fails
     * with a ClassCastException at the first count or bind. The typed constructors at the end of
     * the class pair them correctly.
     */
    public ChatAndDiaryAdapter(int i, Object obj) {
        super();
        this.viewType = i;
        this.data = obj;
    }

    /**
     * A static helper that takes the adapter explicitly. It works only with a diary-mode adapter,
     * since data is cast to PublicSewingDiaryFragment. An unchanged row opens
     * SwipableDiaryItemsActivity for just that one item. A changed row triggers
     * refreshChangedItems when online, and offline a long toast asks the user to try again. Any
     * exception is logged and swallowed, including a cast failure or an out-of-range position.
     */
    public static void openDiaryItem(ChatAndDiaryAdapter adapter, int i, boolean scrollToComments) {
        try {
            // changedItemIds is keyed by adapter position. A key for this position marks the row
            // as changed, and the row is then sent to the refresh or offline branch instead of
            // being opened.
            if (!((PublicSewingDiaryFragment) adapter.data).changedItemIds.containsKey(i)) {
                Intent intent = new Intent(((PublicSewingDiaryFragment) adapter.data).getContext(), SwipableDiaryItemsActivity.class);
                // The item is passed through the static pendingDiaryItems list, not the intent.
                // The list is cleared first so it holds exactly this one item, which is why the
                // position extra is 0.
                ArrayList arrayList = new ArrayList();
                arrayList.add(((PublicSewingDiaryFragment) adapter.data).sewingItems.get(i));
                SwipableDiaryItemsActivity.pendingDiaryItems.clear();
                SwipableDiaryItemsActivity.pendingDiaryItems.addAll(arrayList);
                intent.putExtra("position", 0);
                // The scrollToComments extra is only added when the flag is true; otherwise the
                // intent carries no such key.
                if (scrollToComments) {
                    intent.putExtra("scrollToComments", true);
                }
                ((PublicSewingDiaryFragment) adapter.data).startActivityForResult(intent, ((PublicSewingDiaryFragment) adapter.data).editRequestCode);
            } else if (AppUtils.getInstance().isOnline()) {
                // refreshChangedItems is a static helper on the fragment that takes the fragment
                // as its argument. It is reached only when AppUtils reports being online.
                PublicSewingDiaryFragment.refreshChangedItems((PublicSewingDiaryFragment) adapter.data);
            } else {
                Toast.makeText(((PublicSewingDiaryFragment) adapter.data).getContext(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
            }
        } catch (Exception exception) {
            AppResourceHolder.getInstance().logException(exception);
        }
    }

    /**
     * Mode 0 counts chat messages; every other mode value counts diary items.
     */
    @Override
    public final int getItemCount() {
        switch (viewType) {
            case 0:
                return ((ChatActivity) data).messages.size();
            default:
                return ((PublicSewingDiaryFragment) data).sewingItems.size();
        }
    }

    /**
     * Row ids are the hashCode of the message or item at the position, widened from int to long.
     * They follow whatever hashCode the element class defines.
     */
    @Override
    public final long getItemId(int i) {
        switch (viewType) {
            case 0:
                return ((ChatMessage) ((ChatActivity) data).messages.get(i)).hashCode();
            default:
                return ((PublicSewingDiaryItem) ((PublicSewingDiaryFragment) data).sewingItems.get(i)).hashCode();
        }
    }

    /**
     * Mode 0 binds a chat message right here; every other mode hands off to bindDiaryItem. Holders
     * are recycled, so the steps below set views to both their shown and hidden states across the
     * branches. This stops the visibility left by an earlier row from carrying into this one.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        switch (viewType) {
            case 0:
                ChatMessageViewHolder chatMessageViewHolder = (ChatMessageViewHolder) viewHolder;
                ChatMessage chatMessage = (ChatMessage) ((ChatActivity) data).messages.get(i);
                // A message with urlCheckDone set is not shown at all. Both bubbles collapse and
                // nothing else is bound. The same-author check further down skips such rows when
                // looking for the previous shown message.
                if (chatMessage.urlCheckDone) {
                    chatMessageViewHolder.youMessageLayout.setVisibility(View.GONE);
                    chatMessageViewHolder.meMessageLayout.setVisibility(View.GONE);
                } else {
                    TextView messageText;
                    // Own messages are found by comparing the author id with the logged-in user's
                    // key as ints. getUserKey must be non-null here, or unboxing it throws.
                    boolean myMessage = chatMessage.getAuthorUserId() == SyncManager.getInstance().getUserKey().intValue();
                    if (myMessage) {
                        chatMessageViewHolder.youMessageLayout.setVisibility(View.GONE);
                        chatMessageViewHolder.meMessageLayout.setVisibility(View.VISIBLE);
                    } else {
                        chatMessageViewHolder.youMessageLayout.setVisibility(View.VISIBLE);
                        chatMessageViewHolder.meMessageLayout.setVisibility(View.GONE);
                    }
                    // The trash button and its label appear only on the own side, and only for
                    // messages not yet deleted.
                    if (!myMessage || chatMessage.isDeleted()) {
                        chatMessageViewHolder.meTrashButton.setVisibility(View.GONE);
                        chatMessageViewHolder.meTrashButtonWord.setVisibility(View.GONE);
                    } else {
                        chatMessageViewHolder.meTrashButton.setVisibility(View.VISIBLE);
                        chatMessageViewHolder.meTrashButtonWord.setVisibility(View.VISIBLE);
                    }
                    TextView flag;
                    TextView linkedDescription;
                    TextView dateSeparator;
                    NonScrollableGridView photoGrid;
                    View otherUserSpacer;
                    ImageView imageBorder;
                    ImageView picture;
                    TextView linkedTitle;
                    View linkedContent;
                    View linkedPhotoContainer;
                    ImageView linkedUserPhoto;
                    ImageView linkedPhotoBorder;
                    ImageView linkedPhotoDummy;

                    // Each side has its own copy of every sub-view. The locals point at the me* or
                    // you* set once here, so all later steps bind whichever bubble is visible
                    // without branching on myMessage again.
                    if (myMessage) {
                        messageText = chatMessageViewHolder.meText;
                        flag = chatMessageViewHolder.meFlag;
                        linkedContent = chatMessageViewHolder.meLinkedContent;
                        linkedPhotoContainer = chatMessageViewHolder.meLinkedPhotoContainer;
                        linkedUserPhoto = chatMessageViewHolder.meLinkedUserPhoto;
                        linkedPhotoBorder = chatMessageViewHolder.meLinkedPhotoBorder;
                        linkedPhotoDummy = chatMessageViewHolder.meLinkedPhotoDummy;
                        linkedTitle = chatMessageViewHolder.meLinkedTitle;
                        linkedDescription = chatMessageViewHolder.meLinkedDescription;
                        dateSeparator = chatMessageViewHolder.meDateSeparator;
                        photoGrid = chatMessageViewHolder.mePhotoGrid;
                        otherUserSpacer = chatMessageViewHolder.meOtherUserSpacer;
                        imageBorder = chatMessageViewHolder.meImageBorder;
                        picture = chatMessageViewHolder.mePicture;
                        TextView timeView = chatMessageViewHolder.meTime;
                        timeView.setVisibility(View.VISIBLE);
                        // Deleted text uses auto-link mask 2 instead of the 15 used for live text,
                        // and a light gray color. A deletedMarker above 1 selects the plural
                        // chat_messages_deleted string formatted with that count: with 3, the
                        // count 3 is inserted and the time is made INVISIBLE, which keeps its
                        // space. A value of 1 or less uses the singular string.
                        if (chatMessage.isDeleted()) {
                            messageText.setVisibility(View.VISIBLE);
                            messageText.setAutoLinkMask(2);
                            if (chatMessage.deletedMarker > 1) {
                                timeView.setVisibility(View.INVISIBLE);
                                messageText.setText(String.format(((ChatActivity) data).getString(R.string.chat_messages_deleted), Integer.valueOf(chatMessage.deletedMarker)));
                            } else {
                                messageText.setText(R.string.chat_message_deleted);
                            }
                            messageText.setTextColor(ContextCompat.getColor((ChatActivity) data, R.color.colorLightGray));
                        } else {
                            // When getTextWithoutUrl is empty or null, the text view is set to
                            // GONE, so the bubble shows only its linked card or photos.
                            messageText.setTextColor(ContextCompat.getColor((ChatActivity) data, R.color.colorText));
                            messageText.setAutoLinkMask(15);
                            if (TextUtils.isEmpty(chatMessage.getTextWithoutUrl())) {
                                messageText.setVisibility(View.GONE);
                            } else {
                                messageText.setVisibility(View.VISIBLE);
                                messageText.setText(chatMessage.getTextWithoutUrl());
                            }
                        }
                        // The time is formatted from the creation timestamp. getTimestampCreated
                        // must not be null, because longValue is called on it.
                        timeView.setText(AppUtils.getInstance().formatUpdateTime(chatMessage.getTimestampCreated().longValue()));
                        // A flag of exactly "G" shows the chat_message_from_gb label. Null or any
                        // other value hides it; equals is called on the literal, so a null flag is
                        // safe here.
                        if ("G".equals(chatMessage.getFlag())) {
                            flag.setVisibility(View.VISIBLE);
                            flag.setText(R.string.chat_message_from_gb);
                        } else {
                            flag.setVisibility(View.GONE);
                        }
                    } else {
                        // Mirror of the own-message branch for the other user's bubble. Only the
                        // colors differ: lightest gray instead of light gray for deleted text, and
                        // white instead of colorText for live text.
                        messageText = chatMessageViewHolder.youText;
                        flag = chatMessageViewHolder.youFlag;
                        linkedContent = chatMessageViewHolder.youLinkedContent;
                        linkedPhotoContainer = chatMessageViewHolder.youLinkedPhotoContainer;
                        linkedUserPhoto = chatMessageViewHolder.youLinkedUserPhoto;
                        linkedPhotoBorder = chatMessageViewHolder.youLinkedPhotoBorder;
                        linkedPhotoDummy = chatMessageViewHolder.youLinkedPhotoDummy;
                        linkedTitle = chatMessageViewHolder.youLinkedTitle;
                        linkedDescription = chatMessageViewHolder.youLinkedDescription;
                        dateSeparator = chatMessageViewHolder.youDateSeparator;
                        photoGrid = chatMessageViewHolder.youPhotoGrid;
                        otherUserSpacer = chatMessageViewHolder.youOtherUserSpacer;
                        imageBorder = chatMessageViewHolder.youImageBorder;
                        picture = chatMessageViewHolder.youPicture;
                        TextView timeView = chatMessageViewHolder.youTime;
                        timeView.setVisibility(View.VISIBLE);
                        if (chatMessage.isDeleted()) {
                            messageText.setVisibility(View.VISIBLE);
                            messageText.setAutoLinkMask(2);
                            if (chatMessage.deletedMarker > 1) {
                                timeView.setVisibility(View.INVISIBLE);
                                messageText.setText(String.format(((ChatActivity) data).getString(R.string.chat_messages_deleted), Integer.valueOf(chatMessage.deletedMarker)));
                            } else {
                                messageText.setText(R.string.chat_message_deleted);
                            }
                            messageText.setTextColor(ContextCompat.getColor((ChatActivity) data, R.color.colorLightestGray));
                        } else {
                            messageText.setTextColor(ContextCompat.getColor((ChatActivity) data, R.color.white));
                            messageText.setAutoLinkMask(15);
                            if (TextUtils.isEmpty(chatMessage.getTextWithoutUrl())) {
                                messageText.setVisibility(View.GONE);
                            } else {
                                messageText.setVisibility(View.VISIBLE);
                                messageText.setText(chatMessage.getTextWithoutUrl());
                            }
                        }
                        timeView.setText(AppUtils.getInstance().formatUpdateTime(chatMessage.getTimestampCreated().longValue()));
                        if ("G".equals(chatMessage.getFlag())) {
                            flag.setVisibility(View.VISIBLE);
                            flag.setText(R.string.chat_message_from_gb);
                        } else {
                            flag.setVisibility(View.GONE);
                        }
                    }
                    // unavailableUrl records that a linked user or diary author is not known
                    // locally. The block after the try turns that into the unavailable card.
                    boolean unavailableUrl = false;
                    try {
                        // A non-null type means the message carries a linked card. For "user" the
                        // card shows the linked user's photo, with display name as title and
                        // username below. For "diary" it shows the diary photo, the diary title
                        // and a made-by line naming the diary's author. In both cases a missing
                        // id, or an id with no synced user, flags the card as unavailable.
                        if (chatMessage.getType() != null) {
                            linkedContent.setVisibility(View.VISIBLE);
                            linkedPhotoContainer.setVisibility(View.VISIBLE);
                            if (chatMessage.getType().equals("user")) {
                                // Extra data values are cast directly to Integer or String. A
                                // value of another type throws, and the catch below turns that
                                // into a hidden card.
                                Integer userId = (Integer) chatMessage.getExtraData().get("userId");
                                if (userId == null || SyncManager.getInstance().getUser(userId) == null) {
                                    unavailableUrl = true;
                                } else {
                                    User user = SyncManager.getInstance().getUser(userId);
                                    // A photo id that is null or not above 0 shows the profile
                                    // dummy loaded by Glide, with the real photo and its border
                                    // kept INVISIBLE.
                                    if (user.getPhoto() == null || user.getPhoto().intValue() <= 0) {
                                        linkedUserPhoto.setVisibility(View.INVISIBLE);
                                        linkedPhotoBorder.setVisibility(View.INVISIBLE);
                                        linkedPhotoDummy.setVisibility(View.VISIBLE);
                                        com.bumptech.glide.Glide.with((ChatActivity) data).load(R.drawable.profile_dummy).into(linkedPhotoDummy);
                                    } else {
                                        linkedUserPhoto.setVisibility(View.VISIBLE);
                                        linkedPhotoBorder.setVisibility(View.VISIBLE);
                                        linkedPhotoDummy.setVisibility(View.INVISIBLE);

                                        AppUtils.getInstance().loadImage((ChatActivity) data, linkedUserPhoto, user.getPhoto(), true, false, false, true, R.drawable.profile_dummy, null, null, null);
                                    }
                                    linkedTitle.setTextColor(ContextCompat.getColor((ChatActivity) data, R.color.colorPrimary));
                                    linkedTitle.setText(user.getDisplayName());
                                    linkedDescription.setTextColor(ContextCompat.getColor((ChatActivity) data, R.color.colorText));
                                    linkedDescription.setText(user.getUsername());
                                }
                            } else if (chatMessage.getType().equals("diary")) {
                                Integer userId = (Integer) chatMessage.getExtraData().get("diaryUserId");
                                if (userId == null || SyncManager.getInstance().getUser(userId) == null) {
                                    unavailableUrl = true;
                                } else {
                                    String userName = SyncManager.getInstance().getUser(userId).getDisplayName();
                                    Integer diaryPhoto = (Integer) chatMessage.getExtraData().get("diaryPhoto");
                                    Integer diaryId = (Integer) chatMessage.getExtraData().get("diaryId");
                                    String title = (String) chatMessage.getExtraData().get("diaryTitle");
                                    linkedUserPhoto.setVisibility(View.VISIBLE);
                                    linkedPhotoBorder.setVisibility(View.VISIBLE);
                                    linkedPhotoDummy.setVisibility(View.INVISIBLE);
                                    // The diary photo id is passed on as is, possibly null, with
                                    // image_broken as the drawable argument instead of the profile
                                    // dummy.
                                    AppUtils.getInstance().loadImage((ChatActivity) data, linkedUserPhoto, diaryPhoto, true, false, false, true, R.drawable.image_broken, null, null, null);
                                    linkedTitle.setTextColor(ContextCompat.getColor((ChatActivity) data, R.color.colorPrimary));
                                    linkedTitle.setText(title);
                                    linkedDescription.setTextColor(ContextCompat.getColor((ChatActivity) data, R.color.colorText));
                                    linkedDescription.setText(String.format(((ChatActivity) data).getString(R.string.chat_message_made_by), userName));
                                }
                            }
                        } else {
                            // With no type, the card is hidden, but the photo container is set
                            // back to VISIBLE. This undoes the GONE that the unavailable card may
                            // have left on this recycled holder.
                            linkedContent.setVisibility(View.GONE);
                            linkedPhotoContainer.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        linkedContent.setVisibility(View.GONE);
                        linkedPhotoContainer.setVisibility(View.VISIBLE);
                        AppResourceHolder.getInstance().logException(ex);
                        unavailableUrl = false;
                    }
                    // The unavailable card stays visible but drops the photo area. It shows a
                    // fixed unavailable title, with the bundled URL in gray underneath.
                    if (unavailableUrl || chatMessage.isUnavailable() == true) {
                        linkedContent.setVisibility(View.VISIBLE);
                        linkedPhotoContainer.setVisibility(View.GONE);
                        linkedTitle.setText(R.string.message_overview_unavailable_content);
                        linkedTitle.setTextColor(ContextCompat.getColor((ChatActivity) data, R.color.colorText));
                        linkedDescription.setTextColor(ContextCompat.getColor((ChatActivity) data, R.color.colorLightGray));
                        linkedDescription.setText(chatMessage.getBundledUrl());
                    }
                    // hasDateSeparator is used below to drop the spacer above a new author's
                    // avatar when a date header already sits on the row.
                    boolean hasDateSeparator = false;
                    if (!TextUtils.isEmpty(chatMessage.separatorText)) {
                        dateSeparator.setText(chatMessage.separatorText);
                        dateSeparator.setVisibility(View.VISIBLE);
                        hasDateSeparator = true;
                    } else {
                        dateSeparator.setVisibility(View.GONE);
                    }
                    // Consecutive messages of the same author share one avatar
                    boolean sameAuthorAsPrevious;
                    // A row with a date separator, or the first row, always starts a new author
                    // group. Otherwise the previous message is compared, walking back past hidden
                    // urlCheckDone rows to the nearest shown one. For rows [A, hidden, A], binding
                    // position 2 steps past 1, finds A at 0 and marks the avatar as shared. If
                    // every earlier row is hidden, previousMessage ends null and a new group
                    // starts. At position 1 the walk does not run, so row 0 is compared even if
                    // hidden.
                    try {
                        if (!TextUtils.isEmpty(chatMessage.separatorText) || i < 1) {
                            sameAuthorAsPrevious = false;
                        } else {
                            ChatMessage previousMessage = (ChatMessage) ((ChatActivity) data).messages.get(i - 1);
                            if (previousMessage.urlCheckDone && i >= 2) {
                                previousMessage = null;
                                for (int index = i - 2; index >= 0; index--) {
                                    if (!((ChatMessage) ((ChatActivity) data).messages.get(index)).urlCheckDone) {
                                        previousMessage = (ChatMessage) ((ChatActivity) data).messages.get(index);
                                        break;
                                    }
                                }
                            }
                            if (previousMessage != null && chatMessage.getAuthorUserId() == previousMessage.getAuthorUserId()) {
                                sameAuthorAsPrevious = true;
                            } else {
                                sameAuthorAsPrevious = false;
                            }
                        }
                    } catch (Exception ex) {
                        sameAuthorAsPrevious = false;
                    }
                    // A continued group hides the avatar and its border with INVISIBLE, which
                    // keeps their space, and removes the spacer.
                    if (sameAuthorAsPrevious) {
                        try {
                            imageBorder.setVisibility(View.INVISIBLE);
                            picture.setVisibility(View.INVISIBLE);
                            otherUserSpacer.setVisibility(View.GONE);
                        } catch (Exception ex) {
                            AppResourceHolder.getInstance().logException(ex);
                        }
                    } else {
                        imageBorder.setVisibility(View.VISIBLE);
                        picture.setVisibility(View.VISIBLE);
                        if (hasDateSeparator) {
                            otherUserSpacer.setVisibility(View.GONE);
                        } else {
                            otherUserSpacer.setVisibility(View.VISIBLE);
                        }
                        // The author's photo is loaded with profile_dummy for both drawable
                        // arguments, plus two VisibilityToggle entries for the border and the
                        // picture. The author must be known to SyncManager, because getUser's
                        // result is used directly.
                        AppUtils.getInstance().loadImage((ChatActivity) data, picture, SyncManager.getInstance().getUser(chatMessage.getAuthorUserId()).getPhoto(), true, false, false, true, R.drawable.profile_dummy, R.drawable.profile_dummy, new VisibilityToggle[]{new VisibilityToggle(imageBorder, View.INVISIBLE, 0, 3), new VisibilityToggle(picture, View.VISIBLE, 0, 3)}, null);
                    }
                    // With no photos, an empty list or a deleted message, the grid is hidden and
                    // its adapter cleared, so a recycled holder stops showing the previous row's
                    // images.
                    if (chatMessage.getPhotos() == null || chatMessage.getPhotos().size() == 0 || chatMessage.isDeleted()) {
                        photoGrid.setVisibility(View.GONE);
                        photoGrid.setAdapter(null);
                    } else {
                        photoGrid.setVisibility(View.VISIBLE);
                        // The boxed photo ids are copied into an int array for ImageCardAdapter,
                        // with cards sized to 75 dp converted to pixels. A new adapter is built on
                        // every bind.
                        int[] photoIds = new int[chatMessage.getPhotos().size()];
                        for (int index = 0; index < photoIds.length; index++) {
                            photoIds[index] = (Integer) chatMessage.getPhotos().get(index);
                        }
                        ImageCardAdapter imageCardAdapter = new ImageCardAdapter((ChatActivity) data, SyncSession.getLoginSession().getContext(), photoIds, AppUtils.getInstance().dpToPx(75));
                        photoGrid.setAdapter(imageCardAdapter);
                    }
                }
                return;
            default:
                bindDiaryItem((DiaryItemViewHolder) viewHolder, i);
                return;
        }
    }

    /**
     * The layout is chosen by the adapter-wide mode, not by the view type argument, so every row
     * of one adapter uses the same holder class. onBindViewHolder casts the holder on that same
     * basis.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        switch (viewType) {
            case 0:
                return new ChatMessageViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message, null));
            default:
                return new DiaryItemViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.diary_item_inner_part, null));
        }
    }

    /**
     * Draws one diary row in one of two ways. PublicSewingDiaryItemAd entries get grayed icons, an
     * info action in place of report, and custom author data. Regular PublicSewingDiaryItem
     * entries show like, favorite and comment counters, a piece-type icon and the author from the
     * synced users. The whole body is wrapped in one try, so a failure is logged and leaves the
     * row bound only up to that point.
     */
    public final void bindDiaryItem(DiaryItemViewHolder diaryItemViewHolder, int i) {
        try {
            if ((PublicSewingDiaryFragment.getSewingItems((PublicSewingDiaryFragment) data)).get(i) instanceof PublicSewingDiaryItemAd) {
                // The report/edit slot is reused as an info action with ad_info_title. The
                // favorite, like and comment icons get their grayed or unpublished variants, and
                // the category image is hidden.
                com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) data).getContext()).load(R.drawable.info).into(DiaryItemViewHolder.getReportEditIcon(diaryItemViewHolder));
                DiaryItemViewHolder.getReportEditWordView(diaryItemViewHolder).setText(R.string.ad_info_title);
                com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) data).getContext()).load(R.drawable.favorite_heart_inactive_add_grayed_out).into(DiaryItemViewHolder.getFavoriteIcon(diaryItemViewHolder));
                com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) data).getContext()).load(R.drawable.public_sewing_item_liked_inactive_unpublished).into(DiaryItemViewHolder.getLikeIcon(diaryItemViewHolder));
                com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) data).getContext()).load(R.drawable.public_sewing_item_comment_unpublished).into(DiaryItemViewHolder.getCommentsIcon(diaryItemViewHolder));
                DiaryItemViewHolder.getCategoryImage(diaryItemViewHolder).setVisibility(View.GONE);

                PublicSewingDiaryItemAd item = (PublicSewingDiaryItemAd) (PublicSewingDiaryFragment.getSewingItems((PublicSewingDiaryFragment) data)).get(i);
                SliderView imageSlider = DiaryItemViewHolder.getImageSlider(diaryItemViewHolder);
                FragmentActivity hostActivity = ((PublicSewingDiaryFragment) data).getActivity();
                // The ad's slider receives plain image URLs through the short FactsSliderAdapter
                // constructor. The regular branch instead passes tags, a drawable and owner data.
                ArrayList imageUrls = item.getImageUrls();
                DiaryItemActionListener itemActionListener = DiaryItemViewHolder.getItemClickListener(diaryItemViewHolder);
                imageSlider.setSliderAdapter(new FactsSliderAdapter(hostActivity, imageUrls, itemActionListener));

                // noAuthorName becomes true only when the name falls back to the ad string itself.
                // The parenthesized ad suffix below is then left off, so the label does not appear
                // twice.
                boolean noAuthorName = false;
                // Author photo order: a custom photo URL first, loaded by Glide with the app's
                // User-Agent header and cropped to a circle; then the synced user's photo; then
                // the dummy image. In all three cases the photo views are made non-clickable.
                if (!TextUtils.isEmpty(item.getCustomAuthorPhotoUrl())) {
                    DiaryItemViewHolder.getUserPhoto(diaryItemViewHolder).setVisibility(View.VISIBLE);
                    DiaryItemViewHolder.getUserPhoto(diaryItemViewHolder).setClickable(false);
                    DiaryItemViewHolder.getUserPhotoDummy(diaryItemViewHolder).setVisibility(View.GONE);
                    DiaryItemViewHolder.getUserPhotoDummy(diaryItemViewHolder).setClickable(false);
                    com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) data).getContext());
                    String photoUrl = item.getCustomAuthorPhotoUrl();
                    // LazyHeaders attaches the User-Agent from AppUtils to this one request, and
                    // GlideUrl wraps it together with the URL.
                    com.bumptech.glide.load.model.LazyHeaders.Builder headersBuilder = new com.bumptech.glide.load.model.LazyHeaders.Builder();
                    headersBuilder.addHeader("User-Agent", AppUtils.getInstance().getUserAgent());
                    com.bumptech.glide.load.model.LazyHeaders lazyHeaders = headersBuilder.build();
                    requestManager.load(new com.bumptech.glide.load.model.GlideUrl(photoUrl, lazyHeaders))
                            .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                            .into(DiaryItemViewHolder.getUserPhoto(diaryItemViewHolder));
                } else {
                    if (SyncManager.getInstance().getUser(item.getUser()) != null && SyncManager.getInstance().getUser(item.getUser()).getPhoto() != null) {
                        AppUtils.getInstance().loadImage(((PublicSewingDiaryFragment) data).getActivity(), DiaryItemViewHolder.getUserPhoto(diaryItemViewHolder), SyncManager.getInstance().getUser(item.getUser()).getPhoto(), true, false, false, true, R.drawable.profile_dummy, null, null, null);
                        DiaryItemViewHolder.getUserPhoto(diaryItemViewHolder).setVisibility(View.VISIBLE);
                        DiaryItemViewHolder.getUserPhoto(diaryItemViewHolder).setClickable(false);
                        DiaryItemViewHolder.getUserPhotoDummy(diaryItemViewHolder).setVisibility(View.GONE);
                        DiaryItemViewHolder.getUserPhotoDummy(diaryItemViewHolder).setClickable(false);

                    } else {
                        DiaryItemViewHolder.getUserPhotoDummy(diaryItemViewHolder).setVisibility(View.VISIBLE);
                        DiaryItemViewHolder.getUserPhotoDummy(diaryItemViewHolder).setClickable(false);
                        DiaryItemViewHolder.getUserPhoto(diaryItemViewHolder).setVisibility(View.GONE);
                        DiaryItemViewHolder.getUserPhoto(diaryItemViewHolder).setClickable(false);
                    }
                }

                // Author name order: the custom name, then the synced user's display name, then
                // the ad string.
                if (!TextUtils.isEmpty(item.getCustomAuthorName())) {
                    DiaryItemViewHolder.getUserName(diaryItemViewHolder).setText(item.getCustomAuthorName());
                } else {
                    if (SyncManager.getInstance().getUser(item.getUser()) != null) {
                        DiaryItemViewHolder.getUserName(diaryItemViewHolder).setText(SyncManager.getInstance().getUser(item.getUser()).getDisplayName());
                    } else {
                        DiaryItemViewHolder.getUserName(diaryItemViewHolder).setText(R.string.ad);
                        noAuthorName = true;
                    }
                }

                DiaryItemViewHolder.getTitle(diaryItemViewHolder).setText(item.getTitle());
                // The timestamp view holds the custom subtitle, or the description when there is
                // none, followed by the ad string in parentheses unless the name already is that
                // string. With subtitle "Shop" and a known user, it reads Shop and then the ad
                // label in parentheses.
                if (!TextUtils.isEmpty(item.getCustomAuthorNameSubtitle())) {
                    DiaryItemViewHolder.getTimestamp(diaryItemViewHolder).setText(item.getCustomAuthorNameSubtitle() + (noAuthorName == true ? "" : " (" + ((PublicSewingDiaryFragment) data).getString(R.string.ad) + ")"));
                } else {
                    DiaryItemViewHolder.getTimestamp(diaryItemViewHolder).setText(item.getDescription() + (noAuthorName == true ? "" : " (" + ((PublicSewingDiaryFragment) data).getString(R.string.ad) + ")"));
                }
                // Ads show no counters. The highlight is reset to transparent because this holder
                // may have shown a preselected row before.
                DiaryItemViewHolder.getLikeText(diaryItemViewHolder).setVisibility(View.GONE);
                DiaryItemViewHolder.getFavoriteText(diaryItemViewHolder).setVisibility(View.GONE);
                DiaryItemViewHolder.getCommentsText(diaryItemViewHolder).setVisibility(View.GONE);

                DiaryItemViewHolder.getAuthorTopArea(diaryItemViewHolder).setBackgroundColor(ContextCompat.getColor(((PublicSewingDiaryFragment) data).getContext(), R.color.transparent));

            } else {
                // Regular entries restore the active icon set and the report action, since this
                // holder may have shown an ad before.
                com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) data).getContext()).load(R.drawable.public_sewing_item_liked_inactive).into(DiaryItemViewHolder.getLikeIcon(diaryItemViewHolder));
                com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) data).getContext()).load(R.drawable.public_sewing_item_comment).into(DiaryItemViewHolder.getCommentsIcon(diaryItemViewHolder));
                com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) data).getContext()).load(R.drawable.report).into(DiaryItemViewHolder.getReportEditIcon(diaryItemViewHolder));
                DiaryItemViewHolder.getReportEditWordView(diaryItemViewHolder).setText(R.string.report);

                // Rows whose getProjectIdentifier is in the fragment's preselected items, when
                // that collection exists, get an accent-tinted author area; other rows are reset
                // to transparent.
                if (PublicSewingDiaryFragment.getPreselectedItems((PublicSewingDiaryFragment) data) != null && PublicSewingDiaryFragment.getPreselectedItems((PublicSewingDiaryFragment) data).contains(((PublicSewingDiaryItem) PublicSewingDiaryFragment.getSewingItems((PublicSewingDiaryFragment) data).get(i)).getProjectIdentifier())) {
                    DiaryItemViewHolder.getAuthorTopArea(diaryItemViewHolder).setBackgroundColor(ContextCompat.getColor(((PublicSewingDiaryFragment) data).getContext(), R.color.colorAccentHighlyTransparent));
                } else {
                    DiaryItemViewHolder.getAuthorTopArea(diaryItemViewHolder).setBackgroundColor(ContextCompat.getColor(((PublicSewingDiaryFragment) data).getContext(), R.color.transparent));
                }
                SliderView imageSlider = DiaryItemViewHolder.getImageSlider(diaryItemViewHolder);
                FragmentActivity hostActivity = ((PublicSewingDiaryFragment) data).getActivity();
                // The slider for regular entries is built from the list returned by getTags. It
                // also gets a gray broken-image drawable, the holder's click listener and refresh
                // runnable, and a flag that is true when the entry's getRating value equals the
                // current user's key. A null getRating throws there and is caught by the outer
                // handler.
                ArrayList tags = ((PublicSewingDiaryItem) PublicSewingDiaryFragment.getSewingItems((PublicSewingDiaryFragment) data).get(i)).getTags();
                Integer imageBroken = R.drawable.image_broken_even_more_whitespace_gray;
                DiaryItemActionListener itemActionListener = DiaryItemViewHolder.getItemClickListener(diaryItemViewHolder);
                HolderRunnable refreshRunnable = DiaryItemViewHolder.getRefreshRunnable(diaryItemViewHolder);
                boolean myPublishedItem = ((PublicSewingDiaryItem) PublicSewingDiaryFragment.getSewingItems((PublicSewingDiaryFragment) data).get(i)).getRating().equals(SyncManager.getInstance().getUserKey());
                imageSlider.setSliderAdapter(new FactsSliderAdapter(hostActivity, tags, false, false, imageBroken, itemActionListener, refreshRunnable, myPublishedItem));

                // The favorite and like icons switch between active and inactive drawables based
                // on isMyFavorite and isMyLike.
                com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) data).getContext()).load(((PublicSewingDiaryItem) PublicSewingDiaryFragment.getSewingItems((PublicSewingDiaryFragment) data).get(i)).isMyFavorite() ? R.drawable.public_sewing_item_pinned_active : R.drawable.favorite_heart_inactive_add).into(DiaryItemViewHolder.getFavoriteIcon(diaryItemViewHolder));
                com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) data).getContext()).load(((PublicSewingDiaryItem) PublicSewingDiaryFragment.getSewingItems((PublicSewingDiaryFragment) data).get(i)).isMyLike() ? R.drawable.like_heart : R.drawable.public_sewing_item_liked_inactive).into(DiaryItemViewHolder.getLikeIcon(diaryItemViewHolder));
                // Counters appear only when above zero; a zero count hides the text instead of
                // showing 0.
                if (((PublicSewingDiaryItem) PublicSewingDiaryFragment.getSewingItems((PublicSewingDiaryFragment) data).get(i)).getLikeCount() > 0) {
                    DiaryItemViewHolder.getLikeText(diaryItemViewHolder).setVisibility(View.VISIBLE);
                    DiaryItemViewHolder.getLikeText(diaryItemViewHolder).setText(String.valueOf(((PublicSewingDiaryItem) PublicSewingDiaryFragment.getSewingItems((PublicSewingDiaryFragment) data).get(i)).getLikeCount()));
                } else {
                    DiaryItemViewHolder.getLikeText(diaryItemViewHolder).setVisibility(View.GONE);
                }

                // The favorite count is shown only when it is above zero and the entry's getRating
                // value matches the current user's key. Otherwise this view is GONE for other
                // viewers.
                if (((PublicSewingDiaryItem) PublicSewingDiaryFragment.getSewingItems((PublicSewingDiaryFragment) data).get(i)).getFavoriteCount() > 0 && ((PublicSewingDiaryItem) PublicSewingDiaryFragment.getSewingItems((PublicSewingDiaryFragment) data).get(i)).getRating().equals(SyncManager.getInstance().getUserKey())) {
                    DiaryItemViewHolder.getFavoriteText(diaryItemViewHolder).setVisibility(View.VISIBLE);
                    DiaryItemViewHolder.getFavoriteText(diaryItemViewHolder).setText(String.valueOf(((PublicSewingDiaryItem) PublicSewingDiaryFragment.getSewingItems((PublicSewingDiaryFragment) data).get(i)).getFavoriteCount()));
                } else {
                    DiaryItemViewHolder.getFavoriteText(diaryItemViewHolder).setVisibility(View.GONE);
                }

                // The comments counter shows the value from getCategory when it is above zero.
                // getCategory must be non-null, because intValue is called on it.
                if (((PublicSewingDiaryItem) PublicSewingDiaryFragment.getSewingItems((PublicSewingDiaryFragment) data).get(i)).getCategory().intValue() > 0) {
                    DiaryItemViewHolder.getCommentsText(diaryItemViewHolder).setText(String.valueOf(((PublicSewingDiaryItem) PublicSewingDiaryFragment.getSewingItems((PublicSewingDiaryFragment) data).get(i)).getCategory()));
                    DiaryItemViewHolder.getCommentsText(diaryItemViewHolder).setVisibility(View.VISIBLE);
                } else {
                    DiaryItemViewHolder.getCommentsText(diaryItemViewHolder).setVisibility(View.GONE);
                }

                DiaryItemViewHolder.getTitle(diaryItemViewHolder).setText(((PublicSewingDiaryItem) PublicSewingDiaryFragment.getSewingItems((PublicSewingDiaryFragment) data).get(i)).getTitle());
                DiaryItemViewHolder.getTimestamp(diaryItemViewHolder).setText(((PublicSewingDiaryItem) PublicSewingDiaryFragment.getSewingItems((PublicSewingDiaryFragment) data).get(i)).getDescription());

                // The category image is made visible again, since an ad bound earlier on this
                // holder set it to GONE.
                DiaryItemViewHolder.getCategoryImage(diaryItemViewHolder).setVisibility(View.VISIBLE);

                // getPageCount selects the piece-type icon: 1 top, 2 jacket, 3 pants, 4 skirt, 5
                // dress, 6 baby, 7 accessoire, 8 other. Any other value loads no drawable into the
                // category image.
                switch (((PublicSewingDiaryItem) PublicSewingDiaryFragment.getSewingItems((PublicSewingDiaryFragment) data).get(i)).getPageCount()) {
                    case 1:
                        com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) data).getContext()).load(R.drawable.sewing_piece_type_top).into(DiaryItemViewHolder.getCategoryImage(diaryItemViewHolder));
                        break;
                    case 2:
                        com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) data).getContext()).load(R.drawable.sewing_piece_type_jacket).into(DiaryItemViewHolder.getCategoryImage(diaryItemViewHolder));
                        break;
                    case 3:
                        com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) data).getContext()).load(R.drawable.sewing_piece_type_pants).into(DiaryItemViewHolder.getCategoryImage(diaryItemViewHolder));
                        break;
                    case 4:
                        com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) data).getContext()).load(R.drawable.sewing_piece_type_skirt).into(DiaryItemViewHolder.getCategoryImage(diaryItemViewHolder));
                        break;
                    case 5:
                        com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) data).getContext()).load(R.drawable.sewing_piece_type_dress).into(DiaryItemViewHolder.getCategoryImage(diaryItemViewHolder));
                        break;
                    case 6:
                        com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) data).getContext()).load(R.drawable.sewing_piece_type_baby).into(DiaryItemViewHolder.getCategoryImage(diaryItemViewHolder));
                        break;
                    case 7:
                        com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) data).getContext()).load(R.drawable.sewing_piece_type_accessoire).into(DiaryItemViewHolder.getCategoryImage(diaryItemViewHolder));
                        break;
                    case 8:
                        com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) data).getContext()).load(R.drawable.sewing_piece_type_other).into(DiaryItemViewHolder.getCategoryImage(diaryItemViewHolder));
                        break;
                    default:
                        break;
                }

                // The author is looked up by the entry's getRating value. If no user is found,
                // user is null and the resulting exception is logged by the inner catch. The
                // translation step below still runs.
                User user = SyncManager.getInstance().getUser(((PublicSewingDiaryItem) PublicSewingDiaryFragment.getSewingItems((PublicSewingDiaryFragment) data).get(i)).getRating());
                try {
                    DiaryItemViewHolder.getUserName(diaryItemViewHolder).setText(user.getDisplayName());
                    // Unlike ads, regular rows make the photo view that is shown clickable and the
                    // hidden one not clickable.
                    if (user.getPhoto() != null) {
                        AppUtils.getInstance().loadImage(((PublicSewingDiaryFragment) data).getActivity(), DiaryItemViewHolder.getUserPhoto(diaryItemViewHolder), user.getPhoto(), true, false, false, true, R.drawable.profile_dummy, null, null, null);
                        DiaryItemViewHolder.getUserPhoto(diaryItemViewHolder).setVisibility(View.VISIBLE);
                        DiaryItemViewHolder.getUserPhoto(diaryItemViewHolder).setClickable(true);
                        DiaryItemViewHolder.getUserPhotoDummy(diaryItemViewHolder).setVisibility(View.GONE);
                        DiaryItemViewHolder.getUserPhotoDummy(diaryItemViewHolder).setClickable(false);
                    } else {
                        DiaryItemViewHolder.getUserPhotoDummy(diaryItemViewHolder).setVisibility(View.VISIBLE);
                        DiaryItemViewHolder.getUserPhotoDummy(diaryItemViewHolder).setClickable(true);
                        DiaryItemViewHolder.getUserPhoto(diaryItemViewHolder).setVisibility(View.GONE);
                        DiaryItemViewHolder.getUserPhoto(diaryItemViewHolder).setClickable(false);
                    }

                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }

                try {
                    // The translate action appears when AppUtils reports German and a German
                    // translation exists, or when it does not report German and an English
                    // translation exists. Otherwise both translate views are hidden. The icon is
                    // chosen by calling isGerman again, so the first branch loads
                    // translate_de_inactive and the second translate_en_inactive.
                    if (AppUtils.getInstance().isGerman() && ((PublicSewingDiaryItem) PublicSewingDiaryFragment.getSewingItems((PublicSewingDiaryFragment) data).get(i)).hasGermanTranslation()) {
                        DiaryItemViewHolder.getTranslateIcon(diaryItemViewHolder).setVisibility(View.VISIBLE);
                        DiaryItemViewHolder.getTranslateWordView(diaryItemViewHolder).setVisibility(View.VISIBLE);
                        com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) data).getContext()).load((AppUtils.getInstance().isGerman() ? R.drawable.translate_de_inactive : R.drawable.translate_en_inactive)).into(DiaryItemViewHolder.getTranslateIcon(diaryItemViewHolder));
                    } else if (!AppUtils.getInstance().isGerman() && ((PublicSewingDiaryItem) PublicSewingDiaryFragment.getSewingItems((PublicSewingDiaryFragment) data).get(i)).hasEnglishTranslation()) {
                        DiaryItemViewHolder.getTranslateIcon(diaryItemViewHolder).setVisibility(View.VISIBLE);
                        DiaryItemViewHolder.getTranslateWordView(diaryItemViewHolder).setVisibility(View.VISIBLE);
                        com.bumptech.glide.Glide.with(((PublicSewingDiaryFragment) data).getContext()).load((AppUtils.getInstance().isGerman() ? R.drawable.translate_de_inactive : R.drawable.translate_en_inactive)).into(DiaryItemViewHolder.getTranslateIcon(diaryItemViewHolder));
                    } else {
                        DiaryItemViewHolder.getTranslateIcon(diaryItemViewHolder).setVisibility(View.GONE);
                        DiaryItemViewHolder.getTranslateWordView(diaryItemViewHolder).setVisibility(View.GONE);
                    }

                } catch (Exception exception) {
                    AppResourceHolder.getInstance().logException(exception);
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Chat-mode constructor: mode 0, with the activity as host.
     */
    public ChatAndDiaryAdapter(ChatActivity chatActivity) {
        this(0, chatActivity);
    }

    /**
     * Diary-mode constructor: mode 1, with the fragment as host. Any other non-zero mode would
     * behave the same, since only 0 is tested.
     */
    public ChatAndDiaryAdapter(PublicSewingDiaryFragment publicSewingDiaryFragment) {
        this(1, publicSewingDiaryFragment);
    }
}
