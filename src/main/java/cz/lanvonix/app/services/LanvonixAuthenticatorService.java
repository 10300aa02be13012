/*
 * Serves an AbstractAccountAuthenticator to the AccountManager when bound with the authenticator
 * action. The authenticator's addAccount answers with an Intent for LoginActivity carrying the
 * response. The static addAccount stores a login with its password encrypted by SimpleCrypto. The
 * remaining operations either return null or throw UnsupportedOperationException.
 */
package cz.lanvonix.app.services;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import cz.lanvonix.app.LoginActivity;
import cz.lanvonix.app.R;
import cz.lanvonix.app.SimpleCrypto;

/**
 * Service, ktery AccountManager binduje jako autentikator uctu typu R.string.accountType.
 */
public class LanvonixAuthenticatorService extends Service {
	private static final String TAG = "LanvonixAuthenticatorService";

	/**
	 * One authenticator is shared by every bind and is created on the first authenticator bind.
	 */
	private static Authenticator sAuthenticator = null;

	/**
	 * Prida ucet s heslem zasifrovanym SimpleCrypto; response uz LoginTask zodpovedel sam.
	 */
	public static void addAccount(Context context, String login, String password, AccountAuthenticatorResponse response) {
		// The account's name is the login, and its type comes from R.string.accountType.
		Account account = new Account(login, context.getString(R.string.accountType));
		try {
			// If the account already exists, addAccountExplicitly returns false and the stored
			// password stays as it was.
			AccountManager.get(context).addAccountExplicitly(account, SimpleCrypto.encrypt(password), null);
		} catch (Exception e) {
			// An encryption or AccountManager failure is only logged, and no account is added.
			Log.e(TAG, "ACCOUNT NOT ADDED", e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binds with any other action get null, so only the authenticator action is served.
		if (!AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction())) {
			return null;
		}
		if (sAuthenticator == null) {
			sAuthenticator = new Authenticator(this);
		}
		return sAuthenticator.getIBinder();
	}

	private static class Authenticator extends AbstractAccountAuthenticator {
		private final Context context;

		/**
		 * The context is kept to build the LoginActivity intent in addAccount.
		 */
		public Authenticator(Context context) {
			super(context);
			this.context = context;
		}

		/**
		 * Odpovi intentem na prihlasovaci obrazovku, ktera po prihlaseni zavola response.onResult.
		 */
		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
				String[] requiredFeatures, Bundle options) {
			Intent intent = new Intent(context, LoginActivity.class);
			// The response travels inside the intent so that LoginActivity can answer the
			// AccountManager request.
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			Bundle bundle = new Bundle();
			// A result Bundle holding KEY_INTENT makes the AccountManager start that activity for
			// the caller.
			bundle.putParcelable(AccountManager.KEY_INTENT, intent);
			return bundle;
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			// Callers of editProperties, getAuthToken and hasFeatures receive this exception.
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			return null;
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) {
			return null;
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
			throw new UnsupportedOperationException();
		}
	}
}
