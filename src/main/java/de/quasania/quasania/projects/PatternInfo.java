/*
 * Serializable, immutable pair of designer and pattern strings, with a toString that quotes both;
 * null fields print as null.
 */
package de.quasania.quasania.projects;

import java.io.Serializable;

public class PatternInfo implements Serializable {

    private static final long serialVersionUID = -225729339598199024L;

    private String designer, pattern;

    public PatternInfo(String designer, String pattern) {
        this.designer = designer;
        this.pattern = pattern;
    }

    @Override
    public final String toString() {
        return "PatternInfo{" + "designer='" + designer + '\'' + ", pattern='" + pattern + '\'' + '}';
    }

    public final String getDesigner() {
        return designer;
    }

    public final String getPattern() {
        return pattern;
    }
}
