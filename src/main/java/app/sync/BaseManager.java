/*
 * Keeps the current user's notes and projects in memory and keeps related items consistent when
 * one of them changes. Saving a note or project updates its per-user map, writes the whole map to
 * an app-private file, reports the change through notifyItemChanged, and passes any negative
 * (unsynced) photo ids that are no longer referenced to a SyncTask. Each map is loaded from its
 * file on first access, and a per-user item count stored in preferences is checked against it,
 * resetting the sync timestamps to zero on a mismatch or loss. Preference keys starting with "us_"
 * are scoped per user through getPrefixFor.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cz.msebera.android.httpclient.config.Registry;
import cz.msebera.android.httpclient.config.RegistryBuilder;
import cz.msebera.android.httpclient.conn.socket.ConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.socket.PlainConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.impl.client.LaxRedirectStrategy;
import cz.msebera.android.httpclient.impl.conn.PoolingHttpClientConnectionManager;

import app.account2.SyncSession;
import app.core.PreloadDefaults;
import app.dialog.SyncTask;
import app.log.AppResourceHolder;


import de.quasania.quasania.R;
import de.quasania.quasania.notes.FabricsSewingSupply;
import de.quasania.quasania.notes.FileSewingSupply;
import de.quasania.quasania.notes.HaberdasherySewingSupply;
import de.quasania.quasania.notes.Note;
import de.quasania.quasania.notes.PurchaseListNote;
import de.quasania.quasania.notes.SewingPatternSewingSupply;
import de.quasania.quasania.notes.SizeNote;
import de.quasania.quasania.notes.TextNote;
import de.quasania.quasania.projects.CleanUpProjectSectionContainer;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.ProjectSection;
import de.quasania.quasania.shared.Photo;

import java.io.File;
import java.io.FileInputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;

/**
 * Abstract base that keeps notes and projects in memory as user key → (identifier → Note or
 * Project) maps. It persists them through EncryptedFileWriter and keeps settings in the default
 * SharedPreferences.
 */
public abstract class BaseManager implements PreloadDefaults{
    /**
     * Resolved from the login session in the constructor; getContext, getPhotoFile and
     * getPhotoLocalFile resolve it again when it is null.
     */
    public Context context;
    /**
     * The three directories are created on demand by ensureDirectories, which dereferences each
     * one, so they must be assigned before that call.
     */
    public File photoDir;
    public File cacheDir;
    public File tempDir;
    /**
     * Both stay null when the constructor finds no context, and every pref accessor except hasPref
     * would then throw a NullPointerException.
     */
    public SharedPreferences prefs;
    /**
     * A single editor shared by all writers; putPref and removePref synchronize on this instance
     * and commit after each change so edits from different threads don't interleave on it.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Raw map from user key to a HashMap of project identifier to Project; it stays null until
     * loadProjects runs, which getProjects, saveProject and saveNote trigger lazily.
     */
    public ConcurrentHashMap projectsByUser;
    /**
     * The outer map is concurrent, but each inner per-user HashMap is not, so concurrent edits to
     * one user's notes are not coordinated here.
     */
    public ConcurrentHashMap<Integer, HashMap<String, Note>> notesByUser;
    public final AtomicBoolean syncing = new AtomicBoolean(false);
    /**
     * The filtered list built by getSortedProjects; saveProject, saveProjectsToFile and a
     * suppressed pattern update in saveNote reset it to null so the next call rebuilds it.
     */
    public ArrayList cachedProjects = null;
    /**
     * Reset to null, together with cachedProjectFlag, at the start of every saveNote call, even
     * when the note is null.
     */
    public Boolean cachedNoteFlag = null;
    public Boolean cachedProjectFlag = null;

    /**
     * Placeholder bitmap, decoded once by getBrokenImage and reused afterwards.
     */
    public Bitmap brokenImage;

    /**
     * Selects the inner map in notesByUser and projectsByUser and supplies the prefix for "us_"
     * preference keys, so it must return the same value for the whole of a save or load.
     */
    public abstract Integer getUserKey();

    /**
     * Called by loadNotes with codes 2801 to 2803 and by loadProjects with codes 3101 to 3103, and
     * the callback may be null.
     */
    public abstract void sendProgress(int progress, Messenger callback, String message);

    /**
     * Equivalent to a non-delete saveNote that also writes the notes file, so it refreshes the
     * update time, notifies listeners and may trigger photo clean-up.
     */
    public final void updateNote(Note note) {
        saveNote(note, false, false);
    }

    public final File getCacheDir2() {
        return cacheDir;
    }

    public final File getPhotoDir() {
        return photoDir;
    }


    /**
     * The result of mkdirs is ignored, so a directory that can't be created is only noticed later,
     * when a file inside it is used.
     */
    public final void ensureDirectories() {
        if(!photoDir.exists()){
            photoDir.mkdirs();
        }
        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        }
        if(!tempDir.exists()){
            tempDir.mkdirs();
        }
    }

    /**
     * Reads the context from the current login session; without one the preferences stay unset and
     * the failure is only logged.
     */
    public BaseManager() {
        context = SyncSession.getLoginSession().getContext();
        if(context != null){
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefsEditor = prefs.edit();
        } else {
            AppResourceHolder.getInstance().logException(new Exception("Context is null in ContentManager constructor"));
        }
    }

    /**
     * Returns true if the given unsynced (negative) photo id is neither used by a note nor by a project section.
     */
    public static boolean isPhotoUnused(BaseManager manager, int photoId) {
        // Only negative ids are examined; a non-negative id, an exception during the scan, or the
        // case where neither map holds any user always yields false, meaning the photo is treated
        // as still in use. For example, id -7 listed in one section of any project returns false,
        // while -7 referenced nowhere returns true.
        if (photoId < 0) {
            try {
                if ((manager.notesByUser == null || manager.notesByUser.size() == 0)
                        && (manager.projectsByUser == null || manager.projectsByUser.size() == 0)) {
                    return false;
                }
                // Scans every user's notes, not just the current user's, so a photo referenced by
                // any account counts as used.
                for (Iterator it = manager.notesByUser.keySet().iterator(); it.hasNext(); ) {
                    Integer key = (Integer) it.next();
                    if (manager.notesByUser.get(key) != null && ((HashMap) manager.notesByUser.get(key)).size() > 0) {
                        for (Note note : (Collection<Note>) ((HashMap) manager.notesByUser.get(key)).values()) {
                            if (note.getPhotos() != null && note.getPhotos().contains(photoId)) {
                                return false;
                            }
                        }
                    }
                }
                // Project photos live on sections, so each section of every project of every user
                // is checked.
                for (Iterator it = manager.projectsByUser.keySet().iterator(); it.hasNext(); ) {
                    Integer key = (Integer) it.next();
                    if (manager.projectsByUser.get(key) != null && ((HashMap) manager.projectsByUser.get(key)).size() > 0) {
                        for (Project project : (Collection<Project>) ((HashMap) manager.projectsByUser.get(key)).values()) {
                            if (project.getSections() != null) {
                                for (ProjectSection section : (Collection<ProjectSection>) project.getSections()) {
                                    if (section.getPhotos() != null && section.getPhotos().contains(photoId)) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
                return true;
            } catch (Exception ex) {
                AppResourceHolder.getInstance().logException(ex);
            }
        }
        return false;
    }


    /**
     * The prefix is chosen from the key itself: with user key 42, "us_intNT" is stored as
     * "42_us_intNT", while "syncNotesLocalTs" is stored without a prefix and shared by all users.
     */
    public final void putPrefForUser(Object obj, String s){
        putPref(obj, s, getPrefixFor(s));
    }
    /**
     * Dispatches on the runtime type of obj to the matching editor method, and an ArrayList is
     * stored as the string form of a JSONArray. A value of any other type stores nothing but still
     * commits.
     */
    public final void putPref(Object obj, String s, String prefix) {
        // The editor is a shared field, so the put and its commit must not interleave with another
        // thread's edits.
        synchronized (this) {
            if (obj instanceof String) {
                prefsEditor.putString(prefix + s, (String) obj);
            } else if (obj instanceof Boolean) {
                prefsEditor.putBoolean(prefix + s, (Boolean) obj);
            } else if (obj instanceof Integer) {
                prefsEditor.putInt(prefix + s, (Integer) obj);
            } else if (obj instanceof Float) {
                prefsEditor.putFloat(prefix + s, (Float) obj);
            } else if (obj instanceof Long) {
                prefsEditor.putLong(prefix + s, (Long) obj);
            } else if (obj instanceof Set) {
                prefsEditor.putStringSet(prefix + s, (Set) obj);
            } else if (obj instanceof ArrayList) {
                ArrayList list = (ArrayList) obj;
                String json;
                try {
                    // On a JSON conversion failure, null is written under the key instead of a
                    // JSON string.
                    json = new JSONArray(list == null ? new ArrayList() : list).toString();
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                    json = null;
                }
                prefsEditor.putString(prefix + s, json);
            }
            // commit writes synchronously on the calling thread, so this blocks until the
            // preferences file is written.
            prefsEditor.commit();
        }

    }

    /**
     * The identifier is prefixed the same way as in putPrefForUser, so a "us_" key removes only
     * the current user's entry.
     */
    public final void removePref(String identifier) {
        synchronized (this) {
            prefsEditor.remove(getPrefixFor(identifier) + identifier);
            prefsEditor.commit();
        }
    }
    /**
     * Keys returned by getAll are already fully prefixed; removePref applies getPrefixFor again,
     * which adds nothing unless the stored key itself begins with "us_".
     */
    public final void removePrefsWithPrefix(String strippedPrefix) {
        try{
            // Matching keys are collected first and removed afterwards, so no key is removed while
            // the preference map is being iterated.
            HashSet<String> keysToRemove = new HashSet<>();
            Map<String, ?> preferences = prefs.getAll();
            for (String key : preferences.keySet()) {
                if(key.startsWith(strippedPrefix)){
                    keysToRemove.add(key);
                }
            }
            for(String key : keysToRemove){
                removePref(key);
            }
        } catch (Exception ex){
            AppResourceHolder.getInstance().logException(ex);
        }

    }
    /**
     * True only when us_sup is set, us_pp is unset or us_gp is set, us_sub and us_sp are not both
     * set, and both us_sku and us_tok are non-empty. For example, us_sup, us_pp and us_gp true
     * with us_sub false and a non-empty sku and token yields true, and clearing us_gp makes it
     * false.
     */
    public final boolean isSubscribed(){
        return getBooleanPref("us_sup", false) && (!getBooleanPref("us_pp", false) || getBooleanPref("us_gp", false)) && (!getBooleanPref("us_sub", false) || !getBooleanPref("us_sp", false)) && !TextUtils.isEmpty(getStringPref("us_sku", "")) && !TextUtils.isEmpty(getStringPref("us_tok", ""));
    }
    /**
     * Requires us_sup, us_gp and us_pp all set; every missing key counts as false.
     */
    public final boolean isGooglePremium(){
        return getBooleanPref("us_sup", false) && getBooleanPref("us_gp", false) && getBooleanPref("us_pp", false);
    }
    /**
     * Requires us_pp set while us_sup and us_gp are both unset, so it can't be true at the same
     * time as isGooglePremium.
     */
    public final boolean isPaypalPremium(){
        return !getBooleanPref("us_sup", false) && !getBooleanPref("us_gp", false) && getBooleanPref("us_pp", false);
    }
    /**
     * Requires us_sub and us_sp set and us_sup unset.
     */
    public final boolean isSubscriptionPremium(){
        return !getBooleanPref("us_sup", false) && getBooleanPref("us_sub", false) && getBooleanPref("us_sp", false);
    }
    /**
     * Takes the default before the key, unlike getStringPref and getBooleanPref, so check the
     * order of arguments at call sites.
     */
    public final long getLongPref(long def, String s){
        return prefs.getLong(getPrefixFor(s)+s, def);
    }
    public final String getStringPref(String s, String def){
        return prefs.getString(getPrefixFor(s)+s, def);
    }
    public final Set getStringSetPref(String s, Set<String> def){
        return prefs.getStringSet(getPrefixFor(s)+s, def);
    }

    /**
     * Returns a new HashSet so callers can modify it without touching the set returned by
     * SharedPreferences, which must not be modified; null only comes back when the stored set and
     * the default are both absent.
     */
    public final HashSet getStringSetCopy(String key, HashSet<String> defaultValue) {
        Set<String> existing = (getStringSetPref(key, defaultValue));
        if(existing == null){
            return null;
        } else {
            return new HashSet<>(existing);
        }
    }

    /**
     * Returns null when projects were never loaded, without loading them. Otherwise it returns the
     * first project, in HashMap order, whose name equals name and whose identifier differs from
     * excludedIdentifier, so which of two same-named projects comes back is not fixed.
     */
    public final Project findProject(String name, String excludedIdentifier) {
        try {
            if (projectsByUser == null) {
                return null;
            }
            for (Project project : (Collection<Project>) getProjects().values()) {
                if ((excludedIdentifier != null && excludedIdentifier.equals(project.getIdentifier())) || !project.getName().equals(name)) {
                    continue;
                }
                return project;
            }
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
        return null;
    }

    /**
     * Loads projects on first use and creates an empty map for the current user, so the returned
     * HashMap is the live inner map and changes to it reach the saved state at the next file
     * write; it returns null only if something here throws.
     */
    public final HashMap<String, Project> getProjects(){
        try{
            if(projectsByUser == null){
                loadProjects(null);
            }
            if(!projectsByUser.containsKey(getUserKey())) {
                projectsByUser.put(getUserKey(), new HashMap<String, Project>());
            }
            return (HashMap) projectsByUser.get(getUserKey());
        } catch (Exception ex){
            AppResourceHolder.getInstance().logException(ex);
            return null;
        }
    }

    /**
     * Calls replacePhoto on every note and on every section of every project of every user, with
     * no early exit, so each item gets the call; its boolean result only marks where the photo was
     * found. Usage codes: 1 notes only, 2 projects only, 3 both, 0 neither.
     */
    public final int getUsageState(int positionOfPhotoMarkedForDeletion, int photoId) {
        //1: used in notes
        //2: used in projects
        //3: used in both

        //0: not used

        boolean photoIsInNotes = false;
        // Exceptions are caught per item and per user, so one faulty note or project neither stops
        // the scan nor changes the code computed from the rest.
        boolean photoIsInProjects = false;

        if(notesByUser != null) {
            for (Iterator it = notesByUser.keySet().iterator(); it.hasNext(); ) {
                Integer key = (Integer) it.next();

                try {
                    for (Note note : ((HashMap<String, Note>) notesByUser.get(key)).values()) {
                        try {
                            if (note.replacePhoto(positionOfPhotoMarkedForDeletion, photoId)) {
                                photoIsInNotes = true;
                            }
                        } catch (Exception ex) {
                            AppResourceHolder.getInstance().logException(ex);
                        }
                    }
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
            }
        }
        if(projectsByUser != null) {
            for (Iterator it = projectsByUser.keySet().iterator(); it.hasNext(); ) {
                Integer key = (Integer) it.next();
                try {
                    for (Project project : ((HashMap<String, Project>) projectsByUser.get(key)).values()) {
                        try {
                            if (project.getSections() != null && project.getSections().size() > 0) {
                                for (Iterator sit = project.getSections().iterator(); sit.hasNext(); ) {
                                    ProjectSection n = (ProjectSection) sit.next();
                                    if (n.replacePhoto(positionOfPhotoMarkedForDeletion, photoId)) {
                                        photoIsInProjects = true;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            AppResourceHolder.getInstance().logException(ex);
                        }
                    }
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
            }
        }

        // For example, a hit in one note and in one project section sets both flags and returns 3.
        if(photoIsInProjects && photoIsInNotes){
            return 3;
        } else if(photoIsInNotes){
            return 1;
        } else if(photoIsInProjects){
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Flags are cleared even for a null note. The rest runs in a required order: lazy load, user
     * map creation, then collecting the dropped unsynced photos from the stored copy before that
     * copy is replaced or removed, which makes the comparison possible. Any exception is logged
     * and the remaining steps are skipped.
     */
    public final void saveNote(final Note note, boolean delete, boolean suppressSaveToFile) {
        cachedNoteFlag = null;
        cachedProjectFlag = null;
        if(note == null){
            return;
        }
        try{
            if(notesByUser == null){
                loadNotes(null);
            }
            if(!notesByUser.containsKey(getUserKey())) {
                //create folder for this user
                notesByUser.put(getUserKey(), new HashMap<String, Note>());
            }

            //first, check if this note includes negative photos, which weren't synced before, and include them, if true
            final ArrayList<Integer> unsyncedPhotos = new ArrayList<Integer>();
            try{
                // Works only when a note with the same identifier was saved before; a brand-new
                // note contributes no photos for clean-up.
                if (notesByUser.containsKey(getUserKey()) && ((HashMap<String, Note>) notesByUser.get(getUserKey())).containsKey(note.getIdentifier())) {
                    //note was already previously saved. the list of saved photos could have photos, which were not yet synced,
                    //so they can be deleted from local cache here, without delay, if they are currently in local cache

                    ArrayList<Integer> savedPhotos = ((HashMap<String, Note>) notesByUser.get(getUserKey())).get(note.getIdentifier()).getPhotos();
                    if (savedPhotos != null && savedPhotos.size() > 0) {
                        for (Integer photoId: savedPhotos) {
                            // Only negative ids are considered, as these are local photos that
                            // were never synced; for example, stored photos [-3, 12, -8] with new
                            // photos [12, -8] collect only -3.
                            if(photoId < 0){

                                if(delete){
                                    //this note is deleted, all unsynced photos can be removed, so add them to the unsyncedPhotos list
                                    unsyncedPhotos.add(photoId);
                                } else {

                                    //this note still exists, so the just because it has local photos does not mean, that they can be
                                    //purged. However, if the previously saved note had a photo and the current note does not, then this
                                    //photo is purged.
                                    if(note.getPhotos() == null || !note.getPhotos().contains(photoId)){
                                        unsyncedPhotos.add(photoId);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                AppResourceHolder.getInstance().logException(ex);
            }

            // The update time is set only on a non-delete save; deletion just removes the entry
            // from the current user's map.
            if(delete){
                ((HashMap<String, Note>)notesByUser.get(getUserKey())).remove(note.getIdentifier());
            } else {
                note.setUpdated(AppUtils.getInstance().nowSeconds());
                ((HashMap<String, Note>) notesByUser.get(getUserKey())).put(note.getIdentifier(), note);
            }

            // Batch callers such as renameNoteGroup, moveDirectory, moveNotesToGroup and the
            // clean-up in saveProject pass true and write the notes file once after all of their
            // saves.
            if(!suppressSaveToFile) {
                saveNotesToFile(false);
            }
            // Only a sewing pattern note propagates to projects, and only when the current user
            // already has at least one project loaded.
            if(note instanceof SewingPatternSewingSupply && projectsByUser != null
                    && projectsByUser.containsKey(getUserKey())
                    && ((HashMap<String, Project>)projectsByUser.get(getUserKey())).size() > 0)
            {
                // Set when any linked section changed, so the projects file is written at most
                // once per save instead of once per section.
                boolean updatedCache = false;
                for (Project project: ((HashMap<String, Project>)projectsByUser.get(getUserKey())).values()) {

                    try{

                        if (project.getFirstTypeSections() != null) {
                            for (ProjectSection section: (Collection<ProjectSection>) project.getFirstTypeSections()) {
                                // The unnumbered condition below compares the note's author with
                                // the section's "pattern_designer" and the note's "pattern_name"
                                // with the section's, treating exactly one null as a difference.
                                // For example, author "X" against a null designer differs and
                                // triggers the copy.
                                if (section.getLinkedNoteIdentifier() != null && section.getLinkedNoteIdentifier().equals(note.getIdentifier())) {
                                    //found a PS, that is linked to this pattern. Check if the attributes are different.
                                    if  ((
                                            (((SewingPatternSewingSupply) note).getAuthor() == null && section.getField("pattern_designer") != null) || (((SewingPatternSewingSupply) note).getAuthor() != null && section.getField("pattern_designer") == null)|| (((SewingPatternSewingSupply) note).getAuthor() != null && !((SewingPatternSewingSupply) note).getAuthor().equals(section.getField("pattern_designer")))
                                    )
                                            || (((SewingPatternSewingSupply) note).getField("pattern_name") == null && section.getField("pattern_name") != null) || (((SewingPatternSewingSupply) note).getField("pattern_name") != null && section.getField("pattern_name") == null) || (((SewingPatternSewingSupply) note).getField("pattern_name") != null && !((SewingPatternSewingSupply) note).getField("pattern_name").equals(section.getField("pattern_name")))
                                    ) {
                                        // Both fields are overwritten together even when only one
                                        // of them differed; the false argument is passed through
                                        // to the section's setField.
                                        section.setField("pattern_designer", ((SewingPatternSewingSupply) note).getAuthor(), false);
                                        section.setField("pattern_name", ((SewingPatternSewingSupply) note).getField("pattern_name"), false);
                                        //save to file has to happen,  because the project section has to be updated
                                        project.generateVersionToken();
                                        updatedCache = true;
                                        //delete the cache for Project description, because this might have changed now
                                        project.cachedDescription = null;
                                        // Type code 1 marks a project; each changed project is
                                        // reported before the note itself.
                                        notifyItemChanged(1, project.getIdentifier(), project.getVersionToken(), false, false);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        AppResourceHolder.getInstance().logException(ex);
                    }
                }
                // When the caller suppresses file writes, only the sorted project cache is
                // dropped, and the changed sections reach the file at the caller's later
                // saveProjectsToFile or another project save.
                if (updatedCache) {
                    if(!suppressSaveToFile) {
                        saveProjectsToFile(false);
                    } else {
                        this.cachedProjects = null;
                    }
                }
            }

            // Type code 0 marks a note. startSyncTask then does nothing unless photos were
            // collected above.
            notifyItemChanged(0, note.getIdentifier(), note.getVersionToken(), delete, true);
            ///gets executed on separate thread
            startSyncTask(unsyncedPhotos);
        } catch(Exception ex){
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    /**
     * Clean-up containers are applied to the current user's notes before the project is stored,
     * and each container that changed a note writes the notes file on its own. A null project is
     * allowed and then only the clean-up runs.
     */
    public final void saveProject(Project project, boolean delete, ArrayList cleanUpContainers) {
        // Cleared first so getSortedProjects rebuilds its list even when the save below fails.
        cachedProjects = null;
        try {
            //apply the clean up actions to the linked notes first
            if (cleanUpContainers != null && cleanUpContainers.size() > 0) {
                try {
                    // A failure in one container is logged, and the remaining containers are still
                    // processed.
                    for (CleanUpProjectSectionContainer container : (ArrayList<CleanUpProjectSectionContainer>) cleanUpContainers) {
                        try {
                            boolean notesChanged = false;
                            // The block runs only when the linked note exists and a change is
                            // requested: deletion, an archive state different from isArchiveNote,
                            // or a non-empty amount, length or width. The archive check sets the
                            // note to the container's flag in either direction.
                            if (container.getNoteIdentifier() != null && getNotes().containsKey(container.getNoteIdentifier()) && (container.isDeleteNote()
                                    || container.isArchiveNote() && !((Note) getNotes().get(container.getNoteIdentifier())).isArchived()
                                    || !container.isArchiveNote() && ((Note) getNotes().get(container.getNoteIdentifier())).isArchived()
                                    || !TextUtils.isEmpty(container.getAmount()) || !TextUtils.isEmpty(container.getLength())
                                    || !TextUtils.isEmpty(container.getWidth()))) {
                                if (container.isDeleteNote()) {
                                    // Deleting through saveNote with file writes suppressed still
                                    // collects and syncs the note's unsynced photos; the file is
                                    // written at the end of this container.
                                    saveNote((Note) getNotes().get(container.getNoteIdentifier()), true, true);
                                    notesChanged = true;
                                } else {
                                    Note note = (Note) getNotes().get(container.getNoteIdentifier());
                                    if (note != null) {
                                        boolean noteChanged = false;
                                        if (container.isArchiveNote() && !note.isArchived()) {
                                            note.setArchived(true);
                                            notesChanged = true;
                                            noteChanged = true;
                                        } else if (!container.isArchiveNote() && note.isArchived()) {
                                            note.setArchived(false);
                                            notesChanged = true;
                                            noteChanged = true;
                                        }
                                        // Units are applied only together with a non-empty amount,
                                        // length or width, so a container carrying only new units
                                        // leaves the note unchanged.
                                        if (!TextUtils.isEmpty(container.getAmount()) || !TextUtils.isEmpty(container.getLength())
                                                || !TextUtils.isEmpty(container.getWidth())) {
                                            // Only fabric and haberdashery notes take these
                                            // measurements; for other types only the archive
                                            // change applies.
                                            if (note instanceof FabricsSewingSupply) {
                                                FabricsSewingSupply supply = (FabricsSewingSupply) note;
                                                // Each field is written only when it is non-null and
                                                // differs from the stored value, so noteChanged
                                                // stays false when everything already matches.
                                                if (container.getAmount() != null && !container.getAmount().equals(supply.getField("amount"))) {
                                                    supply.setField("amount", container.getAmount());
                                                    noteChanged = true;
                                                }
                                                if (container.getLength() != null && !container.getLength().equals(supply.getField("length"))) {
                                                    supply.setField("length", container.getLength());
                                                    noteChanged = true;
                                                }
                                                if (container.getWidth() != null && !container.getWidth().equals(supply.getField("width"))) {
                                                    supply.setField("width", container.getWidth());
                                                    noteChanged = true;
                                                }
                                                if (container.getLengthUnit() != null && !container.getLengthUnit().equals(supply.getField("length_unit"))) {
                                                    supply.setField("length_unit", container.getLengthUnit());
                                                    noteChanged = true;
                                                }
                                                if (container.getWidthUnit() != null && !container.getWidthUnit().equals(supply.getField("width_unit"))) {
                                                    supply.setField("width_unit", container.getWidthUnit());
                                                    noteChanged = true;
                                                }
                                            } else if (note instanceof HaberdasherySewingSupply) {
                                                // Same field-by-field update as for fabrics, applied
                                                // to haberdashery items.
                                                HaberdasherySewingSupply supply = (HaberdasherySewingSupply) note;
                                                if (container.getAmount() != null && !container.getAmount().equals(supply.getField("amount"))) {
                                                    supply.setField("amount", container.getAmount());
                                                    noteChanged = true;
                                                }
                                                if (container.getLength() != null && !container.getLength().equals(supply.getField("length"))) {
                                                    supply.setField("length", container.getLength());
                                                    noteChanged = true;
                                                }
                                                if (container.getWidth() != null && !container.getWidth().equals(supply.getField("width"))) {
                                                    supply.setField("width", container.getWidth());
                                                    noteChanged = true;
                                                }
                                                if (container.getLengthUnit() != null && !container.getLengthUnit().equals(supply.getField("length_unit"))) {
                                                    supply.setField("length_unit", container.getLengthUnit());
                                                    noteChanged = true;
                                                }
                                                if (container.getWidthUnit() != null && !container.getWidthUnit().equals(supply.getField("width_unit"))) {
                                                    supply.setField("width_unit", container.getWidthUnit());
                                                    noteChanged = true;
                                                }
                                            }
                                        }
                                        // A new version token is generated before the save so the
                                        // changed note is treated as a new version; saveNote also
                                        // refreshes its update time.
                                        if (noteChanged) {
                                            note.generateVersionToken();
                                            saveNote(note, false, true);
                                            notesChanged = true;
                                        }
                                    }
                                }
                            }
                            // Writes the notes file once for this container, covering every
                            // saveNote call above that suppressed its own write.
                            if (notesChanged) {
                                saveNotesToFile(false);
                            }
                        } catch (Exception ex) {
                            AppResourceHolder.getInstance().logException(ex);
                        }
                    }
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
            }
            // Reached after the clean-up, so a caller can pass only containers and a null project
            // to update notes.
            if (project == null) {
                return;
            }
            if (projectsByUser == null) {
                loadProjects(null);
            }
            // Ensures an inner map exists so the put below and later getProjects calls find one
            // for the current user.
            if (!projectsByUser.containsKey(getUserKey())) {
                projectsByUser.put(getUserKey(), new HashMap<String, Project>());
            }
            //collect unsynced photos of the previously saved project, which are not used anymore
            ArrayList<Integer> unsyncedPhotos = new ArrayList<Integer>();
            // Compares the stored version of the project with the new one: on delete every
            // negative photo id of the stored sections is collected, otherwise only ids that no
            // section of the new project still lists.
            try {
                if (projectsByUser.containsKey(getUserKey()) && ((HashMap) projectsByUser.get(getUserKey())).containsKey(project.getIdentifier())
                        && ((Project) ((HashMap) projectsByUser.get(getUserKey())).get(project.getIdentifier())).getSections() != null) {
                    Project savedProject = (Project) ((HashMap) projectsByUser.get(getUserKey())).get(project.getIdentifier());
                    for (ProjectSection savedSection : (Collection<ProjectSection>) savedProject.getSections()) {
                        ArrayList<Integer> savedPhotos = savedSection.getPhotos();
                        if (savedPhotos != null && savedPhotos.size() > 0) {
                            for (Integer photoId : savedPhotos) {
                                // Positive ids belong to synced photos and are left alone here.
                                if (photoId < 0) {
                                    if (delete) {
                                        unsyncedPhotos.add(photoId);
                                        continue;
                                    }
                                    // A non-delete save of a project with null sections collects
                                    // nothing, so its old unsynced photos are kept.
                                    if (project.getSections() != null) {
                                        boolean stillUsed = false;
                                        for (ProjectSection section : (Collection<ProjectSection>) project.getSections()) {
                                            if (section.getPhotos() != null && section.getPhotos().contains(photoId)) {
                                                // Removes by value, taking out an id that an earlier
                                                // saved section may have added to the list, because
                                                // the new project still lists it.
                                                unsyncedPhotos.remove(photoId);
                                                stillUsed = true;
                                                break;
                                            }
                                        }
                                        // For example, stored sections with [-4] and [-9] against
                                        // new sections with only [-9] collect just -4.
                                        if (!stillUsed) {
                                            unsyncedPhotos.add(photoId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                AppResourceHolder.getInstance().logException(ex);
            }
            if (delete) {
                ((HashMap) projectsByUser.get(getUserKey())).remove(project.getIdentifier());
            } else {
                // Stored under its identifier, replacing any earlier instance with the same
                // identifier.
                project.setTimestampUpdated(AppUtils.getInstance().nowSeconds());
                ((HashMap) projectsByUser.get(getUserKey())).put(project.getIdentifier(), project);
            }
            // Unlike saveNote, there is no option to suppress this write, so every project save
            // writes the whole projects file.
            saveProjectsToFile(false);
            notifyItemChanged(1, project.getIdentifier(), project.getVersionToken(), delete, true);
            // Runs after the file write and the notification, and does nothing when no photos were
            // collected.
            startSyncTask(unsyncedPhotos);
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    public abstract void notifyItemChanged(int note, String identifier, String versionToken, boolean delete, boolean wasSaveAction);

    /**
     * The list is handed to the task as its single parameter and run on the shared thread pool. An
     * empty list starts nothing, and a null list throws inside the try and is only logged.
     */
    public final void startSyncTask(ArrayList photos){
        try{
            if(photos.size() > 0){
                ///gets executed on separate thread
                //noinspection ResultOfMethodCallIgnored
                new SyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList[]{photos});
            }
        } catch(Exception ex){
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    /**
     * Same lazy loading as getProjects, but an exception is swallowed without logging and null is
     * returned.
     */
    public final HashMap<String, Note> getNotes() {
        try {
            if (notesByUser == null) {
                loadNotes(null);
            }
            if (!notesByUser.containsKey(getUserKey())) {
                notesByUser.put(getUserKey(), new HashMap<String, Note>());
            }
            return (HashMap) notesByUser.get(getUserKey());
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Builds a new client with its own pool of at most 100 connections, plain sockets for http and
     * the default SSL context with the default hostname verifier for https. LaxRedirectStrategy
     * also follows redirects for POST requests. The exception comes from SSLContext.getDefault.
     */
    public static CloseableHttpClient createHttpClient() throws NoSuchAlgorithmException {
        SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(SSLContext.getDefault(),
                SSLConnectionSocketFactory.getDefaultHostnameVerifier());
        Registry<ConnectionSocketFactory> r = RegistryBuilder
                .<ConnectionSocketFactory> create().register("http", new PlainConnectionSocketFactory()).register("https", sslsf)
                .build();
        PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(r);
        cm.setMaxTotal(100);
        return HttpClients.custom().setSSLSocketFactory(sslsf).setConnectionManager(cm).setRedirectStrategy(new LaxRedirectStrategy()).build();


    }

    /**
     * Reads the projects map from the private file named by keyPrefixX if it exists. A failed read
     * or a content that is not a ConcurrentHashMap leaves the field null, which the block below
     * turns into an empty map.
     */
    public final void loadProjects(Messenger callback){
        if(getContext().getFileStreamPath(keyPrefixX).exists()){
            try {
                sendProgress(3101, callback, getContext().getString(R.string.sync_projects_loading_from_file));
                FileInputStream fis = getContext().openFileInput(keyPrefixX);
                try {
                    // A ClassCastException from this cast is caught below like any other read
                    // error.
                    projectsByUser = (ConcurrentHashMap) AppUtils.getInstance().readEncryptedObject(fis);
                } finally {
                    fis.close();
                }
                sendProgress(3102, callback, getContext().getString(R.string.sync_projects_loading_from_file_done));
            } catch (Exception ex) {
                projectsByUser = null;
                AppResourceHolder.getInstance().logException(ex);
                sendProgress(3103, callback, getContext().getString(R.string.sync_projects_loading_from_file_done_with_errors));
            }
        }

        // Reached when there was no file or the read failed. Existing sync state for projects is
        // logged as an error, and both timestamps are reset because no synced data remains
        // locally.
        if(projectsByUser == null){
            projectsByUser = new ConcurrentHashMap();
            // A stored timestamp other than 0 or a stored project count other than -1 shows that
            // an earlier sync or save has happened.
            if(getLongPref(0, "syncProjectsLocalTs") != 0 || getIntPref(-1, "us_intPR") != -1) {
                AppResourceHolder.getInstance().logException(new Exception("projects Map is null when sync already happened before."));
            }
            //complete project loss also means that no timestamp can be saved
            putPrefForUser(0l, "syncProjectsLocalTs");
            putPrefForUser(0l, "syncProjectsServerTs");
        } else {
            //both sets should be equal.
            if(getIntPref(-1, "us_intPR") != -1){
                int projectCount = 0;
                if(projectsByUser != null && projectsByUser.containsKey(getUserKey())&& projectsByUser.get(getUserKey()) != null){
                    projectCount = ((HashMap<String,Project>)projectsByUser.get(getUserKey())).size();
                }
                if(projectCount != getIntPref(-1, "us_intPR")){
                    putPrefForUser(0l, "syncProjectsLocalTs");
                    putPrefForUser(0l, "syncProjectsServerTs");
                }
            }
        }
    }

    /**
     * Works like loadProjects, with the notes file keyPrefixW, progress codes 2801 to 2803, the
     * us_intNT count and the note timestamps.
     */
    public final void loadNotes(Messenger callback) {
        if(getContext().getFileStreamPath(keyPrefixW).exists()){
            try{
                sendProgress(2801, callback, getContext().getString(R.string.sync_notes_loading_from_file));

                FileInputStream fis = getContext().openFileInput(keyPrefixW);
                try {
                    notesByUser = (ConcurrentHashMap)AppUtils.getInstance().readEncryptedObject(fis);
                } finally {
                    fis.close();
                }

                sendProgress(2802, callback, getContext().getString(R.string.sync_notes_loading_from_file_done));
            } catch (Exception ex){
                notesByUser = null;
                AppResourceHolder.getInstance().logException(ex);
                sendProgress(2803, callback, getContext().getString(R.string.sync_notes_loading_from_file_done_with_errors));
            }
        }

        // Sync timestamps are stored under keys without "us_", so they are shared across users,
        // while the count key is per user.
        if(notesByUser == null){
            notesByUser = new ConcurrentHashMap();
            if(getLongPref(0, "syncNotesLocalTs") != 0 || getIntPref(-1, "us_intNT") != -1) {
                AppResourceHolder.getInstance().logException(new Exception("notes Map is null when sync already happened before."));
            }
            //complete notes loss also means that no timestamp can be saved
            putPrefForUser(0l, "syncNotesLocalTs");
            putPrefForUser(0l, "syncNotesServerTs");
        } else {
            //both sets should be equal.
            if(getIntPref(-1, "us_intNT") != -1){
                int notesCount = 0;
                if(notesByUser != null && notesByUser.containsKey(getUserKey())&& notesByUser.get(getUserKey()) != null){
                    notesCount = ((HashMap<String,Note>)notesByUser.get(getUserKey())).size();
                }
                // With nothing loaded for the current user, the count is 0, so any stored count
                // above 0 resets the timestamps.
                if(notesCount != getIntPref(-1, "us_intNT")){
                    putPrefForUser(0l, "syncNotesLocalTs");
                    putPrefForUser(0l, "syncNotesServerTs");
                }
            }
        }
    }

    /**
     * Writes the maps of all users, not only the current one. Without block the call returns
     * before the write finishes; with block it waits on get and only logs a failure.
     */
    public final void saveNotesToFile(boolean block) {
        EncryptedFileWriter task = new EncryptedFileWriter(context, keyPrefixW);
        task.writeAsync(notesByUser);
        if (block) {
            try {
                task.get();
            } catch (Exception ex) {
                AppResourceHolder.getInstance().logException(ex);
            }
        }
        // Records the current user's note count, which loadNotes later checks against the file;
        // with block false this count is stored before the file write has finished.
        putPrefForUser(notesByUser.containsKey(getUserKey()) && notesByUser.get(getUserKey()) != null ? ((HashMap) notesByUser.get(getUserKey())).size() : 0, "us_intNT");
    }

    /**
     * Works like saveNotesToFile and also drops the sorted project cache; the count goes to
     * us_intPR.
     */
    public final void saveProjectsToFile(boolean block) {
        cachedProjects = null;
        EncryptedFileWriter task = new EncryptedFileWriter(context, keyPrefixX);
        task.writeAsync(projectsByUser);
        if (block) {
            try {
                task.get();
            } catch (Exception ex) {
                AppResourceHolder.getInstance().logException(ex);
            }
        }
        putPrefForUser(projectsByUser.containsKey(getUserKey()) && projectsByUser.get(getUserKey()) != null ? ((HashMap) projectsByUser.get(getUserKey())).size() : 0, "us_intPR");
    }

    /**
     * The only accessor that tolerates null prefs, returning false in that case.
     */
    public final boolean hasPref(String key){
        return prefs != null && prefs.contains(getPrefixFor(key) + key);
    }
    public final boolean getBooleanPref(String key, boolean defaultValue){
        return prefs.getBoolean(getPrefixFor(key) + key, defaultValue);
    }
    public final float getFloatPref(String key, float defaultValue){
        return prefs.getFloat(getPrefixFor(key) + key, defaultValue);
    }
    /**
     * Takes the default first, like getLongPref; the loaders use -1 to mean that no count was ever
     * saved.
     */
    public final int getIntPref(int defaultValue, String s){
        return prefs.getInt(getPrefixFor(s) + s, defaultValue);
    }


    /**
     * Builds a Photo with a null last argument and saves it as a one-element list through
     * UserDatabase.
     */
    public final void savePhoto(int id, String fileName, boolean userIsLoggedIn){

        Photo p = new Photo(id, fileName, userIsLoggedIn, null);
        UserDatabase.getInstance(context).savePhotos(Collections.singletonList(p));
    }

    /**
     * Copies the note under a new random 16-character identifier and saves it as a new note with a
     * new version token. Text, size, purchase-list and the four sewing-supply types are handled;
     * for any other type copy stays null and nothing is saved.
     */
    public final void copyNote(Note note, String name) {
        try {
            Note copy = null;
            if (notesByUser == null) {
                loadNotes(null);
            }
            if (!notesByUser.containsKey(getUserKey())) {
                notesByUser.put(getUserKey(), new HashMap<String, Note>());
            }
            // A new identifier ensures the copy never overwrites the original in the map.
            String identifier = AppUtils.getInstance().randomString(16, false);
            // A new list holding the same photo ids, so editing the copy's list does not affect
            // the original, though both still refer to the same photos.
            ArrayList photos = new ArrayList<>();
            if (note.getPhotos() != null) {
                photos.addAll(note.getPhotos());
            }
            // Each branch below calls a type-specific constructor and copies that type's extra
            // data. Size and purchase-list copies get neither the photo list nor the main photo.
            if (note instanceof TextNote) {
                copy = new TextNote(note.getDirectory(), identifier, null, name, photos);
                copy.setMainPhoto(note.getMainPhoto());
                copy.setText(note.getText());
                copy.setArchived(note.isArchived());
            } else if (note instanceof SizeNote) {
                // Sizes are copied entry by entry into the new note rather than sharing the
                // original's map.
                SizeNote sizeNote = new SizeNote(note.getDirectory(), identifier, null, name);
                sizeNote.setText(note.getText());
                sizeNote.setArchived(note.isArchived());
                if (((SizeNote) note).getSizes() != null) {
                    for (String key : (Set<String>) ((SizeNote) note).getSizes().keySet()) {
                        sizeNote.setSize(key, ((SizeNote) note).getSize(key));
                    }
                }
                copy = sizeNote;
            } else if (note instanceof PurchaseListNote) {
                // The items are handed over encoded, so the copy decodes its own item list.
                copy = new PurchaseListNote(note.getDirectory(), identifier, null, name, ((PurchaseListNote) note).encodeItems());
                // The copied text and archive state follow the constructor call, as in the other
                // branches.
                copy.setText(note.getText());
                copy.setArchived(note.isArchived());
            } else if (note instanceof FabricsSewingSupply) {
                // Fields are copied key by key, so the copy gets its own field entries.
                FabricsSewingSupply supply = new FabricsSewingSupply(note.getDirectory(), identifier, null, name, photos);
                copy = supply;
                copy.setText(note.getText());
                copy.setArchived(note.isArchived());
                copy.setMainPhoto(note.getMainPhoto());
                if (((FabricsSewingSupply) note).getFields() != null) {
                    for (String key : (Set<String>) ((FabricsSewingSupply) note).getFields().keySet()) {
                        supply.setField(key, ((FabricsSewingSupply) note).getField(key));
                    }
                }
            } else if (note instanceof HaberdasherySewingSupply) {
                // Same copying as for fabric notes.
                HaberdasherySewingSupply supply = new HaberdasherySewingSupply(note.getDirectory(), identifier, null, name, photos);
                copy = supply;
                copy.setText(note.getText());
                copy.setArchived(note.isArchived());
                copy.setMainPhoto(note.getMainPhoto());
                if (((HaberdasherySewingSupply) note).getFields() != null) {
                    for (String key : (Set<String>) ((HaberdasherySewingSupply) note).getFields().keySet()) {
                        supply.setField(key, ((HaberdasherySewingSupply) note).getField(key));
                    }
                }
            } else if (note instanceof SewingPatternSewingSupply) {
                // Same copying as for fabric notes; the saveNote below also runs the pattern
                // propagation, though a new identifier can't yet be linked to a section.
                SewingPatternSewingSupply supply = new SewingPatternSewingSupply(note.getDirectory(), identifier, null, name, photos);
                copy = supply;
                copy.setText(note.getText());
                copy.setArchived(note.isArchived());
                copy.setMainPhoto(note.getMainPhoto());
                if (((SewingPatternSewingSupply) note).getFields() != null) {
                    for (String key : (Set<String>) ((SewingPatternSewingSupply) note).getFields().keySet()) {
                        supply.setField(key, ((SewingPatternSewingSupply) note).getField(key));
                    }
                }
            } else if (note instanceof FileSewingSupply) {
                // Same copying as for fabric notes.
                FileSewingSupply supply = new FileSewingSupply(note.getDirectory(), identifier, null, name, photos);
                copy = supply;
                copy.setText(note.getText());
                copy.setArchived(note.isArchived());
                copy.setMainPhoto(note.getMainPhoto());
                if (((FileSewingSupply) note).getFields() != null) {
                    for (String key : (Set<String>) ((FileSewingSupply) note).getFields().keySet()) {
                        supply.setField(key, ((FileSewingSupply) note).getField(key));
                    }
                }
            }
            // saveNote writes the notes file and sends the change notification for the copy.
            if (copy != null) {
                copy.generateVersionToken();
                saveNote(copy, false, false);
            }
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    /**
     * Renames the leading group part of the directory of each listed note whose directory starts
     * with oldName; an empty oldName does nothing, and the notes are saved with file writes
     * suppressed and then written once.
     */
    public final void renameNoteGroup(ArrayList<String> uuids, String oldName, String newName) {
        try{
            if(!TextUtils.isEmpty(oldName)){
                // Only the length difference between oldName and its stripped form is used, to
                // find how many leading characters of each directory to replace.
                String oldNameWithoutPrefix = AppUtils.getInstance().stripPrefix(oldName);
                HashSet<Note> notesToBeUpdated = new HashSet<>();

                for(String uuid: uuids){
                    if(getNotes().containsKey(uuid)){
                        String noteGroup = ((Note) getNotes().get(uuid)).getDirectory();
                        if(!TextUtils.isEmpty(noteGroup) && noteGroup.startsWith(oldName)){
                            String newNoteGroup = "";
                            // An empty newName adds no "~@" separator, so the remaining tail
                            // becomes the top-level part.
                            if(!TextUtils.isEmpty(newName)){
                                newNoteGroup = newName + "~@";
                            } else {
                                newNoteGroup = newName;
                            }
                            // If stripPrefix removes k leading characters of oldName, those k
                            // characters of the directory are replaced; for example, with k = 4
                            // and newName "N", directory "abcdXYZ" becomes "N~@XYZ".
                            newNoteGroup = newNoteGroup + noteGroup.substring((oldName.length() - oldNameWithoutPrefix.length()));
                            ((Note) getNotes().get(uuid)).setDirectory(newNoteGroup);
                            notesToBeUpdated.add((Note) getNotes().get(uuid));
                        }
                    }
                }
                if(notesToBeUpdated.size() > 0){
                    for(Note note: notesToBeUpdated){
                        saveNote(note, false, true);
                    }
                    saveNotesToFile(false);
                }
            }
        } catch (Exception ex){
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    /**
     * noteType selects the class: 1 text, 2 size, 3 purchase list, 4 fabrics, 5 haberdashery, 6
     * sewing pattern, 7 file. Only notes of that type in the group or its subgroups are moved,
     * with file writes suppressed per note.
     */
    public final void moveDirectory(String oldGroupName, int noteType, String newGroupName, boolean suppressSaveToFile) {
        try{
            HashSet<Note> notesToBeUpdated = new HashSet<>();

            for (Note note : (Collection<Note>) getNotes().values()) {
                // Matches the group itself or any path under it; the "~@" test keeps a sibling
                // such as "AB" from matching group "A".
                if(note.getDirectory() != null && (note.getDirectory().equals(oldGroupName) || note.getDirectory().startsWith(oldGroupName + "~@"))){
                    if(
                        (noteType == 1 && note instanceof TextNote)
                            || (noteType == 2 && note instanceof SizeNote)
                            || (noteType == 3 && note instanceof PurchaseListNote)
                            || (noteType == 4 && note instanceof FabricsSewingSupply)
                            || (noteType == 5 && note instanceof HaberdasherySewingSupply)
                            || (noteType == 6 && note instanceof SewingPatternSewingSupply)
                            || (noteType == 7 && note instanceof FileSewingSupply)
                    ){
                        if(note.getDirectory().equals(oldGroupName)){
                            note.setDirectory(newGroupName);
                            notesToBeUpdated.add(note);
                        } else {
                            // Cuts oldGroupName plus the two-character separator and puts
                            // newGroupName in front; for example, "A~@C~@D" moved from "A" to "B"
                            // becomes "B~@C~@D".
                            String newDirectory = newGroupName + "~@" + note.getDirectory().substring(oldGroupName.length() + 2);
                            note.setDirectory(newDirectory);
                            notesToBeUpdated.add(note);
                        }
                    }
                }
            }
            if(notesToBeUpdated.size() > 0){
                for(Note note: notesToBeUpdated){
                    saveNote(note, false, true);
                }
                if(!suppressSaveToFile){
                    saveNotesToFile(false);
                }
            }
        } catch (Exception ex){
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    /**
     * Missing identifiers are skipped. Each moved note gets a new version token before saveNote,
     * and the file is written once at the end unless suppressed.
     */
    public final void moveNotesToGroup(ArrayList<String> uuids, String newGroupName, boolean suppressSaveToFile) {
        try{
            HashSet<Note> notesToBeUpdated = new HashSet<>();
            for(String uuid: uuids){
                if(getNotes().containsKey(uuid)){
                    ((Note) getNotes().get(uuid)).setDirectory(newGroupName);
                    notesToBeUpdated.add((Note) getNotes().get(uuid));
                }
            }
            if(notesToBeUpdated.size() > 0){
                for(Note note: notesToBeUpdated){
                    note.generateVersionToken();
                    saveNote(note, false, true);
                }
                if(!suppressSaveToFile){
                    saveNotesToFile(false);
                }
            }
        } catch (Exception ex){
            AppResourceHolder.getInstance().logException(ex);
        }
    }


    public final ArrayList<String> getGroupNames(int noteType) {
        ArrayList<String> fullPaths = new ArrayList<>();
        // The empty string stands for the root entry and keeps notes with an empty directory from
        // adding another "".
        fullPaths.add("");

        for (Note note : (Collection<Note>) getNotes().values()) {
            // Skips only when the full path is already listed; the ancestors are checked one by
            // one below.
            if(note.getDirectory() != null && !fullPaths.contains(note.getDirectory())){
                if((noteType == 1 && note instanceof TextNote) || (noteType == 2 && note instanceof SizeNote) || (noteType == 3 && note instanceof PurchaseListNote) || (noteType == 4 && note instanceof FabricsSewingSupply) || (noteType == 5 && note instanceof HaberdasherySewingSupply) || (noteType == 6 && note instanceof SewingPatternSewingSupply) || (noteType == 7 && note instanceof FileSewingSupply)){
                    //now add all possible subfolder paths
                    String noteGroup = note.getDirectory();
                    if(noteGroup.contains("~@")){
                        String[] parts = noteGroup.split("~@");
                        String currentFolderLevel = parts[0];
                        if(!fullPaths.contains(parts[0])){
                            fullPaths.add(parts[0]);
                        }
                        // Rebuilds each prefix by joining the parts with "~@" again, so ancestors
                        // match the stored path format.
                        for (int i = 1; i < parts.length; i++) {
                            currentFolderLevel = currentFolderLevel + "~@" + parts[i];
                            if(!fullPaths.contains(currentFolderLevel)){
                                fullPaths.add(currentFolderLevel);
                            }
                        }
                    } else {
                        fullPaths.add(noteGroup);
                    }

                }
            }
        }
        // Sorting happens after all paths have been collected, so insertion order does not matter.
        Collections.sort(fullPaths, new SortComparator(12));
        return fullPaths;
    }


    /**
     * Does not load notes; before loading, or when the user has no notes, the result is false. The
     * type codes match moveDirectory, and archived notes never count.
     */
    public final boolean hasActiveNoteOfType(int noteType) {
        try{
            if(notesByUser != null && notesByUser.containsKey(getUserKey())){
                for (Note note : ((HashMap<String, Note>) notesByUser.get(getUserKey())).values()) {
                    if(noteType == 7 && note instanceof FileSewingSupply && !note.isArchived()){
                        return true;
                    }
                    if(noteType == 6 && note instanceof SewingPatternSewingSupply && !note.isArchived()){
                        return true;
                    }
                    if(noteType == 5 && note instanceof HaberdasherySewingSupply && !note.isArchived()){
                        return true;
                    }
                    if(noteType == 4 && note instanceof FabricsSewingSupply && !note.isArchived()){
                        return true;
                    }
                    if(noteType == 3 && note instanceof PurchaseListNote && !note.isArchived()){
                        return true;
                    }
                    if(noteType == 2 && note instanceof SizeNote && !note.isArchived()){
                        return true;
                    }
                    if(noteType == 1 && note instanceof TextNote && !note.isArchived()){
                        return true;
                    }
                }
            }
            return false;
         } catch (Exception ex){
            AppResourceHolder.getInstance().logException(ex);
            return false;
        }
    }

    /**
     * Caches the current user's projects with state 2, at least one tag, a main section and
     * pattern details from hasPatternDetails. A project that throws while being checked is left
     * out, and the cached list is sorted again on every call.
     */
    public final ArrayList getSortedProjects() {
        try{
            if(this.cachedProjects == null){
                this.cachedProjects = new ArrayList<>();
                for (Project project : (Collection<Project>) getProjects().values()) {
                    try{
                        if(project.getState() == 2 && project.getTags() != null && project.getTags().size() > 0 && project.getMainSection() != null && project.hasPatternDetails(context)){
                            this.cachedProjects.add(project);
                        }
                    } catch (Exception ex){
                        AppResourceHolder.getInstance().logException(ex);
                    }
                }
            }
        } catch (Exception ex){
            AppResourceHolder.getInstance().logException(ex);
        }

        // Sorts the cached list in place with comparator mode 11, so callers receive the same list
        // instance each time until the cache is cleared.
        Collections.sort(this.cachedProjects, new SortComparator(11));
        return cachedProjects;
    }

    /**
     * Returns the first non-excluded note of the given type whose name equals name, in HashMap
     * order. It returns null when notes were never loaded, without loading them.
     */
    public final Note findNote(String name, int noteType, String excludedIdentifier) {
        try{
            if(notesByUser == null){
                return null;
            }
            for (Note note : (Collection<Note>) getNotes().values()) {
                if(excludedIdentifier != null && excludedIdentifier.equals(note.getIdentifier())){
                    continue;
                }
                if(noteType == 4 && note instanceof FabricsSewingSupply && note.getName().equals(name)){
                    return note;
                }
                if(noteType == 5 && note instanceof HaberdasherySewingSupply && note.getName().equals(name)){
                    return note;
                }
                if(noteType == 6 && note instanceof SewingPatternSewingSupply && note.getName().equals(name)){
                    return note;
                }
                if(noteType == 7 && note instanceof FileSewingSupply && note.getName().equals(name)){
                    return note;
                }
                if(noteType == 1 && note instanceof TextNote && note.getName().equals(name)){
                    return note;
                }
                if(noteType == 2 && note instanceof SizeNote && note.getName().equals(name)){
                    return note;
                }
                if(noteType == 3 && note instanceof PurchaseListNote && note.getName().equals(name)){
                    return note;
                }
            }
        } catch (Exception ex){
            AppResourceHolder.getInstance().logException(ex);
        }
        return null;
    }

    /**
     * Uses the private file, while isPhotoDownloaded below checks the public one; an unknown id
     * gives false.
     */
    public final boolean isPhotoCached(int id) {
        Photo photo = getPhoto(id);
        if(photo != null && photo.hasPrivateFile()){
            return true;
        }
        return false;
    }
    public abstract Photo getPhoto(int photoId);

    public final boolean isPhotoDownloaded(int id) {
        Photo photo = getPhoto(id);
        if(photo != null && photo.hasPublicFile()){
            return true;
        }
        return false;
    }


    /**
     * Looks up the first ID in the PHOTO table whose FILENAME matches, with the file name bound as
     * a query argument; returns null when nothing matches or the query fails.
     */
    public final Integer getPhotoIdByFilename(String filename) {
        PhotoDatabase phoDb = UserDatabase.getInstance(context);
        Integer result = null;
        try {
            Cursor res =  phoDb.getDatabase().query(false, "PHOTO", new String[] {"ID"}, "FILENAME=?", new String[] {filename}, null, null, null, null);

            try {
                if (res != null && res.getCount() > 0) {
                    // A new cursor sits before the first row, so one moveToNext moves it to the
                    // first match.
                    res.moveToNext();
                    result = res.getInt(0);
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            } finally {
                res.close();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        return result;
    }

    public final Integer generateLocalId() {
        Random random = new Random();
        // nextInt(32767) yields 0 to 32766, so ids range from -32767 to -1 and are always
        // negative, marking the photo as unsynced for the clean-up in saveNote and saveProject.
        int id = random.nextInt(32767) - 32767;
        int attempts = 0;
        //unsynced photos get a random negative id, which is not yet taken
        while (getPhoto(id) != null) {
            id = random.nextInt(32767) - 32767;
            // Gives up with null after about ten thousand ids already in use, so callers must
            // handle a null id.
            if (attempts++ > 10000) {
                return null;
            }
        }
        return id;
    }

    /**
     * Prefers the private file and falls back to the public one only when allowed. For an unknown
     * id it probes the photo database once; if the probe fails it closes the instance and retries
     * once with isRetry set, so it recurses at most once.
     */
    public final File getPhotoFile(int photoId, boolean fallbackToPublicFile, boolean isRetry) {
        Photo photo = getPhoto(photoId);
        if (photo != null) {
            if (photo.hasPrivateFile()) {
                try {
                    return photo.getPrivateFile();
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                    if (!fallbackToPublicFile) {
                        return null;
                    }
                    // An error reading the private file falls back to the public file only when
                    // fallback is allowed.
                    return getPhotoLocalFile(photoId, false);
                }
            }
            if (!fallbackToPublicFile) {
                return null;
            }
            return getPhotoLocalFile(photoId, false);
        }
        // A working database probe means the photo simply doesn't exist, and the method returns
        // null without a retry.
        if (!isRetry) {
            try {
                if (context == null) {
                    context = SyncSession.getLoginSession().getContext();
                }
                PhotoDatabase phoDb = UserDatabase.getInstance(context);
                boolean connectionWorks = false;
                try {
                    phoDb.getDatabase().query("select 1");
                    connectionWorks = true;
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(new Exception("DB Connection is broken.", ex));
                }
                if (!connectionWorks) {
                    //reopen the database and try once more
                    UserDatabase.closeInstance();
                    return getPhotoFile(photoId, fallbackToPublicFile, true);
                }
            } catch (Exception ex) {
                AppResourceHolder.getInstance().logException(ex);
            }
        }
        return null;
    }

    /**
     * Returns only the public file, with the same single probe-and-retry for an unknown id as
     * getPhotoFile; an exception during the lookup returns null without logging.
     */
    public final File getPhotoLocalFile(int photoId, boolean isRetry) {
        try {
            Photo photo = getPhoto(photoId);
            if (photo != null) {
                if (photo.hasPublicFile()) {
                    return photo.getPublicFile();
                }
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
        if (isRetry) {
            return null;
        }
        try {
            if (context == null) {
                context = SyncSession.getLoginSession().getContext();
            }
            PhotoDatabase phoDb = UserDatabase.getInstance(context);
            boolean connectionWorks;
            try {
                phoDb.getDatabase().query("select 1");
                connectionWorks = true;
            } catch (Exception ex) {
                AppResourceHolder.getInstance().logException(new Exception("DB Connection is broken.", ex));
                connectionWorks = false;
            }
            if (!connectionWorks) {
                //reopen the database and try once more
                UserDatabase.closeInstance();
                return getPhotoLocalFile(photoId, true);
            }
            return null;
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
        return null;
    }

    /**
     * The argument is passed to getPhoto as the photo id. An unknown photo gives null, while an
     * exception while decoding gives the placeholder bitmap.
     */
    public final Bitmap getPhotoBitmap(int positionOfPhotoMarkedForDeletion) {
        Photo photo = getPhoto(positionOfPhotoMarkedForDeletion);
        if(photo != null){
            try{
                return BitmapFactory.decodeFile(photo.getPublicFile().getAbsolutePath());
            } catch (Exception ex){
                AppResourceHolder.getInstance().logException(ex);
                return getBrokenImage();
            }
        }
        return null;
    }

    /**
     * Decoded from resources on first use and cached, so later failures share one bitmap.
     */
    public final Bitmap getBrokenImage() {
        if(brokenImage == null){
            brokenImage = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.image_broken);
        }
        return brokenImage;
    }

    public final Context getContext() {
        if (context == null) {
            context = SyncSession.getLoginSession().getContext();
        }
        return context;
    }

    /**
     * Only keys starting with "us_" get the user key and an underscore in front; a null user key
     * concatenates as "null_". If anything here throws, "err_" is returned so the read or write
     * goes to a separate key instead of failing.
     */
    public final String getPrefixFor(String key){
        try{
            String prefix = "";
            if(key.startsWith("us_")){
                prefix = getUserKey() + "_";
            }
            return prefix;
        } catch (Exception ex){
            AppResourceHolder.getInstance().logException(ex);
            return "err_";
        }
    }


}
