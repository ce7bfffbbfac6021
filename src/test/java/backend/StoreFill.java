package backend;

/** Puts into the backend replacement's store the active accounts of many other users. */
public final class StoreFill {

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
}
