/*
 * Handles the options of a link-or-add dialog on the project screen. Each action opens either a
 * note chooser or a notes activity for a result, with its own request code so the fragment's
 * result handling can tell the answers apart, and then dismisses the dialog. Link actions 0, 3, 5,
 * 7 and 8 first ask SyncManager whether any active note of the wanted type exists; if none does, a
 * toast appears and the dialog stays open. Photo-note actions and the default purchase-list action
 * launch without any check.
 */
package de.quasania.quasania.projects;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.sync.SyncManager;
import de.quasania.quasania.R;
import de.quasania.quasania.notes.ChooseNoteActivity;
import de.quasania.quasania.notes.SwipableNotesActivity;
import androidx.appcompat.app.AlertDialog;

public final class LinkOrAddDialogClickListener implements View.OnClickListener {
  public final ProjectFragment screen;
  public final AlertDialog dialog;
  /**
   * ProjectActionClickListener2 builds this listener with 8 for the dialog's link row and 9 for
   * its add row; every value of 9 or more takes the default branch.
   */
  public final int action;

  public LinkOrAddDialogClickListener(ProjectFragment screen, AlertDialog dialog, int action) {
    this.action = action;
    this.screen = screen;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    switch (action) {
      case 0: {
        // The note-type number checked here is the same one sent as the "choose" extra, so the
        // chooser only opens when it has something to list.
        if (SyncManager.getInstance().hasActiveNoteOfType(6)) {
          Intent linkFabric = new Intent(screen.getActivity(), ChooseNoteActivity.class);
          linkFabric.putExtra("choose", 6);
          linkFabric.putExtra("chooserMode", 2);
          // Request codes in this class run from 8274 to 8283; ProjectActionClickListener2 uses
          // 8273 and 8284, so a new option needs a code outside that range.
          screen.startActivityForResult(linkFabric, 8276);
          // Dismissed only after launching, so the failure branch leaves the dialog open for
          // another choice.
          dialog.dismiss();
        } else {
          Toast.makeText(screen.getContext(), R.string.project_no_choosable_entry_available, Toast.LENGTH_LONG).show();
        }

        break;
      }
      case 1: {
        // Photo-note options open SwipableNotesActivity in mode 1, with noteWithPhotosMode (7
        // here) choosing the kind and 8283 identifying the result.
        Intent pickSketchOrPhoto = new Intent(screen.getActivity(), SwipableNotesActivity.class);
        pickSketchOrPhoto.putExtra("swipableNotesMode", 1);
        pickSketchOrPhoto.putExtra("noteWithPhotosMode", 7);
        screen.startActivityForResult(pickSketchOrPhoto, 8283);
        dialog.dismiss();
        break;
      }
      case 2: {
        Intent pickIdCard = new Intent(screen.getActivity(), SwipableNotesActivity.class);
        pickIdCard.putExtra("swipableNotesMode", 1);
        pickIdCard.putExtra("noteWithPhotosMode", 6);
        screen.startActivityForResult(pickIdCard, 8277);
        dialog.dismiss();
        break;
      }
      case 3: {
        if (SyncManager.getInstance().hasActiveNoteOfType(4)) {
          Intent linkAccessory = new Intent(screen.getActivity(), ChooseNoteActivity.class);
          linkAccessory.putExtra("choose", 4);
          linkAccessory.putExtra("chooserMode", 2);
          screen.startActivityForResult(linkAccessory, 8278);
          dialog.dismiss();
        } else {
          Toast.makeText(screen.getContext(), R.string.project_no_choosable_entry_available, Toast.LENGTH_LONG).show();
        }

        break;
      }
      case 4: {
        Intent pickInspirationPhoto = new Intent(screen.getActivity(), SwipableNotesActivity.class);
        pickInspirationPhoto.putExtra("swipableNotesMode", 1);
        pickInspirationPhoto.putExtra("noteWithPhotosMode", 4);
        screen.startActivityForResult(pickInspirationPhoto, 8279);
        dialog.dismiss();
        break;
      }
      case 5: {
        if (SyncManager.getInstance().hasActiveNoteOfType(5)) {
          Intent linkPattern = new Intent(screen.getActivity(), ChooseNoteActivity.class);
          linkPattern.putExtra("choose", 5);
          linkPattern.putExtra("chooserMode", 2);
          screen.startActivityForResult(linkPattern, 8280);
          dialog.dismiss();
        } else {
          Toast.makeText(screen.getContext(), R.string.project_no_choosable_entry_available, Toast.LENGTH_LONG).show();
        }

        break;
      }
      case 6: {
        Intent pickLabelPhoto = new Intent(screen.getActivity(), SwipableNotesActivity.class);
        pickLabelPhoto.putExtra("swipableNotesMode", 1);
        pickLabelPhoto.putExtra("noteWithPhotosMode", 5);
        screen.startActivityForResult(pickLabelPhoto, 8281);
        dialog.dismiss();
        break;
      }
      case 7: {
        if (SyncManager.getInstance().hasActiveNoteOfType(7)) {
          Intent linkSoftware = new Intent(screen.getActivity(), ChooseNoteActivity.class);
          linkSoftware.putExtra("choose", 7);
          linkSoftware.putExtra("chooserMode", 2);
          screen.startActivityForResult(linkSoftware, 8282);
          dialog.dismiss();
        } else {
          Toast.makeText(screen.getContext(), R.string.project_no_choosable_entry_available, Toast.LENGTH_LONG).show();
        }

        break;
      }
      case 8: {
        if (SyncManager.getInstance().hasActiveNoteOfType(3)) {
          Intent getLinkPersonScreen = new Intent(screen.getActivity(), ChooseNoteActivity.class);
          // Unlike the other chooser launches, this one sends no chooserMode extra.
          getLinkPersonScreen.putExtra("choose", 3);
          screen.startActivityForResult(getLinkPersonScreen, 8274);
          dialog.dismiss();
        } else {
          Toast.makeText(screen.getContext(), R.string.project_no_choosable_entry_available, Toast.LENGTH_LONG).show();
        }

        break;
      }
      default: {
        // Mode 2 opens a purchase list; the current project name text is passed as a suggested
        // name, even when it is an empty string.
        Intent purchaseListScreen = new Intent(screen.getActivity(), SwipableNotesActivity.class);
        purchaseListScreen.putExtra("swipableNotesMode", 2);
        purchaseListScreen.putExtra("nameSuggestion", screen.projectNameInput.getText().toString());
        screen.startActivityForResult(purchaseListScreen, 8275);
        dialog.dismiss();
        break;
      }
    }
  }
}
