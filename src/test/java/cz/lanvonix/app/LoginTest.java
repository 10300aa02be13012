/*
 * Checks signing in through the "my surveys" tab, the login screen and the account authenticator,
 * against a LocalSurveyServer that each test configures. A test that starts no server makes the
 * app's requests fail. `path` turns the app's api string resources into the paths the server
 * answers. After each test, `settle` runs the background work to its end before the server stops.
 */
package cz.lanvonix.app;

import static cz.lanvonix.app.LocalSurveyServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cz.lanvonix.app.services.LanvonixAuthenticatorService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The header's `userStatus` "OK" accepts a login; the refused test sends "KO".
	 */
	private static final String OK = "{\"header\":{\"userStatus\":\"OK\"}}";
	/**
	 * One survey, which the my-surveys list is expected to show after login.
	 */
	private static final String MY_SURVEYS = "{\"header\":{\"userStatus\":\"OK\"},\"mySurveys\":[{\"id\":7,\"uri\":\"muj\","
			+ "\"title\":\"Můj dotazník\",\"author\":\"jan\",\"section\":\"S\",\"language\":\"cs\",\"quality\":1,"
			+ "\"updated\":1700000000,\"evaluation\":1800000000,\"responded\":0}]}";

	/**
	 * `stop` also works on a server that was never started, since it checks for one first.
	 */
	private final LocalSurveyServer server = new LocalSurveyServer();
	private final AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());

	@After
	public void stopServer() throws Exception {
		LocalSurveyServer.settle();
		server.stop();
	}

	private static String path(int api) {
		// Only the path is kept, because the server matches requests by path prefix.
		return Uri.parse(RuntimeEnvironment.getApplication().getString(api)).getPath();
	}

	private Account[] accounts() {
		return am.getAccountsByType(RuntimeEnvironment.getApplication().getString(R.string.accountType));
	}

	private static void submit(Activity a, String login, String password) {
		((EditText) a.findViewById(R.id.login_input)).setText(login);
		((EditText) a.findViewById(R.id.password_input)).setText(password);
		a.findViewById(R.id.submit_button).performClick();
	}

	/**
	 * Failed logins keep the activity open, which is asserted before the first toast is returned.
	 */
	private static String toastAfterSubmit(String login, String password) throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(a, login, password);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(a.isFinishing());
		return ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void acceptedLoginStoresAccountAndShowsMyListUntilLogout() throws Exception {
		server.answer(path(R.string.api_login), OK).answer(path(R.string.api_my_surveys), MY_SURVEYS).start();
		MyQuestionariesActivity a = Robolectric.buildActivity(MyQuestionariesActivity.class).setup().get();
		View form = a.findViewById(R.id.fragment_content);
		// With no account, the login form is shown.
		assertEquals(View.VISIBLE, form.getVisibility());

		submit(a, "jan", "tajné heslo");
		// Waiting for the list covers both the login request and the my-surveys request.
		waitFor(() -> a.mAdapter.getCount() == 1);
		assertEquals("jan", accounts()[0].name);
		assertNotEquals("tajné heslo", am.getPassword(accounts()[0]));
		// The stored password differs from the typed one but decrypts back to it.
		assertEquals("tajné heslo", SimpleCrypto.decrypt(am.getPassword(accounts()[0])));
		assertEquals("Můj dotazník", ((Cursor) a.mAdapter.getItem(0)).getString(((Cursor) a.mAdapter.getItem(0))
				.getColumnIndex("title")));
		assertEquals("jan", ((TextView) a.findViewById(R.id.logedAs)).getText().toString());
		assertEquals(View.GONE, form.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.questionary_list_container).getVisibility());

		a.findViewById(R.id.logout).performClick();
		// Logging out removes the account and brings the form back.
		waitFor(() -> form.getVisibility() == View.VISIBLE);
		assertEquals(0, accounts().length);
		assertEquals(View.GONE, a.findViewById(R.id.questionary_list_container).getVisibility());
	}

	@Test
	public void refusedLoginShowsBadLoginAndStoresNothing() throws Exception {
		server.answer(path(R.string.api_login), "{\"header\":{\"userStatus\":\"KO\"}}").start();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bad_login_or_password),
				toastAfterSubmit("jan", "spatne"));
		assertEquals(0, accounts().length);
	}

	@Test
	public void unreachableServerShowsLoginError() throws Exception {
		// No server is started here, so the connection fails and `login_error` is shown.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_error), toastAfterSubmit("jan", "x"));
		assertEquals(0, accounts().length);
	}

	@Test
	public void emptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
		server.answer("/", OK).start();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_login_or_password),
				toastAfterSubmit("jan", ""));
		// Gives any request that was sent time to reach the server; the server answers every path,
		// so a login request would have been recorded.
		Thread.sleep(200);
		assertTrue(server.requests.stream().noneMatch(r -> r.path.equals(path(R.string.api_login))));
		assertEquals(0, accounts().length);
	}

	@Test
	public void authenticatorAddAccountOpensLoginActivityThatAnswersTheResponse() throws Exception {
		server.answer(path(R.string.api_login), OK).start();
		// Calls into the authenticator require `ACCOUNT_MANAGER`.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
		List<Bundle> results = new CopyOnWriteArrayList<Bundle>();
		// `results` gets two bundles: first the one from `addAccount` carrying the login intent,
		// then the one the login screen sends after success.
		IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
			public void onResult(Bundle b) { results.add(b); }
			public void onRequestContinued() {}
			public void onError(int code, String message) {}
		};
		String type = RuntimeEnvironment.getApplication().getString(R.string.accountType);
		IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric
				.setupService(LanvonixAuthenticatorService.class).onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
		authenticator.addAccount(response, type, null, null, new Bundle());
		// This intent carries `response`, so the login screen built from it answers the same
		// response.
		Intent intent = results.get(0).getParcelable(AccountManager.KEY_INTENT);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		submit(a, "jan", "heslo");
		waitFor(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The second result names the new account and its type.
		assertEquals("jan", results.get(1).getString(AccountManager.KEY_ACCOUNT_NAME));
		assertEquals(type, results.get(1).getString(AccountManager.KEY_ACCOUNT_TYPE));
		assertEquals("jan", accounts()[0].name);
	}
}
