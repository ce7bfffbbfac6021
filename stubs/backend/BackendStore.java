// Stands in for the app's backend: the data it keeps, in memory only. Everything here is filled
// by the commands the app sends (see BackendServer); stores and markets have no command that
// creates them, so they stay empty unless a test puts entries into those maps.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackendStore {

    static final class Account {
        int id;
        String username, shownName, password, mail, birth, news = "u", country, language;
        long registered, updated;
        boolean active, deleted;
        String activationCode, resetCode;
        int chatable;
        Integer photo;
        boolean showAge;
        /** Profile page fields as the profile parser reads them (teaser, facts, lang, twitter...). */
        final Map<String, String> profile = new LinkedHashMap<>();
        /** Profile answers by question id: question, text, month, year, selected. */
        final Map<Integer, JsonObject> answers = new LinkedHashMap<>();
        /** Private settings as the app configuration sync reads them: lat, lng, findable, pdo, sdo. */
        final Map<String, String> settings = new LinkedHashMap<>();
        /** Favourites ("user:5", "store:3", "fabricsMarket:9", "project:12") with the time set. */
        final Map<String, Long> favorites = new LinkedHashMap<>();
        /** Time of the last change of each favourite, set or unset. */
        final Map<String, Long> favoriteChanged = new HashMap<>();
        /** Likes ("project:12", "comment:4") with the time set. */
        final Map<String, Long> likes = new LinkedHashMap<>();
        /** Users this user blocked, with the time of the block. */
        final Map<Integer, Long> blocked = new LinkedHashMap<>();
        /** Chats this user deleted, by partner id, with the time of deletion. */
        final Map<Integer, Long> deletedChats = new HashMap<>();
    }

    static final class Photo {
        int id, owner;
        String fileName;
        byte[] data;
        boolean privateFile, active = true;
        /** The other person of a chat a private photo was sent in. */
        Integer sharedWith;
        long updated;
    }

    static final class Note {
        /** The note's record as the notes sync sends it. */
        final JsonObject attributes = new JsonObject();
        long updated;
    }

    static final class Project {
        int id, owner;
        String identifier, versionToken, name, fields, dir, sections, sumFct, sumText, patterns;
        int state, spt, gc;
        final List<Integer> photos = new ArrayList<>();
        boolean published, active = true;
        Long publishedAt;
        long updated;
    }

    static final class Comment {
        int id, user, subjectId;
        String subject, text;
        Integer replyTo;
        long created, updated;
        boolean active = true;
        final List<Integer> photos = new ArrayList<>();
    }

    static final class ChatMessage {
        int id, author, recipient;
        String text;
        long created, updated;
        boolean active = true;
        final List<Integer> photos = new ArrayList<>();
    }

    static final class Notice {
        int recipient;
        String type;
        long time;
        JsonObject attributes;
    }

    static final class Purchase {
        int user;
        String type, orderId, product, token, json, price, currency, time;
        boolean consumed;
    }

    int nextId = 1;
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Photo> photos = new LinkedHashMap<>();
    /** Notes and projects per user, by the app's own identifier. */
    final Map<Integer, Map<String, Note>> notes = new HashMap<>();
    final Map<Integer, Map<String, Project>> projects = new HashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final Map<Integer, ChatMessage> chatMessages = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    /** Ratings by "store:3" or "fabricsMarketGroup:2", user id to rating. */
    final Map<String, Map<Integer, Integer>> ratings = new HashMap<>();
    final List<Purchase> purchases = new ArrayList<>();

    /** Stores and markets by id, each an element as the store and market syncs send it. */
    public final Map<Integer, JsonObject> stores = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> markets = new LinkedHashMap<>();

    /** Mails the backend would have sent: recipient, subject, code. */
    public final List<String[]> outbox = new ArrayList<>();
    /** Reports, ad clicks, store update hints and bug reports as received: command and content. */
    public final List<String[]> received = new ArrayList<>();

    synchronized int newId() {
        return nextId++;
    }

    /** The last code mailed to this address or user name, or null. */
    public synchronized String lastCode(String to) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equalsIgnoreCase(to)) {
                return outbox.get(i)[2];
            }
        }
        return null;
    }

    Account findAccount(String username, String mail) {
        for (Account account : accounts.values()) {
            if (account.deleted) {
                continue;
            }
            if (username != null && username.equalsIgnoreCase(account.username)
                    || mail != null && mail.equalsIgnoreCase(account.mail)) {
                return account;
            }
        }
        return null;
    }

    Project findProject(int id) {
        for (Map<String, Project> own : projects.values()) {
            for (Project project : own.values()) {
                if (project.id == id && project.active) {
                    return project;
                }
            }
        }
        return null;
    }

    boolean hasMarketGroup(int group) {
        for (JsonObject market : markets.values()) {
            JsonObject attributes = market.getAsJsonObject("@attributes");
            if (attributes != null && attributes.has("group") && attributes.get("group").getAsInt() == group) {
                return true;
            }
        }
        return false;
    }
}
