/*
 * Represents a user with an id, a login name, an optional shown name, a photo id, a chat setting
 * and a favorite flag. Users sort case-insensitively by display name, and the display name falls
 * back to the login name when no shown name is set.
 */
package de.quasania.quasania.user;

import java.io.Serializable;

import app.core.PreloadDefaults;
import app.comments.NamedItem;
import app.log.AppResourceHolder;

/**
 * mirror class of the user entity
 * 
 */
public class User implements Serializable, PreloadDefaults, NamedItem, Comparable<Object> {
	
	private static final long serialVersionUID = -8436880416088979992L;
	
	private boolean favorite;
	/**
	 * id and username are package-visible so that the subclass in this package can refresh the
	 * name.
	 */
	int id;
	String username;
	private Integer photo;
	private String shownName;
	private int chatable;
	
	public User(int id, String username, String shownName, Integer photo, int chatable) {
		this.id = id;
		this.username = username;
		this.photo = photo;
		this.shownName = shownName;
		this.chatable = chatable;
	}
	
	
	@Override 
	public final int compareTo(Object cmp) { // zum Sortieren auf Basis des Anzeigenamens
		try {
			// An empty shown name together with a null username throws here; the error is logged
			// and the pair counts as equal.
			return getDisplayName().toLowerCase().compareTo(((User) cmp).getDisplayName().toLowerCase());
		} catch (Exception ce) {
			AppResourceHolder.getInstance().logException(ce);
			return 0;
		}
	}
	
	
	public final String getDisplayName() {
		// Newlines become spaces and then one pass collapses double spaces. So "Anna\n\nMaier"
		// becomes "Anna Maier", while three newlines in a row still leave two spaces.
		return (shownName == null) || (shownName.length() == 0) ? username : shownName.replace("\n", " ").replace("  ", " ");
	}

	
	/**
	 * Returns true only when the flag actually changes, so callers can skip work on repeated
	 * calls.
	 */
	public final boolean updateFavorite(boolean newVal) {
		if (favorite == newVal) return false;
		else {
			favorite = newVal;
			return true;
		}
	}


	@Override 
	public final String getId() {
		return "user";
	}


	public final int getChatable() {
		return chatable;
	}


	public final int getUserId() {
		return id;
	}


	public final Integer getPhoto() {
		return photo;
	}


	public String getUsername() {
		return username;
	}

	public final String getShownName() {
		return shownName;
	}


	@Override 
	public final int getCount() {
		return id;
	}


	public final boolean isFavorite() {
		return favorite;
	}


	public final void setChatable(int chatable) {
		this.chatable = chatable;
	}
	

	public final void setPhoto(Integer photo) {
		this.photo = photo;
	}


	public final void setShownName(String shownName) {
		this.shownName = shownName;
	}


	public final void setUsername(String username) {
		this.username = username;
	}
	
}
