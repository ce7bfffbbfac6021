/*
 * Dispatches the project screen's buttons by action number: section-add buttons, the three-box
 * project state picker, clean-up, publishing info, for-person and purchase-list links, and the
 * edit/save toggle. Most branches read and write ProjectFragment fields directly, and several act
 * only while isNewProject is true, which case 11 sets when the user enters editing. Branches
 * wrapped in try/catch log any exception, and UI changes made before the failure stay in place.
 */
package de.quasania.quasania.projects;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;
import de.quasania.quasania.R;
import de.quasania.quasania.notes.ChooseNoteActivity;
import de.quasania.quasania.notes.Note;
import de.quasania.quasania.notes.SwipableNotesActivity;
import androidx.appcompat.app.AlertDialog;
import app.dialog.AlertDialogBuilder;

import java.util.ArrayList;

public final class ProjectActionClickListener2 implements View.OnClickListener {
  public final ProjectFragment screen;
  /**
   * Selects the button this instance serves; numbers 16 and above, or negative ones, add a section
   * of kind 3.
   */
  public final int action;

  public ProjectActionClickListener2(ProjectFragment screen, int action) {
    this.action = action;
    this.screen = screen;
  }

  @Override
  public void onClick(View view) {
    switch (action) {
      case 0: {
        // Section kinds are passed straight through: action 0 adds kind 4, 12 adds 6, 13 adds 5,
        // 14 adds 1, 15 adds 2 and the default adds 3.
        screen.onSectionAddClicked(4);
        break;
      }
      case 1: {
        try {
          // Cases 1 to 3 form a two-tap picker. The first tap while unlocked hides the clean-up
          // icon, locks the picker and reveals the other two state boxes; the next tap commits the
          // tapped state and collapses the picker again.
          if (screen.isNewProject) {
            if (!screen.stateLocked) {
              screen.stateDoneCleanUpIcon.setVisibility(View.GONE);
              screen.stateDoneCleanUpIconWord.setVisibility(View.GONE);
              screen.stateLocked = true;
              screen.stateInProgressBox.setVisibility(View.VISIBLE);
              screen.stateDoneBox.setVisibility(View.VISIBLE);
            } else {
              // Returning to state 0 is the only switch that must pass validateProject(true); if
              // it fails, the picker stays locked with both other boxes still visible.
              if (screen.validateProject(true)) {
                // updateVisibility runs only when the state actually changes, so re-tapping the
                // current state just collapses the picker.
                if (screen.projectState != 0) {
                  screen.projectState = 0;
                  screen.updateVisibility(false);
                }

                screen.stateLocked = false;
                screen.stateInProgressBox.setVisibility(View.GONE);
                screen.stateDoneBox.setVisibility(View.GONE);
              }
            }
          }
        } catch (Exception e) {
          AppResourceHolder.getInstance().logException(e);
        }
        break;
      }
      case 2: {
        try {
          if (screen.isNewProject) {
            if (!screen.stateLocked) {
              screen.stateDoneCleanUpIcon.setVisibility(View.GONE);
              screen.stateDoneCleanUpIconWord.setVisibility(View.GONE);
              screen.stateLocked = true;
              screen.stateToSewBox.setVisibility(View.VISIBLE);
              screen.stateDoneBox.setVisibility(View.VISIBLE);
            } else {
              // Unlike case 1, states 1 and 2 are committed without any validation.
              if (screen.projectState != 1) {
                screen.projectState = 1;
                // Entering state 1 fills an empty start date with today's date but never
                // overwrites a date already entered.
                if (TextUtils.isEmpty(screen.dateStartedInput.getText().toString())) {
                  screen.dateStartedInput.setText(AppUtils.getInstance().todayString());
                }

                screen.updateVisibility(false);
              }

              screen.stateLocked = false;
              screen.stateToSewBox.setVisibility(View.GONE);
              screen.stateDoneBox.setVisibility(View.GONE);
            }
          }
        } catch (Exception e) {
          AppResourceHolder.getInstance().logException(e);
        }
        break;
      }
      case 3: {
        try {
          if (screen.isNewProject) {
            if (!screen.stateLocked) {
              screen.stateDoneCleanUpIcon.setVisibility(View.GONE);
              screen.stateDoneCleanUpIconWord.setVisibility(View.GONE);
              screen.stateLocked = true;
              screen.stateToSewBox.setVisibility(View.VISIBLE);
              screen.stateInProgressBox.setVisibility(View.VISIBLE);
            } else {
              if (screen.projectState != 2) {
                screen.projectState = 2;
                // State 2 does the same for the completion date.
                if (TextUtils.isEmpty(screen.dateCompletionInput.getText().toString())) {
                  screen.dateCompletionInput.setText(AppUtils.getInstance().todayString());
                }

                screen.updateVisibility(false);
              }

              screen.stateLocked = false;
              screen.stateToSewBox.setVisibility(View.GONE);
              screen.stateInProgressBox.setVisibility(View.GONE);
              // After completing, the clean-up icon reappears only when collectCleanUpSections
              // finds at least one section.
              if (screen.collectCleanUpSections().size() > 0) {
                screen.stateDoneCleanUpIcon.setVisibility(View.VISIBLE);
                screen.stateDoneCleanUpIconWord.setVisibility(View.VISIBLE);
              }
            }
          }
        } catch (Exception e) {
          AppResourceHolder.getInstance().logException(e);
        }
        break;
      }
      case 4: {
        try {
          ArrayList<?> cleanUpSections = screen.collectCleanUpSections();
          // Clean-up opens only if there are sections and the project validates. offerCleanUp is
          // cleared before launch. 8284 must stay distinct from the request codes 8273 to 8283
          // used by the other launchers.
          if (cleanUpSections.size() > 0) {
            // validateProject is called with false here, as in the save path, rather than with
            // true as in the state picker.
            if (screen.validateProject(false)) {
              screen.offerCleanUp = false;
              Intent cleanUpScreen = new Intent(screen.getActivity(), CleanUpProjectActivity.class);
              cleanUpScreen.putExtra("sections", cleanUpSections);
              cleanUpScreen.putExtra("doNotSave", true);
              screen.startActivityForResult(cleanUpScreen, 8284);
            }
          } else {
            // With nothing to clean up, the icon is hidden so it isn't offered again.
            Toast.makeText(screen.getContext(), R.string.project_completed_clean_up_not_necessary, Toast.LENGTH_LONG).show();
            screen.stateDoneCleanUpIcon.setVisibility(View.GONE);
            screen.stateDoneCleanUpIconWord.setVisibility(View.GONE);
          }
        } catch (Exception e) {
          AppResourceHolder.getInstance().logException(e);
        }
        break;
      }
      case 5: {
        // Opens publishing info without expecting a result, in any mode.
        Intent publishScreen = new Intent(screen.getContext(), PublishInfoActivity.class);
        screen.startActivity(publishScreen);
        break;
      }
      case 6: {
        try {
          if (screen.isNewProject) {
            // With no person linked, a type 2 chooser opens under request code 8273 if such notes
            // exist; with one linked, onForPersonClicked takes over. Outside editing nothing
            // happens.
            if (screen.forPersonNoteId == null) {
              if (SyncManager.getInstance().hasActiveNoteOfType(2)) {
                Intent getExistingPersonScreen = new Intent(screen.getActivity(), ChooseNoteActivity.class);
                getExistingPersonScreen.putExtra("choose", 2);
                screen.startActivityForResult(getExistingPersonScreen, 8273);
              } else {
                Toast.makeText(screen.getContext(), R.string.project_no_choosable_entry_available, Toast.LENGTH_LONG).show();
              }
            } else {
              screen.onForPersonClicked();
            }
          }
        } catch (Exception e) {
          AppResourceHolder.getInstance().logException(e);
        }
        break;
      }
      case 7: {
        try {
          if (screen.isNewProject) {
            // While editing with a purchase list already linked, a non-cancelable yes/no dialog
            // asks before replacing it; the name shown is empty if the linked note is no longer in
            // SyncManager's notes. Yes hands off to ProjectDialogClickListener2 with action 5, no
            // just closes.
            if (screen.purchaseListNoteId != null) {
              AlertDialogBuilder chooseOtherDialog = new AlertDialogBuilder(screen.getContext());
              chooseOtherDialog.setTitle(R.string.project_choose_another_purchase_list_title);
              chooseOtherDialog.setMessage(String.format(screen.getString(R.string.project_choose_another_purchase_list_text), SyncManager.getInstance().getNotes().containsKey(screen.purchaseListNoteId) ? ((Note) SyncManager.getInstance().getNotes().get(screen.purchaseListNoteId)).getName() : ""));
              chooseOtherDialog.setCancelable(false);
              chooseOtherDialog.setNegativeButton(R.string.no_button, null);
              chooseOtherDialog.setPositiveButton(R.string.yes_button, new ProjectDialogClickListener2(screen, 5));
              chooseOtherDialog.show();
            } else {
              // Without a link, the shared link-or-add layout is reused with the just-notes row
              // hidden and purchase-list titles set.
              View purchaseListDialogView = screen.getLayoutInflater().inflate(R.layout.dialog_project_link_or_add, null);
              com.bumptech.glide.Glide.with(screen.getContext()).load(R.drawable.double_arrow_left_to_right).into((ImageView)purchaseListDialogView.findViewById(R.id.project_dialog_link_or_add_resource_link_resource_image));
              com.bumptech.glide.Glide.with(screen.getContext()).load(R.drawable.double_arrow_left_to_right).into((ImageView)purchaseListDialogView.findViewById(R.id.project_dialog_link_or_add_resource_add_new_resource_image));
              com.bumptech.glide.Glide.with(screen.getContext()).load(R.drawable.double_arrow_left_to_right).into((ImageView)purchaseListDialogView.findViewById(R.id.project_dialog_link_or_add_resource_just_notes_image));
              RelativeLayout linkRes = (RelativeLayout)purchaseListDialogView.findViewById(R.id.project_dialog_link_or_add_resource_link_resource);
              RelativeLayout addNewRes = (RelativeLayout)purchaseListDialogView.findViewById(R.id.project_dialog_link_or_add_resource_add_new_resource);
              RelativeLayout justNotes = (RelativeLayout)purchaseListDialogView.findViewById(R.id.project_dialog_link_or_add_resource_just_notes);

              // no just notes option here
              justNotes.setVisibility(View.GONE);

              TextView titleRes = (TextView)purchaseListDialogView.findViewById(R.id.project_dialog_link_or_add_resource_title);
              titleRes.setText(R.string.project_dialog_link_or_add_title_puchase_list);
              TextView linkTitleRes = (TextView)purchaseListDialogView.findViewById(R.id.project_dialog_link_or_add_resource_link_resource_text);
              linkTitleRes.setText(R.string.project_dialog_link_or_add_link_purchase_list);
              TextView addTitleRes = (TextView)purchaseListDialogView.findViewById(R.id.project_dialog_link_or_add_resource_add_new_resource_text);
              addTitleRes.setText(R.string.project_dialog_link_or_add_add_purchase_list);

              AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(screen.getContext());
              dialogBuilder.setView(purchaseListDialogView);
              dialogBuilder.setTitle(null);
              dialogBuilder.setCancelable(true);
              // show() returns the AlertDialog handle, so the row listeners are attached
              // afterwards because they need it to dismiss the dialog after launching.
              AlertDialog linkOrAddDialogHandle = dialogBuilder.show();

              // Action 8 links an existing note through the chooser; action 9 starts a new
              // purchase list named after the project.
              linkRes.setOnClickListener(new LinkOrAddDialogClickListener(screen, linkOrAddDialogHandle, 8));
              addNewRes.setOnClickListener(new LinkOrAddDialogClickListener(screen, linkOrAddDialogHandle, 9));
            }
          } else {
            // Outside editing, a tap opens the linked purchase list only if its note still exists;
            // otherwise nothing happens.
            if (screen.purchaseListNoteId != null && SyncManager.getInstance().getNotes().containsKey(screen.purchaseListNoteId)) {
              Intent goToPurchaseListScreen = new Intent(screen.getActivity(), SwipableNotesActivity.class);
              goToPurchaseListScreen.putExtra("swipableNotesMode", 2);
              goToPurchaseListScreen.putExtra("noteId", screen.purchaseListNoteId);
              screen.startActivity(goToPurchaseListScreen);
            }
          }
        } catch (Exception e) {
          AppResourceHolder.getInstance().logException(e);
        }
        break;
      }
      case 8: {
        screen.onForPersonClicked();
        break;
      }
      case 9: {
        Toast.makeText(screen.getActivity(), "TODO", Toast.LENGTH_SHORT).show();
        break;
      }
      case 10: {
        screen.showToast(screen.sewingPieceType);
        break;
      }
      case 11: {
        // Acts as an edit/save toggle. Entering edit mode sets isNewProject, disables swiping and
        // switches the summary facts table to mode 2, the mode in which FactsRatingClickListener
        // and FactsToolClickListener accept clicks.
        if (!screen.isNewProject) {
          screen.isNewProject = true;
          screen.setSwipeEnabled(false);
          screen.updateVisibility(false);

          // Both null checks guard against a missing summary section or facts table; the mode is
          // set before refreshViews so the refresh uses it.
          if (screen.summarySection != null && screen.summarySection.factsTable != null) {
            screen.summarySection.factsTable.mode = 2;
            screen.summarySection.factsTable.refreshViews();
          }
        } else {
          // In edit mode the same button saves, but only after validateProject(false) succeeds; a
          // failed validation leaves the screen in edit mode.
          if (screen.validateProject(false)) {
            screen.saveProject(false, null);
          }
        }

        break;
      }
      case 12: {
        screen.onSectionAddClicked(6);
        break;
      }
      case 13: {
        screen.onSectionAddClicked(5);
        break;
      }
      case 14: {
        screen.onSectionAddClicked(1);
        break;
      }
      case 15: {
        screen.onSectionAddClicked(2);
        break;
      }
      default: {
        screen.onSectionAddClicked(3);
        break;
      }
    }
  }
}
