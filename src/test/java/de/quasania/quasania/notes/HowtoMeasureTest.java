/*
 * Opens the note screen with swipableNotesMode set to 3, taps the help link of the chest depth
 * field and starts the help screen from the recorded intent. The help screen must show that
 * field's title and description strings and a visible overlay image.
 */
package de.quasania.quasania.notes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import de.quasania.quasania.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A size note's measuring help opens the help screen for that measurement. */
@RunWith(RobolectricTestRunner.class)
public class HowtoMeasureTest {

    @Test
    public void sizeNoteHelpShowsItsMeasurement() {
        SwipableNotesActivity host = Robolectric.buildActivity(SwipableNotesActivity.class,
                new Intent().putExtra("swipableNotesMode", 3)).setup().get();

        // The help link is found on the host itself, so the first page must already be inflated
        // after setup.
        host.findViewById(R.id.size_note_field_chest_depth_howto).performClick();
        Intent help = shadowOf(host).getNextStartedActivity();
        HowtoMeasureActivity screen = Robolectric.buildActivity(HowtoMeasureActivity.class, help).setup().get();

        assertEquals(host.getString(R.string.size_note_field_chest_depth), screen.headerView.getText().toString());
        assertEquals(host.getString(R.string.size_description_chest_depth), screen.descriptionView.getText().toString());
        assertEquals(View.VISIBLE, screen.overlayImageView.getVisibility());
    }
}
