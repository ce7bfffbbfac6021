package tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import app.comments.Commentable;
import app.log.AppResourceHolder;
import app.sync.PhotoChangeSet;
import app.sync.SyncManager;
import app.sync.SyncState;
import de.quasania.quasania.R;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.PublicSewingDiaryItem;
import de.quasania.quasania.projects.SwipableDiaryItemFragment;
import de.quasania.quasania.projects.UsersSewingDiaryFragment;

/**
 * Loads diary data in the background for one of two screens, held weakly so a closed screen is
 * not kept alive. For a SwipableDiaryItemFragment it fetches the item's details (comments, likes
 * and favourites) with loadProject and shows them; for a UsersSewingDiaryFragment it fetches the
 * user's favourite diary items with loadProjects and hands them to setItems.
 */
public final class FavoritesLoadTask extends AsyncTask<Void, Void, Object> {
    public final WeakReference fragmentRef;

    public FavoritesLoadTask(SwipableDiaryItemFragment fragment) {
        this.fragmentRef = new WeakReference(fragment);
    }

    public FavoritesLoadTask(UsersSewingDiaryFragment fragment) {
        this.fragmentRef = new WeakReference(fragment);
    }

    @Override
    public final Object doInBackground(Void... params) {
        Object fragment = fragmentRef.get();
        try {
            if (fragment instanceof SwipableDiaryItemFragment) {
                SwipableDiaryItemFragment diaryFragment = (SwipableDiaryItemFragment) fragment;
                diaryFragment.commentsLoading.set(true);
                int id = diaryFragment.item instanceof PublicSewingDiaryItem
                        ? ((PublicSewingDiaryItem) diaryFragment.item).getDiaryId()
                        : ((Project) diaryFragment.item).getId3();
                return SyncManager.getInstance().loadProject(id, false);
            }
            if (fragment instanceof UsersSewingDiaryFragment) {
                // All favourites at once (no limit), fresh from the server.
                return SyncManager.getInstance().loadProjects(null, null, null, null, null, null, false, null, -1,
                        false, false, true, Boolean.TRUE, null, null, Boolean.FALSE);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        Object fragment = fragmentRef.get();
        try {
            if (fragment instanceof SwipableDiaryItemFragment) {
                showDetails((SwipableDiaryItemFragment) fragment, (SyncState) result);
            } else if (fragment instanceof UsersSewingDiaryFragment) {
                showFavorites((UsersSewingDiaryFragment) fragment, (PhotoChangeSet) result);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    private static void showDetails(SwipableDiaryItemFragment fragment, SyncState state) {
        fragment.commentsLoading.set(false);
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        // A failed request keeps the comments the item already has and marks them as offline.
        if (state == null || SyncState.isRetry(state)) {
            fragment.commentsOffline = true;
            if (fragment.commentsFragment != null) {
                fragment.commentsFragment.setComments((Commentable) fragment.item, ((Commentable) fragment.item).getComments(), true);
            }
            return;
        }

        ConcurrentHashMap comments = state.getCache();
        if (fragment.item instanceof PublicSewingDiaryItem) {
            ((PublicSewingDiaryItem) fragment.item).setComments(comments);
        } else if (((Project) fragment.item).getComments() != null) {
            ((Project) fragment.item).getComments().clear();
            ((Project) fragment.item).getComments().putAll(comments);
        }
        fragment.commentCount = comments.size();

        // loadProject reports the own favourite as cancelled, the own like as finished, the
        // favourite count as progress, the likers as items (or only their number as itemCount)
        // and "no comments wanted" as started.
        fragment.pinned = state.cancelled;
        fragment.liked = state.finished;
        fragment.favoriteCount = state.progress;
        fragment.likeCount = state.items != null ? state.items.size() : state.itemCount;
        fragment.commentsLocked = state.started;

        if (fragment.commentsFragment != null) {
            fragment.commentsFragment.repliesDisabled = state.started;
            fragment.commentsFragment.setComments((Commentable) fragment.item, comments, false);
        }
        if (fragment.commentCountText != null) {
            fragment.commentCountText.setText(String.valueOf(fragment.commentCount));
            fragment.commentCountText.setVisibility(fragment.commentCount > 0 ? View.VISIBLE : View.GONE);
        }
        fragment.updateLikeView();
        fragment.updateFavoriteView();
    }

    private static void showFavorites(UsersSewingDiaryFragment fragment, PhotoChangeSet changeSet) {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        ArrayList<PublicSewingDiaryItem> favorites = new ArrayList<>();
        if (changeSet != null && changeSet.items != null) {
            for (Object item : changeSet.items.values()) {
                if (item instanceof PublicSewingDiaryItem) {
                    favorites.add((PublicSewingDiaryItem) item);
                }
            }
        } else {
            Toast.makeText(fragment.getActivity(), R.string.fail_check_internet_connection, Toast.LENGTH_LONG).show();
        }
        fragment.setItems(favorites);
    }
}
