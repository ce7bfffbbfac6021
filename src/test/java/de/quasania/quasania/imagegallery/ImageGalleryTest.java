/*
 * Opens the gallery with two files at position 1, with download set. It checks that the pager
 * holds both files and shows the second, then taps share and checks that the supporter-special
 * dialog's title appears.
 */
package de.quasania.quasania.imagegallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import de.quasania.quasania.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The gallery opens a note's photos at the one tapped; sharing them is a supporter feature. */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryTest {

    @Test
    public void galleryOpensAtTappedPhotoAndSharingAsksForSupport() {
        // The files are never written; the checks cover only their count and the start position.
        File[] files = {new File("a.jpg"), new File("b.jpg")};
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class,
                new Intent().putExtra("files", files).putExtra("position", 1).putExtra("download", true)).setup().get();

        SometimesNotSwipableImageViewPager pager = gallery.findViewById(R.id.image_gallery_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The position is zero-based, so 1 makes the second file current.
        assertEquals(1, pager.getCurrentItem());

        gallery.findViewById(R.id.image_gallery_share).performClick();
        // The looper is idled so a dialog shown from posted work exists before its title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(gallery.getString(R.string.gallery_save_own_photos_supporter_special_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
