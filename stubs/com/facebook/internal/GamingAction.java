// Stand-in for the Facebook SDK's GamingAction (com.facebook.android:facebook-core, an AAR): the
// gaming dialogs, by the name they have in a dialog url.
package com.facebook.internal;

public enum GamingAction {
    ContextChoose("context_choose"),
    JoinTournament("join_tournament");

    private final String rawValue;

    GamingAction(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }
}
