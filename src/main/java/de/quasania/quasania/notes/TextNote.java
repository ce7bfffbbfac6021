/*
 * A Note subtype that adds a one-line preview of its text, limited to 300 characters.
 */
package de.quasania.quasania.notes;

import java.util.ArrayList;
import androidx.fragment.app.FragmentActivity;

public class TextNote extends Note {

    private static final long serialVersionUID = 5746858971884815027L;

    /**
     * Newlines become spaces, runs of spaces shrink to one, and the result is trimmed; empty text
     * returns null.
     */
    public final String getPreviewText(FragmentActivity activity) {
        if (this.getText().length() > 0) {
            String previewString = this.getText().replace("\n", " ");
            while (previewString.contains("  ")) {
                previewString = previewString.replace("  ", " ");
            }
            previewString = previewString.trim();
            if (previewString.length() > 300) {
                String help =
                        previewString.substring(0, 300);
                // cut at the last word boundary, if there is one
                int lastSpace = help.lastIndexOf(" ");
                // Example: a 310-character preview whose last space before position 300 is at 295
                // becomes its first 295 characters plus " …"; with no space it keeps all 300
                // characters.
                previewString = (lastSpace < 0 ? help : help.substring(0, lastSpace)) + " \u2026";
            }
            return previewString;
        } else {
            return null;
        }
    }

    public TextNote(final String id, final String title, String projectId, String gpsLocation, ArrayList photos) {
        super(id, title, projectId, gpsLocation, photos);
    }
}
