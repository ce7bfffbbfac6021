/*
 * Declares no methods, so implementing it adds a type but no behaviour.
 */
package de.quasania.quasania.notes;

public interface NoteListCallback {
}
