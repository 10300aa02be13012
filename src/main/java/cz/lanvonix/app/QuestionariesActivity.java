/*
 * Concrete questionnaire list: the cached loader queries the cached questionnaires URI and the
 * main loader queries the full questionnaires URI, both with no projection, selection or sort
 * order, inside the activity_questionaries layout.
 */
package cz.lanvonix.app;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import cz.lanvonix.app.provider.entities.Entities;

public class QuestionariesActivity extends QuestionariesAbstractActivity {

	@Override
	public Loader<Cursor> getQuestionariesCachedLoader(Bundle bundle) {
		return new CursorLoader(this, Entities.Questionaries.QUESTIONARIES_CACHED_URI, null, null, null, null);
	}

	@Override
	public Loader<Cursor> getQuestionariesLoader(Bundle bundle) {
		return new CursorLoader(this, Entities.Questionaries.QUESTIONARIES_URI, null, null, null, null);
	}

	@Override
	protected int getViewId() {
		return R.layout.activity_questionaries;
	}

}
