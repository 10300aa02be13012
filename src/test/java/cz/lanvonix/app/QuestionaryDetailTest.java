/*
 * Drives the owner's detail screen of survey u1 against a LocalSurveyServer that serves the owner
 * list, the u1 detail and a send endpoint. setUp adds the account, loads the list and the detail
 * through the content provider, and then writes two sessions into the database. One session is
 * sent and one is still pending, and with them go their results, a pending notification and a
 * pending rating. Each test opens the screen through openDetail, works the export dialog, the send
 * button or the more menu, and then checks toasts, database rows, the server's recorded requests
 * or the exported files. tearDown lets background work settle before it stops the server.
 */
package cz.lanvonix.app;

import static cz.lanvonix.app.LocalSurveyServer.waitFor;
import static cz.lanvonix.app.provider.HandlersTest.detail;
import static cz.lanvonix.app.provider.HandlersTest.question;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cz.lanvonix.app.provider.DatabaseHelper;
import cz.lanvonix.app.provider.entities.Entities;
import cz.lanvonix.app.services.LanvonixAuthenticatorService;
import cz.lanvonix.app.services.sync.ResultsSyncAdapterService;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The owner's detail screen of survey u1: export, sending results, counts and menu; its results page. */
@RunWith(RobolectricTestRunner.class)
public class QuestionaryDetailTest {
	/**
	 * The owner list holds the single survey u1 with id 1; its responded value of 12 is what
	 * ownerSeesCountsAndTheMoreMenu expects as the respondent count.
	 */
	private static final String MY = "{\"header\":{\"userStatus\":\"OK\"},\"mySurveys\":[{\"id\":1,\"uri\":\"u1\",\"title\":\"Průzkum\","
			+ "\"author\":\"Jana\",\"section\":\"Sekce\",\"language\":\"cs\",\"quality\":1,\"updated\":100,\"active\":1,"
			+ "\"evaluation\":1900000000,\"responded\":12}]}";
	/**
	 * Question 11 is a plain text question, question 12 has the options A and B, and question 13
	 * is a matrix with one row "Řádek" of id 3. They give the export columns "Otázka 11", "Otázka
	 * 12" plus its other-option column, and "Otázka 13 - Řádek".
	 */
	private static final String DETAIL = detail(1, question(11, "SText", "", ""),
			question(12, "1Ne", "{\"id\":1,\"txt\":\"A\"},{\"id\":2,\"txt\":\"B\"}", ""),
			question(13, "MatrixNum", "{\"id\":3,\"txt\":\"Řádek\"}", ""));

	private final Context context = RuntimeEnvironment.getApplication();
	private LocalSurveyServer server;
	/**
	 * The /api/send lambda reads this at request time, so a test can set "KO" before it sends, and
	 * the server then refuses.
	 */
	private String sendStatus = "OK";
	private SQLiteDatabase db;
	/**
	 * Row id of the NEW session, which the send tests query again after the upload.
	 */
	private long pending;

	@Before
	public void setUp() throws Exception {
		LanvonixAuthenticatorService.addAccount(context, "jana", "heslo", null);
		// The send answer echoes responses[0][startTime] into the returned uid. The pending
		// session starts at 1700001000, so an accepted send stores server_uid "srv-1700001000".
		server = new LocalSurveyServer().answer("/api/my-surveys", MY).answer("/api/survey/", DETAIL)
				.answer("/api/send", r -> "{\"header\":{\"status\":\"" + sendStatus + "\"},\"uid\":[\"srv-"
						+ r.form.get("responses[0][startTime]") + "\"]}").start();
		// Both queries run only so that the provider loads the owner list and the u1 detail into
		// the database; the cursors are closed unread.
		context.getContentResolver().query(Entities.Questionaries.MY_QUESTIONARIES_URI, null, null, null, null).close();
		context.getContentResolver().query(Uri.withAppendedPath(Entities.Questionaries.QUESTIONARIES_URI, "DETAIL/u1"),
				null, null, null, null).close();
		// as QuestionaryOverViewActivity.finishQuestionary, QuestionaryFinishActivity and RatingActivity store them
		db = new DatabaseHelper(context, null).getWritableDatabase();
		// The sent session runs from 1700000000 to 1700000360, so its export row shows a fill time
		// of 360 and the uid srv-1.
		long sent = insert("questionary_session", "questionary_id", 1, "status", "SENDED", "number_of_errors", 0,
				"start_time", 1700000000, "end_time", 1700000360, "server_uid", "srv-1");
		insert("result", "questionary_session_id", sent, "question_id", 11, "text", "Ahoj");
		insert("result", "questionary_session_id", sent, "question_id", 12, "text", "B");
		// A matrix result is keyed by the row id 3, and it is exported under "Otázka 13 - Řádek"
		// with the value 42.
		insert("result", "questionary_session_id", sent, "question_id", 13, "key", "3", "value", "42");
		// The pending session lasts 1700001090 − 1700001000 = 90 seconds. Its only result, for
		// question 12, has text that matches neither A nor B, and it carries the data blob {1, 2}.
		pending = insert("questionary_session", "questionary_id", 1, "status", "NEW", "number_of_errors", 0,
				"start_time", 1700001000, "end_time", 1700001090);
		insert("result", "questionary_session_id", pending, "question_id", 12, "text", "Něco jiného", "data", new byte[] { 1, 2 });
		// The notification and the rating are both NEW, so a send pass has to upload them as well.
		insert("notification", "questionary_id", 1, "status", "NEW", "number_of_errors", 0, "e_mail", "a@b.cz");
		insert("rating", "questionary_id", 1, "status", "NEW", "number_of_errors", 0, "rate", 4, "name", "Jan", "comment", "Fajn");
	}

	@After
	public void tearDown() throws Exception {
		// Settling first lets the activity's background work finish while the server is still
		// there to answer it.
		LocalSurveyServer.settle();
		server.stop();
	}

	/**
	 * The arguments alternate between a column name and a value. A byte array is stored as a blob
	 * and every other value as its String.valueOf text. insertOrThrow returns the new row id, or
	 * throws when the insert fails.
	 */
	private long insert(String table, Object... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof byte[]) {
				v.put((String) pairs[i], (byte[]) pairs[i + 1]);
			} else {
				v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
			}
		}
		return db.insertOrThrow(table, null, v);
	}

	/** The row's values of the columns, as strings. */
	private List<String> row(String sql) {
		// Only the first result row is read, and a NULL column comes back as null, which the send
		// tests compare against.
		Cursor c = db.rawQuery(sql, null);
		List<String> values = new ArrayList<String>();
		c.moveToFirst();
		for (int i = 0; i < c.getColumnCount(); i++) {
			values.add(c.getString(i));
		}
		c.close();
		return values;
	}

	/**
	 * The screen reads the survey from the "URL" extra. A visible more_button is what the tests
	 * take as the detail having loaded.
	 */
	private QuestionaryDetailActivity openDetail() throws Exception {
		Intent intent = new Intent(context, QuestionaryDetailActivity.class).putExtra("URL", "u1");
		QuestionaryDetailActivity a = Robolectric.buildActivity(QuestionaryDetailActivity.class, intent).setup().get();
		waitFor(() -> a.findViewById(R.id.more_button).getVisibility() == View.VISIBLE);
		return a;
	}

	private static String text(QuestionaryDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private File export(QuestionaryDetailActivity a, int format, String extension) throws Exception {
		// The current toast count is kept, so that the wait further down only ends on a toast that
		// this export shows.
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.export_results).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(a.getString(R.string.pick_export_format), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Item 0 of the format dialog writes a CSV file and item 1 an XLS file, as the two calls
		// in the export test use them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(format);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(a.getString(R.string.export_was_saved_to_download_directory), ShadowToast.getTextOfLatestToast());
		// Only a file in Downloads whose name starts with "u1_" and ends with the given extension
		// counts, so the CSV and the XLS exports of one test each find exactly one file.
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				.listFiles((dir, name) -> name.startsWith("u1_") && name.endsWith(extension));
		assertEquals(1, files.length);
		return files[0];
	}

	@Test
	public void exportWritesCsvAndXlsWithHeaderAndOneLinePerSession() throws Exception {
		QuestionaryDetailActivity a = openDetail();
		// The more button opens the sub-menu that holds the export button.
		a.findViewById(R.id.more_button).performClick();
		// start_time is in seconds and is multiplied by 1000 for Date; the date is formatted in
		// the default time zone, as the screen formats it.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String[][] expected = {
				{ a.getString(R.string.respondent_id), a.getString(R.string.respondent_uid), a.getString(R.string.date_start),
						a.getString(R.string.time_for_fill_questionary), a.getString(R.string.qs_params), "Otázka 11",
						"Otázka 12", "Otázka 12 - " + a.getString(R.string.other_option), "Otázka 13 - Řádek" },
				{ "1", "srv-1", f.format(new Date(1700000000000L)), "360", "Android", "Ahoj", "B", "", "42" },
				{ "2", "", f.format(new Date(1700001000000L)), "90", "Android", "", a.getString(R.string.other_option),
						"Něco jiného", "" } };

		File csv = export(a, 0, ".csv");
		List<String> lines = Files.readAllLines(csv.toPath(), Charset.defaultCharset());
		assertEquals(expected.length, lines.size());
		for (int i = 0; i < expected.length; i++) {
			// Every CSV cell is quoted and the cells are joined by commas, for example
			// "1","srv-1",….
			assertEquals("\"" + String.join("\",\"", expected[i]) + "\"", lines.get(i));
		}

		File xls = export(a, 1, ".xls");
		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
			// getLastRowNum is zero-based, so 2 means three rows: the header and two sessions.
			assertEquals(expected.length - 1, book.getSheetAt(0).getLastRowNum());
			for (Row r : book.getSheetAt(0)) {
				List<String> cells = new ArrayList<String>();
				for (Cell c : r) {
					// getStringCellValue only reads string cells, so numbers such as "360" have to
					// be stored as text in the sheet.
					cells.add(c.getStringCellValue());
				}
				assertEquals(Arrays.asList(expected[r.getRowNum()]), cells);
			}
		}
	}

	private void sendResults(QuestionaryDetailActivity a) throws Exception {
		// The send button sits in the more menu, so the menu is opened first. The wait ends on the
		// first toast, because no toast is shown earlier in these tests.
		a.findViewById(R.id.more_button).performClick();
		a.findViewById(R.id.send_results).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void acceptedSendMarksSessionNotificationAndRatingSended() throws Exception {
		QuestionaryDetailActivity a = openDetail();
		sendResults(a);
		assertEquals(a.getString(R.string.survey_upload_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("SENDED", "0", "srv-1700001000"),
				row("SELECT status, number_of_errors, server_uid FROM questionary_session WHERE _id = " + pending));
		assertEquals(Arrays.asList("Něco jiného", null), row("SELECT text, data FROM result WHERE questionary_session_id = " + pending));
		assertEquals(Arrays.asList("SENDED", "SENDED"), row("SELECT n.status, r.status FROM notification n, rating r"));
		assertEquals(View.GONE, a.findViewById(R.id.sub_menu_contaner).getVisibility());
		List<String> sent = new ArrayList<String>();
		for (LocalSurveyServer.Request r : server.requests) {
			if (r.path.equals("/api/send")) {
				sent.add(r.form.keySet().stream().filter(k -> !k.startsWith("header["))
						.map(k -> k + "=" + r.form.get(k)).collect(Collectors.joining("&")));
			}
		}
		assertEquals(Arrays.asList("responses[0][uri]=u1&responses[0][startTime]=1700001000&responses[0][endTime]=1700001090"
				+ "&responses[0][totalTime]=90&responses[0][data][0][QID]=12&responses[0][data][0][Text]=Něco jiného"
				+ "&responses[0][data][0][Data]=AQI=\n", "notify[email]=a@b.cz&notify[uri]=u1",
				"rate[comment]=Fajn&rate[uri]=u1&rate[vote]=4&rate[name]=Jan"), sent);
	}

	@Test
	public void refusedSendMarksErrorsAndShowsFailure() throws Exception {
		sendStatus = "KO";
		QuestionaryDetailActivity a = openDetail();
		sendResults(a);
		assertEquals(a.getString(R.string.survey_upload_broken), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("ERROR", "1", null),
				row("SELECT status, number_of_errors, server_uid FROM questionary_session WHERE _id = " + pending));
		assertEquals("0102", row("SELECT hex(data) FROM result WHERE questionary_session_id = " + pending).get(0));
		// the failed sessions stop this pass; a background pass goes on to the notification and the rating
		assertEquals(Arrays.asList("NEW", "0", "NEW", "0"),
				row("SELECT n.status, n.number_of_errors, r.status, r.number_of_errors FROM notification n, rating r"));
		// A background sync pass uploads the notification and the rating, which fail with 1 error
		// each. It also retries the session, whose error count rises from 1 to 2.
		ResultsSyncAdapterService.performSync(context, null, null);
		assertEquals(Arrays.asList("ERROR", "1", "ERROR", "1"),
				row("SELECT n.status, n.number_of_errors, r.status, r.number_of_errors FROM notification n, rating r"));
		assertEquals("2", row("SELECT number_of_errors FROM questionary_session WHERE _id = " + pending).get(0));
	}

	@Test
	public void ownerSeesCountsAndTheMoreMenu() throws Exception {
		QuestionaryDetailActivity a = openDetail();
		assertEquals("Průzkum", text(a, R.id.title));
		assertEquals("12", text(a, R.id.countOfRespondendsValue));
		assertEquals("1", text(a, R.id.countOfRespondendsToSentValue));
		assertEquals(View.VISIBLE, a.findViewById(R.id.startQuestionary).getVisibility());
		View menu = a.findViewById(R.id.sub_menu_contaner);
		assertEquals(View.GONE, menu.getVisibility());

		a.findViewById(R.id.more_button).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		for (int id : new int[] { R.id.send_results, R.id.export_results, R.id.show_results }) {
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		}
		assertEquals(a.getString(R.string.send_results, 1), ((Button) a.findViewById(R.id.send_results)).getText().toString());
		a.findViewById(R.id.show_results).performClick();
		// Show results starts ShowResultsActivity with u1 under the "URI" extra. A second press of
		// more closes the menu again.
		Intent results = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowResultsActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("u1", results.getStringExtra("URI"));
		a.findViewById(R.id.more_button).performClick();
		assertEquals(View.GONE, menu.getVisibility());
	}

	/** Robolectric's ShadowWebView keeps no posts: this one keeps the last. */
	@Implements(WebView.class)
	public static class PostKeepingWebView extends ShadowWebView {
		/**
		 * These hold the url and the body of the last postUrl call, which the results-page test
		 * reads back.
		 */
		String url;
		byte[] data;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			this.url = url;
			this.data = data;
		}
	}

	@Test
	@Config(shadows = PostKeepingWebView.class)
	public void resultsPagePostsOwnersLoginAndPassword() {
		Intent intent = new Intent(context, ShowResultsActivity.class).putExtra("URI", "u1");
		ShowResultsActivity a = Robolectric.buildActivity(ShowResultsActivity.class, intent).setup().get();
		PostKeepingWebView web = Shadow.extract(a.findViewById(R.id.web));
		assertEquals("http://localhost:8642/results/u1", web.url);
		assertEquals("header[login]=jana&header[password]=heslo", new String(web.data));
	}
}
