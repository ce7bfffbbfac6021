/*
 * Performs the step behind a dialog button for the note screens, with one action code fixed when
 * the listener is created. Most codes start another screen: the support screen, the fabric search
 * pre-filled from the fragment's inputs, the camera or image gallery, or a cloud file picker.
 * Others reset the chosen file, hand focus to a field, simulate a tap on the edit pencil, or
 * reopen the current note in the swipeable note viewer. Codes 10 to 13 come from the add-image and
 * limit dialogs in NoteAttachmentClickListener, and results of started activities go back to the
 * fragment or its activity under the request codes shown.
 */
package de.quasania.quasania.notes;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import cloud.CloudPicker;
import androidx.core.content.ContextCompat;
import app.intents.IntentUtils;
import app.log.AppResourceHolder;
import app.sync.SyncManager;

import de.quasania.quasania.R;
import de.quasania.quasania.commercial.SupportUsActivity;
import androidx.fragment.app.FragmentActivity;

/**
 * Holds only the fragment and an action code; all state it reads or changes lives on the fragment.
 */
public final class NoteDialogActionListener implements DialogInterface.OnClickListener {
    public final int action;
    public final NoteWithPhotosFragment fragment;

    public NoteDialogActionListener(NoteWithPhotosFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface listener, int which) {
        NoteWithPhotosFragment noteWithPhotosFragment = this.fragment;
        switch (this.action) {
            // Any code without its own case, such as 13, opens the support screen, as codes 5, 6,
            // 9 and 12 do.
            default: {
                noteWithPhotosFragment.startActivity(new Intent(noteWithPhotosFragment.getContext(), SupportUsActivity.class));
                return;
            }
            case 12: {
                noteWithPhotosFragment.startActivity(new Intent(noteWithPhotosFragment.getContext(), SupportUsActivity.class));
                return;
            }
            case 11: {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                // Allows picking several images only when at least two places are free: with a
                // limit of 3 and 2 selected, 1 + 3 - 2 = 2, so multiple selection is on.
                if (1 + SyncManager.getInstance().getFeatureLimit() - noteWithPhotosFragment.countSelectedImages() > 1) {
                    intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                }
                // The gallery result is delivered to the fragment under its requestGallery code.
                noteWithPhotosFragment.startActivityForResult(Intent.createChooser(intent, noteWithPhotosFragment.getString(R.string.choose_image_file)), noteWithPhotosFragment.requestGallery);
                return;
            }
            case 10: {
                try {
                    // Runtime permission exists only from API 23 on; without the camera grant the
                    // fragment requests it and the camera is not opened here, so the grant result
                    // has to start it later.
                    if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(noteWithPhotosFragment.getActivity(), "android.permission.CAMERA") != 0) {
                        noteWithPhotosFragment.requestPermissions(new String[]{"android.permission.CAMERA"}, noteWithPhotosFragment.requestCameraPermission);
                        return;
                    }
                    noteWithPhotosFragment.openCamera();
                    return;
                }
                catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    Toast.makeText(noteWithPhotosFragment.getActivity(), R.string.fail_error_try_again, 1).show();
                    return;
                }
            }
            case 9: {
                noteWithPhotosFragment.startActivity(new Intent(noteWithPhotosFragment.getContext(), SupportUsActivity.class));
                return;
            }
            case 8: {
                noteWithPhotosFragment.nameInput.requestFocus();
                return;
            }
            case 7: {
                // Opens the fabric search with OR filtering, adding search term, length, width and
                // unit only when their inputs are non-empty after trimming.
                Intent intent = new Intent(noteWithPhotosFragment.getActivity(), SewingSuppliesActivity.class);
                intent.putExtra("specialFunction", "searchFabrics");
                if (!TextUtils.isEmpty(noteWithPhotosFragment.materialAdviceInput.getText().toString().trim())) {
                    intent.putExtra("searchTerm", noteWithPhotosFragment.materialAdviceInput.getText().toString().trim());
                }
                // The dialog's which argument is used as the index into fabricsAmountRows to pick
                // the row whose sizes are searched.
                TableRow tableRow = (TableRow) noteWithPhotosFragment.fabricsAmountRows.get(which);
                AppCompatSpinner appCompatSpinner = (AppCompatSpinner) tableRow.findViewById(R.id.sewing_pattern_required_fabrics_entry_unit);
                EditText editText = (EditText) tableRow.findViewById(R.id.sewing_pattern_required_fabrics_entry_length);
                EditText editText2 = (EditText) tableRow.findViewById(R.id.sewing_pattern_required_fabrics_entry_width);
                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                    intent.putExtra("searchFabricsLength", editText.getText().toString().trim());
                }
                if (!TextUtils.isEmpty(editText2.getText().toString().trim())) {
                    intent.putExtra("searchFabricsWidth", editText2.getText().toString().trim());
                }
                // The unit is sent only when a length or a width is present, and its key is found
                // by looking up the spinner's selected text in unitLabels.
                if (!TextUtils.isEmpty(editText.getText().toString().trim()) || !TextUtils.isEmpty(editText2.getText().toString().trim())) {
                    intent.putExtra("searchFabricsUnit", (String) noteWithPhotosFragment.unitLabels.get(appCompatSpinner.getSelectedItem().toString()));
                }
                intent.putExtra("searchFabricsUseOrFilter", true);
                noteWithPhotosFragment.startActivity(intent);
                // Dismissed explicitly after the search screen is started.
                listener.dismiss();
                return;
            }
            case 6: {
                noteWithPhotosFragment.startActivity(new Intent(noteWithPhotosFragment.getContext(), SupportUsActivity.class));
                return;
            }
            case 5: {
                noteWithPhotosFragment.startActivity(new Intent(noteWithPhotosFragment.getContext(), SupportUsActivity.class));
                return;
            }
            case 4: {
                // An empty app id stops here with an IllegalArgumentException before any picker is
                // created.
                String appId = noteWithPhotosFragment.getString(R.string.microsoft_app_id);
                if (TextUtils.isEmpty(appId)) {
                    throw new IllegalArgumentException("appId");
                }
                // Stored on the fragment so the result arriving later under code 68 can be handled
                // with the same picker instance.
                CloudPicker picker = new CloudPicker(appId);
                noteWithPhotosFragment.cloudPicker = picker;
                // Request code under which the picker result is delivered
                picker.requestCode = 68;
                // Tries three intents in order: the picker itself, then a store page for its app,
                // then a second store's page; the first one that resolves is started.
                FragmentActivity activity = noteWithPhotosFragment.getActivity();
                String pickerAppId = picker.appId;
                Intent intent = new Intent();
                intent.setAction("onedrive.intent.action.PICKER");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("appId", pickerAppId);
                intent.putExtra("version", 2);
                Intent intent2 = new Intent("android.intent.action.VIEW");
                intent2.setData(Uri.parse(String.format("market://details?id=%s", "com.microsoft.skydrive")));
                Intent intent3 = new Intent("android.intent.action.VIEW");
                intent3.setData(Uri.parse(String.format("amzn://apps/android?p=%s", "com.microsoft.skydrive")));
                if (IntentUtils.canResolve(activity, intent)) {
                    intent.putExtra("linkType", "WebViewLink");
                    // The request is started from the activity, not the fragment, so the result is
                    // delivered to the activity under code 68.
                    activity.startActivityForResult(intent, picker.requestCode);
                    return;
                }
                if (IntentUtils.canResolve(activity, intent2)) {
                    activity.startActivity(intent2);
                    return;
                }
                if (IntentUtils.canResolve(activity, intent3)) {
                    activity.startActivity(intent3);
                    return;
                }
                // Reached only when none of the three intents can be resolved on the device.
                Toast.makeText(activity, "Unable to start the OneDrive picker or device market place", 1).show();
                return;
            }
            case 3: {
                // The chooser returns file content, and the result goes to the activity under
                // request code 69.
                com.dropbox.chooser.android.DbxChooser chooser = new com.dropbox.chooser.android.DbxChooser(noteWithPhotosFragment.getString(R.string.dropbox_app_key));
                chooser.forResultType(com.dropbox.chooser.android.DbxChooser.ResultType.FILE_CONTENT);
                chooser.launch(noteWithPhotosFragment.getActivity(), 69);
                return;
            }
            case 2: {
                // Clears the chosen file: URI and name become null, the source type -1, and the
                // button label goes back to the choose text.
                noteWithPhotosFragment.fileUri = null;
                noteWithPhotosFragment.fileName = null;
                noteWithPhotosFragment.fileSourceType = -1;
                noteWithPhotosFragment.cloudChooseText.setText(R.string.sewing_supply_fabrics_file_choose);
                return;
            }
            case 1: {
                try {
                    // Simulates a tap on the edit pencil; if that throws, the error is logged and
                    // the activity is closed.
                    noteWithPhotosFragment.editPencil.performClick();
                    return;
                }
                catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    noteWithPhotosFragment.getActivity().finish();
                    return;
                }
            }
            case 0: {
                // Without a note id the activity is simply closed.
                if (noteWithPhotosFragment.noteId != null) {
                    try {
                        // Copies all extras of the current intent first, so the noteId put next
                        // replaces any noteId already among them.
                        Intent intent = new Intent(noteWithPhotosFragment.getActivity(), SwipableNotesActivity.class);
                        if (noteWithPhotosFragment.getActivity().getIntent() != null && noteWithPhotosFragment.getActivity().getIntent().getExtras() != null) {
                            intent.putExtras(noteWithPhotosFragment.getActivity().getIntent().getExtras());
                        }
                        intent.putExtra("noteId", noteWithPhotosFragment.noteId);
                        noteWithPhotosFragment.startActivity(intent);
                        // The current activity is closed after the new one starts, so going back
                        // does not return to this screen.
                        noteWithPhotosFragment.getActivity().finish();
                        return;
                    }
                    catch (Exception e) {
                        if (noteWithPhotosFragment.noteId != null) {
                            // If the viewer cannot be started, the note id is returned as the
                            // result with RESULT_OK (-1) before closing.
                            Intent intent = new Intent();
                            intent.putExtra("identifier", noteWithPhotosFragment.noteId);
                            noteWithPhotosFragment.getActivity().setResult(-1, intent);
                        }
                        noteWithPhotosFragment.getActivity().finish();
                        return;
                    }
                }
                noteWithPhotosFragment.getActivity().finish();
                return;
            }
        }
    }
}
