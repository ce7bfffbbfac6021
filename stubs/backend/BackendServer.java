// Stands in for the app's backend: a small HTTP server on 127.0.0.1 that answers the form
// commands the app posts (field "command") and the ?command=getThumb/getPhoto requests, in the
// shapes the app's parsers read. Data lives in a BackendStore, in memory only. Start it and
// point the app at it with System.setProperty("backend.url", server.url()).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendStore.Account;
import backend.BackendStore.ChatMessage;
import backend.BackendStore.Comment;
import backend.BackendStore.Note;
import backend.BackendStore.Notice;
import backend.BackendStore.Photo;
import backend.BackendStore.Project;
import backend.BackendStore.Purchase;

public final class BackendServer {

    private static final String MAIL = "[a-z0-9\\._\\-]+@[a-z0-9\\.\\-]+\\.[a-z]{2,10}";
    private static final String USERNAME = "[a-zA-Z0-9\\.\\-_]{3,23}";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final BackendStore store = new BackendStore();
    private final SecureRandom random = new SecureRandom();

    /** A reply: status, content type, body and extra headers. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** @param port the port to listen on, 0 for a free one */
    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/android";
    }

    public BackendStore store() {
        return store;
    }

    /** Runs the backend on its own: the port as first argument (default 0), prints its URL. */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println(server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            FormParser form = FormParser.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body, exchange.getRequestURI().getRawQuery());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            synchronized (store) {
                reply = dispatch(form.get("command", ""), form, token);
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(String command, FormParser f, String token) throws IOException {
        switch (command) {
            case "createUser": return text(createUser(f));
            case "activateAccount": return text(activateAccount(f));
            case "resendActivation": return text(resendActivation(f));
            case "forgotPasswordPreRequest": return text(forgotPasswordPreRequest(f));
            case "forgotPassword": return text(forgotPassword(f));
            case "loginUser": return text(loginUser(f));
            // no Facebook accounts are kept here
            case "loginUserFacebook": return text("FAIL_FACEBOOK_LOGIN_FAILED");
            default:
                break;
        }
        Integer uid = token == null ? null : store.tokens.get(token);
        Account me = uid == null ? null : store.accounts.get(uid);
        if (me == null || me.deleted) {
            return new Reply(401, "text/plain", "FAIL_INVALID_CREDENTIALS".getBytes(StandardCharsets.UTF_8));
        }
        long now = now();
        switch (command) {
            case "logoutUser": store.tokens.remove(token); return text("OK");
            case "deleteAccount": return text(deleteAccount(me, f));
            case "changeMail": return text(changeMail(me, f));
            case "changePassword": return text(changePassword(me, f));
            case "changeUsername": return text(changeUsername(me, f));
            case "updateCountry": me.country = f.get("country"); return text("OK_COUNTRY_UPDATED");
            case "subscribeNewsletter":
                me.news = "1".equals(f.get("subscribe")) ? "1" : "0";
                return text("OK_SET_SUBSCRIPTION_STATUS~@" + me.news);
            case "setChatable":
                me.chatable = Integer.parseInt(f.get("chatable", "0"));
                me.updated = now;
                return text("OK_SET_CHATABLE");
            case "updatePrivateSettings": return text(updatePrivateSettings(me, f));
            case "updateProfilePage": return text(updateProfilePage(me, f));
            case "sync": return json(sync(me, f));
            case "download": return download(me, f);
            // Both commands answer with the photo's stored bytes, so getThumb gets the full photo
            // here rather than a reduced thumbnail.
            case "getThumb":
            case "getPhoto": {
                Photo photo = store.photos.get(Integer.parseInt(f.get("pid", "0")));
                if (photo == null || !photo.active || !visible(me, photo)) {
                    return new Reply(404, "text/plain", "FAIL_PHOTO_NOT_FOUND".getBytes(StandardCharsets.UTF_8));
                }
                return new Reply(200, "image/jpeg", photo.data);
            }
            case "createUpdateNote": return text(createUpdateNote(me, f));
            case "createUpdateProject": return text(createUpdateProject(me, f));
            case "getProjects": return json(getProjects(me, f));
            case "getProjectDetails": return json(getProjectDetails(me, f));
            case "getLiveInfo": {
                long since = Long.parseLong(f.get("ts", "0"));
                int count = 0;
                for (Project p : publicProjects()) {
                    if (p.owner != me.id && p.publishedAt >= since) {
                        count++;
                    }
                }
                return json(root("uspcnt", count, "ts", now));
            }
            case "createComment": return text(createComment(me, f));
            case "updateComment": return text(updateComment(me, f));
            case "setLike": return text(setLike(me, f));
            case "setFavorite": return text(setFavorite(me, f));
            case "setRating": return text(setRating(me, f));
            case "postChat": return text(postChat(me, f));
            case "getChat": return json(getChat(me, f));
            case "deleteChatMessage": {
                ChatMessage msg = store.chatMessages.get(Integer.parseInt(f.get("id", "0")));
                if (msg == null || msg.author != me.id || !msg.active) {
                    return text("FAIL_DELETION_FAILED");
                }
                msg.active = false;
                msg.updated = now;
                return text("OK_CHAT_POST_DELETED");
            }
            case "deleteChat":
                // del=0 takes a deletion back
                if ("0".equals(f.get("del"))) {
                    me.deletedChats.remove(Integer.parseInt(f.get("id", "0")));
                } else {
                    me.deletedChats.put(Integer.parseInt(f.get("id", "0")), now);
                }
                return text("OK_DELETED");
            case "setChatBlock": {
                int other = Integer.parseInt(f.get("id", "0"));
                if ("1".equals(f.get("blocked"))) {
                    me.blocked.put(other, now);
                    return text("OK_BLOCKED");
                }
                me.blocked.remove(other);
                return text("OK_UNBLOCKED");
            }
            case "getNotificationOverview":
            case "getNotifications": return json(notifications(me, f));
            case "getUserProfiles": return json(getUserProfiles(me, f));
            case "getUsersFavoringMe": {
                JsonObject root = root();
                JsonArray users = new JsonArray();
                for (Account a : store.accounts.values()) {
                    Long since = a.favorites.get("user:" + me.id);
                    if (since != null && !a.deleted) {
                        users.add(el(attrs("id", a.id, "since", since)));
                    }
                }
                root.getAsJsonObject("@attributes").addProperty("count", users.size());
                return json(list(root, "user", users));
            }
            case "getUsersBlockedByMe": {
                JsonObject root = root();
                JsonArray users = new JsonArray();
                for (Map.Entry<Integer, Long> block : me.blocked.entrySet()) {
                    users.add(el(attrs("id", block.getKey(), "since", block.getValue())));
                }
                root.getAsJsonObject("@attributes").addProperty("count", users.size());
                return json(list(root, "user", users));
            }
            case "getUsersNearMe": {
                JsonObject root = root();
                JsonArray users = new JsonArray();
                for (Account a : store.accounts.values()) {
                    if (a.id != me.id && !a.deleted && "1".equals(a.settings.get("findable")) && a.settings.containsKey("lat") && a.settings.containsKey("lng")) {
                        users.add(el(attrs("id", a.id, "lat", a.settings.get("lat"), "lng", a.settings.get("lng"))));
                    }
                }
                root.getAsJsonObject("@attributes").addProperty("count", users.size());
                return json(list(root, "user", users));
            }
            case "deepLink": return json(deepLink(f));
            // link previews would need the web, which this backend does not reach
            case "prefetchChatLinkInfo": return json(root("status", "fail"));
            case "purchase": return text(purchase(me, f));
            case "purchaseConsumed": {
                for (Purchase p : store.purchases) {
                    if (p.token.equals(f.get("pto"))) {
                        p.consumed = true;
                    }
                }
                return text("OK");
            }
            case "adClick": store.received.add(new String[]{command, me.id + ":" + f.get("id")}); return text("OK");
            case "report":
                store.received.add(new String[]{command, me.id + ":" + f.get("subject") + ":" + f.get("id") + ":" + f.get("rsn") + ":" + f.get("txt")});
                return text("OK_REPORT_SAVED");
            case "informStoreUpdate": store.received.add(new String[]{command, me.id + ":" + f.get("content")}); return text("OK_RECEIVED");
            case "createBugReport": {
                byte[] file = f.files.get("file");
                if (file == null) {
                    return text("FAIL_UPLOAD_FAILED");
                }
                store.received.add(new String[]{command, me.id + ":" + new String(file, StandardCharsets.UTF_8)});
                return text("OK_BUGREPORT_SAVED");
            }
            default:
                return new Reply(400, "text/plain", "FAIL_UNKNOWN_COMMAND".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- accounts

    private Account login(FormParser f) {
        return store.findAccount(f.get("username"), f.get("mail"));
    }

    private String createUser(FormParser f) {
        String username = f.get("username", ""), mail = f.get("mail", "");
        if (!username.matches(USERNAME) || !mail.toLowerCase().matches(MAIL) || f.get("password", "").isEmpty()) {
            return "FAIL_USER_CREATION_FAILED";
        }
        if (store.findAccount(null, mail) != null) {
            return "FAIL_ACCOUNT_EXISTS";
        }
        if (store.findAccount(username, null) != null) {
            return "FAIL_USERNAME_NOT_AVAILABLE";
        }
        Account a = new Account();
        a.id = store.newId();
        a.username = username;
        a.shownName = f.get("shownname", username);
        a.password = f.get("password");
        a.mail = mail;
        a.birth = f.get("birth", "");
        a.news = "1".equals(f.get("news")) ? "1" : "0";
        a.country = f.get("country", "--");
        a.language = f.get("language", "");
        a.registered = a.updated = now();
        a.activationCode = code();
        store.accounts.put(a.id, a);
        // The activation mail is only recorded in store.outbox as address, kind and code; no mail
        // leaves this process, though the replies to the mail commands report one as sent.
        store.outbox.add(new String[]{a.mail, "activation", a.activationCode});
        return "OK_USER_CREATED";
    }

    private String activateAccount(FormParser f) {
        String code = f.get("code", "");
        Account named = login(f);
        for (Account a : store.accounts.values()) {
            if (!a.deleted && !a.active && code.equals(a.activationCode) && (named == null || named == a)) {
                a.active = true;
                a.activationCode = null;
                a.updated = now();
                return "OK_ACTIVATED";
            }
        }
        return "FAIL_NOT_FOUND";
    }

    private String resendActivation(FormParser f) {
        Account a = login(f);
        if (a == null) {
            return "FAIL_USER_NOT_FOUND";
        }
        if (a.active) {
            return "FAIL_ACCOUNT_ALREADY_ACTIVE";
        }
        store.outbox.add(new String[]{a.mail, "activation", a.activationCode});
        return "OK_ACTIVATION_MAIL_SENT";
    }

    private String forgotPasswordPreRequest(FormParser f) {
        Account a = login(f);
        if (a == null) {
            return "FAIL_USER_NOT_FOUND";
        }
        if (!a.birth.equals(f.get("birth"))) {
            return "FAIL_BIRTHDAY_WRONG";
        }
        a.resetCode = code();
        store.outbox.add(new String[]{a.mail, "password", a.resetCode});
        return "OK_CFCODE_SENT";
    }

    private String forgotPassword(FormParser f) {
        Account a = login(f);
        if (a == null) {
            return "FAIL_USER_NOT_FOUND";
        }
        if (a.resetCode == null) {
            return "FAIL_NO_PW_REQUEST_FOUND";
        }
        if (!a.resetCode.equals(f.get("cfcode"))) {
            return "FAIL_CFCODE_WRONG~@1";
        }
        if (f.get("newpassword", "").isEmpty()) {
            return "FAIL_CHANGE_PASSWORD_FAILED";
        }
        a.password = f.get("newpassword");
        a.resetCode = null;
        return "OK_PASSWORD_CHANGED";
    }

    private String loginUser(FormParser f) {
        Account a = login(f);
        if (a == null) {
            return "FAIL_USER_NOT_FOUND";
        }
        if (!a.password.equals(f.get("password"))) {
            return "FAIL_PASSWORD_WRONG";
        }
        if (!a.active) {
            return "FAIL_USER_ACCOUNT_NEEDS_ACTIVATION";
        }
        if (f.get("language") != null) {
            a.language = f.get("language");
        }
        String token = code() + code() + code();
        store.tokens.put(token, a.id);
        return "OK_LOGGED_IN~@" + a.id + "~@" + a.mail + "~@" + a.username + "~@" + a.shownName + "~@"
                + (a.photo == null ? "" : a.photo) + "~@" + a.news + "~@" + a.country + "~@" + a.registered
                + "~@" + a.chatable + "~@" + token;
    }

    /** Checks the password sent with an account change; a Facebook token never matches here. */
    private static boolean passwordMatches(Account a, FormParser f) {
        return f.get("fbToken") == null && a.password.equals(f.get("password"));
    }

    private String deleteAccount(Account me, FormParser f) {
        if (!passwordMatches(me, f)) {
            return f.get("fbToken") != null ? "FAIL_INVALID_CREDENTIALS" : "FAIL_PASSWORD_WRONG";
        }
        me.deleted = true;
        me.updated = now();
        store.tokens.values().removeIf(id -> id == me.id);
        for (Project p : store.projects.getOrDefault(me.id, Collections.emptyMap()).values()) {
            p.active = false;
            p.updated = me.updated;
        }
        return "OK_ACCOUNT_DELETED";
    }

    private String changeMail(Account me, FormParser f) {
        if (!passwordMatches(me, f)) {
            return f.get("fbToken") != null ? "FAIL_INVALID_CREDENTIALS" : "FAIL_PASSWORD_WRONG";
        }
        String mail = f.get("mail", "");
        if (mail.equalsIgnoreCase(me.mail)) {
            return "FAIL_SAME_MAIL_ADDRESS_ALREADY_SET";
        }
        if (!mail.toLowerCase().matches(MAIL)) {
            return "FAIL_CHANGE_MAIL_FAILED";
        }
        if (store.findAccount(null, mail) != null) {
            return "FAIL_ACCOUNT_EXISTS";
        }
        me.mail = mail;
        return "OK_MAIL_CHANGED_NO_CONFIRMATION_REQUIRED";
    }

    private String changePassword(Account me, FormParser f) {
        if (!passwordMatches(me, f)) {
            return f.get("fbToken") != null ? "FAIL_INVALID_CREDENTIALS" : "FAIL_PASSWORD_WRONG";
        }
        if (f.get("newpassword", "").isEmpty()) {
            return "FAIL_CHANGE_PASSWORD_FAILED";
        }
        me.password = f.get("newpassword");
        return "OK_PASSWORD_CHANGED";
    }

    private String changeUsername(Account me, FormParser f) {
        if (!passwordMatches(me, f)) {
            return f.get("fbToken") != null ? "FAIL_INVALID_CREDENTIALS" : "FAIL_PASSWORD_WRONG";
        }
        String username = f.get("username", "");
        if (!username.matches(USERNAME)) {
            return "FAIL_NO_VALID_USERNAME";
        }
        Account other = store.findAccount(username, null);
        if (other != null && other != me) {
            return "FAIL_USERNAME_NOT_AVAILABLE";
        }
        me.username = username;
        me.updated = now();
        return "OK_USERNAME_CHANGED";
    }

    private String updatePrivateSettings(Account me, FormParser f) {
        if (f.get("homelat") != null && f.get("homelng") != null) {
            me.settings.put("lat", f.get("homelat"));
            me.settings.put("lng", f.get("homelng"));
        }
        if (f.get("findable") != null) {
            me.settings.put("findable", f.get("findable"));
        }
        String fields = "," + f.get("fields", "") + ",";
        if (f.get("dachonly") != null && fields.contains(",pubdachonly,")) {
            me.settings.put("pdo", f.get("dachonly"));
        }
        if (f.get("dachonly") != null && fields.contains(",showdachonly,")) {
            me.settings.put("sdo", f.get("dachonly"));
        }
        return "OK_SETTINGS_UPDATED";
    }

    private String updateProfilePage(Account me, FormParser f) {
        long now = now();
        if (!f.get("shownname", "").trim().isEmpty()) {
            me.shownName = f.get("shownname").trim();
        }
        me.showAge = "1".equals(f.get("showage"));
        me.profile.put("teaser", f.get("teaser", ""));
        me.profile.put("facts", f.get("facts", ""));
        me.profile.put("lang", f.get("profileLanguage", "").toUpperCase());
        for (Map.Entry<String, String> field : f.fields.entrySet()) {
            if (field.getKey().startsWith("sm")) {
                String key = field.getKey().substring(2);
                me.profile.put(key.equals("website") ? "web" : key, field.getValue());
            }
        }
        me.answers.clear();
        for (String q : split(f.get("dates", ""))) {
            String[] monthYear = f.get("dat" + q, "").split("/");
            if (monthYear.length == 2) {
                answer(me, q).addProperty("month", monthYear[0]);
                answer(me, q).addProperty("year", monthYear[1]);
            }
        }
        for (String q : split(f.get("answers", ""))) {
            answer(me, q).addProperty("text", esc(f.get("ans" + q, "")));
        }
        for (String q : split(f.get("selects", ""))) {
            answer(me, q).addProperty("selected", f.get("sel" + q, "0"));
        }
        String uploaded = "";
        if ("1".equals(f.get("photodeletion"))) {
            me.photo = null;
        }
        if (f.files.containsKey("file")) {
            Photo photo = savePhoto(me, f.files.get("file"), f.fileNames.get("file"), false);
            me.photo = photo.id;
            uploaded = "~@" + f.fileNames.get("file") + "=" + photo.id + "=" + photo.fileName;
        }
        me.updated = now;
        return "OK_PROFILE_UPDATED~@" + me.id + uploaded;
    }

    private static JsonObject answer(Account me, String question) {
        int q = Integer.parseInt(question.trim());
        return me.answers.computeIfAbsent(q, k -> attrs("question", k));
    }

    private String purchase(Account me, FormParser f) {
        String token = f.get("pto", "");
        for (Purchase p : store.purchases) {
            if (p.token.equals(token)) {
                return p.user != me.id ? "NOTYOURS;" + p.user : "EXISTS;" + p.price + ";" + p.currency + ";" + p.user;
            }
        }
        // what the app reports is recorded as it came; no purchase is made up here
        Purchase p = new Purchase();
        p.user = me.id;
        p.type = f.get("typ");
        p.orderId = f.get("oid");
        p.product = f.get("pid");
        p.token = token;
        p.json = f.get("jso");
        p.price = f.get("prc", "0");
        p.currency = f.get("cur", "");
        p.time = f.get("tsp");
        store.purchases.add(p);
        return "OK";
    }

    // ---- photos, notes, projects

    private Photo savePhoto(Account owner, byte[] data, String clientName, boolean privateFile) {
        Photo photo = new Photo();
        photo.id = store.newId();
        photo.owner = owner.id;
        String ext = clientName != null && clientName.contains(".") ? clientName.substring(clientName.lastIndexOf('.')).replaceAll("[^.a-zA-Z0-9]", "") : ".jpg";
        photo.fileName = "p" + photo.id + ext;
        photo.data = data;
        photo.privateFile = privateFile;
        photo.updated = now();
        store.photos.put(photo.id, photo);
        return photo;
    }

    /** Stores the uploaded parts file0..file(imgcnt-1); returns client file name to new photo. */
    private Map<String, Photo> uploads(Account me, FormParser f, boolean privateFiles) {
        Map<String, Photo> uploaded = new LinkedHashMap<>();
        int count = Integer.parseInt(f.get("imgcnt", "0"));
        for (int i = 0; i < count; i++) {
            byte[] data = f.files.get("file" + i);
            if (data != null) {
                String name = f.fileNames.get("file" + i);
                uploaded.put(name, savePhoto(me, data, name, privateFiles));
            }
        }
        return uploaded;
    }

    private static String uploadList(Map<String, Photo> uploaded) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Photo> e : uploaded.entrySet()) {
            sb.append("~@").append(e.getKey()).append('=').append(e.getValue().id).append('=').append(e.getValue().fileName);
        }
        return sb.toString();
    }

    private boolean visible(Account me, Photo photo) {
        return !photo.privateFile || photo.owner == me.id || photo.sharedWith != null && photo.sharedWith == me.id;
    }

    private String createUpdateNote(Account me, FormParser f) {
        String id = f.get("id");
        if (id == null || f.get("vt") == null) {
            return "FAIL_INVALID_DATA";
        }
        Map<String, Note> own = store.notes.computeIfAbsent(me.id, k -> new LinkedHashMap<>());
        long now = now();
        if ("1".equals(f.get("delete"))) {
            Note note = own.computeIfAbsent(id, k -> new Note());
            note.attributes.addProperty("id", id);
            note.attributes.addProperty("active", "0");
            note.updated = now;
            return "OK_NOTE_DELETED";
        }
        int type;
        try {
            type = Integer.parseInt(f.get("type", ""));
        } catch (NumberFormatException e) {
            return "FAIL_INVALID_DATA";
        }
        if (type < 1 || type > 7) {
            return "FAIL_NOTE_UNSUPPORTED_TYPE";
        }
        Map<String, Photo> uploaded = uploads(me, f, true);
        List<String> photoIds = new ArrayList<>(split(f.get("photos", "")));
        for (Photo p : uploaded.values()) {
            photoIds.add(String.valueOf(p.id));
        }
        String mainPhoto = f.get("mainphoto", "");
        if (uploaded.containsKey(mainPhoto)) {
            mainPhoto = String.valueOf(uploaded.get(mainPhoto).id);
        }
        Note note = new Note();
        JsonObject a = note.attributes;
        a.addProperty("id", id);
        a.addProperty("active", "1");
        a.addProperty("vt", esc(f.get("vt")));
        a.addProperty("type", String.valueOf(type));
        a.addProperty("text", esc(f.get("text", "")));
        a.addProperty("name", esc(f.get("name", "")));
        a.addProperty("arc", f.get("arc", "0"));
        if (f.get("dir") != null) {
            a.addProperty("dir", f.get("dir"));
        }
        // purchase lists (type 3) read their fields unescaped, the other types escaped
        String fields = f.get("fields", "");
        a.addProperty("fields", type == 3 ? fields : esc(fields));
        a.addProperty("photos", String.join(",", photoIds));
        a.addProperty("mainphoto", mainPhoto);
        a.addProperty("upd", String.valueOf(now));
        note.updated = now;
        own.put(id, note);
        return "OK_NOTE_SAVED" + uploadList(uploaded);
    }

    private String createUpdateProject(Account me, FormParser f) {
        String identifier = f.get("id");
        if (identifier == null || f.get("vt") == null) {
            return "FAIL_INVALID_DATA";
        }
        Map<String, Project> own = store.projects.computeIfAbsent(me.id, k -> new LinkedHashMap<>());
        Project p = own.get(identifier);
        long now = now();
        if ("1".equals(f.get("delete"))) {
            if (p != null) {
                p.active = false;
                p.updated = now;
            }
            return "OK_PROJECT_DELETED";
        }
        if (p == null) {
            p = new Project();
            p.id = store.newId();
            p.owner = me.id;
            p.identifier = identifier;
            own.put(identifier, p);
        }
        Map<String, Photo> uploaded = uploads(me, f, false);
        // local (negative) photo ids named in the sections become the new server ids
        Map<String, String> localToServer = new HashMap<>();
        for (Map.Entry<String, String> field : f.fields.entrySet()) {
            Photo photo = uploaded.get(field.getValue());
            if (field.getKey().startsWith("fphid_") && photo != null) {
                localToServer.put(field.getKey().substring(6), String.valueOf(photo.id));
            }
        }
        p.active = true;
        p.versionToken = f.get("vt");
        p.name = f.get("name", "");
        p.state = Integer.parseInt(f.get("state", "0"));
        p.fields = f.get("fields", "");
        p.spt = Integer.parseInt(f.get("spt", "0"));
        p.gc = Integer.parseInt(f.get("gc", "0"));
        p.dir = f.get("dir");
        p.sections = replaceSectionPhotos(f.get("sections", ""), localToServer);
        p.sumFct = f.get("sumfct");
        p.sumText = f.get("sumtxt");
        p.patterns = f.get("patterns", "");
        p.photos.clear();
        for (String id : split(f.get("photos", ""))) {
            p.photos.add(Integer.valueOf(id.trim()));
        }
        for (Photo photo : uploaded.values()) {
            p.photos.add(photo.id);
        }
        boolean publish = "1".equals(f.get("pub"));
        if (publish && !p.published) {
            p.publishedAt = now;
            for (Account fan : store.accounts.values()) {
                if (fan.favorites.containsKey("user:" + me.id)) {
                    notice(fan.id, "diary", now, attrs("id", p.id, "user", me.id, "pt", esc(p.name), "ph", firstPhoto(p), "ts", now));
                }
            }
        } else if (!publish) {
            p.publishedAt = null;
        }
        p.published = publish;
        p.updated = now;
        return "OK_PROJECT_SAVED~@" + p.id + "~@" + (p.publishedAt == null ? -1 : p.publishedAt) + uploadList(uploaded);
    }

    /** Sections are "~%"-joined maps of "~§key~§value"; SECPH lists the section's photo ids. */
    private static String replaceSectionPhotos(String sections, Map<String, String> localToServer) {
        if (sections.isEmpty() || localToServer.isEmpty()) {
            return sections;
        }
        List<String> out = new ArrayList<>();
        for (String section : sections.split("~%", -1)) {
            String[] parts = section.split("~§", -1);
            for (int i = 1; i + 1 < parts.length; i += 2) {
                if (parts[i].equals("SECPH")) {
                    List<String> ids = new ArrayList<>();
                    for (String id : parts[i + 1].split(",")) {
                        ids.add(localToServer.getOrDefault(id.trim(), id.trim()));
                    }
                    parts[i + 1] = String.join(",", ids);
                }
            }
            out.add(String.join("~§", parts));
        }
        return String.join("~%", out);
    }

    private static Object firstPhoto(Project p) {
        return p.photos.isEmpty() ? "" : p.photos.get(0);
    }

    private List<Project> publicProjects() {
        List<Project> result = new ArrayList<>();
        for (Map<String, Project> own : store.projects.values()) {
            for (Project p : own.values()) {
                Account owner = store.accounts.get(p.owner);
                if (p.active && p.published && owner != null && !owner.deleted) {
                    result.add(p);
                }
            }
        }
        result.sort((a, b) -> Long.compare(b.publishedAt, a.publishedAt));
        return result;
    }

    private JsonObject diaryItem(Account me, Project p) {
        List<Integer> likers = new ArrayList<>();
        int favs = 0;
        for (Account a : store.accounts.values()) {
            if (a.likes.containsKey("project:" + p.id)) {
                likers.add(a.id);
            }
            if (a.favorites.containsKey("project:" + p.id)) {
                favs++;
            }
        }
        int cmt = 0;
        for (Comment c : store.comments.values()) {
            if (c.active && "project".equals(c.subject) && c.subjectId == p.id) {
                cmt++;
            }
        }
        JsonObject a = attrs("id", p.id, "user", p.owner, "photos", join(p.photos), "title", esc(p.name),
                "type", p.spt, "patinf", esc(p.patterns == null ? "" : p.patterns), "pubts", p.publishedAt, "cmt", cmt,
                "lik", likers.size(), "identifier", esc(p.identifier),
                "slik", me.likes.containsKey("project:" + p.id) ? 1 : 0, "sfav", me.favorites.containsKey("project:" + p.id) ? 1 : 0);
        if (p.owner == me.id) {
            a.addProperty("likers", join(likers));
            a.addProperty("fav", favs);
        }
        return el(a);
    }

    private JsonObject getProjects(Account me, FormParser f) {
        List<Project> items = publicProjects();
        Set<String> ids = new HashSet<>(split(f.get("ids", "")));
        Set<String> spt = new HashSet<>(split(f.get("spt", "")));
        Set<String> gc = new HashSet<>(split(f.get("gc", "")));
        Set<String> excluded = new HashSet<>(split(f.get("rndi", "")));
        String usf = f.get("usf"), spf = f.get("spf"), dsf = f.get("dsf");
        items.removeIf(p -> !ids.isEmpty() && !ids.contains(String.valueOf(p.id))
                || usf != null && !usf.equals(String.valueOf(p.owner))
                || "1".equals(f.get("uif")) && !me.favorites.containsKey("user:" + p.owner)
                || "1".equals(f.get("myf")) && !me.favorites.containsKey("project:" + p.id)
                || !spt.isEmpty() && !spt.contains(String.valueOf(p.spt))
                || !gc.isEmpty() && !gc.contains(String.valueOf(p.gc))
                || spf != null && !patternPart(p, 1).contains(spf.toLowerCase())
                || dsf != null && !patternPart(p, 0).contains(dsf.toLowerCase())
                || "1".equals(f.get("rnd")) && excluded.contains(String.valueOf(p.id)));
        if ("1".equals(f.get("pop"))) {
            Map<Integer, Integer> likes = new HashMap<>();
            for (Project p : items) {
                int n = 0;
                for (Account a : store.accounts.values()) {
                    n += a.likes.containsKey("project:" + p.id) ? 1 : 0;
                }
                likes.put(p.id, n);
            }
            items.sort((a, b) -> likes.get(b.id) - likes.get(a.id));
        }
        if ("1".equals(f.get("rnd"))) {
            Collections.shuffle(items, random);
        }
        int limit = Integer.parseInt(f.get("lmt", "0"));
        int offset = Integer.parseInt(f.get("ofs", "0"));
        List<Project> page = items.subList(Math.min(offset, items.size()), limit > 0 ? Math.min(items.size(), offset + limit) : items.size());
        JsonArray array = new JsonArray();
        for (Project p : page) {
            array.add(diaryItem(me, p));
        }
        return list(root("count", array.size(), "hidden", 0, "lim", limit), "diaryitem", array);
    }

    /** Designers (part 0) or patterns (part 1) of "designer~§pattern~@..." in lower case. */
    private static String patternPart(Project p, int part) {
        StringBuilder sb = new StringBuilder();
        for (String entry : (p.patterns == null ? "" : p.patterns).split("~@")) {
            String[] dp = entry.split("~§");
            if (dp.length == 2) {
                sb.append(dp[part].toLowerCase()).append('\n');
            }
        }
        return sb.toString();
    }

    private JsonObject getProjectDetails(Account me, FormParser f) {
        Project p = store.findProject(Integer.parseInt(f.get("id", "0")));
        if (p == null || !p.published) {
            return root("count", 0);
        }
        List<Integer> likers = new ArrayList<>();
        int favs = 0;
        for (Account a : store.accounts.values()) {
            if (a.likes.containsKey("project:" + p.id)) {
                likers.add(a.id);
            }
            favs += a.favorites.containsKey("project:" + p.id) ? 1 : 0;
        }
        JsonObject attributes = attrs("id", p.id, "fav", me.favorites.containsKey("project:" + p.id) ? 1 : 0,
                "like", me.likes.containsKey("project:" + p.id) ? 1 : 0, "favs", favs, "likers", join(likers));
        if (p.sumFct != null) {
            attributes.addProperty("sumfct", esc(p.sumFct));
        }
        if (p.sumText != null) {
            attributes.addProperty("text", esc(p.sumText));
        }
        JsonObject project = el(attributes);
        JsonArray comments = new JsonArray();
        for (Comment c : store.comments.values()) {
            if (c.active && "project".equals(c.subject) && c.subjectId == p.id) {
                JsonObject ca = attrs("id", c.id, "user", c.user, "text", esc(c.text), "tsc", c.created, "tsu", c.updated,
                        "lik", me.likes.containsKey("comment:" + c.id) ? 1 : 0, "likers", join(commentLikers(c)));
                if (c.replyTo != null) {
                    ca.addProperty("rpl", c.replyTo);
                }
                comments.add(withPhotos(el(ca), c.photos));
            }
        }
        if (comments.size() > 0) {
            project.add("comment", comments);
        }
        JsonObject root = root("count", 1);
        root.add("project", project);
        return root;
    }

    private List<Integer> commentLikers(Comment c) {
        List<Integer> likers = new ArrayList<>();
        for (Account a : store.accounts.values()) {
            if (a.likes.containsKey("comment:" + c.id)) {
                likers.add(a.id);
            }
        }
        return likers;
    }

    private static JsonObject withPhotos(JsonObject element, List<Integer> photos) {
        if (!photos.isEmpty()) {
            JsonArray array = new JsonArray();
            for (int id : photos) {
                array.add(el(attrs("id", id)));
            }
            element.add("photo", array);
        }
        return element;
    }

    // ---- comments, likes, favourites, ratings

    /** The comment's subject must exist: "project", "store" or "fabricsMarketGroup". */
    private String subjectMissing(String subject, int id) {
        switch (subject) {
            case "project": return store.findProject(id) == null ? "FAIL_PROJECT_NOT_FOUND" : null;
            case "store": return store.stores.containsKey(id) ? null : "FAIL_STORE_NOT_FOUND";
            case "fabricsMarketGroup": return store.hasMarketGroup(id) ? null : "FAIL_MARKET_GROUP_NOT_FOUND";
            case "fabricsMarket": return store.markets.containsKey(id) ? null : "FAIL_MARKET_NOT_FOUND";
            case "user": return store.accounts.containsKey(id) && !store.accounts.get(id).deleted ? null : "FAIL_USER_NOT_FOUND";
            default: return "FAIL_INVALID_DATA";
        }
    }

    private String createComment(Account me, FormParser f) {
        String subject = f.get("subject", "");
        int subjectId = Integer.parseInt(f.get("id", "0"));
        String missing = subjectMissing(subject, subjectId);
        if (missing != null) {
            return missing;
        }
        if (f.get("text", "").trim().isEmpty()) {
            return "FAIL_COMMENT_CREATION_FAILED";
        }
        long now = now();
        Map<String, Photo> uploaded = uploads(me, f, false);
        Comment c = new Comment();
        c.id = store.newId();
        c.user = me.id;
        c.subject = subject;
        c.subjectId = subjectId;
        c.text = f.get("text");
        c.created = c.updated = now;
        c.replyTo = f.get("rpl") == null ? null : Integer.valueOf(f.get("rpl"));
        for (Photo p : uploaded.values()) {
            c.photos.add(p.id);
        }
        store.comments.put(c.id, c);
        if (subject.equals("project")) {
            Project p = store.findProject(subjectId);
            if (p.owner != me.id) {
                notice(p.owner, "diarycomment", now, attrs("pid", p.id, "author", me.id, "pt", esc(p.name), "cid", c.id,
                        "ph", firstPhoto(p), "ts", now, "pidentifier", esc(p.identifier)));
            }
            Comment parent = c.replyTo == null ? null : store.comments.get(c.replyTo);
            if (parent != null && parent.user != me.id) {
                notice(parent.user, "diaryreply", now, attrs("pid", p.id, "author", me.id, "pt", esc(p.name), "cid", c.id, "ph", firstPhoto(p), "ts", now));
            }
        }
        return "OK_COMMENT_CREATED~@" + me.id + "~@" + c.id + "~@" + now + uploadList(uploaded);
    }

    private String updateComment(Account me, FormParser f) {
        Comment c = store.comments.get(Integer.parseInt(f.get("id", "0")));
        if (c == null || !c.active) {
            return "FAIL_COMMENT_NOT_FOUND";
        }
        Project p = "project".equals(c.subject) ? store.findProject(c.subjectId) : null;
        boolean delete = "1".equals(f.get("delete"));
        // own comments may be changed; the diary's owner may also delete comments on it
        if (c.user != me.id && !(delete && p != null && p.owner == me.id)) {
            return delete ? "FAIL_COMMENT_DELETION_FAILED" : "FAIL_COMMENT_UPDATE_FAILED";
        }
        c.updated = now();
        if (delete) {
            c.active = false;
            return "OK_COMMENT_DELETED";
        }
        c.text = f.get("text", c.text);
        return "OK_COMMENT_UPDATED~@" + c.updated;
    }

    private String setLike(Account me, FormParser f) {
        String subject = f.get("subject", "");
        int id = Integer.parseInt(f.get("id", "0"));
        boolean on = "1".equals(f.get("favors"));
        long now = now();
        if (subject.equals("project")) {
            Project p = store.findProject(id);
            if (p == null) {
                return "FAIL_PROJECT_NOT_FOUND";
            }
            if (on && me.likes.put("project:" + id, now) == null && p.owner != me.id) {
                notice(p.owner, "diarylike", now, attrs("pid", p.id, "user", me.id, "pt", esc(p.name), "ph", firstPhoto(p), "ts", now, "pidentifier", esc(p.identifier)));
            }
        } else if (subject.startsWith("comment")) {
            Comment c = store.comments.get(id);
            if (c == null || !c.active) {
                return "FAIL_COMMENT_NOT_FOUND";
            }
            Project p = "project".equals(c.subject) ? store.findProject(c.subjectId) : null;
            if (on && me.likes.put("comment:" + id, now) == null && p != null && c.user != me.id) {
                notice(c.user, "diarycommentlike", now, attrs("pid", p.id, "user", me.id, "pt", esc(p.name), "ph", firstPhoto(p), "ts", now, "po", p.owner, "cid", c.id));
            }
        } else {
            return "FAIL_SET_LIKE_FAILED";
        }
        if (!on) {
            me.likes.remove(subject.equals("project") ? "project:" + id : "comment:" + id);
        }
        return "OK_LIKE_SET";
    }

    private String setFavorite(Account me, FormParser f) {
        String subject = f.get("subject", "");
        int id = Integer.parseInt(f.get("id", "0"));
        String missing = subjectMissing(subject, id);
        if (missing != null) {
            return missing;
        }
        String key = subject + ":" + id;
        long now = now();
        if ("1".equals(f.get("favors"))) {
            if (me.favorites.put(key, now) == null && subject.equals("user")) {
                notice(id, "userfavoritesme", now, attrs("id", me.id, "since", now));
            }
        } else {
            me.favorites.remove(key);
        }
        me.favoriteChanged.put(key, now);
        return "OK_FAVORITE_SET";
    }

    private String setRating(Account me, FormParser f) {
        String subject = f.get("subject", "");
        int id = Integer.parseInt(f.get("id", "0"));
        if (!subject.equals("store") && !subject.equals("fabricsMarketGroup")) {
            return "FAIL_SET_RATING_FAILED";
        }
        String missing = subjectMissing(subject, id);
        if (missing != null) {
            return missing;
        }
        store.ratings.computeIfAbsent(subject + ":" + id, k -> new HashMap<>()).put(me.id, Integer.parseInt(f.get("rating", "0")));
        return "OK_RATING_SET";
    }

    // ---- chats and notifications

    private String postChat(Account me, FormParser f) {
        Account to = store.accounts.get(Integer.parseInt(f.get("id", "0")));
        if (to == null || to.deleted || to.id == me.id) {
            return "FAIL_CHAT_POST_FAILED";
        }
        if (me.blocked.containsKey(to.id)) {
            return "YOU_BLOCKED";
        }
        if (to.blocked.containsKey(me.id)) {
            return "PRIVACY_BLOCKED";
        }
        boolean known = false;
        for (ChatMessage m : store.chatMessages.values()) {
            known |= m.author == to.id && m.recipient == me.id || m.author == me.id && m.recipient == to.id;
        }
        // 3: only users they favour, 4: nobody new, 5: nobody
        if (to.chatable == 5 || to.chatable == 4 && !known || to.chatable == 3 && !to.favorites.containsKey("user:" + me.id)) {
            return "PRIVACY_BLOCKED";
        }
        String text = f.get("text", "");
        // chat photos are seen by the two people in the chat only
        Map<String, Photo> uploaded = uploads(me, f, true);
        for (Photo p : uploaded.values()) {
            p.sharedWith = to.id;
        }
        if (text.trim().isEmpty() && uploaded.isEmpty()) {
            return "FAIL_CHAT_POST_FAILED";
        }
        ChatMessage m = new ChatMessage();
        m.id = store.newId();
        m.author = me.id;
        m.recipient = to.id;
        m.text = text;
        m.created = m.updated = now();
        for (Photo p : uploaded.values()) {
            m.photos.add(p.id);
        }
        store.chatMessages.put(m.id, m);
        return "OK_CHAT_POST_SAVED~@" + me.id + "~@" + m.id + "~@" + m.created + uploadList(uploaded);
    }

    private JsonObject getChat(Account me, FormParser f) {
        long since = Long.parseLong(f.get("ts", "0"));
        Integer partner = f.get("id") == null ? null : Integer.valueOf(f.get("id"));
        long now = now();
        JsonArray msgs = new JsonArray();
        for (ChatMessage m : store.chatMessages.values()) {
            int other = m.author == me.id ? m.recipient : m.recipient == me.id ? m.author : -1;
            Long deletedAt = me.deletedChats.get(other);
            if (other < 0 || partner != null && other != partner || m.updated < since || deletedAt != null && m.created <= deletedAt) {
                continue;
            }
            JsonObject a = attrs("id", m.id, "tsc", m.created, "tsu", m.updated, "rec", m.recipient, "aut", m.author, "act", m.active ? 1 : 0);
            if (m.active) {
                a.addProperty("txt", esc(m.text));
                if (!m.photos.isEmpty()) {
                    a.addProperty("ph", join(m.photos));
                }
            }
            msgs.add(el(a));
        }
        JsonObject root = root("count", msgs.size(), "ts", now);
        if (partner == null) {
            List<Integer> deleted = new ArrayList<>();
            me.deletedChats.forEach((other, at) -> {
                if (at >= since) {
                    deleted.add(other);
                }
            });
            if (!deleted.isEmpty()) {
                root.getAsJsonObject("@attributes").addProperty("del", join(deleted));
            }
        }
        return list(root, "msg", msgs);
    }

    private void notice(int recipient, String type, long time, JsonObject attributes) {
        Notice n = new Notice();
        n.recipient = recipient;
        n.type = type;
        n.time = time;
        n.attributes = attributes;
        store.notices.add(n);
    }

    private JsonObject notifications(Account me, FormParser f) {
        long since = Long.parseLong(f.get("ts", "0"));
        Set<String> types = new HashSet<>(split(f.get("types", "")));
        Map<String, JsonArray> byType = new LinkedHashMap<>();
        int count = 0;
        for (Notice n : store.notices) {
            if (n.recipient == me.id && n.time >= since && (types.isEmpty() || types.contains(n.type))) {
                byType.computeIfAbsent(n.type, k -> new JsonArray()).add(el(n.attributes));
                count++;
            }
        }
        JsonObject root = root("count", count, "ts", now());
        byType.forEach(root::add);
        return root;
    }

    // ---- profiles, links

    private JsonObject getUserProfiles(Account me, FormParser f) {
        JsonArray profiles = new JsonArray();
        SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy");
        for (String id : split(f.get("uid", ""))) {
            Account a = store.accounts.get(Integer.valueOf(id.trim()));
            if (a == null || a.deleted) {
                continue;
            }
            JsonObject attributes = attrs("id", a.id, "reg", date.format(new Date(a.registered * 1000L)), "shownname", esc(a.shownName),
                    "nm", now() - a.registered < 30L * 86400L ? 1 : 0);
            for (Map.Entry<String, String> e : a.profile.entrySet()) {
                attributes.addProperty(e.getKey(), e.getKey().equals("facts") || e.getKey().equals("lang") ? e.getValue() : esc(e.getValue()));
            }
            if (a.photo != null) {
                attributes.addProperty("photo", a.photo);
            }
            Integer age = age(a.birth);
            if (a.showAge && age != null) {
                attributes.addProperty("age", age);
            }
            JsonObject profile = el(attributes);
            if (!a.answers.isEmpty()) {
                JsonArray answers = new JsonArray();
                a.answers.values().forEach(answer -> answers.add(el(answer)));
                profile.add("answer", answers);
            }
            JsonArray items = new JsonArray();
            for (Project p : publicProjects()) {
                if (p.owner == a.id) {
                    items.add(diaryItem(me, p));
                }
            }
            if (items.size() > 0) {
                profile.add("diaryitem", items);
            }
            profiles.add(profile);
        }
        return list(root("count", profiles.size()), "profile", profiles);
    }

    /** Age in years from a birth date given as dd.MM.yyyy or yyyy-MM-dd, or null. */
    private static Integer age(String birth) {
        for (String pattern : new String[]{"dd.MM.yyyy", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setLenient(false);
                Date born = format.parse(birth);
                long years = (System.currentTimeMillis() - born.getTime()) / (365L * 24 * 3600 * 1000);
                return (int) years;
            } catch (Exception ignored) {
                // try the next pattern
            }
        }
        return null;
    }

    /** Resolves a link to a user (by name or id in its last path segment) or a diary item. */
    private JsonObject deepLink(FormParser f) {
        String url = f.get("subject", "");
        String last = url.replaceAll("[?#].*$", "").replaceAll("/+$", "");
        last = last.substring(last.lastIndexOf('/') + 1);
        String digits = last.replaceAll("\\D", "");
        if ("user".equals(f.get("id"))) {
            Account a = store.findAccount(last, null);
            if (a == null && !digits.isEmpty()) {
                a = store.accounts.get(Integer.valueOf(digits));
            }
            if (a != null && !a.deleted) {
                JsonObject root = root("status", "ok");
                root.add("user", el(attrs("id", a.id)));
                return root;
            }
        } else if ("diary".equals(f.get("id")) && !digits.isEmpty()) {
            Project p = store.findProject(Integer.parseInt(digits));
            if (p != null && p.published) {
                JsonObject root = root("status", "ok");
                root.add("diary", el(attrs("uid", p.owner, "pid", p.id)));
                return root;
            }
        }
        return root("status", "notfound");
    }

    // ---- sync and downloads

    private JsonObject sync(Account me, FormParser f) {
        long since = Long.parseLong(f.get("ts", "0"));
        long now = now();
        String subject = f.get("subject", "");
        switch (subject) {
            case "app":
                return root("ts", now);
            case "users": {
                JsonArray users = new JsonArray();
                for (Account a : store.accounts.values()) {
                    if (a.updated >= since && (a.active || a.deleted)) {
                        users.add(el(attrs("i", a.id, "a", a.deleted ? 0 : 1, "p", a.photo == null ? "" : a.photo,
                                "u", esc(a.username), "s", esc(a.shownName), "c", a.chatable)));
                    }
                }
                return list(root("ts", now, "count", users.size()), "user", users);
            }
            case "photos": {
                JsonArray photos = new JsonArray();
                for (Photo p : store.photos.values()) {
                    if (p.updated >= since && visible(me, p)) {
                        photos.add(el(attrs("id", p.id, "active", p.active ? 1 : 0, "filename", esc(p.fileName),
                                "private", p.privateFile ? 1 : 0, "upd", p.updated)));
                    }
                }
                return list(root("ts", now, "count", photos.size()), "photo", photos);
            }
            case "notes": {
                JsonArray notes = new JsonArray();
                for (Note n : store.notes.getOrDefault(me.id, Collections.emptyMap()).values()) {
                    if (n.updated >= since) {
                        notes.add(el(n.attributes));
                    }
                }
                return list(root("ts", now, "count", notes.size()), "note", notes);
            }
            case "projects": {
                JsonArray projects = new JsonArray();
                for (Project p : store.projects.getOrDefault(me.id, Collections.emptyMap()).values()) {
                    if (p.updated < since) {
                        continue;
                    }
                    if (!p.active) {
                        projects.add(el(attrs("id", esc(p.identifier), "active", 0)));
                        continue;
                    }
                    JsonObject a = attrs("id", p.identifier, "active", 1, "vt", esc(p.versionToken), "pubid", p.id,
                            "upd", p.publishedAt == null ? 0 : p.publishedAt, "state", p.state, "name", esc(p.name),
                            "sec", esc(p.sections), "spt", p.spt, "gc", p.gc, "pub", p.published ? 1 : 0, "fields", esc(p.fields));
                    if (p.dir != null) {
                        a.addProperty("dir", p.dir);
                    }
                    if (p.sumFct != null) {
                        a.addProperty("sumfct", esc(p.sumFct));
                    }
                    if (p.publishedAt != null) {
                        a.addProperty("tsp", p.publishedAt);
                    }
                    projects.add(el(a));
                }
                return list(root("ts", now, "count", projects.size()), "project", projects);
            }
            case "stores":
                return list(root("ts", now, "count", store.stores.size()), "store", array(store.stores.values()));
            case "fabricsMarkets":
                return list(root("ts", now, "count", store.markets.size()), "market", array(store.markets.values()));
            case "ratings": {
                JsonObject root = root("ts", now);
                root.add("storeratings", ratings(me, "store", "storerating"));
                root.add("marketgroupratings", ratings(me, "fabricsMarketGroup", "marketgrouprating"));
                return root;
            }
            case "favorites": {
                JsonArray stores = new JsonArray(), users = new JsonArray(), markets = new JsonArray();
                me.favoriteChanged.forEach((key, at) -> {
                    if (at < since) {
                        return;
                    }
                    String[] kind = key.split(":");
                    int id = Integer.parseInt(kind[1]);
                    int fav = me.favorites.containsKey(key) ? 1 : 0;
                    if (kind[0].equals("store")) {
                        stores.add(el(attrs("id", id, "fav", fav)));
                    } else if (kind[0].equals("user")) {
                        users.add(el(attrs("id", id, "fav", fav)));
                    } else if (kind[0].equals("fabricsMarket") && store.markets.containsKey(id)) {
                        markets.add(el(attrs("id", id, "group", store.markets.get(id).getAsJsonObject("@attributes").get("group").getAsString(), "fav", fav)));
                    }
                });
                JsonObject root = root("ts", now);
                root.add("stores", list(root("count", stores.size()), "store", stores));
                root.add("users", list(root("count", users.size()), "user", users));
                root.add("markets", list(root("count", markets.size()), "market", markets));
                return root;
            }
            case "comments": {
                JsonArray storeComments = new JsonArray(), groupComments = new JsonArray();
                for (Comment c : store.comments.values()) {
                    if (c.updated < since || "project".equals(c.subject)) {
                        continue;
                    }
                    JsonObject a = attrs("id", c.id, c.subject.equals("store") ? "store" : "group", c.subjectId, "active", c.active ? 1 : 0,
                            "user", c.user, "text", esc(c.text), "created", c.created, "updated", c.updated, "sticky", 0);
                    (c.subject.equals("store") ? storeComments : groupComments).add(withPhotos(el(a), c.photos));
                }
                JsonObject root = root("ts", now);
                root.add("storecomments", list(root("count", storeComments.size()), "storecomment", storeComments));
                root.add("marketgroupcomments", list(root("count", groupComments.size()), "marketgroupcomment", groupComments));
                return root;
            }
            case "appConfiguration": {
                JsonObject root = root("ts", now);
                // supporter status only for a purchase the app reported and did not consume
                Purchase bought = null;
                for (Purchase p : store.purchases) {
                    if (p.user == me.id && !p.consumed) {
                        bought = p;
                    }
                }
                root.add("ads", bought == null ? root("sup", 0)
                        : root("sup", 1, "tok", esc(bought.token), "sku", esc(bought.product), "prc", bought.price));
                JsonObject settings = attrs("news", me.news);
                me.settings.forEach(settings::addProperty);
                root.add("settings", el(settings));
                return root;
            }
            default:
                return root("ts", now, "count", 0);
        }
    }

    private JsonObject ratings(Account me, String subject, String element) {
        JsonArray array = new JsonArray();
        store.ratings.forEach((key, byUser) -> {
            if (key.startsWith(subject + ":")) {
                int sum = 0;
                for (int r : byUser.values()) {
                    sum += r;
                }
                JsonObject a = attrs("id", key.substring(subject.length() + 1), "sum", sum, "count", byUser.size());
                if (byUser.containsKey(me.id)) {
                    a.addProperty("own", byUser.get(me.id));
                }
                array.add(el(a));
            }
        });
        return list(root("count", array.size()), element, array);
    }

    private Reply download(Account me, FormParser f) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String id : split(f.get("pid", ""))) {
                Photo p = store.photos.get(Integer.valueOf(id.trim()));
                if (p != null && p.active && visible(me, p)) {
                    zip.putNextEntry(new ZipEntry(p.fileName));
                    zip.write(p.data);
                    zip.closeEntry();
                }
            }
        }
        Reply reply = new Reply(200, "application/zip", bytes.toByteArray());
        reply.headers.put("Content-Disposition", "attachment; filename=" + ("thumbnails".equals(f.get("subject")) ? "thumbnails" : "photos") + ".zip");
        return reply;
    }

    // ---- helpers

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** Nine characters of those the app's code fields accept (no 0, 1, I or O). */
    private String code() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            code.append("23456789ABCDEFGHJKLMNPQRSTUVWXYZ".charAt(random.nextInt(32)));
        }
        return code.toString();
    }

    private static Reply text(String body) {
        return new Reply(200, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(JsonObject body) {
        return new Reply(200, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An attribute object from name/value pairs; null values are left out. */
    private static JsonObject attrs(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], String.valueOf(v));
            }
        }
        return o;
    }

    /** An element in the XML-like shape the app reads: {"@attributes": {...}}. */
    private static JsonObject el(JsonObject attributes) {
        JsonObject o = new JsonObject();
        o.add("@attributes", attributes);
        return o;
    }

    private static JsonObject root(Object... kv) {
        return el(attrs(kv));
    }

    /** Adds the children under name when there are any, as the app reads object or array alike. */
    private static JsonObject list(JsonObject parent, String name, JsonArray children) {
        if (children.size() > 0) {
            parent.add(name, children);
        }
        return parent;
    }

    private static JsonArray array(Iterable<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) {
            array.add(item);
        }
        return array;
    }

    private static List<String> split(String commaList) {
        List<String> out = new ArrayList<>();
        for (String s : commaList.split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    private static String join(List<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) {
            sb.append(sb.length() == 0 ? "" : ",").append(id);
        }
        return sb.toString();
    }

    /** XML escaping, since the app unescapes these values as the XML-born replies need. */
    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
