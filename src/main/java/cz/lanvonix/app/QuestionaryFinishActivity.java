/*
 * Shows the closing screen after a questionnaire is filled in, using the QuestionaryPojo passed
 * under the "QUESTIONARY" extra. The screen renders the questionnaire's thank-you HTML in a
 * WebView. If the first account of the app's account type owns the questionnaire, it offers "fill
 * again"; otherwise it offers "fill other" and rating. It also shares a text with the
 * questionnaire's URI and title. For public questionnaires, an e-mail field lets the user request
 * a notification: the address is validated, remembered in shared preferences and inserted as a NEW
 * row in the notification table. A SyncThread starts on creation and again after each saved
 * notification.
 */
package cz.lanvonix.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cz.lanvonix.app.provider.DatabaseHelper;
import cz.lanvonix.app.provider.entities.NotificationPojo;
import cz.lanvonix.app.provider.entities.QuestionaryPojo;
import cz.lanvonix.app.services.sync.SyncThread;

public class QuestionaryFinishActivity extends FragmentActivity {

	private final String LOG_TAG = "QuestionaryFinishActivity";

	private QuestionaryPojo questionary;

	private EditText notificationEmail;
	private TextView notificationLabel;
	private TextView notificationThanks;
	private Button sendButton;
	private Button backToListButton;
	private Button rateButton;
	private Button fillAgainButton;
	private Button fillOtherButton;
	private Button shareButton;

	/**
	 * Preferences file that keeps the last accepted notification address under the key "email",
	 * which onCreate uses to prefill the field.
	 */
	public static final String PREFS_NAME = "QuestionaryFinishActivityPreferences";


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionary_finish);
		
		notificationEmail = (EditText) findViewById(R.id.notificationEmail);
		notificationLabel = (TextView) findViewById(R.id.notificationLabel);
		notificationThanks = (TextView) findViewById(R.id.notificationThanks);
		sendButton = (Button) findViewById(R.id.save_notification);
		
		// prijmeme dotaznik
		questionary = (QuestionaryPojo) getIntent().getExtras().getSerializable("QUESTIONARY");
		
		// hideNotification uses the e-mail, label and send views, so their lookups above must run
		// before this call.
		if (!questionary.isPublicQuestionary()) {
			hideNotification();
		} 
		
		// The thank message is inserted as raw HTML into the body, and the charset meta plus the
		// "utf-8" encoding keep non-ASCII text readable.
		String html = "<!DOCTYPE html>" +
				  "<head>" +
				  "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />" +
			      "<head><body> %body% </body></html>";
		WebView webview = (WebView) findViewById(R.id.thankMessage);
		html = html.replace("%body%", questionary.getThankMessage());
		webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		notificationEmail.setText(settings.getString("email", ""));
		
		backToListButton = (Button) findViewById(R.id.back_to_list);
		fillAgainButton = (Button) findViewById(R.id.fill_again);
		fillOtherButton = (Button) findViewById(R.id.fill_again_other);
		rateButton = (Button) findViewById(R.id.rate);
		
		
		// Both fill buttons close this screen with RESULT_OK and one boolean flag, FILL_SAME here
		// or FILL_OTHER below, which the calling activity reads.
		fillAgainButton.setOnClickListener(new View.OnClickListener() 	{
			public void onClick(View v) {
				 Intent returnIntent = new Intent();
				 returnIntent.putExtra("FILL_SAME", true);
				 setResult(RESULT_OK, returnIntent);
				 finish();
			}
		});
		
		rateButton.setOnClickListener(new View.OnClickListener() 	{
			public void onClick(View v) {

				Bundle bundle = new Bundle();
    			bundle.putLong("QUESTIONARY_ID", questionary.getId());

			    Intent intent = new Intent(QuestionaryFinishActivity.this, RatingActivity.class);
			    intent.putExtras(bundle);
			    startActivity(intent);
			}
		});
		
		// Goes back like the system key without setting a result, so the caller gets neither fill
		// flag.
		backToListButton.setOnClickListener(new View.OnClickListener() 	{
			public void onClick(View v) {
				onBackPressed();
			}
		});

		AccountManager am = AccountManager.get(this);
   		Account[] accounts = am.getAccountsByType(getString(R.string.accountType));
   		// Only the first account of the configured type is compared with the owner. With no
   		// accounts, or a different name, the user is treated as a non-owner.
   		if (accounts.length > 0 && accounts[0].name.equals(questionary.getOwner())) {
			fillAgainButton.setVisibility(View.VISIBLE);
   		} else {
			fillOtherButton.setVisibility(View.VISIBLE);
			rateButton.setVisibility(View.VISIBLE);
   		}

		fillOtherButton.setOnClickListener(new View.OnClickListener() 	{
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("FILL_OTHER", true);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
		
		sendButton.setOnClickListener(new View.OnClickListener() 	{
			public void onClick(View v) {
				String email = notificationEmail.getText().toString();

				// Invalid or empty input only shows a toast; nothing is stored or inserted.
				if (email.length() == 0 || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					Toast.makeText(QuestionaryFinishActivity.this, getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
				} else {

					SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			    	SharedPreferences.Editor editor = settings.edit();
			    	editor.putString("email", email);
			    	// commit writes synchronously, so the address stays remembered even if the
			    	// database insert below fails.
			    	editor.commit();

					saveNotifiocation(email);
				}
			}
		});

		shareButton = (Button) findViewById(R.id.share);
		shareButton.setOnClickListener(new View.OnClickListener() 	{
			public void onClick(View v) {
			    Intent sendIntent = new Intent();
			    sendIntent.setAction(Intent.ACTION_SEND);
			    String text = getString(R.string.share_text);
			    // The share string resource carries %%URI%% and %%TITLE%% placeholders, and the
			    // text/plain ACTION_SEND lets any app that accepts text receive it.
			    text = text.replace("%%URI%%", questionary.getUri());
			    text = text.replace("%%TITLE%%", questionary.getTitle());
			    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
			    sendIntent.setType("text/plain");
			    QuestionaryFinishActivity.this.startActivity(sendIntent);
			}
		});

		// pokusne odesleme data na server
		SyncThread thread = new SyncThread(this);
		thread.execute((String[]) null);

	}

	/**
	 * Leaves notificationThanks untouched; saveNotifiocation shows it separately after a
	 * successful insert.
	 */
	protected void hideNotification() {
		notificationEmail.setVisibility(View.GONE);
		notificationLabel.setVisibility(View.GONE);
		sendButton.setVisibility(View.GONE);
	}

	/**
	 * insertOrThrow raises on failure, so the catch logs it and the form stays visible. The
	 * finally block closes the database on every path. Only after a successful insert is the form
	 * replaced by the thanks text and a sync started.
	 */
	protected void saveNotifiocation(String email) {

        DatabaseHelper mOpenHelper = new DatabaseHelper(this, null);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put("questionary_id", questionary.getId());
			values.put("status", NotificationPojo.Status.NEW.toString());
			values.put("number_of_errors", 0);
			values.put("e_mail", email);

			db.insertOrThrow("notification", null, values);

			hideNotification();

			notificationThanks.setVisibility(View.VISIBLE);

			// pokusne odesleme data na server
			SyncThread thread = new SyncThread(this);
			thread.execute((String[]) null);

		} catch (Exception e) {
			Log.e(LOG_TAG, "ERROR", e);
			return;
		} finally {
			db.close();
		}

	}

}
