package listeners;

/**
 * Told when a state, given as an index, changes.
 */
public interface IndexChangeListener {
    void onStateChanged(int value);
}
