// Stands in for the cursor-adapter library's CursorAdapter: a list adapter over the rows of a
// cursor. Only the fields and members the first commit reads.
package app.filter;

import android.database.Cursor;
import android.widget.BaseAdapter;

public abstract class CursorHolder extends BaseAdapter implements CursorAdapterOwner {
    public boolean autoRequery;
    public Cursor cursor;
    /**
     * Whether the cursor holds valid data (the last requery succeeded).
     */
    public boolean requeryResult;

    /**
     * Takes the new cursor and closes the old one.
     */
    @Override
    public void changeCursor(Cursor newCursor) {
        Cursor old = this.cursor;
        if (newCursor == old) {
            return;
        }
        this.cursor = newCursor;
        if (newCursor != null) {
            this.requeryResult = true;
            notifyDataSetChanged();
        } else {
            this.requeryResult = false;
            notifyDataSetInvalidated();
        }
        if (old != null) {
            old.close();
        }
    }

    @Override
    public CharSequence convertToString(Cursor rowCursor) {
        return rowCursor == null ? "" : rowCursor.toString();
    }

    @Override
    public int getCount() {
        return requeryResult && cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (requeryResult && cursor != null) {
            cursor.moveToPosition(position);
            return cursor;
        }
        return null;
    }
}
