/*
 * Dispatches clicks in a project section by an action code fixed at construction. Most codes swap
 * two neighbouring photo slots. Code 10 starts adding a photo, 11 toggles edit mode, 12 and 13
 * expand or collapse the details area, and 14 asks before removing the section. The dialogs pass
 * their answers on to ProjectPhotoDialogClickListener with its own action codes.
 */
package de.quasania.quasania.projects;

import android.view.View;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;
import androidx.appcompat.app.AlertDialog;

public final class SectionClickListener implements View.OnClickListener {
    public final ProjectSectionView section;
    public final int action;

    public SectionClickListener(ProjectSectionView section, int action) {
        this.action = action;
        this.section = section;
    }

    @Override
    public final void onClick(View v) {
        switch (action){
            // Two codes share each swap: 0 and 9 swap slots 0 and 1; 15 and 16 swap 1 and 2; 17
            // and 18 swap 2 and 3; 19 and 20 swap 3 and 4. Codes 21, 22 and any unknown code swap
            // 4 and 5; 1 and 2 swap 5 and 6; 3 and 4 swap 6 and 7; 5 and 6 swap 7 and 8; 7 and 8
            // swap 8 and 9.
            case 0:
                section.swapPhotos(0, 1);
                break;
            case 1:
                section.swapPhotos(5, 6);
                break;
            case 2:
                section.swapPhotos(5, 6);
                break;
            case 3:
                section.swapPhotos(6, 7);
                break;
            case 4:
                section.swapPhotos(6, 7);
                break;
            case 5:
                section.swapPhotos(7, 8);
                break;
            case 6:
                section.swapPhotos(7, 8);
                break;
            case 7:
                section.swapPhotos(8, 9);
                break;
            case 8:
                section.swapPhotos(8, 9);
                break;
            case 9:
                section.swapPhotos(0, 1);
                break;
            case 10:
                // pendingPhotoIndex is overwritten on every click, even when no dialog follows. A
                // null result means no free slot, and then nothing is shown. The dialog appears
                // only for new projects, and its take-photo and choose-file answers go on as
                // actions 2 and 3.
                section.pendingPhotoIndex = section.findEmptyIndex();
                if (section.projectFragment.isNewProject && section.pendingPhotoIndex != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(section.projectFragment.getContext());
                    builder.setTitle(R.string.choose_image_dialog_header_add_image);
                    builder.setMessage(R.string.choose_image_dialog);
                    builder.setPositiveButton(R.string.choose_image_take_photo, new ProjectPhotoDialogClickListener(section, 2));
                    builder.setNeutralButton(R.string.choose_image_file, new ProjectPhotoDialogClickListener(section, 3));
                    builder.setCancelable(true);
                    builder.show();
                }
                break;
            case 11:{
                section.setEditMode(!section.editing);
                break;
            }
            case 12:{
                // Code 12 toggles: visible details collapse through section.collapse(), and hidden
                // ones are shown with the collapse icon and label. Code 13 only ever expands, and
                // only from GONE, so INVISIBLE details stay as they are.
                if(section.expandedInfo.getVisibility() == View.VISIBLE){
                    section.collapse();
                } else {
                    section.expandedInfo.setVisibility(View.VISIBLE);
                    Glide.with(section.projectFragment.getContext()).
                            load(R.drawable.section_collapse1).into(section.enlargeButton);
                    section.enlargeButtonWord.setText(R.string.project_section_collapse);
                }
                break;
            }
            case 13:{
                if(section.expandedInfo.getVisibility() == View.GONE){
                    section.expandedInfo.setVisibility(View.VISIBLE);
                    Glide.with(section.projectFragment.getContext()).
                            load(R.drawable.section_collapse1).into(section.enlargeButton);
                    section.enlargeButtonWord.setText(R.string.project_section_collapse);
                }
                break;
            }
            case 14:{
                AlertDialog.Builder builder = new AlertDialog.Builder(section.projectFragment.getContext());
                builder.setTitle(R.string.project_section_remove_section_title);
                builder.setMessage(R.string.project_section_remove_section_text);
                // Not cancelable, so the dialog must be answered. Only "yes" passes on to action
                // 4.
                builder.setCancelable(false);
                builder.setNeutralButton(R.string.no_button, null);
                builder.setPositiveButton(R.string.yes_button, new ProjectPhotoDialogClickListener(section, 4));
                builder.show();
                break;
            }
            case 15:
                section.swapPhotos(1, 2);
                break;
            case 16:
                section.swapPhotos(1, 2);
                break;
            case 17:
                section.swapPhotos(2, 3);
                break;
            case 18:
                section.swapPhotos(2, 3);
                break;
            case 19:
                section.swapPhotos(3, 4);
                break;
            case 20:
                section.swapPhotos(3, 4);
                break;
            case 21:
                section.swapPhotos(4, 5);
                break;
            case 22:
            default:
                section.swapPhotos(4, 5);
                break;
        }
    }
}
