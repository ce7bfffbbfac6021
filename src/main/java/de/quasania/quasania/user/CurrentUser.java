package de.quasania.quasania.user;

import android.accounts.Account;

/**
 * subclass of the {@link User} entity that also stores its account and e-mail address
 */
public class CurrentUser extends User {
	
	private static final long serialVersionUID = 4134529409957365828L;
	
	
	/**
	 * Transient, so it is null after deserialization, and getUsername then returns the cached
	 * username.
	 */
	public transient Account account;
	private String email;
	
	
	public CurrentUser(String username, int id, Integer photo, String email,
			String shownName, Account account, int chatable) {
		super(id, username, shownName, photo, chatable);
		this.email = email;
		this.account = account;
	}


	@Override
	public final String getUsername() { // muss evtl. aktualisiert werden, wenn sich der Username geändert hat
		// When an account is attached, its name replaces the cached username, so a renamed account
		// shows up on the next read.
		String newname = (account == null) ? null : account.name;
		if (newname != null) username = newname;
		return username;
	}


	public final Account getAccount() {
		return account;
	}


	public final String getEmail() {
		return email;
	}
	
}
