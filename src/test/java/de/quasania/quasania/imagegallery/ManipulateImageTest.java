/*
 * Runs the image editor on a generated 400×200 JPEG, red on the left half and blue on the right,
 * each time with a new output file. First the default square frame is saved; it must be 200×200
 * with red on the left and blue on the right. Then the frame is unlocked and the picture rotated,
 * giving 200×400. Last, cancel must leave that second file as it was. open waits for the crop view
 * to know the whole image, and saved waits for the editor to finish before reading the file.
 */
package de.quasania.quasania.imagegallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The image editor, opened as a photo pick opens it, crops and rotates a picture into its output file;
 * cancel leaves the file as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class ManipulateImageTest {

    /**
     * Shared by open and the test, so every editor instance edits the same source picture.
     */
    private File picture;

    private ManipulateImageActivity open(File output) {
        ManipulateImageActivity editor = Robolectric.buildActivity(ManipulateImageActivity.class, new Intent()
                .putExtra("file", output).putExtra("image", Uri.fromFile(picture))).setup().get();
        // Buttons are pressed only after the crop view reports the image's bounds.
        AppHost.waitFor(() -> editor.cropView.getWholeImageRect() != null);
        return editor;
    }

    private static Bitmap saved(ManipulateImageActivity editor, File output) {
        AppHost.waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The result must name the same output file that was passed in; the saved picture is then
        // decoded from that path.
        assertEquals(output, shadowOf(editor).getResultIntent().getExtras().get("file"));
        return BitmapFactory.decodeFile(output.getPath());
    }

    @Test
    public void cropAndRotateLandInTheOutputFile() throws Exception {
        AppHost.backend();
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // a landscape picture, red on its left half, blue on its right
        int[] pixels = new int[400 * 200];
        for (int i = 0; i < pixels.length; i++) {
            // i % 400 is the column within a 400-pixel row, so columns 0–199 are red and 200–399
            // are blue.
            pixels[i] = i % 400 < 200 ? Color.RED : Color.BLUE;
        }
        picture = new File(cache, "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Quality 100 keeps JPEG loss small, but the colour checks below still allow a
            // tolerance, testing for a channel above 200.
            Bitmap.createBitmap(pixels, 400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        // the square frame in the middle: half red, half blue
        File squareFile = File.createTempFile("crop", ".jpg", cache);
        ManipulateImageActivity editor = open(squareFile);
        // A positive width shows layout has run, so the click acts on a laid-out screen.
        assertTrue(editor.findViewById(R.id.manipulate_image_ok).getWidth() > 0);
        editor.findViewById(R.id.manipulate_image_ok).performClick();
        Bitmap square = saved(editor, squareFile);
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
        // The middle square is 200 wide on the 400-wide picture and covers columns 100–299. So x =
        // 20 lands on column 120, which is red, and x = 180 lands on column 280, which is blue.
        assertTrue(Color.red(square.getPixel(20, 100)) > 200 && Color.blue(square.getPixel(180, 100)) > 200);

        // the frame unlocked, the picture turned: the whole picture upright
        File turnedFile = File.createTempFile("turn", ".jpg", cache);
        editor = open(turnedFile);
        // This toggle frees the frame from the square shape so it takes the whole picture;
        // rotating then turns 400×200 into 200×400.
        editor.findViewById(R.id.manipulate_image_square_rectangle).performClick();
        editor.findViewById(R.id.manipulate_image_rotate).performClick();
        editor.findViewById(R.id.manipulate_image_ok).performClick();
        Bitmap turned = saved(editor, turnedFile);
        assertEquals(200, turned.getWidth());
        assertEquals(400, turned.getHeight());

        // cancel keeps what the file held
        editor = open(turnedFile);
        // Cancel must leave the file untouched, so its height is still the 400 that the rotated
        // save wrote.
        editor.findViewById(R.id.manipulate_image_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals(400, BitmapFactory.decodeFile(turnedFile.getPath()).getHeight());
    }
}
