package billing;

/**
 * Array lookups for directory paths, such as the directories a note list or chooser must not
 * offer.
 */
public final class DirectoryArrayUtils {

    private DirectoryArrayUtils() {
    }

    /**
     * Whether the array holds an entry equal to value. Null entries are skipped.
     */
    public static boolean contains(String[] array, String value) {
        for (String entry : array) {
            if (entry != null && entry.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
