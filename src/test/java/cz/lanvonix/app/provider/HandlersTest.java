/*
 * Drives the questionnaire list and detail handlers through the content provider's URIs, against a
 * LocalSurveyServer. The server's replies are the current values of the surveys, mySurveys and
 * detail fields, so a test sets a field and then queries a URI to make the provider fetch again.
 * The static builders write the server's JSON: a survey entry, a list of surveys, a survey detail,
 * and a question with its rows and columns. The tests cover three things: a newer server copy
 * replacing the stored one, pruning of surveys the server stops listing (separately per owner),
 * and a detail whose bad row leaves nothing of the survey stored.
 */
package cz.lanvonix.app.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.database.Cursor;
import android.net.Uri;

import cz.lanvonix.app.LocalSurveyServer;
import cz.lanvonix.app.provider.entities.Entities;
import cz.lanvonix.app.services.LanvonixAuthenticatorService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** QuestionaryHandler and QuestionaryDetailHandler, reached through the provider's URIs. */
@RunWith(RobolectricTestRunner.class)
public class HandlersTest {

	/** A survey of a list answer, uri "u" + id; it carries the keys of both lists. */
	public static String survey(int id, int updated, String title, int active) {
		// The uri is "u" followed by the id; detail() and the DETAIL URI use the same form to
		// address the survey.
		return "{\"id\":" + id + ",\"uri\":\"u" + id + "\",\"title\":\"" + title + "\",\"author\":\"Autor " + id
				+ "\",\"section\":\"Sekce\",\"language\":\"cs\",\"quality\":1,\"updated\":" + updated + ",\"active\":"
				+ active + ",\"evaluationEst\":1899997500,\"respondedEst\":0,\"evaluation\":1899997500,\"responded\":0}";
	}

	public static String list(String key, String userStatus, String... surveys) {
		// The key is "surveys" or "mySurveys", matching the two endpoints; the header carries the
		// user status.
		return "{\"header\":{\"userStatus\":\"" + userStatus + "\"},\"" + key + "\":[" + String.join(",", surveys) + "]}";
	}

	/** The detail of survey id (uri "u" + id) with the given questions. */
	public static String detail(int id, String... questions) {
		// The detail is keyed by the survey's uri under surveyData, and its questions are raw JSON
		// joined with commas.
		return "{\"surveyData\":{\"u" + id + "\":{\"id\":" + id + ",\"public\":1,\"welcomeMsg\":\"<b>Vítejte</b>\","
				+ "\"thankYouMsg\":\"Díky\",\"questions\":[" + String.join(",", questions) + "]}}}";
	}

	public static String question(int id, String type, String rows, String cols) {
		// Every question is required, with min and max 0. Rows and cols are passed in as raw JSON
		// objects, so a test can leave a field out or add one.
		return "{\"id\":" + id + ",\"txt\":\"Otázka " + id + "\",\"numText\":\"" + id + ".\",\"required\":1,\"min\":0,"
				+ "\"max\":0,\"type\":\"" + type + "\",\"preHtml\":\"\",\"rows\":[" + rows + "],\"cols\":[" + cols + "]}";
	}

	private LocalSurveyServer server;
	private String surveys, mySurveys, detail;
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// Each lambda reads its field at request time, so reassigning a field after start changes
		// the next reply.
		server = new LocalSurveyServer().answer("/api/surveys", r -> surveys).answer("/api/my-surveys", r -> mySurveys)
				.answer("/api/survey/", r -> detail).start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Queries the uri and returns the column's values, one per row. */
	private List<String> column(Uri uri, String column) {
		// The query itself is what makes the provider run its handler, so the caller sees the rows
		// written by that run.
		Cursor c = context.getContentResolver().query(uri, null, null, null, null);
		List<String> values = new ArrayList<String>();
		while (c.moveToNext()) {
			values.add(c.getString(c.getColumnIndex(column)));
		}
		c.close();
		return values;
	}

	private List<String> cached(String column) {
		return column(Entities.Questionaries.QUESTIONARIES_CACHED_URI, column);
	}

	private void fetchDetail(int id, String answer) {
		detail = answer;
		// Querying DETAIL/u plus the id makes the detail fetched and stored. The returned ids are
		// not used.
		column(Uri.withAppendedPath(Entities.Questionaries.QUESTIONARIES_URI, "DETAIL/u" + id), "_id");
	}

	private static final String ROW = "{\"id\":1,\"txt\":\"Ano\"}";

	@Test
	public void newerServerCopyReplacesOlderOneOnlyUpdates() {
		int[] completed = { 0 };
		// Counts SYNC_COMPLETE broadcasts. The main looper is idled below so that pending local
		// broadcasts are delivered before the count is read.
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				completed[0]++;
			}
		}, new IntentFilter("QuestionnairesProvider.SYNC_COMPLETE"));
		surveys = list("surveys", "OK", survey(1, 100, "A", 1), survey(2, 100, "B", 1));
		column(Entities.Questionaries.QUESTIONARIES_URI, "_id");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, completed[0]);
		fetchDetail(1, detail(1, question(11, "1N", ROW, "")));
		fetchDetail(2, detail(2, question(21, "1N", ROW, "")));
		// One SENDED session is stored for each survey, giving both a response that the
		// replacement may remove.
		new DatabaseHelper(context, null).getWritableDatabase().execSQL(
				"INSERT INTO questionary_session (questionary_id, status, number_of_errors) VALUES (1, 'SENDED', 0), (2, 'SENDED', 0)");

		// Survey 1 goes from updated 100 to 200, making it newer. Survey 2 drops to 50, making it
		// older. Both titles are still expected to change.
		surveys = list("surveys", "OK", survey(1, 200, "A2", 1), survey(2, 50, "B2", 1));
		column(Entities.Questionaries.QUESTIONARIES_URI, "_id");

		assertEquals(List.of("A2", "B2"), cached("title"));
		// 1 (newer) was replaced: its detail, questions and responses are gone; 2 (older) kept them
		assertEquals(List.of("0", "1"), cached("countOfResponses"));
		assertEquals(Arrays.asList(null, "<b>Vítejte</b>"), cached("welcome_message"));
		assertEquals(List.of(), column(Uri.withAppendedPath(Entities.Question.QUESTION_URI, "1"), "_id"));
		assertEquals(List.of("21"), column(Uri.withAppendedPath(Entities.Question.QUESTION_URI, "2"), "_id"));
	}

	@Test
	public void rowsTheServerNoLongerListsArePrunedPerOwner() {
		// With an account present, MY_QUESTIONARIES_URI is expected to return the my-surveys list.
		LanvonixAuthenticatorService.addAccount(context, "jana", "heslo", null);
		surveys = list("surveys", "OK", survey(1, 100, "A", 1), survey(2, 100, "B", 1));
		mySurveys = list("mySurveys", "OK", survey(3, 100, "Moje", 1));
		column(Entities.Questionaries.QUESTIONARIES_URI, "_id");
		assertEquals(List.of("Moje"), column(Entities.Questionaries.MY_QUESTIONARIES_URI, "title"));
		// the stamp is in seconds: make the rows older than the next answers
		new DatabaseHelper(context, null).getWritableDatabase().execSQL("UPDATE questionaries SET inserted = inserted - 10");

		surveys = list("surveys", "OK", survey(1, 100, "A", 1));
		// Survey 2 is no longer listed and is removed, while the owner's survey 3 is left alone
		// because pruning is per owner.
		assertEquals(List.of("A"), column(Entities.Questionaries.QUESTIONARIES_URI, "title"));
		assertEquals(List.of("Moje"), column(Entities.Questionaries.MY_QUESTIONARIES_CACHED_URI, "title"));

		mySurveys = list("mySurveys", "OK");
		// An empty my-surveys list removes the owner's survey, while the public list is untouched.
		assertEquals(List.of(), column(Entities.Questionaries.MY_QUESTIONARIES_URI, "title"));
		assertEquals(List.of("A"), cached("title"));
	}

	@Test
	public void detailStoresQuestionsRowsAndColumnsAndABadRowRollsTheSurveyBack() {
		surveys = list("surveys", "OK", survey(5, 100, "A", 1), survey(6, 100, "B", 1));
		column(Entities.Questionaries.QUESTIONARIES_URI, "_id");
		// Question 51 is a 1Ns question with two rows. The first row has nextId 52 and a null
		// nonTxt. The second row has nonTxt and fileUrl set. The replace calls splice ownCaption
		// in just before the type key.
		fetchDetail(5, detail(5, question(51, "1Ns", "{\"id\":1,\"txt\":\"Ano\",\"nextId\":52,\"nonTxt\":null},"
				+ "{\"id\":2,\"txt\":\"Ne\",\"nonTxt\":\"nic\",\"fileUrl\":\"a.png\"}", "").replace("\"type", "\"ownCaption\":\"Jinak\",\"type"),
				question(52, "MatrixUser", "{\"id\":3,\"txt\":\"Řádek\",\"scale\":\"12345\"}",
						"{\"id\":7,\"txt\":\"Sloupec\"}").replace("\"type", "\"ownCaption\":null,\"type")));
		// The second row of question 62 is only {"id":2}, with no txt.
		fetchDetail(6, detail(6, question(61, "1N", ROW, ""), question(62, "1N", ROW + ",{\"id\":2}", "")));

		// survey 6: its second question has a row without txt, so nothing of it is stored
		assertEquals(Arrays.asList("<b>Vítejte</b>", null), cached("welcome_message"));
		assertEquals(List.of(), column(Uri.withAppendedPath(Entities.Question.QUESTION_URI, "6"), "_id"));

		Uri questions = Uri.withAppendedPath(Entities.Question.QUESTION_URI, "5");
		assertEquals(List.of("51", "52"), column(questions, "_id"));
		assertEquals(List.of("1Ns", "MatrixUser"), column(questions, "type"));
		assertEquals(Arrays.asList("Jinak", null), column(questions, "own_other_label"));
		Uri options = Uri.withAppendedPath(Entities.Option.OPTION_URI, "51");
		assertEquals(List.of("Ano", "Ne"), column(options, "text"));
		// A missing nextId stays null, while a null nonTxt and a missing fileUrl are both stored
		// as empty text.
		assertEquals(Arrays.asList("52", null), column(options, "next_id"));
		assertEquals(List.of("", "nic"), column(options, "non_text"));
		assertEquals(List.of("", "a.png"), column(options, "file_url"));
		assertEquals(List.of("Řádek"), column(Uri.withAppendedPath(Entities.Option.OPTION_URI, "52"), "text"));
		// Columns are looked up by the id of their question, 52.
		assertEquals(List.of("7"), column(Uri.withAppendedPath(Entities.Column.COLUMN_URI, "52"), "column_id"));
		assertEquals(List.of("Sloupec"), column(Uri.withAppendedPath(Entities.Column.COLUMN_URI, "52"), "text"));
	}
}
