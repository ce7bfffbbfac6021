/*
 * Holds the views of one project row and wires their listeners in the constructor, passing this
 * holder so each handler can reach the row's views and its ProgressTrackingSection. The tag
 * input's touch handler also gets the check box, and the more button's handler gets the tag input
 * and the container.
 */
package de.quasania.quasania.projects;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.comments.ActionClickListener;

import de.quasania.quasania.views.FontedMultiAutoCompleteTextView;

import listeners.CheckedChangeListener;

public final class ProjectItemHolder {
    public final ProgressTrackingSection adapter;
    public final CheckBox checkBox;
    public final RelativeLayout container;
    public final ImageView moreButton;
    public final FontedMultiAutoCompleteTextView tagInput;
    public final ImageView thumbnail;

    public ProjectItemHolder(ProgressTrackingSection adapter, FontedMultiAutoCompleteTextView tagInput, CheckBox checkBox, ImageView moreButton, ImageView thumbnail, RelativeLayout container) {
        this.adapter = adapter;
        this.checkBox = checkBox;
        this.tagInput = tagInput;
        this.container = container;
        this.thumbnail = thumbnail;
        this.moreButton = moreButton;
        tagInput.setOnTouchListener(new CheckBoxTapListener(this, checkBox));
        checkBox.setOnCheckedChangeListener(new CheckedChangeListener(4, this));
        moreButton.setOnClickListener(new ActionClickListener(this, tagInput, container, 1));
    }
}
