/*
 * Holds one chat message between an author and a receiver, with text, photo ids, timestamps, flags
 * and an extra-data map that may carry a type. A deleted message keeps only its ids, timestamps
 * and flag, because both the constructor and clearContent drop its content. For messages marked
 * unavailable, or whose type is diary or user and whose text begins with a share link, the text is
 * split into a leading URL and the remaining text, and both are cached in transient fields.
 * Ordering is by creation timestamp: oldest first through compareTo and newest first through
 * compareByNewest.
 */
package de.quasania.quasania.messaging;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import androidx.activity.e_2;

import app.core.PreloadDefaults;

import app.log.AppResourceHolder;

public class ChatMessage implements Serializable, Comparable, PreloadDefaults {
    private static final long serialVersionUID = -8317130828300446574L;
    /**
     * Transient, so it is not written when the message is serialized.
     */
    public final transient long creationTime = e_2.b();
    private int id;
    private ArrayList<Integer> photos;
    private int receiverUserId;
    private int authorUserId;
    private String text;
    private Long timestampCreated;
    private Long timestampUpdated;
    private boolean deleted;
    private boolean unread;
    private HashMap<String, Object> extraData;
    private boolean unavailable;
    private String flag;
    /**
     * Transient display caches, never serialized; bundledUrl and textWithoutUrl are filled lazily
     * by their getters and cleared by clearContent, and deletedMarker is set to 1 there.
     */
    public transient String separatorText = null;
    public transient int deletedMarker;
    public transient String bundledUrl = null;
    public transient boolean urlCheckDone = false;
    public transient String textWithoutUrl = null;

    public ChatMessage(int id, ArrayList<Integer> photos, int authorUserId,
                       int receiverUserId, String text, long timestampCreated,
                       Long timestampUpdated, boolean deleted, boolean unread, boolean unavailable, HashMap<String, Object> extraData, String flag) {
        this.id = id;
        this.deleted = deleted;
        this.authorUserId = authorUserId;
        this.receiverUserId = receiverUserId;
        this.timestampCreated = timestampCreated;
        this.timestampUpdated = timestampUpdated;
        this.flag = flag;
        // Content fields are kept only for a live message; a deleted one gets null photos, text
        // and extra data, and both flags false, whatever was passed in.
        if (!deleted) {
            this.photos = photos;
            this.text = text;
            this.unread = unread;
            this.extraData = extraData;
            this.unavailable = unavailable;
        } else {
            this.photos = null;
            this.text = null;
            this.unread = false;
            this.extraData = null;
            this.unavailable = false;
        }
    }

    /**
     * Looser than equals: compares id, text, both users and the deleted flag, but ignores extra
     * data and the cached URL fields.
     */
    public final boolean isSameContent(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatMessage message = (ChatMessage) o;
        return id == message.id &&
                Objects.equals(text, message.text) &&
                receiverUserId == message.receiverUserId &&
                authorUserId == message.authorUserId &&
                deleted == message.deleted;
    }

    public final String getType() {
        try {
            // Returns the type entry; a value that is not a String fails the cast, which is
            // logged, and the result is null.
            if (extraData != null && extraData.containsKey("type")) {
                return (String) extraData.get("type");
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatMessage message = (ChatMessage) o;
        // equals also compares the two cached URL fields while hashCode leaves them out; equal
        // messages still have equal hashes because every hashed field is also compared.
        return id == message.id &&
                receiverUserId == message.receiverUserId &&
                authorUserId == message.authorUserId &&
                deleted == message.deleted &&
                Objects.equals(text, message.text) &&
                Objects.equals(extraData, message.extraData) &&
                Objects.equals(bundledUrl, message.bundledUrl) &&
                Objects.equals(textWithoutUrl, message.textWithoutUrl);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(id, receiverUserId, authorUserId, text, deleted, extraData);
    }

    public final String getTextWithoutUrl() {
        try {
            // Cached after the first call, including an empty result.
            if (textWithoutUrl != null) return textWithoutUrl;

            // Check is private message or diary. Otherwise, do not strip first line from text.
            if (unavailable || (extraData != null && extraData.containsKey("type") && (
                    extraData.get("type").equals("diary") || extraData.get("type").equals("user")) &&
                    (text.startsWith("https://app.share.example/") || text.startsWith("https://app.share-new.example/")))) {
                // Everything up to and including the first newline is dropped, so a link, a
                // newline and a greeting give just the greeting. Without a newline, the text after
                // the first space is trimmed, and a bare link gives an empty string.
                if (text.contains("\n")) {
                    textWithoutUrl = text.substring(text.indexOf("\n") + 1);
                } else if (text.contains(" ")) {
                    textWithoutUrl = text.substring(text.indexOf(" ")).trim();
                } else {
                    textWithoutUrl = "";
                }
                return textWithoutUrl;
            }

            textWithoutUrl = text;
            return textWithoutUrl;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return text;
        }
    }

    public final String getBundledUrl() {
        // Only a non-empty cached value is reused, so an empty result is computed again on the
        // next call.
        if (!TextUtils.isEmpty(bundledUrl)) return bundledUrl;

        // Check is private message or diary. Otherwise, do not strip first line from text.
        if (unavailable || (extraData != null && extraData.containsKey("type") && (
                extraData.get("type").equals("diary") || extraData.get("type").equals("user")) &&
                (text.startsWith("https://app.share.example/") || text.startsWith("https://app.share-new.example/")))) {
            // Mirrors getTextWithoutUrl: the URL is the part before the first newline, else before
            // the first space, else the whole text, e.g. a link, a space and a greeting give the
            // link. Exceptions are not caught here, and a message that does not match gets null.
            if (text.contains("\n")) {
                bundledUrl = text.substring(0, text.indexOf("\n")).trim();
            } else if (text.contains(" ")) {
                bundledUrl = text.substring(0, text.indexOf(" ")).trim();
            } else {
                bundledUrl = text;
            }
            return bundledUrl;
        }

        return null;
    }

    /**
     * Turns the message into a deleted one in place. The text becomes an empty string, not null as
     * in the constructor, and the caches are reset so they are computed again.
     */
    public final void clearContent() {
        photos = null;
        text = "";
        extraData = null;
        unread = false;
        unavailable = false;
        bundledUrl = null;
        textWithoutUrl = null;
        deleted = true;
        deletedMarker = 1;
    }

    @Override
    public final String toString() {
        //noinspection StringBufferReplaceableByString
        final StringBuilder sb = new StringBuilder("ChatMessage{");
        sb.append("id=").append(id);
        sb.append(", photos=").append(photos);
        sb.append(", receiverUserId=").append(receiverUserId);
        sb.append(", authorUserId=").append(authorUserId);
        sb.append(", text='").append(text).append('\'');
        sb.append(", timestampCreated=").append(timestampCreated);
        sb.append(", timestampUpdated=").append(timestampUpdated);
        sb.append(", deleted=").append(deleted);
        sb.append(", unavailable=").append(unavailable);
        sb.append(", unread=").append(unread);
        sb.append(", extraData=").append(extraData);
        sb.append(", betweenMessageSeparatorText=").append(separatorText);
        sb.append(", bundledUrl='").append(bundledUrl).append('\'');
        sb.append(", textWithoutUrl='").append(textWithoutUrl).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * The reversed comparison gives newest first; if obj is not a ChatMessage or a timestamp is
     * null, the exception is swallowed and 0 treats both as equal.
     */
    public final int compareByNewest(Object obj) {
        try {
            return ((ChatMessage) obj).timestampCreated.compareTo(timestampCreated);
        } catch (Exception ignored) {
        }
        return 0;
    }

    public final int getAuthorUserId() {
        return authorUserId;
    }

    @Override
    public final int compareTo(Object obj) {
        // Oldest first, with the same fallback to 0 as compareByNewest.
        try {
            return this.timestampCreated.compareTo(((ChatMessage) obj).timestampCreated);
        } catch (Exception ignored) {
        }
        return 0;
    }

    public final HashMap getExtraData() {
        return extraData;
    }

    public final String getFlag() {
        return flag;
    }

    public final int getId() {
        return id;
    }

    public final ArrayList getPhotos() {
        return photos;
    }

    public final int getReceiverUserId() {
        return receiverUserId;
    }

    public final Long getTimestampCreated() {
        return timestampCreated;
    }

    public final boolean isDeleted() {
        return deleted;
    }

    public final boolean isUnavailable() {
        return unavailable;
    }

    public final boolean isUnread() {
        return unread;
    }

    /**
     * Only clears the unread flag on this object.
     */
    public final void markRead() {
        unread = false;
    }
}
