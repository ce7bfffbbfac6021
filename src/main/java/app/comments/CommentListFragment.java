/*
 * Shows the comments of one Commentable subject as a vertical list of inflated rows, each wired
 * with reply, like, translate, edit or report, and profile click handlers. setComments drops
 * replies whose parent is absent, cancels any running load, clears the rows, then either starts a
 * BackgroundTask2 over the remaining comments or shows a load error. addCommentView builds a
 * single row and, when its flag is set, inserts both the comment and the row after the parent's
 * existing replies so threads stay grouped. The host activity must implement
 * CommentStatusCallback, or attaching fails.
 */
package app.comments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account2.SyncSession;
import app.auth.BackgroundTask2;
import app.auth.MultiActionClickListener;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import app.core.PreloadDefaults;
import app.dialog.ViewClickHandler;
import app.dialog2.ClickDispatcher;
import app.imagegallery.ImageCardAdapter;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.visibility.VisibilityToggle;

import de.quasania.quasania.R;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.PublicSewingDiaryItem;
import de.quasania.quasania.user.User;
import de.quasania.quasania.views.LightFontTextView;
import de.quasania.quasania.views.NonScrollableGridView;
import de.quasania.quasania.views.RegularFontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.AppCompatButton;

/**
 * A fragment representing a list of Comment.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link CommentStatusCallback} interface.
 */
public class CommentListFragment extends Fragment implements PreloadDefaults {
    /**
     * Created in onCreateView and set non-cancelable, so it is null until the view exists.
     */
    public ProgressDialog progressDialog;
    /**
     * Kept in display order; it stays null with the no-argument constructor until onCreateView
     * creates an empty list.
     */
    public ArrayList<Comment> comments;
    // Base LinearLayout holding the Comment-Items
    public LinearLayout commentListLayout;
    // Map comment->view
    public final HashMap<Comment, View> commentViews = new HashMap<>();
    /**
     * Set in onAttach from the host context and cleared in onDetach, so it is null while detached.
     */
    public CommentStatusCallback listener;
    /**
     * Built in code rather than inflated; it is not added to any layout here.
     */
    public AppCompatButton showMoreButton;
    /**
     * Overwritten by every addCommentView call, so it refers to the edit icon of the most recently
     * built row.
     */
    public ImageView editIcon;
    public TextView noCommentsView;
    /**
     * The task started by the latest setComments; it is cancelled before a new one is created.
     */
    public BackgroundTask2 loadTask = null;
    /**
     * Remembered so that onCreateView shows the error again if the view is recreated after a
     * failed load.
     */
    public boolean loadFailed = false;
    /**
     * Cache for isNarrowScreen; null means the width has not been measured yet.
     */
    public Boolean narrowScreen = null;

    /**
     * Ids of comments drawn with the accent background; highlightComment replaces the set with one
     * holding a single id.
     */
    public HashSet<Integer> highlightedIds;

    public HashMap itemCache;

    /**
     * Applied to each row only when both this and paddingRight are set and greater than zero.
     */
    public Integer paddingLeft;
    public Integer paddingRight;

    /**
     * When true, no row shows the reply action, whatever the comment itself allows.
     */
    public boolean repliesDisabled = false;

    public Commentable subject;

    /**
     * Leaves comments and subject null; onCreateView creates the list, and subject stays null
     * until setComments supplies one.
     */
    public CommentListFragment() {
    }

    public CommentListFragment(Commentable subject) {
        super();
        comments = new ArrayList<>();
        this.subject = subject;
    }


    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Passes the application context to the login session on every resume. Any exception, for
     * example from a missing activity, is swallowed without logging.
     */
    @Override
    public final void onResume() {
        super.onResume();

        try {
            SyncSession loginSession = SyncSession.getLoginSession();
            Context context = getActivity().getApplicationContext();
            loginSession.initContext(context);
        } catch (Exception e) {
        }
    }

    /**
     * Inflates the list container and builds the show-more button and the progress dialog. Until
     * comments arrive, the empty-state view shows the loading text, or the error text if an
     * earlier load failed.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_list, container, false);

        commentListLayout = view.findViewById(R.id.commentlist_ll_comments);
        noCommentsView = view.findViewById(R.id.commentlist_no_comments_to_show);

        ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), R.style.Widget_AppCompat_Button_Borderless_Colored);
        showMoreButton = new AppCompatButton(cw, null, R.style.Widget_AppCompat_Button_Borderless_Colored);
        showMoreButton.setText(R.string.comments_show_more_comments);
        showMoreButton.setOnClickListener(new ClickDispatcher(7, this));
        progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progressDialog.setCancelable(false);

        // set comment list to empty list if not set yet, e.g. for first call
        if (comments == null) {
            comments = new ArrayList<>();
        }

        if (loadFailed) {
            showLoadError();
        } else {
            noCommentsView.setText(R.string.comments_loading);
            noCommentsView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Fails fast with a RuntimeException when the host context does not implement
     * CommentStatusCallback.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CommentStatusCallback) {
            listener = (CommentStatusCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCommentListFragmentInteractionListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }


    public final int getCommentCount() {
        return comments == null ? 0 : comments.size();
    }

    /**
     * A null comment does nothing. Otherwise the background of every row already shown is reset to
     * transparent, only the given id is marked, and its row is added with thread-aware insertion.
     * A failure while resetting is logged, and highlighting still goes ahead.
     */
    public final void highlightComment(Comment comment) {
        if (comment != null) {
            try {
                for (View view : commentViews.values()) {
                    View itemLayout = view.findViewById(R.id.commentlistitem_background);
                    itemLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
            highlightedIds = new HashSet<>();
            highlightedIds.add(comment.getId2());
            addCommentView(comment, true);
        }
    }

    /**
     * Inflates one row and fills it only when SyncManager knows the author; otherwise no row is
     * added. Reply, like and translate actions are wired only for non-sticky comments on a User,
     * PublicSewingDiaryItem or Project. Any exception is logged and the row is dropped.
     */
    public final void addCommentView(Comment comment, boolean addFollowerUsers) {
        try {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View commentLayout = inflater.inflate(R.layout.comment, commentListLayout, false);

            if (paddingLeft != null && paddingLeft > 0 && paddingRight != null && paddingRight > 0) {
                commentLayout.setPadding(paddingLeft, 0, paddingRight, 0);
            }

            // The loading or empty text is hidden as soon as any comment is processed, even one
            // whose author is unknown and that gets no row.
            if (noCommentsView.getVisibility() == View.VISIBLE) {
                noCommentsView.setVisibility(View.GONE);
            }

            User followerUser = SyncManager.getInstance().getUser(comment.getAuthor());

            if (followerUser != null) {
                LinearLayout itemLayout = commentLayout.findViewById(R.id.commentlistitem_background);
                RegularFontTextView userNameTextView = commentLayout.findViewById(R.id.commentlistitem_tv_user_name);
                LightFontTextView commentDateTextView = commentLayout.findViewById(R.id.commentlistitem_tv_timestamp);
                LightFontTextView commentDateUpdatedTextView = commentLayout.findViewById(R.id.commentlistitem_tv_timestamp_updated);
                RegularFontTextView commentTextView = commentLayout.findViewById(R.id.commentlist_tv_comment);
                ImageView profilePhotoImageView = commentLayout.findViewById(R.id.commentlistitem_iv_user_photo);
                Glide.with(getContext()).load(R.drawable.profile_dummy).into(profilePhotoImageView);
                ImageView profilePhotoImageViewBorder = commentLayout.findViewById(R.id.commentlistitem_iv_user_photo_border);
                ImageView profilePhotoImageViewDummy = commentLayout.findViewById(R.id.commentlistitem_iv_user_photo_dummy);
                Glide.with(getContext()).load(R.drawable.profile_dummy).into(profilePhotoImageViewDummy);

                editIcon = commentLayout.findViewById(R.id.commentlist_iv_edit_comment);
                TextView editIconWord = commentLayout.findViewById(R.id.commentlist_iv_edit_comment_word);
                Glide.with(getContext()).load(R.drawable.pencil_red).into(editIcon);

                RelativeLayout editLayout = commentLayout.findViewById(R.id.commentlistitem_rl_edit_comment);
                TextView replyIcon = commentLayout.findViewById(R.id.commentlistitem_reply);

                ImageView likeIcon = commentLayout.findViewById(R.id.commentlist_rl_header_like_comment);
                TextView likeIconWord = commentLayout.findViewById(R.id.commentlist_rl_header_like_comment_word);
                ImageView translationIcon = commentLayout.findViewById(R.id.commentlist_rl_header_translate);
                TextView translationIconWord = commentLayout.findViewById(R.id.commentlist_rl_header_translate_word);


                // Only ids in highlightedIds get the accent colour; every other row, and all rows
                // when the set is null, is transparent.
                if (highlightedIds != null) {
                    if (highlightedIds.contains(comment.getId2())) {
                        itemLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccentHighlyTransparent));
                    } else {
                        itemLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                    }
                } else {
                    itemLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                }

                if (!comment.isSticky() && (subject instanceof User || subject instanceof PublicSewingDiaryItem || subject instanceof Project)) {

                    if (!repliesDisabled && !comment.isNoRepliesAllowed()) {
                        replyIcon.setVisibility(View.VISIBLE);
                        replyIcon.setOnClickListener(new ActionClickListener(this, comment, replyIcon, 0));
                    } else {
                        replyIcon.setVisibility(View.GONE);
                    }

                    // The current user's own comments get no translate action. Otherwise
                    // translation is offered only when the translation for the app language
                    // (German, else English) is non-empty and differs from the text. For example,
                    // a German UI whose German translation equals the original text shows no icon.
                    if (followerUser.getUserId() == SyncManager.getInstance().getUserKey().intValue()) {
                        translationIcon.setVisibility(View.GONE);
                        translationIconWord.setVisibility(View.GONE);
                    } else if ((AppUtils.getInstance().isGerman() && !TextUtils.isEmpty(comment.getTextGermanTranslation()) && !comment.getText().equals(comment.getTextGermanTranslation()))
                            || (!AppUtils.getInstance().isGerman() && !TextUtils.isEmpty(comment.getTextEnglishTranslation()) && !comment.getText().equals(comment.getTextEnglishTranslation()))) {

                        translationIcon.setVisibility(View.VISIBLE);
                        translationIconWord.setVisibility(View.VISIBLE);
                        Glide.with(getContext()).load(AppUtils.getInstance().isGerman() ? R.drawable.translate_de_inactive : R.drawable.translate_en_inactive).into(translationIcon);

                        translationIcon.setOnClickListener(new MultiActionClickListener(this, commentTextView, comment, translationIcon, 1));
                    } else {
                        translationIcon.setVisibility(View.GONE);
                        translationIconWord.setVisibility(View.GONE);
                    }

                    likeIcon.setVisibility(View.VISIBLE);
                    likeIconWord.setVisibility(View.VISIBLE);

                    // On the current user's own comment the heart is filled when anyone has liked
                    // it. On other comments it is filled only when the current user liked it.
                    Glide.with(getContext()).load(
                            followerUser.getUserId() == SyncManager.getInstance().getUserKey().intValue()
                                    ? (comment.commentLikingUsers == null || comment.commentLikingUsers.size() == 0)
                                    ? R.drawable.public_sewing_item_liked_inactive
                                    : R.drawable.like_heart
                                    : (!comment.isLikedByMe() ? R.drawable.public_sewing_item_liked_inactive : R.drawable.like_heart)
                    ).into(likeIcon);

                    likeIcon.setOnClickListener(new MultiActionClickListener(this, followerUser, comment, likeIcon, 2));

                } else {
                    replyIcon.setVisibility(View.GONE);
                    likeIcon.setVisibility(View.GONE);
                    likeIconWord.setVisibility(View.GONE);
                }

                // Replies show an extra spacer view that top-level comments hide.
                if (comment.getReplyTo() != null) {
                    commentLayout.findViewById(R.id.commentlistitem_whitespace_for_replies).setVisibility(View.VISIBLE);
                } else {
                    commentLayout.findViewById(R.id.commentlistitem_whitespace_for_replies).setVisibility(View.GONE);
                }

                // Photo, dummy photo and name share one handler with code 3 for the author.
                ViewClickHandler temp2 = new ViewClickHandler(this, 3, followerUser);
                profilePhotoImageView.setOnClickListener(temp2);
                profilePhotoImageViewDummy.setOnClickListener(temp2);
                userNameTextView.setOnClickListener(temp2);

                userNameTextView.setText(followerUser.getDisplayName());
                commentDateTextView.setText(AppUtils.getInstance().formatDate(comment.getTimestampCreated(), isNarrowScreen(), false, false, false, false));

                if (!comment.getTimestampCreated().equals(comment.getTimestampUpdated())) {
                    commentDateUpdatedTextView.setText(String.format(getString(R.string.date_updated), AppUtils.getInstance().formatDate(comment.getTimestampUpdated(), isNarrowScreen(), false, false, false, false)));
                    commentDateUpdatedTextView.setVisibility(View.VISIBLE);
                } else {
                    commentDateUpdatedTextView.setVisibility(View.GONE);
                }

                commentTextView.setText(comment.getText());

                // Sticky comments show a fixed date label and no edit or report action. The
                // author's own comment gets edit. Any other comment reuses the same icon as a
                // report action through ViewClickHandler code 4.
                if (comment.isSticky()) {
                    commentDateTextView.setText(R.string.comments_sticky_date);
                    commentDateUpdatedTextView.setVisibility(View.GONE);
                    editIcon.setVisibility(View.GONE);
                    editIconWord.setVisibility(View.GONE);
                } else if (SyncManager.getInstance().getCurrentUser().getUserId() == comment.getAuthor()) {
                    editIcon.setVisibility(View.VISIBLE);
                    editIconWord.setVisibility(View.VISIBLE);
                    Glide.with(getContext()).load(R.drawable.pencil_red).into(editIcon);
                    editIconWord.setText(R.string.edit);
                    editLayout.setVisibility(View.VISIBLE);

                    editIcon.setOnClickListener(new MultiActionClickListener(this, comment, commentDateUpdatedTextView, commentTextView, 3));
                } else {
                    editIcon.setVisibility(View.VISIBLE);
                    editIconWord.setVisibility(View.VISIBLE);

                    Glide.with(getContext()).load(R.drawable.report).into(editIcon);
                    editIconWord.setText(R.string.report);
                    ViewClickHandler temp3 = new ViewClickHandler(this, 4, comment);
                    editIcon.setOnClickListener(temp3);
                }

                // dummy shown, photo and border hidden until the user photo is loaded
                AppUtils.getInstance().loadImage(getActivity(), profilePhotoImageView, followerUser.getPhoto(), true, false, false, true,
                        null, null, new VisibilityToggle[]{
                                new VisibilityToggle(profilePhotoImageViewDummy, View.VISIBLE, View.INVISIBLE, 3),
                                new VisibilityToggle(profilePhotoImageView, View.INVISIBLE, View.VISIBLE, 3),
                                new VisibilityToggle(profilePhotoImageViewBorder, View.INVISIBLE, View.VISIBLE, 3)},
                        null);

                // With no photos the grid is hidden. Each photo entry is cast to Integer, so a
                // non-Integer entry throws, and the outer catch drops the whole row.
                NonScrollableGridView profilePhotoGrid = commentLayout.findViewById(R.id.commentlist_gv_photos);

                if (comment.getPhotos().size() == 0) {
                    profilePhotoGrid.setVisibility(View.GONE);
                } else {
                    int[] photoIds = new int[comment.getPhotos().size()];

                    for (int i = 0; i < photoIds.length; ++i) {
                        photoIds[i] = (Integer) comment.getPhotos().get(i);
                    }
                    profilePhotoGrid.setAdapter(new ImageCardAdapter(getParentFragment(), SyncSession.getLoginSession().getContext(), photoIds, AppUtils.getInstance().dpToPx(75)));
                    profilePhotoGrid.setOnItemClickListener(new GalleryItemClickListener(this, photoIds, followerUser));
                }

                // indexNewView starts at the end of the list. For a reply it moves to just past
                // the parent's last consecutive reply. Example: for [A, B replying to A, C] and a
                // new reply to A, i=0 matches A and sets index 0; i=1 is B, so index becomes 1;
                // i=2 is C and breaks. The index then becomes 2, between B and C. If the parent is
                // not found, the reply goes at the end.
                if (addFollowerUsers) {
                    int indexNewView = comments.size();

                    try {
                        // add new views in correct order, add comment to list if not present
                        if (comment.getReplyTo() != null) {
                            boolean replyToMode = false;

                            for (int i = 0; i < comments.size(); i++) {
                                if (comment.getReplyTo().equals(comments.get(i).getId2())) {
                                    replyToMode = true;
                                    indexNewView = i;
                                } else {
                                    if (replyToMode && comment.getReplyTo().equals(comments.get(i).getReplyTo())) {
                                        indexNewView = i;
                                    } else if (replyToMode) {
                                        break;
                                    }
                                }
                            }
                            if (replyToMode) {
                                indexNewView = indexNewView + 1;
                            }
                        }
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }

                    // The list gains the comment only if it is absent; the row is inserted at the
                    // computed index either way.
                    if (!comments.contains(comment)) {
                        comments.add(indexNewView, comment);
                    }
                    commentListLayout.addView(commentLayout, indexNewView);
                } else {
                    // simply append it at the end
                    commentListLayout.addView(commentLayout);
                }
                // Keyed by Comment, so adding the same comment again replaces its earlier map
                // entry.
                commentViews.put(comment, commentLayout);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }


    /**
     * Returns false for a null or empty list, so an empty thread does not count as all mine.
     * Otherwise it returns true only when every author equals the current user key.
     */
    public final boolean areAllCommentsMine() {
        if (comments == null || comments.size() == 0) {
            return false;
        }
        for (Comment comment : comments) {
            if (comment.getAuthor() != SyncManager.getInstance().getUserKey().intValue()) {
                return false;
            }
        }
        return true;
    }


    /**
     * Static helper that takes the fragment explicitly, and needs noCommentsView to exist, so it
     * must run after onCreateView. Diary items and projects get their own empty-state text; all
     * other subjects get the generic text.
     */
    public static void updateNoCommentsVisibility(CommentListFragment fragment) {
        if (fragment.comments == null || fragment.comments.size() == 0) {
            String noCommentsInfoString;
            if (fragment.subject instanceof PublicSewingDiaryItem || fragment.subject instanceof Project) {
                noCommentsInfoString = fragment.getString(R.string.comments_public_sewing_diary_item_no_comments_info);
            } else {
                noCommentsInfoString = fragment.getString(R.string.comments_no_comments_info);
            }
            fragment.noCommentsView.setText(noCommentsInfoString);
            fragment.noCommentsView.setVisibility(View.VISIBLE);
        } else {
            fragment.noCommentsView.setVisibility(View.GONE);
        }
    }

    /**
     * The width in dp is the pixel width divided by density, and anything below 400 counts as
     * narrow. For example, 1080 px at density 3.0 is 360 dp, which is narrow. The first result is
     * cached. If resources are unavailable, the error is logged and true is returned without
     * caching.
     */
    public final boolean isNarrowScreen() {
        try {
            if (narrowScreen == null) {
                narrowScreen = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density < 400;
            }
            return narrowScreen;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return true;
    }

    /**
     * Sets loadFailed even before the view exists, so onCreateView can show the error later.
     */
    public final void showLoadError() {
        try {
            loadFailed = true;
            if (noCommentsView != null) {
                noCommentsView.setText(R.string.comments_failed_to_load);
                noCommentsView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Replaces what the list shows. A null map counts as empty. The pruning below removes entries
     * from the map that is passed in, so the caller's map changes too.
     */
    public final void setComments(Commentable newSubject, ConcurrentHashMap<Integer, Comment> comments, boolean loadFailed) {
        if (comments == null) {
            comments = new ConcurrentHashMap<>();
        }

        // remove replies whose parent comment is not present
        ArrayList<Integer> staleKeys = new ArrayList<>();
        boolean containsParent;

        // A reply is kept when any other comment in the map has its parent id; only one level is
        // checked. Removal uses getId2, so it works only when the map keys equal the comment ids.
        // Example: from {1: A, 2: B replying to 1, 3: C replying to 9}, only C is removed. Removal
        // waits until the scan finishes.
        for (Comment comment : comments.values()) {
            if (comment.getReplyTo() != null) {
                containsParent = false;

                for (Comment comment2 : comments.values()) {
                    if (comment != comment2 && comment.getReplyTo().equals(comment2.getId2())) {
                        containsParent = true;
                        break;
                    }
                }
                if (!containsParent) {
                    staleKeys.add(comment.getId2());
                }
            }
        }
        for (Integer key : staleKeys) {
            comments.remove(key);
        }

        this.loadFailed = loadFailed;

        if (newSubject != subject) {
            this.subject = newSubject;
        }
        // The existing list is kept as it is; only the rows are removed below.
        if (this.comments == null) {
            this.comments = new ArrayList<>();
        }


        try {
            // Asks any earlier load to stop, with interruption, before the layout is cleared and a
            // new task is started.
            if (loadTask != null && !loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        if (commentListLayout != null) {
            commentListLayout.removeAllViews();
        }

        try {
            if (loadFailed) {
                showLoadError();
            } else {
                // The task receives this fragment and the pruned map.
                loadTask = new BackgroundTask2(this, comments);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

}
