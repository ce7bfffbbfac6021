// Stands in for the material text field's end-icon delegate of a toggle: the state it shows.
package dropdown;

public final class ToggleDelegate {
    public boolean state;

    public void applyState(boolean animate) {
        state = !state;
    }
}
