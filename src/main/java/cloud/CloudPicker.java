package cloud;

/**
 * Request for the OneDrive file picker: the app id it is started with and the request code under
 * which NoteWithPhotosFragment.onActivityResult accepts its result.
 */
public final class CloudPicker {
    public final String appId;
    public int requestCode;

    public CloudPicker(String appId) {
        this.appId = appId;
    }
}
