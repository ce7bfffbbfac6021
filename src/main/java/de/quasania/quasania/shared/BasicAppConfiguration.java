/*
 * Holds serializable app configuration: profile questions and banner ads, each stored in a
 * concurrent map keyed by integer.
 */
package de.quasania.quasania.shared;

import de.quasania.quasania.commercial.Ad;
import de.quasania.quasania.user.SewingHistoryQuestion;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

import app.core.PreloadDefaults;

public class BasicAppConfiguration implements PreloadDefaults, Serializable {
	/**
	 * A fixed UID lets objects stored earlier with the same UID deserialize into this class.
	 */
	private static final long serialVersionUID = -2499325693677500157L;
	private ConcurrentHashMap<Integer, SewingHistoryQuestion> profileQuestions = new ConcurrentHashMap<>();
	private ConcurrentHashMap<Integer, Ad> banners = new ConcurrentHashMap<>();

	public final ConcurrentHashMap<Integer, Ad> getBanners(){
		// Java deserialization does not run field initializers, so a stream without this field
		// leaves it null. The map is recreated on first access.
		if (banners == null){
			banners = new ConcurrentHashMap<>();
		}
		return banners;
	}

	public final ConcurrentHashMap<Integer, SewingHistoryQuestion> getProfileQuestions() {
		return profileQuestions;
	}
}
