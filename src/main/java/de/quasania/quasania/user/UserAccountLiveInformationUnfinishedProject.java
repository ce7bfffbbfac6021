/*
 * Pairs the patterns used in an unfinished project with an int state, and adds helpers that read
 * the single used pattern when there is exactly one.
 */
package de.quasania.quasania.user;

import de.quasania.quasania.projects.PatternInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAccountLiveInformationUnfinishedProject implements Serializable {
    private static final long serialVersionUID = 2629702822690192262L;
    private ArrayList<PatternInfo> usedPatterns;
    private int state;

    public UserAccountLiveInformationUnfinishedProject(ArrayList usedPatterns, int state) {
        this.usedPatterns = usedPatterns;
        this.state = state;
    }

    /**
     * Returns the designer of the only used pattern. With a null list, an empty list or two or
     * more patterns (for example, size 2) it returns null rather than choosing one.
     */
    public final String getPatternName() {
        if (this.usedPatterns != null && this.usedPatterns.size() == 1) {
            return ((PatternInfo)this.usedPatterns.get(0)).getDesigner();
        } else {
            return null;
        }
    }

    /**
     * Follows the same single-pattern rule as getPatternName but returns the pattern value.
     */
    public final String getPatternKey() {
        if (this.usedPatterns != null && this.usedPatterns.size() == 1) {
            return ((PatternInfo)this.usedPatterns.get(0)).getPattern();
        } else {
            return null;
        }
    }

    public final int getState() {
        return this.state;
    }

    public final ArrayList getUsedPatterns() {
        return this.usedPatterns;
    }
}
