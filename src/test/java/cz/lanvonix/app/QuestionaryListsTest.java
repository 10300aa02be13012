/*
 * Tests the public and the owner's survey lists, both against a LocalSurveyServer and with no
 * server at all. cache writes survey rows, and optionally a sent session, into the database the
 * way an earlier list load would. show opens a screen and waits until its adapter holds the
 * expected number of rows; row and text then read the views the adapter builds. Not every test
 * starts a server, so stopServer checks for null.
 */
package cz.lanvonix.app;

import static cz.lanvonix.app.provider.HandlersTest.list;
import static cz.lanvonix.app.provider.HandlersTest.survey;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cz.lanvonix.app.provider.DatabaseHelper;
import cz.lanvonix.app.services.LanvonixAuthenticatorService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionaryListsTest {

	private LocalSurveyServer server;
	private Context context = RuntimeEnvironment.getApplication();

	@After
	public void stopServer() throws Exception {
		LocalSurveyServer.settle();
		if (server != null) {
			server.stop();
		}
	}

	/** Stores a survey as a former list answer did; answered ones get a (sent) response. */
	private void cache(int id, String title, String owner, boolean answered) {
		// Every cached survey gets author 'Autor', updated 100, active 1 and evaluation 0. An
		// empty owner makes it public, and a login name makes it that user's survey.
		new DatabaseHelper(context, null).getWritableDatabase().execSQL("INSERT INTO questionaries (_id, uri, title, author, "
				+ "owner, updated, active, evaluation) VALUES (?, ?, ?, 'Autor', ?, 100, 1, 0)", new Object[] { id, "u" + id, title, owner });
		if (answered) {
			// A SENDED session for the survey is what the list shows through answered_icon.
			new DatabaseHelper(context, null).getWritableDatabase().execSQL("INSERT INTO questionary_session "
					+ "(questionary_id, status, number_of_errors) VALUES (?, 'SENDED', 0)", new Object[] { id });
		}
	}

	private <T extends QuestionariesAbstractActivity> T show(Class<T> screen, int rows) throws Exception {
		T activity = Robolectric.buildActivity(screen).setup().get();
		// The wait is on the adapter's count rather than on the network, so it also ends when the
		// server is unreachable and only cached rows are shown.
		LocalSurveyServer.waitFor(() -> activity.mAdapter.getCount() == rows);
		return activity;
	}

	private View row(QuestionariesAbstractActivity activity, int position) {
		ListView list = activity.list.getRefreshableView();
		// Adapter position 0 is the pull-to-refresh header, so the data row n sits at n + 1.
		return list.getAdapter().getView(position + 1, null, list);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void publicListShowsTheServersSurveys() throws Exception {
		// Survey 1 is cached with a sent session before the server list arrives. Doprava, with id
		// 1, therefore shows the answered icon, while Jídlo, with id 2, keeps it INVISIBLE.
		cache(1, "Stará", "", true);
		server = new LocalSurveyServer().answer("/api/surveys", list("surveys", "OK", survey(1, 100, "Doprava", 1),
				survey(2, 100, "Jídlo", 1))).start();

		QuestionariesActivity activity = show(QuestionariesActivity.class, 2);

		View first = row(activity, 0);
		assertEquals("Doprava", text(first, R.id.questionary_title));
		assertEquals("Autor 1", text(first, R.id.questionary_author));
		Date end = new Date(1899997500L * 1000);
		// The estimated end is expected as the upper-cased medium date, a space, and the time as
		// H:mm.
		assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(end).toUpperCase() + " "
				+ new SimpleDateFormat("H:mm").format(end), text(first, R.id.questionary_estimated_end));
		assertEquals(View.VISIBLE, first.findViewById(R.id.answered_icon).getVisibility());
		View second = row(activity, 1);
		assertEquals("Jídlo", text(second, R.id.questionary_title));
		assertEquals(View.INVISIBLE, second.findViewById(R.id.answered_icon).getVisibility());
	}

	@Test
	public void unreachableServerKeepsCachedRowsAndWarnsWhenTheListIsEmpty() throws Exception {
		// With no server started, the screen ends with an empty list and the download error toast.
		// A row cached afterwards is shown by a newly opened screen.
		show(QuestionariesActivity.class, 0);
		String error = context.getString(R.string.error_when_downloading_list_of_questionaries);
		LocalSurveyServer.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));

		cache(1, "Stará", "", false);
		assertEquals("Stará", text(row(show(QuestionariesActivity.class, 1), 0), R.id.questionary_title));
	}

	@Test
	public void aRowOpensTheOverviewOrTheOwnersDetail() throws Exception {
		cache(1, "Veřejná", "", false);
		cache(2, "Moje", "jana", false);
		LanvonixAuthenticatorService.addAccount(context, "jana", "heslo", null);

		// With no server, each screen shows only its own cached row: the public screen the
		// ownerless u1, and the owner's screen jana's u2.
		for (QuestionariesAbstractActivity activity : new QuestionariesAbstractActivity[] {
				show(QuestionariesActivity.class, 1), show(MyQuestionariesActivity.class, 1) }) {
			ListView list = activity.list.getRefreshableView();
			// position 0 is PullToRefresh's header
			list.performItemClick(row(activity, 0), 1, 0);
			// Both rows start their screen for a result. The owner's row opens the detail screen
			// and the public row the overview, and each passes its uri under "URL".
			Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
			Class<?> screen = activity instanceof MyQuestionariesActivity ? QuestionaryDetailActivity.class
					: QuestionaryOverViewActivity.class;
			assertEquals(screen.getName(), started.getComponent().getClassName());
			assertEquals(activity instanceof MyQuestionariesActivity ? "u2" : "u1", started.getStringExtra("URL"));
		}
	}

	@Test
	public void myListLoadsTheUsersSurveys() throws Exception {
		LanvonixAuthenticatorService.addAccount(context, "jana", "heslo", null);
		// The owner list is requested with jana's credentials, sent as the header[login] and
		// header[password] form fields.
		server = new LocalSurveyServer().answer("/api/my-surveys", list("mySurveys", "OK", survey(3, 100, "Moje", 1))).start();

		MyQuestionariesActivity activity = show(MyQuestionariesActivity.class, 1);

		assertEquals("Moje", text(row(activity, 0), R.id.questionary_title));
		assertEquals("jana", ((TextView) activity.findViewById(R.id.logedAs)).getText().toString());
		LocalSurveyServer.Request request = server.requests.stream().filter(r -> r.path.equals("/api/my-surveys")).findFirst().get();
		assertEquals("jana", request.form.get("header[login]"));
		assertEquals("heslo", request.form.get("header[password]"));
	}

	@Test
	public void userStatusKoRemovesTheAccount() throws Exception {
		LanvonixAuthenticatorService.addAccount(context, "jana", "heslo", null);
		server = new LocalSurveyServer().answer("/api/my-surveys", list("mySurveys", "KO")).start();
		Robolectric.buildActivity(MyQuestionariesActivity.class).setup();

		AccountManager am = AccountManager.get(context);
		LocalSurveyServer.waitFor(() -> am.getAccountsByType(context.getString(R.string.accountType)).length == 0);
	}
}
