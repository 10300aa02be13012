/*
 * Uploads locally stored questionnaire sessions, welcome notifications and ratings to a REST
 * server. Uploads run either when the Android sync framework calls the adapter bound through this
 * service, or when performSync is called directly. performSync stores the caller's ContentResolver
 * in a static field that every load and send method reads, so it must run before any of them. Each
 * kind of row is loaded by a provider query and posted as a URL-encoded form. The row is then
 * marked sent or has its error count raised, depending on the "status" field of the JSON "header"
 * in the reply. Sessions, notifications and ratings are handled in that order, each in its own try
 * block, so a failure in one kind does not stop the next unless thrExc is set.
 */
package cz.lanvonix.app.services.sync;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import cz.lanvonix.app.HTTPClient;
import cz.lanvonix.app.R;
import cz.lanvonix.app.provider.RESTfulContentProvider;
import cz.lanvonix.app.provider.entities.Entities;
import cz.lanvonix.app.provider.entities.NotificationPojo;
import cz.lanvonix.app.provider.entities.RatingPojo;
import cz.lanvonix.app.provider.entities.ResultPojo;
import cz.lanvonix.app.provider.entities.SessionPojo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.LinkedList;
import java.util.List;

import org.acra.ACRA;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Define a Service that returns an IBinder for the
 * sync adapter class, allowing the sync adapter framework to call
 * onPerformSync().
 */
public class ResultsSyncAdapterService extends Service {
	private final static String TAG = "ResultsSyncAdapterService";
	/**
	 * One adapter instance per process, created on the first bind and handed out again on every
	 * later bind.
	 */
	private static SyncAdapterImpl sSyncAdapter = null;
	/**
	 * Overwritten at the start of every performSync call and read by all load and send methods;
	 * they cannot work until performSync has run at least once.
	 */
	private static ContentResolver mContentResolver = null;

	/**
	 * Return an object that allows the system to invoke
	 * the sync adapter.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		/*
		 * Get the object that allows external processes
		 * to call onPerformSync(). The object is created
		 * in the base class code when the SyncAdapter
		 * constructors call super()
		 */
		return getSyncAdapter().getSyncAdapterBinder();
	}

	/**
	 * Vrati instanci synchronizacniho adapteru, pokud este neni vytvoreny, tak ho vytvori.
	 * @return SyncAdapterImpl, ktery se stara o synchronizaci.
	 */
	private SyncAdapterImpl getSyncAdapter(){
		// The first call builds the adapter with this service as its context, and later binds
		// reuse that same object and context.
		if(sSyncAdapter == null){
			sSyncAdapter = new SyncAdapterImpl(this);
		}
		return sSyncAdapter;
	}

	/**
	 * Sends all pending data to the server without forcing and without rethrowing errors.
	 * @param context           Context used to get our ContentResolver.
	 */
	public static void performSync(Context context, Account account, SyncResult syncResult) throws OperationCanceledException {
		// Uses force=false and thrExc=false, so rows that have already failed five times are
		// skipped and failures are only logged and reported to ACRA.
		performSync(context, account, syncResult, false, false);
	}

	/**
	 * Sends pending sessions, notifications and ratings to the server.
	 * @param context           Context used to get our ContentResolver.
	 * @param account           Account currently signed in.
	 */
	synchronized public static void performSync(Context context, Account account, SyncResult syncResult, boolean force, boolean thrExc) throws OperationCanceledException {
		// The static synchronized method holds the class lock, so a SyncThread run and a framework
		// sync cannot interleave, swap this shared resolver mid-run or pick up the same unsent
		// rows at once.
		mContentResolver = context.getContentResolver();
		Log.i(TAG, "performSync: " + (account == null ? "without account" : account.toString()));

		// Each loop stops at the first row that throws, for example on a server error or an IO
		// failure; the remaining rows of that kind wait for a later sync.
		try {
			List<SessionPojo> sessions = loadSessions(force);
			for (SessionPojo session : sessions) {
				sendSession(context, account, session);
			}
		} catch (Exception e) {
			Log.e(TAG, "SESSION SYNC ERROR ", e);
			ACRA.getErrorReporter().handleException(e);
			if (thrExc) {
				// The new exception carries no cause, and throwing here skips the notification and
				// rating phases.
				throw new RuntimeException();
			}
		}

		// Notifications still run when the session phase failed, as long as thrExc is false.
		try {
			List<NotificationPojo> notifications = loadNotifications(force);
			for (NotificationPojo notification : notifications) {
				sendNotifiocation(context, account, notification);
			}
		} catch (Exception e) {
			Log.e(TAG, "NOTIFICATION SYNC ERROR ", e);
			ACRA.getErrorReporter().handleException(e);
			if (thrExc) {
				throw new RuntimeException();
			}
		}

		// Ratings run last, independent of failures in the earlier two phases when thrExc is
		// false.
		try {
			List<RatingPojo> ratings = loadRatings(force);
			for (RatingPojo rating : ratings) {
				sendRating(context, account, rating);
			}
		} catch (Exception e) {
			Log.e(TAG, "RATING SYNC ERROR ", e);
			ACRA.getErrorReporter().handleException(e);
			if (thrExc) {
				throw new RuntimeException();
			}
		}
		Log.i(TAG, "EndOfSync. ");
	}

	/**
	 * Nacte vsechny hodnoceni
	 * @return List nactenych hodnoceni
	 */
	private static List<RatingPojo> loadRatings(boolean force) {
		Cursor ratingCursor = null;
		List<RatingPojo> ratings = new LinkedList<>();
		try {
			// By default only rows not yet SENDED and with fewer than 5 failed attempts are
			// selected; force drops the error limit. For example, a row with status ERROR and
			// number_of_errors 5 is only picked up when force is true.
			String selection = " status != ? AND number_of_errors < ? ";
			String[] selArgs = new String[] { "SENDED", "5" };
			if(force){
				selection = " status != ? ";
				selArgs = new String[] { "SENDED" };
			}
			ratingCursor = mContentResolver.query(Entities.Rating.RATING_URI, null, selection, selArgs, null);
			// On an empty cursor isAfterLast is already true after this call, so the loop runs
			// zero times and an empty list is returned.
			ratingCursor.moveToFirst();
			while (!ratingCursor.isAfterLast()) {
				RatingPojo rating = new RatingPojo();
				rating.setId(ratingCursor.getLong(ratingCursor.getColumnIndex("_id")));
				rating.setUri(ratingCursor.getString(ratingCursor.getColumnIndex("uri")));
				rating.setName(ratingCursor.getString(ratingCursor.getColumnIndex("name")));
				rating.setComment(ratingCursor.getString(ratingCursor.getColumnIndex("comment")));
				rating.setRating(ratingCursor.getInt(ratingCursor.getColumnIndex("rate")));
				rating.setNumberOfErrors(ratingCursor.getInt(ratingCursor.getColumnIndex("number_of_errors")));
				// valueOf throws for any stored status text that matches no RatingPojo.Status
				// constant; the catch below turns that into a RuntimeException and the whole
				// rating phase is abandoned.
				rating.setStatus(RatingPojo.Status.valueOf(ratingCursor.getString(ratingCursor.getColumnIndex("status"))));
				ratings.add(rating);
				ratingCursor.moveToNext();
			}
			return ratings;
		} catch (Exception e) {
			Log.e(TAG, "ERROR: ", e);
			// Wrapped so that performSync's catch block handles every load failure the same way.
			throw new RuntimeException(e);
		} finally {
			// The cursor is closed on both the success and the failure path.
			if (ratingCursor != null) {
				ratingCursor.close();
			}
		}
	}

	/**
	 * Posle hodnoceni na server.
	 * @param context context aplikace
	 * @param account Account currently signed in.
	 * @param rating hodnoceni
	 */
	private static void sendRating(Context context, Account account, RatingPojo rating) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException, IOException, JSONException {
		ContentValues values = new ContentValues();
		DefaultHttpClient httpclient = HTTPClient.factory(context);
		List<NameValuePair> parameters = new LinkedList<>();
		// The list returned by addCommonField is the one used from here on; it adds the fields
		// shared by all three request kinds, built for the given account, which may be null when
		// SyncThread finds no account.
		parameters = RESTfulContentProvider.addCommonField(context, parameters, account);
		parameters.add(new BasicNameValuePair("rate[comment]",rating.getComment()));
		parameters.add(new BasicNameValuePair("rate[uri]", rating.getUri()));
		parameters.add(new BasicNameValuePair("rate[vote]", String.valueOf(rating.getRating())));
		parameters.add(new BasicNameValuePair("rate[name]", rating.getName()));
		// Create a new HttpPost and set its URI and parameters
		HttpPost httpPost = HTTPClient.getHttpPost(context, context.getString(R.string.api_send_results));
		// UTF-8 form encoding keeps non-ASCII names and comments intact.
		httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
		HttpResponse response = httpclient.execute(httpPost);

		Log.d(TAG, "RATING SENDED");
		// The whole body is read with its line breaks dropped and then parsed as JSON; a non-JSON
		// body or a missing "header" throws before any update, so the row keeps its status and
		// error count.
		BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		StringBuilder total = new StringBuilder();
		String line;
		while ((line = r.readLine()) != null) {
			total.append(line);
		}
		String res = total.toString();
		JSONObject jObject  = new JSONObject(res);
		JSONObject jObjectHeader = jObject.getJSONObject("header");
		if(jObjectHeader.getString("status").equals("OK")){
			// The stored value is the name of a NotificationPojo.Status constant, and loadRatings
			// later reads it back through RatingPojo.Status.valueOf.
			values.put("status", NotificationPojo.Status.SENDED.toString());
			Log.d(TAG, "RATING SENT SUCCESFULY");
			mContentResolver.update(Entities.Rating.RATING_URI, values, "_id = ?", new String[]{String.valueOf(rating.getId())});
		} else {
			Log.d(TAG, "ERROR ON SERVER WHEN SENDING POST");
			values.put("status", NotificationPojo.Status.ERROR.toString());
			// Each failed attempt adds one; for example 4 becomes 5, and from then on the default
			// selection in loadRatings skips the row unless force is set.
			values.put("number_of_errors", rating.getNumberOfErrors() + 1);
			mContentResolver.update(Entities.Rating.RATING_URI, values, "_id = ?", new String[]{String.valueOf(rating.getId())});
			// The row is already updated before this throw, which ends the rating loop for this
			// run.
			throw new RuntimeException("Chyba server nevratil OK");
		}
	}


	/**
	 * Poslani uvitaci notifikace
	 * @param context context aplikace
	 * @param account Account currently signed in.
	 * @param notification notifikace pro dany dotaznik
	 */
	private static void sendNotifiocation(Context context, Account account, NotificationPojo notification) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException, IOException, JSONException {
		ContentValues values = new ContentValues();
		DefaultHttpClient httpclient = HTTPClient.factory(context);
		List<NameValuePair> parameters = new LinkedList<>();
		// Same request shape as sendRating: common fields plus the notify[...] fields, posted to
		// the same api_send_results endpoint.
		parameters = RESTfulContentProvider.addCommonField(context, parameters, account);
		parameters.add(new BasicNameValuePair("notify[email]",notification.getEmail()));
		parameters.add(new BasicNameValuePair("notify[uri]",notification.getUri()));
		// Create a new HttpPost and set its URI and parameters
		HttpPost httpPost = HTTPClient.getHttpPost(context, context.getString(R.string.api_send_results));
		httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
		HttpResponse response = httpclient.execute(httpPost);

		Log.d(TAG, "NOTIFICATION SENDED");
		BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		StringBuilder total = new StringBuilder();
		String line;
		while ((line = r.readLine()) != null) {
			total.append(line);
		}
		String res = total.toString();
		JSONObject jObject  = new JSONObject(res);
		JSONObject jObjectHeader = jObject.getJSONObject("header");
		// Success and failure handling matches sendRating, but it updates the notification table.
		if(jObjectHeader.getString("status").equals("OK")){
			values.put("status", NotificationPojo.Status.SENDED.toString());
			Log.d(TAG, "NOTIFICATION SENT SUCCESFULY");
			mContentResolver.update(Entities.Notification.NOTIFIOCATION_URI, values, "_id = ?", new String[]{String.valueOf(notification.getId())});
		} else {
			Log.d(TAG, "ERROR ON SERVER WHEN SENDING POST");
			values.put("status", NotificationPojo.Status.ERROR.toString());
			values.put("number_of_errors", notification.getNumberOfErrors() + 1);
			mContentResolver.update(Entities.Notification.NOTIFIOCATION_URI, values, "_id = ?", new String[]{String.valueOf(notification.getId())});
			throw new RuntimeException("Chyba server nevratil OK");
		}
	}

	/**
	 * Nacte vsechny notifikace uvitani
	 * @return List nactenych notifikaci
	 */
	private static List<NotificationPojo> loadNotifications(boolean force) {
		Cursor notificationCursor = null;
		List<NotificationPojo> notifications = new LinkedList<>();
		try {
			// Same selection rule as loadRatings: unsent rows under 5 errors, or every unsent row
			// when forced.
			String selection = " status != ? AND number_of_errors < ? ";
			String[] selArgs = new String[] { "SENDED", "5" };
			if(force){
				selection = " status != ? ";
				selArgs = new String[] { "SENDED" };
			}
			notificationCursor = mContentResolver.query(Entities.Notification.NOTIFIOCATION_URI, null, selection , selArgs, null);
			notificationCursor.moveToFirst();
			while (!notificationCursor.isAfterLast()) {
				NotificationPojo notifiocation = new NotificationPojo();
				// The e-mail is read from the "e_mail" column.
				notifiocation.setEmail(notificationCursor.getString(notificationCursor.getColumnIndex("e_mail")));
				notifiocation.setId(notificationCursor.getLong(notificationCursor.getColumnIndex("_id")));
				notifiocation.setUri(notificationCursor.getString(notificationCursor.getColumnIndex("uri")));
				notifiocation.setNumberOfErrors(notificationCursor.getInt(notificationCursor.getColumnIndex("number_of_errors")));
				notifiocation.setStatus(NotificationPojo.Status.valueOf(notificationCursor.getString(notificationCursor.getColumnIndex("status"))));
				notifications.add(notifiocation);
				notificationCursor.moveToNext();
			}
			return notifications;
		} catch (Exception e) {
			Log.e(TAG, "ERROR: ", e);
			throw new RuntimeException(e);
		} finally {
			if (notificationCursor != null) {
				notificationCursor.close();
			}
		}
	}

	/**
	 * Poslani vysledku do RESTful
	 * @param context context aplikace
	 * @param account Account currently signed in.
	 * @param session session pro dany dotaznik
	 */
	private static void sendSession(Context context, Account account, SessionPojo session) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException, IOException, JSONException {
		ContentValues values = new ContentValues();
		DefaultHttpClient httpclient = HTTPClient.factory(context);
		List<NameValuePair> parameters = new LinkedList<>();
		parameters = RESTfulContentProvider.addCommonField(context, parameters, account);

		// i numbers the result entries inside responses[0][data], starting at 0.
		long i = 0;//index vysledku
		// Each request carries exactly one session, always at index 0 of responses.
		parameters.add(new BasicNameValuePair("responses[0][uri]",session.getUri()));
		parameters.add(new BasicNameValuePair("responses[0][startTime]", String.valueOf(session.getStartTime())));
		parameters.add(new BasicNameValuePair("responses[0][endTime]",String.valueOf(session.getEndTime())));
		// totalTime is computed here rather than stored; start 1000 and end 4500 give 3500, in
		// whatever unit the stored times use.
		parameters.add(new BasicNameValuePair("responses[0][totalTime]",String.valueOf(session.getEndTime()-session.getStartTime())));
		for(ResultPojo result : session.getResults()){
			parameters.add(new BasicNameValuePair("responses[0][data]["+i+"][QID]",String.valueOf(result.getQuestionId())));
			// Text, Key and Value are sent only when non-null and non-empty, while QID is always
			// sent, so a result with none of them yields just its [QID] field.
			if(result.getText() != null && result.getText().length() > 0){
				parameters.add(new BasicNameValuePair("responses[0][data]["+i+"][Text]",result.getText()));
			}
			if(result.getKey() != null && result.getKey().length() > 0){
				parameters.add(new BasicNameValuePair("responses[0][data]["+i+"][Key]",result.getKey()));
			}
			if(result.getVal() != null && result.getVal().length() > 0){
				parameters.add(new BasicNameValuePair("responses[0][data]["+i+"][Value]",result.getVal()));
			}
			if(result.getFile() != null){
				// The file bytes are encoded with the URL-safe Base64 alphabet. Without NO_WRAP
				// the output contains line breaks, which the form encoding then escapes.
				String value = Base64.encodeToString(result.getFile(), Base64.URL_SAFE);
				parameters.add(new BasicNameValuePair("responses[0][data]["+i+"][Data]",value));
			}
			// Incremented for every result, so the indexes run 0, 1, 2 with no gaps, whatever
			// fields each entry carries.
			i++;
		}
		// Create a new HttpPost and set its URI and parameters
		HttpPost httpPost = HTTPClient.getHttpPost(context, context.getString(R.string.api_send_results));
		httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
		httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
		// Execute HTTP Post Request
		HttpResponse response = httpclient.execute(httpPost);

		Log.d(TAG, "RESULT SENDED");
		BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		StringBuilder total = new StringBuilder();
		String line;
		while ((line = r.readLine()) != null) {
			total.append(line);
		}
		String res = total.toString();
		JSONObject jObject  = new JSONObject(res);
		JSONObject jObjectHeader = jObject.getJSONObject("header");
		if(jObjectHeader.getString("status").equals("OK")){
			values.put("status", SessionPojo.Status.SENDED.toString());
			// The first element of the reply's "uid" array becomes server_uid. If the array is
			// missing, the JSONException comes before the update, so the session is not marked
			// sent.
			values.put("server_uid", jObject.getJSONArray("uid").get(0).toString());
			mContentResolver.update(Entities.QuestionarySession.QUESTIONARY_SESSION_URI, values, "_id = ?", new String[]{String.valueOf(session.getId())});
			ContentValues resultValues = new ContentValues();
			// After a successful send, the "data" blobs of this session's results are set to null
			// so the file payloads are no longer stored locally.
			resultValues.putNull("data");
			// The session row is updated first, so if this second update fails the session stays
			// SENDED while its blobs remain.
			mContentResolver.update(Uri.withAppendedPath(Entities.Result.RESULT_URI, String.valueOf(session.getId())), resultValues, null, null);
			Log.d(TAG, "RESULT SENT SUCCESFULY");
		} else {
			Log.d(TAG, "ERROR ON SERVER WHEN SENDING POST");
			values.put("status", SessionPojo.Status.ERROR.toString());
			// Only the session row counts the error; its result rows are left untouched.
			values.put("number_of_errors", session.getNumberOfErrors() + 1);
			mContentResolver.update(Entities.QuestionarySession.QUESTIONARY_SESSION_URI, values, "_id = ?", new String[]{String.valueOf(session.getId())});
			throw new RuntimeException("Chyba server nevratil OK");
		}
	}

	/**
	 * Nacte vsechny session
	 * @return List nactenych session
	 */
	private static List<SessionPojo> loadSessions(boolean force) {
		Cursor sessionCursor = null;
		List<SessionPojo> sessions = new LinkedList<>();
		try {
			// Same selection rule as the other loaders: unsent sessions under 5 errors, or all
			// unsent ones when forced.
			String selection = " status != ? AND number_of_errors < ? ";
			String[] selArgs = new String[] { "SENDED", "5" };
			if(force){
				selection = " status != ? ";
				selArgs = new String[] { "SENDED" };
			}
			sessionCursor = mContentResolver.query(Entities.QuestionarySession.QUESTIONARY_SESSION_URI, null, selection, selArgs, null);
			sessionCursor.moveToFirst();
			while (!sessionCursor.isAfterLast()) {
				SessionPojo session = new SessionPojo();
				session.setId(sessionCursor.getLong(sessionCursor.getColumnIndex("_id")));
				session.setEndTime(sessionCursor.getLong(sessionCursor.getColumnIndex("end_time")));
				session.setStartTime(sessionCursor.getLong(sessionCursor.getColumnIndex("start_time")));
				session.setUri(sessionCursor.getString(sessionCursor.getColumnIndex("uri")));
				session.setNumberOfErrors(sessionCursor.getInt(sessionCursor.getColumnIndex("number_of_errors")));
				session.setStatus(SessionPojo.Status.valueOf(sessionCursor.getString(sessionCursor.getColumnIndex("status"))));
				Cursor resultCursor = null;
				try {
					// One extra query per session, addressed by appending the session id to
					// RESULT_URI.
					resultCursor = mContentResolver.query(Uri.withAppendedPath(Entities.Result.RESULT_URI, String.valueOf(session.getId())), null, null, null, null);
					resultCursor.moveToFirst();
					List<ResultPojo> results = new LinkedList<>();
					// The list is attached before it is filled, so a session without results still
					// sends an empty data section.
					session.setResults(results);
					while (!resultCursor.isAfterLast()) {
						ResultPojo result = new ResultPojo();
						result.setKey(resultCursor.getString(resultCursor.getColumnIndex("key")));
						result.setText(resultCursor.getString(resultCursor.getColumnIndex("text")));
						result.setVal(resultCursor.getString(resultCursor.getColumnIndex("value")));
						result.setQuestionId(resultCursor.getLong(resultCursor.getColumnIndex("question_id")));
						// A NULL data column gives a null array, so sendSession adds no [Data]
						// field for that result.
						result.setFile(resultCursor.getBlob(resultCursor.getColumnIndex("data")));
						results.add(result);
						resultCursor.moveToNext();
					}
				} catch (Exception e) {
					Log.e(TAG, "ERROR: ", e);
					// Rethrown unchanged after the inner cursor is closed; the outer catch then
					// wraps it and closes the session cursor.
					throw e;
				} finally {
					if (resultCursor != null) {
						resultCursor.close();
					}
				}
				sessions.add(session);
				sessionCursor.moveToNext();
			}
			return sessions;
		} catch (Exception e) {
			Log.e(TAG, "ERROR: ", e);
			throw new RuntimeException(e);
		} finally {
			if (sessionCursor != null) {
				sessionCursor.close();
			}
		}
	}

	/**
	 * Define a sync adapter for the app.
	 *
	 * <p>This class is instantiated in {@link ResultsSyncAdapterService}, which also binds it to the system.
	 *
	 * <p>The system calls onPerformSync() via an RPC call through the IBinder object supplied by
	 * ResultsSyncAdapterService.
	 */
	private static class SyncAdapterImpl extends AbstractThreadedSyncAdapter {
		/**
		 * Context given at construction and passed to every performSync call.
		 */
		private Context mContext;

		public SyncAdapterImpl(Context context) {
			// autoInitialize=true lets the framework treat the adapter as syncable without a
			// separate initialization request.
			super(context, true);
			mContext = context;
		}

		@Override
		public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
			try {
				// A "FORCE" boolean in the sync request extras selects forced mode; if it is
				// absent or the extras are null, force stays false.
				boolean force = false;
				if(extras != null) {
					force = extras.getBoolean("FORCE",false);
				}

				// thrExc is false, so failures in any phase are only logged and reported to ACRA
				// and never reach the framework.
				ResultsSyncAdapterService.performSync(mContext, account, syncResult, force, false);
			} catch (OperationCanceledException e) {
			}
		}
	}
}
