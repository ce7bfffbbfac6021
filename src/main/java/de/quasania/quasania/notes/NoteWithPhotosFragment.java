/*
 * Shows, creates and edits one note of the mode listed below, with up to ten photos, typed
 * property rows, attached files, a cloud file and links to projects. onCreate checks the mode and
 * fills format suggestions in two languages. onCreateView binds every view, registers the fields
 * the mode uses in fieldsByKey and, for an existing note, copies the stored values into them
 * before populateFields switches the screen between edit and view mode. Photo, file and picker
 * results come back through onActivityResult, which fills the parallel slot arrays imageFiles,
 * imagePaths and imageUris or the file fields, and then updateImageSlots redraws the photo strip.
 * Static accessors hand out the fragment's live fields by instance.
 */
package de.quasania.quasania.notes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.InputTextWatcher;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.microsoft.onedrivesdk.picker.LinkType;

import bundles.BundleWrapper;
import cloud.CloudPicker;
import androidx.core.content.ContextCompat;
import app.core.CurrencyListItem;
import app.core.PreloadDefaults;
import de.quasania.quasania.R;
import de.quasania.quasania.imagegallery.ManipulateImageActivity;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.views.FontedAutoCompleteTextView;
import de.quasania.quasania.views.FontedMultiAutoCompleteTextView;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;
import app.log.AppResourceHolder;
import app.sync.SortComparator;
import app.dialog.AlertDialogBuilder;
import ui.ResultBundles;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.views.FilterableSpinnerAdapter;
import app.views.FontSpinnerAdapter;
import app.views.PagerLockListener;
import app.views.PlainTransformation;
import app.views.SpaceTokenizer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;

// Modes: 1 text note, 4 fabrics, 5 haberdashery, 6 sewing pattern, 7 file
@SuppressWarnings({"WeakerAccess", "SameParameterValue", "unused", "NullableProblems", "deprecation", "unchecked", "rawtypes"})
public class NoteWithPhotosFragment extends Fragment implements PreloadDefaults {
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    // Table holding every property row; addFabricsAmountRow appends rows at its end and
    // populateFields removes empty ones again.
    public TableLayout propertiesTable;
    // Property rows whose visibility updateFieldVisibility sets from mode, editModeFlag,
    // patternType and the current input contents.
    public TableRow bookRow, magazineRow, patternCategoryRow, genderRow, haberdasheryTypeRow, patternNameRow,
            patternDesignerRow, patternTypeRow, targetAudienceRow, materialAdviceRow, patternSizesRow, formatRow,
            difficultyRow, fabricsTypeRow, fabricsMaterialRow, lengthRow, widthRow, diameterRow, weightRow,
            amountRow, repositoryRow, boughtAtRow, boughtOnRow, colorsRow, textureRow, qualityRow, urlRow,
            priceRow, cloudRow, washedRow, isPanelRow, isBorderRow, careRow, fileNameRow, fileDesignerRow,
            fileTypeRow, fileMotifRow, fileSizeRow, fileMaterialRow, fabricsAmountHeaderRow,
            fabricsAmountColumnHeadersRow, propertiesHeaderRow;
    // Three attachment rows; index i lines up with fileChooseViewsFinal[i], fileTitleViews[i],
    // fileRequestCodes[i] and fileUris[i], so all of these must keep the same order.
    public TableRow[] fileRows;
    // Free-text inputs; each one that matters to the current mode is also put into fieldsByKey
    // under the note field key it is restored from.
    public FontedMultiAutoCompleteTextView bookInput, magazineInput, nameInput, haberdasheryTypeInput,
            patternNameInput, patternTypeInput, targetAudienceInput, materialAdviceInput, difficultyInput,
            fabricsTypeInput, fabricsMaterialInput, colorsInput, textureInput, qualityInput, fileTypeInput,
            fileMaterialInput, fileNameInput, fileDesignerInput, fileMotifInput, fileSizeInput;
    public FontedAutoCompleteTextView formatInput;
    public AutoCompleteTextView patternDesignerInput;
    public CheckBox isPanelCheck, isBorderCheck;
    // Single-line inputs; length, width, diameter, weight and price also go into unitFieldsByKey
    // in the modes that use them, since a unit or currency spinner sits beside them.
    public NoMultipleWhitespacesNoIllegalEditText textField, boughtOnInput, patternSizesInput, lengthInput,
            priceInput, widthInput, urlInput, diameterInput, weightInput, amountInput, repositoryInput,
            boughtAtInput;
    public TextView headerText, mainImageNoneInfo, latestUpdateText, weightInfoText, pieceTypeText, genderText,
            cloudChooseText, careSelectText;
    public TextView editPencilWord, directoryButtonWord;
    // Title labels of the three file rows; in mode 6 updateFieldVisibility gives a title only to
    // the first row shown and blanks the others.
    public TextView[] fileTitleViews;
    public ImageView pieceTypeImage, genderImage1, genderImage2, genderImage3, genderImage4, editPencil,
            itemTypeImage, directoryButton, mainImage;
    public RelativeLayout mainImageContainer, belowImagesArea, fabricsAmountBox;
    public LinearLayout projectLinksList, linkedProjectsArea, photos1Area, photos2Area, photoManagementArea,
            matchingFabricsBox;
    // Shown only when updateImageSlots counts no slot at all, in place of the hidden photo areas.
    public View photosNotVisibleFix;
    public Button addFabricsAmountButton;
    // Every input created in onCreateView whatever the mode, plus the name, length and width
    // fields of each fabrics amount row; used to clear focus in all modes and hints in view mode.
    public ArrayList<View> inputViews;
    // Label-to-key map from getUnitMap; its key order fixes the positions of every length-type
    // unit spinner, including the ones in fabrics amount rows, so the haberdashery default
    // positions depend on it.
    public LinkedHashMap<String, String> lengthUnits;
    // Unit labels to stored unit values; restoring a spinner looks a stored value up here and
    // turns it back into the label shown in the spinner.
    public LinkedHashMap<String, String> unitLabels;
    // Note field key to the view that edits it, filled only with keys the current mode uses;
    // restoring a note walks this map and nothing else.
    public HashMap<String, View> fieldsByKey;
    // Subset of the registered fields that sit next to a unit or currency spinner.
    public HashMap<String, EditText> unitFieldsByKey;
    // A result under request code 68 is taken only when this picker's requestCode equals it.
    public CloudPicker cloudPicker;
    // Set from the host context in onAttach and cleared in onDetach, so it is null while detached.
    public PagerLockListener l;
    // Set in onAttach and cleared in onDetach; loadNoteImages casts it to SwipableNotesActivity to
    // show the missing photos warning.
    public NoteListCallback noteListCallback;
    // The note being shown, null for a new note; updateFieldVisibility, updateWeightInfo and
    // updateCreatedDate read it.
    public Note note;
    // Trimmed parts of the magazine and book reference, each null when blank; setMagazineText and
    // setBookText store them and build the shown text from them.
    public String magazineTitle, magazineEdition, magazineYear, bookTitle, bookAuthor;
    // One request code per photo slot, set by loadImageButtons from 1643 upward; onActivityResult
    // maps a code back to its slot index.
    public int[] imageRequestCodes;
    // Source URI last sent to ManipulateImageActivity for each slot.
    public Uri[] imageUris;
    public ImageButton[] imageButtons;
    // Photo file per slot, where null marks a free slot; findFreeImageSlot, countSelectedImages
    // and updateImageSlots all read null that way.
    public File[] imageFiles;
    // md5OfFile value per slot, moved together with imageFiles; onActivityResult compares these
    // values to reject a photo that is already in another slot.
    public String[] imagePaths;
    // Maps a picture id to its md5OfFile value, for pictures loaded from the note.
    public HashMap<Integer, String> imagePathsById;
    // Directory of the note, taken from the arguments, replaced by the loaded note's directory and
    // by a result under code 6372.
    public String initialDir;
    public Resources r;
    // Present only for an existing note; its presence as an argument switches onCreateView into
    // view mode.
    public String noteId;
    // Kept at 4 when the arguments carry no mode; onCreate otherwise replaces it and accepts only
    // 1, 4, 5, 6 and 7.
    public int mode = 4;
    // Care entries picked for fabrics; null or empty shows the select prompt, and only the first
    // five are drawn.
    public ArrayList<FabricCareEntry> chosenItems = null;
    // Clickable labels of the three file rows; they show the picked file name or the missing-file
    // text.
    public final TextView[] fileChooseViewsFinal = new TextView[3];
    public final ImageView[] careImages = new ImageView[5];
    // True while editing; a new note starts in edit mode and onCreateView sets it false when a
    // noteId argument is given.
    public boolean editModeFlag = true;
    // Request codes of the three file rows, matched by index in onActivityResult.
    public final int[] fileRequestCodes = {1325, 1326, 1327};
    // Attached file URIs and names by index; indexes 0 to 2 back the three file rows.
    public final Uri[] fileUris = {null, null, null, null, null, null, null, null, null, null};
    public final String[] fileNames = {null, null, null, null, null, null, null, null, null, null};
    // The one cloud file of a pattern or file note; fileSourceType is 2 after a picker result
    // under code 68, 1 after a result under code 69, and -1 when nothing is set.
    public Uri fileUri = null;
    public String fileName = null;
    public int fileSourceType = -1;
    // Each set holds the same format suggestion in the current and in the other app language,
    // filled in onCreate.
    public final HashSet<String> magazineFormatSuggestions = new HashSet<>();
    public final HashSet<String> bookFormatSuggestions = new HashSet<>();
    public final HashSet<String> paperPatternFormatSuggestions = new HashSet<>();
    public final HashSet<String> ebookFormatSuggestions = new HashSet<>();
    // Request codes for a gallery pick, a camera shot and the camera permission prompt.
    public final int requestGallery = 12477;
    public final int requestCamera = 12478;
    public final int requestCameraPermission = 12476;
    // File currently drawn in the large main image; updateMainImage keeps it in step.
    public File mainImageFile = null;
    // Request code of the care instruction chooser, whose result carries a comma-separated list of
    // ids.
    public final int requestChooseItems = 67;
    // When true, linked project entries get no click listener.
    public boolean noProjectLinking = false;
    // 0 means nothing chosen; setPieceType and setGender store these values and
    // updateFieldVisibility reads them.
    public int pieceType = 0;
    public int genderType = 0;
    // Starts empty and is read only in mode 6, where the values "m", "b" and "p" hide or show rows
    // in updateFieldVisibility.
    public String patternType = "";
    // Slot the current camera or gallery pick goes to; openCamera and a single gallery or camera
    // result unbox it, so it must be set before those run.
    public Integer selectedImageIndex = null;
    // Gallery picks waiting to be edited one at a time; set to null once the last one is taken.
    public ArrayList<Uri> pendingImageUris = null;
    // One of 5, 6, 8 or 10, chosen by updateImageSlots from the number of slots to show.
    public int visibleImageCount = 10;
    // Fabrics amount rows in the order they were added.
    public final LinkedList<TableRow> fabricsAmountRows = new LinkedList<>();
    // Length and width fields of every fabrics amount row still on screen.
    public final HashSet<EditText> fabricsAmountFieldSet = new HashSet<>();

    // Packs mode, note id and the linking flag into the arguments that onCreate and onCreateView
    // read; onCreateView treats the mere presence of the "noteId" key as opening an existing note.
    public static NoteWithPhotosFragment newInstance(int mode, String id, boolean noProjectLinking) {
        NoteWithPhotosFragment f = new NoteWithPhotosFragment();
        Bundle args = new Bundle();
        args.putInt("noteWithPhotosMode", mode);
        args.putString("noteId", id);
        args.putBoolean("noProjectLinking", noProjectLinking);
        f.setArguments(args);
        return f;
    }

    // Routes every result by request code in a fixed order: file rows, photo slots, gallery and
    // camera, care items, the directory result, the two cloud file results, and anything else goes
    // to the superclass. The file loop does not return, so a file result with code 1325 to 1327
    // also runs through the checks below, matches none of them and ends in super.onActivityResult.
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each of the first two blocks has its own catch, so a failure in one still lets the later
        // checks run.
        try {
            // A file row result stores the URI by index, takes a persistable read grant so the URI
            // stays readable after this session, and shows the display name from getFileName in
            // the matching label.
            for (int index = 0; index < fileRequestCodes.length; index++) {
                if (requestCode == fileRequestCodes[index] && resultCode == Activity.RESULT_OK && data.getData() != null) {
                    fileUris[index] = data.getData();
                    // takePersistableUriPermission throws when the provider offers no persistable
                    // grant; the catch below then logs it and the name is not set.
                    getActivity().getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String fileTitle = fileNames[index] = AppUtils.getInstance().getFileName(fileUris[index]);
                    fileChooseViewsFinal[index].setText(fileTitle);
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            AppResourceHolder.getInstance().logException(new Exception("BugSearch #19"));
        }

        try {
            // Results from ManipulateImageActivity for photo slot index, recognised by the codes
            // from loadImageButtons.
            for (int index = 0; index < imageRequestCodes.length; index++) {
                if (requestCode == imageRequestCodes[index]) {
                    if (resultCode == Activity.RESULT_OK) {
                        // Only a result carrying the "file" extra changes the slot; an OK result
                        // without it leaves the slot as it was but still continues the queue or
                        // redraw below.
                        if (data.getExtras() != null && data.getExtras().containsKey("file")) {
                            // True when the slot being replaced held the file shown as main image,
                            // so the new file takes over the main image below.
                            boolean useOldImage = mainImageFile != null && imageFiles[index] != null
                                    && mainImageFile.equals(imageFiles[index]);

                            // The file is read under the same "file" key this class uses when it
                            // starts ManipulateImageActivity. Its md5OfFile value in
                            // imagePaths is what duplicates are matched on.
                            imageFiles[index] = (File) data.getExtras().get("file");
                            // md5OfFile may give null, and a null value skips the duplicate scan
                            // below.
                            imagePaths[index] = AppUtils.getInstance().md5OfFile(imageFiles[index].getAbsolutePath());

                            boolean duplicate = false;
                            if (imagePaths[index] != null) {
                                try {
                                    // Any other slot holding the same md5OfFile value marks
                                    // the new image as a duplicate. Slots whose value is null
                                    // never match.
                                    for (int other = 0; other < imageRequestCodes.length; other++) {
                                        if (other != index && imagePaths[other] != null && imagePaths[index].equals(imagePaths[other])) {
                                            duplicate = true;
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    AppResourceHolder.getInstance().logException(e);
                                    AppResourceHolder.getInstance().logException(new Exception("BugSearch #16"));
                                }
                            }

                            // A duplicate is undone by re-entering with RESULT_CANCELED and null
                            // data, which clears imageFiles[index] and carries on the pending
                            // queue or redraws the slots before both calls return. The file loop
                            // at the top does not touch the null data, since its codes 1325 to
                            // 1327 differ from the photo codes starting at 1643.
                            if (duplicate) {
                                Toast.makeText(getActivity(), R.string.removed_duplicate_toast, Toast.LENGTH_LONG).show();
                                onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                                return;
                            } else {
                                // The new photo is drawn into its slot button at once;
                                // updateImageSlots later redraws all slots in their mapped
                                // buttons.
                                Glide.with(this).load(imageFiles[index]).apply(RequestOptions.centerCropTransform()).into(imageButtons[index]);

                                // Keeps the main image on this slot when it held the replaced
                                // file; otherwise updateMainImage(null) keeps the current main
                                // image or picks the first existing slot file.
                                if (useOldImage) {
                                    updateMainImage(imageFiles[index]);
                                } else {
                                    updateMainImage(null);
                                }
                            }
                        }
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        // A cancelled edit frees the slot.
                        imageFiles[index] = null;
                    }

                    // While gallery picks are queued the next one is started; processNextImage
                    // also redraws the slots, so only the queue-free case calls updateImageSlots
                    // directly.
                    if (pendingImageUris != null) {
                        processNextImage();
                    } else {
                        updateImageSlots();
                    }
                    // Returning here keeps a photo result away from the gallery, camera and other
                    // branches below.
                    return;
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            AppResourceHolder.getInstance().logException(new Exception("BugSearch #15"));
        }

        // Gallery and camera results lead to ManipulateImageActivity, which gets a fresh cache
        // file under "file" and the source under "image".
        boolean isGallery = requestGallery == requestCode;
        if (isGallery || requestCamera == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    ArrayList<Uri> uriList = new ArrayList<>();

                    // A gallery result brings one URI in getData or several in ClipData; ClipData
                    // items are collected in their given order.
                    if (isGallery) {
                        if (data.getClipData() == null) {
                            if (data.getData() != null) {
                                uriList.add(data.getData());
                            }
                        } else {
                            try {
                                for (int index = 0; index < data.getClipData().getItemCount(); index++) {
                                    uriList.add(data.getClipData().getItemAt(index).getUri());
                                }
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                                AppResourceHolder.getInstance().logException(new Exception("BugSearch #17"));
                            }
                        }
                    }

                    // Intent and temp file are prepared before it is known which case applies; the
                    // camera case and the single gallery pick send them, while a multi-pick starts
                    // one per URI in processNextImage.
                    Intent intent = new Intent(getActivity(), ManipulateImageActivity.class);
                    File cacheDir = getActivity().getCacheDir();
                    // The random 20-character name plus ".jpg" is only the prefix; with a null
                    // suffix createTempFile appends random digits and ".tmp".
                    File imageFile = File.createTempFile(AppUtils.getInstance().randomString(20, true) + ".jpg", null, cacheDir);
                    // deleteOnExit registers the file for deletion when the VM ends normally.
                    imageFile.deleteOnExit();
                    intent.putExtra("file", imageFile);

                    boolean notHandled;
                    // Gallery picks need a selected slot. Several picks are queued only if they
                    // fit: with a feature limit of 4 and 2 photos held, 4 + 1 - 2 = 3 picks are
                    // allowed, and picking 4 shows the toast with the number 3 instead.
                    if (requestCode == requestGallery && selectedImageIndex != null) {
                        if (uriList.size() > 1) {
                            if (uriList.size() > SyncManager.getInstance().getFeatureLimit() + 1 - countSelectedImages()) {
                                Toast.makeText(getActivity(), String.format(getString(R.string.select_multiple_images_too_many),
                                        Integer.valueOf(SyncManager.getInstance().getFeatureLimit() + 1 - countSelectedImages())),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                pendingImageUris = uriList;
                                processNextImage();
                            }
                        } else {
                            // A single pick goes straight to the selected slot, and its source URI
                            // is kept in imageUris.
                            intent.putExtra("image", imageUris[selectedImageIndex.intValue()] = data.getData());
                            startActivityForResult(intent, imageRequestCodes[selectedImageIndex.intValue()]);
                        }
                        // notHandled stays true only for results that were not a gallery pick with
                        // a selected slot, which lets the camera branch below run.
                        notHandled = false;
                    } else {
                        notHandled = true;
                    }

                    // A camera result reuses the file openCamera created for the selected slot and
                    // only goes on when that file exists.
                    if (notHandled && requestCode == requestCamera) {
                        if (selectedImageIndex != null && imageFiles[selectedImageIndex.intValue()] != null
                                && imageFiles[selectedImageIndex.intValue()].exists()) {
                            intent.putExtra("image",
                                    imageUris[selectedImageIndex.intValue()] = Uri.fromFile(imageFiles[selectedImageIndex.intValue()]));
                            startActivityForResult(intent, imageRequestCodes[selectedImageIndex.intValue()]);
                        }
                    }
                } catch (IOException e) {
                    AppResourceHolder.getInstance().logException(e);
                    Toast.makeText(getActivity(), R.string.fail_error_try_again, Toast.LENGTH_LONG).show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED && (requestCode == requestCamera || requestCode == requestGallery)) {
                imageFiles[selectedImageIndex.intValue()] = null;
                imagePaths[selectedImageIndex.intValue()] = null;
            }

            // The strip is redrawn after every gallery or camera result, whatever the outcome.
            updateImageSlots();
        } else if (requestCode == requestChooseItems) {
            if (data != null && data.getStringExtra("chosenItems") != null) {
                try {
                    String[] chosenIds = data.getStringExtra("chosenItems").split(",");
                    // An existing list is cleared in place; otherwise a new one is made, and split
                    // always gives at least one entry.
                    if (chosenItems != null) {
                        chosenItems.clear();
                    } else if (chosenIds.length > 0) {
                        chosenItems = new ArrayList<>();
                    }
                    for (String curIdString : chosenIds) {
                        try {
                            Integer careId = Integer.parseInt(curIdString) + 1;
                            chosenItems.add(FabricsSewingSupply.getCareInstruction(careId.intValue()));
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }
                    // Redraws the care symbols from the new list.
                    updateCareInstructionImages();
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            }
        } else if (6372 == requestCode) {
            if (data != null && data.hasExtra("resultDir")) {
                String resultDir = data.getStringExtra("resultDir");
                if (resultDir != null) {
                    initialDir = resultDir;
                }
            }
        } else if (68 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                boolean isWebLink;
                // A plain data URI with neither "linkType" nor "link" extras is turned into a web
                // link by adding both extras, so the picker checks below accept it.
                if (!data.hasExtra("linkType") && !data.hasExtra("link") && data.getData() != null) {
                    data.putExtra("linkType", "WebViewLink");
                    data.putExtra("link", data.getData());
                    isWebLink = true;
                } else {
                    isWebLink = false;
                }

                BundleWrapper pickerResult;
                // The result counts only when the code matches cloudPicker.requestCode, "linkType"
                // names a LinkType constant and a "link" URI is present; anything else clears the
                // cloud file further down.
                if (cloudPicker.requestCode == requestCode && Activity.RESULT_OK == resultCode) {
                    Bundle extras = data.getExtras();
                    pickerResult = new BundleWrapper(10, extras);
                    String linkTypeName = ((Bundle) pickerResult.bundle).getString("linkType", "none");
                    LinkType linkType = null;
                    try {
                        // An unknown name makes valueOf throw IllegalArgumentException, which is
                        // swallowed and leaves linkType null.
                        linkType = Enum.valueOf(LinkType.class, linkTypeName);
                    } catch (IllegalArgumentException e) {}
                    if (linkType == null || (Uri) ((Bundle) pickerResult.bundle).getParcelable("link") == null) {
                        pickerResult = null;
                    }
                } else {
                    pickerResult = null;
                }

                if (pickerResult != null && (Uri) ((Bundle) pickerResult.bundle).getParcelable("link") != null) {
                    Uri link = fileUri = (Uri) ((Bundle) pickerResult.bundle).getParcelable("link");
                    // For web links the name is the last path segment, URL-decoded, with any query
                    // cut off: a last segment "My%20Pattern.pdf?x=1" becomes "My Pattern.pdf".
                    // Decoding runs before the cut, so an encoded "?" in the name also ends it,
                    // and URLDecoder turns "+" into a space.
                    if (isWebLink) {
                        fileName = link.toString();
                        if (fileName.contains("/")) {
                            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                        }
                        fileName = URLDecoder.decode(fileName);
                        if (fileName.contains("?")) {
                            fileName = fileName.substring(0, fileName.indexOf("?"));
                        }
                    } else {
                        // Picker results bring name and extension apart; the extension is appended
                        // only when non-empty.
                        String fileExtension = ((Bundle) pickerResult.bundle).getString("extension");
                        fileName = TextUtils.isEmpty(fileExtension) ? ((Bundle) pickerResult.bundle).getString("name")
                                : ((Bundle) pickerResult.bundle).getString("name") + fileExtension;
                    }
                    fileSourceType = 2;
                    cloudChooseText.setText(fileName);
                } else {
                    fileUri = null;
                    fileName = null;
                    fileSourceType = -1;
                    cloudChooseText.setText(R.string.sewing_supply_fabrics_file_choose);
                }
            }
        } else if (69 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                ResultBundles resultBundles = new ResultBundles(28, data);
                Bundle[] bundles = resultBundles.getBundles();
                // The bundles are fetched again for each value, and only the first one is ever
                // read.
                if ((bundles.length == 0 ? null : (Uri) bundles[0].getParcelable("uri")) != null) {
                    Bundle[] uriBundles = resultBundles.getBundles();
                    fileUri = uriBundles.length == 0 ? null : (Uri) uriBundles[0].getParcelable("uri");
                    Bundle[] nameBundles = resultBundles.getBundles();
                    String name = null;
                    if (nameBundles.length != 0) {
                        name = nameBundles[0].getString("name");
                    }
                    fileName = name;
                    fileSourceType = 1;
                    cloudChooseText.setText(name);
                } else {
                    fileUri = null;
                    fileName = null;
                    fileSourceType = -1;
                    cloudChooseText.setText(R.string.sewing_supply_fabrics_file_choose);
                }
            }
        } else {
            // Codes not handled here go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // The host must implement both PagerLockListener and NoteListCallback; otherwise attaching
    // fails with a RuntimeException. Both references are dropped again in onDetach.
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof PagerLockListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement SometimesNotSwipableViewPager.UsesSometimesNotSwipableViewPager");
        }
        l = (PagerLockListener) context;
        if (!(context instanceof NoteListCallback)) {
            throw new RuntimeException(context.toString()
                    + " must implement NoteWithPhotosFragment.RequestMissingImages");
        }
        noteListCallback = (NoteListCallback) context;
    }

    // Reads and checks the mode, then fills the four format suggestion sets with each suggestion
    // in the current and in the other app language.
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseBundle arguments = getArguments();
        // Without arguments or a mode key, mode keeps its default 4. Only 1, 4, 5, 6 and 7 pass;
        // any other value throws before any view exists.
        if (arguments != null && arguments.containsKey("noteWithPhotosMode")) {
            int requestedMode = getArguments().getInt("noteWithPhotosMode", 4);
            mode = requestedMode;
            if (requestedMode != 4 && requestedMode != 5 && requestedMode != 6 && requestedMode != 1 && requestedMode != 7) {
                throw new IllegalStateException("Unsupported mode.");
            }
        }

        // resources of the other language, so format suggestions match in both languages
        try {
            // An app language code of "DE" selects English resources and any other code selects
            // German; a failure logs and leaves all four sets empty.
            r = AppUtils.getInstance().getResourcesForLocale(getActivity(),
                    "DE".equals(AppUtils.getInstance().getLanguageCode()) ? Locale.ENGLISH : Locale.GERMAN);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return;
        }

        // Each set gets both strings, so a HashSet keeps one entry when both languages agree. A
        // failure returns early, and the sets after it stay empty in the order magazine, paper
        // pattern, ebook, book.
        try {
            magazineFormatSuggestions.add(getString(R.string.sewing_pattern_format_suggestions_magazine));
            magazineFormatSuggestions.add(r.getString(R.string.sewing_pattern_format_suggestions_magazine));
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return;
        }

        try {
            paperPatternFormatSuggestions.add(getString(R.string.sewing_pattern_format_suggestions_paper_cut_pattern));
            paperPatternFormatSuggestions.add(r.getString(R.string.sewing_pattern_format_suggestions_paper_cut_pattern));
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return;
        }

        try {
            ebookFormatSuggestions.add(getString(R.string.sewing_pattern_format_suggestions_ebook));
            ebookFormatSuggestions.add(r.getString(R.string.sewing_pattern_format_suggestions_ebook));
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return;
        }

        try {
            bookFormatSuggestions.add(getString(R.string.sewing_pattern_format_suggestions_book));
            bookFormatSuggestions.add(r.getString(R.string.sewing_pattern_format_suggestions_book));
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    // Inflates the layout, binds views, registers the fields for the mode and, when a note id is
    // given, loads that note and switches to view mode; populateFields then lays out the screen.
    // Any exception is logged, the activity is finished and null is returned, so there is never a
    // half-built screen.
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View v = inflater.inflate(R.layout.fragment_note_with_photos, container, false);

            // The ten photo buttons in slot order; loadImageButtons sizes every photo array to
            // this count, so it must run before any other photo code.
            loadImageButtons(new ImageButton[]{(ImageButton) v.findViewById(R.id.sewing_supply_add_photos_1), (ImageButton) v.findViewById(R.id.sewing_supply_add_photos_2),
                    (ImageButton) v.findViewById(R.id.sewing_supply_add_photos_3), (ImageButton) v.findViewById(R.id.sewing_supply_add_photos_4),
                    (ImageButton) v.findViewById(R.id.sewing_supply_add_photos_5), (ImageButton) v.findViewById(R.id.sewing_supply_add_photos_6),
                    (ImageButton) v.findViewById(R.id.sewing_supply_add_photos_7), (ImageButton) v.findViewById(R.id.sewing_supply_add_photos_8),
                    (ImageButton) v.findViewById(R.id.sewing_supply_add_photos_9), (ImageButton) v.findViewById(R.id.sewing_supply_add_photos_10)});

            inputViews = new ArrayList<>();
            fieldsByKey = new HashMap<>();
            unitFieldsByKey = new HashMap<>();

            AbstractMap<String, String> siBased = new LinkedHashMap<>();
            if (SyncManager.getInstance().getBooleanPref("us_useImperialUnits", false)) {
                siBased.put(getString(R.string.unit_yd), "yd");
                siBased.put(getString(R.string.unit_ft), "ft");
                siBased.put(getString(R.string.unit_in), "in");
                siBased.put(getString(R.string.unit_m), "m");
                siBased.put(getString(R.string.unit_cm), "cm");
                siBased.put(getString(R.string.unit_pieces), "pieces");
            } else {
                siBased.put(getString(R.string.unit_m), "m");
                siBased.put(getString(R.string.unit_cm), "cm");
                siBased.put(getString(R.string.unit_yd), "yd");
                siBased.put(getString(R.string.unit_ft), "ft");
                siBased.put(getString(R.string.unit_in), "in");
                siBased.put(getString(R.string.unit_pieces), "pieces");
            }

            // mode == 5 is passed on to getUnitMap, and the haberdashery default positions set
            // further down index into that list.
            lengthUnits = AppUtils.getInstance().getUnitMap(getActivity(), mode == 5);

            // The unit system preferred by the user is listed first, so with imperial units ozyd2
            // sits at position 0, the spinner default, and otherwise gm2 does; LinkedHashMap keeps
            // this insertion order for keySet.
            LinkedHashMap<String, String> weightUnits = new LinkedHashMap<>();
            if (SyncManager.getInstance().getBooleanPref("us_useImperialUnits", false)) {
                weightUnits.put(getString(R.string.unit_oz_yd2), "ozyd2");
                weightUnits.put(getString(R.string.unit_g_m2), "gm2");
                weightUnits.put(getString(R.string.unit_g_lfm), "glfm");
                weightUnits.put(getString(R.string.unit_gsm), "UNIT_GSM");
                weightUnits.put(getString(R.string.unit_g), "g");
            } else {
                weightUnits.put(getString(R.string.unit_g_m2), "gm2");
                weightUnits.put(getString(R.string.unit_g_lfm), "glfm");
                weightUnits.put(getString(R.string.unit_gsm), "UNIT_GSM");
                weightUnits.put(getString(R.string.unit_g), "g");
                weightUnits.put(getString(R.string.unit_oz_yd2), "ozyd2");
            }

            // Currency symbols are the spinner labels and currency codes the stored values. A
            // repeated symbol keeps its first position in the LinkedHashMap but takes the later
            // code.
            LinkedHashMap<String, String> currencyMap = new LinkedHashMap<>();
            for (CurrencyListItem c : (ArrayList<CurrencyListItem>) com.bumptech.glide.c_2.h(false)) {
                if (c != null) {
                    currencyMap.put(c.getCurrencySymbol(), c.getCurrencyCode());
                }
            }

            // unitLabels follows the same imperial preference as the unit lists above.
            unitLabels = AppUtils.getInstance().getUnitLabels(getActivity(), SyncManager.getInstance().getBooleanPref("us_useImperialUnits", false));

            ArrayList<View> touchViews = new ArrayList<>();

            headerText = (TextView) v.findViewById(R.id.sewing_supply_header);
            latestUpdateText = (TextView) v.findViewById(R.id.sewing_supply_latest_update);
            editPencil = (ImageView) v.findViewById(R.id.sewing_supplies_edit_pencil);
            editPencilWord = (TextView) v.findViewById(R.id.sewing_supplies_edit_pencil_word);
            // The pencil starts with the edit drawable; populateFields swaps it for a check mark
            // in edit mode and back in view mode.
            Glide.with(this).load(R.drawable.pencil_red).into(editPencil);

            directoryButton = (ImageView) v.findViewById(R.id.sewing_supplies_edit_directory);
            directoryButtonWord = (TextView) v.findViewById(R.id.sewing_supplies_edit_directory_word);
            Glide.with(this).load(R.drawable.directory_bolder).into(directoryButton);

            nameInput = (FontedMultiAutoCompleteTextView) v.findViewById(R.id.sewing_supply_name_input);
            nameInput.setAllowEmojis(true);

            // Modes 4 to 7 get name suggestions completed word by word through SpaceTokenizer;
            // text notes in mode 1 get none.
            switch (mode) {
                case 4:
                    nameInput.setAdapter(new FontSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.note_name_suggestions_fabrics), 5));
                    nameInput.setTokenizer(new SpaceTokenizer());
                    break;
                case 5:
                    nameInput.setAdapter(new FontSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.note_name_suggestions_haberdashery), 5));
                    nameInput.setTokenizer(new SpaceTokenizer());
                    break;
                case 6:
                    nameInput.setAdapter(new FontSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.note_name_suggestions_sewing_pattern), 5));
                    nameInput.setTokenizer(new SpaceTokenizer());
                    break;
                case 7:
                    nameInput.setAdapter(new FontSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.note_name_suggestions_file), 5));
                    nameInput.setTokenizer(new SpaceTokenizer());
                    break;
            }

            textField = (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.sewing_supply_text_field);
            textField.setAllowEmojis(true);
            textField.setDisableWhiteSpaceChecks(true);

            propertiesTable = (TableLayout) v.findViewById(R.id.sewing_supply_properties_table);

            mainImageNoneInfo = (TextView) v.findViewById(R.id.sewing_supply_main_image_none_info);
            belowImagesArea = (RelativeLayout) v.findViewById(R.id.sewing_supply_below_images_area);
            mainImageContainer = (RelativeLayout) v.findViewById(R.id.sewing_supply_main_image_container);
            photos1Area = (LinearLayout) v.findViewById(R.id.sewing_supply_ll_photos_1);
            photos2Area = (LinearLayout) v.findViewById(R.id.sewing_supply_ll_photos_2);
            photosNotVisibleFix = v.findViewById(R.id.sewing_supply_ll_photos_not_visible_fix_whitespace);
            photoManagementArea = (LinearLayout) v.findViewById(R.id.sewing_supply_photo_management_container);

            itemTypeImage = (ImageView) v.findViewById(R.id.sewing_supply_item_type);
            RelativeLayout genderRowView = (RelativeLayout) v.findViewById(R.id.sewing_supply_row_gender_category_chooser);
            genderImage1 = (ImageView) v.findViewById(R.id.sewing_supply_gender_category_image1);
            // All four gender icons start hidden; setGender shows the ones a value needs.
            genderImage1.setVisibility(View.GONE);
            genderImage2 = (ImageView) v.findViewById(R.id.sewing_supply_gender_category_image2);
            genderImage2.setVisibility(View.GONE);
            genderImage3 = (ImageView) v.findViewById(R.id.sewing_supply_gender_category_image3);
            genderImage3.setVisibility(View.GONE);
            genderImage4 = (ImageView) v.findViewById(R.id.sewing_supply_gender_category_image4);
            genderImage4.setVisibility(View.GONE);

            // Every click target shares NoteClickListener with its own int: 0 gender row, 2 piece
            // type row, 3 main image, 4 pencil, 5 directory, 6 cloud file, 7 matching fabrics, 8
            // add fabrics row and 1 the care prompt and images.
            genderRowView.setOnClickListener(new NoteClickListener(this, 0));

            RelativeLayout pieceTypeRowView = (RelativeLayout) v.findViewById(R.id.sewing_supply_row_sewing_pattern_category_chooser);
            pieceTypeImage = (ImageView) v.findViewById(R.id.sewing_supply_sewing_pattern_category_image);
            // The piece type image starts hidden; setPieceType fills and shows it.
            Glide.with(this).load(R.drawable.sewing_piece_type_other).into(pieceTypeImage);
            pieceTypeImage.setVisibility(View.GONE);
            pieceTypeText = (TextView) v.findViewById(R.id.sewing_supply_sewing_pattern_category_text);
            pieceTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_14sp_normal));
            pieceTypeText.setText(R.string.project_sewing_piece_type_choose);

            genderText = (TextView) v.findViewById(R.id.sewing_supply_gender_category_text);
            genderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_14sp_normal));
            genderText.setText(R.string.project_gender_choose);

            pieceTypeRowView.setOnClickListener(new NoteClickListener(this, 2));

            mainImage = (ImageView) v.findViewById(R.id.sewing_supply_main_image);
            mainImage.setOnClickListener(new NoteClickListener(this, 3));

            // The hint of the name input follows the mode.
            if (mode == 4) {
                nameInput.setHint(R.string.sewing_supply_title_hint_fabrics);
            } else if (mode == 5) {
                nameInput.setHint(R.string.sewing_supply_title_hint_haberdashery);
            } else if (mode == 6) {
                nameInput.setHint(R.string.sewing_supply_title_hint_sewing_pattern);
            } else if (mode == 1) {
                nameInput.setHint(R.string.text_note_name_hint);
            } else if (mode == 7) {
                nameInput.setHint(R.string.sewing_supply_title_hint_file);
            }

            fileTitleViews = new TextView[]{(TextView) v.findViewById(R.id.sewing_supply_row_sewing_pattern_file_title), (TextView) v.findViewById(R.id.sewing_supply_row_sewing_pattern_file_title2), (TextView) v.findViewById(R.id.sewing_supply_row_sewing_pattern_file_title3)};

            editPencil.setOnClickListener(new NoteClickListener(this, 4));
            directoryButton.setOnClickListener(new NoteClickListener(this, 5));
            // The text field uses SwipeLockTouchListener with 1, the property inputs use 0 and
            // fabrics amount fields use 2.
            textField.setOnTouchListener(new SwipeLockTouchListener(this, 1));

            cloudChooseText = (TextView) v.findViewById(R.id.sewing_supply_sewing_pattern_cloud_choose);
            cloudChooseText.setOnClickListener(new NoteClickListener(this, 6));

            fileChooseViewsFinal[0] = (TextView) v.findViewById(R.id.sewing_supply_sewing_pattern_file_choose);
            fileChooseViewsFinal[1] = (TextView) v.findViewById(R.id.sewing_supply_sewing_pattern_file_choose2);
            fileChooseViewsFinal[2] = (TextView) v.findViewById(R.id.sewing_supply_sewing_pattern_file_choose3);

            // Each file row label gets NoteAttachmentClickListener with its index and 0, while
            // photo buttons use the same class with 1.
            try {
                for (int i = 0; i < fileChooseViewsFinal.length; i++) {
                    fileChooseViewsFinal[i].setOnClickListener(new NoteAttachmentClickListener(this, i, 0));
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
                AppResourceHolder.getInstance().logException(new Exception("BugSearch #3"));
            }

            // Rows are only bound here; updateFieldVisibility decides later which are shown.
            patternCategoryRow = (TableRow) v.findViewById(R.id.sewing_supply_row_sewing_pattern_category);
            genderRow = (TableRow) v.findViewById(R.id.sewing_supply_row_gender_category);
            haberdasheryTypeRow = (TableRow) v.findViewById(R.id.sewing_supply_row_haberdashery_type);
            patternNameRow = (TableRow) v.findViewById(R.id.sewing_supply_row_sewing_pattern_name);
            patternDesignerRow = (TableRow) v.findViewById(R.id.sewing_supply_row_sewing_pattern_designer);
            patternTypeRow = (TableRow) v.findViewById(R.id.sewing_supply_row_sewing_pattern_type);
            targetAudienceRow = (TableRow) v.findViewById(R.id.sewing_supply_row_sewing_pattern_target_audience);
            materialAdviceRow = (TableRow) v.findViewById(R.id.sewing_supply_row_sewing_pattern_material_advice);
            patternSizesRow = (TableRow) v.findViewById(R.id.sewing_supply_row_sewing_pattern_sizes);
            formatRow = (TableRow) v.findViewById(R.id.sewing_supply_row_sewing_pattern_format);
            magazineRow = (TableRow) v.findViewById(R.id.sewing_supply_row_sewing_pattern_magazine);
            bookRow = (TableRow) v.findViewById(R.id.sewing_supply_row_sewing_pattern_book);
            magazineInput = (FontedMultiAutoCompleteTextView) v.findViewById(R.id.sewing_supply_sewing_pattern_magazine);
            magazineInput.setAllowEmojis(true);
            bookInput = (FontedMultiAutoCompleteTextView) v.findViewById(R.id.sewing_supply_sewing_pattern_book);
            bookInput.setAllowEmojis(true);
            difficultyRow = (TableRow) v.findViewById(R.id.sewing_supply_row_sewing_pattern_difficulty);
            matchingFabricsBox = (LinearLayout) v.findViewById(R.id.sewing_supply_sewing_pattern_search_matching_fabrics_box);
            TextView findMatchingFabrics = (TextView) v.findViewById(R.id.sewing_supply_sewing_pattern_find_matching_fabrics);
            addFabricsAmountButton = (Button) v.findViewById(R.id.sewing_supply_add_fabrics_amount_button);
            fabricsMaterialRow = (TableRow) v.findViewById(R.id.sewing_supply_row_fabrics_material);
            fabricsTypeRow = (TableRow) v.findViewById(R.id.sewing_supply_row_fabrics_type);
            lengthRow = (TableRow) v.findViewById(R.id.sewing_supply_row_length);
            widthRow = (TableRow) v.findViewById(R.id.sewing_supply_row_width);
            diameterRow = (TableRow) v.findViewById(R.id.sewing_supply_row_diameter);
            textureRow = (TableRow) v.findViewById(R.id.sewing_supply_row_fabrics_texture);
            qualityRow = (TableRow) v.findViewById(R.id.sewing_supply_row_fabrics_quality);
            washedRow = (TableRow) v.findViewById(R.id.sewing_supply_row_fabrics_washed);
            careRow = (TableRow) v.findViewById(R.id.sewing_supply_row_fabrics_care_instructions);
            fileNameRow = (TableRow) v.findViewById(R.id.sewing_supply_row_file_name);
            fileDesignerRow = (TableRow) v.findViewById(R.id.sewing_supply_row_file_designer);
            fileTypeRow = (TableRow) v.findViewById(R.id.sewing_supply_row_file_type);
            fileMotifRow = (TableRow) v.findViewById(R.id.sewing_supply_row_file_motif);
            fileSizeRow = (TableRow) v.findViewById(R.id.sewing_supply_row_file_size_recommendation);
            fileMaterialRow = (TableRow) v.findViewById(R.id.sewing_supply_row_file_material_recommendation);
            fabricsAmountBox = (RelativeLayout) v.findViewById(R.id.sewing_supply_sewing_pattern_fabrics_amount_box);
            fabricsAmountHeaderRow = (TableRow) v.findViewById(R.id.sewing_supply_row_fabrics_amount_header);
            fabricsAmountColumnHeadersRow = (TableRow) v.findViewById(R.id.sewing_supply_row_fabrics_amount_column_headers);
            isPanelRow = (TableRow) v.findViewById(R.id.sewing_supply_row_fabrics_is_panel);
            isBorderRow = (TableRow) v.findViewById(R.id.sewing_supply_row_fabrics_is_border_fabric);
            propertiesHeaderRow = (TableRow) v.findViewById(R.id.sewing_supply_row_properties_header);
            linkedProjectsArea = (LinearLayout) v.findViewById(R.id.sewing_supply_linked_projects_area);
            projectLinksList = (LinearLayout) v.findViewById(R.id.sewing_supply_project_links_list);

            // Magazine and book inputs take no focus, so they are not typed into; touches go to
            // PatternDialogTouchListener with 0 and 1.
            magazineInput.setFocusable(false);
            magazineInput.setOnTouchListener(new PatternDialogTouchListener(this, 0));

            bookInput.setFocusable(false);
            bookInput.setOnTouchListener(new PatternDialogTouchListener(this, 1));

            try {
                // Screens at most 360 dp wide get the shorter linked projects header; widthPixels
                // over density gives dp, so 1080 px at density 3.0 is 360 dp and takes the short
                // text.
                if (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density <= 360.0F) {
                    TextView linkedProjectsHeader = (TextView) v.findViewById(R.id.sewing_supply_project_links_header_bar1);
                    linkedProjectsHeader.setText(R.string.sewing_supply_projects_header_short);
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }

            // Must keep the same three-entry order as fileChooseViewsFinal and fileTitleViews,
            // since all are indexed together.
            fileRows = new TableRow[3];
            fileRows[0] = (TableRow) v.findViewById(R.id.sewing_supply_row_sewing_pattern_file);
            fileRows[1] = (TableRow) v.findViewById(R.id.sewing_supply_row_sewing_pattern_file2);
            fileRows[2] = (TableRow) v.findViewById(R.id.sewing_supply_row_sewing_pattern_file3);

            cloudRow = (TableRow) v.findViewById(R.id.sewing_supply_row_sewing_pattern_cloud);
            weightRow = (TableRow) v.findViewById(R.id.sewing_supply_row_weight);
            amountRow = (TableRow) v.findViewById(R.id.sewing_supply_row_amount);
            colorsRow = (TableRow) v.findViewById(R.id.sewing_supply_row_colors);
            repositoryRow = (TableRow) v.findViewById(R.id.sewing_supply_row_repository);
            boughtAtRow = (TableRow) v.findViewById(R.id.sewing_supply_row_bought_at);
            boughtOnRow = (TableRow) v.findViewById(R.id.sewing_supply_row_bought_on);
            urlRow = (TableRow) v.findViewById(R.id.sewing_supply_row_url);
            priceRow = (TableRow) v.findViewById(R.id.sewing_supply_row_price);

            haberdasheryTypeInput = (FontedMultiAutoCompleteTextView) v.findViewById(R.id.sewing_supply_haberdashery_type);
            haberdasheryTypeInput.setAllowEmojis(true);
            touchViews.add(haberdasheryTypeInput);
            haberdasheryTypeInput.setAdapter(new FontSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.haberdashery_types), 5));
            haberdasheryTypeInput.setTokenizer(new SpaceTokenizer());
            inputViews.add(haberdasheryTypeInput);
            // Keys such as "haberdashery_type" are the note field names read back when restoring;
            // a view is registered only in the modes whose notes carry that field, so other modes
            // never write stored values into it.
            if (mode == 5) {
                fieldsByKey.put("haberdashery_type", haberdasheryTypeInput);
            }

            patternNameInput = (FontedMultiAutoCompleteTextView) v.findViewById(R.id.sewing_supply_sewing_pattern_name);
            touchViews.add(patternNameInput);
            // Pattern name, file name and the main name input get AutoFillFocusListener with 0, 1
            // and 2.
            patternNameInput.setOnFocusChangeListener(new AutoFillFocusListener(this, 0));
            inputViews.add(patternNameInput);
            if (mode == 6) {
                fieldsByKey.put("pattern_name", patternNameInput);
            }

            fileNameInput = (FontedMultiAutoCompleteTextView) v.findViewById(R.id.sewing_supply_file_name);
            fileNameInput.setAllowEmojis(true);
            touchViews.add(fileNameInput);
            fileNameInput.setOnFocusChangeListener(new AutoFillFocusListener(this, 1));
            inputViews.add(fileNameInput);
            if (mode == 7) {
                fieldsByKey.put("file_name", fileNameInput);
            }

            nameInput.setOnFocusChangeListener(new AutoFillFocusListener(this, 2));

            patternDesignerInput = (AutoCompleteTextView) v.findViewById(R.id.sewing_supply_sewing_pattern_designer);
            touchViews.add(patternDesignerInput);
            // The designer input completes whole entries from a filterable adapter without a
            // tokenizer.
            patternDesignerInput.setAdapter(new FilterableSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.sewing_pattern_designer_suggestions), 5));
            inputViews.add(patternDesignerInput);
            if (mode == 6) {
                fieldsByKey.put("pattern_designer", patternDesignerInput);
            }

            fileDesignerInput = (FontedMultiAutoCompleteTextView) v.findViewById(R.id.sewing_supply_file_designer);
            touchViews.add(fileDesignerInput);
            inputViews.add(fileDesignerInput);
            if (mode == 7) {
                fieldsByKey.put("file_designer", fileDesignerInput);
            }

            patternTypeInput = (FontedMultiAutoCompleteTextView) v.findViewById(R.id.sewing_supply_sewing_pattern_type);
            patternTypeInput.setAllowEmojis(true);
            touchViews.add(patternTypeInput);
            patternTypeInput.setAdapter(new FontSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.sewing_pattern_type_suggestions), 5));
            patternTypeInput.setTokenizer(new SpaceTokenizer());
            inputViews.add(patternTypeInput);
            if (mode == 6) {
                fieldsByKey.put("pattern_type", patternTypeInput);
            }

            findMatchingFabrics.setOnClickListener(new NoteClickListener(this, 7));

            addFabricsAmountButton.setOnClickListener(new NoteClickListener(this, 8));

            fileTypeInput = (FontedMultiAutoCompleteTextView) v.findViewById(R.id.sewing_supply_file_type);
            fileTypeInput.setAllowEmojis(true);
            touchViews.add(fileTypeInput);
            fileTypeInput.setAdapter(new FilterableSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.file_type_suggestions), 5));
            fileTypeInput.setTokenizer(new SpaceTokenizer());
            inputViews.add(fileTypeInput);
            if (mode == 7) {
                fieldsByKey.put("file_type", fileTypeInput);
            }

            fileMotifInput = (FontedMultiAutoCompleteTextView) v.findViewById(R.id.sewing_supply_file_motif);
            fileMotifInput.setAllowEmojis(true);
            touchViews.add(fileMotifInput);
            inputViews.add(fileMotifInput);
            if (mode == 7) {
                fieldsByKey.put("file_motif", fileMotifInput);
            }

            fileSizeInput = (FontedMultiAutoCompleteTextView) v.findViewById(R.id.sewing_supply_file_size_recommendation);
            fileSizeInput.setAllowEmojis(true);
            touchViews.add(fileSizeInput);
            inputViews.add(fileSizeInput);
            if (mode == 7) {
                fieldsByKey.put("file_sizes", fileSizeInput);
            }

            fileMaterialInput = (FontedMultiAutoCompleteTextView) v.findViewById(R.id.sewing_supply_file_material_recommendation);
            fileMaterialInput.setAllowEmojis(true);
            touchViews.add(fileMaterialInput);
            fileMaterialInput.setAdapter(new FilterableSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.file_material_suggestions), 5));
            fileMaterialInput.setTokenizer(new SpaceTokenizer());
            inputViews.add(fileMaterialInput);
            if (mode == 7) {
                fieldsByKey.put("file_material", fileMaterialInput);
            }

            targetAudienceInput = (FontedMultiAutoCompleteTextView) v.findViewById(R.id.sewing_supply_sewing_pattern_target_audience);
            targetAudienceInput.setAllowEmojis(true);
            touchViews.add(targetAudienceInput);
            targetAudienceInput.setAdapter(new FontSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.target_audience_suggestions), 5));
            targetAudienceInput.setTokenizer(new SpaceTokenizer());
            inputViews.add(targetAudienceInput);
            if (mode == 6) {
                fieldsByKey.put("pattern_target", targetAudienceInput);
            }

            materialAdviceInput = (FontedMultiAutoCompleteTextView) v.findViewById(R.id.sewing_supply_sewing_pattern_material_advice);
            materialAdviceInput.setAllowEmojis(true);
            touchViews.add(materialAdviceInput);
            materialAdviceInput.setAdapter(new FontSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.fabric_type_suggestions), 5));
            materialAdviceInput.setTokenizer(new SpaceTokenizer());
            inputViews.add(materialAdviceInput);
            if (mode == 6) {
                fieldsByKey.put("pattern_material", materialAdviceInput);
            }

            patternSizesInput = (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.sewing_supply_sewing_pattern_sizes);
            patternSizesInput.setAllowEmojis(true);
            touchViews.add(patternSizesInput);
            inputViews.add(patternSizesInput);
            if (mode == 6) {
                fieldsByKey.put("pattern_sizes", patternSizesInput);
            }

            formatInput = (FontedAutoCompleteTextView) v.findViewById(R.id.sewing_supply_sewing_pattern_format);
            touchViews.add(formatInput);
            String[] formatSuggestions = getResources().getStringArray(R.array.sewing_pattern_format_suggestions);
            formatInput.setAdapter(new FontSpinnerAdapter(getActivity(), formatSuggestions, 5));
            // Format changes go through PatternFormatWatcher; focus on format and difficulty goes
            // to FocusDropdownListener with 0 and 1.
            formatInput.addTextChangedListener(new PatternFormatWatcher(this));
            formatInput.setOnFocusChangeListener(new FocusDropdownListener(this, 0));
            inputViews.add(formatInput);
            if (mode == 6) {
                fieldsByKey.put("pattern_format", formatInput);
            }

            difficultyInput = (FontedMultiAutoCompleteTextView) v.findViewById(R.id.sewing_supply_sewing_pattern_difficulty);
            difficultyInput.setAllowEmojis(true);
            touchViews.add(difficultyInput);
            difficultyInput.setAdapter(new FontSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.sewing_pattern_difficulty_suggestions), 5));
            difficultyInput.setTokenizer(new SpaceTokenizer());
            difficultyInput.setOnFocusChangeListener(new FocusDropdownListener(this, 1));
            inputViews.add(difficultyInput);
            if (mode == 6) {
                fieldsByKey.put("pattern_difficulty", difficultyInput);
            }

            fabricsTypeInput = (FontedMultiAutoCompleteTextView) v.findViewById(R.id.sewing_supply_fabrics_type);
            fabricsTypeInput.setAllowEmojis(true);
            touchViews.add(fabricsTypeInput);
            fabricsTypeInput.setAdapter(new FontSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.fabric_type_suggestions), 5));
            fabricsTypeInput.setTokenizer(new SpaceTokenizer());
            inputViews.add(fabricsTypeInput);
            if (mode == 4) {
                fieldsByKey.put("fabrics_type", fabricsTypeInput);
            }

            fabricsMaterialInput = (FontedMultiAutoCompleteTextView) v.findViewById(R.id.sewing_supply_fabrics_material);
            fabricsMaterialInput.setAllowEmojis(true);
            touchViews.add(fabricsMaterialInput);
            fabricsMaterialInput.setAdapter(new FontSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.fabrics_material_suggestions), 5));
            fabricsMaterialInput.setTokenizer(new SpaceTokenizer());
            inputViews.add(fabricsMaterialInput);
            if (mode == 4) {
                fieldsByKey.put("fabrics_material", fabricsMaterialInput);
            }

            colorsInput = (FontedMultiAutoCompleteTextView) v.findViewById(R.id.sewing_supply_colors);
            colorsInput.setAllowEmojis(true);
            touchViews.add(colorsInput);
            colorsInput.setAdapter(new FontSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.color_suggestions), 5));
            colorsInput.setTokenizer(new SpaceTokenizer());
            inputViews.add(colorsInput);
            // Colors belong to both fabrics and haberdashery notes.
            if (mode == 4) {
                fieldsByKey.put("colors", colorsInput);
            } else if (mode == 5) {
                fieldsByKey.put("colors", colorsInput);
            }

            textureInput = (FontedMultiAutoCompleteTextView) v.findViewById(R.id.sewing_supply_fabrics_texture);
            textureInput.setAllowEmojis(true);
            touchViews.add(textureInput);
            textureInput.setAdapter(new FontSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.texture_suggestions), 5));
            textureInput.setTokenizer(new SpaceTokenizer());
            inputViews.add(textureInput);
            if (mode == 4) {
                fieldsByKey.put("fabrics_texture", textureInput);
            }

            qualityInput = (FontedMultiAutoCompleteTextView) v.findViewById(R.id.sewing_supply_fabrics_quality);
            qualityInput.setAllowEmojis(true);
            touchViews.add(qualityInput);
            qualityInput.setAdapter(new FontSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.fabrics_quality_suggestions), 5));
            qualityInput.setTokenizer(new SpaceTokenizer());
            inputViews.add(qualityInput);
            if (mode == 4) {
                fieldsByKey.put("fabrics_quality", qualityInput);
            }

            lengthInput = (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.sewing_supply_length);
            touchViews.add(lengthInput);
            inputViews.add(lengthInput);
            if (mode == 4) {
                fieldsByKey.put("length", lengthInput);
                // Length has a unit spinner beside it, so it also goes into unitFieldsByKey.
                unitFieldsByKey.put("length", lengthInput);
            } else if (mode == 5) {
                fieldsByKey.put("length", lengthInput);
                unitFieldsByKey.put("length", lengthInput);
            }

            priceInput = (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.sewing_supply_price);
            touchViews.add(priceInput);
            inputViews.add(priceInput);
            // Price and currency are registered in all four sewing modes; text notes get neither.
            if (mode == 4) {
                fieldsByKey.put("price", priceInput);
                unitFieldsByKey.put("price", priceInput);
            } else if (mode == 5) {
                fieldsByKey.put("price", priceInput);
                unitFieldsByKey.put("price", priceInput);
            } else if (mode == 6) {
                fieldsByKey.put("price", priceInput);
                unitFieldsByKey.put("price", priceInput);
            } else if (mode == 7) {
                fieldsByKey.put("price", priceInput);
                unitFieldsByKey.put("price", priceInput);
            }

            // The URL input is not in touchViews, so instead of the swipe lock listener it gets
            // PatternDialogTouchListener with 2 and shows text through PlainTransformation.
            urlInput = (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.sewing_supply_url);
            urlInput.setTransformationMethod(new PlainTransformation());
            urlInput.addTextChangedListener(new InputTextWatcher(4, this));
            urlInput.setOnTouchListener(new PatternDialogTouchListener(this, 2));
            inputViews.add(urlInput);
            if (mode == 4) {
                fieldsByKey.put("url", urlInput);
            } else if (mode == 5) {
                fieldsByKey.put("url", urlInput);
            } else if (mode == 6) {
                fieldsByKey.put("url", urlInput);
            } else if (mode == 7) {
                fieldsByKey.put("url", urlInput);
            }

            widthInput = (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.sewing_supply_width);
            touchViews.add(widthInput);
            inputViews.add(widthInput);
            if (mode == 4) {
                fieldsByKey.put("width", widthInput);
                unitFieldsByKey.put("width", widthInput);
            } else if (mode == 5) {
                fieldsByKey.put("width", widthInput);
                unitFieldsByKey.put("width", widthInput);
            }

            diameterInput = (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.sewing_supply_diameter);
            touchViews.add(diameterInput);
            inputViews.add(diameterInput);
            // Diameter is a haberdashery field only.
            if (mode == 5) {
                fieldsByKey.put("diameter", diameterInput);
                unitFieldsByKey.put("diameter", diameterInput);
            }

            weightInfoText = (TextView) v.findViewById(R.id.sewing_supply_weight_additional_info);

            weightInput = (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.sewing_supply_weight);
            touchViews.add(weightInput);
            inputViews.add(weightInput);
            if (mode == 4) {
                fieldsByKey.put("weight", weightInput);
                unitFieldsByKey.put("weight", weightInput);
            } else if (mode == 5) {
                fieldsByKey.put("weight", weightInput);
                unitFieldsByKey.put("weight", weightInput);
            }

            amountInput = (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.sewing_supply_amount);
            touchViews.add(amountInput);
            inputViews.add(amountInput);
            if (mode == 4) {
                fieldsByKey.put("amount", amountInput);
            } else if (mode == 5) {
                fieldsByKey.put("amount", amountInput);
            }

            repositoryInput = (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.sewing_supply_repository);
            repositoryInput.setAllowEmojis(true);
            touchViews.add(repositoryInput);
            inputViews.add(repositoryInput);
            if (mode == 4) {
                fieldsByKey.put("repository", repositoryInput);
            } else if (mode == 5) {
                fieldsByKey.put("repository", repositoryInput);
            } else if (mode == 6) {
                fieldsByKey.put("repository", repositoryInput);
            }

            boughtAtInput = (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.sewing_supply_bought_at);
            boughtAtInput.setAllowEmojis(true);
            touchViews.add(boughtAtInput);
            inputViews.add(boughtAtInput);
            if (mode == 4) {
                fieldsByKey.put("bought_at", boughtAtInput);
            } else if (mode == 5) {
                fieldsByKey.put("bought_at", boughtAtInput);
            }

            boughtOnInput = (NoMultipleWhitespacesNoIllegalEditText) v.findViewById(R.id.sewing_supply_bought_on);
            boughtOnInput.setAllowEmojis(true);
            touchViews.add(boughtOnInput);
            inputViews.add(boughtOnInput);
            if (mode == 4) {
                fieldsByKey.put("bought_on", boughtOnInput);
            } else if (mode == 5) {
                fieldsByKey.put("bought_on", boughtOnInput);
            }

            // setupDateField is only applied in modes 4 and 5.
            if (mode == 4 || mode == 5) {
                AppUtils.getInstance().setupDateField(boughtOnInput, getActivity(), true, false, true, false, true);
            }

            // The washed checkbox is held only locally; restoring reaches it through fieldsByKey
            // in mode 4.
            CheckBox checkBoxWashed = (CheckBox) v.findViewById(R.id.sewing_supply_fabrics_washed);
            touchViews.add(checkBoxWashed);
            inputViews.add(checkBoxWashed);
            if (mode == 4) {
                fieldsByKey.put("fabrics_washed", checkBoxWashed);
            }

            isPanelCheck = (CheckBox) v.findViewById(R.id.sewing_supply_fabrics_is_panel);
            touchViews.add(isPanelCheck);
            inputViews.add(isPanelCheck);
            if (mode == 4) {
                fieldsByKey.put("is_panel", isPanelCheck);
            }

            isBorderCheck = (CheckBox) v.findViewById(R.id.sewing_supply_fabrics_is_border_fabric);
            touchViews.add(isBorderCheck);
            inputViews.add(isBorderCheck);
            if (mode == 4) {
                fieldsByKey.put("is_border_fabric", isBorderCheck);
            }

            careSelectText = (TextView) v.findViewById(R.id.sewing_supply_fabrics_care_instructions_select);

            careImages[0] = (ImageView) v.findViewById(R.id.sewing_supply_fabrics_care_instructions_1);
            careImages[1] = (ImageView) v.findViewById(R.id.sewing_supply_fabrics_care_instructions_2);
            careImages[2] = (ImageView) v.findViewById(R.id.sewing_supply_fabrics_care_instructions_3);
            careImages[3] = (ImageView) v.findViewById(R.id.sewing_supply_fabrics_care_instructions_4);
            careImages[4] = (ImageView) v.findViewById(R.id.sewing_supply_fabrics_care_instructions_5);

            // Initial care symbols; updateCareInstructionImages replaces them from chosen items or
            // hides them when none are chosen.
            Glide.with(this).load(R.drawable.ci_08).into(careImages[0]);
            Glide.with(this).load(R.drawable.ci_16).into(careImages[1]);
            Glide.with(this).load(R.drawable.ci_35).into(careImages[2]);
            Glide.with(this).load(R.drawable.ci_44).into(careImages[3]);
            Glide.with(this).load(R.drawable.ci_04).into(careImages[4]);

            // One listener instance serves the prompt and all five care images.
            NoteClickListener listener = new NoteClickListener(this, 1);
            careSelectText.setOnClickListener(listener);
            careImages[0].setOnClickListener(listener);
            careImages[1].setOnClickListener(listener);
            careImages[2].setOnClickListener(listener);
            careImages[3].setOnClickListener(listener);
            careImages[4].setOnClickListener(listener);

            // Length, width and diameter spinners share one adapter built from the lengthUnits
            // labels, so all three list the same units in the same order.
            ArrayAdapter lengthUnitAdapter = new FontSpinnerAdapter(getActivity(), (String[]) lengthUnits.keySet().toArray(new String[lengthUnits.size()]));
            lengthUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            AppCompatSpinner lengthUnitInput = (AppCompatSpinner) v.findViewById(R.id.sewing_supply_length_unit);
            touchViews.add(lengthUnitInput);
            lengthUnitInput.setAdapter(lengthUnitAdapter);
            if (mode == 4) {
                fieldsByKey.put("length_unit", lengthUnitInput);
            } else if (mode == 5) {
                fieldsByKey.put("length_unit", lengthUnitInput);
                try {
                    // Haberdashery preselects position 1 for length and width and position 2 for
                    // diameter, in the order of getUnitMap(m(), true). Any exception from
                    // setSelection is ignored. Note values restored later override these defaults.
                    lengthUnitInput.setSelection(1);
                } catch (Exception e) {}
            }

            AppCompatSpinner widthUnitInput = (AppCompatSpinner) v.findViewById(R.id.sewing_supply_width_unit);
            touchViews.add(widthUnitInput);
            widthUnitInput.setAdapter(lengthUnitAdapter);
            if (mode == 4) {
                fieldsByKey.put("width_unit", widthUnitInput);
            } else if (mode == 5) {
                fieldsByKey.put("width_unit", widthUnitInput);
                try {
                    widthUnitInput.setSelection(1);
                } catch (Exception e) {}
            }

            // Diameter preselects position 2 in haberdashery, unlike length and width at position
            // 1.
            AppCompatSpinner diameterUnitInput = (AppCompatSpinner) v.findViewById(R.id.sewing_supply_diameter_unit);
            touchViews.add(diameterUnitInput);
            diameterUnitInput.setAdapter(lengthUnitAdapter);
            if (mode == 5) {
                fieldsByKey.put("diameter_unit", diameterUnitInput);
                try {
                    diameterUnitInput.setSelection(2);
                } catch (Exception e) {}
            }

            // Weight unit labels in the order chosen above.
            ArrayAdapter weightUnitAdapter = new FontSpinnerAdapter(getActivity(), (String[]) weightUnits.keySet().toArray(new String[weightUnits.size()]));
            weightUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            AppCompatSpinner weightUnitInput = (AppCompatSpinner) v.findViewById(R.id.sewing_supply_weight_unit);
            touchViews.add(weightUnitInput);
            weightUnitInput.setAdapter(weightUnitAdapter);
            if (mode == 4) {
                fieldsByKey.put("weight_unit", weightUnitInput);
            } else if (mode == 5) {
                fieldsByKey.put("weight_unit", weightUnitInput);
            }

            ArrayAdapter currencyAdapter = new FontSpinnerAdapter(getActivity(), (String[]) currencyMap.keySet().toArray(new String[currencyMap.size()]));
            currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            AppCompatSpinner priceCurrencyInput = (AppCompatSpinner) v.findViewById(R.id.sewing_supply_price_currency);
            touchViews.add(priceCurrencyInput);
            priceCurrencyInput.setAdapter(currencyAdapter);
            // Currency belongs to every mode except text notes.
            if (mode == 4) {
                fieldsByKey.put("currency", priceCurrencyInput);
            } else if (mode == 5) {
                fieldsByKey.put("currency", priceCurrencyInput);
            } else if (mode == 6) {
                fieldsByKey.put("currency", priceCurrencyInput);
            } else if (mode == 7) {
                fieldsByKey.put("currency", priceCurrencyInput);
            }

            // Every field collected in touchViews gets the same SwipeLockTouchListener(this, 0).
            // Fields added after this point need their own listener, as addFabricsAmountRow does.
            for (View singleInput : touchViews) {
                singleInput.setOnTouchListener(new SwipeLockTouchListener(this, 0));
            }

            // The arguments are read here without a null check, so they must be set, as
            // newInstance does. initialDir is taken only when non-empty.
            noProjectLinking = getArguments().containsKey("noProjectLinking") && getArguments().getBoolean("noProjectLinking");

            if (getArguments().containsKey("initialDir") && !TextUtils.isEmpty(getArguments().getString("initialDir"))) {
                initialDir = getArguments().getString("initialDir");
            }

            // No noteId means a new note, which stays in edit mode; a sewing pattern starts with
            // one empty fabrics amount row.
            if (!getArguments().containsKey("noteId")) {
                if (mode == 6) {
                    addFabricsAmountRow(null);
                }
            } else {
                // An existing note opens in view mode, and swiping is turned back on through l
                // when attached.
                noteId = getArguments().getString("noteId");
                editModeFlag = false;

                if (l != null) {
                    l.setSwipeEnabled(true);
                }

                // The note is looked up by id in SyncManager's notes.
                Note note = (Note) SyncManager.getInstance().getNotes().get(noteId);
                this.note = note;

                // The note's directory replaces any initialDir from the arguments.
                initialDir = note.getDirectory();

                // updateCreatedDate reads this.note, so the assignment above must come first.
                updateCreatedDate();

                // A null text shows as empty.
                if (note.getText() != null) {
                    textField.setText(note.getText());
                } else {
                    textField.setText("");
                }

                nameInput.setText(note.getName());

                // The header shows the name, followed by the archived mark for archived notes.
                headerText.setText(note.getName() + (note.isArchived() ? " " + getString(R.string.archived_mark) : ""));

                if (note instanceof TextNote) {
                    // the text field is filled already
                } else if (note instanceof HaberdasherySewingSupply) {
                    // Haberdashery values come from getFieldValue, fabrics values from
                    // getFormattedField, and pattern and file values from getField; the view
                    // handling is the same for all.
                    HaberdasherySewingSupply noteTyped = (HaberdasherySewingSupply) note;
                    for (String key : fieldsByKey.keySet()) {
                        try {
                            // Empty values leave the view as preset, so an empty stored unit keeps
                            // the spinner's default. A spinner is set only when unitLabels
                            // contains the stored value: the value is turned back into its label
                            // and that label's position is selected, and position -1 is skipped. A
                            // checkbox is checked only for "1". A failing key is logged and the
                            // loop goes on.
                            if (!TextUtils.isEmpty(noteTyped.getFieldValue(key))) {
                                View v2 = fieldsByKey.get(key);
                                if (v2 instanceof EditText) {
                                    ((EditText) fieldsByKey.get(key)).setText(noteTyped.getFieldValue(key));
                                } else if (v2 instanceof AppCompatSpinner) {
                                    if (unitLabels.containsValue(noteTyped.getFieldValue(key))) {
                                        int position = AppUtils.getInstance().getSpinnerPosition((AppCompatSpinner) v2,
                                                AppUtils.getInstance().getKeyForValue(unitLabels, noteTyped.getFieldValue(key)));
                                        if (position > -1) {
                                            ((AppCompatSpinner) v2).setSelection(position);
                                        }
                                    }
                                } else if (v2 instanceof CheckBox) {
                                    if (noteTyped.getFieldValue(key).equals("1")) {
                                        ((CheckBox) v2).setChecked(true);
                                    } else {
                                        ((CheckBox) v2).setChecked(false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }
                } else if (note instanceof FabricsSewingSupply) {
                    FabricsSewingSupply noteTyped = (FabricsSewingSupply) note;
                    for (String key : fieldsByKey.keySet()) {
                        try {
                            if (!TextUtils.isEmpty(noteTyped.getFormattedField(key))) {
                                View v2 = fieldsByKey.get(key);
                                if (v2 instanceof EditText) {
                                    ((EditText) fieldsByKey.get(key)).setText(noteTyped.getFormattedField(key));
                                } else if (v2 instanceof AppCompatSpinner) {
                                    if (unitLabels.containsValue(noteTyped.getFormattedField(key))) {
                                        int position = AppUtils.getInstance().getSpinnerPosition((AppCompatSpinner) v2,
                                                AppUtils.getInstance().getKeyForValue(unitLabels, noteTyped.getFormattedField(key)));
                                        if (position > -1) {
                                            ((AppCompatSpinner) v2).setSelection(position);
                                        }
                                    }
                                } else if (v2 instanceof CheckBox) {
                                    if (noteTyped.getFormattedField(key).equals("1")) {
                                        ((CheckBox) v2).setChecked(true);
                                    } else {
                                        ((CheckBox) v2).setChecked(false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }
                    // Care instructions are taken from the note and drawn at once.
                    chosenItems = noteTyped.getCareInstructions();
                    updateCareInstructionImages();
                } else if (note instanceof SewingPatternSewingSupply) {
                    SewingPatternSewingSupply noteTyped = (SewingPatternSewingSupply) note;
                    // Gender and piece type set their texts and icons here, before populateFields
                    // decides which rows show.
                    setGender(noteTyped.getGender());
                    setPieceType(noteTyped.getCategory());

                    // Magazine and book texts are rebuilt from their stored parts.
                    setMagazineText(noteTyped.getField("pattern_magazine"), noteTyped.getField("pattern_mag_edition"), noteTyped.getField("pattern_mag_year"));
                    setBookText(noteTyped.getField("pattern_book_title"), noteTyped.getField("pattern_book_author"));

                    // A stored cloud file shows its name, or the unknown-name text when the name
                    // is empty.
                    if (noteTyped.getCloudFile() != null) {
                        fileUri = noteTyped.getCloudFile();
                        fileName = noteTyped.getCloudFileName();
                        fileSourceType = noteTyped.getCloudFileType();
                        cloudChooseText.setText(TextUtils.isEmpty(noteTyped.getCloudFileName()) ? getString(R.string.sewing_supply_fabrics_file_name_unknown) : noteTyped.getCloudFileName());
                    }

                    try {
                        // fileExists may give null; only an explicit false shows the name inside
                        // the missing-file text, while null and true show the plain name.
                        for (int i = 0; i < fileUris.length; i++) {
                            if (noteTyped.getFileUri(getActivity(), i) != null) {
                                fileUris[i] = noteTyped.getFileUri(getActivity(), i);
                                fileNames[i] = noteTyped.getFabricsFileName(getActivity(), i);
                                Boolean exists = AppUtils.getInstance().fileExists(getActivity(), ((SewingPatternSewingSupply) this.note).getFileUri(getActivity(), i));
                                if (!(exists != null && !exists.booleanValue())) {
                                    fileChooseViewsFinal[i].setText(fileNames[i]);
                                } else {
                                    fileChooseViewsFinal[i].setText(String.format(getString(R.string.sewing_supply_file_missing), fileNames[i]));
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                        AppResourceHolder.getInstance().logException(new Exception("BugSearch #5"));
                    }

                    // Each required fabrics entry becomes a row; entries that are not four strings
                    // are dropped by addFabricsAmountRow.
                    LinkedList extraRowsData = noteTyped.getRequiredFabrics();
                    if (extraRowsData != null && extraRowsData.size() > 0) {
                        Iterator iterator = extraRowsData.iterator();
                        while (iterator.hasNext()) {
                            addFabricsAmountRow((String[]) iterator.next());
                        }
                    }

                    // The generic fields are restored after the fabrics rows; a failing key is
                    // logged without stopping the others.
                    for (String key : fieldsByKey.keySet()) {
                        try {
                            if (!TextUtils.isEmpty(noteTyped.getField(key))) {
                                View v2 = fieldsByKey.get(key);
                                if (v2 instanceof EditText) {
                                    ((EditText) fieldsByKey.get(key)).setText(noteTyped.getField(key));
                                } else if (v2 instanceof AppCompatSpinner) {
                                    if (unitLabels.containsValue(noteTyped.getField(key))) {
                                        int position = AppUtils.getInstance().getSpinnerPosition((AppCompatSpinner) v2,
                                                AppUtils.getInstance().getKeyForValue(unitLabels, noteTyped.getField(key)));
                                        if (position > -1) {
                                            ((AppCompatSpinner) v2).setSelection(position);
                                        }
                                    }
                                } else if (v2 instanceof CheckBox) {
                                    if (noteTyped.getField(key).equals("1")) {
                                        ((CheckBox) v2).setChecked(true);
                                    } else {
                                        ((CheckBox) v2).setChecked(false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }
                } else if (note instanceof FileSewingSupply) {
                    // File notes restore the cloud file and attachments with the same rules as
                    // sewing patterns, through their own getters.
                    FileSewingSupply noteTyped = (FileSewingSupply) note;
                    if (noteTyped.getCloudFileUri() != null) {
                        fileUri = noteTyped.getCloudFileUri();
                        fileName = noteTyped.getCloudFileName();
                        fileSourceType = noteTyped.getCloudFileType();
                        cloudChooseText.setText(TextUtils.isEmpty(noteTyped.getCloudFileName()) ? getString(R.string.sewing_supply_fabrics_file_name_unknown) : noteTyped.getCloudFileName());
                    }

                    try {
                        for (int i = 0; i < fileUris.length; i++) {
                            if (noteTyped.getFileUri(getActivity(), i) != null) {
                                fileUris[i] = noteTyped.getFileUri(getActivity(), i);
                                fileNames[i] = noteTyped.getFileName(getActivity(), i);
                                Boolean exists = AppUtils.getInstance().fileExists(getActivity(), ((FileSewingSupply) this.note).getFileUri(getActivity(), i));
                                if (!(exists != null && !exists.booleanValue())) {
                                    fileChooseViewsFinal[i].setText(fileNames[i]);
                                } else {
                                    fileChooseViewsFinal[i].setText(String.format(getString(R.string.sewing_supply_file_missing), fileNames[i]));
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                        AppResourceHolder.getInstance().logException(new Exception("BugSearch #6"));
                    }

                    for (String key : fieldsByKey.keySet()) {
                        try {
                            if (!TextUtils.isEmpty(noteTyped.getField(key))) {
                                View v2 = fieldsByKey.get(key);
                                if (v2 instanceof EditText) {
                                    ((EditText) fieldsByKey.get(key)).setText(noteTyped.getField(key));
                                } else if (v2 instanceof AppCompatSpinner) {
                                    if (unitLabels.containsValue(noteTyped.getField(key))) {
                                        int position = AppUtils.getInstance().getSpinnerPosition((AppCompatSpinner) v2,
                                                AppUtils.getInstance().getKeyForValue(unitLabels, noteTyped.getField(key)));
                                        if (position > -1) {
                                            ((AppCompatSpinner) v2).setSelection(position);
                                        }
                                    }
                                } else if (v2 instanceof CheckBox) {
                                    if (noteTyped.getField(key).equals("1")) {
                                        ((CheckBox) v2).setChecked(true);
                                    } else {
                                        ((CheckBox) v2).setChecked(false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }
                } else {
                    // Any other note type ends here; the outer catch logs it and finishes the
                    // activity.
                    throw new IllegalArgumentException("This is not a sewing supply!");
                }

                // Photos are loaded into the slots with the main image shown; then the weight hint
                // is computed from the stored fields.
                loadNoteImages(note, true);
                updateWeightInfo(note);

                // Archived notes hide the pencil and its label, so no edit control is offered.
                if (note.isArchived()) {
                    editPencil.setVisibility(View.GONE);
                    editPencilWord.setVisibility(View.GONE);
                }
            }

            // Runs for new and existing notes alike and applies editModeFlag to the whole screen.
            populateFields();

            return v;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            getActivity().finish();
            return null;
        }
    }

    // Drops the host references taken in onAttach, so code reading l or noteListCallback must
    // allow null.
    @Override
    public final void onDetach() {
        super.onDetach();
        l = null;
        noteListCallback = null;
    }

    // Creates a target file for the selected slot and asks a camera app to write into it; the
    // result under requestCamera then hands that file to ManipulateImageActivity.
    // selectedImageIndex is unboxed here, so it must be set.
    public final void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            // Below API 24 a file URI in the external cache dir is passed; from API 24 on a file
            // URI handed to another app throws, so a FileProvider content URI for a temp file in
            // the app's external pictures dir is used.
            if (Build.VERSION.SDK_INT < 24) {
                int index = selectedImageIndex;
                File externalCacheDir = getActivity().getExternalCacheDir();
                String name = AppUtils.getInstance().randomString(20, true) + ".jpg";
                imageFiles[index] = new File(externalCacheDir, name);
                imageFiles[selectedImageIndex.intValue()].deleteOnExit();
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFiles[selectedImageIndex.intValue()]));
            } else {
                // createTempFile adds random digits between the "nim-" time prefix and ".jpg", so
                // names do not collide.
                imageFiles[selectedImageIndex.intValue()] = File.createTempFile("nim-" + System.currentTimeMillis(), ".jpg",
                        getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                imageFiles[selectedImageIndex.intValue()].deleteOnExit();
                // The authority passed is PreloadDefaults.keyPrefixF, which has to match a
                // FileProvider declared for the app or getUriForFile throws.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(getActivity(), PreloadDefaults.keyPrefixF, imageFiles[selectedImageIndex.intValue()]));
            }

            // Only SecurityException is caught here; ActivityNotFoundException, raised when no
            // camera app exists, reaches the outer catch and shows its own toast.
            try {
                startActivityForResult(cameraIntent, requestCamera);
            } catch (SecurityException e) {
                AppResourceHolder.getInstance().logException(e);
                Toast.makeText(getActivity(), R.string.camera_permission_denied, Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.camera_app_not_found, Toast.LENGTH_LONG).show();
            AppResourceHolder.getInstance().logException(e);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    // Returns the first slot with no file, or null when all slots are full. A feature limit of 0
    // gives null as soon as slot 0 holds a file, whatever the other slots hold.
    public final Integer findFreeImageSlot() {
        int imageLimit = SyncManager.getInstance().getFeatureLimit();
        if (imageLimit == 0 && imageFiles[0] != null) {
            return null;
        }

        try {
            for (int i = 0; i < imageFiles.length; i++) {
                if (imageFiles[i] == null) {
                    return i;
                }
            }
            return null;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            AppResourceHolder.getInstance().logException(new Exception("BugSearch #7"));
        }

        return null;
    }

    // Stores the buttons and sizes every per-slot array to the button count, all slots empty.
    // Request codes run upward from 1643, so ten buttons get 1643 to 1652, which onActivityResult
    // maps back to indexes. Each button gets NoteAttachmentClickListener with its index and 1.
    public final void loadImageButtons(ImageButton[] imageButtons) {
        this.imageButtons = imageButtons;
        imagePathsById = new HashMap<>();

        imageRequestCodes = new int[imageButtons.length];
        int requestCode = 1643;
        try {
            for (int i = 0; i < imageButtons.length; i++) {
                imageRequestCodes[i] = requestCode;
                requestCode++;
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            AppResourceHolder.getInstance().logException(new Exception("BugSearch #10"));
        }

        imageFiles = new File[imageButtons.length];
        try {
            for (int i = 0; i < imageButtons.length; i++) {
                imageFiles[i] = null;
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            AppResourceHolder.getInstance().logException(new Exception("BugSearch #11"));
        }

        imagePaths = new String[imageButtons.length];
        try {
            for (int i = 0; i < imageButtons.length; i++) {
                imagePaths[i] = null;
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            AppResourceHolder.getInstance().logException(new Exception("BugSearch #12"));
        }

        imageUris = new Uri[imageButtons.length];
        try {
            for (int i = 0; i < imageButtons.length; i++) {
                imageUris[i] = null;
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            AppResourceHolder.getInstance().logException(new Exception("BugSearch #13"));
        }

        try {
            for (int i = 0; i < imageButtons.length; i++) {
                imageButtons[i].setOnClickListener(new NoteAttachmentClickListener(this, i, 1));
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            AppResourceHolder.getInstance().logException(new Exception("BugSearch #14"));
        }
    }

    // Loads the note's photos into slots from 0 up, skipping any whose file cannot be found, then
    // shows the main photo and warns about missing ones. A note without photos only has the strip
    // redrawn.
    public final void loadNoteImages(Note note, boolean showMainImage) {
        if (note.getPhotos() != null && note.getPhotos().size() > 0) {
            ArrayList<Integer> pictureIdsNotLoaded = new ArrayList<>();

            // The main photo is looked up with getPhotoFile(id, false, false) first and with (id,
            // true, false) when that gives null; each photo below uses the same fallback.
            File mainPictureFile = SyncManager.getInstance().getPhotoFile(note.getMainPhoto(), false, false);
            if (mainPictureFile == null) {
                mainPictureFile = SyncManager.getInstance().getPhotoFile(note.getMainPhoto(), true, false);
                if (mainPictureFile != null && note.getMainPhoto() != null) {
                    note.getMainPhoto().intValue();
                }
            }

            int location = 0;
            for (Integer currentPictureId : (ArrayList<Integer>) note.getPhotos()) {
                File imageFile = SyncManager.getInstance().getPhotoFile(currentPictureId, false, false);
                if (imageFile == null) {
                    imageFile = SyncManager.getInstance().getPhotoFile(currentPictureId, true, false);
                    if (imageFile != null) {
                        currentPictureId.intValue();
                    }
                }

                // A missing file takes no slot, so loaded photos stay packed from slot 0. Only ids
                // above 0 count as missing for the warning.
                if (imageFile == null || !imageFile.exists() || !imageFile.isFile()) {
                    if (currentPictureId.intValue() > 0) {
                        pictureIdsNotLoaded.add(currentPictureId);
                    }
                    continue;
                }

                // Clearing first cancels any pending Glide load for the button before the new one
                // starts.
                Glide.with(getActivity()).clear(imageButtons[location]);
                Glide.with(getActivity()).load(imageFile).apply(RequestOptions.centerCropTransform()).into(imageButtons[location]);
                imageFiles[location] = imageFile;
                // The md5 value is kept per slot for duplicate checks and per picture id in
                // imagePathsById.
                imagePaths[location] = AppUtils.getInstance().md5OfFile(imageFile.getAbsolutePath());
                imagePathsById.put(currentPictureId, imagePaths[location]);
                location++;

                // Photos past the number of buttons are left out.
                if (location >= imageButtons.length) {
                    break;
                }
            }

            // mainPictureFile may still be null; updateMainImage(null) then keeps or picks the
            // main image from the slots.
            if (showMainImage && location > 0) {
                updateMainImage(mainPictureFile);
            }

            // The warning goes through the host, which is cast to SwipableNotesActivity.
            if (pictureIdsNotLoaded.size() > 0) {
                if (noteListCallback != null) {
                    ((SwipableNotesActivity) noteListCallback).showMissingPhotosWarning(false);
                }
            }
        }

        // Runs even for notes without photos, so the strip always matches imageFiles.
        updateImageSlots();
    }

    // Closes the screen. In edit mode a non-cancelable dialog asks first, its no and yes actions
    // going to NoteDialogActionListener 0 and 1; in view mode the note id goes back as
    // "identifier" with RESULT_OK and the activity finishes. Without an activity it throws,
    // leaving the caller to handle it.
    public final void tryClose() throws Exception {
        if (getActivity() == null) {
            throw new Exception();
        }
        if (editModeFlag) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getContext());
            alertDialogBuilder.setTitle(R.string.editing_warning_title);
            alertDialogBuilder.setMessage(R.string.editing_warning_text);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setNegativeButton(R.string.no_button, new NoteDialogActionListener(this, 0));
            alertDialogBuilder.setPositiveButton(R.string.yes_button, new NoteDialogActionListener(this, 1));
            alertDialogBuilder.show();
        } else {
            if (noteId != null) {
                Intent intent = new Intent();
                intent.putExtra("identifier", noteId);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }

            getActivity().finish();
        }
    }

    // Starts editing the first queued gallery URI in the first free slot; its result returns
    // through onActivityResult, which calls this again until the queue is empty. When no slot is
    // free nothing is started. The slots are redrawn in every case through finally.
    public final void processNextImage() {
        try {
            ArrayList<Uri> pending = pendingImageUris;
            if (pending != null && pending.size() > 0) {
                Integer slot = findFreeImageSlot();
                if (slot != null) {
                    Intent intent = new Intent(getActivity(), ManipulateImageActivity.class);
                    File cacheDir = getActivity().getCacheDir();
                    File imageFile = File.createTempFile(AppUtils.getInstance().randomString(20, true) + ".jpg", null, cacheDir);
                    imageFile.deleteOnExit();
                    intent.putExtra("file", imageFile);
                    // remove(0) takes the URIs in the order they were picked.
                    intent.putExtra("image", (Parcelable) pendingImageUris.remove(0));
                    startActivityForResult(intent, imageRequestCodes[slot.intValue()]);
                }

                // An emptied queue becomes null so onActivityResult stops calling this.
                if (pendingImageUris.size() == 0) {
                    pendingImageUris = null;
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        } finally {
            updateImageSlots();
        }
    }

    // Sets the large image. A non-null file is shown and stored. Null keeps the current main file
    // while it still exists, otherwise shows the first existing slot file, or a transparent image
    // with no main file when none exists. The no-image hint is then visible only in edit mode
    // without any existing photo file.
    public final void updateMainImage(File newMainImageFile) {
        boolean noImageThere = true;

        if (newMainImageFile == null) {
            if (mainImageFile == null || !mainImageFile.exists()) {
                boolean found = false;
                for (File currentFile : imageFiles) {
                    if (currentFile != null && currentFile.exists()) {
                        Glide.with(this).clear(mainImage);
                        mainImageFile = currentFile;
                        Glide.with(this).load(currentFile).apply(RequestOptions.centerCropTransform()).into(mainImage);
                        found = true;
                        break;
                    }
                }

                // With no photo left the image is cleared to transparent.
                if (!found) {
                    Glide.with(this).clear(mainImage);
                    Glide.with(this).load(R.color.transparent).into(mainImage);
                    mainImageFile = null;
                    if (editModeFlag) {
                        mainImageNoneInfo.setVisibility(View.VISIBLE);
                    } else {
                        mainImageNoneInfo.setVisibility(View.GONE);
                    }
                }
            } else {
                Glide.with(this).clear(mainImage);
                Glide.with(this).load(mainImageFile).apply(RequestOptions.centerCropTransform()).into(mainImage);
            }
        } else {
            Glide.with(this).clear(mainImage);
            Glide.with(this).load(newMainImageFile).apply(RequestOptions.centerCropTransform()).into(mainImage);
            mainImageFile = newMainImageFile;
        }

        // The hint is decided from imageFiles, not from mainImageFile.
        if (editModeFlag) {
            for (File currentImageFile : imageFiles) {
                if (currentImageFile != null && currentImageFile.exists()) {
                    noImageThere = false;
                    break;
                }
            }

            if (noImageThere) {
                mainImageNoneInfo.setVisibility(View.VISIBLE);
                return;
            }
            mainImageNoneInfo.setVisibility(View.GONE);
            return;
        }
        mainImageNoneInfo.setVisibility(View.GONE);
    }

    // Stores trimmed title and author, null when blank, and shows them: with both, the
    // title-by-author format gets title and author; with only an author, the book-by-author format
    // gets the author; with only a title, the title alone; with neither, empty text.
    public final void setBookText(String bookTitle, String bookAuthor) {
        try {
            if (bookTitle != null && bookTitle.trim().length() > 0) {
                this.bookTitle = bookTitle.trim();
            } else {
                this.bookTitle = null;
            }

            if (bookAuthor != null && bookAuthor.trim().length() > 0) {
                this.bookAuthor = bookAuthor.trim();
            } else {
                this.bookAuthor = null;
            }

            String text = "";
            if (!TextUtils.isEmpty(this.bookTitle)) {
                text = this.bookTitle;
            }
            if (!TextUtils.isEmpty(this.bookAuthor)) {
                if (!TextUtils.isEmpty(text)) {
                    text = String.format(getString(R.string.sewing_supply_sewing_pattern_book_title_by_author), text, this.bookAuthor);
                } else {
                    text = String.format(getString(R.string.sewing_supply_sewing_pattern_book_book_by_author), this.bookAuthor);
                }
            }
            bookInput.setText(text);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    // Shows the first five chosen care entries in the five image slots and hides unused slots; a
    // null or empty list shows the select prompt instead. Items past the fifth are not drawn.
    public final void updateCareInstructionImages() {
        if (chosenItems != null && chosenItems.size() != 0) {
            careSelectText.setVisibility(View.GONE);
            try {
                // Image i needs at least i + 1 chosen items.
                for (int i = 0; i < careImages.length; i++) {
                    if (chosenItems.size() >= i + 1) {
                        Glide.with(getContext()).load(((FabricCareEntry) chosenItems.get(i)).imageResId).into(careImages[i]);
                        careImages[i].setVisibility(View.VISIBLE);
                    } else {
                        careImages[i].setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
                AppResourceHolder.getInstance().logException(new Exception("BugSearch #18"));
            }
        } else {
            careSelectText.setVisibility(View.VISIBLE);
            for (ImageView careImage : careImages) {
                if (careImage != null) {
                    careImage.setVisibility(View.GONE);
                }
            }
        }
    }

    // Shows the grams per square meter equal to a weight per running meter, only for fabrics notes
    // in view mode with weight unit "glfm" and weight, width and both units stored. Other note
    // types leave the text as it is, and any failure, such as a width that does not parse, hides
    // it.
    public final void updateWeightInfo(Note note) {
        try {
            if (note instanceof FabricsSewingSupply) {
                FabricsSewingSupply fabricsNote = (FabricsSewingSupply) note;
                if (!editModeFlag && fabricsNote.getFormattedField("weight_unit").equals("glfm")
                        && !TextUtils.isEmpty(fabricsNote.getFormattedField("width"))
                        && !TextUtils.isEmpty(fabricsNote.getFormattedField("width_unit"))
                        && !TextUtils.isEmpty(fabricsNote.getFormattedField("weight"))
                        && !TextUtils.isEmpty(fabricsNote.getFormattedField("weight_unit"))) {
                    String widthUnit = fabricsNote.getFormattedField("width_unit");
                    // A comma decimal separator becomes a dot so Double.valueOf can parse it.
                    String weightString = fabricsNote.getFormattedField("weight").trim().replace(",", ".");
                    String widthString = fabricsNote.getFormattedField("width").trim().replace(",", ".");
                    if (weightString.length() > 0) {
                        double widthValue = Double.valueOf(widthString);
                        // "cm", "in", "ft" and "yd" are converted; any other width unit is taken as meters as is.
                        double widthInMeters = widthUnit.equals("cm") ? widthValue / 100.0
                                : widthUnit.equals("in") ? widthValue * 0.0254
                                : widthUnit.equals("ft") ? widthValue * 0.3048
                                : widthUnit.equals("yd") ? widthValue * 0.9144 : widthValue;
                        // weight per running meter divided by width gives grams per square meter
                        double gsm = Double.valueOf(weightString) / widthInMeters;
                        // Example: weight 150 with width 140 cm gives 140 / 100 = 1.4 m and 150 /
                        // 1.4 = 107.142..., formatted by "#0.00" as 107.14 and then passed through
                        // localizeDecimal.
                        String infoText = String.format(getString(R.string.unit_g_lfm_equals_g_m2), new DecimalFormat("#0.00").format(gsm));
                        weightInfoText.setText(AppUtils.getInstance().localizeDecimal(infoText));
                    }
                    weightInfoText.setVisibility(View.VISIBLE);
                } else {
                    weightInfoText.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            weightInfoText.setVisibility(View.GONE);
        }
    }

    // Stores the value and shows its label with one, two or four icons drawn from the man and
    // woman drawables; 0 shows the choose prompt in the primary color and smaller text with no
    // icons. Values outside 0 to 9 are stored but leave the display unchanged.
    public final void setGender(int gender) {
        this.genderType = gender;

        // genderIdObject is the man drawable and genderIdObject2 the woman drawable; each case
        // draws a mix of the two.
        Integer genderIdObject = R.drawable.man_red;
        Integer genderIdObject2 = R.drawable.woman_red;
        Integer genderTextResId;

        switch (gender) {
            case 0:
                //choose gender
                genderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_14sp_normal));
                genderText.setText(R.string.project_gender_choose);
                genderText.setTextColor(getResources().getColor(R.color.colorPrimary));
                genderImage1.setVisibility(View.GONE);
                genderImage2.setVisibility(View.GONE);
                genderImage3.setVisibility(View.GONE);
                genderImage4.setVisibility(View.GONE);
                break;
            // Cases 1 to 4 show one icon, 5 to 8 two, and 9 four; every labelled case uses the
            // text color and the larger font size.
            case 1:
                //girl
                genderTextResId = R.string.gender_category_girl;
                genderText.setText(genderTextResId);
                genderText.setTextColor(getResources().getColor(R.color.colorText));
                genderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_16sp));
                Glide.with(getContext()).load(genderIdObject2).into(genderImage1);
                genderImage1.setVisibility(View.VISIBLE);
                genderImage2.setVisibility(View.GONE);
                genderImage3.setVisibility(View.GONE);
                genderImage4.setVisibility(View.GONE);
                break;
            case 2:
                //boy
                genderTextResId = R.string.gender_category_boy;
                genderText.setText(genderTextResId);
                genderText.setTextColor(getResources().getColor(R.color.colorText));
                genderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_16sp));
                Glide.with(getContext()).load(genderIdObject).into(genderImage1);
                genderImage1.setVisibility(View.VISIBLE);
                genderImage2.setVisibility(View.GONE);
                genderImage3.setVisibility(View.GONE);
                genderImage4.setVisibility(View.GONE);
                break;
            case 3:
                //woman
                genderTextResId = R.string.gender_category_woman;
                genderText.setText(genderTextResId);
                genderText.setTextColor(getResources().getColor(R.color.colorText));
                genderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_16sp));
                Glide.with(getContext()).load(genderIdObject2).into(genderImage1);
                genderImage1.setVisibility(View.VISIBLE);
                genderImage2.setVisibility(View.GONE);
                genderImage3.setVisibility(View.GONE);
                genderImage4.setVisibility(View.GONE);
                break;
            case 4:
                //man
                genderTextResId = R.string.gender_category_man;
                genderText.setText(genderTextResId);
                genderText.setTextColor(getResources().getColor(R.color.colorText));
                genderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_16sp));
                Glide.with(getContext()).load(genderIdObject).into(genderImage1);
                genderImage1.setVisibility(View.VISIBLE);
                genderImage2.setVisibility(View.GONE);
                genderImage3.setVisibility(View.GONE);
                genderImage4.setVisibility(View.GONE);
                break;
            // Two icons, woman then man.
            case 5:
                //adult
                genderTextResId = R.string.gender_category_adult;
                genderText.setText(genderTextResId);
                genderText.setTextColor(getResources().getColor(R.color.colorText));
                genderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_16sp));
                Glide.with(getContext()).load(genderIdObject2).into(genderImage1);
                genderImage1.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(genderIdObject).into(genderImage2);
                genderImage2.setVisibility(View.VISIBLE);
                genderImage3.setVisibility(View.GONE);
                genderImage4.setVisibility(View.GONE);
                break;
            case 6:
                //children
                genderTextResId = R.string.gender_category_children;
                genderText.setText(genderTextResId);
                genderText.setTextColor(getResources().getColor(R.color.colorText));
                genderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_16sp));
                Glide.with(getContext()).load(genderIdObject2).into(genderImage1);
                genderImage1.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(genderIdObject).into(genderImage2);
                genderImage2.setVisibility(View.VISIBLE);
                genderImage3.setVisibility(View.GONE);
                genderImage4.setVisibility(View.GONE);
                break;
            case 7:
                //female
                genderTextResId = R.string.gender_category_female;
                genderText.setText(genderTextResId);
                genderText.setTextColor(getResources().getColor(R.color.colorText));
                genderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_16sp));
                Glide.with(getContext()).load(genderIdObject2).into(genderImage1);
                genderImage1.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(genderIdObject2).into(genderImage2);
                genderImage2.setVisibility(View.VISIBLE);
                genderImage3.setVisibility(View.GONE);
                genderImage4.setVisibility(View.GONE);
                break;
            case 8:
                //male
                genderTextResId = R.string.gender_category_male;
                genderText.setText(genderTextResId);
                genderText.setTextColor(getResources().getColor(R.color.colorText));
                genderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_16sp));
                Glide.with(getContext()).load(genderIdObject).into(genderImage1);
                genderImage1.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(genderIdObject).into(genderImage2);
                genderImage2.setVisibility(View.VISIBLE);
                genderImage3.setVisibility(View.GONE);
                genderImage4.setVisibility(View.GONE);
                break;
            // Four icons, alternating woman and man.
            case 9:
                //all
                genderTextResId = R.string.gender_category_all;
                genderText.setText(genderTextResId);
                genderText.setTextColor(getResources().getColor(R.color.colorText));
                genderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_16sp));
                Glide.with(getContext()).load(genderIdObject2).into(genderImage1);
                genderImage1.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(genderIdObject).into(genderImage2);
                genderImage2.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(genderIdObject2).into(genderImage3);
                genderImage3.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(genderIdObject).into(genderImage4);
                genderImage4.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    // getUpdated() is in seconds and is multiplied by 1000 for Date; a value of 0 or less hides
    // the line. The date pattern follows isMonthFirst(), both parts use the default
    // locale, and any failure hides the line.
    public final void updateCreatedDate() {
        try {
            if (note.getUpdated() > 0L) {
                Date noteUpdateDate = new Date(note.getUpdated() * 1000L);
                DateFormat noteDateFormat = new SimpleDateFormat(getString(AppUtils.getInstance().isMonthFirst()
                        ? R.string.date_format_date_only_month_first
                        : R.string.date_format_date_only), Locale.getDefault());
                DateFormat noteTimeFormat = new SimpleDateFormat(getString(R.string.latest_update_time_format), Locale.getDefault());
                latestUpdateText.setText(String.format(getString(R.string.latest_update_format), noteDateFormat.format(noteUpdateDate),
                        noteTimeFormat.format(noteUpdateDate)));
                latestUpdateText.setVisibility(View.VISIBLE);
            } else {
                latestUpdateText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            latestUpdateText.setVisibility(View.GONE);
            AppResourceHolder.getInstance().logException(e);
        }
    }

    // Stores the trimmed parts, null when blank, and shows title and edition joined by a space,
    // then the year. Example: title "Mag", edition "No. 4", year "Y" give "Mag No. 4/Y"; edition
    // "Spring" gives "Mag Spring Y"; no edition gives "Mag Y". The final trim drops the separator
    // when there is no year.
    public final void setMagazineText(String magazineTitle, String magazineEdition, String magazineYear) {
        try {
            String separator = " ";

            if (magazineTitle != null && magazineTitle.trim().length() > 0) {
                this.magazineTitle = magazineTitle.trim();
            } else {
                this.magazineTitle = null;
            }

            if (magazineEdition != null && magazineEdition.trim().length() > 0) {
                this.magazineEdition = magazineEdition.trim();
            } else {
                this.magazineEdition = null;
            }

            if (magazineYear != null && magazineYear.trim().length() > 0) {
                this.magazineYear = magazineYear.trim();
            } else {
                this.magazineYear = null;
            }

            StringBuilder builder = new StringBuilder().append(((TextUtils.isEmpty(this.magazineTitle) ? "" : this.magazineTitle)
                    + " " + (TextUtils.isEmpty(this.magazineEdition) ? "" : this.magazineEdition)).trim());
            // an edition ending with a digit is followed by "/year"
            if (!TextUtils.isEmpty(this.magazineEdition) && !TextUtils.isEmpty(this.magazineYear)) {
                if (Character.isDigit(this.magazineEdition.charAt(this.magazineEdition.length() - 1))) {
                    separator = "/";
                }
            }
            magazineInput.setText(builder.append(separator).append(!TextUtils.isEmpty(this.magazineYear) ? this.magazineYear : "").toString().trim());
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    // Sets each property row from mode, editModeFlag, patternType and current input. Edit mode
    // shows every row of the mode; view mode shows a row only when its input has text or its box
    // is checked, and such rows set anyFieldVisible, which decides the properties header.
    // patternType is read only in mode 6 and is null otherwise, so its checks hide nothing in
    // other modes.
    public final void updateFieldVisibility() {
        // Starts true in edit mode, so the header then stays visible.
        boolean anyFieldVisible = editModeFlag;
        boolean showPropertiesHeader = true;

        final String patternType;
        if (mode == 6) {
            patternType = this.patternType;
        } else {
            patternType = null;
        }

        // Text notes show no property area and no header.
        if (mode == 1) {
            belowImagesArea.setVisibility(View.GONE);
            fabricsAmountBox.setVisibility(View.GONE);
            fabricsAmountHeaderRow.setVisibility(View.GONE);
            matchingFabricsBox.setVisibility(View.GONE);
            fabricsAmountColumnHeadersRow.setVisibility(View.GONE);
            showPropertiesHeader = false;
        } else {
            belowImagesArea.setVisibility(View.VISIBLE);

            if (mode != 5) {
                haberdasheryTypeRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                haberdasheryTypeRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(haberdasheryTypeInput.getText().toString())) {
                haberdasheryTypeRow.setVisibility(View.GONE);
            } else {
                haberdasheryTypeRow.setVisibility(View.VISIBLE);
            }

            // In mode 6 the category row shows in edit mode, or in view mode once a piece type is
            // set.
            if (mode != 6) {
                patternCategoryRow.setVisibility(View.GONE);
                genderRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                patternCategoryRow.setVisibility(View.VISIBLE);
                genderRow.setVisibility(View.GONE);
            } else {
                if (pieceType == 0) {
                    patternCategoryRow.setVisibility(View.GONE);
                } else {
                    patternCategoryRow.setVisibility(View.VISIBLE);
                }

                if (genderType == 0) {
                    genderRow.setVisibility(View.GONE);
                } else {
                    genderRow.setVisibility(View.GONE);
                }
            }

            if (mode != 6) {
                patternNameRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                patternNameRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(patternNameInput.getText().toString())) {
                patternNameRow.setVisibility(View.GONE);
            } else {
                patternNameRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            // In mode 6 the designer row is left out for pattern types "m" and "b".
            if (mode == 6 && !"m".equals(patternType) && !"b".equals(patternType)) {
                if (editModeFlag) {
                    patternDesignerRow.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(patternDesignerInput.getText().toString())) {
                    patternDesignerRow.setVisibility(View.GONE);
                } else {
                    patternDesignerRow.setVisibility(View.VISIBLE);
                    anyFieldVisible = true;
                }
            } else {
                patternDesignerRow.setVisibility(View.GONE);
            }

            if (mode != 6) {
                patternTypeRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                patternTypeRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(patternTypeInput.getText().toString())) {
                patternTypeRow.setVisibility(View.GONE);
            } else {
                patternTypeRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            if (mode != 6) {
                targetAudienceRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                targetAudienceRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(targetAudienceInput.getText().toString())) {
                targetAudienceRow.setVisibility(View.GONE);
            } else {
                targetAudienceRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            if (mode != 6) {
                materialAdviceRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                materialAdviceRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(materialAdviceInput.getText().toString())) {
                materialAdviceRow.setVisibility(View.GONE);
            } else {
                materialAdviceRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            if (mode != 6) {
                patternSizesRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                patternSizesRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(patternSizesInput.getText().toString())) {
                patternSizesRow.setVisibility(View.GONE);
            } else {
                patternSizesRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            if (mode != 6) {
                formatRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                formatRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(formatInput.getText().toString())) {
                formatRow.setVisibility(View.GONE);
            } else {
                formatRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            if (mode != 6) {
                difficultyRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                difficultyRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(difficultyInput.getText().toString())) {
                difficultyRow.setVisibility(View.GONE);
            } else {
                difficultyRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            // The matching fabrics box appears only in view mode for a sewing pattern with
            // material advice or at least one fabrics amount row.
            if (mode == 6 && !editModeFlag) {
                if (TextUtils.isEmpty(materialAdviceInput.getText()) && fabricsAmountRows.size() == 0) {
                    matchingFabricsBox.setVisibility(View.GONE);
                } else {
                    matchingFabricsBox.setVisibility(View.VISIBLE);
                    anyFieldVisible = true;
                }
            } else {
                matchingFabricsBox.setVisibility(View.GONE);
            }

            // The fabrics amount box and its headers show in mode 6 only while at least one row
            // exists; in view mode populateFields has removed the empty rows before this runs.
            if (mode != 6) {
                fabricsAmountBox.setVisibility(View.GONE);
                fabricsAmountHeaderRow.setVisibility(View.GONE);
                fabricsAmountColumnHeadersRow.setVisibility(View.GONE);
            } else if (fabricsAmountRows.size() == 0) {
                fabricsAmountBox.setVisibility(View.GONE);
                fabricsAmountHeaderRow.setVisibility(View.GONE);
                fabricsAmountColumnHeadersRow.setVisibility(View.GONE);
            } else {
                fabricsAmountBox.setVisibility(View.VISIBLE);
                fabricsAmountHeaderRow.setVisibility(View.VISIBLE);
                fabricsAmountColumnHeadersRow.setVisibility(View.VISIBLE);
            }

            // Only editing a sewing pattern offers the add row button.
            if (mode == 6 && editModeFlag) {
                addFabricsAmountButton.setVisibility(View.VISIBLE);
            } else {
                addFabricsAmountButton.setVisibility(View.GONE);
            }

            // The cloud row belongs to modes 6 and 7 and is left out for pattern types "m", "b"
            // and "p". In view mode it shows unless the note is of the matching type with no cloud
            // file.
            if (mode != 6 && mode != 7) {
                cloudRow.setVisibility(View.GONE);
            } else if (!"m".equals(patternType) && !"b".equals(patternType) && !"p".equals(patternType)) {
                if (editModeFlag) {
                    cloudRow.setVisibility(View.VISIBLE);
                } else if (!(note instanceof SewingPatternSewingSupply) || ((SewingPatternSewingSupply) note).getCloudFile() != null) {
                    if (!(note instanceof FileSewingSupply) || ((FileSewingSupply) note).getCloudFileUri() != null) {
                        cloudRow.setVisibility(View.VISIBLE);
                        anyFieldVisible = true;
                    } else {
                        cloudRow.setVisibility(View.GONE);
                    }
                } else {
                    cloudRow.setVisibility(View.GONE);
                }
            } else {
                cloudRow.setVisibility(View.GONE);
            }

            // Magazine and book rows are tied to pattern types "m" and "b"; in view mode they also
            // need text.
            if (mode == 6 && "m".equals(patternType)) {
                if (editModeFlag && "m".equals(patternType)) {
                    magazineRow.setVisibility(View.VISIBLE);
                } else if (!editModeFlag) {
                    if (TextUtils.isEmpty(magazineInput.getText().toString())) {
                        magazineRow.setVisibility(View.GONE);
                    } else {
                        magazineRow.setVisibility(View.VISIBLE);
                        anyFieldVisible = true;
                    }
                }
            } else {
                magazineRow.setVisibility(View.GONE);
            }

            if (mode == 6 && "b".equals(patternType)) {
                if (editModeFlag && "b".equals(patternType)) {
                    bookRow.setVisibility(View.VISIBLE);
                } else if (!editModeFlag) {
                    if (TextUtils.isEmpty(bookInput.getText().toString())) {
                        bookRow.setVisibility(View.GONE);
                    } else {
                        bookRow.setVisibility(View.VISIBLE);
                        anyFieldVisible = true;
                    }
                }
            } else {
                bookRow.setVisibility(View.GONE);
            }

            // File rows are hidden for pattern types "m", "b" and "p"; otherwise hidden outside
            // modes 6 and 7, all shown in edit mode, and in view mode shown when the note has a
            // URI at that index whose fileExists is not false.
            if (mode == 6 && ("m".equals(patternType) || "b".equals(patternType) || "p".equals(patternType))) {
                for (TableRow row : fileRows) {
                    row.setVisibility(View.GONE);
                }
            } else {
                ArrayList<Integer> shownIndexes = new ArrayList<>();
                try {
                    for (int i = 0; i < fileRows.length; i++) {
                        if (mode != 6 && mode != 7) {
                            fileRows[i].setVisibility(View.GONE);
                        } else if (editModeFlag) {
                            fileRows[i].setVisibility(View.VISIBLE);
                        } else {
                            try {
                                // Each URI check applies only to the note type it names, so for
                                // any other note that part is true.
                                if ((!(note instanceof SewingPatternSewingSupply) || ((SewingPatternSewingSupply) note).getFileUri(getActivity(), i) != null)
                                        && (!(note instanceof FileSewingSupply) || ((FileSewingSupply) note).getFileUri(getActivity(), i) != null)) {
                                    Boolean exists;
                                    if (mode == 6) {
                                        exists = AppUtils.getInstance().fileExists(getActivity(), ((SewingPatternSewingSupply) note).getFileUri(getActivity(), i));
                                    } else {
                                        exists = AppUtils.getInstance().fileExists(getActivity(), ((FileSewingSupply) note).getFileUri(getActivity(), i));
                                    }
                                    // A null from fileExists counts as existing.
                                    if (!(exists != null && !exists.booleanValue())) {
                                        shownIndexes.add(Integer.valueOf(i));
                                        try {
                                            fileRows[i].setVisibility(View.VISIBLE);
                                        } finally {
                                            anyFieldVisible = true;
                                        }
                                    } else {
                                        fileRows[i].setVisibility(View.GONE);
                                    }
                                } else {
                                    fileRows[i].setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                                fileRows[i].setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    AppResourceHolder.getInstance().logException(new Exception("BugSearch #20"));
                }

                // In mode 6 only the first shown file row carries a title: one shown row gets the
                // single title, several get the plural title on the lowest index and blanks on the
                // rest. Example: rows 0 and 2 shown give the plural title on row 0 and a blank on
                // row 2.
                if (mode == 6) {
                    if (!editModeFlag) {
                        if (shownIndexes.size() != 0) {
                            if (shownIndexes.size() == 1) {
                                fileTitleViews[shownIndexes.get(0).intValue()].setText(R.string.sewing_supply_fabrics_file_single);
                            } else {
                                // Sorting puts the lowest shown index first.
                                Collections.sort(shownIndexes);
                                fileTitleViews[shownIndexes.get(0).intValue()].setText(R.string.sewing_supply_fabrics_file_multiple);
                                try {
                                    for (int i = 1; i < shownIndexes.size(); i++) {
                                        fileTitleViews[shownIndexes.get(i).intValue()].setText("");
                                    }
                                } catch (Exception e) {
                                    AppResourceHolder.getInstance().logException(e);
                                    AppResourceHolder.getInstance().logException(new Exception("BugSearch #21"));
                                }
                            }
                        }
                    } else {
                        // In edit mode row 0 gets the plural title and rows 1 and 2 none.
                        fileTitleViews[0].setText(R.string.sewing_supply_fabrics_file_multiple);
                        fileTitleViews[1].setText("");
                        fileTitleViews[2].setText("");
                    }
                }
            }

            // The file name, designer, type, motif, size and material rows belong to mode 7 only.
            if (mode != 7) {
                fileNameRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                fileNameRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(fileNameInput.getText().toString())) {
                fileNameRow.setVisibility(View.GONE);
            } else {
                fileNameRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            if (mode != 7) {
                fileDesignerRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                fileDesignerRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(fileDesignerInput.getText().toString())) {
                fileDesignerRow.setVisibility(View.GONE);
            } else {
                fileDesignerRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            if (mode != 7) {
                fileTypeRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                fileTypeRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(fileTypeInput.getText().toString())) {
                fileTypeRow.setVisibility(View.GONE);
            } else {
                fileTypeRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            if (mode != 7) {
                fileMotifRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                fileMotifRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(fileMotifInput.getText().toString())) {
                fileMotifRow.setVisibility(View.GONE);
            } else {
                fileMotifRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            if (mode != 7) {
                fileSizeRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                fileSizeRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(fileSizeInput.getText().toString())) {
                fileSizeRow.setVisibility(View.GONE);
            } else {
                fileSizeRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            if (mode != 7) {
                fileMaterialRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                fileMaterialRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(fileMaterialInput.getText().toString())) {
                fileMaterialRow.setVisibility(View.GONE);
            } else {
                fileMaterialRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            // Fabrics type, material, texture and quality rows belong to mode 4 only.
            if (mode != 4) {
                fabricsTypeRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                fabricsTypeRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(fabricsTypeInput.getText().toString())) {
                fabricsTypeRow.setVisibility(View.GONE);
            } else {
                fabricsTypeRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            if (mode != 4) {
                fabricsMaterialRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                fabricsMaterialRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(fabricsMaterialInput.getText().toString())) {
                fabricsMaterialRow.setVisibility(View.GONE);
            } else {
                fabricsMaterialRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            // Length, width, amount, bought at, bought on and colors rows are shared by fabrics
            // and haberdashery.
            if (mode != 4 && mode != 5) {
                lengthRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                lengthRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(lengthInput.getText().toString())) {
                lengthRow.setVisibility(View.GONE);
            } else {
                lengthRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            if (mode != 4 && mode != 5) {
                widthRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                widthRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(widthInput.getText().toString())) {
                widthRow.setVisibility(View.GONE);
            } else {
                widthRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            if (mode != 5) {
                diameterRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                diameterRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(diameterInput.getText().toString())) {
                diameterRow.setVisibility(View.GONE);
            } else {
                diameterRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            if (mode != 4) {
                textureRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                textureRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(textureInput.getText().toString())) {
                textureRow.setVisibility(View.GONE);
            } else {
                textureRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            if (mode != 4) {
                qualityRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                qualityRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(qualityInput.getText().toString())) {
                qualityRow.setVisibility(View.GONE);
            } else {
                qualityRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            // The washed row is always shown in mode 4, even in view mode, and counts as a visible
            // field.
            if (mode != 4) {
                washedRow.setVisibility(View.GONE);
            } else {
                washedRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            // Panel and border rows show in view mode only when checked.
            if (mode != 4) {
                isPanelRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                isPanelRow.setVisibility(View.VISIBLE);
            } else if (isPanelCheck.isChecked()) {
                isPanelRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            } else {
                isPanelRow.setVisibility(View.GONE);
            }

            if (mode != 4) {
                isBorderRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                isBorderRow.setVisibility(View.VISIBLE);
            } else if (isBorderCheck.isChecked()) {
                isBorderRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            } else {
                isBorderRow.setVisibility(View.GONE);
            }

            // The care row hides in view mode while the select prompt is showing, that is with no
            // care items chosen.
            if (mode != 4) {
                careRow.setVisibility(View.GONE);
            } else if (careSelectText.getVisibility() == View.VISIBLE && !editModeFlag) {
                careRow.setVisibility(View.GONE);
            } else {
                careRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            // The weight row belongs to mode 4 only.
            if (mode != 4) {
                weightRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                weightRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(weightInput.getText().toString())) {
                weightRow.setVisibility(View.GONE);
            } else {
                weightRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            if (mode != 4 && mode != 5) {
                amountRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                amountRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(amountInput.getText().toString())) {
                amountRow.setVisibility(View.GONE);
            } else {
                amountRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            // Repository shows for fabrics, haberdashery and sewing patterns.
            if (mode != 4 && mode != 5 && mode != 6) {
                repositoryRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                repositoryRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(repositoryInput.getText().toString())) {
                repositoryRow.setVisibility(View.GONE);
            } else {
                repositoryRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            if (mode != 4 && mode != 5) {
                boughtAtRow.setVisibility(View.GONE);
                boughtOnRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                boughtAtRow.setVisibility(View.VISIBLE);
                boughtOnRow.setVisibility(View.VISIBLE);
            } else {
                if (TextUtils.isEmpty(boughtAtInput.getText().toString())) {
                    boughtAtRow.setVisibility(View.GONE);
                } else {
                    boughtAtRow.setVisibility(View.VISIBLE);
                    anyFieldVisible = true;
                }

                if (TextUtils.isEmpty(boughtOnInput.getText().toString())) {
                    boughtOnRow.setVisibility(View.GONE);
                } else {
                    boughtOnRow.setVisibility(View.VISIBLE);
                    anyFieldVisible = true;
                }
            }

            if (mode != 4 && mode != 5) {
                colorsRow.setVisibility(View.GONE);
            } else if (editModeFlag) {
                colorsRow.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(colorsInput.getText().toString())) {
                colorsRow.setVisibility(View.GONE);
            } else {
                colorsRow.setVisibility(View.VISIBLE);
                anyFieldVisible = true;
            }

            // URL and price rows are not tied to a mode: in edit mode the URL row is left out for
            // pattern types "m", "b" and "p" and the price row for "m"; in view mode each also
            // needs text.
            if (editModeFlag) {
                if (!"m".equals(patternType) && !"b".equals(patternType) && !"p".equals(patternType)) {
                    urlRow.setVisibility(View.VISIBLE);
                } else {
                    urlRow.setVisibility(View.GONE);
                }

                if ("m".equals(patternType)) {
                    priceRow.setVisibility(View.GONE);
                } else {
                    priceRow.setVisibility(View.VISIBLE);
                }
                showPropertiesHeader = anyFieldVisible;
            } else {
                if (!"m".equals(patternType) && !"b".equals(patternType) && !"p".equals(patternType)
                        && !TextUtils.isEmpty(urlInput.getText().toString())) {
                    urlRow.setVisibility(View.VISIBLE);
                    anyFieldVisible = true;
                } else {
                    urlRow.setVisibility(View.GONE);
                }

                // The header follows anyFieldVisible only when the price row is hidden; a shown
                // price keeps the header visible.
                if (!"m".equals(patternType) && !TextUtils.isEmpty(priceInput.getText().toString())) {
                    priceRow.setVisibility(View.VISIBLE);
                } else {
                    priceRow.setVisibility(View.GONE);
                    showPropertiesHeader = anyFieldVisible;
                }
            }
        }

        if (showPropertiesHeader) {
            propertiesHeaderRow.setVisibility(View.VISIBLE);
        } else {
            propertiesHeaderRow.setVisibility(View.GONE);
        }
    }

    // Stores the piece type and, for 1 to 8, shows its label and drawable both beside the chooser
    // and in itemTypeImage; 0 shows the choose prompt and hides both images. Other values are
    // stored without changing the display.
    public final void setPieceType(int pieceType) {
        this.pieceType = pieceType;
        Integer pieceTypeIdObject;

        switch (pieceType) {
            case 0:
                //choose piece type
                pieceTypeText.setText(R.string.project_sewing_piece_type_choose);
                pieceTypeText.setTextColor(getResources().getColor(R.color.colorPrimary));
                pieceTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_14sp_normal));
                pieceTypeImage.setVisibility(View.GONE);
                itemTypeImage.setVisibility(View.GONE);
                break;
            case 1:
                //top
                pieceTypeText.setText(R.string.project_sewing_piece_type_top);
                pieceTypeText.setTextColor(getResources().getColor(R.color.colorText));
                pieceTypeIdObject = R.drawable.sewing_piece_type_top;
                // Each type draws the same drawable into the chooser image and into itemTypeImage.
                Glide.with(getContext()).load(pieceTypeIdObject).into(pieceTypeImage);
                pieceTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_16sp));
                pieceTypeImage.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(pieceTypeIdObject).into(itemTypeImage);
                itemTypeImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                //jacket
                pieceTypeText.setText(R.string.project_sewing_piece_type_jacket);
                pieceTypeText.setTextColor(getResources().getColor(R.color.colorText));
                pieceTypeIdObject = R.drawable.sewing_piece_type_jacket;
                Glide.with(getContext()).load(pieceTypeIdObject).into(pieceTypeImage);
                pieceTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_16sp));
                pieceTypeImage.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(pieceTypeIdObject).into(itemTypeImage);
                itemTypeImage.setVisibility(View.VISIBLE);
                break;
            case 3:
                //pants
                pieceTypeText.setText(R.string.project_sewing_piece_type_pants);
                pieceTypeText.setTextColor(getResources().getColor(R.color.colorText));
                pieceTypeIdObject = R.drawable.sewing_piece_type_pants;
                Glide.with(getContext()).load(pieceTypeIdObject).into(pieceTypeImage);
                pieceTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_16sp));
                pieceTypeImage.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(pieceTypeIdObject).into(itemTypeImage);
                itemTypeImage.setVisibility(View.VISIBLE);
                break;
            case 4:
                //skirt
                pieceTypeText.setText(R.string.project_sewing_piece_type_skirt);
                pieceTypeText.setTextColor(getResources().getColor(R.color.colorText));
                pieceTypeIdObject = R.drawable.sewing_piece_type_skirt;
                Glide.with(getContext()).load(pieceTypeIdObject).into(pieceTypeImage);
                pieceTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_16sp));
                pieceTypeImage.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(pieceTypeIdObject).into(itemTypeImage);
                itemTypeImage.setVisibility(View.VISIBLE);
                break;
            case 5:
                //dress
                pieceTypeText.setText(R.string.project_sewing_piece_type_dress);
                pieceTypeText.setTextColor(getResources().getColor(R.color.colorText));
                pieceTypeIdObject = R.drawable.sewing_piece_type_dress;
                Glide.with(getContext()).load(pieceTypeIdObject).into(pieceTypeImage);
                pieceTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_16sp));
                pieceTypeImage.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(pieceTypeIdObject).into(itemTypeImage);
                itemTypeImage.setVisibility(View.VISIBLE);
                break;
            case 6:
                //baby clothing
                pieceTypeText.setText(R.string.project_sewing_piece_type_baby);
                pieceTypeText.setTextColor(getResources().getColor(R.color.colorText));
                pieceTypeIdObject = R.drawable.sewing_piece_type_baby;
                Glide.with(getContext()).load(pieceTypeIdObject).into(pieceTypeImage);
                pieceTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_16sp));
                pieceTypeImage.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(pieceTypeIdObject).into(itemTypeImage);
                itemTypeImage.setVisibility(View.VISIBLE);
                break;
            case 7:
                //sewing accessoire
                pieceTypeText.setText(R.string.project_sewing_piece_type_accessoire);
                pieceTypeText.setTextColor(getResources().getColor(R.color.colorText));
                pieceTypeIdObject = R.drawable.sewing_piece_type_accessoire;
                Glide.with(getContext()).load(pieceTypeIdObject).into(pieceTypeImage);
                pieceTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_16sp));
                pieceTypeImage.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(pieceTypeIdObject).into(itemTypeImage);
                itemTypeImage.setVisibility(View.VISIBLE);
                break;
            case 8:
                //other
                pieceTypeText.setText(R.string.project_sewing_piece_type_other);
                pieceTypeText.setTextColor(getResources().getColor(R.color.colorText));
                pieceTypeIdObject = R.drawable.sewing_piece_type_other;
                Glide.with(getContext()).load(pieceTypeIdObject).into(pieceTypeImage);
                pieceTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_16sp));
                pieceTypeImage.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(pieceTypeIdObject).into(itemTypeImage);
                itemTypeImage.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    // Applies editModeFlag to the whole screen. Edit mode shows the mode's rows, save icon and
    // label, the name input, hints and the directory button for modes 4 to 7, and hides the
    // project list. View mode removes empty fabrics rows, filters rows, lists projects linked to
    // noteId and moves the name into the header. Both end by clearing focus, refreshing the weight
    // hint and redrawing the photo strip.
    public final void populateFields() {
        if (editModeFlag) {
            updateFieldVisibility();

            Glide.with(getContext()).load(R.drawable.check_red).into(editPencil);
            editPencilWord.setText(R.string.save_button);

            headerText.setText(R.string.purchase_list_note_header_no_name);
            nameInput.setVisibility(View.VISIBLE);

            // Text notes get their own text field hint.
            textField.setHint(mode == 1 ? R.string.text_note_text_field_hint : R.string.sewing_supply_notes_hint);
            urlInput.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorText));

            linkedProjectsArea.setVisibility(View.GONE);

            // Text notes get no directory button.
            if (mode != 4 && mode != 5 && mode != 6 && mode != 7) {
                directoryButton.setVisibility(View.GONE);
                directoryButtonWord.setVisibility(View.GONE);
            } else {
                directoryButton.setVisibility(View.VISIBLE);
                directoryButtonWord.setVisibility(View.VISIBLE);
            }
        } else {
            // drop fabrics amount rows that were left empty
            if (fabricsAmountRows != null && fabricsAmountRows.size() > 0) {
                Iterator iterator = fabricsAmountRows.iterator();
                while (iterator.hasNext()) {
                    try {
                        View curRow = (TableRow) iterator.next();

                        String nameValue = ((EditText) curRow.findViewById(R.id.sewing_pattern_required_fabrics_entry_name)).getText().toString().trim();
                        String lengthValue = ((EditText) curRow.findViewById(R.id.sewing_pattern_required_fabrics_entry_length)).getText().toString().trim();
                        String widthValue = ((EditText) curRow.findViewById(R.id.sewing_pattern_required_fabrics_entry_width)).getText().toString().trim();

                        // A row is kept when its name, length or width holds text; the unit
                        // spinner does not count.
                        if (nameValue.length() != 0 || lengthValue.length() != 0) {
                            continue;
                        }
                        if (widthValue.length() != 0) {
                            continue;
                        }

                        // The row's fields leave fabricsAmountFieldSet together with the row.
                        try {
                            fabricsAmountFieldSet.remove(curRow.findViewById(R.id.sewing_pattern_required_fabrics_entry_length));
                            fabricsAmountFieldSet.remove(curRow.findViewById(R.id.sewing_pattern_required_fabrics_entry_width));
                        } catch (Exception e) {}

                        propertiesTable.removeView(curRow);
                        // Iterator.remove lets the list shrink during the loop without a
                        // ConcurrentModificationException.
                        iterator.remove();
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                }
            }

            // Runs after the empty rows are gone, so a pattern whose rows were all empty hides the
            // fabrics amount box.
            updateFieldVisibility();

            directoryButton.setVisibility(View.GONE);
            directoryButtonWord.setVisibility(View.GONE);

            // Linked projects are found by scanning all projects for hasSectionWithNote(noteId), then
            // sorted with SortComparator(15).
            ArrayList<Project> linkedProjects = new ArrayList<>();
            try {
                projectLinksList.removeAllViews();
                for (Project project : (Collection<Project>) SyncManager.getInstance().getProjects().values()) {
                    if (project.hasSectionWithNote(noteId)) {
                        linkedProjects.add(project);
                    }
                }

                Collections.sort(linkedProjects, new SortComparator(15));

                for (Project project : linkedProjects) {
                    // Each linked project becomes a list item with its name and a state icon.
                    View projectListItemView = getLayoutInflater().inflate(R.layout.account_project_list_item, null);
                    ImageView stateImageView = (ImageView) projectListItemView.findViewById(R.id.account_project_list_item_img);
                    ((TextView) projectListItemView.findViewById(R.id.account_project_list_item_sewing_pattern)).setText(project.getName());

                    if (project.getState() == 0) { //to do
                        Glide.with(getContext()).load(R.drawable.project_state_todo).into(stateImageView);
                    } else if (project.getState() == 2) { //done
                        Glide.with(getContext()).load(R.drawable.project_state_done).into(stateImageView);
                    } else { //in progress
                        Glide.with(getContext()).load(R.drawable.project_state_in_progress).into(stateImageView);
                    }

                    projectLinksList.addView(projectListItemView);

                    // Opening a project from here is left out when noProjectLinking is set.
                    if (!noProjectLinking) {
                        projectListItemView.setOnClickListener(new NoteNavigationClickListener(this, project, 1));
                    }
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }

            // The linked projects area shows only when at least one project links this note.
            if (linkedProjects.size() > 0) {
                linkedProjectsArea.setVisibility(View.VISIBLE);
            } else {
                linkedProjectsArea.setVisibility(View.GONE);
            }

            Glide.with(getContext()).load(R.drawable.pencil_red).into(editPencil);
            editPencilWord.setText(R.string.edit);

            // In view mode the header carries the name; the name input turns INVISIBLE, so it
            // keeps its layout space.
            headerText.setText(nameInput.getText().toString() + (note != null && note.isArchived() ? " " + getString(R.string.archived_mark) : ""));
            nameInput.setVisibility(View.INVISIBLE);

            // Hints are cleared so empty inputs in view mode show nothing.
            for (View curInput : inputViews) {
                try {
                    if (curInput instanceof EditText) {
                        ((EditText) curInput).setHint("");
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            }

            textField.setHint("");
            // In view mode the URL is drawn in the primary color, in edit mode in the text color.
            urlInput.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        }

        if (inputViews != null) {
            for (View curInput : inputViews) {
                try {
                    curInput.clearFocus();
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            }
        }

        // A null note is no FabricsSewingSupply, so for a new note this leaves the weight hint
        // untouched.
        updateWeightInfo(note);

        try {
            textField.clearFocus();
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        updateImageSlots();
    }

    // Appends one fabrics amount row to the properties table, empty when dataFields is null or
    // filled from [name, length, width, unit]; arrays of any other length are ignored. Its fields
    // join inputViews, its length and width join fabricsAmountFieldSet, and the row is tracked in
    // fabricsAmountRows, which populateFields and updateFieldVisibility read.
    public final void addFabricsAmountRow(String[] dataFields) {
        try {
            if (dataFields != null && dataFields.length != 4) {
                return;
            }

            // Inflated against propertiesTable without attaching, so it gets the table's layout
            // params, and added at the table's end below.
            TableRow fabricsAmountRow = (TableRow) getLayoutInflater().inflate(R.layout.sewing_pattern_fabrics_amount_entry, propertiesTable, false);

            FontedMultiAutoCompleteTextView fabricsAmountName = (FontedMultiAutoCompleteTextView) fabricsAmountRow.findViewById(R.id.sewing_pattern_required_fabrics_entry_name);
            fabricsAmountName.setAllowEmojis(true);

            AppCompatSpinner fabricsAmountUnit = (AppCompatSpinner) fabricsAmountRow.findViewById(R.id.sewing_pattern_required_fabrics_entry_unit);
            EditText fabricsAmountLength = (EditText) fabricsAmountRow.findViewById(R.id.sewing_pattern_required_fabrics_entry_length);
            EditText fabricsAmountWidth = (EditText) fabricsAmountRow.findViewById(R.id.sewing_pattern_required_fabrics_entry_width);

            ArrayList<View> currentFieldSet = new ArrayList<>();
            currentFieldSet.add(fabricsAmountName);
            currentFieldSet.add(fabricsAmountLength);
            currentFieldSet.add(fabricsAmountWidth);
            currentFieldSet.add(fabricsAmountUnit);

            fabricsAmountFieldSet.add(fabricsAmountLength);
            fabricsAmountFieldSet.add(fabricsAmountWidth);

            for (View singleInput : currentFieldSet) {
                // These fields use SwipeLockTouchListener with 2, since they are created after the
                // touchViews loop in onCreateView has run.
                singleInput.setOnTouchListener(new SwipeLockTouchListener(this, 2));
            }

            inputViews.add(fabricsAmountName);
            inputViews.add(fabricsAmountLength);
            inputViews.add(fabricsAmountWidth);

            // Each row gets its own adapter over the lengthUnits labels, in the same order as the
            // other length spinners.
            ArrayAdapter lengthUnitAdapter = new FontSpinnerAdapter(getActivity(), (String[]) lengthUnits.keySet().toArray(new String[lengthUnits.size()]));
            lengthUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            fabricsAmountUnit.setAdapter(lengthUnitAdapter);

            if (dataFields != null) {
                fabricsAmountName.setText(dataFields[0].trim());
                // Length and width are shown through localizeDecimal, and the stored unit value is
                // matched to a spinner position.
                fabricsAmountLength.setText(AppUtils.getInstance().localizeDecimal(dataFields[1].trim()));
                fabricsAmountWidth.setText(AppUtils.getInstance().localizeDecimal(dataFields[2].trim()));
                fabricsAmountUnit.setSelection(AppUtils.getInstance().getSpinnerPosition(fabricsAmountUnit, dataFields[3]));
            }

            fabricsAmountRows.add(fabricsAmountRow);

            propertiesTable.addView(fabricsAmountRow);

            // Focus is cleared so no input keeps it after the new row appears.
            try {
                for (View curInput : inputViews) {
                    if (curInput.hasFocus()) {
                        curInput.clearFocus();
                    }
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    // Packs photo slots, counts photos plus at most one add-photo slot, picks a layout of 5, 6, 8
    // or 10 buttons from that count and draws each slot into its mapped button.
    public final void updateImageSlots() {
        int numberOfImages = 0;
        boolean addSlotShown = false;

        // close gaps and count the slots to show, including one "add photo" slot
        try {
            // One pass moves a file one slot forward when the slot before it is empty, with its
            // md5 value: [A, null, B] becomes [A, B, null].
            for (int i = 0; i < imageFiles.length; i++) {
                int next = i + 1;
                if (next < imageFiles.length && imageFiles[i] == null) {
                    File nextFile = imageFiles[next];
                    if (nextFile != null) {
                        imageFiles[i] = nextFile;
                        imagePaths[i] = imagePaths[next];
                        imageFiles[next] = null;
                        imagePaths[next] = null;
                    }
                }

                // The add-photo slot is counted once, only in edit mode, and only while the limit
                // allows another photo, the limit is 0, or isFeatureEnabled is true. Example:
                // limit 4 with 5 photos gives 4 + 1 - 5 = 0, so no add slot unless one of the
                // other conditions holds.
                if (imageFiles[i] != null) {
                    numberOfImages++;
                } else if (editModeFlag && !addSlotShown
                        && (SyncManager.getInstance().getFeatureLimit() + 1 - countSelectedImages() > 0
                        || SyncManager.getInstance().getFeatureLimit() == 0
                        || SyncManager.getInstance().isFeatureEnabled())) {
                    numberOfImages++;
                    addSlotShown = true;
                }
            }
        } catch (Exception e) {
            try {
                AppResourceHolder.getInstance().logException(e);
                AppResourceHolder.getInstance().logException(new Exception("BugSearch #8"));
            } catch (Exception reportFailure) {
                AppResourceHolder.getInstance().logException(reportFailure);
                return;
            }
        }

        try {
            // Layouts by count: 0 hides the photo areas and shows photosNotVisibleFix; 1 to 5 use
            // the first photo area, hidden in view mode for a single photo that the main image
            // already shows; 6, 7 to 8 and 9 to 10 use both areas.
            switch (numberOfImages) {
                case 0:
                    visibleImageCount = 10;
                    photosNotVisibleFix.setVisibility(View.VISIBLE);
                    photos1Area.setVisibility(View.GONE);
                    photos2Area.setVisibility(View.GONE);
                    mainImageContainer.setVisibility(View.GONE);
                    photoManagementArea.setVisibility(View.GONE);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    visibleImageCount = 5;
                    photosNotVisibleFix.setVisibility(View.GONE);
                    photos1Area.setVisibility(numberOfImages == 1 && !editModeFlag ? View.GONE : View.VISIBLE);
                    photos2Area.setVisibility(View.GONE);
                    mainImageContainer.setVisibility(View.VISIBLE);
                    photoManagementArea.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    visibleImageCount = 6;
                    photosNotVisibleFix.setVisibility(View.GONE);
                    photos1Area.setVisibility(View.VISIBLE);
                    photos2Area.setVisibility(View.VISIBLE);
                    mainImageContainer.setVisibility(View.VISIBLE);
                    photoManagementArea.setVisibility(View.VISIBLE);
                    break;
                case 7:
                case 8:
                    visibleImageCount = 8;
                    photosNotVisibleFix.setVisibility(View.GONE);
                    photos1Area.setVisibility(View.VISIBLE);
                    photos2Area.setVisibility(View.VISIBLE);
                    mainImageContainer.setVisibility(View.VISIBLE);
                    photoManagementArea.setVisibility(View.VISIBLE);
                    break;
                case 9:
                case 10:
                    visibleImageCount = 10;
                    photosNotVisibleFix.setVisibility(View.GONE);
                    photos1Area.setVisibility(View.VISIBLE);
                    photos2Area.setVisibility(View.VISIBLE);
                    mainImageContainer.setVisibility(View.VISIBLE);
                    photoManagementArea.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            try {
                for (int i = 0; i < imageFiles.length; i++) {
                    // With visibleImageCount 6, indexes 0 to 2 go to buttons 0 to 2 and 3 to 5 to
                    // buttons 5 to 7; with 8, indexes 0 to 3 go to buttons 0 to 3 and 4 to 7 to
                    // buttons 5 to 8. The leftover indexes map onto the remaining buttons, which
                    // the rules below hide.
                    int slotCount = visibleImageCount;
                    int viewId;
                    // maps the image index to the button position for the current layout
                    if (slotCount == 6) {
                        switch (i) {
                            case 0:
                                viewId = 0;
                                break;
                            case 1:
                                viewId = 1;
                                break;
                            case 2:
                                viewId = 2;
                                break;
                            case 3:
                                viewId = 5;
                                break;
                            case 4:
                                viewId = 6;
                                break;
                            case 5:
                                viewId = 7;
                                break;
                            case 6:
                                viewId = 3;
                                break;
                            case 7:
                                viewId = 4;
                                break;
                            case 8:
                                viewId = 8;
                                break;
                            case 9:
                                viewId = 9;
                                break;
                            default:
                                viewId = i;
                                break;
                        }
                    } else if (slotCount == 8) {
                        switch (i) {
                            case 0:
                                viewId = 0;
                                break;
                            case 1:
                                viewId = 1;
                                break;
                            case 2:
                                viewId = 2;
                                break;
                            case 3:
                                viewId = 3;
                                break;
                            case 4:
                                viewId = 5;
                                break;
                            case 5:
                                viewId = 6;
                                break;
                            case 6:
                                viewId = 7;
                                break;
                            case 7:
                                viewId = 8;
                                break;
                            case 8:
                                viewId = 4;
                                break;
                            case 9:
                                viewId = 9;
                                break;
                            default:
                                viewId = i;
                                break;
                        }
                    } else {
                        viewId = i;
                    }

                    // Inside the layout's count a slot shows its photo, or the add-photo image at
                    // index numberOfImages - 1: with photos in slots 0 and 1, numberOfImages is 3
                    // and slot 2 shows it. Anything else is cleared.
                    if (i < slotCount) {
                        if (imageFiles[i] != null) {
                            Glide.with(this).load(imageFiles[i]).apply(RequestOptions.centerCropTransform()).into(imageButtons[viewId]);
                            imageButtons[viewId].setVisibility(View.VISIBLE);
                        } else if (addSlotShown && i == numberOfImages - 1) {
                            Glide.with(this).load(R.drawable.add_photo_more_padding).into(imageButtons[viewId]);
                            imageButtons[viewId].setVisibility(View.VISIBLE);
                        } else {
                            Glide.with(this).clear(imageButtons[viewId]);
                            // Hidden buttons at positions 5 and up, in a layout that uses them,
                            // become INVISIBLE and keep their space; all others become GONE.
                            if ((visibleImageCount == 6 && (viewId == 5 || viewId == 6 || viewId == 7))
                                    || (visibleImageCount == 8 && (viewId == 5 || viewId == 6 || viewId == 7 || viewId == 8))
                                    || (visibleImageCount == 10 && (viewId == 5 || viewId == 6 || viewId == 7 || viewId == 8 || viewId == 9))) {
                                imageButtons[viewId].setVisibility(View.INVISIBLE);
                            } else {
                                imageButtons[viewId].setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Glide.with(this).clear(imageButtons[viewId]);
                        if ((visibleImageCount == 6 && (viewId == 5 || viewId == 6 || viewId == 7))
                                || (visibleImageCount == 8 && (viewId == 5 || viewId == 6 || viewId == 7 || viewId == 8))
                                || (visibleImageCount == 10 && (viewId == 5 || viewId == 6 || viewId == 7 || viewId == 8 || viewId == 9))) {
                            imageButtons[viewId].setVisibility(View.INVISIBLE);
                        } else {
                            imageButtons[viewId].setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
                AppResourceHolder.getInstance().logException(new Exception("BugSearch #9"));
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    // Opens the camera once the camera permission is granted; a denial or an empty result shows a
    // toast. Other request codes pass untouched.
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == requestCameraPermission) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(getActivity(), R.string.camera_permission_denied, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            Toast.makeText(getActivity(), R.string.fail_error_try_again, Toast.LENGTH_LONG).show();
        }
    }

    // These static accessors return the fragment's own fields, so arrays, lists and maps obtained
    // here are its live state and writes through them change it.
    public static FontedMultiAutoCompleteTextView getNameInput(NoteWithPhotosFragment me) {
        return me.nameInput;
    }

    public static NoMultipleWhitespacesNoIllegalEditText getTextField(NoteWithPhotosFragment me) {
        return me.textField;
    }

    // Starts as the empty string, not null.
    public static String getPatternType(NoteWithPhotosFragment me) {
        return me.patternType;
    }

    // Null when blank, as setBookText stores it.
    public static String getBookAuthor(NoteWithPhotosFragment me) {
        return me.bookAuthor;
    }

    public static String getBookTitle(NoteWithPhotosFragment me) {
        return me.bookTitle;
    }

    // 0 when no piece type is chosen.
    public static int getPieceType(NoteWithPhotosFragment me) {
        return me.pieceType;
    }

    // Null when blank, as setMagazineText stores it.
    public static String getMagazineEdition(NoteWithPhotosFragment me) {
        return me.magazineEdition;
    }

    public static String getMagazineTitle(NoteWithPhotosFragment me) {
        return me.magazineTitle;
    }

    public static String getMagazineYear(NoteWithPhotosFragment me) {
        return me.magazineYear;
    }

    // The live row list; rows removed in view mode are gone from it too.
    public static LinkedList getFabricsAmountRows(NoteWithPhotosFragment me) {
        return me.fabricsAmountRows;
    }

    // The live array; changing entries changes the md5 values the duplicate check compares.
    public static String[] getImagePaths(NoteWithPhotosFragment me) {
        return me.imagePaths;
    }

    // The live array whose null entries mark free slots.
    public static File[] getImageFiles(NoteWithPhotosFragment me) {
        return me.imageFiles;
    }

    // Only replaces the reference; nothing is redrawn.
    public static void setNote(NoteWithPhotosFragment me, Note note) {
        me.note = note;
    }

    // Holds only the keys the current mode uses.
    public static HashMap getFieldsByKey(NoteWithPhotosFragment me) {
        return me.fieldsByKey;
    }

    // Unit label to stored unit value.
    public static LinkedHashMap getUnitLabels(NoteWithPhotosFragment me) {
        return me.unitLabels;
    }

    // Ten entries; indexes 0 to 2 back the file rows.
    public static Uri[] getFileUris(NoteWithPhotosFragment me) {
        return me.fileUris;
    }

    public static String[] getFileNames(NoteWithPhotosFragment me) {
        return me.fileNames;
    }

    // fileName, fileUri and fileSourceType describe the one cloud file and are set together.
    public static String getFileName(NoteWithPhotosFragment me) {
        return me.fileName;
    }

    // -1 when no cloud file is set.
    public static int getFileSourceType(NoteWithPhotosFragment me) {
        return me.fileSourceType;
    }

    public static Uri getFileUri(NoteWithPhotosFragment me) {
        return me.fileUri;
    }

    // Null until care items are chosen or loaded.
    public static ArrayList getChosenItems(NoteWithPhotosFragment me) {
        return me.chosenItems;
    }

    public static String getInitialDir(NoteWithPhotosFragment me) {
        return me.initialDir;
    }

    // 0 when no gender is chosen.
    public static int getGenderType(NoteWithPhotosFragment me) {
        return me.genderType;
    }

    // Null for a new note.
    public static String getNoteId(NoteWithPhotosFragment me) {
        return me.noteId;
    }

    // Picture id to md5 value, only for photos loaded from the note.
    public static HashMap getImagePathsById(NoteWithPhotosFragment me) {
        return me.imagePathsById;
    }

    // Null when no main image is shown.
    public static File getMainImageFile(NoteWithPhotosFragment me) {
        return me.mainImageFile;
    }

    // One of 1, 4, 5, 6 or 7 after onCreate.
    public static int getMode(NoteWithPhotosFragment me) {
        return me.mode;
    }

    // Counts non-null slots; the limit checks subtract this from getFeatureLimit() + 1.
    public final int countSelectedImages() {
        int count = 0;
        for (File imageFile : imageFiles) {
            if (imageFile != null) {
                count++;
            }
        }
        return count;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
