/*
 * Drives a survey the way a user would, from its overview screen through the help screen and
 * branching questions to the finish screen, then reads back what the app stored. A second test
 * checks the help screen by itself. Each screen is opened by taking the intent the overview last
 * started for a result and passing it through a Parcel. The finished screen's result goes back to
 * the overview with that same intent. So every `back` must follow the `open` of the same screen,
 * because `asked` holds only the latest request.
 */
package cz.lanvonix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cz.lanvonix.app.provider.DatabaseHelper;
import cz.lanvonix.app.provider.entities.QuestionaryPojo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FillingTest {

	// 1. branches: Ano -> 2., Ne -> 3.; 2. -> 3.; 3. ends
	private static final String SURVEY = ("{'surveyData':{'s1':{'id':5,'public':1,'welcomeMsg':'Vítejte','thankYouMsg':'Díky',"
			+ "'helpMsg':'Nápověda','questions':["
			+ "{'id':11,'txt':'Kouříte?','numText':'1.','required':1,'min':0,'max':0,'type':'1Ns',"
			+ "'rows':[{'id':1,'txt':'Ano','nextId':12},{'id':2,'txt':'Ne','nextId':13}]},"
			+ "{'id':12,'txt':'Kolik denně?','nextId':13,'numText':'2.','required':1,'min':0,'max':0,'type':'Num'},"
			+ "{'id':13,'txt':'Poznámka','numText':'3.','required':0,'min':0,'max':0,'type':'SText'}]}}}").replace('\'', '"');

	/**
	 * The Robolectric application; it is used both for intents and for the database helper.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Stays null in the help test, which starts no server; that is why `stopServer` checks it.
	 */
	private LocalSurveyServer server;
	/**
	 * The request intent of the screen opened last; `back` passes it to `receiveResult` so the
	 * overview can match the result to its request.
	 */
	private Intent asked;

	@After
	public void stopServer() throws Exception {
		// Background tasks are run to their end before the server goes down, so none of them is
		// still using it or this test's database.
		LocalSurveyServer.settle();
		if (server != null) server.stop();
	}

	/** The intent as the other activity gets it: through a Parcel, as Android hands it over. */
	static Intent passed(Intent intent) {
		// Writing and reading through a Parcel copies the extras as serialized data, so
		// Serializable extras such as QuestionaryPojo arrive as new objects.
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		// Rewinds to the start; without this, `createFromParcel` would read from the end of the
		// written data.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	/** Starts the screen the overview started for result. */
	private <T extends Activity> T open(Activity overview, Class<T> screen) {
		// Consumes the queued request, so repeated calls walk through the screens in order; if the
		// overview started nothing, `.intent` fails on null.
		asked = shadowOf(overview).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), asked.getComponent().getClassName());
		return Robolectric.buildActivity(screen, passed(asked)).setup().get();
	}

	/** Hands the finished screen's result back to the overview. */
	private void back(Activity overview, Activity screen) {
		assertTrue(screen.isFinishing());
		Intent data = shadowOf(screen).getResultIntent();
		// `data` is null when a screen set only a result code, so it is parceled only when
		// present.
		shadowOf(overview).receiveResult(asked, shadowOf(screen).getResultCode(), data == null ? null : passed(data));
	}

	private Activity question(Activity overview, String text) {
		Activity q = open(overview, QuestionDetailActivity.class);
		// The text shown is `numText` and `txt` joined by a space, e.g. "1." and "Kouříte?" give
		// "1. Kouříte?".
		assertEquals(text, ((TextView) q.findViewById(R.id.question_text)).getText().toString());
		return q;
	}

	private void next(Activity overview, Activity q) {
		q.findViewById(R.id.next_question).performClick();
		back(overview, q);
	}

	private static EditText field(Activity q) {
		return (EditText) q.findViewById(R.id.text);
	}

	@Test
	public void fillsFromOverviewThroughHelpAndBranchesToFinish() throws Exception {
		SQLiteDatabase db = new DatabaseHelper(ctx, null).getWritableDatabase();
		// Row `_id` 5 and uri "s1" match `id` 5 and key "s1" in SURVEY, so the overview started
		// with URL "s1" finds this survey and loads its detail from /api/survey/s1.
		db.execSQL("INSERT INTO questionaries (_id, title, author, section, active, uri, owner) VALUES (?, ?, ?, ?, ?, ?, ?)",
				new Object[] { 5, "Kouření", "Jana", "Zdraví", 1, "s1", "" });
		server = new LocalSurveyServer().answer("/api/survey/s1", SURVEY).start();
		Activity overview = Robolectric.buildActivity(QuestionaryOverViewActivity.class,
				new Intent(ctx, QuestionaryOverViewActivity.class).putExtra("URL", "s1")).setup().get();
		View start = overview.findViewById(R.id.startQuestionary);
		// The start button becomes visible only once the detail has loaded; `waitFor` keeps
		// running the main looper until then.
		LocalSurveyServer.waitFor(() -> start.getVisibility() == View.VISIBLE);
		start.performClick();

		Activity help = open(overview, QuestionaryHelpActivity.class);
		help.findViewById(R.id.back).performClick();
		back(overview, help);

		Activity q = question(overview, "1. Kouříte?");
		// Radio buttons are tagged with their row text; "Ano" has `nextId` 12, so question 2
		// follows, while "Ne" would skip to 13.
		q.findViewById(R.id.radiobuttons).findViewWithTag("Ano").performClick();
		next(overview, q);
		q = question(overview, "2. Kolik denně?");
		field(q).setText("10");
		q.findViewById(R.id.back).performClick();
		back(overview, q);
		q = question(overview, "1. Kouříte?");
		// A question reached by going back is asked with `NEXT_QUESTION` false; the default of
		// true makes the check fail if the extra is missing.
		assertFalse(asked.getBooleanExtra("NEXT_QUESTION", true));
		assertTrue(((RadioButton) q.findViewById(R.id.radiobuttons).findViewWithTag("Ano")).isChecked());
		next(overview, q);
		q = question(overview, "2. Kolik denně?");
		assertEquals("10", field(q).getText().toString());
		next(overview, q);
		q = question(overview, "3. Poznámka");
		field(q).setText("nic");
		// `back_to_first` returns to question 1 and keeps the answers, as the check of "nic" below
		// shows.
		q.findViewById(R.id.back_to_first).performClick();
		back(overview, q);
		next(overview, question(overview, "1. Kouříte?"));
		next(overview, question(overview, "2. Kolik denně?"));
		q = question(overview, "3. Poznámka");
		assertEquals("nic", field(q).getText().toString());
		next(overview, q);

		Intent finish = shadowOf(overview).getNextStartedActivityForResult().intent;
		assertEquals(QuestionaryFinishActivity.class.getName(), finish.getComponent().getClassName());
		assertEquals("Díky", ((QuestionaryPojo) finish.getSerializableExtra("QUESTIONARY")).getThankMessage());
		Cursor c = db.rawQuery("SELECT s.questionary_id, s.status, r.question_id, r.text FROM questionary_session s"
				+ " JOIN result r ON r.questionary_session_id = s._id ORDER BY r.question_id", null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) rows.add(c.getLong(0) + " " + c.getString(1) + " " + c.getLong(2) + "=" + c.getString(3));
		c.close();
		// There is one row per question even though questions 1 and 2 were answered three times,
		// so a later answer replaces an earlier one; each row has the survey id, the status (still
		// NEW), the question id and the answer.
		assertEquals(Arrays.asList("5 NEW 11=Ano", "5 NEW 12=10", "5 NEW 13=nic"), rows);
		// Going back and returning to the first question reuse the same session.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "questionary_session"));
	}

	@Test
	public void helpShowsTheTextItsButtonAnswersOkAndBackKeyCanceled() {
		Intent intent = new Intent(ctx, QuestionaryHelpActivity.class).putExtra("QUESTIONARY_HELP", "<b>Nápověda</b> 100 % #1");
		Activity help = Robolectric.buildActivity(QuestionaryHelpActivity.class,
				new Intent(intent).putExtra("BUTTON_TEXT", "Dál")).setup().get();
		// The HTML, "%" and "#" must reach the WebView unchanged.
		assertTrue(shadowOf((WebView) help.findViewById(R.id.helpView)).getLastLoadDataWithBaseURL().data.contains("<b>Nápověda</b> 100 % #1"));
		Button button = (Button) help.findViewById(R.id.back);
		assertEquals("Dál", button.getText().toString());
		button.performClick();
		assertTrue(help.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());

		help = Robolectric.buildActivity(QuestionaryHelpActivity.class, intent).setup().get();
		assertEquals(help.getString(R.string.back), ((Button) help.findViewById(R.id.back)).getText().toString());
		// The back key finishes the screen with RESULT_CANCELED, whereas the button gives
		// RESULT_OK.
		help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(help.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(help).getResultCode());
	}
}
