/*
 * Handles taps on the controls of one row in the public sewing diary list, with the action number
 * fixed at construction choosing what the tap does: share, open, favorite, like, report, or show
 * the author's profile. Every branch looks up the row's item at click time from the fragment's
 * sewingItems list, using the holder's current adapter position. Items that are ads mostly pass
 * the click on to the ad's own listener. Exceptions are logged through AppResourceHolder and
 * swallowed, and the favorite and like branches hide their counter text when that happens.
 */
package de.quasania.quasania.projects;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;
import de.quasania.quasania.commercial.PublicSewingDiaryItemAd;
import de.quasania.quasania.user.ReportContentActivity;
import de.quasania.quasania.user.UserAccountActivity;
import adapters.ChatAndDiaryAdapter;
import app.dialog.AlertDialogBuilder;
import androidx.appcompat.app.AlertDialog;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

/**
 * One instance is created per control and action, and its two fields never change afterwards.
 */
public final class DiaryItemActionListener implements View.OnClickListener {
    /**
     * 0 shares the item, 1 opens it with comments, 2 toggles the favorite, 3 toggles the like, 4
     * opens it, 5 reports it or explains the ad, 6 opens the author's profile, and any other value
     * opens the item the same way as 4.
     */
    public final int action;
    /**
     * The holder supplies the adapter, the row position and the icon and counter views that the
     * favorite and like branches update in place.
     */
    public final DiaryItemViewHolder holder;

    public DiaryItemActionListener(DiaryItemViewHolder holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // Every branch casts adapter.data to PublicSewingDiaryFragment inside a try, so data of
        // any other type only gets logged and the tap does nothing.
        final ChatAndDiaryAdapter adapter = holder.adapterContext;
        boolean openComment;
        boolean itemIsAd;
        PublicSewingDiaryFragment fragment;
        switch (action) {
            case 0:
                try {
                    fragment = (PublicSewingDiaryFragment) adapter.data;
                    // The link is one of two base addresses, chosen by isGerman(),
                    // followed by "diary/" and the item's share id. For example, share id abc12
                    // ends in "/diary/abc12".
                    final String projectIdentifier = (AppUtils.getInstance().isGerman() ? "https://app.sewing-diary.example/" : "https://app.sewing-journal.example/") + "diary/" + ((PublicSewingDiaryItem) fragment.sewingItems.get(holder.getAdapterPosition())).getProjectIdentifier();
                    AlertDialog shareDialog;
                    // The layout is inflated with a null parent because the dialog built below
                    // becomes its container.
                    View dialogView = fragment.getLayoutInflater().inflate(R.layout.dialog_share, null);
                    final ImageView shareOptionCopy = dialogView.findViewById(R.id.share_option_copy_img);
                    Glide.with(fragment.getActivity()).load(R.drawable.copy_bold).into(shareOptionCopy);
                    final ImageView shareOptionShareWithApp = dialogView.findViewById(R.id.share_option_share_with_app_img);
                    Glide.with(fragment.getActivity()).load(R.drawable.share_with_app).into(shareOptionShareWithApp);
                    final ImageView shareOptionMessage = dialogView.findViewById(R.id.share_option_message_img);
                    Glide.with(fragment.getActivity()).load(R.drawable.message).into(shareOptionMessage);
                    ((TextView) dialogView.findViewById(R.id.share_text)).setText(projectIdentifier);
                    ((TextView) dialogView.findViewById(R.id.share_header)).setText(R.string.share_header_diary_link);
                    AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getActivity());
                    builder.setView(dialogView);
                    builder.setTitle(null);
                    builder.setCancelable(true);
                    shareDialog = builder.create();
                    // Each share option gets its own listener carrying the same link and dialog;
                    // the last argument, 0, 1 or 2, tells the three apart.
                    dialogView.findViewById(R.id.share_option_copy).setOnClickListener(new DiaryItemActionListener2(holder, projectIdentifier, shareDialog, 0));
                    dialogView.findViewById(R.id.share_option_message).setOnClickListener(new DiaryItemActionListener2(holder, projectIdentifier, shareDialog, 1));
                    dialogView.findViewById(R.id.share_option_share_with_app).setOnClickListener(new DiaryItemActionListener2(holder, projectIdentifier, shareDialog, 2));
                    // The dialog is shown before its window is resized, because the size is
                    // applied to the window the dialog has created. The size is 320 dp wide and as
                    // tall as the content needs; if sizing fails, the dialog keeps its default
                    // size.
                    shareDialog.show();
                    try {
                        shareDialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(320), WindowManager.LayoutParams.WRAP_CONTENT);
                    } catch (Exception ignored) {
                    }
                    return;
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                    return;
                }
            case 1:
                try {
                    fragment = (PublicSewingDiaryFragment) adapter.data;
                    // A tapped ad handles the click itself, so the item is not opened.
                    if (fragment.sewingItems.get(holder.getAdapterPosition()) instanceof PublicSewingDiaryItemAd) {
                        ((PublicSewingDiaryItemAd) fragment.sewingItems.get(holder.getAdapterPosition())).getOnClickListener(fragment.requireContext()).onClick(view);
                    } else {
                        // true asks openDiaryItem to open the item with its comments, unlike case
                        // 4 and the default branch.
                        openComment = true;
                        ChatAndDiaryAdapter.openDiaryItem(adapter, holder.getAdapterPosition(), openComment);
                    }
                    return;
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                    return;
                }
            case 2:
                try {
                    fragment = (PublicSewingDiaryFragment) adapter.data;
                    // The lookup has its own try so that a failure can hide the favorite count
                    // before returning, and so that the fragment is known to be set in the block
                    // below.
                    itemIsAd = fragment.sewingItems.get(holder.getAdapterPosition()) instanceof PublicSewingDiaryItemAd;
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                    holder.favoriteText.setVisibility(View.GONE);
                    return;
                }
                try {
                    if (itemIsAd) {
                        ((PublicSewingDiaryItemAd) fragment.sewingItems.get(holder.getAdapterPosition())).getOnClickListener(fragment.requireContext()).onClick(view);
                        return;
                    }

                    // The new state is the inverse of the current one. For example, isMyFavorite
                    // false gives favorite true, which shows the pinned-active icon and the "you
                    // favored" toast. The local flag is set before syncing so the row reflects the
                    // change at once.
                    boolean favorite = !((PublicSewingDiaryItem) fragment.sewingItems.get(holder.getAdapterPosition())).isMyFavorite();
                    ((PublicSewingDiaryItem) fragment.sewingItems.get(holder.getAdapterPosition())).setMyFavorite(favorite);
                    SyncManager.getInstance().setProjectFavorite(((PublicSewingDiaryItem) fragment.sewingItems.get(holder.getAdapterPosition())), favorite);

                    Glide.with(fragment.requireContext()).load(favorite ? R.drawable.public_sewing_item_pinned_active : R.drawable.favorite_heart_inactive_add).into(holder.favoriteIcon);
                    // The item's title is the only argument passed into the localized format
                    // string.
                    String toastMessage = String.format(fragment.getString(favorite ? R.string.public_sewing_diary_you_favored_item : R.string.public_sewing_diary_you_unfavored_item), ((PublicSewingDiaryItem) fragment.sewingItems.get(holder.getAdapterPosition())).getTitle());
                    Toast.makeText(fragment.requireContext(), toastMessage, Toast.LENGTH_SHORT).show();

                    // The count shows only when it is above zero and the item's getRating() equals
                    // the current user key. For example, a count of 3 on an item whose getRating()
                    // holds a different key stays hidden. The count is read after setMyFavorite
                    // and the sync call; this code does not change it itself.
                    if (((PublicSewingDiaryItem) fragment.sewingItems.get(holder.getAdapterPosition())).getFavoriteCount() > 0 && ((PublicSewingDiaryItem) fragment.sewingItems.get(holder.getAdapterPosition())).getRating().equals(SyncManager.getInstance().getUserKey())) {
                        holder.favoriteText.setVisibility(View.VISIBLE);
                        holder.favoriteText.setText(String.valueOf(((PublicSewingDiaryItem) fragment.sewingItems.get(holder.getAdapterPosition())).getFavoriteCount()));
                    } else {
                        holder.favoriteText.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                    holder.favoriteText.setVisibility(View.GONE);
                }
                return;
            case 3:
                try {
                    fragment = (PublicSewingDiaryFragment) adapter.data;
                    itemIsAd = fragment.sewingItems.get(holder.getAdapterPosition()) instanceof PublicSewingDiaryItemAd;
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                    holder.likeText.setVisibility(View.GONE);
                    return;
                }
                try {
                    if (itemIsAd) {
                        ((PublicSewingDiaryItemAd) fragment.sewingItems.get(holder.getAdapterPosition())).getOnClickListener(fragment.requireContext()).onClick(view);
                        return;
                    }

                    // The like toggle follows the same order as the favorite toggle: set locally,
                    // sync, then update the icon.
                    boolean liked = !((PublicSewingDiaryItem) fragment.sewingItems.get(holder.getAdapterPosition())).isMyLike();
                    ((PublicSewingDiaryItem) fragment.sewingItems.get(holder.getAdapterPosition())).setMyLike(liked);
                    SyncManager.getInstance().setProjectLike(((PublicSewingDiaryItem) fragment.sewingItems.get(holder.getAdapterPosition())), liked);

                    Glide.with(fragment.requireContext()).load(liked ? R.drawable.like_heart : R.drawable.public_sewing_item_liked_inactive).into(holder.likeIcon);
                    // A toast appears only when liking; removing a like happens without any
                    // message.
                    if (liked) {
                        String toastMessage = String.format(fragment.getString(R.string.public_sewing_diary_you_liked_item), ((PublicSewingDiaryItem) fragment.sewingItems.get(holder.getAdapterPosition())).getTitle());
                        Toast.makeText(fragment.requireContext(), toastMessage, Toast.LENGTH_SHORT).show();
                    }

                    // Unlike the favorite count, the like count is shown whenever it is above
                    // zero, with no check of the user key.
                    if (((PublicSewingDiaryItem) fragment.sewingItems.get(holder.getAdapterPosition())).getLikeCount() > 0) {
                        holder.likeText.setVisibility(View.VISIBLE);
                        holder.likeText.setText(String.valueOf(((PublicSewingDiaryItem) fragment.sewingItems.get(holder.getAdapterPosition())).getLikeCount()));
                    } else {
                        holder.likeText.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                    holder.likeText.setVisibility(View.GONE);
                }
                return;
            case 4:
                try {
                    fragment = (PublicSewingDiaryFragment) adapter.data;
                    if (fragment.sewingItems.get(holder.getAdapterPosition()) instanceof PublicSewingDiaryItemAd) {
                        ((PublicSewingDiaryItemAd) fragment.sewingItems.get(holder.getAdapterPosition())).getOnClickListener(fragment.requireContext()).onClick(view);
                    } else {
                        // false opens the item without jumping to its comments.
                        openComment = false;
                        ChatAndDiaryAdapter.openDiaryItem(adapter, holder.getAdapterPosition(), openComment);
                    }
                    return;
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                    return;
                }
            case 5:
                try {
                    fragment = (PublicSewingDiaryFragment) adapter.data;
                    itemIsAd = fragment.sewingItems.get(holder.getAdapterPosition()) instanceof PublicSewingDiaryItemAd;
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                    return;
                }
                try {
                    // For an ad, this control explains the ad instead of reporting it. Both the
                    // message and the positive button label depend on whether the user is
                    // subscribed.
                    if (itemIsAd) {
                        {
                            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.requireContext());
                            builder.setTitle(R.string.ad_info_title);
                            builder.setMessage(SyncManager.getInstance().isSubscribed() ? R.string.ad_info_text_supporting : R.string.ad_info_text_not_supporting);
                            // The positive button's listener is built from the constant 5 and the
                            // holder.
                            builder.setPositiveButton(SyncManager.getInstance().isSubscribed() ? R.string.ad_info_settings_button : R.string.learn_more, new com.facebook.login.d_2(5, holder));
                            // A null listener means the close button only dismisses the dialog.
                            builder.setNegativeButton(R.string.close_button, null);
                            builder.setCancelable(true);
                            builder.show();
                        }
                        return;
                    }
                    PublicSewingDiaryItem sewingDiaryItem = ((PublicSewingDiaryItem) fragment.sewingItems.get(holder.getAdapterPosition()));
                    Intent reportIntent = new Intent(fragment.requireContext(), ReportContentActivity.class);
                    // getRating() is used as a user id here. For example, rating 42, username u
                    // and title Dress give "User: u (42), Item: Dress".
                    reportIntent.putExtra("extraInfo", "User: " + SyncManager.getInstance().getUser(sewingDiaryItem.getRating().intValue()).getUsername() + " (" + sewingDiaryItem.getRating() + "), Item: " + sewingDiaryItem.getTitle());
                    reportIntent.putExtra("subjectKind", "project");
                    // The report screen receives the subject kind "project" and the item's diary
                    // id alongside the descriptive text.
                    reportIntent.putExtra("id", sewingDiaryItem.getDiaryId());
                    (fragment).requireContext().startActivity(reportIntent);
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
                return;
            case 6:
                try {
                    fragment = (PublicSewingDiaryFragment) adapter.data;
                    itemIsAd = fragment.sewingItems.get(holder.getAdapterPosition()) instanceof PublicSewingDiaryItemAd;
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                    return;
                }
                try {
                    if (itemIsAd) {
                        ((PublicSewingDiaryItemAd) fragment.sewingItems.get(holder.getAdapterPosition())).getOnClickListener(fragment.requireContext()).onClick(view);
                        return;
                    }

                    PublicSewingDiaryItem sewingDiaryItem = ((PublicSewingDiaryItem) fragment.sewingItems.get(holder.getAdapterPosition()));
                    Intent userProfileIntent = new Intent(fragment.requireContext(), UserAccountActivity.class);
                    Bundle extras = new Bundle();
                    // getRating() is unboxed into the "userId" extra; a null value would throw,
                    // and the catch below only logs it.
                    extras.putInt("userId", sewingDiaryItem.getRating());
                    userProfileIntent.putExtras(extras);
                    fragment.startActivity(userProfileIntent);
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
                return;
            // Any action number without its own case opens the item the same way as action 4.
            default:
                try {
                    fragment = (PublicSewingDiaryFragment) adapter.data;
                    if (fragment.sewingItems.get(holder.getAdapterPosition()) instanceof PublicSewingDiaryItemAd) {
                        ((PublicSewingDiaryItemAd) fragment.sewingItems.get(holder.getAdapterPosition())).getOnClickListener(fragment.requireContext()).onClick(view);
                    } else {
                        openComment = false;
                        ChatAndDiaryAdapter.openDiaryItem(adapter, holder.getAdapterPosition(), openComment);
                    }
                    return;
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                    return;
                }
        }
    }
}
