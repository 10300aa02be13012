/*
 * Serves questionnaire data from one SQLite database through a content provider, and for some
 * lists it refreshes the data from a server first. The static UriMatcher turns each entity URI
 * into an int code, and insert, query, update and delete switch on that code. Unknown codes throw
 * IllegalArgumentException. Queries for the full or personal questionnaire list, and for a detail
 * not yet cached, first run a blocking request through the inherited syncQueryRequest with a
 * handler. They then read the local tables. onCreate must run first because it opens the database
 * handle that every other method uses.
 */
package cz.lanvonix.app.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import cz.lanvonix.app.R;
import cz.lanvonix.app.provider.entities.Entities;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class QuestionnairesProvider extends RESTfulContentProvider {
	/**
	 * Table names, used both as SQL identifiers in the hand-built statements and as table
	 * arguments to the SQLiteDatabase helpers.
	 */
	public static final String QUESTIONARY_SESSION = "questionary_session";
	
	public static final String QUESTIONARIES = "questionaries";
	public static final String QUESTIONS = "questions";
	public static final String OPTIONS = "options";
	public static final String COLUMNS = "columns";
	public static final String NOTIFICATION = "notification";
	public static final String RESULT = "result";
	public static final String RATING = "rating";
	public static final String EXPORT_RESULTS = "export_results";
	
	
	
	public static final String BROADCAST_HTTP_ERROR = "QuestionnairesProvider.HTTP_ERROR";

	/**
	 * Match codes returned by sUriMatcher; they must stay distinct from each other and from
	 * UriMatcher.NO_MATCH (-1), which every switch sends to its default branch.
	 */
	private static final int URI_QUESTIONARIES = 1;
	private static final int URI_MY_QUESTIONARIES = 2;
	
	private static final int URI_QUESTIONARY_DETAIL = 3;
	private static final int URI_QUESTIONS = 4;
	private static final int URI_OPTIONS = 5;
	private static final int URI_COLUMNS = 6;
	
	private static final int URI_SESSION = 7;
	private static final int URI_SESSION_DETAIL = 8;
	
	private static final int URI_RESULT = 9;
	
	private static final int URI_NOTIFICATION = 10;
	private static final int URI_CACHED_QUESTIONARIES = 11;
	private static final int URI_CACHED_MY_QUESTIONARIES = 12;
	
	private static final int URI_RATING = 13;
	private static final int URI_EXPORT_RESULTS = 14;

	private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);


	static {
		Uri MYQ_URI = Entities.Questionaries.MY_QUESTIONARIES_URI;
		Uri MYQUESTIONARIES_CACHED_URI = Entities.Questionaries.MY_QUESTIONARIES_CACHED_URI;
		// getPath() starts with '/', so the first character is cut to give the path relative to
		// the authority, as each registration below does.
		sUriMatcher.addURI(MYQ_URI.getAuthority(), MYQ_URI.getPath()
				.substring(1), URI_MY_QUESTIONARIES);
		sUriMatcher.addURI(MYQUESTIONARIES_CACHED_URI.getAuthority(),
				MYQUESTIONARIES_CACHED_URI.getPath().substring(1), URI_CACHED_MY_QUESTIONARIES);
		
		Uri Q_URI = Entities.Questionaries.QUESTIONARIES_URI;
		Uri QUESTIONARIES_CACHED_URI = Entities.Questionaries.QUESTIONARIES_CACHED_URI;
		String QUESTIONARIES_OVERVIEW_URI = Entities.Questionaries.QUESTIONARIES_URI.getAuthority();
		String QUESTIONARIES_PATH_QUESTIONARIES_OVERVIEW_URI = Entities.Questionaries.QUESTIONARIES_URI.getPath()
				.substring(1);

		sUriMatcher.addURI(Q_URI.getAuthority(), Q_URI.getPath().substring(1),
				URI_QUESTIONARIES);
		sUriMatcher.addURI(QUESTIONARIES_CACHED_URI.getAuthority(),
				QUESTIONARIES_CACHED_URI.getPath().substring(1), URI_CACHED_QUESTIONARIES);
		
		// The "*" matches any single text segment, and query reads it as path segment 2, which
		// fits only while the questionaries path itself is one segment.
		sUriMatcher.addURI(QUESTIONARIES_OVERVIEW_URI,
				QUESTIONARIES_PATH_QUESTIONARIES_OVERVIEW_URI + "/" + "DETAIL"
						+ "/*", URI_QUESTIONARY_DETAIL);

		Uri Q_URI_QUESTION = Entities.Question.QUESTION_URI;
		// "#" matches one numeric segment, and query reads it as segment 1, the parent id used to
		// filter the child table.
		sUriMatcher.addURI(Q_URI_QUESTION.getAuthority(), Q_URI_QUESTION
				.getPath().substring(1)
				+ "/#", URI_QUESTIONS);
		Uri Q_URI_OPTION = Entities.Option.OPTION_URI;
		sUriMatcher.addURI(Q_URI_OPTION.getAuthority(), Q_URI_OPTION.getPath()
				.substring(1) + "/#", URI_OPTIONS);

		Uri Q_URI_COLUMN = Entities.Column.COLUMN_URI;
		sUriMatcher.addURI(Q_URI_COLUMN.getAuthority(), Q_URI_COLUMN.getPath()
				.substring(1) + "/#", URI_COLUMNS);

		Uri QUESTIONARY_SESSION_URI = Entities.QuestionarySession.QUESTIONARY_SESSION_URI;
		sUriMatcher.addURI(QUESTIONARY_SESSION_URI.getAuthority(),
				QUESTIONARY_SESSION_URI.getPath().substring(1),
				URI_SESSION);
		// The same session path is registered twice: bare for the list and with a numeric suffix
		// for a detail; the detail code has no case in query or update, so it ends in their
		// default exceptions.
		sUriMatcher.addURI(QUESTIONARY_SESSION_URI.getAuthority(),
				QUESTIONARY_SESSION_URI.getPath().substring(1)
						+ "/#", URI_SESSION_DETAIL);

		Uri RESULT_URI = Entities.Result.RESULT_URI;
		sUriMatcher.addURI(RESULT_URI.getAuthority(),
				RESULT_URI.getPath().substring(1) + "/#", URI_RESULT);
		
		Uri NOTIFIOCATION_URI = Entities.Notification.NOTIFIOCATION_URI;
		sUriMatcher.addURI(NOTIFIOCATION_URI.getAuthority(),
				NOTIFIOCATION_URI.getPath().substring(1), URI_NOTIFICATION);
		
		Uri RATING_URI = Entities.Rating.RATING_URI;
		sUriMatcher.addURI(RATING_URI.getAuthority(),
				RATING_URI.getPath().substring(1),
				URI_RATING);
		
		
		Uri EXPORT_RESULT_URI = Entities.Result.EXPORT_RESULT_URI;
		sUriMatcher.addURI(EXPORT_RESULT_URI.getAuthority(),
				EXPORT_RESULT_URI.getPath().substring(1),
				URI_EXPORT_RESULTS);
		
	}

	/**
	 * Accepts only the questionaries URI and hands it, with the provider's database, to the
	 * three-argument overload, which matches the URI again.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase db = getDatabase();

		int matchedUri = sUriMatcher.match(uri);
		switch (matchedUri) {
		case URI_QUESTIONARIES:
			Log.d(LOG_TAG, "Inserting to questionaries");
			return insert(uri, initialValues, db);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	protected Uri insert(Uri uri, ContentValues values, SQLiteDatabase db) {

		int matchedUri = sUriMatcher.match(uri);
		switch (matchedUri) {
		case URI_QUESTIONARIES:
			// db.insert returns -1 when the row cannot be written, giving a returned URI ending in
			// /-1; the change notification still fires.
			long rowId = db.insert(QUESTIONARIES, null, values);
			Uri retUri = ContentUris.withAppendedId(uri, rowId);
			// Observers registered on the new row's URI are told about the insert; the other write
			// paths in this class send no notifications.
			getContext().getContentResolver().notifyChange(retUri, null);
			return retUri;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * Returns no default handler; newQueryTask asks for one only when the caller passes null, and
	 * both syncQueryRequest calls in this class pass their own handler.
	 */
	@Override
	protected ResponseHandler newResponseHandler(String requestTag) {
		return null;
	}

	private final String LOG_TAG = "QuestionnairesProvider";

	/**
	 * Options and columns are deleted before the questions because their subqueries find the
	 * question ids through the questions table; deleting questions first would leave those child
	 * rows unmatched.
	 */
	public void deleteQuestionByQuestionaryId(Long questionaryId) {
		SQLiteDatabase db = getDatabase();
		
		
		db.execSQL("DELETE FROM "+OPTIONS+
				" WHERE  question_id"+
				" IN(SELECT _id FROM "+QUESTIONS+" WHERE questionary_id = ?)",
				new Object[] { questionaryId });
		
		db.execSQL("DELETE FROM "+COLUMNS+
				" WHERE  question_id"+
				" IN(SELECT _id FROM "+QUESTIONS+" WHERE questionary_id = ?)",
				new Object[] {  questionaryId });
		
		db.delete(QUESTIONS, "questionary_id"
				+ " = ?",new String[] { String.valueOf(questionaryId) } );
		
	}
	
	/**
	 * Removes notification and session rows, then the question subtree, and finally the
	 * questionary row itself; the steps are not wrapped in a transaction.
	 */
	public void deleteQuestionaryById(Long questionaryId) {
		SQLiteDatabase db = getDatabase();
		
		db.delete(NOTIFICATION, "questionary_id"
				+ " = ? ",
				new String[] { String.valueOf(questionaryId) });
		db.delete(QUESTIONARY_SESSION, "questionary_id"
				+ " = ? ",
				new String[] { String.valueOf(questionaryId) });
		// delete questions
		deleteQuestionByQuestionaryId(questionaryId);
		
		db.delete(QUESTIONARIES, "_id"
				+ " = ?",
				new String[] { String.valueOf(questionaryId) });
		
}
	/**
	 * Deletes only from questionaries, with the caller's where clause and arguments, and returns
	 * the number of rows removed.
	 */
	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		SQLiteDatabase db = getDatabase();

		switch (sUriMatcher.match(uri)) {

		case URI_QUESTIONARIES:
			return db.delete(QUESTIONARIES, where, selectionArgs);

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Opens the database once; returning true tells the framework the provider loaded.
	 */
	@Override
	public boolean onCreate() {
		init();

		return true;
	}

	private void init() {
		mOpenHelper = new DatabaseHelper(getContext(), null);
		// The single writable handle is kept in mDb for the provider's lifetime and shared by all
		// methods through getDatabase.
		mDb = mOpenHelper.getWritableDatabase();
	}

	private DatabaseHelper mOpenHelper;
	private SQLiteDatabase mDb;

	@Override
	public SQLiteDatabase getDatabase() {
		return mDb;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Dispatches on the match code. The list codes refresh from the server and then re-query
		// their cached variant, and the detail code fetches only when needed. The remaining codes
		// read tables directly and mostly ignore the caller's selection and sort.
		Log.d(LOG_TAG, "Queriing: " + uri);
		Cursor c;
		int matchedUri = sUriMatcher.match(uri);

		switch (matchedUri) {
		case URI_QUESTIONARIES:
		case URI_MY_QUESTIONARIES:
			
			

			// where carries the account name to the handler; it stays null for the list of all
			// questionnaires.
			String url = null;
			String where = null;
			
			switch (matchedUri) {
			case URI_QUESTIONARIES:
				url = getContext().getString(R.string.api_surveys);
				break;

			case URI_MY_QUESTIONARIES:
				url = getContext().getString(R.string.api_my_surveys);
				
				// The personal list needs an account of the app's type and uses the first one;
				// with none, null is returned before any network request.
				AccountManager mAccountManager = AccountManager.get(getContext());
				Account[] accounts = mAccountManager.getAccountsByType(getContext().getString(R.string.accountType));
				
				if(accounts.length > 0) {
					where = accounts[0].name;
				} else {
					// no account available
					return null;
				}
				
				break;
			}
			
			  // An interrupted request is logged and ignored, so the cached rows below are still
			  // returned.
			  try { syncQueryRequest(url, url, new
			  QuestionaryHandler(this, uri, where));
			  } catch (InterruptedException e) { Log.e(LOG_TAG , "Chyba:", e);
			  }
			 
			switch (matchedUri) {
			case URI_MY_QUESTIONARIES:
				// The caller's projection, selection, sort order and arguments are not passed on;
				// the cached branch fills in its own default sort.
				c = query(Entities.Questionaries.MY_QUESTIONARIES_CACHED_URI, null, null, null, null);
				break;

			default:
				c = query(Entities.Questionaries.QUESTIONARIES_CACHED_URI, null, null, null, null);
				break;
			}
			return c;
		case URI_QUESTIONARY_DETAIL:
			Cursor q = null; 
			try {
			// Segment 2 is the text matched by the "*" of the DETAIL pattern.
			String uri_of_questionary = uri.getPathSegments().get(2);

			q = mDb
					.rawQuery(
							"SELECT welcome_message,active FROM questionaries WHERE uri = ?",
							new String[] { uri_of_questionary });
			// With no stored row these defaults keep active true and wm null, so the server fetch
			// below runs.
			String wm = null;
			Boolean active = true;
			if (q.moveToFirst()) {
				wm = q.getString(0);
				// Only the integer 1 counts as active; for example an inactive questionnaire with
				// an empty welcome message is never fetched again.
				active = q.getInt(1) == 1;
			}
			// load the detail from the server only when it is not cached yet
			if (active && (wm == null || wm.length() == 0)) {

				try {

					// The resource string is formatted with the questionnaire uri as its argument.
					String urlDetail = getContext().getString(R.string.api_survey,uri_of_questionary);
					syncQueryRequest(urlDetail, urlDetail,
							new QuestionaryDetailHandler(this, uri)
							);

				} catch (InterruptedException e) {
					Log.e(LOG_TAG, "Chyba:", e);
				

				}

			}

			// For each questionnaire, numberOfQuestionaryToSend counts sessions not marked SENDED
			// with fewer than 5 errors, and countOfResponses counts joined sessions with a
			// non-null status. Sessions with statuses SENDED, NEW with 2 errors and NEW with 5
			// errors give 1 and 3. With no sessions the LEFT JOIN yields one null row, giving 0
			// and 0.
			String query_literal =
					  "SELECT q.*, "
					 + " IFNULL( SUM( (case when (s.status != 'SENDED' AND s.number_of_errors < 5) then 1 else 0 end) ) , 0 ) AS numberOfQuestionaryToSend, "
					 + " COUNT(status) AS countOfResponses "
					 + " FROM "+QUESTIONARIES + " AS q " 
					 + " LEFT JOIN " 
					 + " "+QUESTIONARY_SESSION + " AS s ON (q._id = s.questionary_id )"
					 + " WHERE uri = ? GROUP BY q._id ORDER BY "
					 + sortOrder ;
			c = mDb.rawQuery(query_literal, new String[] { uri_of_questionary });			
			c.setNotificationUri(getContext().getContentResolver(), uri);
			} finally {
				// Closes only the lookup cursor; the result cursor c is returned open to the
				// caller.
				q.close();
			}
			return c;
		case URI_QUESTIONS:
			// Segment 1 is the numeric questionary id from the "/#" pattern; only the caller's
			// projection is used.
			String questionary_id = uri.getPathSegments().get(1);

			c = mDb.query(QUESTIONS, projection, "questionary_id"
					+ " = ?", new String[] { questionary_id }, null, null,
					null, null);
			c.setNotificationUri(getContext().getContentResolver(), uri);

			break;
		case URI_OPTIONS:
			String question_id = uri.getPathSegments().get(1);

			c = mDb.query(OPTIONS, projection, "question_id"
					+ " = ?", new String[] { question_id }, null, null, null,
					null);
			c.setNotificationUri(getContext().getContentResolver(), uri);

			break;
		case URI_COLUMNS:
			String column_id = uri.getPathSegments().get(1);

			// As with options, the numeric segment is compared with question_id.
			c = mDb.query(COLUMNS, projection, "question_id"
					+ " = ?", new String[] { column_id }, null, null, null,
					null);
			c.setNotificationUri(getContext().getContentResolver(), uri);

			break;
		case URI_SESSION:
			// Sessions are joined with questionaries to add the questionnaire's uri column; the
			// inner join leaves out sessions whose questionnaire row no longer exists.
			String sql = "SELECT qs.*,q.uri AS uri FROM "+QUESTIONARY_SESSION+" AS qs " +
					" INNER JOIN " 
					+ " "+QUESTIONARIES + " AS q ON"
					+" q._id ="
					+" qs.questionary_id";
			// The caller's selection is pasted in as raw SQL, and its placeholders are bound from
			// selectionArgs, with an empty array used when none are given.
			if(selection !=null) {
				sql += " WHERE "+selection;
			}
			sql += " ORDER BY qs._id";
			if(selectionArgs == null) {
				selectionArgs = new String[] { };
			}
			c = mDb.rawQuery(sql, selectionArgs);
			c.setNotificationUri(getContext().getContentResolver(), uri);

			break;

		case URI_RESULT:
			// Segment 1 is a session id, and all result rows of that session are returned.
			String result_id = uri.getPathSegments().get(1);

			c = mDb.query(RESULT, projection, "questionary_session_id"
					+ " = ?", new String[] { result_id }, null, null, null,
					null);
			c.setNotificationUri(getContext().getContentResolver(), uri);

			break;
			
		case URI_NOTIFICATION:
			// Built like the session query, but without an ORDER BY, so the row order is whatever
			// SQLite produces.
			sql = "SELECT n.*,q.uri AS uri FROM "+NOTIFICATION+" AS n " +
					" INNER JOIN " 
					+ " "+QUESTIONARIES + " AS q ON"
					+" q._id ="
					+" n.questionary_id";
			if(selection !=null) {
				sql += " WHERE "+selection;
			}
			if(selectionArgs == null) {
				selectionArgs = new String[] { };
			}
			c = mDb.rawQuery(sql,selectionArgs );

			c.setNotificationUri(getContext().getContentResolver(), uri);
			break;
		case URI_CACHED_QUESTIONARIES:
		case URI_CACHED_MY_QUESTIONARIES:

			// The caller's arguments are copied into a growable list so the owner value can be
			// appended last, matching the "owner = ?" placeholder that follows any caller
			// selection.
			List<String> params = new LinkedList<String>(Arrays.asList(selectionArgs != null ? selectionArgs : new String[] {} )); 
			String myUserName = "";
			switch (matchedUri) {
			case URI_CACHED_QUESTIONARIES:
			
				// The full list matches questionnaires whose owner is empty text.
				params.add("");
				break;
			case URI_CACHED_MY_QUESTIONARIES:
				AccountManager mAccountManager = AccountManager.get(getContext());
				Account[] accounts = mAccountManager.getAccountsByType(getContext().getString(R.string.accountType));
				
				if(accounts.length > 0) {
					myUserName = accounts[0].name;
				} else {
					// With no account the owner stays empty text, so the personal list returns the
					// same rows as the full list.
					Log.w(LOG_TAG, "Chyba: chyby ucet");
				}
				params.add(myUserName);
				break;
			}

			// Default order: questionnaire order ascending, then most recently updated first.
			if(sortOrder == null ) {
				sortOrder = "questionary_order ASC ,updated DESC";
			}
			String query_literal = 
					  "SELECT q.*, "
					 + " IFNULL( SUM( (case when (s.status != 'SENDED' AND s.number_of_errors < 5) then 1 else 0 end) ) , 0 ) AS numberOfQuestionaryToSend, "
					 + " COUNT(status) AS countOfResponses "
					 + " FROM "+QUESTIONARIES + " AS q " 
					 + " LEFT JOIN " 
					 + " "+QUESTIONARY_SESSION + " AS s ON (q._id = s.questionary_id )"
					 + " WHERE "+ ( selection != null ? selection + " AND " : "" )
					 + "owner = ? " 
					 + " GROUP BY q._id "
					 + "ORDER BY "
					 + sortOrder ;
			// This cursor gets no notification URI, unlike most other branches.
			c = mDb.rawQuery(query_literal, params.toArray(new String[params.size()]));	

			return c;
		case URI_RATING:
			// Built like the notification query: ratings joined with questionaries to add the uri
			// column.
			sql = "SELECT r.*,q.uri AS uri FROM "+RATING+" AS r " +
					" INNER JOIN " 
					+ " "+QUESTIONARIES + " AS q ON"
					+" q._id ="
					+" r.questionary_id";
			if(selection !=null) {
				sql += " WHERE "+selection;
			}
			if(selectionArgs == null) {
				selectionArgs = new String[] { };
			}
			c = mDb.rawQuery(sql,selectionArgs );

			c.setNotificationUri(getContext().getContentResolver(), uri);
			break;
			
		case URI_EXPORT_RESULTS:
			// Builds one flat export row set per session: sessions are joined to their
			// questionnaire, its questions, each question's options and results, and the column
			// whose column_id equals the result value. A question with 3 options and 2 matching
			// results yields 6 rows. The caller must supply the selection, whose placeholders come
			// from selectionArgs.
			sql = "SELECT questionary_session.start_time AS session_start_time,"
					+"\tquestionary_session.end_time  AS session_end_time,"
					+" result._id AS result_id,result.questionary_session_id,"
					+"result.question_id,result.text AS result_text,result.key AS result_key,"
					+"result.value AS result_value,"
					+"questions.text AS question_text,questions.num_text AS question_num_text,"
					+"questions.type AS question_type,"
					+"options._id AS options_id,options.option_id AS options_option_id,"
					+"options.text AS options_text,options.non_text AS options_non_text,"
					+"columns._id AS columns_id,columns.column_id AS columns_column_id,"
					+"columns.text AS columns_text"
					+" FROM questionary_session LEFT JOIN questionaries ON questionaries._id = questionary_session.questionary_id "
					+"LEFT JOIN questions ON questions.questionary_id = questionaries._id "
					+"LEFT JOIN options ON questions._id = options.question_id "
					+"LEFT JOIN result ON result.question_id = questions._id "
					+"LEFT JOIN columns ON questions._id = columns.question_id AND columns.column_id = result.value "
					+"WHERE "+selection+" ORDER BY result.question_id ASC,options._id ASC,columns._id ASC;";
			Log.d(LOG_TAG, sql);
			c = mDb.rawQuery(sql,selectionArgs );

			break;
		default:
			throw new IllegalArgumentException("unsupported uri: " + uri);
		}

		return c;
	}

	/**
	 * Updates sessions, ratings and notifications with the caller's selection, and updates results
	 * by the session id in segment 1, ignoring the caller's selection; no change notifications are
	 * sent.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = getDatabase();
		switch (sUriMatcher.match(uri)) {
		
		case URI_SESSION:
			

			int id_count = db.update(QUESTIONARY_SESSION, values, selection,
					selectionArgs);
			

			return id_count;

		case URI_RESULT:
			String id = uri.getPathSegments().get(1);
			return db.update(RESULT, values, "questionary_session_id = ?", new String[] { id });
		case URI_RATING:
			return db.update(RATING, values, selection, selectionArgs);
		case URI_NOTIFICATION:
			return db.update(NOTIFICATION, values, selection, selectionArgs);
			
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

	}


}
