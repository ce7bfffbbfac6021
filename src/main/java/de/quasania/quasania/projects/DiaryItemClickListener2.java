/*
 * Routes taps on a swipeable diary-item screen to one of several actions, picked by the type code
 * given at construction, and every action works on the shared SwipableDiaryItemFragment. On items
 * owned by someone else, favorite and like taps flip the fragment's pinned or liked flag and
 * adjust its counter. They also write the new value to the item and SyncManager, then refresh the
 * matching view. On the viewer's own items, those same taps only report how many people favored
 * the item or open the list of liking users. The other codes post work to the scroll view, open a
 * new comment, reload offline comments, or build a share dialog or an edit/publish dialog. They
 * can also start a content report, open the owner's account, or show a truncated title in full.
 * Most branches wrap their work in try blocks that log failures through AppResourceHolder and then
 * end the click.
 */
package de.quasania.quasania.projects;

import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.user.ReportContentActivity;
import de.quasania.quasania.user.UserAccountActivity;
import de.quasania.quasania.user.UserListOverlayActivity;

import app.dialog.DialogDismissClickListener;
import app.dialog.ViewClickHandler;

import androidx.appcompat.app.AlertDialog;

import app.log.AppResourceHolder;

import app.sync.AppUtils;
import app.sync.SyncManager;

import java.util.ArrayList;

/**
 * Instances differ only by their type code, which fixes the single branch that onClick runs for
 * every tap.
 */
public final class DiaryItemClickListener2 implements View.OnClickListener {

    /**
     * Branch selector for onClick: 0 favorite, 1 like, 2 posts to the scroll view, 3 new comment,
     * 4 reload comments, 5 share dialog, 6 edit/publish dialog, 7 report, 8 owner account, and any
     * other value shows the full title.
     */
    public final int type;

    /**
     * Screen whose fields (item, pinned, liked, counters, id lists, views) are read and changed
     * directly; the listener keeps no state of its own beyond this reference and the type.
     */
    public final SwipableDiaryItemFragment fragment;

    public DiaryItemClickListener2(SwipableDiaryItemFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SwipableDiaryItemFragment swipableDiaryItemFragment = this.fragment;
        // Both start true, so a null or false current flag toggles to true; each is cleared only
        // when the matching fragment flag is currently true.
        boolean newLike = true;
        boolean newFavorite = true;
        switch (this.type) {
            case 0: {
                SewingItemSource sewingItemSource = swipableDiaryItemFragment.item;
                // Items of other users can be favored; for own items only the favorite count is shown
                if (!(sewingItemSource instanceof Project) && (!(sewingItemSource instanceof PublicSewingDiaryItem) || sewingItemSource.getRating() == null || !swipableDiaryItemFragment.item.getRating().equals(SyncManager.getInstance().getUserKey()))) {
                    // Set before the try block, so the flag is already raised even when the toggle
                    // below throws.
                    swipableDiaryItemFragment.commentsChanged = true;
                    try {
                        // A null pinned value counts as not favored, so a tap on an unknown state
                        // favors the item.
                        if (swipableDiaryItemFragment.pinned != null && swipableDiaryItemFragment.pinned.booleanValue()) {
                            newFavorite = false;
                        }
                        swipableDiaryItemFragment.pinned = Boolean.valueOf(newFavorite);
                        ((PublicSewingDiaryItem) swipableDiaryItemFragment.item).setMyFavorite(swipableDiaryItemFragment.pinned);
                        SyncManager.getInstance().setProjectFavorite((PublicSewingDiaryItem) swipableDiaryItemFragment.item, swipableDiaryItemFragment.pinned);
                        // String.format puts the item title into either the favored or the
                        // unfavored message, chosen from the new pinned value.
                        Toast.makeText(swipableDiaryItemFragment.getContext(), String.format(swipableDiaryItemFragment.getString(swipableDiaryItemFragment.pinned.booleanValue() ? R.string.public_sewing_diary_you_favored_item : R.string.public_sewing_diary_you_unfavored_item), swipableDiaryItemFragment.item.getTitle()), 0).show();
                        // The counter is adjusted locally instead of reloaded: unfavoring at 3
                        // gives 2, unfavoring at 0 stays 0 so the count never goes negative, and
                        // favoring always adds one.
                        if (!swipableDiaryItemFragment.pinned.booleanValue()) {
                            int favoriteCount = swipableDiaryItemFragment.favoriteCount;
                            if (favoriteCount > 0) {
                                swipableDiaryItemFragment.favoriteCount = favoriteCount - 1;
                            }
                        } else {
                            swipableDiaryItemFragment.favoriteCount++;
                        }
                        swipableDiaryItemFragment.updateFavoriteView();
                        return;
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                        return;
                    }
                }
                // Reached for the viewer's own items: a count of 0 and a count of 1 each use a
                // fixed message, and anything higher formats the number, so 5 yields the
                // multiple-favorites text with 5.
                int favoriteCount = swipableDiaryItemFragment.favoriteCount;
                if (favoriteCount == 0) {
                    Toast.makeText(swipableDiaryItemFragment.getContext(), R.string.public_sewing_diary_detailed_view_toast_no_one_favored_item, 0).show();
                    return;
                } else if (favoriteCount == 1) {
                    Toast.makeText(swipableDiaryItemFragment.getContext(), R.string.public_sewing_diary_detailed_view_toast_one_favored_item, 0).show();
                    return;
                } else {
                    Toast.makeText(swipableDiaryItemFragment.getContext(), String.format(swipableDiaryItemFragment.getString(R.string.public_sewing_diary_detailed_view_toast_multiple_favored_item), Integer.valueOf(swipableDiaryItemFragment.favoriteCount)), 0).show();
                    return;
                }
            }
            case 1: {
                SewingItemSource sewingItemSource = swipableDiaryItemFragment.item;
                // Items of other users can be liked; for own items the liking users are listed
                if (!(sewingItemSource instanceof Project) && (!(sewingItemSource instanceof PublicSewingDiaryItem) || sewingItemSource.getRating() == null || !swipableDiaryItemFragment.item.getRating().equals(SyncManager.getInstance().getUserKey()))) {
                    swipableDiaryItemFragment.commentsChanged = true;
                    try {
                        // A null liked value counts as not liked, so the tap likes the item.
                        if (swipableDiaryItemFragment.liked != null && swipableDiaryItemFragment.liked.booleanValue()) {
                            newLike = false;
                        }
                        swipableDiaryItemFragment.liked = Boolean.valueOf(newLike);
                        ((PublicSewingDiaryItem) swipableDiaryItemFragment.item).setMyLike(swipableDiaryItemFragment.liked);
                        SyncManager.getInstance().setProjectLike((PublicSewingDiaryItem) swipableDiaryItemFragment.item, swipableDiaryItemFragment.liked);
                        // Only a new like shows a toast; unliking is silent, unlike the favorite
                        // branch, which announces both directions.
                        if (swipableDiaryItemFragment.liked.booleanValue()) {
                            Toast.makeText(swipableDiaryItemFragment.getContext(), String.format(swipableDiaryItemFragment.getString(R.string.public_sewing_diary_you_liked_item), swipableDiaryItemFragment.item.getTitle()), 0).show();
                        }
                        // The same clamped bookkeeping as favorites: unliking at 1 gives 0,
                        // unliking at 0 stays 0, and liking adds one.
                        if (!swipableDiaryItemFragment.liked.booleanValue()) {
                            int likeCount = swipableDiaryItemFragment.likeCount;
                            if (likeCount > 0) {
                                swipableDiaryItemFragment.likeCount = likeCount - 1;
                            }
                        } else {
                            swipableDiaryItemFragment.likeCount++;
                        }
                        swipableDiaryItemFragment.updateLikeView();
                        return;
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                        return;
                    }
                }
                // On the viewer's own items, commentIds serves as the liker list. A zero likeCount
                // or an empty list falls through to the "no one liked" toast. A null list with a
                // nonzero count gives the limited-functionality toast. Otherwise the user list
                // opens, so a count of 2 with ids [7, 9] opens the overlay.
                if (swipableDiaryItemFragment.likeCount != 0) {
                    ArrayList<Integer> likerIds = swipableDiaryItemFragment.commentIds;
                    if (likerIds == null || likerIds.size() != 0) {
                        if (swipableDiaryItemFragment.commentIds == null) {
                            Toast.makeText(swipableDiaryItemFragment.getContext(), R.string.fail_no_internet_limited_functionality, 0).show();
                            return;
                        }
                        try {
                            Intent intent = new Intent(swipableDiaryItemFragment.getContext(), (Class<?>) UserListOverlayActivity.class);
                            // The overlay reads these extras by key: mode 0, the liking-users
                            // header and the id list.
                            intent.putExtra("mode", 0);
                            intent.putExtra("headerText", swipableDiaryItemFragment.getString(R.string.user_list_sewing_piece_liking_users));
                            intent.putExtra("userList", swipableDiaryItemFragment.commentIds);
                            ArrayList<Integer> highlightIds = swipableDiaryItemFragment.highlightProjectLikerIds;
                            // The highlight extra is added only when there are ids, so the overlay
                            // gets no highlight key for a null or empty list.
                            if (highlightIds != null && highlightIds.size() > 0) {
                                intent.putExtra("highlight", swipableDiaryItemFragment.highlightProjectLikerIds);
                            }
                            swipableDiaryItemFragment.startActivity(intent);
                            return;
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                            return;
                        }
                    }
                }
                Toast.makeText(swipableDiaryItemFragment.getContext(), R.string.public_sewing_diary_detailed_view_toast_no_one_liked_item, 0).show();
                return;
            }
            case 2: {
                int defaultType = SwipableDiaryItemFragment.DEFAULT_TYPE;
                swipableDiaryItemFragment.getClass();
                try {
                    // The fragment's work is queued on the scroll view and runs after the current
                    // click has finished; any exception is dropped without logging.
                    swipableDiaryItemFragment.scrollView.post(new androidx.activity.b_2(26, swipableDiaryItemFragment));
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            case 3: {
                int defaultType = SwipableDiaryItemFragment.DEFAULT_TYPE;
                // Unlike the other branches, this call has no try block around it.
                swipableDiaryItemFragment.openNewComment(null);
                return;
            }
            case 4: {
                int defaultType = SwipableDiaryItemFragment.DEFAULT_TYPE;
                swipableDiaryItemFragment.getClass();
                try {
                    // Comments reload only when they are marked offline and the device now reports
                    // being online; in every other case the tap does nothing.
                    if (swipableDiaryItemFragment.commentsOffline && AppUtils.getInstance().isOnline()) {
                        swipableDiaryItemFragment.loadComments();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    return;
                }
            }
            case 5: {
                int defaultType = SwipableDiaryItemFragment.DEFAULT_TYPE;
                swipableDiaryItemFragment.getClass();
                try {
                    String link;
                    // The link is a base address picked by AppUtils.isGerman(), then "diary/",
                    // then the item's identifier. Public items use getProjectIdentifier(), and any
                    // other item is cast to Project and uses getIdentifier().
                    if (swipableDiaryItemFragment.item instanceof PublicSewingDiaryItem) {
                        StringBuilder linkBuilder = new StringBuilder();
                        AppUtils.getInstance().getClass();
                        linkBuilder.append(AppUtils.isGerman() ? "https://app.sewing-diary.example/" : "https://app.sewing-journal.example/");
                        linkBuilder.append("diary/");
                        linkBuilder.append(((PublicSewingDiaryItem) swipableDiaryItemFragment.item).getProjectIdentifier());
                        link = linkBuilder.toString();
                    } else {
                        StringBuilder linkBuilder = new StringBuilder();
                        AppUtils.getInstance().getClass();
                        linkBuilder.append(AppUtils.isGerman() ? "https://app.sewing-diary.example/" : "https://app.sewing-journal.example/");
                        linkBuilder.append("diary/");
                        linkBuilder.append(((Project) swipableDiaryItemFragment.item).getIdentifier());
                        link = linkBuilder.toString();
                    }
                    // Inflated with a null parent, so the layout's own root parameters are not
                    // applied and the dialog window decides the size.
                    View dialogView = swipableDiaryItemFragment.getLayoutInflater().inflate(R.layout.dialog_share, null);
                    ImageView copyImage = (ImageView) dialogView.findViewById(R.id.share_option_copy_img);
                    com.bumptech.glide.Glide.with(swipableDiaryItemFragment.getActivity()).load(R.drawable.copy_bold).into(copyImage);
                    ImageView shareImage = (ImageView) dialogView.findViewById(R.id.share_option_share_with_app_img);
                    com.bumptech.glide.Glide.with(swipableDiaryItemFragment.getActivity()).load(R.drawable.share_with_app).into(shareImage);
                    ImageView messageImage = (ImageView) dialogView.findViewById(R.id.share_option_message_img);
                    com.bumptech.glide.Glide.with(swipableDiaryItemFragment.getActivity()).load(R.drawable.message).into(messageImage);
                    ((TextView) dialogView.findViewById(R.id.share_text)).setText(link);
                    ((TextView) dialogView.findViewById(R.id.share_header)).setText(R.string.share_header_diary_link);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(swipableDiaryItemFragment.getActivity());
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.setTitle(null);
                    dialogBuilder.setCancelable(true);
                    AlertDialog dialog = dialogBuilder.create();
                    // All three options share the same link and dialog, and the trailing code 0, 1
                    // or 2 selects copy, message or system share in ShareOptionClickListener.
                    dialogView.findViewById(R.id.share_option_copy).setOnClickListener(new ShareOptionClickListener(swipableDiaryItemFragment, link, dialog, 0));
                    dialogView.findViewById(R.id.share_option_message).setOnClickListener(new ShareOptionClickListener(swipableDiaryItemFragment, link, dialog, 1));
                    dialogView.findViewById(R.id.share_option_share_with_app).setOnClickListener(new ShareOptionClickListener(swipableDiaryItemFragment, link, dialog, 2));
                    dialog.show();
                    try {
                        // The 320 dp width is applied to the window after show(); if this throws,
                        // the dialog keeps its default size and nothing is logged.
                        dialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(320), -2);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    return;
                }
            }
            case 6: {
                int defaultType = SwipableDiaryItemFragment.DEFAULT_TYPE;
                swipableDiaryItemFragment.getClass();
                try {
                    SewingItemSource sewingItemSource = swipableDiaryItemFragment.item;
                    // Published means a Project that reports isPublished() and has a getId3()
                    // above 0, or any PublicSewingDiaryItem. For example, a published Project
                    // whose getId3() is null counts as unpublished and gets the publish label and
                    // icon.
                    boolean published = ((sewingItemSource instanceof Project) && ((Project) sewingItemSource).isPublished() && ((Project) swipableDiaryItemFragment.item).getId3() != null && ((Project) swipableDiaryItemFragment.item).getId3().intValue() > 0) || (swipableDiaryItemFragment.item instanceof PublicSewingDiaryItem);
                    View dialogView = swipableDiaryItemFragment.getLayoutInflater().inflate(R.layout.fragment_swipable_diary_item_pencil_dialog, null);
                    TextView headerText = (TextView) dialogView.findViewById(R.id.swipable_diary_item_pencil_dialog_header);
                    Button button = (Button) dialogView.findViewById(R.id.swipable_diary_item_pencil_dialog_cancel);
                    TextView publishText = (TextView) dialogView.findViewById(R.id.swipable_diary_item_pencil_dialog_hide_publish_text);
                    ImageView publishImage = (ImageView) dialogView.findViewById(R.id.swipable_diary_item_pencil_dialog_hide_publish_img);
                    headerText.setText(swipableDiaryItemFragment.item.getTitle());
                    publishText.setText(published ? R.string.project_diary_pencil_dialog_unpublish : R.string.project_diary_pencil_dialog_publish);
                    com.bumptech.glide.Glide.with(swipableDiaryItemFragment.getContext()).load(published ? R.drawable.public_sewing_item_published_no : R.drawable.public_sewing_item_published_yes).into(publishImage);
                    com.bumptech.glide.Glide.with(swipableDiaryItemFragment.getContext()).load(R.drawable.pencil_red).into((ImageView) dialogView.findViewById(R.id.swipable_diary_item_pencil_dialog_edit_img));
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(swipableDiaryItemFragment.getContext());
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.setTitle(null);
                    // Not cancelable, so a back press or an outside tap leaves the dialog open;
                    // the cancel button gets a dismiss listener, and the edit and publish handlers
                    // receive the dialog.
                    dialogBuilder.setCancelable(false);
                    AlertDialog dialog = dialogBuilder.create();
                    dialogView.findViewById(R.id.swipable_diary_item_pencil_dialog_edit).setOnClickListener(new ViewClickHandler(swipableDiaryItemFragment, 20, dialog));
                    // The toggle handler gets the same published value that chose the label and
                    // icon, so all three agree.
                    dialogView.findViewById(R.id.swipable_diary_item_pencil_dialog_hide_publish).setOnClickListener(new PublishToggleListener(swipableDiaryItemFragment, published, dialog));
                    button.setOnClickListener(new DialogDismissClickListener(dialog, 26));
                    dialog.show();
                    try {
                        dialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(300), -2);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    return;
                }
            }
            case 7: {
                int defaultType = SwipableDiaryItemFragment.DEFAULT_TYPE;
                swipableDiaryItemFragment.getClass();
                try {
                    // The cast assumes a public item; for any other item it throws, the exception
                    // is logged, and no report screen opens.
                    PublicSewingDiaryItem publicSewingDiaryItem = (PublicSewingDiaryItem) swipableDiaryItemFragment.item;
                    Intent intent = new Intent(swipableDiaryItemFragment.getContext(), (Class<?>) ReportContentActivity.class);
                    // The owner is looked up through getRating().intValue(), so a null rating
                    // throws here and is logged instead of opening the report.
                    intent.putExtra("extraInfo", "User: " + SyncManager.getInstance().getUser(publicSewingDiaryItem.getRating().intValue()).getUsername() + " (" + publicSewingDiaryItem.getRating() + "), Item: " + publicSewingDiaryItem.getTitle());
                    intent.putExtra("subjectKind", "project");
                    intent.putExtra("id", publicSewingDiaryItem.getDiaryId());
                    // Started through the context rather than the fragment, unlike the other
                    // activity launches in this listener.
                    swipableDiaryItemFragment.getContext().startActivity(intent);
                    return;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    return;
                }
            }
            case 8: {
                int defaultType = SwipableDiaryItemFragment.DEFAULT_TYPE;
                swipableDiaryItemFragment.getClass();
                try {
                    Intent intent = new Intent(swipableDiaryItemFragment.getContext(), (Class<?>) UserAccountActivity.class);
                    Bundle bundle = new Bundle();
                    // The owner id travels as an int under "userId" in a bundle merged into the
                    // intent.
                    bundle.putInt("userId", swipableDiaryItemFragment.ownerId);
                    intent.putExtras(bundle);
                    swipableDiaryItemFragment.startActivity(intent);
                    return;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    return;
                }
            }
            default: {
                int defaultType = SwipableDiaryItemFragment.DEFAULT_TYPE;
                swipableDiaryItemFragment.getClass();
                try {
                    // getLayout() is null until the TextView has been laid out, and in that case
                    // the tap does nothing.
                    Layout layout = swipableDiaryItemFragment.titleText.getLayout();
                    if (layout != null) {
                        int lineCount = layout.getLineCount();
                        // Show the full title only when its last line is ellipsized
                        if (lineCount > 0 && layout.getEllipsisCount(lineCount - 1) > 0) {
                            Toast.makeText(swipableDiaryItemFragment.getContext(), swipableDiaryItemFragment.item.getTitle(), 0).show();
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    return;
                }
            }
        }
    }
}
