/*
 * Android service whose binding creates a fresh AccountAuthenticator around this service and
 * returns that authenticator's binder to the caller.
 */
package de.quasania.quasania.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.auth.AccountAuthenticator;

/**
 * Service that initializes the AccountAuthenticator.
 */
public class AuthenticatorService extends Service {
	
	@Override
	public final IBinder onBind(Intent intent) {
		AccountAuthenticator authenticator = new AccountAuthenticator(this);
		return authenticator.getIBinder();
	}
}
