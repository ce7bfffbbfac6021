// Stands in for the Material Components text field's end icon delegate (EndIconDelegate): what an
// end icon does when it is clicked.
package app.textfield;

public interface IconClickDelegate {

    void onIconClicked();
}
