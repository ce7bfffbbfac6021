/*
 * Empty abstract layer between MapsInit and SequenceUtils that adds no members.
 */
package app.sequence;

import app.maps.MapsInit;

public abstract class BaseSequence extends MapsInit {
}
