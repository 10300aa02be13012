/*
 * Loads one questionnaire with its questions, and each question's options and columns, from the
 * content provider on the loader's background thread. loadQuestionary runs a chain of queries: the
 * questionnaire detail by its uri, then the questions by the questionnaire's _id, then one options
 * query and one columns query per question, so N questions cost 2N+2 queries. The whole chain runs
 * while holding the monitor of DatabaseHelper.Lock. The static cursor readers turn rows into
 * entity objects by column name.
 */
package cz.lanvonix.app.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import cz.lanvonix.app.provider.DatabaseHelper;
import cz.lanvonix.app.provider.entities.ColumnPojo;
import cz.lanvonix.app.provider.entities.Entities;
import cz.lanvonix.app.provider.entities.OptionPojo;
import cz.lanvonix.app.provider.entities.QuestionPojo;
import cz.lanvonix.app.provider.entities.QuestionaryPojo;
import cz.lanvonix.app.provider.entities.QuestionsPojo;

import java.util.LinkedList;
import java.util.List;

/**
 * loader, ktery zajisti nacitani dotazniku na pozadi
 */
public class QuestionaryDetailLoader extends
		AsyncTaskLoader<QuestionaryPojo> {

	/**
	 * Questionnaire uri handed to loadQuestionary, where it becomes the last segment of the detail
	 * URI.
	 */
	protected String url;

	public QuestionaryDetailLoader(Context context, String url) {
		super(context);
		this.url = url;
	}
	
	
	/**
	 * Returns the questionnaire with its questions set, and each question with its options and
	 * columns set. The detail query must yield at least one row, because only the first row is
	 * read and its _id drives every later query.
	 */
	public static QuestionaryPojo loadQuestionary(Context context, String questionaryUri) {
		Cursor c = null;
		try {
			// All queries of one load run inside this block, so other code synchronizing on the
			// same object cannot run between them.
			synchronized (DatabaseHelper.Lock) {
				// withAppendedPath appends an encoded path, so the slash stays a separator: for
				// uri "abc" the query goes to QUESTIONARIES_URI/DETAIL/abc.
				c = context.getContentResolver().query(
						Uri.withAppendedPath(Entities.Questionaries.QUESTIONARIES_URI,
								"DETAIL" + "/" + questionaryUri), null, null,
						null, null);

				c.moveToFirst();
				QuestionaryPojo questionary = getQuestionaryFromCursor(c);
				// Each cursor is closed before c is reassigned, because the finally block can only
				// reach the one c holds last.
				c.close();

				// Keyed by the _id read from the detail row, so this query has to come after
				// getQuestionaryFromCursor.
				c = context.getContentResolver().query(
						Uri.withAppendedPath(Entities.Question.QUESTION_URI, questionary
								.getId().toString()), null, null, null, null);
				QuestionsPojo questions = getQuestionsFromCursor(c);
				questionary.setQuestions(questions);
				c.close();

				// Two queries per question, both keyed by that question's _id.
				for (QuestionPojo question : questionary.getQuestions()) {
					c = context.getContentResolver().query(
							Uri.withAppendedPath(Entities.Option.OPTION_URI, question.getId()
									.toString()), null, null, null, null);
					List<OptionPojo> options = getOptionsFromCursor(c);
					question.setOptions(options);
					c.close();

					c = context.getContentResolver().query(
							Uri.withAppendedPath(Entities.Column.COLUMN_URI,
									question.getId().toString()), null, null,
							null, null);
					List<ColumnPojo> columns = getColumnsFromCursor(c);
					question.setColumns(columns);
					c.close();

				}
				return questionary;
			}
		} finally {
			// Closes the cursor still held when a query or read throws; on the normal path it was
			// already closed.
			if (c != null) {
				c.close();
			}
		}
	}



	@Override
	public QuestionaryPojo loadInBackground() {
		return loadQuestionary(getContext(), url);
	}

	/**
	 * Reads only the current row, so the caller positions the cursor first. active and
	 * public_questionary become true only when the stored integer is exactly 1.
	 */
	protected static QuestionaryPojo getQuestionaryFromCursor(Cursor c) {
		QuestionaryPojo questionary = new QuestionaryPojo();
		questionary.setWelcomeMessage(c.getString(c.getColumnIndex("welcome_message")));
		questionary.setThankMessage(c.getString(c.getColumnIndex("thank_message")));
		questionary.setHelpMessage(c.getString(c.getColumnIndex("help_message")));
		questionary.setAuthor(c.getString(c.getColumnIndex("author")));
		questionary.setSection(c.getString(c.getColumnIndex("section")));
		questionary.setTitle(c.getString(c.getColumnIndex("title")));
		questionary.setId(c.getLong(c.getColumnIndex("_id")));
		questionary.setUri(c.getString(c.getColumnIndex("uri")));
		questionary.setCountOfResponses(c.getInt(c.getColumnIndex("countOfResponses")));
		questionary.setActive(c.getInt(c.getColumnIndex("active")) == 1);
		questionary.setPublicQuestionary(c.getInt(c.getColumnIndex("public_questionary")) == 1);
		questionary.setOwner(c.getString(c.getColumnIndex("owner")));
		return questionary;
	}

	/**
	 * Positions the cursor itself and walks every row; an empty cursor ends up after the last row
	 * at once and gives an empty collection.
	 */
	protected static QuestionsPojo getQuestionsFromCursor(Cursor c) {

		QuestionsPojo questions = new QuestionsPojo();

		c.moveToFirst();

		while (!c.isAfterLast()) {
			QuestionPojo otazka = new QuestionPojo();
			otazka.setId(c.getLong(c.getColumnIndex("_id")));
			otazka.setQuestionaryId(c.getLong(c
					.getColumnIndex("questionary_id")));
			otazka.setNumText(c.getString(c.getColumnIndex("num_text")));
			otazka.setMax(c.getLong(c.getColumnIndex("max")));
			otazka.setMin(c.getLong(c.getColumnIndex("min")));
			otazka.setNextId(c.getLong(c.getColumnIndex("next_id")));
			otazka.setPostHtml(c.getString(c.getColumnIndex("post_html")));
			otazka.setPreHtml(c.getString(c.getColumnIndex("pre_html")));
			// Any nonzero value counts as required, unlike the exact-1 test used for active.
			otazka.setRequired(c.getLong(c.getColumnIndex("required")) != 0);
			otazka.setText(c.getString(c.getColumnIndex("text")));
			otazka.setOwnOtherLabel(c.getString(c.getColumnIndex("own_other_label")));
			otazka.setType(QuestionPojo.Type.fromString(c.getString(c
					.getColumnIndex("type"))));

			// The question is already filled, so advancing before adding it does not change what
			// is stored.
			c.moveToNext();

			questions.add(otazka);
		}

		return questions;
	}

	protected static List<ColumnPojo> getColumnsFromCursor(Cursor c) {

		List<ColumnPojo> columns = new LinkedList<ColumnPojo>();

		c.moveToFirst();

		while (!c.isAfterLast()) {
			ColumnPojo column = new ColumnPojo();
			column.setId(c.getLong(c.getColumnIndex("_id")));
			column.setColumnId(c.getLong(c.getColumnIndex("column_id")));
			column.setText(c.getString(c.getColumnIndex("text")));
			column.setQuestionId(c.getLong(c.getColumnIndex("question_id")));

			columns.add(column);
			c.moveToNext();

		}

		return columns;
	}

	protected static List<OptionPojo> getOptionsFromCursor(Cursor c) {

		List<OptionPojo> options = new LinkedList<OptionPojo>();

		c.moveToFirst();

		while (!c.isAfterLast()) {
			OptionPojo moznost = new OptionPojo();
			moznost.setId(c.getLong(c.getColumnIndex("_id")));
			moznost.setOptionId(c.getLong(c.getColumnIndex("option_id")));
			moznost.setFileUrl(c.getString(c.getColumnIndex("file_url")));
			moznost.setNextId(c.getLong(c.getColumnIndex("next_id")));
			moznost.setNonText(c.getString(c.getColumnIndex("non_text")));
			moznost.setText(c.getString(c.getColumnIndex("text")));
			moznost
					.setQuestionId(c.getLong(c.getColumnIndex("question_id")));

			// scale_type is a nullable column, so a null value leaves the scale type unset instead
			// of reaching fromString.
			String scaleType = c.getString(c.getColumnIndex("scale_type"));
			if (scaleType != null) {
				moznost.setScaleType(OptionPojo.ScaleType
						.fromString(scaleType));
			}

			c.moveToNext();

			options.add(moznost);
		}

		return options;
	}
}
