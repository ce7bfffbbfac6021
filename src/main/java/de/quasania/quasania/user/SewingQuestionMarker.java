/*
 * Declares an empty interface with no methods.
 */
package de.quasania.quasania.user;

public interface SewingQuestionMarker {
}
