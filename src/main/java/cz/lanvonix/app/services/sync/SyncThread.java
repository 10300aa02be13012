/*
 * Runs a one-off upload on a background thread outside the sync framework. It uses the first
 * account of the app's account type, or none if there is none, and passes the optional force flag
 * to performSync.
 */
package cz.lanvonix.app.services.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cz.lanvonix.app.R;

/**
 * 
 * Synchronizacni thread, ktery spusti odeslani vysledku, notifikaci a hodnoceni do RESTful mimo UI thread.
 */
public class SyncThread extends AsyncTask<Object, Object, Object>{
	private final String LOG_TAG = "SyncThread";
	
	protected Context context;
	/**
	 * False unless the two-argument constructor sets it.
	 */
	protected boolean force = false;
	
	public SyncThread(Context context) {
		this.context = context;
	}

	public SyncThread(Context context, boolean force) {
		this.context = context;
		this.force = force;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			AccountManager am = AccountManager.get(context);
			Account[] accounts = am.getAccountsByType(context.getString(R.string.accountType));
			Account account = null;
			// With no matching account, account stays null and the upload still runs.
			if(accounts.length > 0){
				account = accounts[0];
			}
			// No SyncResult exists outside the framework, so null is passed.
			ResultsSyncAdapterService.performSync(context, account, null, force, false);
		} catch (OperationCanceledException e) {
			Log.e(LOG_TAG, "Chyba: ", e);
		} catch (Exception e){
			// Any other exception is swallowed here, and the task always returns null.
			Log.e(LOG_TAG, "Jina Chyba: ", e);
		}
		
		return null;
	}

}
