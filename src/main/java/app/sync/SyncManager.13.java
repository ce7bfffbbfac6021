package app.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import app.comments.BitmapSaveTask;
import app.core.ContentTypes;
import app.dialog2.SessionTokenStore;
import app.fb.TokenManager;
import app.log.AppResourceHolder;
import app.progress.ProgressListener;
import app.support.PlanSnapshot;

import com.facebook.AccessToken;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;
import de.quasania.quasania.notes.FabricsSewingSupply;
import de.quasania.quasania.notes.FileSewingSupply;
import de.quasania.quasania.notes.HaberdasherySewingSupply;
import de.quasania.quasania.notes.Note;
import de.quasania.quasania.notes.PurchaseListNote;
import de.quasania.quasania.notes.SewingPatternSewingSupply;
import de.quasania.quasania.notes.SizeNote;
import de.quasania.quasania.notes.TextNote;
import de.quasania.quasania.shared.Photo;
import de.quasania.quasania.user.CurrentUser;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles the server side of syncing for the current user: saving and deleting notes with their
 * photos, password changes, subscription settings and loading the signed-in account.
 */
public final class SyncManager extends ContentManager {

    public ConcurrentHashMap cache;
    public volatile LinkedHashMap orderedEntries;
    public ConcurrentHashMap entryMap;
    public CurrentUser currentUser;
    public Set activeKeys;
    public boolean dirty = false;
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public AccountManager accountManager;
    public ConcurrentHashMap featureCache;
    public int counter;

    // resets the subscription related settings of the user to their defaults
    public final void resetUserSettings() {
        // Ads are switched back on and every subscription flag cleared. The price is stored as the
        // string "0", not a number, so readers of "us_prc" must expect a String.
        putPrefForUser(Boolean.TRUE, "us_showAds");
        Boolean no = Boolean.FALSE;
        putPrefForUser(no, "us_sup");
        putPrefForUser(no, "us_pp");
        putPrefForUser(no, "us_gp");
        putPrefForUser(no, "us_sp");
        putPrefForUser("", "us_sku");
        putPrefForUser(no, "us_sub");
        putPrefForUser("", "us_tok");
        putPrefForUser(no, "us_cns");
        putPrefForUser(0L, "us_exp");
        putPrefForUser(no, "supExpDiag");
        putPrefForUser(com.bumptech.glide.c_2.i(), "us_cur");
        putPrefForUser("0", "us_prc");
    }

    // saves or deletes a note on the server and uploads its new photos
    public final String saveNote(final String noteId, final String versionToken, final boolean delete, Boolean mustLogin) {
        // Returns the raw server reply on HTTP 200, whatever its content, and null on any
        // exception. That includes a second 401, a missing note when not deleting, or an upload
        // that fails partway.
        String retval = null;
        try {
            // Only notes cached for the current user key can be saved. When delete is false, a
            // missing note causes an exception that ends in the catch and returns null.
            Note note = (Note) ((HashMap) cachedNotesByUser.get(getUserKey())).get(noteId);
            // Maps the uploaded file name to the photo's local negative id, so the "key=id=hash"
            // entries in the reply can be matched back to local photos.
            HashMap uploadIds = new HashMap();

            // send POST-Request

            final HttpEntityEnclosingRequestBase request = createRequest(true);

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            builder.addPart("command", new StringBody("createUpdateNote", ContentTypes.PLAIN_TEXT));
            builder.addPart("country", new StringBody(getStringPref("us_country", "--"),
                    ContentTypes.PLAIN_TEXT));
            builder.addPart("language", new StringBody(AppUtils.getInstance().getLanguageCode(),
                    ContentTypes.PLAIN_TEXT));
            builder.addPart("loc", new StringBody(AppUtils.getInstance().getLocaleOrDefault(),
                    ContentTypes.PLAIN_TEXT));

            final StringBody idPart = new StringBody(noteId, ContentTypes.PLAIN_TEXT);
            builder.addPart("id", idPart);
            final StringBody vtPart = new StringBody(versionToken, ContentTypes.PLAIN_TEXT);
            builder.addPart("vt", vtPart);

            // A delete request carries only the id and version token, so the note itself is never
            // read on this path.
            if (delete) {
                StringBody part = new StringBody("1", ContentTypes.PLAIN_TEXT);
                builder.addPart("delete", part);
            } else {

                StringBody part;
                String noteType;
                // The instanceof checks run in this order, so a class matching more than one gets
                // the first code. Any unknown note type is sent as "1", the same as TextNote.
                if (note instanceof SizeNote) {
                    noteType = "2";
                } else if (note instanceof PurchaseListNote) {
                    noteType = "3";
                } else if (note instanceof TextNote) {
                    noteType = "1";
                } else if (note instanceof FabricsSewingSupply) {
                    noteType = "4";
                } else if (note instanceof HaberdasherySewingSupply) {
                    noteType = "5";
                } else if (note instanceof SewingPatternSewingSupply) {
                    noteType = "6";
                } else if (note instanceof FileSewingSupply) {
                    noteType = "7";
                } else {
                    noteType = "1";
                }

                part = new StringBody(noteType, ContentTypes.PLAIN_TEXT);
                builder.addPart("type", part);
                part = new StringBody((note.getText() == null ? "" : note.getText()),
                        ContentTypes.PLAIN_TEXT);
                builder.addPart("text", part);
                part = new StringBody((note.getName() == null ? "" : note.getName()), ContentTypes.PLAIN_TEXT);
                builder.addPart("name", part);
                part = new StringBody((note.isArchived() ? "1" : "0"), ContentTypes.PLAIN_TEXT);
                builder.addPart("arc", part);

                // "dir" is sent only when the directory is non-empty, so an empty directory and a
                // null directory reach the server the same way.
                if (!TextUtils.isEmpty(note.getDirectory())) {
                    part = new StringBody(note.getDirectory(), ContentTypes.PLAIN_TEXT);
                    builder.addPart("dir", part);
                }

                // encode fields
                if (note instanceof SizeNote) {
                    part = new StringBody(AppUtils.getInstance().mapToStringNoSep(
                            ((SizeNote) note).getSizes()), ContentTypes.PLAIN_TEXT);
                    builder.addPart("fields", part);
                } else if (note instanceof PurchaseListNote) {
                    part = new StringBody(((PurchaseListNote) note).encodeItems(), ContentTypes.PLAIN_TEXT);
                    builder.addPart("fields", part);
                } else if (note instanceof FabricsSewingSupply) {
                    part = new StringBody(AppUtils.getInstance().mapToStringNoSep(
                            ((FabricsSewingSupply) note).getFields()), ContentTypes.PLAIN_TEXT);
                    builder.addPart("fields", part);
                } else if (note instanceof HaberdasherySewingSupply) {
                    part = new StringBody(AppUtils.getInstance().mapToStringNoSep(
                            ((HaberdasherySewingSupply) note).getFields()), ContentTypes.PLAIN_TEXT);
                    builder.addPart("fields", part);
                } else if (note instanceof SewingPatternSewingSupply) {
                    part = new StringBody(AppUtils.getInstance().mapToStringNoSep(
                            ((SewingPatternSewingSupply) note).getFields()), ContentTypes.PLAIN_TEXT);
                    builder.addPart("fields", part);
                } else if (note instanceof FileSewingSupply) {
                    part = new StringBody(AppUtils.getInstance().mapToStringNoSep(
                            ((FileSewingSupply) note).getFields()), ContentTypes.PLAIN_TEXT);
                    builder.addPart("fields", part);
                } else if (note instanceof TextNote) {
                    // plain text notes have no fields
                }

                // List of Photo ids present on server
                List remotePhotos = new ArrayList();
                int imgCnt = 0;

                // Load photos
                if (note.getPhotos() != null && note.getPhotos().size() > 0) {
                    for (int photoId : note.getPhotos()) {
                        // Negative ids mark photos that exist only locally and must be uploaded.
                        // Non-negative ids are already on the server and are sent back only by id
                        // in "photos".
                        if (photoId < 0) {

                            // upload new file
                            Photo p = UserDatabase.getInstance(context).getPhoto(photoId);
                            // A local photo without a private file is skipped silently. It is
                            // neither uploaded nor listed in "photos".
                            if (p != null && p.hasPrivateFile()) {
                                String fn = AppUtils.getInstance().fileNameFromPath(p
                                        .getPrivateFile().getName());
                                uploadIds.put(fn, photoId);
                                FileBody fileBody = new FileBody(p.getPrivateFile(),
                                        ContentType.DEFAULT_BINARY);
                                // File parts are numbered from zero without gaps (file0, file1,
                                // ...), and "imgcnt" tells the server how many there are. Example:
                                // two new photos give file0, file1 and imgcnt "2".
                                builder.addPart("file" + imgCnt, fileBody);
                                imgCnt++;
                            }
                        } else {
                            // already uploaded
                            remotePhotos.add(photoId);
                        }
                    }
                }

                part = new StringBody(String.valueOf(imgCnt), ContentTypes.PLAIN_TEXT);
                builder.addPart("imgcnt", part);
                part = new StringBody(AppUtils.getInstance().joinWithSeparator(
                        remotePhotos, ","), ContentTypes.PLAIN_TEXT);
                builder.addPart("photos", part);
                // A null main photo is sent as an empty value. A local main photo is sent as its
                // file name, the same key used for its upload part. If that local photo has no
                // private file, no "mainphoto" part is sent at all.
                if (note.getMainPhoto() == null) {
                    part = new StringBody("", ContentTypes.PLAIN_TEXT);
                    builder.addPart("mainphoto", part);
                } else if (note.getMainPhoto() < 0) {
                    Photo p = UserDatabase.getInstance(context).getPhoto(note.getMainPhoto());
                    if (p != null && p.hasPrivateFile()) {

                        String fn = AppUtils.getInstance().fileNameFromPath(p.getPrivateFile()
                                .getName());
                        part = new StringBody(fn, ContentTypes.PLAIN_TEXT);
                        builder.addPart("mainphoto", part);
                    }
                } else {
                    part = new StringBody(String.valueOf(note.getMainPhoto()), ContentTypes.PLAIN_TEXT);
                    builder.addPart("mainphoto", part);
                }
            }

            final HttpEntity entity = builder.build();

            final ProgressListener pListener = new ProgressListener(2);

            // create ProgressHttpEntity from MultiPartEntityBuilders entity
            request.setEntity(new ProgressHttpEntity(entity, pListener));
            CloseableHttpClient httpclient = createHttpClient();
            HttpResponse response = httpclient.execute(request);

            if (response.getStatusLine().getStatusCode() == 200) {
                retval = EntityUtils.toString(response.getEntity(), "UTF-8");

                httpclient.close();

                try {
                    if (retval.startsWith("OK_NOTE_SAVED~@")) {

                        // The limit of -1 keeps trailing empty entries instead of dropping them.
                        // Example: "OK_NOTE_SAVED~@a.jpg=42=abc" gives the entry "a.jpg=42=abc",
                        // which splits into key "a.jpg", server id 42 and hash "abc".
                        String[] versions = retval.split("~@", -1);

                        if (versions.length > 1) {
                            boolean hasUpdatedNotes = false;

                            Photo photo = null;

                            String key;
                            int id;
                            int oldId;
                            String hash;

                            HashSet filesToDelete = new HashSet();
                            int type = 0;

                            // parse entries of uploaded photos
                            for (int i = 1; i < versions.length; i++) {
                                try {
                                    // key=new id on server=hash

                                    String vers = versions[i];
                                    String[] parts = vers.split("=", -1);

                                    // Entries without exactly three parts, and keys that are not
                                    // among this request's uploads, are passed over. They still
                                    // count toward hasUpdatedNotes.
                                    if (parts.length == 3) {
                                        key = parts[0];
                                        id = Integer.valueOf(parts[1]);
                                        hash = parts[2];

                                        // get photo
                                        if (uploadIds.containsKey(key)) {
                                            try {
                                                // find and update local photo
                                                oldId = (Integer) uploadIds.get(key);

                                                photo = UserDatabase.getInstance(context).getPhoto(oldId);

                                                // Both file references are taken before
                                                // updateUploadedPhoto, so the copying and the
                                                // cleanup below work on the files that were
                                                // uploaded.
                                                File privFile = photo.getPrivateFile();
                                                File pubFile = photo.getPublicFile();

                                                updateUploadedPhoto(photo, id, hash);

                                                boolean photoCached = isPhotoCached(id);
                                                if (!photoCached) {
                                                    // The private file is copied into the cache under
                                                    // its hash, unless a copy for the new server id is
                                                    // already there.
                                                    AppUtils.getInstance().copyFile(privFile,
                                                            new File(getCacheDir2(), hash));
                                                }

                                                boolean photoDownloaded = isPhotoDownloaded(id);
                                                if (!photoDownloaded) {
                                                    if (pubFile != null && pubFile.exists()) {
                                                        AppUtils.getInstance().copyFile(pubFile,
                                                                new File(getPhotoDir(), hash));
                                                    } else {
                                                        // When there is no public file, a thumbnail scaled
                                                        // to fit 250x250 is built from the private file.
                                                        Bitmap bmp = AppUtils.getInstance().scaleBitmap(
                                                                BitmapFactory.decodeFile(privFile
                                                                        .getAbsolutePath()),
                                                                250, 250, false);
                                                        AsyncTask saveTask2 = new BitmapSaveTask(
                                                                new File(getPhotoDir(), hash), bmp, 1);
                                                        saveTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                                new Void[0]);
                                                        // Blocks until the thumbnail is written, so it is in
                                                        // place before this method returns.
                                                        saveTask2.get();
                                                    }
                                                }

                                                // Deletion is postponed until the notes and projects
                                                // have been saved. The set makes sure each file is
                                                // deleted only once.
                                                filesToDelete.add(privFile);
                                                filesToDelete.add(pubFile);

                                                // combine the usage state of this photo with the previous ones
                                                int tmpType = getUsageState(oldId, id);
                                                if (type != 3) {
                                                    if (tmpType == type || tmpType == 0) {
                                                        // unchanged, do nothing
                                                    } else {
                                                        if (tmpType == 3) {
                                                            type = 3;
                                                        } else if (tmpType == 1) {
                                                            if (type == 2) {
                                                                type = 3;
                                                            } else {
                                                                type = 1;
                                                            }
                                                        } else if (tmpType == 2) {
                                                            if (type == 1) {
                                                                type = 3;
                                                            } else {
                                                                type = 2;
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception e1) {
                                                AppResourceHolder.getInstance().logException(e1);
                                            }
                                        }
                                    }
                                    // Set for every entry whose parsing did not throw, even when
                                    // no photo matched it. A save can therefore happen with type
                                    // still 0, and in that case neither file is written.
                                    hasUpdatedNotes = true;
                                } catch (Exception e2) {
                                    AppResourceHolder.getInstance().logException(e2);
                                }
                            }

                            if (hasUpdatedNotes) {
                                // State 1 or 3 saves the notes and state 2 or 3 saves the
                                // projects.
                                if (type == 3 || type == 1) {
                                    saveNotesToFile(true);
                                }
                                if (type == 3 || type == 2) {
                                    saveProjectsToFile(true);
                                }
                            }

                            // cleanup
                            Iterator iterator = filesToDelete.iterator();
                            File file;
                            while (iterator.hasNext()) {
                                file = (File) iterator.next();
                                try {
                                    file.delete();
                                } catch (Exception e) {
                                    AppResourceHolder.getInstance().logException(e);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            } else {
                // On the first 401 the auth token is invalidated and the request is retried once
                // with mustLogin set to true. A second 401 falls through to the IOException, so
                // the recursion ends after two tries.
                if (response.getStatusLine().getStatusCode() == 401
                        && (mustLogin == null || !mustLogin)) {

                    httpclient.close();
                    invalidateAuthToken();
                    return saveNote(noteId, versionToken, delete, true);

                } else {
                    httpclient.close();
                    throw new IOException("Server returned non-OK status: "
                            + response.getStatusLine().getStatusCode());
                }
            }
        } catch (FileNotFoundException ex) {
            AppResourceHolder.getInstance().logException(ex);
            return null;
        } catch (ConnectException e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        } catch (IOException e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }

        return retval;
    }

    @Override
    public final void sendProgress(int status, Messenger m, String key) {
        if (m != null) {
            sendMessage(status, key, m, "syncStatus", "syncStatusText");
        }

        if (activeKeys != null && activeKeys.size() > 0) {
            // Status 9998 goes only to m, never to the other registered messengers.
            if (status != 9998) {
                Iterator<Messenger> iterator = activeKeys.iterator();
                Messenger tmpM;
                while (iterator.hasNext()) {
                    tmpM = iterator.next();
                    if (tmpM != m) {
                        sendMessage(status, key, tmpM, "syncStatus", "syncStatusText");
                    }
                }
            }

            // Once 9999 has been sent, all registrations are dropped, so later statuses reach only
            // the messenger passed in.
            if (status == 9999) {
                activeKeys.clear();
            }
        }
    }

    public final ConcurrentHashMap getCache() {
        // Loads the stores on first use.
        if (cache == null) {
            loadStores(null);
        }
        return cache;
    }

    public final String changePassword(String oldPasswd, String newPasswd, String fbToken,
            Boolean mustLogin) {
        String retval = null;
        try {
            final HttpEntityEnclosingRequestBase request = createRequest(true);

            List nameValuePairs = new ArrayList(2);
            nameValuePairs.add(new BasicNameValuePair("command", "changePassword"));
            nameValuePairs.add(new BasicNameValuePair("country", getStringPref("us_country",
                    "--")));
            nameValuePairs.add(new BasicNameValuePair("language", AppUtils.getInstance()
                    .getLanguageCode()));
            nameValuePairs.add(new BasicNameValuePair("loc", AppUtils.getInstance()
                    .getLocaleOrDefault()));
            nameValuePairs.add(new BasicNameValuePair("newpassword", newPasswd));
            // With a Facebook token, that token is sent in place of the old password, and the old
            // password is not sent at all.
            if (fbToken != null) {
                nameValuePairs.add(new BasicNameValuePair("fbToken", fbToken));
            } else {
                nameValuePairs.add(new BasicNameValuePair("password", oldPasswd));
            }
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, Consts.UTF_8));

            CloseableHttpClient httpclient = createHttpClient();

            HttpResponse response = httpclient.execute(request);

            if (response.getStatusLine().getStatusCode() == 200) {
                retval = EntityUtils.toString(response.getEntity(), "UTF-8");
                httpclient.close();
            } else {
                // Same single retry after a 401 as in saveNote. Any failure returns null rather
                // than throwing.
                if (response.getStatusLine().getStatusCode() == 401
                        && (mustLogin == null || !mustLogin)) {

                    httpclient.close();
                    invalidateAuthToken();
                    return changePassword(oldPasswd, newPasswd, fbToken, true);
                } else {
                    httpclient.close();
                    throw new IOException("Server returned non-OK status: "
                            + response.getStatusLine().getStatusCode());
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }
        return retval;
    }

    /**
     * Returns the durationMonths of the matching PlanSnapshot, or 0 if there is none. "us_fts"
     * takes priority over "us_sku". The sku is used only for a subscribed user with a non-empty
     * sku. Any exception, such as an sku missing from featureCache, also gives 0.
     */
    public final int getProductCount() {
        int retval = 0;
        try {
            final boolean hasFts = hasPref("us_fts");
            final ConcurrentHashMap temp = featureCache;
            if (hasFts && temp.containsKey(getStringPref("us_fts", ""))) {
                retval = ((PlanSnapshot) temp.get(getStringPref("us_fts", "")))
                        .durationMonths;
            } else if (isSubscribed() && hasPref("us_sku") && !"".equals(getStringPref(
                    "us_sku", ""))) {
                retval = ((PlanSnapshot) temp.get(getStringPref("us_sku", "")))
                        .durationMonths;
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return retval;
    }

    public final void loadAccountUser(Account account) {
        final AccountManager mgr = accountManager;
        // The forced-login flag is cleared first and set again below only when a password-less
        // account has no current token.
        putPrefForUser(Boolean.FALSE, "forceLoginDialog");

        removePref("loggedOut");

        String fbAccessToken = null;
        int userChatStatus = 0;

        try {
            AccountManager accMgr = AccountManager.get(context);

            String pw = (String) accMgr.getPassword(account);
            // An empty password means the account is signed in through Facebook. The token is
            // refreshed, and the account's "FBTOKEN" is rewritten only when it differs from the
            // current token.
            if (pw == null || pw.length() == 0) {
                Date date = AccessToken.O;
                TokenManager.holder.getInstance().refresh();
                AccessToken fbSession = SessionTokenStore.getCurrentToken();

                if (fbSession == null) {
                    putPrefForUser(Boolean.TRUE, "forceLoginDialog");
                } else {
                    fbAccessToken = fbSession.H;
                    if (fbAccessToken != null && fbAccessToken.length() > 0) {
                        String accountToken = (String) accMgr.getUserData(account,
                                "FBTOKEN");
                        if (!fbAccessToken.equals(accountToken)) {
                            // set current valid fb access token
                            Log.i(ContentTypes.LOG_TAG, "Updating Facebook Access Token");
                            accMgr.setUserData(account, "FBTOKEN", fbAccessToken);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure here is only logged. The user is still loaded from the stored account
            // data.
            AppResourceHolder.getInstance().logException(e);
        }

        Integer photoId = null;
        // PHOTO_ID is optional. If it is missing or not a number, the user gets a null photo id.
        try {
            photoId = Integer.valueOf((String) mgr.getUserData(account, "PHOTO_ID"));
        } catch (Exception e) {
        }

        String mail = account.name;
        final String userKey = (String) mgr.getUserData(account, "USER_ID");
        // USER_ID is required. If it is missing or not a number, Integer.valueOf throws out of
        // this method and currentUser is left unchanged.
        int userId = Integer.valueOf(userKey);
        String userMail = (String) mgr.getUserData(account, "MAIL");
        String userShownName = (String) mgr.getUserData(account, "SHOWN_NAME");
        final String prefKey = (String) mgr.getUserData(account, "USER_ID");

        // The chat status is read from a preference whose key is built from the user id, and it
        // defaults to 0.
        userChatStatus = prefs.getInt(androidx.activity.e_2.h(Integer.valueOf(prefKey) + "_",
                "us_userChatable"), 0);
        currentUser = new CurrentUser(mail, userId, photoId, userMail, userShownName, account,
                userChatStatus);
        storeCurrentUser();
    }
}
