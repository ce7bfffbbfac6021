/*
 * Lets a dialog button stand in for a tap on a given RelativeLayout: onClick calls performClick on
 * it, which runs the click listener that layout has at that moment. Every actionType, including
 * values without their own case, leads to this same call, so the stored type does not change the
 * outcome.
 */
package adapters;

import android.content.DialogInterface;
import android.widget.RelativeLayout;

/**
 * Dialog-ClickListener, der einen Klick an das verknüpfte Layout weiterleitet.
 * Löst einen virtuellen Klick auf das verlinkte Content-Element aus.
 */
public final class RelayClickListener implements DialogInterface.OnClickListener {

    /**
     * Must be non-null, and it needs its click listener set before the dialog button is pressed,
     * or the relayed click does nothing.
     */
    public final RelativeLayout relativeLayout;
    public final int actionType;

    public RelayClickListener(final RelativeLayout relativeLayout, final int actionType) {

        super();

        this.actionType = actionType;
        this.relativeLayout = relativeLayout;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int arg1) {

        // Relay click to the linked layout

        switch (actionType) {
            case 0:
                relativeLayout.performClick();
                break;

            case 1:
                relativeLayout.performClick();
                break;

            case 2:
                relativeLayout.performClick();
                break;

            case 3:
                relativeLayout.performClick();
                break;

            case 4:
                // No break!
            case 5:
                relativeLayout.performClick();
                break;

            case 6:
                relativeLayout.performClick();
                break;

            case 7:
                relativeLayout.performClick();
                break;

            default:
                relativeLayout.performClick();
                break;
        }
    }
}
