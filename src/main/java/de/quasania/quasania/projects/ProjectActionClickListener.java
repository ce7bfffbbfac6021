/*
 * Handles the buttons of a project's action dialog in the project list, chosen by action. Action 0
 * sets state 1 and action 1 sets state 2; each fills a blank date with today, regenerates the
 * version token, saves through SyncManager and refreshes the list. Any other action asks for
 * confirmation before handing the project to the removal path. After a state change the fragment
 * reloads, recounts and refilters its projects, the action dialog is dismissed and the activity is
 * notified.
 */
package de.quasania.quasania.projects;

import android.text.TextUtils;
import android.view.View;

import app.sync.AppUtils;
import app.sync.SyncManager;
import de.quasania.quasania.R;
import androidx.appcompat.app.AlertDialog;
import app.dialog.AlertDialogBuilder;
import app.log.AppResourceHolder;

public final class ProjectActionClickListener implements View.OnClickListener {
    public final ProjectListAdapter listFragment;
    public final Project project;
    public final AlertDialog dialog;
    public final int action;

    public ProjectActionClickListener(ProjectListAdapter listFragment, Project project,
                                      AlertDialog dialog, int action) {
        this.action = action;
        this.listFragment = listFragment;
        this.project = project;
        this.dialog = dialog;
    }


    @Override
    public final void onClick(View view) {
        int action = this.action;
        ProjectListAdapter context = this.listFragment;
        AlertDialog projectActionsDialog = this.dialog;
        Project project = this.project;
        switch (action) {
            case 0:
                ProjectListFragment fragment = context.fragment;

                try {
                    project.setState(1);
                    // date_started is filled only when both dates are empty. A project that
                    // already has a finish date gets no start date here.
                    if (TextUtils.isEmpty(project.getField("date_started"))
                            && TextUtils.isEmpty(project.getField("date_finished"))) {
                        project.setField("date_started", AppUtils.getInstance().todayString());
                    }
                    // Both state paths, and the rename path, regenerate the version token right
                    // before saveProject.
                    project.generateVersionToken();
                    SyncManager.getInstance().saveProject(project, false, null);

                    int selectedPosition = ProjectListFragment.DEFAULT_ORDER;
                    // The order is reload, count, filter, then dismiss and notify. An exception at
                    // any step stops the rest and is only logged, which can leave the action
                    // dialog open.
                    fragment.reloadProjects(false, false);
                    fragment.updateCountText();
                    fragment.filterProjects();
                    projectActionsDialog.dismiss();
                    fragment.notifyActivityProjectsChanged();
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
                return;
            case 1:
                ProjectListFragment fragment2 = context.fragment;

                try {
                    project.setState(2);
                    // An existing finish date is kept, and date_started is not touched on this
                    // path.
                    if (TextUtils.isEmpty(project.getField("date_finished"))) {
                        project.setField("date_finished", AppUtils.getInstance().todayString());
                    }
                    project.generateVersionToken();
                    SyncManager.getInstance().saveProject(project, false, null);

                    int selectedPosition = ProjectListFragment.DEFAULT_ORDER;
                    fragment2.reloadProjects(false, false);
                    fragment2.updateCountText();
                    fragment2.filterProjects();
                    projectActionsDialog.dismiss();
                    fragment2.notifyActivityProjectsChanged();
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
                return;
            default: {
                ProjectListAdapter outerContext = context;

                // getClass() throws NullPointerException for a null adapter before the try. That
                // case is therefore not swallowed by the log below.
                outerContext.getClass();

                try {
                    AlertDialogBuilder confirmRemovalDialog = new AlertDialogBuilder(outerContext.getContext());
                    confirmRemovalDialog.setTitle(R.string.project_remove_project_title);
                    // The localized text is a format string that takes the project name as its
                    // argument.
                    confirmRemovalDialog.setMessage(String.format(outerContext.fragment.getString(R.string.project_remove_project_text), project.getName()));
                    confirmRemovalDialog.setCancelable(true);

                    confirmRemovalDialog.setNegativeButton(R.string.no_button, null);
                    // Kind 1 of ProjectDialogClickListener handles Yes and receives the action
                    // dialog so it can dismiss it afterwards. No has no listener and only closes
                    // the confirmation.
                    ProjectDialogClickListener ylistener = new ProjectDialogClickListener(outerContext, project, projectActionsDialog, 1);
                    confirmRemovalDialog.setPositiveButton(R.string.yes_button, ylistener);

                    confirmRemovalDialog.show();
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }

                return;
            }
        }

    }
}
