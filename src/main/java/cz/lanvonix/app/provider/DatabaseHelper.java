/*
 * Creates and migrates the app's SQLite schema for questionnaires, questions, options, columns,
 * answer sessions, results, notifications and ratings. questions, options, columns and result
 * point to their parent rows with ON DELETE CASCADE, and getWritableDatabase turns foreign key
 * enforcement on so those cascades act. onUpgrade rebuilds everything from scratch for versions
 * below 79 and applies the 79→80 and 80→81 steps otherwise.
 */
package cz.lanvonix.app.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String LOG_TAG = "DatabaseHelper";

	/**
	 * Shared monitor object; QuestionaryDetailLoader holds it for its whole chain of queries.
	 */
	public static String Lock = "dblock";

	public static final String DATABASE_NAME = "lanvonix.db";

	/**
	 * Schema version passed to SQLiteOpenHelper; onUpgrade has to bring every older version up to
	 * this value.
	 */
	static int DATABASE_VERSION = 81;

	public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		db.execSQL("PRAGMA foreign_keys = ON");
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		createQuestionariesTable(sqLiteDatabase);
		createQuestionsTable(sqLiteDatabase);
		createOptionsTable(sqLiteDatabase);
		createColumnsTable(sqLiteDatabase);
		createSessionTable(sqLiteDatabase);
		createResultTable(sqLiteDatabase);
		createNotificationTable(sqLiteDatabase);
		createRatingTable(sqLiteDatabase);
	}

	private void createQuestionariesTable(SQLiteDatabase sqLiteDatabase) {
		// public_questionary defaults to 1 and questionary_order to 0, the same defaults
		// upgradeFrom76to77 adds, so fresh and migrated tables agree.
		String createSectionTable = "CREATE TABLE questionaries (_id INTEGER PRIMARY KEY, "
				+ "answered TINYINT, title TEXT, author TEXT, language TEXT, section TEXT, "
				+ "active BOOLEAN, evaluation INTEGER, responded INTEGER, quality REAL, uri TEXT, "
				+ "welcome_message TEXT, help_message TEXT NULL, thank_message TEXT, "
				+ "owner VARCHAR(255), updated DATETIME," + "inserted DATETIME DEFAULT CURRENT_TIMESTAMP,"
				+ "public_questionary INT DEFAULT 1, questionary_order INT DEFAULT 0 " + ");";
		sqLiteDatabase.execSQL(createSectionTable);
	}

	private void createQuestionsTable(SQLiteDatabase sqLiteDatabase) {
		String createSectionTable = "CREATE TABLE questions ("
				+ "_id INTEGER PRIMARY KEY, questionary_id INT REFERENCES questionaries(_id) ON DELETE CASCADE, next_id INT, text TEXT, "
				+ "num_text TEXT, required BOOLEAN, min INT, max INT, type VARCHAR(64), pre_html TEXT, post_html TEXT, own_other_label VARCHAR(512) );";
		sqLiteDatabase.execSQL(createSectionTable);
		sqLiteDatabase.execSQL("CREATE INDEX questionary_id_index ON questions(questionary_id)");
	}

	private void createOptionsTable(SQLiteDatabase sqLiteDatabase) {
		String createSectionTable = "CREATE TABLE options ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, question_id INT REFERENCES questions(_id) ON DELETE CASCADE, "
				+ "option_id INT NULL, next_id INT NULL, text TEXT, non_text TEXT, "
				+ "scale_type VARCHAR(64) NULL, file_url TEXT " + ");";
		sqLiteDatabase.execSQL(createSectionTable);
		sqLiteDatabase.execSQL("CREATE INDEX question_id_options_index ON options(question_id)");

	}

	private void createColumnsTable(SQLiteDatabase sqLiteDatabase) {
		String createSectionTable = "CREATE TABLE columns ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, question_id INT REFERENCES questions(_id) ON DELETE CASCADE, "
				+ "column_id INT NULL, text TEXT " + ");";
		sqLiteDatabase.execSQL(createSectionTable);
		sqLiteDatabase.execSQL("CREATE INDEX question_id_columns_index ON columns(question_id)");

	}

	private void createNotificationTable(SQLiteDatabase sqLiteDatabase) {
		// questionary_id here has no REFERENCES clause, so deleting a questionnaire does not
		// delete its notification rows; the rating and session tables are declared the same way.
		String createSectionTable = "CREATE TABLE notification ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, questionary_id INT, "
				+ "status VARCHAR(6), number_of_errors INT, e_mail VARCHAR(64) " + ");";
		sqLiteDatabase.execSQL(createSectionTable);
	}
	
	private void createRatingTable(SQLiteDatabase sqLiteDatabase) {
		String createSectionTable = "CREATE TABLE rating ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, questionary_id INT, "
				+ "status VARCHAR(6), comment VARCHAR(512), rate INT, number_of_errors INT, name VARCHAR(64) " + ");";
		sqLiteDatabase.execSQL(createSectionTable);
	}

	private void createSessionTable(SQLiteDatabase sqLiteDatabase) {
		String createSectionTable = "CREATE TABLE questionary_session ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, questionary_id INT, "
				+ "status VARCHAR(6), number_of_errors INT, start_time DATETIME, " 
				+ "end_time DATETIME,server_uid VARCHAR(512) " + ") ";
		sqLiteDatabase.execSQL(createSectionTable);
	}

	private void createResultTable(SQLiteDatabase sqLiteDatabase) {
		// A result row is deleted when either its session or its question is deleted.
		String createSectionTable = "CREATE TABLE result ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, questionary_session_id INT REFERENCES questionary_session(_id) ON DELETE CASCADE, question_id INT REFERENCES questions(_id) ON DELETE CASCADE, "
				+ "text VARCHAR(512) NULL, key VARCHAR(512) NULL, value VARCHAR(512) NULL,data BLOB NULL);";
		sqLiteDatabase.execSQL(createSectionTable);
		sqLiteDatabase.execSQL("CREATE INDEX question_id_result_index ON result(question_id)");

	}

	/**
	 * Adds the two questionaries columns that createQuestionariesTable already declares, with the
	 * same defaults.
	 */
	protected void upgradeFrom76to77(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase
				.execSQL("ALTER TABLE questionaries ADD COLUMN  public_questionary INT DEFAULT 1");

		sqLiteDatabase
				.execSQL("ALTER TABLE questionaries ADD COLUMN  questionary_order INT DEFAULT 0 ");
	}
	
	protected void upgradeFrom77to78(SQLiteDatabase sqLiteDatabase) {		
		createRatingTable(sqLiteDatabase);	
	}
	
	protected void upgradeFrom78to79(SQLiteDatabase sqLiteDatabase) {		
		sqLiteDatabase.execSQL("ALTER TABLE questions ADD COLUMN  own_other_label VARCHAR(512)");
	}
	
	/**
	 * SQLiteOpenHelper runs onUpgrade inside a transaction and stores the new version only on
	 * success, so the rethrown exception rolls the upgrade back.
	 */
	protected void upgradeFrom79to80(SQLiteDatabase sqLiteDatabase) {		
		try {
			sqLiteDatabase.execSQL("ALTER TABLE questionary_session ADD COLUMN  server_uid VARCHAR(512)");
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			throw new RuntimeException(e);
		}	
	}
	
	protected void upgradeFrom80to81(SQLiteDatabase sqLiteDatabase) {		
		try {
			sqLiteDatabase.execSQL("ALTER TABLE result ADD COLUMN  data BLOB NULL");
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			throw new RuntimeException(e);
		}	
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldv, int newv) {
		Log.d(LOG_TAG, "Upgrade from " + oldv + " to " + newv);
		// Example: from 78 every table is dropped and onCreate builds the version-81 schema; oldv
		// stays 78, so the second switch falls to default. From 79 the 79→80 step runs, then
		// 80→81. From 80 only the second switch acts.
		if (oldv < 79) {
			// too old to migrate: drop everything and create the schema again
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS questionaries;");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS questions;");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS options;");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS columns;");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS questionary_session;");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS result;");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS notification;");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS rating;");
            
            // onCreate already includes server_uid and the data column, so no later step is needed
            // after a rebuild.
            onCreate(sqLiteDatabase);
		} else {
			switch (oldv) {
			case 79:
				upgradeFrom79to80(sqLiteDatabase);
				// Moving oldv to 80 lets the following switch continue with the 80→81 step.
				oldv = 80;
				break;
			}
		}
		// Runs on every path; it adds the result.data column only when the database is at version
		// 80 at this point.
		switch (oldv) {
		case 80:
			upgradeFrom80to81(sqLiteDatabase);
			break;
		default: break;
		}

	}

}
