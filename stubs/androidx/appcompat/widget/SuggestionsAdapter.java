// Stand-in for androidx.appcompat's SuggestionsAdapter (AAR only): the cursor adapter of a search
// view's suggestions, which it queries from the searchable's content provider (only the members the
// project calls).
package androidx.appcompat.widget;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ResourceCursorAdapter;

public class SuggestionsAdapter extends ResourceCursorAdapter {

    public View mSearchView;
    public SearchableInfo mSearchable;

    SuggestionsAdapter(Context context, int layout) {
        super(context, layout, null, true);
    }

    /** Asks the searchable's suggestion provider for at most limit rows matching query. */
    public Cursor getSearchManagerSuggestions(SearchableInfo searchable, String query, int limit) {
        if (searchable == null) {
            return null;
        }
        String authority = searchable.getSuggestAuthority();
        if (authority == null) {
            return null;
        }
        Uri.Builder uriBuilder = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority).query("").fragment("");
        String contentPath = searchable.getSuggestPath();
        if (contentPath != null) {
            uriBuilder.appendEncodedPath(contentPath);
        }
        uriBuilder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        String selection = searchable.getSuggestSelection();
        String[] selArgs = null;
        if (selection != null) {
            selArgs = new String[] {query};
        } else {
            uriBuilder.appendPath(query);
        }
        if (limit > 0) {
            uriBuilder.appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT, String.valueOf(limit));
        }
        return mContext.getContentResolver().query(uriBuilder.build(), null, selection, selArgs, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }
}
