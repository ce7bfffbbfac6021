/*
 * A ContentObserver whose behaviour is picked by the int type fixed at construction. The
 * constructor sets type 0 with a CursorHolder owner: it asks for its own notifications and, on
 * each change, requeries the holder's cursor. Type 1 forwards uri changes to the owner's
 * loadInternal. Any other type keeps the base behaviour.
 */
package app.filter;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import androidx.emoji2.text.FontRequestEmojiCompatConfig.FontRequestMetadataLoader;

public final class CursorObserver extends ContentObserver {
    public final int type;
    public final Object owner;

    public CursorObserver(CursorHolder cursorHolder) {
        // new Handler() binds to the calling thread's Looper, so onChange runs on that thread;
        // building this on a thread without a Looper throws.
        super(new Handler());
        this.type = 0;
        this.owner = cursorHolder;
    }

    @Override // android.database.ContentObserver
    public final boolean deliverSelfNotifications() {
        switch (this.type) {
            case 0:
                return true;
            default:
                return super.deliverSelfNotifications();
        }
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean z) {
        switch (this.type) {
            case 0:
                CursorHolder cursorHolder = (CursorHolder) this.owner;
                // Requery happens only with auto-requery on and an open, non-null cursor; its
                // result is kept in requeryResult.
                if (cursorHolder.autoRequery && cursorHolder.cursor != null && !cursorHolder.cursor.isClosed()) {
                    cursorHolder.requeryResult = cursorHolder.cursor.requery();
                    return;
                }
                return;
            default:
                super.onChange(z);
                return;
        }
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean z, Uri uri) {
        switch (this.type) {
            // Only type 1 handles this overload; for type 0 the base class forwards to
            // onChange(boolean), so the requery path above still runs.
            case 1:
                ((FontRequestMetadataLoader) this.owner).loadInternal();
                return;
            default:
                super.onChange(z, uri);
                return;
        }
    }
}
