// Stands in for the cursor-adapter library's filter client: an adapter whose cursor a filter
// replaces and whose rows it turns into text.
package app.filter;

import android.database.Cursor;

public interface CursorAdapterOwner {
    void changeCursor(Cursor cursor);

    CharSequence convertToString(Cursor cursor);
}
