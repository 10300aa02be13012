/*
 * Checks the finish screen (notification e-mail, sharing, fill-again choices) and the rating
 * screen. `survey` writes a survey together with its one optional question, so the overview can
 * start without a server. `fill` opens the overview, answers the question with nothing and opens
 * the finish screen that the overview starts. `answer` hands a finished screen's result to the
 * overview using the shared `overview` and `asked` fields. So it always relates to the screen that
 * was opened last.
 */
package cz.lanvonix.app;

import static cz.lanvonix.app.FillingTest.passed;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import cz.lanvonix.app.provider.DatabaseHelper;
import cz.lanvonix.app.provider.entities.QuestionPojo;
import cz.lanvonix.app.provider.entities.QuestionaryPojo;
import cz.lanvonix.app.services.LanvonixAuthenticatorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FinishAndRatingTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * JUnit creates a new instance for each test, so each test opens its own database through a
	 * new helper.
	 */
	private final SQLiteDatabase db = new DatabaseHelper(ctx, null).getWritableDatabase();
	/**
	 * Set by `fill`; `answer` and the checks after it use this overview.
	 */
	private Activity overview;

	@After
	public void settle() throws Exception {
		LocalSurveyServer.settle();
	}
	/**
	 * The intent the overview started last; `receiveResult` needs it to match the result.
	 */
	private Intent asked;

	/** A survey cached with its detail (so no server is asked): one optional text question. */
	private void survey(long id, String uri, int order, String owner) {
		// `questionary_order` sets the list order: order 0 is listed first, as the list test below
		// shows.
		db.execSQL("INSERT INTO questionaries (_id, title, author, section, active, uri, owner, welcome_message,"
				+ " thank_message, questionary_order) VALUES (?, ?, 'Jana', 'Obecné', 1, ?, ?, 'Vítejte', 'Díky', ?)",
				new Object[] { id, "Dotazník " + uri, uri, owner, order });
		// The question id is `id * 10`, so survey 4 has question 40, which `ownerFillsAgain...`
		// checks.
		db.execSQL("INSERT INTO questions (_id, questionary_id, text, num_text, required, type) VALUES (?, ?, 'Poznámka', '1.', 0, 'SText')",
				new Object[] { id * 10, id });
	}

	private Intent overviewOf(String uri) {
		return new Intent(ctx, QuestionaryOverViewActivity.class).putExtra("URL", uri);
	}

	/** Fills the survey through its overview and opens the finish screen the overview starts. */
	private QuestionaryFinishActivity fill(Intent toOverview) throws Exception {
		// The overview intent is parceled too, so an intent taken from the list screen arrives as
		// the overview would really get it.
		overview = Robolectric.buildActivity(QuestionaryOverViewActivity.class, passed(toOverview)).setup().get();
		View start = overview.findViewById(R.id.startQuestionary);
		LocalSurveyServer.waitFor(() -> start.getVisibility() == View.VISIBLE);
		start.performClick();
		asked = shadowOf(overview).getNextStartedActivityForResult().intent;
		Activity q = Robolectric.buildActivity(QuestionDetailActivity.class, passed(asked)).setup().get();
		// The question is optional (`required` 0), so `next` succeeds with an empty answer.
		q.findViewById(R.id.next_question).performClick();
		answer(q);
		// After the only question, the overview starts the finish screen.
		asked = shadowOf(overview).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(QuestionaryFinishActivity.class, passed(asked)).setup().get();
	}

	/** Hands the finished screen's result back to the overview. */
	private void answer(Activity screen) {
		assertTrue(screen.isFinishing());
		// The screen must have set result data, since `passed` is given the result intent without
		// a null check.
		shadowOf(overview).receiveResult(asked, shadowOf(screen).getResultCode(), passed(shadowOf(screen).getResultIntent()));
	}

	private String rows(String sql) {
		Cursor c = db.rawQuery(sql, null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			// Columns are joined by spaces and each row ends with ";", e.g. 2, 4, a name and a
			// comment give "2 4 name comment;"; no rows give "".
			for (int i = 0; i < c.getColumnCount(); i++) s.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? " " : ";");
		}
		c.close();
		return s.toString();
	}

	@Test
	public void validEmailIsQueuedInNotification() throws Exception {
		survey(7, "b", 0, "");
		QuestionaryFinishActivity finish = fill(overviewOf("b"));
		EditText email = (EditText) finish.findViewById(R.id.notificationEmail);
		email.setText("jana@example.cz");
		finish.findViewById(R.id.save_notification).performClick();
		// A valid address is queued with the survey's id; the form is then hidden and the thanks
		// are shown.
		assertEquals("7 jana@example.cz;", rows("SELECT questionary_id, e_mail FROM notification"));
		assertEquals(View.GONE, email.getVisibility());
		assertEquals(View.VISIBLE, finish.findViewById(R.id.notificationThanks).getVisibility());
	}

	@Test
	public void invalidEmailIsRefusedPrivateSurveyHasNoFormAndShareSendsUriAndTitle() {
		QuestionaryPojo q = new QuestionaryPojo();
		q.setId(7L);
		q.setUri("b");
		q.setTitle("Titul");
		q.setThankMessage("Díky 100 % #1");
		// Built directly, without the database; a public survey shows the e-mail form.
		q.setPublicQuestionary(true);
		Intent intent = new Intent(ctx, QuestionaryFinishActivity.class).putExtra("QUESTIONARY", q);
		Activity finish = Robolectric.buildActivity(QuestionaryFinishActivity.class, passed(intent)).setup().get();
		// The thank message is wrapped in a body with a space on each side, and "%" and "#" pass
		// through unchanged.
		assertTrue(shadowOf((android.webkit.WebView) finish.findViewById(R.id.thankMessage)).getLastLoadDataWithBaseURL().data
				.contains("<body> Díky 100 % #1 </body>"));
		((EditText) finish.findViewById(R.id.notificationEmail)).setText("jana@");
		finish.findViewById(R.id.save_notification).performClick();
		assertEquals(finish.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "notification"));

		finish.findViewById(R.id.share).performClick();
		Intent share = shadowOf(finish).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		// The shared plain text holds the title and a link path built from the uri, and no "%%"
		// sequence.
		assertTrue(text, text.contains("Titul") && text.contains("/survey/b") && !text.contains("%%"));

		q.setPublicQuestionary(false);
		// The same intent with a private survey hides both the e-mail field and its button.
		finish = Robolectric.buildActivity(QuestionaryFinishActivity.class, passed(intent.putExtra("QUESTIONARY", q))).setup().get();
		assertEquals(View.GONE, finish.findViewById(R.id.notificationEmail).getVisibility());
		assertEquals(View.GONE, finish.findViewById(R.id.save_notification).getVisibility());
	}

	@Test
	public void fillOtherReturnsToTheListWhichOpensTheLastUnfilledSurvey() throws Exception {
		// listed d, c, b, a: a was filled before, b is filled now
		survey(1, "d", 0, "");
		survey(2, "c", 1, "");
		survey(3, "b", 2, "");
		survey(4, "a", 3, "");
		// Only "a" has a session, marked SENDED, so it counts as filled before.
		db.execSQL("INSERT INTO questionary_session (questionary_id, status, number_of_errors) VALUES (4, 'SENDED', 0)");
		QuestionariesActivity list = Robolectric.buildActivity(QuestionariesActivity.class).setup().get();
		LocalSurveyServer.waitFor(() -> list.mAdapter.getCount() == 4);
		// Position 3 is "b", because row 0 is the header and d, c, b follow at 1, 2, 3.
		list.list.getRefreshableView().performItemClick(null, 3, 0); // "b" (the header row is 0)
		Intent toB = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("b", toB.getStringExtra("URL"));

		QuestionaryFinishActivity finish = fill(toB);
		// "Fill again" is hidden for a survey the user does not own.
		assertEquals(View.GONE, finish.findViewById(R.id.fill_again).getVisibility());
		finish.findViewById(R.id.fill_again_other).performClick();
		answer(finish);
		// The finish result "fill other" makes the overview finish too, and its result is passed
		// on to the list.
		assertTrue(overview.isFinishing());
		shadowOf(list).receiveResult(toB, shadowOf(overview).getResultCode(), passed(shadowOf(overview).getResultIntent()));
		// The list starts the next overview in the background, so the looper is run until the
		// request appears.
		LocalSurveyServer.waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
		Intent other = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(QuestionaryOverViewActivity.class.getName(), other.getComponent().getClassName());
		// Of d and c, the two with no session, the list opens "c", the later one in list order.
		assertEquals("c", other.getStringExtra("URL"));
	}

	@Test
	public void ownerFillsAgainFromTheFirstQuestion() throws Exception {
		// An account named like the survey's owner makes the user its owner.
		LanvonixAuthenticatorService.addAccount(ctx, "jana", "heslo", null);
		survey(4, "m", 0, "jana");
		QuestionaryFinishActivity finish = fill(overviewOf("m"));
		assertEquals(View.GONE, finish.findViewById(R.id.fill_again_other).getVisibility());
		// The owner gets neither "fill other" nor rating.
		assertEquals(View.GONE, finish.findViewById(R.id.rate).getVisibility());
		finish.findViewById(R.id.fill_again).performClick();
		answer(finish);
		// For the owner, "fill again" keeps the overview open and starts the first question again.
		assertFalse(overview.isFinishing());
		Intent again = shadowOf(overview).getNextStartedActivityForResult().intent;
		assertEquals(QuestionDetailActivity.class.getName(), again.getComponent().getClassName());
		QuestionPojo first = (QuestionPojo) again.getSerializableExtra("QUESTION");
		// 40 is survey 4's first question (4 × 10); null results mean the earlier answers are not
		// carried over.
		assertEquals(Long.valueOf(40), first.getId());
		assertNull(first.getResults());
		assertTrue(again.getBooleanExtra("MY_QUESTIONARY", false));
	}

	@Test
	public void ratingIsStoredAndTheNameRemembered() throws Exception {
		survey(2, "b", 0, "");
		QuestionaryFinishActivity finish = fill(overviewOf("b"));
		finish.findViewById(R.id.rate).performClick();
		// Rating is started as a plain activity, not for a result.
		Intent toRating = passed(shadowOf(finish).getNextStartedActivity());
		RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, toRating).setup().get();
		((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
		((EditText) rating.findViewById(R.id.name)).setText("Jana");
		((EditText) rating.findViewById(R.id.comment)).setText("Pěkný");
		rating.findViewById(R.id.rate).performClick();
		assertTrue(rating.isFinishing());
		assertEquals(rating.getString(R.string.rating_thanks), ShadowToast.getTextOfLatestToast());
		// The row holds the survey id, the stars, the name and the comment.
		assertEquals("2 4 Jana Pěkný;", rows("SELECT questionary_id, rate, name, comment FROM rating"));

		// The same intent again: the name is filled in from the saved rating.
		rating = Robolectric.buildActivity(RatingActivity.class, toRating).setup().get();
		assertEquals("Jana", ((EditText) rating.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void starsNeverGoBelowOne() {
		// The survey id is passed directly, with no finish screen before it.
		Intent intent = new Intent(ctx, RatingActivity.class).putExtra("QUESTIONARY_ID", 2L);
		RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
		RatingBar bar = (RatingBar) rating.findViewById(R.id.ratingBar);
		bar.setRating(3);
		// dragged from the first star out past the bar's left edge
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// Down at x = 10, inside the first star, then move and up at x = −20, left of the bar,
			// all at mid-height; the rating stops at 1, not 0.
			MotionEvent e = MotionEvent.obtain(0, 0, actions[i], i == 0 ? 10f : -20f, bar.getHeight() / 2f, 0);
			bar.dispatchTouchEvent(e);
			e.recycle();
		}
		assertEquals(1f, bar.getRating(), 0f);
		rating.findViewById(R.id.rate).performClick();
		// The saved rating is also 1.
		assertEquals("1;", rows("SELECT rate FROM rating"));
	}
}
