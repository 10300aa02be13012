/*
 * Base for content providers that load data with HTTP POST requests. newQueryTask builds a
 * form-encoded request carrying the common header fields from addCommonField. It wraps that
 * request and a response handler in a UriRequestTask, which it records in mRequestsInProgress
 * under its tag. asyncQueryRequest starts a task on a new thread only if no task with that tag is
 * recorded. syncQueryRequest runs a new task on the caller's thread. requestComplete removes the
 * tag again. Subclasses supply the database, a default response handler and the three-argument
 * insert.
 */
package cz.lanvonix.app.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import cz.lanvonix.app.HTTPClient;
import cz.lanvonix.app.R;
import cz.lanvonix.app.SimpleCrypto;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public abstract class RESTfulContentProvider extends ContentProvider {

	public static final String LOG_TAG = "RESTfulContentProvider";
	public abstract SQLiteDatabase getDatabase();

	public static final String PREFS_NAME = "RESTfulContentProviderPreferences";
	
	/**
	 * Tag-to-task map guarded by synchronizing on the map itself; an entry remains until
	 * requestComplete removes it.
	 */
	private Map<String, UriRequestTask> mRequestsInProgress = new HashMap<String, UriRequestTask>();

	/**
	 * Does not lock by itself; its only caller already holds the map's lock.
	 */
	private UriRequestTask getRequestTask(String queryText) {

		return mRequestsInProgress.get(queryText);
	}

	/**
	 * Removing the tag allows a later asyncQueryRequest with the same tag to start a new task.
	 */
	public void requestComplete(String queryText) {
		synchronized (mRequestsInProgress) {
			mRequestsInProgress.remove(queryText);
		}
	}

	/**
	 * Appends to the given list and returns that same list.
	 */
	public static List<NameValuePair> addCommonField(Context context,List<NameValuePair> nameValuePairs,final Account credentials) {
		   
		if(credentials != null) {
			String username = credentials.name;

			AccountManager mAccountManager = AccountManager.get(context);

			
			String password;
			try {
				// If reading or decrypting the stored password throws, neither the login nor the
				// password field is added, and the request continues without credentials.
				password = SimpleCrypto.decrypt( mAccountManager.getPassword( credentials) );
			

			nameValuePairs.add(new BasicNameValuePair("header[login]", username));
			nameValuePairs.add(new BasicNameValuePair("header[password]", password));
			} catch (final Exception e) {
			}
		}
		 SharedPreferences   settings = context.getSharedPreferences(PREFS_NAME, 0);
		 // A random UUID is generated and stored on first use; later calls reuse it, so every
		 // request carries the same uid.
		 String uuid = settings.getString("UUID", "");
		 if(uuid.equals("")) {
			 uuid = UUID.randomUUID().toString();	
			
			
			 SharedPreferences.Editor editor = settings.edit();
	         editor.putString("UUID", uuid);
	         // commit writes the preference synchronously before the field is added.
	         editor.commit();
		 }
		   
		 nameValuePairs.add(new BasicNameValuePair("header[uid]", uuid));
		
		 PackageManager pm = context.getPackageManager(); 
		 PackageInfo packageInfo;
		 try {
			 // If the package cannot be found, the error is logged and the three app fields are
			 // left out.
			 packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			 nameValuePairs.add(new BasicNameValuePair("header[app][name]", packageInfo.packageName));
			 nameValuePairs.add(new BasicNameValuePair("header[app][version]", packageInfo.versionName)); 
			 nameValuePairs.add(new BasicNameValuePair("header[app][versionCode]", String.valueOf(packageInfo.versionCode)));

		 } catch (android.content.pm.PackageManager.NameNotFoundException e) {
		 	Log.e(LOG_TAG, "PACKAGE_INFO_ERROR" , e);
		 }
		 return nameValuePairs;
		
	}

	/**
	 * Credentials come from the first account of the app's type, or none at all. Synchronous tasks
	 * are recorded in the map too, so while such an entry remains, asyncQueryRequest skips that
	 * tag.
	 */
	UriRequestTask newQueryTask(String uri, String url, ResponseHandler responseHandler) {
		AccountManager mAccountManager = AccountManager.get(getContext());
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);	
		
		Account[] accounts = mAccountManager.getAccountsByType(getContext().getString(R.string.accountType));

		addCommonField(getContext(), nameValuePairs,  accounts.length > 0 ? accounts[0] : null);
		
		HttpPost request = HTTPClient.getHttpPost(getContext(), url);
		
		 
		 try {
			 // If the form entity cannot be encoded, the error is logged and the request keeps no
			 // entity.
			 request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		 } catch(UnsupportedEncodingException e) {
				Log.e(LOG_TAG, "ERROR", e);
		 }
		if(responseHandler == null) {
			responseHandler = newResponseHandler(uri);
		}
		
		UriRequestTask task = new UriRequestTask(uri, this, request,
				responseHandler,getContext());
		synchronized (mRequestsInProgress) {
			mRequestsInProgress.put(uri, task);
		}

		return task;
	}
	
	
	protected abstract ResponseHandler newResponseHandler(String uri);

	/**
	 * Queries the given url.
	 * 
	 * Checks if a request with the same tag is already in progress. If yes,
	 * returns. If no, starts a new thread and queries the url.
	 */
	public void asyncQueryRequest(String uri, String url, ResponseHandler responseHandler) {
		// Checking and registering under one lock means concurrent calls with the same tag start
		// at most one thread.
		synchronized (mRequestsInProgress) {

			
			UriRequestTask task = getRequestTask(uri);

			if (task == null) {
				task = newQueryTask(uri,url,responseHandler);
				Thread t = new Thread(task);
				t.start();
			}

		}
	}

	/**
	 * Runs the task on the calling thread, with no check for a task already recorded under the
	 * tag.
	 */
	public void syncQueryRequest(String uri, String url, ResponseHandler responseHandler) throws InterruptedException {
		UriRequestTask task = newQueryTask(uri,url,responseHandler);
		task.run();
	}
	
	/**
	 * Form-encodes the text as UTF-8, so "a b&c" becomes "a+b%26c"; returns null if the encoding
	 * is unavailable.
	 */
	public static String  encode( String gDataQuery) {
		String encoded = null;
		try {
			encoded = URLEncoder.encode(gDataQuery, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.d(LOG_TAG,"could not decode UTF-8, this should not happen");	
		}
		return encoded;
	}

	protected abstract Uri insert(Uri uri, ContentValues values,
			SQLiteDatabase db);

}
