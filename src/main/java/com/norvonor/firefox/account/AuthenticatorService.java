package com.norvonor.firefox.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

	/**
	 * Обязательное в сервис аутентификации - опеределеть Binder возвращеный из onBind().
	 * AccountManager обращаеться к данному объекету, AccountAuthenticatorResponse
	 * передаеться параметром в некоторых методах.
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		// Each bind builds a new AccountAuthenticator around this service and returns its binder
		// to AccountManager.
		return new AccountAuthenticator(this).getIBinder();
	}
}
