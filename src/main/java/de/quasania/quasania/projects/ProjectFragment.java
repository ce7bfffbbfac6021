/*
 * Drives the screen for one sewing project. onCreateView looks up every view, wires the listeners
 * and fills the form from a stored Project through loadProject. updateVisibility keeps boxes, rows
 * and icons in step with projectState (0, 1 or 2) and with isNewProject, which acts as the
 * editable flag. Sections are ProjectSectionView objects kept in one list per kind (types 1 to 4),
 * plus one summary section (type 6) and one ProgressTrackingSection (type 5). Results from chooser
 * and clean-up activities come back through onActivityResult; saving runs validateProject, may
 * detour through CleanUpProjectActivity, then saveProject hands the fragment to ProjectSaveTask.
 */
package de.quasania.quasania.projects;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import adapters.ProjectSaveTask;
import app.core.PreloadDefaults;
import de.quasania.quasania.R;
import de.quasania.quasania.notes.Note;
import de.quasania.quasania.notes.SewingPatternSewingSupply;
import de.quasania.quasania.notes.SizeNote;
import de.quasania.quasania.notes.SwipableNotesActivity;
import de.quasania.quasania.views.FontedMultiAutoCompleteTextView;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;
import handlers.IndexedClickListener;
import listeners.CheckedChangeListener;
import app.log.AppResourceHolder;
import app.views.PagerLockListener;
import app.sync.AppUtils;
import app.sync.SyncManager;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;

/**
 * View references and edit state are public fields because the listener, dialog and task classes
 * are built with this fragment as an argument and reach into it. onCreateView must have run before
 * any other method, since it creates the section lists and fills every view field.
 */
public class ProjectFragment extends Fragment implements PreloadDefaults {

    public static int defaultCode = 7439;

    /**
     * Each section kind has three parts. A box wraps the whole group, a container receives the
     * root views of its sections, and an add box is the tap target that creates a new section.
     * updateVisibility decides which of these show for the current state and mode.
     */
    public LinearLayout filesBox;
    public LinearLayout progressTrackingBox;
    public LinearLayout summaryBox;
    public LinearLayout sewingPatternBox;
    public LinearLayout fabricsBox;
    public LinearLayout haberdasheryBox;
    public LinearLayout addSummarySectionBox;
    public LinearLayout progressTrackingSectionContainer;
    public LinearLayout summarySectionContainer;
    public LinearLayout sewingPatternSectionContainer;
    public LinearLayout fabricsSectionContainer;
    public LinearLayout haberdasherySectionContainer;
    public LinearLayout filesSectionContainer;
    public LinearLayout addProgressTrackingSectionBox;
    public LinearLayout addSewingPatternSectionBox;
    public LinearLayout addFabricsSectionBox;
    public LinearLayout addHaberdasherySectionBox;
    public LinearLayout addFilesSectionBox;

    /**
     * For projectState 0, 1 or 2, updateVisibility shows only the matching one of these three
     * boxes. The clean-up icon and its word can appear only together with the done box.
     */
    public RelativeLayout stateToSewBox;
    public RelativeLayout stateInProgressBox;
    public RelativeLayout stateDoneBox;
    public ImageView stateDoneCleanUpIcon;
    public TextView stateDoneCleanUpIconWord;

    /**
     * headerText shows the project name in view mode and is empty while editing. latestUpdateText
     * is hidden when there is no update timestamp. purchaseListText holds either the name of the
     * linked note or the placeholder string project_purchase_list_choose, and updateVisibility
     * compares against that placeholder.
     */
    public TextView headerText;
    public TextView latestUpdateText;
    public TextView purchaseListText;

    /**
     * Both auto-complete inputs accept emojis; onCreateView calls setAllowEmojis(true) on each.
     */
    public FontedMultiAutoCompleteTextView projectNameInput;
    public FontedMultiAutoCompleteTextView sewingForInput;
    /**
     * onCreateView configures these through AppUtils.setupDateField. loadProject fills them from
     * the project fields date_added, date_finished, date_tobefinished and date_started.
     */
    public NoMultipleWhitespacesNoIllegalEditText dateAddedInput;
    public NoMultipleWhitespacesNoIllegalEditText dateCompletionInput;
    public NoMultipleWhitespacesNoIllegalEditText dateToFinishInput;
    public NoMultipleWhitespacesNoIllegalEditText dateStartedInput;

    /**
     * updateVisibility toggles these rows by state and mode. genderCategoryRow is set to GONE in
     * both the editable and the view branch.
     */
    public TableRow personRow;
    public TableRow addDateRow;
    public TableRow startDateRow;
    public TableRow completionDateRow;
    public TableRow genderCategoryRow;
    public TableRow sewingPieceTypeRow;
    public TableRow toFinishDateRow;
    public TableRow purchaseListRow;

    /**
     * Its enabled state follows the sewing pattern sections (see updateSaveButtonEnabled), and
     * onCreateView gives it a CheckedChangeListener.
     */
    public CheckBox publishCheckBox;

    /**
     * The chooser icons and their words are visible only while the form is editable.
     * editPencilIcon loads the check image in edit mode and the pencil image in view mode.
     */
    public ImageView editPencilIcon;
    public TextView editPencilIconWord;
    public ImageView sewingForChooserIcon;
    public TextView sewingForChooserIconWord;
    public ImageView dateAddedChooserIcon;
    public ImageView dateStartedChooserIcon;
    public ImageView dateToFinishChooserIcon;
    public ImageView dateCompletionChooserIcon;
    public ImageView purchaseListChooserIcon;
    public ImageView publishInfoIcon;
    public TextView publishInfoIconWord;
    /**
     * The header icon and word show the chosen piece type and are hidden when no type is set. The
     * eight type icons show a grayed image, except the selected one, which shows the coloured
     * image.
     */
    public ImageView sewingPieceTypeHeaderIcon;
    public TextView sewingPieceTypeHeaderIconWord;
    public ImageView sewingPieceTypeTopIcon;
    public ImageView sewingPieceTypeJacketIcon;
    public ImageView sewingPieceTypePantsIcon;
    public ImageView sewingPieceTypeSkirtIcon;
    public ImageView sewingPieceTypeDressIcon;
    public ImageView sewingPieceTypeBabyIcon;
    public ImageView sewingPieceTypeAccessoireIcon;
    public ImageView sewingPieceTypeOtherIcon;
    public ImageView genderWomanIcon;
    public ImageView genderManIcon;
    public ImageView genderGirlIcon;
    public ImageView genderBoyIcon;

    /**
     * 0, 1 and 2 select the to-sew, in-progress and done boxes. The value 2 also adds the summary
     * section, the completion date and the clean-up offer.
     */
    public int projectState = 0;
    /**
     * 0 means no type has been chosen, and validateProject rejects it. The values 1 to 8 match the
     * eight type icons registered in onCreateView.
     */
    public int sewingPieceType = 0;

    /**
     * true while the form is editable. updateVisibility then shows the chooser icons, the add
     * boxes and the check icon. onCreateView sets it to false when the arguments carry a
     * projectId.
     */
    public boolean isNewProject = true;

    /**
     * Set in onAttach from the host activity and cleared in onDetach, so it is null while
     * detached.
     */
    public PagerLockListener pageLockListener;

    /**
     * Null until the user adds a summary or loadProject finds a section of type 6. Many checks
     * test this field before using it.
     */
    public ProjectSectionView summarySection;

    /**
     * These four lists are created in onCreateView. onActivityResult, validateProject and parts of
     * updateVisibility iterate fabricItems, haberdasheryItems and filesItems without a null check,
     * so they depend on onCreateView having run first.
     */
    public LinkedList<ProjectSectionView> sewingPatternItems;

    public LinkedList<ProjectSectionView> fabricItems;

    public LinkedList<ProjectSectionView> filesItems;

    public LinkedList<ProjectSectionView> haberdasheryItems;

    /**
     * Null until added or loaded. Only one exists at a time, because adding a new one empties its
     * container first.
     */
    public ProgressTrackingSection progressTrackingSection;

    /**
     * Created as an empty raw HashMap in onCreateView.
     */
    public HashMap sectionLookup;

    /**
     * validateProject requires exactly 16 characters and replaces any other value, null included,
     * with a fresh random 16-character string before the duplicate-name lookup.
     */
    public String projectId;

    /**
     * Taken from Project.getId3 in loadProject.
     */
    public Integer projectCategoryId;

    /**
     * The stored project shown here, or null for a new one. updateLatestUpdate reads its update
     * timestamp.
     */
    public Project project;

    /**
     * When the form is not editable, updateVisibility resets this flag to false before applying
     * the state boxes.
     */
    public boolean stateLocked = false;

    /**
     * Keeps the last type toast so showToast can cancel it before showing the next, which stops
     * quick taps from queueing toasts.
     */
    public Toast toast = null;

    /**
     * Holds the publish checkbox and the four date inputs. Each gets a ProjectTouchBlocker, and
     * each loses focus when updateVisibility switches to view mode.
     */
    public ArrayList<View> focusableInputs;

    /**
     * Key into SyncManager.getNotes(). loadProject keeps it only when that note exists and is a
     * SizeNote; showForPerson resets it to null when the lookup fails.
     */
    public String forPersonNoteId = null;

    /**
     * Key of the linked purchase-list note. It becomes null when showPurchaseList cannot resolve
     * it or when clean-up deletes the note.
     */
    public String purchaseListNoteId = null;

    /**
     * Set back to null at the start of every saveProject call.
     */
    public String pendingMessage = null;

    /**
     * loadProject sets this for projects not yet done. validateProject consumes it the first time
     * a done project is validated, so clean-up is offered once per load.
     */
    public boolean offerCleanUp = false;

    /**
     * Taken from Project.getTimestampPublishedInDiary in loadProject; null for a new project.
     */
    public Long projectDate = null;

    /** Joins the texts of all section inputs into one string. */
    public static String serializeSections(ProjectFragment fragment) {
        // Each progress item writes its tag, "~@", its checked flag and "~§". The summary writes
        // its text and diary title, each followed by "~§". Then every sewing pattern,
        // haberdashery, fabric and file section writes its text plus "~§". Example: one checked
        // item "Cut" and summary text "Hi" with an empty title give "Cut~@true~§Hi~§~§". Null or
        // empty groups add nothing, so a form without sections gives the empty string.
        try {
            StringBuilder result = new StringBuilder();
            if (fragment.progressTrackingSection != null && fragment
                    .progressTrackingSection.items != null) {
                for(Object o : fragment.progressTrackingSection.items) {
                    // items is iterated as Object, so each entry is cast. Anything that is not a
                    // ProjectItemHolder throws and ends up in the catch below.
                    ProjectItemHolder item = (ProjectItemHolder) o;
                    result.append(item.tagInput.getText().toString());
                    result.append("~@");
                    result.append(String.valueOf(item.checkBox.isChecked()));
                    result.append("~§");
                }
            }
            if (fragment.summarySection != null) {
                result.append(fragment.summarySection.textInput
                        .getText().toString());
                result.append("~§");
                result.append(fragment.summarySection.diaryTitleInput
                        .getText().toString());
                result.append("~§");
            }
            if (fragment.sewingPatternItems != null && fragment.sewingPatternItems.size() > 0) {
                for(ProjectSectionView item : fragment.sewingPatternItems) {
                    result.append(item.textInput.getText().toString());
                    result.append("~§");
                }
            }
            if (fragment.haberdasheryItems != null && fragment
                    .haberdasheryItems.size() > 0) {
                for(ProjectSectionView item : fragment.haberdasheryItems) {
                    result.append(item.textInput.getText().toString());
                    result.append("~§");
                }
            }
            if (fragment.fabricItems != null && fragment
                    .fabricItems.size() > 0) {
                for(ProjectSectionView item : fragment.fabricItems) {
                    result.append(item.textInput.getText().toString());
                    result.append("~§");
                }
            }
            if (fragment.filesItems != null && fragment
                    .filesItems.size() > 0) {
                for(ProjectSectionView item : fragment.filesItems) {
                    result.append(item.textInput.getText().toString());
                    result.append("~§");
                }
            }
            return result.toString();
        } catch(Exception exc) {
            AppResourceHolder.getInstance().logException(exc);
        }
        int generatedStringLength = 20;
        return AppUtils.getInstance().randomString(generatedStringLength, true);
    }

    public final void setSwipeEnabled(boolean enabled) {
        // The field is read once into a local, so the null check and the call use the same
        // reference even though onDetach sets the field to null.
        PagerLockListener listener = pageLockListener;
        if(listener != null)
            listener.setSwipeEnabled(enabled);
    }

    /**
     * Recomputes the visibility of every box, row and icon from projectState and isNewProject,
     * then refreshes each visible section. When clearEdits is true and the form is not editable,
     * visible sections are also collapsed. Any exception is logged, and the views changed before
     * it keep their new visibility.
     */
    public final void updateVisibility(boolean clearEdits) {
        try {
            // In view mode the lock is released and two state boxes are hidden. The state switch
            // below then sets all three boxes again for states 0 to 2.
            if(!isNewProject && stateLocked) {
                stateLocked = false;
                stateInProgressBox.setVisibility(View.GONE);
                stateDoneBox.setVisibility(View.GONE);
            }
            if(projectState == 0) {
                stateToSewBox.setVisibility(View.VISIBLE);
                stateInProgressBox.setVisibility(View.GONE);
                stateDoneBox.setVisibility(View.GONE);
                stateDoneCleanUpIcon.setVisibility(View.GONE);
                stateDoneCleanUpIconWord.setVisibility(View.GONE);
            } else if(projectState == 1) {
                stateToSewBox.setVisibility(View.GONE);
                stateInProgressBox.setVisibility(View.VISIBLE);
                stateDoneBox.setVisibility(View.GONE);
                stateDoneCleanUpIcon.setVisibility(View.GONE);
                stateDoneCleanUpIconWord.setVisibility(View.GONE);
            } else if(projectState == 2) {
                stateToSewBox.setVisibility(View.GONE);
                stateInProgressBox.setVisibility(View.GONE);
                stateDoneBox.setVisibility(View.VISIBLE);
                // The broom icon needs all three conditions: done state, editable form, and at
                // least one clean-up candidate. For example, one fabric section linked to an
                // existing note yields one candidate, so the icon shows while editing.
                if(isNewProject && collectCleanUpSections().size() > 0) {
                    stateDoneCleanUpIcon.setVisibility(View.VISIBLE);
                    stateDoneCleanUpIconWord.setVisibility(View.VISIBLE);
                } else {
                    stateDoneCleanUpIcon.setVisibility(View.GONE);
                    stateDoneCleanUpIconWord.setVisibility(View.GONE);
                }
            }
            // The summary group belongs to the done state only. In view mode a missing or blank
            // summary hides the whole box, while editing keeps it visible so the user can add one.
            if(projectState == 2) {
                if(!isNewProject && (summarySection == null || summarySection.isBlank()))
                    summaryBox.setVisibility(View.GONE);
                else
                    summaryBox.setVisibility(View.VISIBLE);
                // The facts table gets mode 2 while editing and mode 1 while viewing. Pattern
                // infos are rebuilt only in view mode, before refreshViews redraws the table.
                if(summarySection != null && ProjectSectionView.getFactsTable(summarySection) != null) {
                    ProjectSectionView.getFactsTable(summarySection).setMode(isNewProject ? 2 : 1);
                    if(!isNewProject)
                        updatePatternInfos();
                    ProjectSectionView.getFactsTable(summarySection).refreshViews();
                }
                // At most one summary exists, so its add box shows only while editing and while no
                // summary has been created yet.
                if(isNewProject) {
                    if(summarySection != null)
                        addSummarySectionBox.setVisibility(View.GONE);
                    else
                        addSummarySectionBox.setVisibility(View.VISIBLE);
                } else
                    addSummarySectionBox.setVisibility(View.GONE);
            } else
                summaryBox.setVisibility(View.GONE);
            // Progress tracking belongs to state 1 only, and follows the same rules as the
            // summary: hidden in view mode when empty, and its add box shown only while editing
            // without a section.
            if(projectState == 1) {
                if(!isNewProject && (progressTrackingSection == null || progressTrackingSection.isEmpty()))
                    progressTrackingBox.setVisibility(View.GONE);
                else
                    progressTrackingBox.setVisibility(View.VISIBLE);
                if(isNewProject) {
                    if(progressTrackingSection != null)
                        addProgressTrackingSectionBox.setVisibility(View.GONE);
                    else
                        addProgressTrackingSectionBox.setVisibility(View.VISIBLE);
                } else
                    addProgressTrackingSectionBox.setVisibility(View.GONE);
            }
            else
                progressTrackingBox.setVisibility(View.GONE);
            // noPatterns is true when there are no pattern sections or when every one is blank.
            // Example: two sections, one blank and one with text, give false, so the box stays
            // visible in view mode.
            boolean noPatterns = sewingPatternItems == null || sewingPatternItems.size() == 0;
            if(!noPatterns) {
                noPatterns = true;
                for(ProjectSectionView s : sewingPatternItems) {
                    if(!s.isBlank()) {
                        noPatterns = false;
                        break;
                    }
                }
            }
            if(!isNewProject && noPatterns)
                sewingPatternBox.setVisibility(View.GONE);
            else
                sewingPatternBox.setVisibility(View.VISIBLE);
            // Any number of pattern sections can be added, so the add box depends only on the
            // editable flag.
            if(isNewProject) {
                addSewingPatternSectionBox.setVisibility(View.VISIBLE);
            } else
                addSewingPatternSectionBox.setVisibility(View.GONE);
            // In view mode, or in the done state, the add boxes are hidden and each non-blank
            // section is shown while blank ones are hidden. A group box appears only if at least
            // one section in it is shown. Example: two fabric sections, one blank, show the box
            // with one section.
            if(!isNewProject || projectState == 2) {
                addFabricsSectionBox.setVisibility(View.GONE);
                addHaberdasherySectionBox.setVisibility(View.GONE);
                addFilesSectionBox.setVisibility(View.GONE);
                boolean show = false;
                for(ProjectSectionView s : fabricItems) {
                    if (!s.isBlank()) {
                        ProjectSectionView.getRootView(s).setVisibility(View.VISIBLE);
                        show = true;
                    } else
                        ProjectSectionView.getRootView(s).setVisibility(View.GONE);
                }
                if(show)
                    fabricsBox.setVisibility(View.VISIBLE);
                else
                    fabricsBox.setVisibility(View.GONE);
                show = false;
                for(ProjectSectionView s : haberdasheryItems) {
                    if (!s.isBlank()) {
                        ProjectSectionView.getRootView(s).setVisibility(View.VISIBLE);
                        show = true;
                    } else
                        ProjectSectionView.getRootView(s).setVisibility(View.GONE);
                }
                if(show)
                    haberdasheryBox.setVisibility(View.VISIBLE);
                else
                    haberdasheryBox.setVisibility(View.GONE);
                show = false;
                for(ProjectSectionView s : filesItems) {
                    if (!s.isBlank()) {
                        ProjectSectionView.getRootView(s).setVisibility(View.VISIBLE);
                        show = true;
                    } else
                        ProjectSectionView.getRootView(s).setVisibility(View.GONE);
                }
                if(show)
                    filesBox.setVisibility(View.VISIBLE);
                else
                    filesBox.setVisibility(View.GONE);
            } else {
                // Editable and not done: all three groups and their add boxes show, including
                // empty groups, so sections can be added.
                fabricsBox.setVisibility(View.VISIBLE);
                haberdasheryBox.setVisibility(View.VISIBLE);
                filesBox.setVisibility(View.VISIBLE);
                addFabricsSectionBox.setVisibility(View.VISIBLE);
                addHaberdasherySectionBox.setVisibility(View.VISIBLE);
                addFilesSectionBox.setVisibility(View.VISIBLE);
            }
            // In view mode, the person and date rows appear only when their field has text. While
            // editing they stay visible so a value can be entered.
            if(isNewProject)
                personRow.setVisibility(View.VISIBLE);
            else {
                if(TextUtils.isEmpty(sewingForInput.getText().toString()))
                    personRow.setVisibility(View.GONE);
                else
                    personRow.setVisibility(View.VISIBLE);
            }
            // The date added applies only to state 0 and is hidden for states 1 and 2 in both
            // modes.
            if(projectState == 0) {
                if(isNewProject)
                    addDateRow.setVisibility(View.VISIBLE);
                else {
                    if(TextUtils.isEmpty(dateAddedInput.getText().toString()))
                        addDateRow.setVisibility(View.GONE);
                    else
                        addDateRow.setVisibility(View.VISIBLE);
                }
            } else
                addDateRow.setVisibility(View.GONE);
            // The start date applies to states 1 and 2. Its chooser icon is hidden in view mode.
            if(projectState != 0) {
                if(isNewProject) {
                    dateStartedChooserIcon.setVisibility(View.VISIBLE);
                    startDateRow.setVisibility(View.VISIBLE);
                } else {
                    dateStartedChooserIcon.setVisibility(View.GONE);
                    if(TextUtils.isEmpty(dateStartedInput.getText().toString()))
                        startDateRow.setVisibility(View.GONE);
                    else
                        startDateRow.setVisibility(View.VISIBLE);
                }
            } else
                startDateRow.setVisibility(View.GONE);
            // The piece type row shows only while editing; in view mode the chosen type appears
            // through the header icon instead.
            if(isNewProject) {
                sewingPieceTypeRow.setVisibility(View.VISIBLE);
                genderCategoryRow.setVisibility(View.GONE);
            } else {
                sewingPieceTypeRow.setVisibility(View.GONE);
                genderCategoryRow.setVisibility(View.GONE);
            }
            // The target finish date applies to states 0 and 1, and the completion date applies
            // only to state 2.
            if(projectState != 2) {
                if(isNewProject) {
                    dateToFinishChooserIcon.setVisibility(View.VISIBLE);
                    toFinishDateRow.setVisibility(View.VISIBLE);
                } else {
                    dateToFinishChooserIcon.setVisibility(View.GONE);
                    if(TextUtils.isEmpty(dateToFinishInput.getText().toString()))
                        toFinishDateRow.setVisibility(View.GONE);
                    else
                        toFinishDateRow.setVisibility(View.VISIBLE);
                }
            } else
                toFinishDateRow.setVisibility(View.GONE);
            if(projectState == 2) {
                if(isNewProject) {
                    dateCompletionChooserIcon.setVisibility(View.VISIBLE);
                    completionDateRow.setVisibility(View.VISIBLE);
                } else {
                    dateCompletionChooserIcon.setVisibility(View.GONE);
                    if(TextUtils.isEmpty(dateCompletionInput.getText().toString()))
                        completionDateRow.setVisibility(View.GONE);
                    else
                        completionDateRow.setVisibility(View.VISIBLE);
                }
            } else
                completionDateRow.setVisibility(View.GONE);
            // The purchase list applies to states 0 and 1. In view mode the row shows only when
            // the text is neither empty nor the placeholder string, which means a note is linked.
            if(projectState == 1 || projectState == 0) {
                if(isNewProject) {
                    purchaseListChooserIcon.setVisibility(View.VISIBLE);
                    purchaseListRow.setVisibility(View.VISIBLE);
                } else {
                    purchaseListChooserIcon.setVisibility(View.GONE);
                    if(!TextUtils.isEmpty(purchaseListText.getText().toString())
                            && !getString(R.string.project_purchase_list_choose).equals(purchaseListText.getText().toString()))
                        purchaseListRow.setVisibility(View.VISIBLE);
                    else
                        purchaseListRow.setVisibility(View.GONE);
                }
            } else
                purchaseListRow.setVisibility(View.GONE);
            // Sections refresh their own contents after the group boxes are set. List sections
            // refresh only when their root view is visible, so sections hidden above are skipped.
            if(summarySection != null)
                ProjectSectionView.updateVisibility(summarySection);
            if(progressTrackingSection != null)
                ProgressTrackingSection.refreshItems(progressTrackingSection);
            if (sewingPatternItems != null)
                for (ProjectSectionView s : sewingPatternItems) {
                    if (ProjectSectionView.getRootView(s) != null && ProjectSectionView.getRootView(s).getVisibility() == View.VISIBLE)
                        ProjectSectionView.updateVisibility(s);
                }
            for (ProjectSectionView s : fabricItems) {
                if (ProjectSectionView.getRootView(s) != null && ProjectSectionView.getRootView(s).getVisibility() == View.VISIBLE)
                    ProjectSectionView.updateVisibility(s);
            }
            for (ProjectSectionView s : haberdasheryItems) {
                if (ProjectSectionView.getRootView(s) != null && ProjectSectionView.getRootView(s).getVisibility() == View.VISIBLE)
                    ProjectSectionView.updateVisibility(s);
            }
            for (ProjectSectionView s : filesItems) {
                if (ProjectSectionView.getRootView(s) != null && ProjectSectionView.getRootView(s).getVisibility() == View.VISIBLE)
                    ProjectSectionView.updateVisibility(s);
            }
            // While editing, the action icon is the check image labelled save, the header is empty
            // and the name input is visible. In view mode the pencil image and edit label return,
            // and the header shows the name.
            if (isNewProject) {
                com.bumptech.glide.Glide.with(getContext()).load(R.drawable.check_red).into(editPencilIcon);
                editPencilIconWord.setText(R.string.save_button);
                headerText.setText("");
                projectNameInput.setVisibility(View.VISIBLE);
                publishInfoIcon.setVisibility(View.VISIBLE);
                publishInfoIconWord.setVisibility(View.VISIBLE);
                sewingForChooserIcon.setVisibility(View.VISIBLE);
                sewingForChooserIconWord.setVisibility(View.VISIBLE);
                dateAddedChooserIcon.setVisibility(View.VISIBLE);
                dateStartedChooserIcon.setVisibility(View.VISIBLE);
                dateToFinishChooserIcon.setVisibility(View.VISIBLE);
                dateCompletionChooserIcon.setVisibility(View.VISIBLE);
                purchaseListChooserIcon.setVisibility(View.VISIBLE);
            } else {
                // Only visible sections are collapsed. Callers pass false when the form should
                // keep its sections open.
                if(clearEdits) {
                    if (summarySection != null && ProjectSectionView.getRootView(summarySection) != null
                            && ProjectSectionView.getRootView(summarySection).getVisibility() == View.VISIBLE)
                        ProjectSectionView.collapseSection(summarySection);
                    if (progressTrackingSection != null && ProgressTrackingSection.getRootView(progressTrackingSection) != null
                            && ProgressTrackingSection.getRootView(progressTrackingSection).getVisibility() == View.VISIBLE)
                        ProgressTrackingSection.collapseSection(progressTrackingSection);
                    if (sewingPatternItems != null)
                        for (ProjectSectionView s : sewingPatternItems) {
                            if (ProjectSectionView.getRootView(s) != null && ProjectSectionView.getRootView(s).getVisibility() == View.VISIBLE)
                                ProjectSectionView.collapseSection(s);
                        }
                    for (ProjectSectionView s : fabricItems) {
                        if (ProjectSectionView.getRootView(s) != null && ProjectSectionView.getRootView(s).getVisibility() == View.VISIBLE)
                            ProjectSectionView.collapseSection(s);
                    }
                    for (ProjectSectionView s : haberdasheryItems) {
                        if (ProjectSectionView.getRootView(s) != null && ProjectSectionView.getRootView(s).getVisibility() == View.VISIBLE)
                            ProjectSectionView.collapseSection(s);
                    }
                    for (ProjectSectionView s : filesItems) {
                        if (ProjectSectionView.getRootView(s) != null && ProjectSectionView.getRootView(s).getVisibility() == View.VISIBLE)
                            ProjectSectionView.collapseSection(s);
                    }
                }
                com.bumptech.glide.Glide.with(getContext()).load(R.drawable.pencil_red).into(editPencilIcon);
                editPencilIconWord.setText(R.string.edit);
                headerText.setText(projectNameInput.getText().toString());
                publishInfoIcon.setVisibility(View.GONE);
                publishInfoIconWord.setVisibility(View.GONE);
                sewingForChooserIcon.setVisibility(View.GONE);
                sewingForChooserIconWord.setVisibility(View.GONE);
                dateAddedChooserIcon.setVisibility(View.GONE);
                dateStartedChooserIcon.setVisibility(View.GONE);
                dateToFinishChooserIcon.setVisibility(View.GONE);
                dateCompletionChooserIcon.setVisibility(View.GONE);
                purchaseListChooserIcon.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the name input's space in the layout while the
                // header shows the name.
                projectNameInput.setVisibility(View.INVISIBLE);
                // Clearing focus stops an input from keeping focus after the switch to view mode.
                // A failure here is logged separately, so the rest of the method still runs.
                try {
                    for (View v : focusableInputs) {
                        if (v.hasFocus())
                            v.clearFocus();
                    }
                    if (sewingForInput.hasFocus())
                        sewingForInput.clearFocus();
                } catch(Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            }
            // Runs last so the publish checkbox reflects the sections as they are after the
            // refresh.
            updateSaveButtonEnabled();
        } catch(Exception exc) {
            AppResourceHolder.getInstance().logException(exc);
        }
    }

    /**
     * The int is passed as is to AppUtils.getSewingPieceTypeName. setSewingPieceTypeState calls
     * this with a piece type index from 1 to 8, not a resource id.
     */
    public final void showToast(int resId) {
        if(toast != null)
            toast.cancel();
        toast = Toast.makeText(getContext(),
                AppUtils.getInstance().getSewingPieceTypeName(getContext(), resId),
                Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Builds the pattern list for the summary facts table. Each sewing pattern section counts only
     * when both infos are non-empty. When there are no pattern sections, the summary's own infos
     * are used if either one is set. Each PatternInfo receives secondaryInfo first, then
     * primaryInfo.
     */
    public final void updatePatternInfos()
    {
        try {
            ArrayList<PatternInfo> patternInfos = new ArrayList<>();
            if(sewingPatternItems != null && sewingPatternItems.size() > 0) {
                for(ProjectSectionView s : sewingPatternItems)
                    if(!TextUtils.isEmpty(s.primaryInfo) && !TextUtils.isEmpty(s.secondaryInfo))
                        patternInfos.add(new PatternInfo(s.secondaryInfo, s.primaryInfo));
            }
            else if(summarySection != null && (!TextUtils.isEmpty(summarySection.secondaryInfo)
                    || !TextUtils.isEmpty(summarySection.primaryInfo)))
                patternInfos.add(new PatternInfo(summarySection.secondaryInfo, summarySection.primaryInfo));
            // The facts table gets an empty map and null for the last two arguments; nothing
            // changes when there is no summary or no table. Errors are logged and swallowed.
            if(summarySection != null && summarySection.factsTable != null) {
                summarySection.factsTable.updateFacts(new HashMap<>(),
                        patternInfos, null, null);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * A result is first offered to the summary, then to the sewing pattern, fabric, haberdashery
     * and file sections, stopping at the first that returns true. Only results no section claims
     * reach the request-code branches below. super is called last in every case, and exceptions
     * are logged.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            boolean handled = summarySection != null
                    && summarySection.handleActivityResult(requestCode, resultCode, data);
            if (!handled) {
                for (ProjectSectionView s : sewingPatternItems) {
                    if (s.handleActivityResult(requestCode, resultCode, data)) {
                        handled = true;
                        break;
                    }
                }
            }
            if (!handled) {
                for (ProjectSectionView s : fabricItems) {
                    if (s.handleActivityResult(requestCode, resultCode, data)) {
                        handled = true;
                        break;
                    }
                }
            }
            if (!handled) {
                for (ProjectSectionView s : haberdasheryItems) {
                    if (s.handleActivityResult(requestCode, resultCode, data)) {
                        handled = true;
                        break;
                    }
                }
            }
            if (!handled) {
                for (ProjectSectionView s : filesItems) {
                    if (s.handleActivityResult(requestCode, resultCode, data)) {
                        handled = true;
                        break;
                    }
                }
            }
            if (!handled) {
                // -1 is Activity.RESULT_OK. Only successful results link notes, reload notes or
                // apply clean-up choices.
                if (resultCode == -1) {
                    // 8284 is the request code validateProject uses to start
                    // CleanUpProjectActivity. The activity returns the same containers under
                    // "sections", and each one carries the user's choices.
                    if (requestCode == 8284) {
                        try {
                            ArrayList<CleanUpProjectSectionContainer> containers =
                                    (ArrayList<CleanUpProjectSectionContainer>) data.getSerializableExtra("sections");
                            for (CleanUpProjectSectionContainer container : containers) {
                                // Container types match collectCleanUpSections: type 2 is the
                                // purchase list, type 1 holds section photos and type 0 is a
                                // section linked to a note. Deleting the purchase-list note clears
                                // the link and restores the placeholder text.
                                if (container.getType() == 2 && container.isDeleteNote()) {
                                    purchaseListNoteId = null;
                                    purchaseListText.setText(R.string.project_purchase_list_choose);
                                    continue;
                                }
                                // Photo deletion finds the section by sectionId among the
                                // haberdashery sections (section type 3) or the fabric sections
                                // (section type 2) and clears its photos. The continue skips the
                                // type 0 check for this container.
                                if (container.getType() == 1 && container.isDeleteSectionPhotos()) {
                                    if (container.getSectionType() == 3) {
                                        for (ProjectSectionView s : haberdasheryItems) {
                                            if (s.sectionId.equals(container.getSectionIdentifier())) {
                                                ProjectSectionView.clearPhotos(s);
                                                break;
                                            }
                                        }
                                        continue;
                                    }
                                    if (container.getSectionType() == 2) {
                                        for (ProjectSectionView s : fabricItems) {
                                            if (s.sectionId.equals(container.getSectionIdentifier())) {
                                                ProjectSectionView.clearPhotos(s);
                                                break;
                                            }
                                        }
                                    }
                                    continue;
                                }
                                // A type 0 container marked for note deletion unlinks the note
                                // from the matching haberdashery or fabric section, looked up by
                                // sectionId.
                                if (container.getType() == 0 && container.isDeleteNote()) {
                                    if (container.getSectionType() == 3) {
                                        for (ProjectSectionView s : haberdasheryItems) {
                                            if (s.sectionId.equals(container.getSectionIdentifier())) {
                                                s.unlinkNote();
                                                break;
                                            }
                                        }
                                        continue;
                                    }
                                    if (container.getSectionType() == 2) {
                                        for (ProjectSectionView s : fabricItems) {
                                            if (s.sectionId.equals(container.getSectionIdentifier())) {
                                                s.unlinkNote();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // After the choices are applied, the save that validateProject
                            // interrupted is resumed. Validation runs again with offerCleanUp
                            // already false, so clean-up is not offered a second time.
                            if (validateProject(false))
                                saveProject(false, containers);
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                            if (validateProject(false))
                                saveProject(false, null);
                        }
                    } else if (requestCode == 8273) {
                        forPersonNoteId = data.getStringExtra("identifier");
                        showForPerson();
                    } else if (requestCode == 8274 || requestCode == 8275) {
                        purchaseListNoteId = data.getStringExtra("identifier");
                        showPurchaseList();
                    } else if (requestCode == 8276 || requestCode == 8277) {
                        for (String noteId : (ArrayList<String>) AppUtils.getInstance()
                                .splitComma(data.getStringExtra("identifier"))) {
                            String title = "";
                            boolean duplicate = false;
                            for (ProjectSectionView s : sewingPatternItems) {
                                if (s.noteKey != null && s.noteKey.equals(noteId)) {
                                    title = s.title;
                                    duplicate = true;
                                    break;
                                }
                            }
                            if (duplicate) {
                                Toast.makeText(getContext(), String.format(getString(R.string.project_dialog_link_duplicate_sewing_pattern),
                                        title), Toast.LENGTH_SHORT).show();
                            } else {
                                Note note = (Note) SyncManager.getInstance().getNotes().get(noteId);
                                // The photo count passed to the new section is the linked note's
                                // photo list size, or null when the note is not in SyncManager or
                                // has no photo list.
                                ProjectSectionView item = new ProjectSectionView(this, noteId,
                                        sewingPatternSectionContainer, 1,
                                        note != null && note.getPhotos() != null
                                                ? Integer.valueOf(note.getPhotos().size()) : null);
                                sewingPatternItems.add(item);
                                // A new pattern changes the facts, so the pattern infos and the
                                // summary's pattern info are refreshed right after it is added.
                                sewingPatternSectionContainer.addView(item.rootView);
                                updatePatternInfos();
                                if (summarySection != null)
                                    summarySection.updatePatternInfo();
                            }
                        }
                    } else if (requestCode == 8278 || requestCode == 8279) {
                        for (String noteId : (ArrayList<String>) AppUtils.getInstance()
                                .splitComma(data.getStringExtra("identifier"))) {
                            String title = "";
                            boolean duplicate = false;
                            for (ProjectSectionView s : fabricItems) {
                                if (s.noteKey != null && s.noteKey.equals(noteId)) {
                                    title = s.title;
                                    duplicate = true;
                                    break;
                                }
                            }
                            if (duplicate) {
                                Toast.makeText(getContext(), String.format(getString(R.string.project_dialog_link_duplicate_fabric),
                                        title), Toast.LENGTH_SHORT).show();
                            } else {
                                Note note = (Note) SyncManager.getInstance().getNotes().get(noteId);
                                ProjectSectionView item = new ProjectSectionView(this, noteId,
                                        fabricsSectionContainer, 2,
                                        note != null && note.getPhotos() != null
                                                ? Integer.valueOf(note.getPhotos().size()) : null);
                                fabricItems.add(item);
                                fabricsSectionContainer.addView(item.rootView);
                            }
                        }
                    } else if (requestCode == 8280 || requestCode == 8281) {
                        for (String noteId : (ArrayList<String>) AppUtils.getInstance()
                                .splitComma(data.getStringExtra("identifier"))) {
                            String title = "";
                            boolean duplicate = false;
                            for (ProjectSectionView s : haberdasheryItems) {
                                if (s.noteKey != null && s.noteKey.equals(noteId)) {
                                    title = s.title;
                                    duplicate = true;
                                    break;
                                }
                            }
                            if (duplicate) {
                                Toast.makeText(getContext(), String.format(getString(R.string.project_dialog_link_duplicate_haberdashery),
                                        title), Toast.LENGTH_SHORT).show();
                            } else {
                                Note note = (Note) SyncManager.getInstance().getNotes().get(noteId);
                                ProjectSectionView item = new ProjectSectionView(this, noteId,
                                        haberdasherySectionContainer, 3,
                                        note != null && note.getPhotos() != null
                                                ? Integer.valueOf(note.getPhotos().size()) : null);
                                haberdasheryItems.add(item);
                                haberdasherySectionContainer.addView(item.rootView);
                            }
                        }
                    } else if (requestCode == 8282 || requestCode == 8283) {
                        for (String noteId : (ArrayList<String>) AppUtils.getInstance()
                                .splitComma(data.getStringExtra("identifier"))) {
                            String title = "";
                            boolean duplicate = false;
                            for (ProjectSectionView s : filesItems) {
                                if (s.noteKey != null && s.noteKey.equals(noteId)) {
                                    title = s.title;
                                    duplicate = true;
                                    break;
                                }
                            }
                            if (duplicate) {
                                Toast.makeText(getContext(), String.format(getString(R.string.project_dialog_link_duplicate_file),
                                        title), Toast.LENGTH_SHORT).show();
                            } else {
                                Note note = (Note) SyncManager.getInstance().getNotes().get(noteId);
                                ProjectSectionView item = new ProjectSectionView(this, noteId,
                                        filesSectionContainer, 4,
                                        note != null && note.getPhotos() != null
                                                ? Integer.valueOf(note.getPhotos().size()) : null);
                                filesItems.add(item);
                                filesSectionContainer.addView(item.rootView);
                            }
                        }
                    } else if (requestCode == 6264) {
                        // Codes 6264 to 6267 reload the note of the first section, in the pattern,
                        // fabric, haberdashery or file list respectively, whose noteKey equals the
                        // returned identifier. Ids that match no section are ignored.
                        for (ProjectSectionView s : sewingPatternItems) {
                            if (s.noteKey != null && s.noteKey.equals(data.getStringExtra("identifier"))) {
                                s.loadNote(s.noteKey);
                                break;
                            }
                        }
                    } else if (requestCode == 6265) {
                        for (ProjectSectionView s : fabricItems) {
                            if (s.noteKey != null && s.noteKey.equals(data.getStringExtra("identifier"))) {
                                s.loadNote(s.noteKey);
                                break;
                            }
                        }
                    } else if (requestCode == 6266) {
                        for (ProjectSectionView s : haberdasheryItems) {
                            if (s.noteKey != null && s.noteKey.equals(data.getStringExtra("identifier"))) {
                                s.loadNote(s.noteKey);
                                break;
                            }
                        }
                    } else if (requestCode == 6267) {
                        for (ProjectSectionView s : filesItems) {
                            if (s.noteKey != null && s.noteKey.equals(data.getStringExtra("identifier"))) {
                                s.loadNote(s.noteKey);
                                break;
                            }
                        }
                    }
                } else if (requestCode == 8284
                        && !(data != null && data.hasExtra("doNotSave") && data.getBooleanExtra("doNotSave", false))
                        && validateProject(false)) {
                    // A clean-up screen left without RESULT_OK still saves, unless the intent
                    // carries the extra doNotSave set to true. Example: doNotSave false, or a null
                    // intent, with a valid project leads to saveProject(false, null).
                    saveProject(false, null);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * The host activity must implement PagerLockListener; any other context makes attach fail with
     * a RuntimeException. setSwipeEnabled relies on the listener stored here.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof PagerLockListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement SometimesNotSwipableViewPager.UsesSometimesNotSwipableViewPager");
        }
        pageLockListener = (PagerLockListener) context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.fragment_project, container, false);
            new LinkedList<>();
            // The section lists are created before any lookup because loadProject, called further
            // down, adds sections to them.
            focusableInputs = new ArrayList<>();
            sewingPatternItems = new LinkedList<>();
            fabricItems = new LinkedList<>();
            filesItems = new LinkedList<>();
            haberdasheryItems = new LinkedList<>();
            sectionLookup = new HashMap<>();
            LinearLayout sections = (LinearLayout) view.findViewById(R.id.project_sections);
            addSummarySectionBox = (LinearLayout) view.findViewById(R.id.project_add_section_project_summary);
            // Glide loads the same circle_add image into the header photo of each add box. The
            // calls use getContext() while the type icons below use the fragment itself.
            com.bumptech.glide.Glide.with(getContext()).load(R.drawable.circle_add)
                    .into((ImageView) view.findViewById(R.id.project_add_section_project_summary_header_photo));
            addProgressTrackingSectionBox = (LinearLayout) view.findViewById(R.id.project_add_section_project_progress_tracking);
            com.bumptech.glide.Glide.with(getContext()).load(R.drawable.circle_add)
                    .into((ImageView) view.findViewById(R.id.project_add_section_project_progress_tracking_header_photo));
            addSewingPatternSectionBox = (LinearLayout) view.findViewById(R.id.project_add_section_project_sewing_pattern);
            com.bumptech.glide.Glide.with(getContext()).load(R.drawable.circle_add)
                    .into((ImageView) view.findViewById(R.id.project_add_section_project_sewing_pattern_header_photo));
            addFabricsSectionBox = (LinearLayout) view.findViewById(R.id.project_add_section_project_fabrics);
            com.bumptech.glide.Glide.with(getContext()).load(R.drawable.circle_add)
                    .into((ImageView) view.findViewById(R.id.project_add_section_project_fabrics_header_photo));
            addHaberdasherySectionBox = (LinearLayout) view.findViewById(R.id.project_add_section_project_haberdashery);
            com.bumptech.glide.Glide.with(getContext()).load(R.drawable.circle_add)
                    .into((ImageView) view.findViewById(R.id.project_add_section_project_haberdashery_header_photo));
            addFilesSectionBox = (LinearLayout) view.findViewById(R.id.project_add_section_project_files);
            com.bumptech.glide.Glide.with(getContext()).load(R.drawable.circle_add)
                    .into((ImageView) view.findViewById(R.id.project_add_section_project_files_header_photo));
            filesBox = (LinearLayout) view.findViewById(R.id.project_section_files_box);
            progressTrackingBox = (LinearLayout) view.findViewById(R.id.project_section_project_progress_tracking_box);
            summaryBox = (LinearLayout) view.findViewById(R.id.project_section_project_summary_box);
            sewingPatternBox = (LinearLayout) view.findViewById(R.id.project_section_sewing_pattern_box);
            fabricsBox = (LinearLayout) view.findViewById(R.id.project_section_fabrics_box);
            haberdasheryBox = (LinearLayout) view.findViewById(R.id.project_section_haberdashery_box);
            progressTrackingSectionContainer = (LinearLayout) view.findViewById(R.id.project_sections_project_progress_tracking);
            summarySectionContainer = (LinearLayout) view.findViewById(R.id.project_sections_project_summary);
            sewingPatternSectionContainer = (LinearLayout) view.findViewById(R.id.project_sections_sewing_patterns);
            fabricsSectionContainer = (LinearLayout) view.findViewById(R.id.project_sections_fabrics);
            haberdasherySectionContainer = (LinearLayout) view.findViewById(R.id.project_sections_haberdashery);
            filesSectionContainer = (LinearLayout) view.findViewById(R.id.project_sections_files);
            headerText = (TextView) view.findViewById(R.id.project_header);
            sewingPieceTypeHeaderIcon = (ImageView) view.findViewById(R.id.project_header_sewing_piece_type);
            sewingPieceTypeHeaderIconWord = (TextView) view.findViewById(R.id.project_header_sewing_piece_type_word);
            sewingPieceTypeTopIcon = (ImageView) view.findViewById(R.id.project_sewing_piece_type_top);
            com.bumptech.glide.Glide.with(this).load(R.drawable.sewing_piece_type_top_grayed_out).into(sewingPieceTypeTopIcon);
            sewingPieceTypeJacketIcon = (ImageView) view.findViewById(R.id.project_sewing_piece_type_jacket);
            com.bumptech.glide.Glide.with(this).load(R.drawable.sewing_piece_type_jacket_grayed_out)
                    .into(sewingPieceTypeJacketIcon);
            sewingPieceTypePantsIcon = (ImageView) view.findViewById(R.id.project_sewing_piece_type_pants);
            com.bumptech.glide.Glide.with(this).load(R.drawable.sewing_piece_type_pants_grayed_out)
                    .into(sewingPieceTypePantsIcon);
            sewingPieceTypeSkirtIcon = (ImageView) view.findViewById(R.id.project_sewing_piece_type_skirt);
            com.bumptech.glide.Glide.with(this).load(R.drawable.sewing_piece_type_skirt_grayed_out)
                    .into(sewingPieceTypeSkirtIcon);
            sewingPieceTypeDressIcon = (ImageView) view.findViewById(R.id.project_sewing_piece_type_dress);
            com.bumptech.glide.Glide.with(this).load(R.drawable.sewing_piece_type_dress_grayed_out)
                    .into(sewingPieceTypeDressIcon);
            sewingPieceTypeBabyIcon = (ImageView) view.findViewById(R.id.project_sewing_piece_type_baby);
            com.bumptech.glide.Glide.with(this).load(R.drawable.sewing_piece_type_baby_grayed_out)
                    .into(sewingPieceTypeBabyIcon);
            sewingPieceTypeAccessoireIcon = (ImageView) view.findViewById(R.id.project_sewing_piece_type_accessoire);
            com.bumptech.glide.Glide.with(this)
                    .load(R.drawable.sewing_piece_type_accessoire_grayed_out).into(sewingPieceTypeAccessoireIcon);
            sewingPieceTypeOtherIcon = (ImageView) view.findViewById(R.id.project_sewing_piece_type_other);
            com.bumptech.glide.Glide.with(this).load(R.drawable.sewing_piece_type_other_grayed_out)
                    .into(sewingPieceTypeOtherIcon);
            // Maps each type icon to its index from 1 to 8, the same numbering
            // setSewingPieceTypeState uses. Every icon receives its own IndexedClickListener built
            // with this map and the value 12.
            HashMap<View, Integer> typeIcons = new HashMap<>();
            typeIcons.put(sewingPieceTypeTopIcon, 1);
            typeIcons.put(sewingPieceTypeJacketIcon, 2);
            typeIcons.put(sewingPieceTypePantsIcon, 3);
            typeIcons.put(sewingPieceTypeSkirtIcon, 4);
            typeIcons.put(sewingPieceTypeDressIcon, 5);
            typeIcons.put(sewingPieceTypeBabyIcon, 6);
            typeIcons.put(sewingPieceTypeAccessoireIcon, 7);
            typeIcons.put(sewingPieceTypeOtherIcon, 8);
            for (View icon : typeIcons.keySet()) {
                icon.setOnClickListener(new IndexedClickListener(this, 12, typeIcons));
            }
            genderWomanIcon = (ImageView) view.findViewById(R.id.project_gender_category_woman);
            com.bumptech.glide.Glide.with(this).load(R.drawable.woman_red).into(genderWomanIcon);
            genderManIcon = (ImageView) view.findViewById(R.id.project_gender_category_man);
            com.bumptech.glide.Glide.with(this).load(R.drawable.man_red).into(genderManIcon);
            genderGirlIcon = (ImageView) view.findViewById(R.id.project_gender_category_girl);
            com.bumptech.glide.Glide.with(this).load(R.drawable.woman_red).into(genderGirlIcon);
            genderBoyIcon = (ImageView) view.findViewById(R.id.project_gender_category_boy);
            com.bumptech.glide.Glide.with(this).load(R.drawable.man_red).into(genderBoyIcon);
            // The four gender icons share one listener. Every other tap target below gets its own
            // ProjectActionClickListener2, and the integer given to each is what tells the
            // handlers apart.
            ProjectActionClickListener2 genderListener = new ProjectActionClickListener2(this, 9);
            genderWomanIcon.setOnClickListener(genderListener);
            genderManIcon.setOnClickListener(genderListener);
            genderGirlIcon.setOnClickListener(genderListener);
            genderBoyIcon.setOnClickListener(genderListener);
            sewingPieceTypeHeaderIcon.setOnClickListener(new ProjectActionClickListener2(this, 10));
            latestUpdateText = (TextView) view.findViewById(R.id.project_latest_update);
            editPencilIcon = (ImageView) view.findViewById(R.id.project_edit_pencil);
            editPencilIconWord = (TextView) view.findViewById(R.id.project_edit_pencil_word);
            com.bumptech.glide.Glide.with(this).load(R.drawable.pencil_red).into(editPencilIcon);
            projectNameInput = (FontedMultiAutoCompleteTextView) view.findViewById(R.id.project_name_input);
            projectNameInput.setAllowEmojis(true);
            stateToSewBox = (RelativeLayout) view.findViewById(R.id.project_state_to_sew);
            com.bumptech.glide.Glide.with(getContext()).load(R.drawable.project_state_todo)
                    .into((ImageView) view.findViewById(R.id.project_state_to_sew_image));
            stateInProgressBox = (RelativeLayout) view.findViewById(R.id.project_state_in_progress);
            com.bumptech.glide.Glide.with(getContext()).load(R.drawable.project_state_in_progress)
                    .into((ImageView) view.findViewById(R.id.project_state_in_progress_image));
            stateDoneBox = (RelativeLayout) view.findViewById(R.id.project_state_done);
            com.bumptech.glide.Glide.with(getContext()).load(R.drawable.project_state_done)
                    .into((ImageView) view.findViewById(R.id.project_state_done_image));
            purchaseListText = (TextView) view.findViewById(R.id.project_purchase_list);
            sewingForInput = (FontedMultiAutoCompleteTextView) view.findViewById(R.id.project_sewing_for);
            sewingForInput.setAllowEmojis(true);
            dateAddedInput = (NoMultipleWhitespacesNoIllegalEditText) view.findViewById(R.id.project_date_added);
            dateCompletionInput = (NoMultipleWhitespacesNoIllegalEditText) view.findViewById(R.id.project_date_completion);
            dateStartedInput = (NoMultipleWhitespacesNoIllegalEditText) view.findViewById(R.id.project_date_started);
            dateToFinishInput = (NoMultipleWhitespacesNoIllegalEditText) view.findViewById(R.id.project_date_to_finish);
            publishCheckBox = (CheckBox) view.findViewById(R.id.project_publish_checkbox);
            startDateRow = (TableRow) view.findViewById(R.id.project_facts_start_date);
            sewingPieceTypeRow = (TableRow) view.findViewById(R.id.project_facts_sewing_piece_type);
            genderCategoryRow = (TableRow) view.findViewById(R.id.project_facts_gender_category);
            toFinishDateRow = (TableRow) view.findViewById(R.id.project_facts_to_finish_date);
            TableRow publishRow = (TableRow) view.findViewById(R.id.project_publish);
            personRow = (TableRow) view.findViewById(R.id.project_facts_person);
            addDateRow = (TableRow) view.findViewById(R.id.project_facts_add_date);
            purchaseListRow = (TableRow) view.findViewById(R.id.project_facts_purchase_list);
            completionDateRow = (TableRow) view.findViewById(R.id.project_facts_completion_date);
            sewingForChooserIcon = (ImageView) view.findViewById(R.id.project_sewing_for_chooser);
            sewingForChooserIconWord = (TextView) view.findViewById(R.id.project_sewing_for_chooser_word);
            com.bumptech.glide.Glide.with(this).load(R.drawable.user).into(sewingForChooserIcon);
            dateAddedChooserIcon = (ImageView) view.findViewById(R.id.project_date_added_chooser);
            com.bumptech.glide.Glide.with(this).load(R.drawable.calendar).into(dateAddedChooserIcon);
            dateStartedChooserIcon = (ImageView) view.findViewById(R.id.project_date_started_chooser);
            com.bumptech.glide.Glide.with(this).load(R.drawable.calendar).into(dateStartedChooserIcon);
            dateToFinishChooserIcon = (ImageView) view.findViewById(R.id.project_date_to_finish_chooser);
            com.bumptech.glide.Glide.with(this).load(R.drawable.calendar).into(dateToFinishChooserIcon);
            dateCompletionChooserIcon = (ImageView) view.findViewById(R.id.project_date_completion_chooser);
            com.bumptech.glide.Glide.with(this).load(R.drawable.calendar).into(dateCompletionChooserIcon);
            purchaseListChooserIcon = (ImageView) view.findViewById(R.id.project_purchase_list_chooser);
            com.bumptech.glide.Glide.with(this).load(R.drawable.shopping_cart).into(purchaseListChooserIcon);
            stateDoneCleanUpIcon = (ImageView) view.findViewById(R.id.project_state_done_clean_up);
            stateDoneCleanUpIconWord = (TextView) view.findViewById(R.id.project_state_done_clean_up_word);
            com.bumptech.glide.Glide.with(this).load(R.drawable.broom).into(stateDoneCleanUpIcon);
            publishCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(3, this));
            editPencilIcon.setOnClickListener(new ProjectActionClickListener2(this, 11));
            addSummarySectionBox.setOnClickListener(new ProjectActionClickListener2(this, 12));
            addProgressTrackingSectionBox.setOnClickListener(new ProjectActionClickListener2(this, 13));
            addSewingPatternSectionBox.setOnClickListener(new ProjectActionClickListener2(this, 14));
            addFabricsSectionBox.setOnClickListener(new ProjectActionClickListener2(this, 15));
            addHaberdasherySectionBox.setOnClickListener(new ProjectActionClickListener2(this, 16));
            addFilesSectionBox.setOnClickListener(new ProjectActionClickListener2(this, 0));
            stateToSewBox.setOnClickListener(new ProjectActionClickListener2(this, 1));
            stateInProgressBox.setOnClickListener(new ProjectActionClickListener2(this, 2));
            stateDoneBox.setOnClickListener(new ProjectActionClickListener2(this, 3));
            stateDoneCleanUpIcon.setOnClickListener(new ProjectActionClickListener2(this, 4));
            publishInfoIcon = (ImageView) view.findViewById(R.id.project_publish_info);
            publishInfoIconWord = (TextView) view.findViewById(R.id.project_publish_info_word);
            com.bumptech.glide.Glide.with(this).load(R.drawable.info).into(publishInfoIcon);
            publishInfoIcon.setOnClickListener(new ProjectActionClickListener2(this, 5));
            // The four date fields share setupDateField, with the same first three flags. The
            // to-finish field passes true, false as the last two flags, while the others pass
            // false, true.
            AppUtils.getInstance().setupDateField(dateAddedInput, getContext(), true, false, true, false, true);
            AppUtils.getInstance().setupDateField(dateCompletionInput, getContext(), true, false, true, false, true);
            AppUtils.getInstance().setupDateField(dateToFinishInput, getContext(), true, false, true, true, false);
            AppUtils.getInstance().setupDateField(dateStartedInput, getContext(), true, false, true, false, true);
            sewingForChooserIcon.setOnClickListener(new ProjectActionClickListener2(this, 6));
            purchaseListText.setOnClickListener(new ProjectActionClickListener2(this, 7));
            sewingForInput.setOnClickListener(new ProjectActionClickListener2(this, 8));
            // These inputs, and sewingForInput with a different integer, get ProjectTouchBlocker
            // touch listeners. updateVisibility later clears focus from this same list.
            focusableInputs.add(publishCheckBox);
            focusableInputs.add(dateAddedInput);
            focusableInputs.add(dateCompletionInput);
            focusableInputs.add(dateToFinishInput);
            focusableInputs.add(dateStartedInput);
            for (View input : focusableInputs) {
                input.setOnTouchListener(new ProjectTouchBlocker(this, 0));
            }
            sewingForInput.setOnTouchListener(new ProjectTouchBlocker(this, 1));
            // A projectId argument opens an existing project: the form becomes read-only, pager
            // swiping is enabled and the project is loaded from SyncManager. If the id is unknown,
            // loadProject gets null and only refreshes visibility.
            if (getArguments() != null) {
                if (getArguments().containsKey("projectId")) {
                    projectId = getArguments().getString("projectId");
                    isNewProject = false;
                    setSwipeEnabled(true);
                    loadProject((Project) SyncManager.getInstance().getProjects().get(projectId));
                }
                // newDiaryItem starts a done project. It fills the completion date with today when
                // empty, refreshes visibility, then performClick on the summary add box runs that
                // box's click listener as if tapped.
                if (getArguments().containsKey("newDiaryItem") && getArguments().getBoolean("newDiaryItem", false)) {
                    projectState = 2;
                    if (TextUtils.isEmpty(dateCompletionInput.getText().toString()))
                        dateCompletionInput.setText(AppUtils.getInstance().todayString());
                    updateVisibility(false);
                    addSummarySectionBox.performClick();
                }
            }
            // A fresh to-sew project with no add date gets today's date. A loaded project keeps
            // its stored date or an empty field.
            if (project == null && projectState == 0 && TextUtils.isEmpty(dateAddedInput.getText().toString()))
                dateAddedInput.setText(AppUtils.getInstance().todayString());
            // The final refresh passes true for an existing project, so any expanded sections
            // start collapsed.
            updateVisibility(!isNewProject);
            return view;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            getActivity().finish();
            return null;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Without this, setSwipeEnabled could still reach a detached activity.
        pageLockListener = null;
    }

    /**
     * Section types 1, 3, 2 and 4 open the same link-or-add dialog with texts for the matching
     * kind; 6 and 5 create a summary or progress tracking section directly. Any other value does
     * nothing. Each failure is logged inside its own case.
     */
    public final void onSectionAddClicked(int sectionType) {
        switch (sectionType) {
            case 1:
                try {
                    // The dialog offers three buttons: link an existing item, add a new one, or
                    // just add notes. The first two get LinkOrAddDialogClickListener values 0 and
                    // 2 for patterns, and the third gets RowAddClickListener with 2.
                    View view = getLayoutInflater().inflate(R.layout.dialog_project_link_or_add, null);
                    com.bumptech.glide.Glide.with(getContext()).load(R.drawable.double_arrow_left_to_right)
                            .into((ImageView) view.findViewById(R.id.project_dialog_link_or_add_resource_link_resource_image));
                    com.bumptech.glide.Glide.with(getContext()).load(R.drawable.double_arrow_left_to_right)
                            .into((ImageView) view.findViewById(R.id.project_dialog_link_or_add_resource_add_new_resource_image));
                    com.bumptech.glide.Glide.with(getContext()).load(R.drawable.double_arrow_left_to_right)
                            .into((ImageView) view.findViewById(R.id.project_dialog_link_or_add_resource_just_notes_image));
                    RelativeLayout button1 = (RelativeLayout) view.findViewById(R.id.project_dialog_link_or_add_resource_link_resource);
                    RelativeLayout button2 = (RelativeLayout) view.findViewById(R.id.project_dialog_link_or_add_resource_add_new_resource);
                    RelativeLayout button3 = (RelativeLayout) view.findViewById(R.id.project_dialog_link_or_add_resource_just_notes);
                    TextView text1 = (TextView) view.findViewById(R.id.project_dialog_link_or_add_resource_link_resource_text);
                    TextView text2 = (TextView) view.findViewById(R.id.project_dialog_link_or_add_resource_add_new_resource_text);
                    TextView text3 = (TextView) view.findViewById(R.id.project_dialog_link_or_add_resource_just_notes_text);
                    TextView title = (TextView) view.findViewById(R.id.project_dialog_link_or_add_resource_title);
                    text1.setText(R.string.project_dialog_link_or_add_link_sewing_pattern);
                    text2.setText(R.string.project_dialog_link_or_add_add_sewing_pattern);
                    text3.setText(R.string.project_dialog_link_or_add_add_sewing_pattern_infos);
                    title.setText(R.string.project_dialog_link_or_add_title_sewing_pattern);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setView(view);
                    alertDialogBuilder.setTitle(null);
                    alertDialogBuilder.setCancelable(true);
                    // The listeners are set after show() because they need the dialog instance to
                    // dismiss it.
                    AlertDialog dialog = alertDialogBuilder.show();
                    button1.setOnClickListener(new LinkOrAddDialogClickListener(this, dialog, 0));
                    button2.setOnClickListener(new LinkOrAddDialogClickListener(this, dialog, 2));
                    button3.setOnClickListener(new RowAddClickListener(this, sectionType, dialog, 2));
                } catch(Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            case 3:
                try {
                    View view = getLayoutInflater().inflate(R.layout.dialog_project_link_or_add, null);
                    com.bumptech.glide.Glide.with(getContext()).load(R.drawable.double_arrow_left_to_right)
                            .into((ImageView) view.findViewById(R.id.project_dialog_link_or_add_resource_link_resource_image));
                    com.bumptech.glide.Glide.with(getContext()).load(R.drawable.double_arrow_left_to_right)
                            .into((ImageView) view.findViewById(R.id.project_dialog_link_or_add_resource_add_new_resource_image));
                    com.bumptech.glide.Glide.with(getContext()).load(R.drawable.double_arrow_left_to_right)
                            .into((ImageView) view.findViewById(R.id.project_dialog_link_or_add_resource_just_notes_image));
                    RelativeLayout button1 = (RelativeLayout) view.findViewById(R.id.project_dialog_link_or_add_resource_link_resource);
                    RelativeLayout button2 = (RelativeLayout) view.findViewById(R.id.project_dialog_link_or_add_resource_add_new_resource);
                    RelativeLayout button3 = (RelativeLayout) view.findViewById(R.id.project_dialog_link_or_add_resource_just_notes);
                    TextView text1 = (TextView) view.findViewById(R.id.project_dialog_link_or_add_resource_link_resource_text);
                    TextView text2 = (TextView) view.findViewById(R.id.project_dialog_link_or_add_resource_add_new_resource_text);
                    TextView text3 = (TextView) view.findViewById(R.id.project_dialog_link_or_add_resource_just_notes_text);
                    TextView title = (TextView) view.findViewById(R.id.project_dialog_link_or_add_resource_title);
                    text1.setText(R.string.project_dialog_link_or_add_link_haberdashery);
                    text2.setText(R.string.project_dialog_link_or_add_add_haberdashery);
                    text3.setText(R.string.project_dialog_link_or_add_add_haberdashery_infos);
                    title.setText(R.string.project_dialog_link_or_add_title_haberdashery);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setView(view);
                    alertDialogBuilder.setTitle(null);
                    alertDialogBuilder.setCancelable(true);
                    AlertDialog dialog = alertDialogBuilder.show();
                    // Haberdashery uses listener values 5, 6 and row value 0. Fabric below uses 3,
                    // 4 and 1, and files use 7, 1 and 3.
                    button1.setOnClickListener(new LinkOrAddDialogClickListener(this, dialog, 5));
                    button2.setOnClickListener(new LinkOrAddDialogClickListener(this, dialog, 6));
                    button3.setOnClickListener(new RowAddClickListener(this, sectionType, dialog, 0));
                } catch(Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            case 2:
                try {
                    View view = getLayoutInflater().inflate(R.layout.dialog_project_link_or_add, null);
                    com.bumptech.glide.Glide.with(getContext()).load(R.drawable.double_arrow_left_to_right)
                            .into((ImageView) view.findViewById(R.id.project_dialog_link_or_add_resource_link_resource_image));
                    com.bumptech.glide.Glide.with(getContext()).load(R.drawable.double_arrow_left_to_right)
                            .into((ImageView) view.findViewById(R.id.project_dialog_link_or_add_resource_add_new_resource_image));
                    com.bumptech.glide.Glide.with(getContext()).load(R.drawable.double_arrow_left_to_right)
                            .into((ImageView) view.findViewById(R.id.project_dialog_link_or_add_resource_just_notes_image));
                    RelativeLayout button1 = (RelativeLayout) view.findViewById(R.id.project_dialog_link_or_add_resource_link_resource);
                    RelativeLayout button2 = (RelativeLayout) view.findViewById(R.id.project_dialog_link_or_add_resource_add_new_resource);
                    RelativeLayout button3 = (RelativeLayout) view.findViewById(R.id.project_dialog_link_or_add_resource_just_notes);
                    TextView text1 = (TextView) view.findViewById(R.id.project_dialog_link_or_add_resource_link_resource_text);
                    TextView text2 = (TextView) view.findViewById(R.id.project_dialog_link_or_add_resource_add_new_resource_text);
                    TextView text3 = (TextView) view.findViewById(R.id.project_dialog_link_or_add_resource_just_notes_text);
                    TextView title = (TextView) view.findViewById(R.id.project_dialog_link_or_add_resource_title);
                    text1.setText(R.string.project_dialog_link_or_add_link_fabric);
                    text2.setText(R.string.project_dialog_link_or_add_add_fabric);
                    text3.setText(R.string.project_dialog_link_or_add_add_fabric_infos);
                    title.setText(R.string.project_dialog_link_or_add_title_fabric);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setView(view);
                    alertDialogBuilder.setTitle(null);
                    alertDialogBuilder.setCancelable(true);
                    AlertDialog dialog = alertDialogBuilder.show();
                    button1.setOnClickListener(new LinkOrAddDialogClickListener(this, dialog, 3));
                    button2.setOnClickListener(new LinkOrAddDialogClickListener(this, dialog, 4));
                    button3.setOnClickListener(new RowAddClickListener(this, sectionType, dialog, 1));
                } catch(Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            case 4:
                try {
                    View view = getLayoutInflater().inflate(R.layout.dialog_project_link_or_add, null);
                    com.bumptech.glide.Glide.with(getContext()).load(R.drawable.double_arrow_left_to_right)
                            .into((ImageView) view.findViewById(R.id.project_dialog_link_or_add_resource_link_resource_image));
                    com.bumptech.glide.Glide.with(getContext()).load(R.drawable.double_arrow_left_to_right)
                            .into((ImageView) view.findViewById(R.id.project_dialog_link_or_add_resource_add_new_resource_image));
                    com.bumptech.glide.Glide.with(getContext()).load(R.drawable.double_arrow_left_to_right)
                            .into((ImageView) view.findViewById(R.id.project_dialog_link_or_add_resource_just_notes_image));
                    RelativeLayout button1 = (RelativeLayout) view.findViewById(R.id.project_dialog_link_or_add_resource_link_resource);
                    RelativeLayout button2 = (RelativeLayout) view.findViewById(R.id.project_dialog_link_or_add_resource_add_new_resource);
                    RelativeLayout button3 = (RelativeLayout) view.findViewById(R.id.project_dialog_link_or_add_resource_just_notes);
                    TextView text1 = (TextView) view.findViewById(R.id.project_dialog_link_or_add_resource_link_resource_text);
                    TextView text2 = (TextView) view.findViewById(R.id.project_dialog_link_or_add_resource_add_new_resource_text);
                    TextView text3 = (TextView) view.findViewById(R.id.project_dialog_link_or_add_resource_just_notes_text);
                    TextView title = (TextView) view.findViewById(R.id.project_dialog_link_or_add_resource_title);
                    text1.setText(R.string.project_dialog_link_or_add_link_file);
                    text2.setText(R.string.project_dialog_link_or_add_add_file);
                    text3.setText(R.string.project_dialog_link_or_add_add_file_infos);
                    title.setText(R.string.project_dialog_link_or_add_title_file);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setView(view);
                    alertDialogBuilder.setTitle(null);
                    alertDialogBuilder.setCancelable(true);
                    AlertDialog dialog = alertDialogBuilder.show();
                    button1.setOnClickListener(new LinkOrAddDialogClickListener(this, dialog, 7));
                    button2.setOnClickListener(new LinkOrAddDialogClickListener(this, dialog, 1));
                    button3.setOnClickListener(new RowAddClickListener(this, sectionType, dialog, 3));
                } catch(Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            case 6:
                try {
                    // A summary replaces any existing one: the add box is hidden, and the
                    // container is emptied before the new section view is added.
                    if(addSummarySectionBox.getVisibility() != View.GONE)
                        addSummarySectionBox.setVisibility(View.GONE);
                    if(summarySection != null)
                        summarySectionContainer.removeAllViews();
                    summarySection = new ProjectSectionView(this,
                            summarySectionContainer, sectionType, true, null);
                    summarySectionContainer.addView(summarySection.rootView);
                    // The new summary's facts table is initialised with null and Boolean.FALSE.
                    summarySection.updateFactsTable(null, Boolean.FALSE);
                } catch(Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            case 5:
                try {
                    // Follows the same replace pattern as the summary, with a new
                    // ProgressTrackingSection whose two flags are both true.
                    if(addProgressTrackingSectionBox.getVisibility() != View.GONE)
                        addProgressTrackingSectionBox.setVisibility(View.GONE);
                    if(progressTrackingSection != null)
                        progressTrackingSectionContainer.removeAllViews();
                    progressTrackingSection = new ProgressTrackingSection(this,
                            progressTrackingSectionContainer, true, true);
                    progressTrackingSectionContainer.addView(progressTrackingSection.rootView);
                } catch(Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when the project may be saved now. Failing checks show a toast or dialog
     * and return false. With the argument false, the name, piece type, id and duplicate-name
     * checks run first; with true they are skipped. A done project may also start the clean-up
     * activity and return false.
     */
    public final boolean validateProject(boolean showDuplicateDialog) {
        boolean valid = true;
        if (!showDuplicateDialog) {
            String projectName = projectNameInput.getText().toString().trim();
            // The name is trimmed first, so a name of only spaces counts as missing and focus
            // moves to the name input.
            if (TextUtils.isEmpty(projectName)) {
                Toast.makeText(getActivity(),
                        R.string.project_error_name_missing,
                        Toast.LENGTH_LONG).show();
                projectNameInput.requestFocus();
                return false;
            }
            if(sewingPieceType == 0) {
                Toast.makeText(getActivity(),
                        R.string.project_error_sewing_piece_type_missing,
                        Toast.LENGTH_LONG).show();
                return false;
            }
            // The id is fixed before the duplicate lookup, so findProject can exclude this project
            // by id. A new project gets its id here, even if a later check fails.
            if (projectId == null || projectId.length() != 16)
                projectId = AppUtils.getInstance().randomString(16, false);
            // A different project with the same name blocks saving through a non-cancelable dialog
            // whose OK button is ProjectDialogClickListener2 with 6.
            if (SyncManager.getInstance().findProject(projectName,
                    projectId) != null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setTitle(R.string.project_error_same_name_warning_title);
                alert.setMessage(R.string.project_error_same_name_warning_message);
                alert.setCancelable(false);
                alert.setPositiveButton(R.string.ok_button, new ProjectDialogClickListener2(this, 6));
                alert.show();
                return false;
            }
        }

        // Sections validate themselves in this order: sewing patterns, summary, then completion
        // date and photos, the facts fabric rows, then fabrics, haberdashery and files. The first
        // failure sets valid to false and the later section loops are skipped.
        for(ProjectSectionView item : sewingPatternItems) {
            if(!ProjectSectionView.validate(item)) {
                valid = false;
                break;
            }
        }
        if(valid && summarySection != null)
            if(!ProjectSectionView.validate(summarySection))
                valid = false;
        // A done project needs a non-blank completion date. performClick runs the date field's
        // click handling so the user can fill it in.
        if(valid && projectState == 2 && TextUtils.isEmpty(dateCompletionInput
                .getText().toString().trim())) {
            Toast.makeText(getContext(),
                    R.string.project_error_completion_date_missing,
                    Toast.LENGTH_LONG).show();
            dateCompletionInput.performClick();
            return false;
        }
        // A done project with a summary needs at least one photo in that summary.
        if(valid && projectState == 2 && summarySection != null && summarySection.countPhotos() == 0) {
            Toast.makeText(getContext(),
                    R.string.project_error_diary_item_no_photos,
                    Toast.LENGTH_LONG).show();
            return false;
        }
        // In the facts table, every fabric row that is not blank must have a type. Example: one
        // blank row and one row with an empty type give focus to that row's type input and return
        // false.
        if(valid && projectState == 2 && summarySection != null && summarySection.factsTable != null) {
            FactsTable factsTable = summarySection.factsTable;
            for(Object o : factsTable.fabricEntries) {
                FabricRow row = (FabricRow) o;
                if(row.isBlank())
                    continue;
                FontedMultiAutoCompleteTextView box = row.typeInput;
                if(TextUtils.isEmpty(box.getText().toString().trim())) {
                    box.requestFocus();
                    Toast.makeText(factsTable.activity.getContext(),
                            R.string.project_diary_facts_fabrics_missing_info,
                            Toast.LENGTH_SHORT).show();
                    valid = false;
                    break;
                }
            }
            if(!valid)
                return false;
        }
        if(valid) {
            for(ProjectSectionView s : fabricItems) {
                if(!ProjectSectionView.validate(s)) {
                    valid = false;
                    break;
                }
            }
        }
        if(valid) {
            for(ProjectSectionView s : haberdasheryItems) {
                if(!ProjectSectionView.validate(s)) {
                    valid = false;
                    break;
                }
            }
        }
        if(valid) {
            for(ProjectSectionView s : filesItems) {
                if(!ProjectSectionView.validate(s)) {
                    valid = false;
                    break;
                }
            }
        }
        if (offerCleanUp && projectState == 2) {
            // Done projects offer to clean up linked resources once before saving.
            try {
                // The flag is cleared before collecting, so a later call will not offer clean-up
                // again. Returning false stops this save, and onActivityResult with 8284 resumes
                // it after the clean-up screen.
                offerCleanUp = false;
                ArrayList<CleanUpProjectSectionContainer> containers =
                        collectCleanUpSections();
                if(containers.size() > 0) {
                    Intent intent = new Intent(getActivity(),
                            CleanUpProjectActivity.class);
                    intent.putExtra("sections", containers);
                    startActivityForResult(intent, 8284);
                    valid = false;
                }
            } catch(Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
        }
        return valid;
    }

    /**
     * Offers the permission result to the summary and the sewing pattern sections, then to the
     * fabric, haberdashery and file sections until one reports it handled the result. Unclaimed
     * results are dropped, and super is not called.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean handled = summarySection != null
                && summarySection.handlePermissionResult(requestCode, grantResults);
        for (ProjectSectionView s : sewingPatternItems) {
            if (s.handlePermissionResult(requestCode, grantResults)) {
                handled = true;
                break;
            }
        }
        if (!handled) {
            for (ProjectSectionView s : fabricItems) {
                if (s.handlePermissionResult(requestCode, grantResults)) {
                    handled = true;
                    break;
                }
            }
        }
        if (!handled) {
            for (ProjectSectionView s : haberdasheryItems) {
                if (s.handlePermissionResult(requestCode, grantResults)) {
                    handled = true;
                    break;
                }
            }
        }
        if (!handled) {
            for (ProjectSectionView s : filesItems) {
                if (s.handlePermissionResult(requestCode, grantResults))
                    break;
            }
        }
    }

    /**
     * Builds the choices for the clean-up screen. Haberdashery and fabric sections whose note
     * still exists yield type 0 containers. Any section without a live note that holds photos
     * yields a type 1 container with the photo count. A purchase list whose note exists yields one
     * type 2 entry with the id "purchaseList".
     */
    public final ArrayList<CleanUpProjectSectionContainer> collectCleanUpSections() {
        ArrayList<CleanUpProjectSectionContainer> result = new ArrayList<>();
        LinkedList<ProjectSectionView> sectionItems = new LinkedList<>();
        if(haberdasheryItems != null)
            sectionItems.addAll(haberdasheryItems);
        if(fabricItems != null)
            sectionItems.addAll(fabricItems);
        for(ProjectSectionView section : sectionItems) {
            try {
                int type = section.sectionType;
                // Only section types 3 and 2 qualify here. A section whose noteKey is missing from
                // SyncManager's notes is skipped, as is a note-less one.
                if((type != 3 && type != 2) || section.noteKey == null
                        || !SyncManager.getInstance().getNotes().containsKey(section.noteKey))
                    continue;
                result.add(new CleanUpProjectSectionContainer(section.sectionId,
                        section.noteKey, 0, null, section.sectionType, null));
            } catch(Exception exc) {
                AppResourceHolder.getInstance().logException(exc);
            }
        }
        // The list still holds the haberdashery and fabric sections, so this second pass checks
        // all four kinds. The summary and progress tracking are never included.
        if(sewingPatternItems != null)
            sectionItems.addAll(sewingPatternItems);
        if(filesItems != null)
            sectionItems.addAll(filesItems);
        for(ProjectSectionView section : sectionItems) {
            try {
                if(section.noteKey != null && SyncManager.getInstance().getNotes()
                        .containsKey(section.noteKey))
                    continue;
                int count = 0;
                // Counts the non-null entries of photoFiles. Example: three slots with one empty
                // give a container with count 2, and zero photos add nothing. A null array throws
                // and is logged for that section only.
                File[] files = section.photoFiles;
                for(int j = 0; j < files.length; j++)
                    if(files[j] != null)
                        count++;
                if(count > 0) {
                    result.add(new CleanUpProjectSectionContainer(section.sectionId,
                            null, 1, section.title, section.sectionType, Integer.valueOf(count)));
                }
            } catch(Exception exc) {
                AppResourceHolder.getInstance().logException(exc);
            }
        }
        if(!TextUtils.isEmpty(purchaseListNoteId) && SyncManager.getInstance().getNotes().containsKey(purchaseListNoteId)) {
            result.add(new CleanUpProjectSectionContainer("purchaseList",
                    purchaseListNoteId, 2, ((Note) SyncManager.getInstance().getNotes()
                    .get(purchaseListNoteId)).getName(), 6426, null));
        }
        return result;
    }

    /**
     * Returns the sections in edit mode in this order: sewing patterns, summary, fabrics,
     * haberdashery, files. Progress tracking is not checked. On an error, the sections found so
     * far are returned.
     */
    public final ArrayList<ProjectSectionView> collectEditedSections() {
        ArrayList<ProjectSectionView> result = new ArrayList<>();
        try {
            if(sewingPatternItems != null) {
                for(ProjectSectionView item : sewingPatternItems) {
                    if(item.editing)
                        result.add(item);
                }
            }
            if(summarySection != null && summarySection.editing)
                result.add(summarySection);
            if(fabricItems != null) {
                for(ProjectSectionView item : fabricItems) {
                    if(item.editing)
                        result.add(item);
                }
            }
            if(haberdasheryItems != null) {
                for(ProjectSectionView item : haberdasheryItems) {
                    if(item.editing)
                        result.add(item);
                }
            }
            if(filesItems != null) {
                for(ProjectSectionView item : filesItems) {
                    if(item.editing)
                        result.add(item);
                }
            }
            return result;
        } catch(Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return result;
        }
    }

    /**
     * Shows the linked person's name in primary colour and makes the input non-focusable, so the
     * text is not edited directly. A missing note throws, and the catch below restores a plain
     * editable field.
     */
    public final void showForPerson() {
        try {
            sewingForInput.setText(((Note) SyncManager.getInstance()
                    .getNotes().get(forPersonNoteId)).getName());
            sewingForInput.setTextColor(getResources().getColor(R.color.colorPrimary));
            sewingForInput.setFocusableInTouchMode(false);
            sewingForInput.setFocusable(false);
        }
        catch(Exception exc) {
            // Resets to an empty, editable field in the normal text colour and drops the link.
            sewingForInput.setText("");
            sewingForInput.setTextColor(getResources().getColor(R.color.colorText));
            forPersonNoteId = null;
            sewingForInput.setFocusableInTouchMode(true);
            sewingForInput.setFocusable(true);
        }
    }

    /**
     * Same pattern for the purchase list: the linked note's name, or on any failure the
     * placeholder text with the link cleared.
     */
    public final void showPurchaseList() {
        try {
            purchaseListText.setText(((Note) SyncManager.getInstance()
                    .getNotes().get(purchaseListNoteId)).getName());
            purchaseListText.setFocusableInTouchMode(false);
            purchaseListText.setFocusable(false);
        }
        catch(Exception exc) {
            purchaseListText.setText(R.string.project_purchase_list_choose);
            purchaseListNoteId = null;
            purchaseListText.setFocusableInTouchMode(true);
            purchaseListText.setFocusable(true);
        }
    }

    /**
     * Copies a stored project into the form: id fields, state, publish flag, name, piece type,
     * linked notes, dates, then sections in stored order. A null project only triggers the refresh
     * at the end. It adds to the section lists without clearing them, so each call adds more
     * sections.
     */
    public final void loadProject(Project project) {
        if (project != null) {
            this.project = project;
            projectCategoryId = project.getId3();
            projectState = this.project.getState();
            projectDate = project.getTimestampPublishedInDiary();
            // Projects loaded in state 0 or 1 arm the clean-up offer for when they are later saved
            // as done. Projects already done just show the broom when there are candidates.
            if(projectState != 2)
                offerCleanUp = true;
            else if(collectCleanUpSections().size() > 0) {
                stateDoneCleanUpIcon.setVisibility(View.VISIBLE);
                stateDoneCleanUpIconWord.setVisibility(View.VISIBLE);
            }
            if(project.isPublished())
                publishCheckBox.setChecked(true);
            else
                publishCheckBox.setChecked(false);
            projectNameInput.setText(this.project.getName());
            // The value from getPageCount is used as the sewing piece type index, without a toast.
            setSewingPieceTypeState(this.project.getPageCount(), false);
            // The assignment stores the field first. showPurchaseList then clears it again if the
            // note no longer exists.
            if ((purchaseListNoteId = this.project.getField("purchase_list")) != null) {
                showPurchaseList();
            }
            // A person link is kept only when the note exists and is a SizeNote. Otherwise free
            // text from for_person_text is shown if present, and forPersonNoteId keeps whatever
            // the field held.
            if ((forPersonNoteId = this.project.getField("for_person")) != null &&
                    SyncManager.getInstance().getNotes().containsKey(forPersonNoteId) &&
                    SyncManager.getInstance().getNotes().get(forPersonNoteId) instanceof SizeNote) {
                showForPerson();
            } else if(this.project.getFields().containsKey("for_person_text") &&
                    !TextUtils.isEmpty(this.project.getField("for_person_text"))) {
                sewingForInput.setText(this.project.getField("for_person_text"));
            }
            if(!TextUtils.isEmpty(this.project.getField("date_started")))
                dateStartedInput.setText(this.project.getField("date_started"));
            if(!TextUtils.isEmpty(this.project.getField("date_tobefinished")))
                dateToFinishInput.setText(this.project.getField("date_tobefinished"));
            if(!TextUtils.isEmpty(this.project.getField("date_finished")))
                dateCompletionInput.setText(this.project.getField("date_finished"));
            if(!TextUtils.isEmpty(this.project.getField("date_added")))
                dateAddedInput.setText(this.project.getField("date_added"));
            updateLatestUpdate();
            // The section type decides the list and container: 1 patterns, 2 fabrics, 3
            // haberdashery, 4 files, 5 progress tracking, 6 summary. Unknown types are skipped.
            if (this.project.getSections() != null) {
                for (Object o : this.project.getSections()) {
                    ProjectSection s = (ProjectSection) o;
                    ProjectSectionView item;
                    switch (s.getType()) {
                        case 1:
                            item = new ProjectSectionView(this,
                                    s, sewingPatternSectionContainer, 1);
                            sewingPatternItems.add(item);
                            sewingPatternSectionContainer.addView(item.rootView);
                            // Pattern infos are refreshed on each pattern added. A summary created
                            // later in the loop calls updatePatternInfo itself, so the stored
                            // section order does not matter.
                            updatePatternInfos();
                            if(summarySection != null)
                                summarySection.updatePatternInfo();
                            break;
                        case 2:
                            item = new ProjectSectionView(this,
                                    s, fabricsSectionContainer, 2);
                            fabricItems.add(item);
                            fabricsSectionContainer.addView(item.rootView);
                            break;
                        case 3:
                            item = new ProjectSectionView(this,
                                    s, haberdasherySectionContainer, 3);
                            haberdasheryItems.add(item);
                            haberdasherySectionContainer.addView(item.rootView);
                            break;
                        case 4:
                            item = new ProjectSectionView(this,
                                    s, filesSectionContainer, 4);
                            filesItems.add(item);
                            filesSectionContainer.addView(item.rootView);
                            break;
                        // Checkpoints map item text to a Boolean checked flag. Each entry becomes
                        // a tracking item, and a later type 5 section replaces the earlier field.
                        case 5:
                            ProgressTrackingSection tracking = new ProgressTrackingSection
                                    (this, progressTrackingSectionContainer,
                                            false, false);
                            if (s.getCheckpoints() != null)
                                for (Object key : s.getCheckpoints().keySet()) {
                                    tracking._addItem((String) key,
                                            (Boolean) s.getCheckpoints().get(key));
                                }
                            progressTrackingSection = tracking;
                            progressTrackingSectionContainer.addView(tracking.rootView);
                            break;
                        case 6:
                            summarySection = new ProjectSectionView(this,
                                    s, summarySectionContainer, 6);
                            summarySectionContainer.addView(summarySection.rootView);
                            summarySection.updatePatternInfo();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Runs for a null project too, and passes true so sections start collapsed.
        updateVisibility(true);
    }

    /**
     * Decides whether leaving the screen is allowed. While editing, the user always gets a yes/no
     * dialog and its listeners handle the outcome. In view mode the activity finishes only when no
     * section is in edit mode. Throws when the fragment has no activity.
     */
    public final void confirmExit()
            throws Exception {
        if (getActivity() == null)
            throw new Exception("Activity is null!");
        boolean exit = true;

        if (isNewProject) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.editing_warning_title);
            builder.setMessage(R.string.editing_warning_text);
            builder.setCancelable(false);
            builder.setNeutralButton(R.string.no_button, new ProjectDialogClickListener2(this, 0));
            builder.setPositiveButton(R.string.yes_button, new ProjectDialogClickListener2(this, 1));
            builder.show();
        } else {
            try {
                ArrayList<ProjectSectionView> editedSections = collectEditedSections();
                exit = editedSections.size() == 0;
                // Example: two sections in edit mode give a toast asking to finish the edits, and
                // the screen stays. One edited section is checked for changes below.
                if (editedSections.size() > 1) {
                    Toast.makeText(getContext(), R.string.project_section_complete_note_edits,
                            Toast.LENGTH_SHORT).show();
                } else if (editedSections.size() == 1) {
                    ProjectSectionView s = editedSections.get(0);
                    if (s != null && s.editing) {
                        // Unchanged text just leaves edit mode, but exit is already false, so the
                        // screen stays this time. Changed text asks through
                        // ProjectPhotoDialogClickListener with 0 or 1.
                        if (s.savedText.equals(s.textInput.getText()
                                .toString()))
                            s.setEditMode(false);
                        else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(R.string.editing_warning_title);
                            builder.setMessage(R.string.editing_warning_text);
                            builder.setCancelable(false);
                            builder.setNeutralButton(R.string.no_button, new ProjectPhotoDialogClickListener(s, 0));
                            builder.setPositiveButton(R.string.yes_button, new ProjectPhotoDialogClickListener(s, 1));
                            builder.show();
                        }
                    }
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }

            // Errors are logged, and exit keeps the value computed before the failure.
            if (exit)
                getActivity().finish();
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then starts ProjectSaveTask with this fragment, the
     * dialog, the finish flag and the clean-up containers. containers is null unless the save
     * comes back from the clean-up screen.
     */
    public final void saveProject(boolean finish, ArrayList<CleanUpProjectSectionContainer> containers) {
        pendingMessage = null;
        ProgressDialog dialog = new ProgressDialog(getContext(),
                R.style.ProgressDialogStyle);
        dialog.setMessage(getString(R.string.processing_data_text));
        dialog.setTitle(R.string.processing_data_title);
        dialog.setCancelable(false);
        dialog.show();
        // Empty fabric rows are dropped from the facts table before the task reads it.
        if(summarySection != null && summarySection.factsTable != null)
            summarySection.factsTable.removeEmptyFabricEntries();
        new ProjectSaveTask(this, dialog, finish, containers)
                .execute();
    }

    /**
     * Shows the project's last update as date and time, or hides the text when there is no
     * project, the timestamp is zero, or formatting fails.
     */
    public final void updateLatestUpdate() {
        try {
            if(project != null && project.getTimestampUpdated() > 0L) {
                // The stored timestamp is in seconds and Date needs milliseconds. Example: 1000
                // becomes 1000000 ms.
                Date date = new Date(project.getTimestampUpdated() * 1000L);
                // Date patterns come from string resources. isMonthFirst chooses between the
                // month-first and the default date-only format.
                DateFormat fdate = new SimpleDateFormat(
                        getString(AppUtils.getInstance().isMonthFirst()
                                ? R.string.date_format_date_only_month_first
                                : R.string.date_format_date_only), Locale.getDefault());
                DateFormat ftime = new SimpleDateFormat(
                        getString(R.string.latest_update_time_format), Locale.getDefault());
                latestUpdateText.setText(String.format(getString(R.string.latest_update_format),
                        fdate.format(date), ftime.format(date)));
                latestUpdateText.setVisibility(View.VISIBLE);
            } else
                latestUpdateText.setVisibility(View.GONE);
        } catch(Exception e) {
            latestUpdateText.setVisibility(View.GONE);
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * While editing with a person already linked, a dialog asks whether to choose another, handled
     * by ProjectDialogClickListener2 with 2. Without a link, nothing happens here. In view mode a
     * linked, existing note opens in SwipableNotesActivity with mode 3.
     */
    public final void onForPersonClicked() {
        try {
            if (isNewProject) {
                if (forPersonNoteId != null) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setTitle(R.string
                            .project_choose_another_person_title);
                    alertDialog.setMessage(R.string
                            .project_choose_another_person_text);
                    alertDialog.setCancelable(false);
                    alertDialog.setNeutralButton(R.string.no_button, null);
                    alertDialog.setPositiveButton(R.string.yes_button,
                            new ProjectDialogClickListener2(this, 2));
                    alertDialog.show();
                }
            } else {
                if (forPersonNoteId != null && SyncManager.getInstance().getNotes().containsKey(forPersonNoteId)) {
                    Intent intent = new Intent(getActivity(), SwipableNotesActivity.class);
                    intent.putExtra("swipableNotesMode", 3);
                    intent.putExtra("noteId", forPersonNoteId);
                    startActivity(intent);
                }
            }
        } catch(Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Despite the name, this sets the enabled state of the publish checkbox. It is disabled
     * without pattern sections. It is enabled only when every pattern section is either linked to
     * a note with a pattern_name and an author, or unlinked with both infos filled.
     */
    public final void updateSaveButtonEnabled() {
        try {
            if (sewingPatternItems == null || sewingPatternItems.size() == 0) {
                publishCheckBox.setEnabled(false);
                return;
            }
            boolean enable = true;
            // A section linked to an existing note passes only through the continue inside this
            // block. The note is cast to SewingPatternSewingSupply, and a note of another type
            // throws, which disables the checkbox through the generic catch.
            for (ProjectSectionView s : sewingPatternItems) {
                if(s.noteKey != null &&
                        SyncManager.getInstance().getNotes().containsKey(s.noteKey)) {
                    SewingPatternSewingSupply note = (SewingPatternSewingSupply)
                            SyncManager.getInstance().getNotes().get(s.noteKey);
                    if (!TextUtils.isEmpty(note.getField("pattern_name"))) {
                        getContext();
                        if (!TextUtils.isEmpty(note.getAuthor()))
                            continue;
                    }
                } else if((s.noteKey != null &&
                        SyncManager.getInstance().getNotes().containsKey(s.noteKey)) ||
                        (!TextUtils.isEmpty(s.primaryInfo)
                                && !TextUtils.isEmpty(s.secondaryInfo)))
                    continue;
                // Reached by a linked note lacking a pattern name or author, or by an unlinked
                // section missing either info. One such section disables publishing.
                enable = false;
                break;
            }
            // A NullPointerException anywhere above is swallowed and leaves the checkbox as it
            // was, while any other exception is logged and disables it.
            publishCheckBox.setEnabled(enable);
        } catch(NullPointerException ignored) {
        } catch(Exception e) {
            AppResourceHolder.getInstance().logException(e);
            publishCheckBox.setEnabled(false);
        }
    }

    /**
     * Selects piece type index, the grayed or coloured icon state and the header icon and word in
     * one step. Example: going from 3 to 5 grays the pants icon, colours the dress icon and shows
     * the dress image and word in the header.
     */
    public final void setSewingPieceTypeState(int index, boolean withToast) {
        if(withToast)
            showToast(index);
        // The toast shows even when the type does not change, but the icons are updated only on a
        // real change.
        if(index == sewingPieceType)
            return;
        final int oldSt = sewingPieceType;
        sewingPieceType = index;
        try {
            // First the previous type's icon goes back to its grayed image. An old value of 0
            // matches no icon and changes nothing.
            switch(oldSt) {
                case 1:
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_top_grayed_out).into(sewingPieceTypeTopIcon);
                    break;
                case 2:
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_jacket_grayed_out).into(sewingPieceTypeJacketIcon);
                    break;
                case 3:
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_pants_grayed_out).into(sewingPieceTypePantsIcon);
                    break;
                case 4:
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_skirt_grayed_out).into(sewingPieceTypeSkirtIcon);
                    break;
                case 5:
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_dress_grayed_out).into(sewingPieceTypeDressIcon);
                    break;
                case 6:
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_baby_grayed_out).into(sewingPieceTypeBabyIcon);
                    break;
                case 7:
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_accessoire_grayed_out).into(sewingPieceTypeAccessoireIcon);
                    break;
                case 8:
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_other_grayed_out).into(sewingPieceTypeOtherIcon);
                    break;
                default:
                    break;
            }
            switch(sewingPieceType) {
                // 0 or any value outside 1 to 8 hides the header icon and word; no type icon is
                // coloured.
                default:
                    sewingPieceTypeHeaderIcon.setVisibility(View.GONE);
                    sewingPieceTypeHeaderIconWord.setVisibility(View.GONE);
                    break;
                case 1:
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_top).into(sewingPieceTypeHeaderIcon);
                    sewingPieceTypeHeaderIconWord.setText(R.string.project_sewing_piece_type_top);
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_top).into(sewingPieceTypeTopIcon);
                    sewingPieceTypeHeaderIcon.setVisibility(View.VISIBLE);
                    sewingPieceTypeHeaderIconWord.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_jacket).into(sewingPieceTypeJacketIcon);
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_jacket).into(sewingPieceTypeHeaderIcon);
                    sewingPieceTypeHeaderIconWord.setText(R.string.project_sewing_piece_type_jacket);
                    sewingPieceTypeHeaderIcon.setVisibility(View.VISIBLE);
                    sewingPieceTypeHeaderIconWord.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_pants).into(sewingPieceTypePantsIcon);
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_pants).into(sewingPieceTypeHeaderIcon);
                    sewingPieceTypeHeaderIconWord.setText(R.string.project_sewing_piece_type_pants);
                    sewingPieceTypeHeaderIcon.setVisibility(View.VISIBLE);
                    sewingPieceTypeHeaderIconWord.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_skirt).into(sewingPieceTypeSkirtIcon);
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_skirt).into(sewingPieceTypeHeaderIcon);
                    sewingPieceTypeHeaderIconWord.setText(R.string.project_sewing_piece_type_skirt);
                    sewingPieceTypeHeaderIcon.setVisibility(View.VISIBLE);
                    sewingPieceTypeHeaderIconWord.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_dress).into(sewingPieceTypeDressIcon);
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_dress).into(sewingPieceTypeHeaderIcon);
                    sewingPieceTypeHeaderIconWord.setText(R.string.project_sewing_piece_type_dress);
                    sewingPieceTypeHeaderIcon.setVisibility(View.VISIBLE);
                    sewingPieceTypeHeaderIconWord.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_baby).into(sewingPieceTypeBabyIcon);
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_baby).into(sewingPieceTypeHeaderIcon);
                    sewingPieceTypeHeaderIconWord.setText(R.string.project_sewing_piece_type_baby);
                    sewingPieceTypeHeaderIcon.setVisibility(View.VISIBLE);
                    sewingPieceTypeHeaderIconWord.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_accessoire).into(sewingPieceTypeAccessoireIcon);
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_accessoire).into(sewingPieceTypeHeaderIcon);
                    sewingPieceTypeHeaderIconWord.setText(R.string.project_sewing_piece_type_accessoire);
                    sewingPieceTypeHeaderIcon.setVisibility(View.VISIBLE);
                    sewingPieceTypeHeaderIconWord.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_other).into(sewingPieceTypeOtherIcon);
                    com.bumptech.glide.Glide.with(this).load(R.drawable
                            .sewing_piece_type_other).into(sewingPieceTypeHeaderIcon);
                    sewingPieceTypeHeaderIconWord.setText(R.string.project_sewing_piece_type_other);
                    sewingPieceTypeHeaderIcon.setVisibility(View.VISIBLE);
                    sewingPieceTypeHeaderIconWord.setVisibility(View.VISIBLE);
                    break;
            }
            // A summary without photos reloads its placeholder drawable into the header photo
            // after the type changes.
            if(summarySection != null && summarySection.countPhotos() == 0)
                com.bumptech.glide.Glide.with(this)
                        .load(summarySection.getDummyDrawable()).into(summarySection.headerPhoto);
        } catch(Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }
}
