/*
 * Loads the summary fields of one questionnaire from the cached list provider on a background
 * thread, picking the row whose uri column matches the given uri.
 */
package cz.lanvonix.app.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import cz.lanvonix.app.provider.entities.Entities;
import cz.lanvonix.app.provider.entities.QuestionaryPojo;

/**
 * loader, ktery nacte zakladni udaje o dotazniku z cache podle jeho uri
 */
public class QuestionaryPartialLoader extends
		AsyncTaskLoader<QuestionaryPojo> {

	protected String url;

	public QuestionaryPartialLoader(Context context, String url) {
		super(context);
		this.url = url;
	}

	@Override
	public QuestionaryPojo loadInBackground() {
		Cursor c = null;
		try {
			// The uri is bound as a selection argument, so its text is never spliced into the SQL.
			c = getContext().getContentResolver().query(Entities.Questionaries.MY_QUESTIONARIES_CACHED_URI,
					null, "uri = ? ", new String[] { url }, null);

			// Only the first matching row is used; further rows with the same uri are ignored.
			c.moveToFirst();
			QuestionaryPojo questionary = getQuestionaryFromCursor(c);
			c.close();
			return questionary;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Maps a different column set than the detail loader, including responded, quality and
	 * numberOfQuestionaryToSend; active is true only for exactly 1.
	 */
	protected QuestionaryPojo getQuestionaryFromCursor(Cursor c) {
		QuestionaryPojo questionary = new QuestionaryPojo();

		questionary.setTitle(c.getString(c.getColumnIndex("title")));
		questionary.setAuthor(c.getString(c.getColumnIndex("author")));
		questionary.setSection(c.getString(c.getColumnIndex("section")));
		questionary.setResponded(c.getInt(c.getColumnIndex("responded")));	
		questionary.setQuality(c.getDouble(c.getColumnIndex("quality")));
		questionary.setNumberOfQuestionaryToSend(c.getInt(c.getColumnIndex("numberOfQuestionaryToSend")));
		questionary.setActive(c.getInt(c.getColumnIndex("active")) == 1);
		questionary.setUri(c.getString(c.getColumnIndex("uri")));
		return questionary;
	}

}
