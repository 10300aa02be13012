/*
 * Checks the schema DatabaseHelper builds and how it treats older files, using a real SQLite
 * database under Robolectric. One test inserts a row into every table, naming each column;
 * insertOrThrow fails on any column the schema lacks. The other two tests first write a file by
 * hand at the helper's database path and stamp it with an old version. They then open it through
 * the helper and inspect the rows. A version 79 file is expected to be upgraded in place to 81. A
 * version 78 file is expected to be rebuilt empty.
 */
package cz.lanvonix.app.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Takes alternating column names and values. Each value is stored as its String.valueOf text,
	 * so 1.5 becomes "1.5". An odd-length argument list throws ArrayIndexOutOfBoundsException at
	 * pairs[i + 1].
	 */
	private static ContentValues values(Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return values;
	}

	/** Every column the handlers, the screens and the sync write is there. */
	@Test
	public void createsEveryTableTheCodeWrites() {
		SQLiteDatabase db = new DatabaseHelper(context, null).getWritableDatabase();
		db.insertOrThrow("questionaries", null, values("_id", 5, "answered", 0, "author", "a", "evaluation", 1, "language", "cs",
				"quality", 1.5, "responded", 2, "section", "s", "title", "t", "updated", 3, "uri", "u", "active", 1,
				"questionary_order", 0, "owner", "", "inserted", 4, "welcome_message", "w", "thank_message", "d",
				"public_questionary", 1, "help_message", "h"));
		db.insertOrThrow("questions", null, values("_id", 7, "questionary_id", 5, "next_id", 0, "text", "q", "num_text", "1.",
				"required", 1, "min", 0, "max", 0, "type", "1N", "pre_html", "", "post_html", "", "own_other_label", "x"));
		db.insertOrThrow("options", null, values("question_id", 7, "option_id", 1, "next_id", 0, "text", "o", "non_text", "",
				"scale_type", "11", "file_url", ""));
		db.insertOrThrow("columns", null, values("question_id", 7, "column_id", 1, "text", "c"));
		// The row id returned by insertOrThrow links the result row below to this session.
		long session = db.insertOrThrow("questionary_session", null, values("questionary_id", 5, "status", "NEW",
				"number_of_errors", 0, "start_time", 1, "end_time", 2, "server_uid", "x"));
		ContentValues result = values("question_id", 7, "questionary_session_id", session, "text", "o", "key", "1", "value", "2");
		// The byte array is put directly, because values() would turn it into text.
		result.put("data", new byte[] { 1 });
		db.insertOrThrow("result", null, result);
		db.insertOrThrow("notification", null, values("questionary_id", 5, "status", "NEW", "number_of_errors", 0, "e_mail", "e"));
		db.insertOrThrow("rating", null, values("questionary_id", 5, "status", "NEW", "number_of_errors", 0, "rate", 3,
				"name", "n", "comment", "c"));
		db.close();
	}

	@Test
	public void version79UpgradesTo81KeepingItsRows() {
		SQLiteDatabase old = openOld();
		// Only the two tables the later join reads are created, and they are built without the
		// server_uid and data columns.
		old.execSQL("CREATE TABLE questionary_session (_id INTEGER PRIMARY KEY AUTOINCREMENT, questionary_id INT, "
				+ "status VARCHAR(6), number_of_errors INT, start_time DATETIME, end_time DATETIME)");
		old.execSQL("CREATE TABLE result (_id INTEGER PRIMARY KEY AUTOINCREMENT, questionary_session_id INT, "
				+ "question_id INT, text VARCHAR(512) NULL, key VARCHAR(512) NULL, value VARCHAR(512) NULL)");
		long session = old.insertOrThrow("questionary_session", null, values("questionary_id", 5, "status", "NEW", "number_of_errors", 0));
		old.insertOrThrow("result", null, values("questionary_session_id", session, "question_id", 7, "text", "Ano"));
		// Stamping version 79 makes the helper take its upgrade path on the next open instead of
		// creating the schema.
		old.setVersion(79);
		old.close();

		SQLiteDatabase db = new DatabaseHelper(context, null).getWritableDatabase();
		assertEquals(81, db.getVersion());
		Cursor c = db.rawQuery("SELECT s.status, s.server_uid, r.text, r.data FROM questionary_session s "
				+ "JOIN result r ON r.questionary_session_id = s._id", null);
		assertTrue(c.moveToFirst());
		assertEquals("NEW", c.getString(0));
		// Columns added by the upgrade come back null for rows written before it, while the old
		// values survive.
		assertNull(c.getString(1));
		assertEquals("Ano", c.getString(2));
		assertTrue(c.isNull(3));
		c.close();
		db.close();
	}

	@Test
	public void olderThan79StartsAnew() {
		SQLiteDatabase old = openOld();
		old.execSQL("CREATE TABLE questionaries (_id INTEGER PRIMARY KEY, title TEXT)");
		old.insertOrThrow("questionaries", null, values("_id", 5, "title", "t"));
		old.setVersion(78);
		old.close();

		SQLiteDatabase db = new DatabaseHelper(context, null).getWritableDatabase();
		// This query fails unless the current schema exists, so reaching the next line shows the
		// tables were rebuilt. The questionaries row inserted above is expected to be gone.
		Cursor c = db.rawQuery("SELECT own_other_label FROM questions", null);
		c.close();
		c = db.query("questionaries", null, null, null, null, null, null);
		assertFalse(c.moveToFirst());
		c.close();
		db.close();
	}

	/**
	 * Writes the file where the helper will look for it. The parent directories are created
	 * because the databases directory may not exist yet in a fresh environment.
	 */
	private SQLiteDatabase openOld() {
		File path = context.getDatabasePath(DatabaseHelper.DATABASE_NAME);
		path.getParentFile().mkdirs();
		return SQLiteDatabase.openOrCreateDatabase(path, null);
	}
}
