/*
 * Handles a button press in a project screen's dialog by running the reaction chosen by the action
 * code given at construction; the index of the pressed button is ignored. Every reaction works
 * directly on fields and views of the owning ProjectFragment, either reopening the project,
 * starting an edit, resetting a chosen note or purchase list, ticking the publish box, or moving
 * focus.
 */
package de.quasania.quasania.projects;

import android.content.DialogInterface;
import android.content.Intent;

import app.log.AppResourceHolder;

import de.quasania.quasania.R;

public final class ProjectDialogClickListener2 implements DialogInterface.OnClickListener {

    public final int action;
    public final ProjectFragment fragment;

    public ProjectDialogClickListener2(ProjectFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any code not matched here, including negative values and values above 5, falls to the
        // default branch.
        switch (this.action) {
            case 0: // reopen the project in the swipable view
                if (fragment.projectId != null) {
                    try {
                        Intent i = new Intent(fragment.getActivity(), SwipableProjectActivity.class);
                        // The current activity's extras are copied first so the new activity gets
                        // the same launch arguments; projectId is put afterwards, so it replaces
                        // any projectId already in those extras.
                        if ((fragment.getActivity().getIntent() != null) &&
                                (fragment.getActivity().getIntent().getExtras() != null)) {
                            i.putExtras(fragment.getActivity().getIntent().getExtras());
                        }
                        i.putExtra("projectId", fragment.projectId);
                        fragment.startActivity(i);
                        // The current activity is finished on success, on failure and when there
                        // is no project id, so this case always leaves the screen.
                        fragment.getActivity().finish();
                    } catch (Exception e) {
                        fragment.getActivity().finish();
                    }
                } else {
                    fragment.getActivity().finish();
                }
                break;
            case 1:
                try {
                    // Simulates a tap on the pencil icon so the same handler as a real tap runs;
                    // if that fails the error is logged and the screen is closed.
                    fragment.editPencilIcon.performClick();
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    fragment.getActivity().finish();
                }
                break;
            case 2: // drop the chosen note
                fragment.forPersonNoteId = null;
                // enable user typing in text edit field
                fragment.sewingForInput.setFocusableInTouchMode(true);
                // Making the field focusable again lets the user type a free name after the chosen
                // note was removed.
                fragment.sewingForInput.setFocusable(true);
                fragment.sewingForInput.setText("");
                fragment.sewingForInput.setTextColor(fragment.getResources().getColor(R.color.colorText));
                fragment.sewingForInput.requestFocus();
                break;
            case 3:
            // Codes 3 and 4 share one reaction.
            case 4:
                fragment.publishCheckBox.setChecked(true);
                break;
            case 5: // remove purchase list
                fragment.purchaseListNoteId = null;
                fragment.purchaseListText.setText(R.string.project_purchase_list_choose);
                break;
            default: // edit project name
                fragment.projectNameInput.requestFocus();
        }
    }

}
