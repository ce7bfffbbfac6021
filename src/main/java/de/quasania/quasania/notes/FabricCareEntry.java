package de.quasania.quasania.notes;

import java.io.Serializable;

/**
 * One fabric care symbol: its care code 1 to 44, the drawable of its icon and the string resource
 * of its description. FabricsSewingSupply.getCareInstruction creates the entries.
 */
public final class FabricCareEntry implements Serializable {
    public final int number;
    public final int imageResId;
    public final int text;

    public FabricCareEntry(int number, int imageResId, int text) {
        this.number = number;
        this.imageResId = imageResId;
        this.text = text;
    }

    /**
     * The care code as stored in the note's "fabrics_care" field, which getCareInstructions parses
     * back with Integer.valueOf.
     */
    public final String getCareText() {
        return String.valueOf(number);
    }
}
