/*
 * Runs one of two background jobs on an AsyncTask, chosen by which constructor is used. In mode 1,
 * doInBackground reads a ProjectFragment's form fields and section views and registers each
 * section's photos with SyncManager, either reusing known ids or copying the file and writing a
 * thumbnail. It then assembles a Project, saves it and returns a Boolean, and onPostExecute
 * dismisses the dialog, leaves edit mode and may close the screen. In mode 0, doInBackground asks
 * SyncManager for link info about a chat text, and onPostExecute either shows a linked project or
 * user in ChatActivity or puts the text back into the input. The target screen is held only
 * through a weak reference and is checked again on both threads before use.
 */
package adapters;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import de.quasania.quasania.messaging.ChatActivity;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.ProjectItemHolder;
import de.quasania.quasania.projects.ProjectFragment;
import de.quasania.quasania.projects.ProjectSection;
import de.quasania.quasania.projects.ProjectSectionView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The result type is Object because mode 1 returns a Boolean, while mode 0 returns whatever
 * prefetchLinkInfo gives back, which onPostExecute then casts to HashMap.
 */
public final class ProjectSaveTask extends AsyncTask<Void, Void, Object> {
   // 0: resolves a link typed into the chat, 1: saves the project of a ProjectFragment
   public final int mode;
   /**
    * Holds a ChatActivity in mode 0 and a ProjectFragment in mode 1; being weak, it can be cleared
    * while the task runs, so each use checks get() for null first.
    */
   public final WeakReference contextRef;
   /**
    * The chat text in mode 0; in mode 1 the list given to the constructor, passed unchanged to
    * saveProject as its third argument.
    */
   public final Serializable payload;
   /**
    * Shown by the caller and dismissed in onPostExecute once the background work has finished.
    */
   public final ProgressDialog progressDialog;
   /**
    * When true, mode 1 leaves the screen after saving (back navigation on success, finish on
    * failure), and mode 0 clears chatActivity.pendingText once a link has been handled.
    */
   public final boolean finishAfter;

   /**
    * Mode 0 constructor: the text is stored as the payload and later resolved by prefetchLinkInfo.
    */
   public ProjectSaveTask(ChatActivity chatActivity, ProgressDialog progressDialog, String text, boolean shouldFinish) {
      super();
      this.mode = 0;
      this.contextRef = new WeakReference(chatActivity);
      this.payload = text;
      this.progressDialog = progressDialog;
      this.finishAfter = shouldFinish;
   }

   @Override
   public final Object doInBackground(Void[] params) {
      // Stays false unless every step up to updatePatternInfos completes; any exception caught
      // below leaves it false, so the caller sees a failed save.
      boolean taskSucceed = false;
      Object result = null;
      // Replaced with a fresh list for each section in the loop below, collecting the photo ids
      // that end up attached to that section.
      ArrayList checkedPhotos = null;
      switch(this.mode) {
      case 1: {
         try {
            ProjectFragment projectFragment = (ProjectFragment)this.contextRef.get();
            // Returns false at once when the fragment is gone or its activity is finishing or
            // destroyed, before any form view is read.
            if (projectFragment == null || projectFragment.getActivity() == null || projectFragment.getActivity().isFinishing() || projectFragment.getActivity().isDestroyed()) {
               return Boolean.valueOf(taskSucceed);
            }
            // Build the project from the form fields
            Project project = new Project(null, projectFragment.projectId, null, projectFragment.projectNameInput.getText().toString().trim(), projectFragment.projectState, projectFragment.sewingPieceType, 0, projectFragment.publishCheckBox.isChecked(), projectFragment.projectDate);
            // setId is only called with a positive category id; null, zero or a negative value
            // leaves it unset.
            if (!(projectFragment.projectCategoryId == null || projectFragment.projectCategoryId.intValue() <= 0)) {
               project.setId(projectFragment.projectCategoryId);
            }
            if (!TextUtils.isEmpty(projectFragment.purchaseListNoteId)) {
               project.setField("purchase_list", projectFragment.purchaseListNoteId);
            }
            if (!TextUtils.isEmpty(projectFragment.forPersonNoteId)) {
               project.setField("for_person", projectFragment.forPersonNoteId);
            }
            // The for-person text is trimmed before the empty check, so whitespace-only input is
            // skipped; the date inputs below are checked and stored untrimmed.
            if (!TextUtils.isEmpty(projectFragment.sewingForInput.getText().toString().trim())) {
               project.setField("for_person_text", projectFragment.sewingForInput.getText().toString().trim());
            }
            if (!TextUtils.isEmpty(projectFragment.dateAddedInput.getText().toString())) {
               project.setField("date_added", projectFragment.dateAddedInput.getText().toString());
            }
            if (!TextUtils.isEmpty(projectFragment.dateToFinishInput.getText().toString())) {
               project.setField("date_tobefinished", projectFragment.dateToFinishInput.getText().toString());
            }
            if (!TextUtils.isEmpty(projectFragment.dateCompletionInput.getText().toString())) {
               project.setField("date_finished", projectFragment.dateCompletionInput.getText().toString());
            }
            if (!TextUtils.isEmpty(projectFragment.dateStartedInput.getText().toString())) {
               project.setField("date_started", projectFragment.dateStartedInput.getText().toString());
            }
            // Checklist entries with their checked state
            if (projectFragment.progressTrackingSection != null && projectFragment.progressTrackingSection.items != null && projectFragment.progressTrackingSection.items.size() > 0) {
               LinkedHashMap<String, Boolean> checkedTags = new LinkedHashMap<>();
               for (ProjectItemHolder row : (ArrayList<ProjectItemHolder>)projectFragment.progressTrackingSection.items) {
                  if (!TextUtils.isEmpty(row.tagInput.getText().toString().trim())) {
                     checkedTags.put(row.tagInput.getText().toString().trim(), Boolean.valueOf(row.checkBox.isChecked()));
                  }
               }
               // Added before any other section, so the checklist comes first among the project's
               // sections.
               project.addSection(new ProjectSection(checkedTags));
            }
            // Create collection of all sections for the next step
            LinkedList allSections = new LinkedList();
            if (projectFragment.sewingPatternItems != null) {
               allSections.addAll(projectFragment.sewingPatternItems);
            }
            if (projectFragment.summarySection != null) {
               allSections.add(projectFragment.summarySection);
            }
            if (projectFragment.fabricItems != null) {
               allSections.addAll(projectFragment.fabricItems);
            }
            if (projectFragment.haberdasheryItems != null) {
               allSections.addAll(projectFragment.haberdasheryItems);
            }
            if (projectFragment.filesItems != null) {
               allSections.addAll(projectFragment.filesItems);
            }
            // Iterate over all sections and create project section
            Iterator allSectionsIterator = allSections.iterator();
            while (allSectionsIterator.hasNext()) {
               ProjectSectionView currentSection = (ProjectSectionView)allSectionsIterator.next();
               // Each section has its own try, so a failing section is logged and left out while
               // the remaining ones are still added.
               try {
                  checkedPhotos = new ArrayList();
                  // photoFiles and photoKeys are indexed in parallel; a null or non-existent file
                  // at index i is skipped and contributes no id.
                  for (int i = 0; i < currentSection.photoFiles.length; ++i) {
                     try {
                        File photoFile = currentSection.photoFiles[i];
                        if (photoFile != null && photoFile.exists()) {
                           // A missing key is filled with the file's MD5 and written back into the
                           // view's array, so the same file yields the same key on later saves.
                           if (TextUtils.isEmpty(currentSection.photoKeys[i])) {
                              currentSection.photoKeys[i] = AppUtils.getInstance().md5OfFile(currentSection.photoFiles[i].getAbsolutePath());
                           }
                           Integer photoId = null;
                           String generatedFilename = null;
                           // Reuse the id of a photo that is already known
                           if (projectFragment.sectionLookup.containsValue(currentSection.photoKeys[i])) {
                              Iterator photoIdsIterator = projectFragment.sectionLookup.keySet().iterator();
                              while (photoIdsIterator.hasNext()) {
                                 Integer currentPhotoId = (Integer)photoIdsIterator.next();
                                 if (((String)projectFragment.sectionLookup.get(currentPhotoId)).equals(currentSection.photoKeys[i])) {
                                    photoId = currentPhotoId;
                                    break;
                                 }
                              }
                           }
                           // Not found in the lookup: a non-empty key gives the filename key.jpg,
                           // which is looked up in SyncManager, and a lookup error is logged and
                           // treated as not found; an empty key gets a random 30-character name
                           // instead, so that photo always goes down the new-photo path.
                           if (photoId == null) {
                              if (currentSection.photoKeys[i] != null && currentSection.photoKeys[i].length() > 0) {
                                 generatedFilename = currentSection.photoKeys[i] + ".jpg";
                                 try {
                                    photoId = SyncManager.getInstance().getPhotoIdByFilename(generatedFilename);
                                 } catch (Exception ex) {
                                    AppResourceHolder.getInstance().logException(ex);
                                 }
                              } else {
                                 generatedFilename = AppUtils.getInstance().randomString(30, false) + ".jpg";
                              }
                           }
                           if (photoId != null) {
                              checkedPhotos.add(photoId);
                           } else {
                              // A new local id is obtained before anything is written; without one
                              // the photo is logged and left out of the section.
                              Integer newPhotoId = SyncManager.getInstance().generateLocalId();
                              if (newPhotoId != null) {
                                 // Both files share generatedFilename: the full copy goes to the
                                 // cache directory, the thumbnail to the photo directory, and
                                 // savePhoto records that name under the new id.
                                 File photoCopy = new File(SyncManager.getInstance().cacheDir, generatedFilename);
                                 File thumbnailFile = new File(SyncManager.getInstance().photoDir, generatedFilename);
                                 // Copy the photo and create a thumbnail if missing
                                 AppUtils.getInstance().copyFile(currentSection.photoFiles[i], photoCopy);
                                 // An existing thumbnail with that name is kept; otherwise the
                                 // original is decoded, scaled with 250 and 250, and written as
                                 // JPEG at quality 60, with the stream closed even if compress
                                 // throws.
                                 if (!thumbnailFile.exists()) {
                                    Bitmap thumbnail = AppUtils.getInstance().scaleBitmap(BitmapFactory.decodeFile(currentSection.photoFiles[i].getAbsolutePath()), 250, 250, false);
                                    FileOutputStream stream = new FileOutputStream(thumbnailFile);
                                    try {
                                       thumbnail.compress(Bitmap.CompressFormat.JPEG, 60, stream);
                                    } finally {
                                       stream.close();
                                    }
                                 }
                                 SyncManager.getInstance().savePhoto(newPhotoId, generatedFilename, true);
                                 checkedPhotos.add(newPhotoId);
                              } else {
                                 AppResourceHolder.getInstance().logException(new Exception("Couldn't get an id for the new image."));
                              }
                           }
                        }
                     } catch (Exception ex) {
                        // An error on one photo is logged and only that photo is skipped; the loop
                        // carries on with the next index.
                        AppResourceHolder.getInstance().logException(ex);
                     }
                  }
                  int setId = currentSection.sectionType;
                  ArrayList photoIds;
                  // An empty id list is passed as null, and so is an empty note key, so the
                  // section is built without empty values.
                  if (checkedPhotos.size() > 0) {
                     photoIds = checkedPhotos;
                  } else {
                     photoIds = null;
                  }
                  String noteKey;
                  if (TextUtils.isEmpty(currentSection.noteKey)) {
                     noteKey = null;
                  } else {
                     noteKey = currentSection.noteKey;
                  }
                  ProjectSection newSection = new ProjectSection(setId, photoIds, noteKey);
                  // Text and URL are read for every section type; the switch below adds
                  // type-specific fields. For example, a type 2 section with title and primaryInfo
                  // set gets title and fabrics_kind, and no fabrics_material when secondaryInfo is
                  // empty.
                  if (!TextUtils.isEmpty(currentSection.textInput.getText().toString().trim())) {
                     newSection.setField("text", currentSection.textInput.getText().toString().trim(), false);
                  }
                  if (!TextUtils.isEmpty(currentSection.urlInput.getText().toString().trim())) {
                     newSection.setField("url", currentSection.urlInput.getText().toString().trim(), false);
                  }
                  // Types 1 to 4 store the same title, primaryInfo and secondaryInfo values under
                  // different field names; any type other than 1, 2, 3, 4 or 6 gets no extra
                  // fields.
                  switch (setId) {
                  case 1: {
                     if (!TextUtils.isEmpty(currentSection.title)) {
                        newSection.setField("title", currentSection.title, false);
                     }
                     if (!TextUtils.isEmpty(currentSection.primaryInfo)) {
                        newSection.setField("pattern_name", currentSection.primaryInfo, false);
                     }
                     if (!TextUtils.isEmpty(currentSection.secondaryInfo)) {
                        newSection.setField("pattern_designer", currentSection.secondaryInfo, false);
                     }
                     break;
                  }
                  case 2: {
                     if (!TextUtils.isEmpty(currentSection.title)) {
                        newSection.setField("title", currentSection.title, false);
                     }
                     if (!TextUtils.isEmpty(currentSection.primaryInfo)) {
                        newSection.setField("fabrics_kind", currentSection.primaryInfo, false);
                     }
                     if (!TextUtils.isEmpty(currentSection.secondaryInfo)) {
                        newSection.setField("fabrics_material", currentSection.secondaryInfo, false);
                     }
                     break;
                  }
                  case 3: {
                     if (!TextUtils.isEmpty(currentSection.title)) {
                        newSection.setField("title", currentSection.title, false);
                     }
                     if (!TextUtils.isEmpty(currentSection.primaryInfo)) {
                        newSection.setField("haberdashery_kind", currentSection.primaryInfo, false);
                     }
                     if (!TextUtils.isEmpty(currentSection.secondaryInfo)) {
                        newSection.setField("haberdashery_properties", currentSection.secondaryInfo, false);
                     }
                     break;
                  }
                  case 4: {
                     if (!TextUtils.isEmpty(currentSection.title)) {
                        newSection.setField("title", currentSection.title, false);
                     }
                     if (!TextUtils.isEmpty(currentSection.primaryInfo)) {
                        newSection.setField("file_kind", currentSection.primaryInfo, false);
                     }
                     if (!TextUtils.isEmpty(currentSection.secondaryInfo)) {
                        newSection.setField("file_designer", currentSection.secondaryInfo, false);
                     }
                     break;
                  }
                  case 6: {
                     // Type 6 copies every fact with a non-empty value except pattern_name and
                     // pattern_designer; a failure while collecting facts is logged and the
                     // section is still added with its other fields.
                     if (currentSection.factsTable != null) {
                        try {
                           ConcurrentHashMap sectionFacts = currentSection.factsTable.collectFacts();
                           if (sectionFacts != null) {
                              for (Object factKey : sectionFacts.keySet()) {
                                 String key = (String)factKey;
                                 if (!TextUtils.isEmpty((String)sectionFacts.get(key)) && !key.equals("pattern_name") && !key.equals("pattern_designer")) {
                                    newSection.setField(key, (String)sectionFacts.get(key), false);
                                 }
                              }
                           }
                        } catch (Exception ex) {
                           AppResourceHolder.getInstance().logException(ex);
                        }
                     }
                     if (!TextUtils.isEmpty(currentSection.diaryTitleInput.getText().toString().trim())) {
                        newSection.setField("title", currentSection.diaryTitleInput.getText().toString().trim(), false);
                     }
                     break;
                  }
                  }
                  project.addSection(newSection);
               } catch (Exception ex) {
                  AppResourceHolder.getInstance().logException(ex);
               }
            }
            // Finished creating all sections - set project and save
            projectFragment.project = project;
            // updatePatternInfos and the success flag are only reached when saveProject returns
            // without throwing.
            SyncManager.getInstance().saveProject(project, false, (ArrayList)this.payload);
            projectFragment.updatePatternInfos();
            taskSucceed = true;
         } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
         }
         // Every exception in the build and save is caught above, so mode 1 always returns a
         // Boolean, matching the cast in onPostExecute.
         result = Boolean.valueOf(taskSucceed);
         break;
      }
      case 0:
      default: {
         // Any mode other than 1 does the link lookup; onPostExecute treats a null result as no
         // link info.
         result = SyncManager.getInstance().prefetchLinkInfo((String)this.payload, false);
      }
      }

      return result;
   }

   @Override
   public final void onPostExecute(Object resultObject) {
      WeakReference activityReference = this.contextRef;
      switch(this.mode) {
      case 1: {
         // Mode 1 always receives a Boolean from doInBackground, so this cast holds.
         Boolean saved = (Boolean)resultObject;
         super.onPostExecute(saved);
         try {
            // The dialog is dismissed before the fragment check, so it closes even when the screen
            // is already gone.
            if (this.progressDialog != null) {
               this.progressDialog.dismiss();
            }
            ProjectFragment projectFragment = (ProjectFragment)activityReference.get();
            if (projectFragment == null || projectFragment.getActivity() == null || projectFragment.getActivity().isFinishing() || projectFragment.getActivity().isDestroyed()) {
               return;
            }
            // On success the form drops its new-project state, updates visibility, hides the
            // keyboard and enables swiping again; none of this runs after a failed save.
            if (saved) {
               projectFragment.updateLatestUpdate();
               projectFragment.isNewProject = false;
               projectFragment.updateVisibility(true);
               // Hide keyboard
               AppUtils.getInstance().hideKeyboard(projectFragment.getActivity(), projectFragment.getActivity().getCurrentFocus());
               projectFragment.setSwipeEnabled(true);
               // Revert out of edit mode
               try {
                  if (projectFragment.sewingPatternItems != null) {
                     for (ProjectSectionView currentSection : (LinkedList<ProjectSectionView>)projectFragment.sewingPatternItems) {
                        if (currentSection.editing) {
                           currentSection.setEditMode(false);
                        }
                     }
                  }
                  if (projectFragment.summarySection != null && projectFragment.summarySection.editing) {
                     projectFragment.summarySection.setEditMode(false);
                  }
                  for (ProjectSectionView currentSection : (LinkedList<ProjectSectionView>)projectFragment.fabricItems) {
                     if (currentSection.editing) {
                        currentSection.setEditMode(false);
                     }
                  }
                  for (ProjectSectionView currentSection : (LinkedList<ProjectSectionView>)projectFragment.haberdasheryItems) {
                     if (currentSection.editing) {
                        currentSection.setEditMode(false);
                     }
                  }
                  for (ProjectSectionView currentSection : (LinkedList<ProjectSectionView>)projectFragment.filesItems) {
                     if (currentSection.editing) {
                        currentSection.setEditMode(false);
                     }
                  }
                  // The summary facts table is reset with an empty map and switched to mode 1
                  // before its views are refreshed.
                  if (projectFragment.summarySection != null && projectFragment.summarySection.factsTable != null) {
                     projectFragment.summarySection.factsTable.updateFacts(new HashMap<>(), null, null, null);
                     projectFragment.summarySection.factsTable.mode = 1;
                     projectFragment.summarySection.factsTable.refreshViews();
                  }
               } catch (Exception ex) {
                  AppResourceHolder.getInstance().logException(ex);
               }
            }
            // After a successful save a back press lets the activity handle its normal navigation;
            // after a failure the activity is finished directly.
            if (this.finishAfter) {
               if (saved) {
                  projectFragment.getActivity().onBackPressed();
               } else {
                  projectFragment.getActivity().finish();
               }
            }
         } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
         }
         break;
      }
      case 0:
      default: {
         // Null when prefetchLinkInfo found nothing for the text.
         HashMap linkInfo = (HashMap)resultObject;
         ChatActivity chatActivity;
         try {
            super.onPostExecute(linkInfo);
            // The activity must still be alive and not finishing before the dialog is dismissed
            // and its views are touched; otherwise the method returns here.
            if (activityReference == null || activityReference.get() == null || ((ChatActivity)activityReference.get()).isFinishing() || ((ChatActivity)activityReference.get()).isDestroyed()) {
               return;
            }
            this.progressDialog.dismiss();
            chatActivity = (ChatActivity)activityReference.get();
         } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
            return;
         }
         try {
            // With no link info, the original text goes back into the input, so what the user
            // typed is kept.
            if (linkInfo == null) {
               chatActivity.messageInput.setText((String)this.payload);
               if (this.finishAfter) {
                  chatActivity.pendingText = null;
               }
               return;
            }
            // A project link needs key t equal to d and the text to start with one of the two
            // diary prefixes; na equal to 1 keeps the raw text, otherwise the project is shown
            // from userid, prtit, iden, prid and prph and the input is cleared. A missing or
            // non-numeric id makes Integer.valueOf throw, which is logged below.
            if (linkInfo.containsKey("t") && ((String)linkInfo.get("t")).equals("d") && (((String)this.payload).startsWith("https://app.needlework.example/diary/") || ((String)this.payload).startsWith("https://app.tailor-book.example/diary/"))) {
               if (linkInfo.containsKey("na") && "1".equals(linkInfo.get("na"))) {
                  chatActivity.messageInput.setText((String)this.payload);
               } else {
                  chatActivity.showLinkedProject(Integer.valueOf((String)linkInfo.get("userid")), AppUtils.getInstance().unescapeXml((String)linkInfo.get("prtit")), (String)linkInfo.get("iden"), Integer.valueOf((String)linkInfo.get("prid")), Integer.valueOf((String)linkInfo.get("prph")));
                  chatActivity.messageInput.setText("");
               }
               if (this.finishAfter) {
                  chatActivity.pendingText = null;
               }
               return;
            }
            // A user link follows the same pattern with t equal to u and the user prefixes; when
            // neither case matches, the input is left as it is and pendingText is not cleared.
            if (linkInfo.containsKey("t") && ((String)linkInfo.get("t")).equals("u") && (((String)this.payload).startsWith("https://app.needlework.example/user/") || ((String)this.payload).startsWith("https://app.tailor-book.example/user/"))) {
               if (linkInfo.containsKey("na") && "1".equals(linkInfo.get("na"))) {
                  chatActivity.messageInput.setText((String)this.payload);
               } else {
                  chatActivity.showLinkedUser(Integer.valueOf((String)linkInfo.get("userid")));
                  chatActivity.messageInput.setText("");
               }
               if (this.finishAfter) {
                  chatActivity.pendingText = null;
               }
            }
            return;
         } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
         }
         break;
      }
      }
   }

   /**
    * Mode 1 constructor; the list is kept in payload and is only used as the third argument to
    * saveProject.
    */
   public ProjectSaveTask(ProjectFragment projectFragment, ProgressDialog progressDialog, boolean shouldFinish, ArrayList checkedPhotos) {
      super();
      this.mode = 1;
      this.contextRef = new WeakReference(projectFragment);
      this.finishAfter = shouldFinish;
      this.progressDialog = progressDialog;
      this.payload = checkedPhotos;
   }
}
