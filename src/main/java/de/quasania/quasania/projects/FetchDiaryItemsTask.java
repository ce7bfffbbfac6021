/*
 * Fetches one page of public sewing diary projects in the background for a
 * PublicSewingDiaryFragment, which it holds through a WeakReference. doInBackground takes the
 * items already shown as its first argument and turns them into exclusion lists. It then reads the
 * fragment's pageOffset and asks SyncManager.loadProjects for the page. onPostExecute runs on the
 * UI thread: it appends the page to the fragment's sewingItems and adapter and advances
 * pageOffset. It also updates the notification and unseen-project preferences, picks the
 * empty-list message and finally clears the fragment's loadingGuard.
 */
package de.quasania.quasania.projects;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.PhotoChangeSet;
import app.sync.SyncManager;

import de.quasania.quasania.R;
import de.quasania.quasania.commercial.PublicSewingDiaryItemAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public final class FetchDiaryItemsTask extends AsyncTask {

    public final int pageSize;
    public final boolean followedOnly;
    public final boolean favoritesOnly;
    public final boolean includeDeleted;
    public final String keyword;
    /**
     * Tag filter passed through to loadProjects; null or empty means no tag filter.
     */
    public final ArrayList tags;
    public final ArrayList users;
    public final String sortOrder;
    public final WeakReference fragmentRef;
    /**
     * Set in doInBackground and read in onPostExecute to decide whether the unseen-project
     * counters are updated.
     */
    public boolean noFilters = false;

    public FetchDiaryItemsTask(final PublicSewingDiaryFragment fragment, final int pageSize, final boolean followedOnly, final boolean favoritesOnly, final boolean includeDeleted, final ArrayList tags, final String keyword, final String sortOrder) {
        this.fragmentRef = new WeakReference(fragment);
        this.pageSize = pageSize;
        this.followedOnly = followedOnly;
        this.favoritesOnly = favoritesOnly;
        this.includeDeleted = includeDeleted;
        this.tags = tags;
        // users is final and only set here, so every task runs with a null user filter and the
        // users checks below always see it as empty.
        this.users = null;
        this.keyword = keyword;
        this.sortOrder = sortOrder;
    }

    @Override
    public final PhotoChangeSet doInBackground(final Object[] objects) {
        try {
            PhotoChangeSet returnData=null;
            final ArrayList<Integer> exclude = new ArrayList<>();
            final ArrayList<Integer> excludeAds = new ArrayList<>();
            // The first execute argument is the list already shown, or null for none. Its diary
            // ids and ad ids become the exclude and excludeAds arguments of loadProjects.
            if(((ArrayList[]) objects)[0]!=null) {
                for(final PublicSewingDiaryItem item : ((ArrayList<PublicSewingDiaryItem>) ((ArrayList[]) objects)[0])) {
                    // Ad ids are added once each even if an ad repeats; ordinary items add their
                    // diary id with no duplicate check.
                    if(item instanceof PublicSewingDiaryItemAd) {
                        if(!excludeAds.contains(((PublicSewingDiaryItemAd) item).getAdId())) {
                            excludeAds.add(((PublicSewingDiaryItemAd) item).getAdId());
                        }
                    }
                    else {
                        exclude.add(item.getDiaryId());
                    }
                }
            }
            // A first page without any filter counts as having seen all new community projects.
            if(!this.followedOnly && !this.favoritesOnly && (((ArrayList[]) objects)[0]==null || ((ArrayList[]) objects)[0].size()==0) && (this.tags==null || this.tags.size()==0) && (this.users==null || this.users.size()==0) && TextUtils.isEmpty(this.keyword) && TextUtils.isEmpty(this.sortOrder)) {
                this.noFilters=true;
            }
            // If the fragment has already been collected, get() returns null and this line throws;
            // the catch below then turns the fetch into a null result.
            int pageOffset = ((PublicSewingDiaryFragment) this.fragmentRef.get()).pageOffset;
            returnData=SyncManager.getInstance().loadProjects(pageOffset, null, this.sortOrder, this.keyword, this.tags, this.users, this.followedOnly, exclude, this.pageSize, this.favoritesOnly, this.includeDeleted, false, null, null, excludeAds, Boolean.FALSE);
            // On API 23 and lower, a result still marked pending delays the return by 300 ms.
            if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.M && returnData.pending) {
                Thread.sleep(300);
            }
            return returnData;
        }
        catch(final Exception exception) {
            AppResourceHolder.getInstance().logException(exception);
            // A null result is treated in onPostExecute like an empty or failed page.
            return null;
        }
    }

    @Override
    public final void onPostExecute(final Object objects) {
        super.onPostExecute(objects);
        try {
            if(this.fragmentRef!=null) {
                // All UI work is skipped when the fragment is gone or its activity is finishing or
                // destroyed, and loadingGuard is then left as it was. Otherwise loadingGuard is
                // cleared at the end of this branch, after the list and views are updated, which
                // lets PublicSewingDiaryClickListener accept a sort change again.
                if(this.fragmentRef.get()!=null && ((PublicSewingDiaryFragment) this.fragmentRef.get()).getActivity()!=null && !((PublicSewingDiaryFragment) this.fragmentRef.get()).getActivity().isFinishing() && !((PublicSewingDiaryFragment) this.fragmentRef.get()).getActivity().isDestroyed()) {
                    ((PublicSewingDiaryFragment) this.fragmentRef.get()).noItemsStatusView.setVisibility(View.GONE);
                    // Success needs a complete result with at least one item. pageOffset then
                    // grows by pageSize, and hasMorePages takes the result's changed flag. The new
                    // rows are announced starting at the old list size: with 20 items shown and 10
                    // arriving, the insert is at 20 with a count of 10.
                    if(objects!=null && ((PhotoChangeSet) objects).complete && ((PhotoChangeSet) objects).items!=null && ((PhotoChangeSet) objects).items.size()>0) {
                        // statusFlag records that a page has loaded once; the else branch below
                        // uses it to keep a later empty fetch from closing the screen.
                        if(!((PublicSewingDiaryFragment) this.fragmentRef.get()).statusFlag) {
                            ((PublicSewingDiaryFragment) this.fragmentRef.get()).statusFlag=true;
                        }
                        ((PublicSewingDiaryFragment) this.fragmentRef.get()).pageOffset+=this.pageSize;
                        ((PublicSewingDiaryFragment) this.fragmentRef.get()).tempFlag=false;
                        ((PublicSewingDiaryFragment) this.fragmentRef.get()).hasMorePages=((PhotoChangeSet) objects).changed;
                        ((PublicSewingDiaryFragment) this.fragmentRef.get()).noItemsStatusView.setClickable(false);
                        ((PublicSewingDiaryFragment) this.fragmentRef.get()).noItemsStatusView.setOnClickListener(null);
                        ((PublicSewingDiaryFragment) this.fragmentRef.get()).sewingItems.addAll(((PhotoChangeSet) objects).items.values());
                        ((PublicSewingDiaryFragment) this.fragmentRef.get()).adapter.notifyItemRangeInserted(((PublicSewingDiaryFragment) this.fragmentRef.get()).sewingItems.size()-((PhotoChangeSet) objects).items.size(), ((PhotoChangeSet) objects).items.size());
                        // When favourite notifications are on, each new entry from a user who is a
                        // favourite and whose timestamp is at or after syncNotificationsServerTs
                        // gets a key. The user is looked up through getRating(), and the key is
                        // built as userKey_diaryentry_ plus that value, an underscore and the
                        // diary id. All keys go to markInfoKeys in one call.
                        if(SyncManager.getInstance().getBooleanPref("notificationCommunityOnNewNewDiaryEntriesByFavs", true)) {
                            final HashSet<String> markInfoKeys = new HashSet<>();
                            for(final PublicSewingDiaryItem item : (Collection<PublicSewingDiaryItem>) ((PhotoChangeSet) objects).items.values()) {
                                if(SyncManager.getInstance().getUser(item.getRating())!=null && SyncManager.getInstance().getUser(item.getRating()).isFavorite() && item.getTimestamp()>=SyncManager.getInstance().getLongPref(0L, "syncNotificationsServerTs")) {
                                    markInfoKeys.add(SyncManager.getInstance().getUserKey()+"_diaryentry_"+item.getRating()+"_"+item.getDiaryId());
                                }
                            }
                            // markInfoKeys is not called when nothing matched.
                            if(markInfoKeys.size()>0) {
                                SyncManager.getInstance().markInfoKeys(markInfoKeys);
                            }
                        }
                        // Only an unfiltered first page resets us_unseenProjects to 0 and may move
                        // the unseen-projects server time forward.
                        if(this.noFilters) {
                            try {
                                SyncManager.getInstance().putPrefForUser(0, "us_unseenProjects");
                                // Scans every shown item, not just the new page, for the newest
                                // timestamp; items at 100, 250 and 180 give 250.
                                long serverTimestamp = 0;
                                for(final PublicSewingDiaryItem item2 : ((PublicSewingDiaryFragment) this.fragmentRef.get()).sewingItems) {
                                    if(serverTimestamp<item2.getTimestamp()) {
                                        serverTimestamp=item2.getTimestamp();
                                    }
                                }
                                // The stored server time only ever moves forward, and the local
                                // time in seconds is saved together with it.
                                if(serverTimestamp>SyncManager.getInstance().getLongPref(0L, "us_unseenProjectsServerTs")) {
                                    SyncManager.getInstance().putPrefForUser(serverTimestamp,"us_unseenProjectsServerTs");
                                    SyncManager.getInstance().putPrefForUser(AppUtils.getInstance().nowSeconds(),"us_unseenProjectsLocalTs");
                                }
                            }
                            catch(final Exception exception) {
                                AppResourceHolder.getInstance().logException(exception);
                            }
                        }
                    }
                    else {
                        // An empty or failed fetch is tolerated when the screen was opened for a
                        // designer or a pattern, when a page has loaded before, or when items are
                        // already shown. In that case a null or changed result sets tempFlag, and
                        // an unchanged empty result ends paging by clearing hasMorePages.
                        if(((PublicSewingDiaryFragment) this.fragmentRef.get()).sewingItems!=null && (!TextUtils.isEmpty(((PublicSewingDiaryFragment) this.fragmentRef.get()).initialDesigner) || !TextUtils.isEmpty(((PublicSewingDiaryFragment) this.fragmentRef.get()).initialPattern) || ((PublicSewingDiaryFragment) this.fragmentRef.get()).statusFlag || ((PublicSewingDiaryFragment) this.fragmentRef.get()).sewingItems.size()!=0)) {
                            if(objects==null || ((PhotoChangeSet) objects).changed) {
                                ((PublicSewingDiaryFragment) this.fragmentRef.get()).tempFlag=true;
                            }
                            else {
                                ((PublicSewingDiaryFragment) this.fragmentRef.get()).hasMorePages=false;
                            }
                        }
                        else {
                            // Otherwise the very first load produced nothing, so a retry message
                            // is shown and the activity is closed.
                            Toast.makeText(((PublicSewingDiaryFragment) this.fragmentRef.get()).getActivity(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                            ((PublicSewingDiaryFragment) this.fragmentRef.get()).getActivity().finish();
                        }
                    }
                    // The no-items view is hidden whenever the list has rows; otherwise its text
                    // depends on the filters and the connection.
                    if(((PublicSewingDiaryFragment) this.fragmentRef.get()).sewingItems.size()!=0) {
                        ((PublicSewingDiaryFragment) this.fragmentRef.get()).noItemsFoundView.setVisibility(View.GONE);
                    }
                    else {
                        // Favourites with no sort order, keyword, tags or users gets the
                        // followed-users message. Otherwise an online device shows the
                        // nothing-found text and an offline one the connection message.
                        if(this.favoritesOnly && TextUtils.isEmpty(this.sortOrder) && TextUtils.isEmpty(this.keyword) && (this.tags==null || this.tags.size()==0) && (this.users==null || this.users.size()==0)) {
                            ((PublicSewingDiaryFragment) this.fragmentRef.get()).noItemsFoundView.setText(R.string.public_sewing_diary_nothing_found_no_entries_by_followed_users);
                        }
                        else if(AppUtils.getInstance().isOnline()) {
                            ((PublicSewingDiaryFragment) this.fragmentRef.get()).noItemsFoundView.setText(R.string.public_sewing_diary_nothing_found);
                        }
                        else {
                            ((PublicSewingDiaryFragment) this.fragmentRef.get()).noItemsFoundView.setText(R.string.fail_no_internet_try_again);
                        }
                        ((PublicSewingDiaryFragment) this.fragmentRef.get()).noItemsFoundView.setVisibility(View.VISIBLE);
                    }
                    ((PublicSewingDiaryFragment) this.fragmentRef.get()).loadingGuard.set(false);
                }
            }
        }
        catch(final Exception exception) {
            // An exception here skips the remaining steps of the branch, including clearing
            // loadingGuard, and is only logged.
            AppResourceHolder.getInstance().logException(exception);
        }
    }

}
