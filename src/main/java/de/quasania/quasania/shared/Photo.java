/*
 * Holds serializable metadata for a photo, plus two lazily resolved cache files that share its
 * filename. The files are transient, so they are null after deserialization and are rebuilt by the
 * getters. They are built only when the login session has a context; until then, the getters
 * return null and the has*File checks return false.
 */
package de.quasania.quasania.shared;

import app.sync.SyncManager;

import java.io.File;
import java.io.Serializable;

import app.core.PreloadDefaults;

import app.account2.SyncSession;

public class Photo implements PreloadDefaults, Serializable {
	/*
	 * Photo metadata. Does not contain the photo itself.
	 */

	private static final long serialVersionUID = -986603021840797415L;

	private int id;

	//file name
	private String filename;

	/**
	 * A boxed Boolean so that a missing stored value can be told apart and defaulted in
	 * isPrivatePhoto.
	 */
	private Boolean privatePhoto;

	//Date as timestamp
	private Long updated;

	//cached file
	public transient File privateFile;
	public transient File publicFile;

	/**
	 * The primitive flag is boxed here, so newly built photos never hold null; updated may still
	 * be null.
	 */
	public Photo(int id, String filename, boolean privatePhoto, Long updated){
		this.id = id;
		this.filename = filename;
		this.privatePhoto = privatePhoto;
		this.updated = updated;
	}

	public final boolean hasPrivateFile() {
		if (getPrivateFile() == null){
			return false;
		}
		// Both checks go through the getter, so the path is resolved on demand before
		// File.exists() is asked.
		return getPrivateFile().exists();
	}

	public final boolean hasPublicFile() {
		if (getPublicFile() == null) {
			return false;
		}
		return getPublicFile().exists();
	}

	public final File getPrivateFile() {
		if (privateFile == null) {
			if (SyncSession.getLoginSession().hasContext()) {
				// Private photos resolve under the sync cache directory. If no context exists yet,
				// the field stays null and later calls try again.
				privateFile = new File(SyncManager.getInstance().cacheDir, filename);
			}
		}
		return privateFile;
	}

	public final File getPublicFile() {
		if ((publicFile == null) && SyncSession.getLoginSession().hasContext()) {
			// Public photos resolve under the photo directory, using the same filename as the
			// private copy.
			publicFile = new File(SyncManager.getInstance().photoDir, filename);
		}
		return publicFile;
	}

	public final boolean isPrivatePhoto() {
		if (privatePhoto == null){
			//null while photo objects are loaded from serialized storage
			privatePhoto = false;
		}
		return privatePhoto;
	}

	public final String getFilename() {
		return filename;
	}

	public final int getId() {
		return id;
	}

	public final Long getUpdated() {
		return updated;
	}
}
