/*
 * Runs the filter on a real EditText under Robolectric. It checks that text containing the
 * non-ASCII characters is rejected, that plain text passes unchanged, and that the disabled flag
 * lets such text through.
 */
package app.views;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CharacterTypeFilterTest {

    @Test
    public void emojiInputIsDroppedUnlessDisabled() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        CharacterTypeFilter filter = new CharacterTypeFilter();
        editText.setFilters(new InputFilter[] {filter});

        editText.setText("Hem \u2702 \uD83E\uDDF5");
        // The empty result shows that the whole text is dropped, including "Hem ", not only the
        // rejected characters.
        assertEquals("", editText.getText().toString());
        editText.setText("Hem 2 cm");
        assertEquals("Hem 2 cm", editText.getText().toString());

        // The same filter instance is still installed, so setting its field changes the next
        // setText without calling setFilters again.
        filter.disabled = true;
        editText.setText("Hem \u2702");
        assertEquals("Hem \u2702", editText.getText().toString());
    }
}
