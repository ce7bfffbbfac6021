/*
 * Callback that receives the current list mode of a user list.
 */
package de.quasania.quasania.user;

public interface ModeChangeListener
{
    public void onModeChanged(int listMode);
}
