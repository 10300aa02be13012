/*
 * Tests the overview screen of public survey u5. loadList serves the survey list and u5's detail,
 * then queries the list so that u5 is stored without its detail. The list answer reads surveys on
 * every request, so a test can change it before querying again. detailRequests counts the fetches
 * of u5's detail, and assertRefused waits until the screen finishes with a given toast.
 */
package cz.lanvonix.app;

import static cz.lanvonix.app.provider.HandlersTest.detail;
import static cz.lanvonix.app.provider.HandlersTest.list;
import static cz.lanvonix.app.provider.HandlersTest.question;
import static cz.lanvonix.app.provider.HandlersTest.survey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import cz.lanvonix.app.provider.DatabaseHelper;
import cz.lanvonix.app.provider.entities.Entities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionaryOverViewTest {

	private LocalSurveyServer server;
	/**
	 * Read by the /api/surveys lambda on each request; anInactiveSurveyShowsNoActiveQuestionary
	 * replaces it with an inactive copy.
	 */
	private String surveys = list("surveys", "OK", survey(5, 100, "Doprava", 1));
	private Context context = RuntimeEnvironment.getApplication();

	/** The list as the list screen loads it, so survey u5 is known but its detail is not fetched. */
	@Before
	public void loadList() throws Exception {
		server = new LocalSurveyServer().answer("/api/surveys", r -> surveys).answer("/api/survey/",
				detail(5, question(51, "1N", "{\"id\":1,\"txt\":\"Ano\"}", ""))).start();
		query(Entities.Questionaries.QUESTIONARIES_URI);
	}

	@After
	public void stopServer() throws Exception {
		LocalSurveyServer.settle();
		server.stop();
	}

	private void query(Uri uri) {
		context.getContentResolver().query(uri, null, null, null, null).close();
	}

	private QuestionaryOverViewActivity open() {
		return Robolectric.buildActivity(QuestionaryOverViewActivity.class,
				new Intent(context, QuestionaryOverViewActivity.class).putExtra("URL", "u5")).setup().get();
	}

	private int detailRequests() {
		return (int) server.requests.stream().filter(r -> r.path.equals("/api/survey/u5")).count();
	}

	@Test
	public void fetchesCachesAndShowsTheDetail() throws Exception {
		// The first opening fetches the detail once and shows its welcome HTML in the WebView.
		// Reopening leaves the fetch count at 1.
		QuestionaryOverViewActivity activity = open();
		LocalSurveyServer.waitFor(() -> activity.findViewById(R.id.startQuestionary).getVisibility() == View.VISIBLE);

		String shown = shadowOf((WebView) activity.findViewById(R.id.welcomeMessage)).getLastLoadDataWithBaseURL().data;
		assertTrue(shown, shown.contains("<body> <b>Vítejte</b> </body>"));
		assertEquals(1, detailRequests());
		// the second opening reads the cached detail
		QuestionaryOverViewActivity again = open();
		LocalSurveyServer.waitFor(() -> again.findViewById(R.id.startQuestionary).getVisibility() == View.VISIBLE);
		assertEquals(1, detailRequests());
	}

	@Test
	public void anInactiveSurveyShowsNoActiveQuestionary() throws Exception {
		// The detail is fetched first, and then the list is reloaded with active set to 0. The
		// stored survey is then inactive, so the screen shows noActiveQuestionary and hides the
		// start button.
		query(Uri.withAppendedPath(Entities.Questionaries.QUESTIONARIES_URI, "DETAIL/u5"));
		surveys = list("surveys", "OK", survey(5, 100, "Doprava", 0));
		query(Entities.Questionaries.QUESTIONARIES_URI);

		QuestionaryOverViewActivity activity = open();
		LocalSurveyServer.waitFor(() -> activity.findViewById(R.id.noActiveQuestionary).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.startQuestionary).getVisibility());
	}

	@Test
	public void aSurveyAlreadyFilledHereIsRefused() throws Exception {
		query(Uri.withAppendedPath(Entities.Questionaries.QUESTIONARIES_URI, "DETAIL/u5"));
		// A SENDED session for questionary 5 makes the screen finish with the allready_filled
		// toast.
		new DatabaseHelper(context, null).getWritableDatabase().execSQL(
				"INSERT INTO questionary_session (questionary_id, status, number_of_errors) VALUES (5, 'SENDED', 0)");

		assertRefused(open(), R.string.allready_filled);
	}

	@Test
	public void aDetailNeverFetchedIsNotAvailableOffline() throws Exception {
		// Stopping the server before the detail was ever fetched leaves the screen nothing to
		// show, so it refuses with the offline message.
		server.stop();
		assertRefused(open(), R.string.this_questionary_is_not_aviable_in_offline_mode);
	}

	private void assertRefused(QuestionaryOverViewActivity activity, int message) throws Exception {
		LocalSurveyServer.waitFor(activity::isFinishing);
		assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast());
	}
}
