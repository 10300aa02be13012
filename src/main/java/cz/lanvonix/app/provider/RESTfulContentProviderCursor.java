/*
 * SQLite cursor that also reports whether its rows count as cached: respond ignores its extras and
 * returns a Bundle whose "CACHED" entry is the flag. The flag is false unless setCachedResult has
 * set it.
 */
package cz.lanvonix.app.provider;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.os.Bundle;

public class RESTfulContentProviderCursor extends SQLiteCursor {


	protected boolean cachedResult = false;
	public RESTfulContentProviderCursor(SQLiteDatabase db,
			SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(db, driver, editTable, query);
	
	}

	public boolean isCachedResult() {
		return cachedResult;
	}

	public void setCachedResult(boolean cachedResult) {
		this.cachedResult = cachedResult;
	}

	@Override
	public Bundle respond(Bundle extras) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("CACHED", isCachedResult());
		return bundle;
	}
}
