/*
 * Declares an empty interface with no methods in the projects package.
 */
package de.quasania.quasania.projects;

public interface ProjectListCallback {
}
