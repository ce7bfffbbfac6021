/*
 * Builds the rows of a project list, taking each row's Project from the fragment's
 * filteredProjects list by position rather than from the list given to the constructor. Each row
 * shows the project name, its list description and a state image, plus a pencil button wired to a
 * ViewClickHandler unless the fragment is choosing from published projects. Search filtering is
 * delegated to a SearchFilter created with this adapter.
 */
package de.quasania.quasania.projects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import app.dialog.ViewClickHandler;
import app.filter.SearchFilter;
import app.log.AppResourceHolder;

import de.quasania.quasania.R;

import java.util.ArrayList;

public final class ProjectListAdapter extends ArrayAdapter implements Filterable {

    public final ProjectListFragment fragment;

    public static final int initialFlag = 0;

    public ProjectListAdapter(ProjectListFragment fragment, FragmentActivity context, ArrayList projects) {
        super(context, 0, projects);
        this.fragment = fragment;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        try {
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.project_item, parent, false);
            }
            ImageView editDeleteFace = convertView.findViewById(R.id.project_item_delete_or_change_state);
            TextView editDeleteFaceWord = convertView.findViewById(R.id.project_item_delete_or_change_state_word);
            // pencil icon
            Glide.with(getContext())
                    .load(R.drawable.pencil_red)
                    .into(editDeleteFace);
            TextView projectName = convertView.findViewById(R.id.project_item_description_name);
            TextView projectDescription = convertView.findViewById(R.id.project_item_description_description);
            // The position indexes fragment.filteredProjects, so that list must be at least as
            // long as the adapter's own count; a shorter list throws here and the row stays
            // unfilled.
            Project project = (Project) fragment.filteredProjects.get(position);
            // project state
            ImageView projectStateImg = convertView.findViewById(R.id.project_item_state_img);
            Glide.with(getContext())
                    .load(R.drawable.project_state_in_progress)
                    .into(projectStateImg);
            Glide.with(getContext())
                    .load(project.getState() == 0 ?
                            R.drawable.project_state_todo : project.getState() == 1 ?
                            R.drawable.project_state_in_progress : R.drawable.project_state_done)
                    .into(projectStateImg);
            // project data
            projectName.setText(project.getName());
            projectDescription.setText(project.getListDescription(getContext()));

            // In the published chooser the pencil and its caption are hidden and no edit listener
            // is attached.
            if(fragment.publishedChooser) { // no option in published list
                editDeleteFace.setVisibility(View.GONE);
                editDeleteFaceWord.setVisibility(View.GONE);
            } else {
                // The handler receives this adapter, the code 15 and this row's project.
                editDeleteFace.setOnClickListener(new ViewClickHandler(ProjectListAdapter.this, 15, project));
            }
        } catch (Exception e) {
            // Any failure while filling the row is logged and the view is returned as it stands.
            AppResourceHolder.getInstance().logException(e);
        }
        return convertView;
    }

    @Override
    public final Filter getFilter() {
        // A new filter is created on every call, bound to this adapter with the code 2.
        return new SearchFilter(ProjectListAdapter.this, 2);
    }

}
