package de.quasania.quasania.user;

/**
 * Implemented by the screen that hosts a {@link UserProfileFragment}. The fragment keeps its host
 * under this type from onAttach until onDetach and reaches the host's state through it.
 */
public interface OnUserProfileFragmentInteractionListener {

    /** Told once the profile has been fetched and shown, which allows back and swiping. */
    void setProfileLoaded(boolean isLoaded);
}
