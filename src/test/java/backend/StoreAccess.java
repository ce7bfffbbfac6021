package backend;

import com.google.gson.JsonObject;
import java.util.Map;

/** What tests put into the backend replacement's store, and read from it, past its commands. */
public final class StoreAccess {

    /** Puts into the store the active accounts of many other users. */
    public static void users(BackendStore store, int count) {
        long now = System.currentTimeMillis() / 1000L;
        for (int i = 0; i < count; i++) {
            BackendStore.Account a = new BackendStore.Account();
            a.id = store.newId();
            a.username = a.shownName = "naeherin" + a.id;
            a.mail = a.username + "@mail.example";
            a.password = a.birth = a.country = a.language = "";
            a.active = true;
            a.registered = a.updated = now;
            store.accounts.put(a.id, a);
        }
    }

    /** Puts into the store a block that a user made at the given time (seconds). */
    public static void block(BackendStore store, String username, int blockedId, long since) {
        store.findAccount(username, null).blocked.put(blockedId, since);
    }

    /** Puts into the store a user's deletion of a conversation, made at the given time (seconds) on another device. */
    public static void deleteChat(BackendStore store, String username, int otherId, long at) {
        store.findAccount(username, null).deletedChats.put(otherId, at);
    }

    /** A user's note as the notes sync sends it (its active flag "0" once deleted), or null. */
    public static JsonObject note(BackendStore store, String username, String identifier) {
        BackendStore.Account account = store.findAccount(username, null);
        BackendStore.Note note = account == null ? null : store.notes.getOrDefault(account.id, Map.of()).get(identifier);
        return note == null ? null : note.attributes;
    }
}
