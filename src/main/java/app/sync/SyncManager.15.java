package app.sync;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import app.comments.BitmapSaveTask;
import app.core.ContentTypes;
import app.log.AppResourceHolder;
import app.progress.ProgressListener;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;
import de.quasania.quasania.projects.PatternInfo;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.ProjectSection;
import de.quasania.quasania.projects.ProjectsActivity;
import de.quasania.quasania.shared.Photo;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncManager extends BaseManager {

    public volatile LinkedHashMap<String, Project> projects;
    public boolean dirty = false;
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public ConcurrentHashMap<String, TimestampedData<Categories>> cache2 = new ConcurrentHashMap<>();
    public SparseArray<AdState> adStates = new SparseArray<>();

    /**
     * Sends a createUpdateProject multipart request and returns the raw response body on HTTP 200,
     * or null on any failure. Callers pass null or false for retry. On a 401 the token is
     * invalidated and the method calls itself once with retry set to true, which stops further
     * retries.
     */
    public final String uploadProject(final String projectId, final String versionToken, final boolean delete, final Boolean retry) {
        try {
            final ContentType textContentType = ContentTypes.textContentType;
            try {
                final Project project = getProjects().get(projectId);
                // With no known project, the entries that mention it can't be found. So the two
                // per-user entries, which differ only in the last flag, are dropped instead.
                if (cache2 == null || project == null || project.getId() == null) {
                    cache2.remove(buildCacheKey(null, null, getUserKey(), null, null, null, null, false, false, false, false));
                    cache2.remove(buildCacheKey(null, null, getUserKey(), null, null, null, null, false, false, false, true));
                } else {
                    try {
                        // This removes every cached Categories whose items contain this project's
                        // id. ConcurrentHashMap iterators never throw
                        // ConcurrentModificationException, and iterator.remove deletes from the
                        // map.
                        final Set<Map.Entry<String, TimestampedData<Categories>>> entries = cache2.entrySet();
                        for (Iterator<Map.Entry<String, TimestampedData<Categories>>> iterator = entries.iterator(); iterator.hasNext(); ) {
                            Map.Entry<String, TimestampedData<Categories>> thisEntry = iterator.next();

                            if (thisEntry.getValue() != null
                                    && TimestampedData.getData(thisEntry.getValue()) != null
                                    && TimestampedData.getData(thisEntry.getValue()).getItems() != null
                                    && TimestampedData.getData(thisEntry.getValue()).getItems().containsKey(project.getId())) {
                                iterator.remove();
                            }
                        }
                    } catch (Exception ex) {
                        cache2.remove(buildCacheKey(null, null, getUserKey(), null, null, null, null, false, false, false, false));
                        cache2.remove(buildCacheKey(null, null, getUserKey(), null, null, null, null, false, false, false, true));
                    }
                }
                adStates.remove(getUserKey());
            } catch (Exception ex) {
                // Failures while invalidating caches are logged and do not stop the upload.
                AppResourceHolder.getInstance().logException(ex);
            }
            final Project project = ((HashMap<String, Project>) projectsByUser.get(getUserKey())).get(projectId);
            final HashMap<String, Integer> fileNameToId = new HashMap<>();
            final HttpEntityEnclosingRequestBase httpRequest = createRequest(true);
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            multipartEntityBuilder.addPart("command", new StringBody("createUpdateProject", textContentType));
            // "--" is sent when no country is stored.
            multipartEntityBuilder.addPart("country", new StringBody(getStringPref("us_country", "--"), textContentType));
            multipartEntityBuilder.addPart("language", new StringBody(AppUtils.getInstance().getLanguageCode(), textContentType));
            multipartEntityBuilder.addPart("loc", new StringBody(AppUtils.getInstance().getLocaleOrDefault(), textContentType));
            multipartEntityBuilder.addPart("id", new StringBody(projectId, textContentType));
            multipartEntityBuilder.addPart("vt", new StringBody(versionToken, textContentType));
            if (delete) {
                multipartEntityBuilder.addPart("delete", new StringBody("1", textContentType));
            } else {
                // A null name is sent as an empty string.
                multipartEntityBuilder.addPart("name", new StringBody(project.getName() == null ? "" : project.getName(), textContentType));
                multipartEntityBuilder.addPart("state", new StringBody(String.valueOf(project.getState()), textContentType));
                multipartEntityBuilder.addPart("fields", new StringBody(AppUtils.getInstance().mapToStringNoSep(project.getFields()), textContentType));
                multipartEntityBuilder.addPart("spt", new StringBody(String.valueOf(project.getPageCount()), textContentType));
                multipartEntityBuilder.addPart("gc", new StringBody(String.valueOf(project.getGenderCategory()), textContentType));
                if (!TextUtils.isEmpty(project.getDirectory())) {
                    multipartEntityBuilder.addPart("dir", new StringBody(project.getDirectory(), textContentType));
                }
                // Numbers the file parts file0, file1 and so on. Its final value is sent as
                // imgcnt, so it counts only files that were actually attached.
                int currentInFileId = 0;
                final ArrayList<Integer> photos = new ArrayList<Integer>();
                final ArrayList<Integer> sumPhotos = new ArrayList<Integer>();
                final ArrayList<String> sumPhotosFileNames = new ArrayList<String>();
                final ArrayList<String> toUploadSections = new ArrayList<String>();

                if (project.getSections() != null && project.getSections().size() > 0) {
                    for (ProjectSection section : project.getSections()) {
                        if (section.getPhotos() != null && section.getPhotos().size() > 0) {
                            for (int thisPhotoId : section.getPhotos()) {
                                // negative ids are local photos that still have to be uploaded
                                if (thisPhotoId < 0) {
                                    final Photo photo = UserDatabase.getInstance(context).getPhoto(thisPhotoId);
                                    if (photo != null && photo.hasPrivateFile()) {
                                        String fileName = AppUtils.getInstance().fileNameFromPath(photo.getPrivateFile().getName());
                                        // A file shared by several sections is attached only once,
                                        // and the first local id wins. fileNameToId later maps the
                                        // file names in the reply back to local photo ids.
                                        if (!fileNameToId.containsKey(fileName)) {
                                            fileNameToId.put(fileName, thisPhotoId);
                                            final FileBody fileBody = new FileBody(photo.getPrivateFile(), ContentType.DEFAULT_BINARY);
                                            multipartEntityBuilder.addPart("file" + currentInFileId, fileBody);
                                            // This pairs the local id with its file. For example,
                                            // photo -7 stored as "a.jpg" gives a part file0 with
                                            // the bytes and a part fphid_-7 = "a.jpg".
                                            multipartEntityBuilder.addPart("fphid_" + thisPhotoId, new StringBody(fileName, textContentType));
                                            currentInFileId++;
                                        }
                                        // The summary section keeps its photos separately: pending
                                        // ones by file name (sumphn) and uploaded ones by id
                                        // (sumpho).
                                        if (section.getType() == 6 && !sumPhotosFileNames.contains(fileName)) {
                                            sumPhotosFileNames.add(fileName);
                                        }
                                    }
                                } else {
                                    // Non-negative ids are already on the server. They are listed
                                    // once, even if several sections use them.
                                    if (!photos.contains(thisPhotoId)) {
                                        photos.add(thisPhotoId);
                                    }
                                    if (section.getType() == 6 && !sumPhotos.contains(thisPhotoId)) {
                                        sumPhotos.add(thisPhotoId);
                                    }
                                }
                            }
                        }
                        // Each section is sent as a map joined with "~§", and the sections are
                        // joined with "~%". The SEC* keys are put after the section's own fields,
                        // so they overwrite fields that have the same name.
                        final ConcurrentHashMap<String, String> thisSection = new ConcurrentHashMap<String, String>();
                        // type 6 is the summary section
                        if (section.getType() != 6) {
                            if (section.getFields() != null && section.getFields().size() > 0) {
                                thisSection.putAll(section.getFields());
                            }
                        } else {
                            // Summary facts are sent separately as sumfct, and only the non-fact
                            // fields go into the section map.
                            if (section.getNonFactFields().size() > 0) {
                                thisSection.putAll(section.getNonFactFields());
                            }
                            if (section.getFactFields().size() > 0) {
                                multipartEntityBuilder.addPart("sumfct", new StringBody(AppUtils.getInstance().mapToString("~§", section.getFactFields()), textContentType));
                            }
                        }
                        thisSection.put("SECTY", String.valueOf(section.getType()));
                        if (section.getPhotos() != null && section.getPhotos().size() > 0) {
                            // Lists every photo id of the section, including negative local ones.
                            thisSection.put("SECPH", AppUtils.getInstance().joinComma(section.getPhotos()));
                        }
                        if (!TextUtils.isEmpty(section.getLinkedNoteIdentifier())) {
                            thisSection.put("SECID", section.getLinkedNoteIdentifier());
                        }
                        // Checkpoints are sent only for type 5 sections.
                        if (section.getType() == 5) {
                            if (section.getCheckpoints() != null && section.getCheckpoints().size() > 0) {
                                thisSection.put("SECCP", AppUtils.getInstance().mapToString("~@", section.getCheckpoints()));
                            }
                        }
                        toUploadSections.add(AppUtils.getInstance().mapToString("~§", thisSection));

                        // set summary text
                        if (section.getType() == 6 && !TextUtils.isEmpty(section.getField("text"))) {
                            multipartEntityBuilder.addPart("sumtxt", new StringBody(section.getField("text"), textContentType));
                        }
                    }
                }
                if (project.getImages(context) != null) {
                    String patterns = null;
                    for (PatternInfo patternInfo : project.getImages(context)) {
                        // Entries with a blank designer or pattern are skipped. For example,
                        // ("A","B") and ("C","D") give "A~§B~@C~§D".
                        if (TextUtils.isEmpty(patternInfo.getDesigner().trim()) || TextUtils.isEmpty(patternInfo.getPattern().trim())) {
                            continue;
                        }
                        if (TextUtils.isEmpty(patterns)) {
                            patterns = patternInfo.getDesigner().trim() + "~§" + patternInfo.getPattern().trim();
                        } else {
                            patterns += "~@" + patternInfo.getDesigner().trim() + "~§" + patternInfo.getPattern().trim();
                        }
                    }
                    if (!TextUtils.isEmpty(patterns)) {
                        multipartEntityBuilder.addPart("patterns", new StringBody(patterns, textContentType));
                    }
                }
                // Sent even when it is zero.
                multipartEntityBuilder.addPart("imgcnt", new StringBody(String.valueOf(currentInFileId), textContentType));
                if (toUploadSections.size() > 0) {
                    multipartEntityBuilder.addPart("sections", new StringBody(AppUtils.getInstance().joinList("~%", toUploadSections), textContentType));
                }
                if (sumPhotos.size() > 0) {
                    multipartEntityBuilder.addPart("sumpho", new StringBody(AppUtils.getInstance().joinComma(sumPhotos), textContentType));
                }
                if (sumPhotosFileNames.size() > 0) {
                    multipartEntityBuilder.addPart("sumphn", new StringBody(AppUtils.getInstance().joinComma(sumPhotosFileNames), textContentType));
                }
                if (photos.size() > 0) {
                    multipartEntityBuilder.addPart("photos", new StringBody(AppUtils.getInstance().joinWithComma(photos), textContentType));
                }
                multipartEntityBuilder.addPart("pub", new StringBody(project.isPublished() ? "1" : "0", textContentType));
            }

            HttpEntity httpEntity = multipartEntityBuilder.build();
            ProgressListener listener = new ProgressListener(4);
            ProgressHttpEntity entity = new ProgressHttpEntity(httpEntity, listener);
            httpRequest.setEntity(entity);
            CloseableHttpClient httpClient = createHttpClient();
            final HttpResponse response = httpClient.execute(httpRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            // Any other non-200 status becomes an IOException. The outer catch logs it and the
            // method returns null.
            if (statusCode != HttpStatus.SC_OK) {
                if (statusCode == HttpStatus.SC_UNAUTHORIZED && (retry == null || !retry)) {
                    httpClient.close();
                    invalidateAuthToken();
                    return uploadProject(projectId, versionToken, delete, true);
                } else {
                    httpClient.close();
                    throw new IOException("Server returned non-OK status: " + statusCode);
                }
            }
            // The body is read before the client is closed.
            final String sResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
            httpClient.close();
            try {
                if (sResponse.startsWith("OK_PROJECT_SAVED~@")) {
                    final String[] lines = sResponse.split("~@", -1);
                    boolean needSaveProjectsJson = false;
                    try {
                        // A missing or non-numeric id is logged, and the rest of the reply is
                        // still processed.
                        final Integer serverId = Integer.valueOf(lines[1]);
                        if (serverId != null && !serverId.equals(project.getId())) {
                            project.setId(serverId);
                            needSaveProjectsJson = true;
                        }
                    } catch (Exception ex) {
                        AppResourceHolder.getInstance().logException(ex);
                    }
                    try {
                        // A negative value means not published and is stored as null. Only an
                        // actual change marks the projects for saving.
                        Long diaryId = Long.valueOf(lines[2]);
                        if (diaryId < 0) {
                            diaryId = null;
                        }
                        if (project.getTimestampPublishedInDiary() == null && diaryId != null) {
                            project.setTimestampPublishedInDiary(diaryId);
                            needSaveProjectsJson = true;
                        } else if (project.getTimestampPublishedInDiary() != null && diaryId == null) {
                            project.setTimestampPublishedInDiary(null);
                            needSaveProjectsJson = true;
                        } else if (project.getTimestampPublishedInDiary() != null && diaryId != null && !diaryId.equals(project.getTimestampPublishedInDiary())) {
                            project.setTimestampPublishedInDiary(diaryId);
                            needSaveProjectsJson = true;
                        }
                    } catch (Exception ex) {
                        AppResourceHolder.getInstance().logException(ex);
                    }

                    Set<File> deleteFiles = new HashSet<File>();
                    // 0: none, 1 or 2: one kind of usage, 3: both kinds
                    int isOpenSourceState = 0;
                    if (lines.length > 3) {
                        for (int i = 3; i < lines.length; i++) {
                            final String[] splitted = lines[i].split("=", -1);
                            // Entries without exactly three "="-separated parts are skipped, so a
                            // file name that contains "=" is never matched.
                            if (splitted.length != 3) {
                                continue;
                            }
                            try {
                                final String fileName = splitted[0];
                                final int photoId = Integer.valueOf(splitted[1]);
                                final String serverPhotoIdentifier = splitted[2];
                                // The server identifier becomes a file name inside the cache and
                                // photo directories, so anything other than a single plain path
                                // component is skipped before a File is built from it.
                                if (!isPlainFileName(serverPhotoIdentifier)) {
                                    continue;
                                }
                                if (fileNameToId.containsKey(fileName)) {
                                    try {
                                        final Integer id = fileNameToId.get(fileName);
                                        final Photo photo = UserDatabase.getInstance(context).getPhoto(id);
                                        final File photoPrivateFile = photo.getPrivateFile();
                                        final File photoPublicFile = photo.getPublicFile();
                                        // A cache copy is made only when the photo is not cached
                                        // yet.
                                        cachePhoto(photo, photoId, serverPhotoIdentifier);
                                        if (!isPhotoCached(photoId)) {
                                            final File thisCacheFile = new File(getCacheDir2(), serverPhotoIdentifier);
                                            AppUtils.getInstance().copyFile(photoPrivateFile, thisCacheFile);
                                        }
                                        if (!isPhotoDownloaded(photoId)) {
                                            if (photoPublicFile != null && photoPublicFile.exists()) {
                                                final File downloadFile = new File(getPhotoDir(), serverPhotoIdentifier);
                                                AppUtils.getInstance().copyFile(photoPublicFile, downloadFile);
                                            } else {
                                                // Without a public copy, the private file is scaled
                                                // to 250 by 250 and saved. task.get() blocks until
                                                // the file is written, because the private file is
                                                // deleted further down.
                                                Bitmap bitmap = AppUtils.getInstance().scaleBitmap(BitmapFactory.decodeFile(photoPrivateFile.getAbsolutePath()), 250, 250, false);
                                                final File downloadFile = new File(getPhotoDir(), serverPhotoIdentifier);
                                                AsyncTask<Void, ?, ?> task = new BitmapSaveTask(downloadFile, bitmap, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                task.get();
                                            }
                                        }
                                        // Local files are queued for deletion only after their
                                        // cached and downloaded copies have been made.
                                        deleteFiles.add(photoPrivateFile);
                                        deleteFiles.add(photoPublicFile);
                                        // This merges usage states as a bitwise OR of 1 and 2, and
                                        // 3 is final. For example, states 1 and then 2 give 3, and
                                        // 0 leaves the value unchanged.
                                        int state = getUsageState(id, photoId);
                                        if (isOpenSourceState != 3 && isOpenSourceState != state && state != 0) {
                                            if (state == 3) {
                                                isOpenSourceState = 3;
                                            } else if (state == 1) {
                                                if (isOpenSourceState == 2) {
                                                    isOpenSourceState = 3;
                                                } else {
                                                    isOpenSourceState = 1;
                                                }
                                            } else if (state == 2) {
                                                if (isOpenSourceState == 1) {
                                                    isOpenSourceState = 3;
                                                } else {
                                                    isOpenSourceState = 2;
                                                }
                                            }
                                        }
                                        needSaveProjectsJson = true;
                                    } catch (Exception ex) {
                                        AppResourceHolder.getInstance().logException(ex);
                                    }
                                }
                            } catch (Exception ex) {
                                AppResourceHolder.getInstance().logException(ex);
                            }
                        }
                    }
                    // Which files are written depends on usage: 1 writes projects, 2 writes notes
                    // and 3 writes both. With 0 neither is written, and only the loaded flag is
                    // cleared.
                    if (needSaveProjectsJson) {
                        if (isOpenSourceState == 3 || isOpenSourceState == 1) {
                            saveProjectsToFile(true);
                        }
                        if (isOpenSourceState == 3 || isOpenSourceState == 2) {
                            saveNotesToFile(true);
                        }
                        ProjectsActivity.dataLoaded = false;
                    }
                    // Each file is deleted on its own, so one failure is logged and does not stop
                    // the rest.
                    if (deleteFiles.size() > 0) {
                        for (File f : deleteFiles) {
                            try {
                                f.delete();
                            } catch (Exception ex) {
                                AppResourceHolder.getInstance().logException(ex);
                            }
                        }
                    }
                    return sResponse;
                } else {
                    return sResponse;
                }
            } catch (Exception ex) {
                AppResourceHolder.getInstance().logException(ex);
                return sResponse;
            }
        } catch (FileNotFoundException e) {
            AppResourceHolder.getInstance().logException(e);
        } catch (ConnectException e) {
            AppResourceHolder.getInstance().logException(e);
        } catch (IOException e) {
            AppResourceHolder.getInstance().logException(e);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return null;
    }

    /**
     * True only for a single path component with no NUL. For example, "a/b.jpg" fails because
     * getName gives "b.jpg", and so do "." and "..".
     */
    private static boolean isPlainFileName(final String name) {
        return !TextUtils.isEmpty(name)
                && !".".equals(name)
                && !"..".equals(name)
                && name.indexOf('\0') < 0
                && new File(name).getName().equals(name);
    }

}
