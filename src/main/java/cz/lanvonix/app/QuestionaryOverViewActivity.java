/*
 * Shows the overview of one questionary, fetched by a loader from the URL in the launching
 * intent's extras, and then drives the answering flow. onResume either starts the loader behind a
 * cancelable progress dialog or, when a questionary was restored from saved state, renders it
 * directly; onLoadFinished posts the rendering to the main thread. Starting goes through an
 * optional help screen to the first question, and each answer returned to onActivityResult picks
 * the next question until none is left. Then finishQuestionary stores a session row and its result
 * rows in SQLite and opens the finish screen. Every step reads and mutates the one questionary
 * field.
 */
package cz.lanvonix.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cz.lanvonix.app.loader.QuestionaryDetailLoader;
import cz.lanvonix.app.provider.DatabaseHelper;
import cz.lanvonix.app.provider.entities.QuestionPojo;
import cz.lanvonix.app.provider.entities.QuestionaryPojo;
import cz.lanvonix.app.provider.entities.QuestionsPojo;
import cz.lanvonix.app.provider.entities.ResultPojo;
import cz.lanvonix.app.provider.entities.SessionPojo;

import java.util.Date;
import java.util.List;

public class QuestionaryOverViewActivity extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<QuestionaryPojo> {
	private final String LOG_TAG = "QuestionaryOverView";
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them to tell
	 * question, help and finish screens apart.
	 */
	private final int RESULT_QUESTION = 1;
	private final int RESULT_HELP = 2;
	private final int RESULT_FINISH = 3;
	/**
	 * Dialog id shared by showDialog in onResume, onCreateDialog and dismissDialog after
	 * rendering.
	 */
	private static final int DIALOG_DOWNLOAD_PROGRESS = 1;
	/**
	 * Loader id; onCreateLoader throws for any other id and onLoadFinished ignores other ids.
	 */
	private final int QUESTIONARY_LOADER = 4;

	private LoaderManager loaderManager;

	/**
	 * Null until the loader delivers or saved state restores it; onResume uses that null to decide
	 * whether to load.
	 */
	private QuestionaryPojo questionary;

	private Handler handler = new Handler();
	/**
	 * True only when the questionary's owner equals the name of the first account of the app's
	 * account type; set in renderQuestionary and passed to each question screen as MY_QUESTIONARY.
	 */
	private boolean vlastniDotaznik = false;

	private Button startButton;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.please_wait));
			progress.setCancelable(true);
			// Cancelling the wait finishes the activity, so backing out of the download never
			// leaves an empty overview on screen.
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					QuestionaryOverViewActivity.this.finish();
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	protected void showFirstQuestion() {
		// Clears earlier answers so a repeated fill starts fresh; the start time set here is later
		// stored as start_time.
		questionary.getQuestions().resetResults();
		questionary.setStartTime(new Date());
		showQuestion(questionary.getQuestions().getFirstQuestion(), true);
	}

	protected void startQuestionary() {
		// A null or empty help message skips the help screen; otherwise the help screen must
		// return RESULT_OK before the first question is shown.
		if (questionary.getHelpMessage() == null
				|| questionary.getHelpMessage().length() == 0) {
			showFirstQuestion();
		} else {
			Bundle b = new Bundle();
			b.putString("QUESTIONARY_HELP", questionary.getHelpMessage());
			b.putString("BUTTON_TEXT", getString(R.string.go_to_questionary));
			Intent intent = new Intent(this, QuestionaryHelpActivity.class);
			intent.putExtras(b);
			startActivityForResult(intent, RESULT_HELP);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionary_over_view);

		startButton = (Button) findViewById(R.id.startQuestionary);
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startQuestionary();
			}
		});

		// The start button and web link stay hidden until renderQuestionary finds the questionary
		// active.
		startButton.setVisibility(View.INVISIBLE);
		findViewById(R.id.noActiveQuestionary).setVisibility(View.GONE);
		findViewById(R.id.showOnWeb).setVisibility(View.GONE);

		loaderManager = getSupportLoaderManager();

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Storing the questionary lets onResume render it after recreation without loading it
		// again.
		savedInstanceState.putSerializable("QUESTIONARY", questionary);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		questionary = (QuestionaryPojo) savedInstanceState
				.getSerializable("QUESTIONARY");

	}

	@Override
	public void onResume() {
		super.onResume();
		// A null questionary means nothing was restored, so the fetch is started; forceLoad starts
		// it right away.
		if (questionary == null) {
			// dont render data before download data to this activity from
			// caller
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
			Bundle args = getIntent().getExtras();

			loaderManager.initLoader(QUESTIONARY_LOADER, args, this)
					.forceLoad();
		} else {
			renderQuestionary();
		}
	}

	protected void showQuestion(QuestionPojo question, boolean nextQuestion) {
		Bundle b = new Bundle();
		b.putSerializable("QUESTION", question);
		b.putString("QUESTIONARY_HELP", questionary.getHelpMessage());
		b.putBoolean("MY_QUESTIONARY", vlastniDotaznik);
		// True when moving forward, false when the user went back to the first or an earlier
		// question.
		b.putBoolean("NEXT_QUESTION", nextQuestion);
		Intent intent = new Intent(this, QuestionDetailActivity.class);
		intent.putExtras(b);
		startActivityForResult(intent, RESULT_QUESTION);
	}

	protected void finishQuestionary() {
		DatabaseHelper dbHelper = new DatabaseHelper(this, null);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// The session row and all result rows commit together; if any insertOrThrow throws,
			// setTransactionSuccessful is skipped, endTransaction rolls back, the error is only
			// logged and the finish screen is not opened.
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("questionary_id",
					questionary.getId());
			values.put("status",
					SessionPojo.Status.NEW.toString());
			values.put("number_of_errors", 0);
			// Times are stored in whole seconds by integer division, e.g. 90500 ms becomes 90.
			values.put("start_time",
					questionary.getStartTime().getTime() / 1000);
			values.put("end_time",
					new Date().getTime() / 1000);

			// The generated row id links every result row to this session.
			long idOfSession = db.insertOrThrow(
					"questionary_session", null, values);
			for (QuestionPojo question : questionary.getQuestions()) {
				List<ResultPojo> results = question.getResults();
				// Questions without results, such as ones skipped by branching, add no rows.
				if (results != null) {
					for (ResultPojo result : results) {
						ContentValues valuesResult = new ContentValues();
						valuesResult.put(
								"question_id",
								question.getId());
						valuesResult.put(
								"questionary_session_id",
								idOfSession);
						valuesResult.put("text",
								result.getText());
						valuesResult.put("key",
								result.getKey());
						valuesResult.put("value",
								result.getVal());
						valuesResult.put("data",
								result.getFile());

						db.insertOrThrow("result", null,
								valuesResult);
					}
				}
			}
			Log.d(LOG_TAG, "Results inserted");
			db.setTransactionSuccessful();

			Bundle b = new Bundle();
			b.putSerializable("QUESTIONARY", questionary);
			Intent intent = new Intent(this, QuestionaryFinishActivity.class);
			intent.putExtras(b);
			startActivityForResult(intent, RESULT_FINISH);
		} catch (Exception e) {
			Log.e(LOG_TAG, "ERROR", e);
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	protected void renderQuestionary() {
		// A questionary delivered without its detail is rejected with a toast and the caller gets
		// RESULT_CANCELED.
		if (!questionary.isLoadedDeatil()) {
			Toast.makeText(
					this,
					getString(R.string.error_when_downloading_data),
					Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
		} else {
			AccountManager am = AccountManager.get(this);
			Account[] accounts = am.getAccountsByType(getString(R.string.accountType));
			// No accounts, a null owner or a different first account all count as not the user's
			// own questionary.
			vlastniDotaznik = accounts.length!=0 && questionary.getOwner()!=null && questionary.getOwner().equals(accounts[0].name);

			// A questionary that already has responses can be filled again only by its owner; e.g.
			// a count of 1 with a different owner finishes the activity.
			if (questionary.getCountOfResponses() > 0 && !vlastniDotaznik) {
				Toast.makeText(this, getString(R.string.allready_filled),
						Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
			} else {

				((TextView) findViewById(R.id.author)).setText(questionary
						.getAuthor());
				((TextView) findViewById(R.id.delim)).setText(" | ");
				((TextView) findViewById(R.id.section)).setText(questionary
						.getSection());
				((TextView) findViewById(R.id.title)).setText(questionary
						.getTitle());

				if (questionary.isActive()) {
					WebView w = (WebView) findViewById(R.id.welcomeMessage);
					// The trimmed welcome message replaces %body% and the page is loaded with no
					// base URL.
					String template = "<!DOCTYPE html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><head><body> %body% </body></html>";
					String text = template.replace("%body%", questionary
							.getWelcomeMessage().trim());
					w.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
					startButton.setVisibility(View.VISIBLE);
					final View startOnWeb = findViewById(R.id.showOnWeb);
					startOnWeb.setVisibility(View.VISIBLE);
					startOnWeb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent browserIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(getString(
											R.string.api_show_questionary_on_web,
											questionary.getUri())));
							startActivity(browserIntent);
						}
					});
					startOnWeb
							.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									// The long click shows a fixed toast and returns true so the
									// click listener does not also fire.
									Toast.makeText(getApplicationContext(),
											"naprogramoval: author@mail.example",
											Toast.LENGTH_SHORT).show();

									return true;
								}
							});
				} else {
					findViewById(R.id.noActiveQuestionary).setVisibility(
							View.VISIBLE);
				}
			}
		}
	}

	/*
	 * loadery
	 */

	@Override
	public Loader<QuestionaryPojo> onCreateLoader(int id, Bundle args) {
		Log.d(LOG_TAG, "Creating loader with ID: " + id);
		switch (id) {
		case QUESTIONARY_LOADER:
			// Expects the arguments to carry the questionary address under the key URL.
			return new QuestionaryDetailLoader(this, args.getString("URL"));
		default:
			throw new IllegalArgumentException("Invalid ID of Loader");
		}
	}

	@Override
	public void onLoadFinished(Loader<QuestionaryPojo> loader,
			QuestionaryPojo questionary) {
		switch (loader.getId()) {
		case QUESTIONARY_LOADER:
			Log.d(LOG_TAG, "Load Finished QUESTIONARY LOADER");
			QuestionaryOverViewActivity.this.questionary = questionary;

			// A null welcome message marks a questionary available only online, so the user is
			// told and the activity closes.
			if (questionary.getWelcomeMessage() == null) {
				// dotaznik je pouze v online verzi
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								QuestionaryOverViewActivity.this,
								getString(R.string.this_questionary_is_not_aviable_in_offline_mode),
								Toast.LENGTH_LONG).show();
						QuestionaryOverViewActivity.this.finish();
					}
				});

			} else {
				// Posting to the handler runs the rendering and dialog dismissal on the main
				// thread after this callback returns.
				handler.post(new Runnable() {
					public void run() {
						renderQuestionary();

						dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
					}
				});
			}

			break;
		default:

		}

	}

	@Override
	public void onLoaderReset(Loader<QuestionaryPojo> loader) {
		Log.d(LOG_TAG, "Loader reseted");

	}

	/**
	 * Vysledky aktivit
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_QUESTION:
			if (resultCode == RESULT_OK) {
				// The returned question is matched by id to the instance held in questionary, so
				// results are stored on the shared object that finishQuestionary reads.
				QuestionPojo otazkaZDetailu = (QuestionPojo) data
						.getSerializableExtra("QUESTION");
				@SuppressWarnings("unchecked")
				List<ResultPojo> results = (List<ResultPojo>) data
						.getSerializableExtra("RESULT");

				QuestionPojo otazka = questionary.getQuestions()
						.getQuestionById(otazkaZDetailu.getId());
				otazka.setResults(results);

				Long nextId = otazka.computeNextQuestionId();
				// A null or zero next id ends the questionary; otherwise the question with that id
				// is shown, and if none matches nothing is shown.
				if (nextId == null || nextId == 0) {
					finishQuestionary();
				} else {
					for (QuestionPojo dalsiOtazka : questionary.getQuestions()) {
						if (dalsiOtazka.getId().equals(nextId)) {
							showQuestion(dalsiOtazka, true);
							break;
						}
					}
				}
			} else {
				if (resultCode == RESULT_CANCELED) {
					// A canceled result is expected to carry data with a TYPE extra saying where
					// the user wants to go.
					QuestionDetailActivity.QuestionDetailActivityResultCanceled type = (QuestionDetailActivity.QuestionDetailActivityResultCanceled) data
							.getSerializableExtra("TYPE");
					switch (type) {
					case BACK_TO_LIST:
						Intent returnIntent = new Intent();
						returnIntent.putExtra("TYPE",
								QuestionaryOverViewActivityResultOk.BACK_TO_LIST);
						setResult(RESULT_OK, returnIntent);
						finish();
						break;
					case BACK_TO_FIRST:
					case BACK_TO_PREVIOUS:
						QuestionPojo otazkaZDetailu = (QuestionPojo) data
								.getSerializableExtra("QUESTION");
						QuestionsPojo questions = questionary.getQuestions();
						// Answers are saved even when going back, so they survive navigation; any
						// exception while saving is ignored and navigation continues.
						try {
							@SuppressWarnings("unchecked")
							List<ResultPojo> results = (List<ResultPojo>) data
									.getSerializableExtra("RESULT");
							QuestionPojo originalniOtazka = questions
									.getQuestionById(otazkaZDetailu.getId());
							originalniOtazka.setResults(results);
						} catch (Exception e) {
						}

						if (type.equals(QuestionDetailActivity.QuestionDetailActivityResultCanceled.BACK_TO_FIRST)) {
							showQuestion(questionary.getQuestions()
									.getFirstQuestion(), false);
						} else {
							// revertFromQuestion yields the question to go back to; when it
							// returns null no question is shown.
							QuestionPojo dalsiOtazka = questions
									.revertFromQuestion(otazkaZDetailu);
							if (dalsiOtazka != null) {
								showQuestion(dalsiOtazka, false);
							}
						}
						break;
					case BACK_TO_START:
						/*
						 * smazat vysledky
						 */
						for (QuestionPojo q : questionary.getQuestions()) {
							q.setResults(null);
						}
						break;
					}
				}
			}

			break;
		case RESULT_HELP:
			if (resultCode == RESULT_OK) {
				showFirstQuestion();
			}
			break;
		case RESULT_FINISH:
			// FILL_SAME restarts through startQuestionary, including the help screen; FILL_OTHER
			// reports that choice to the caller; otherwise the caller gets a plain RESULT_OK.
			if (data != null && data.hasExtra("FILL_SAME")) {
				startQuestionary();
			} else {
				if (data != null && data.hasExtra("FILL_OTHER")) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("TYPE",
							QuestionaryOverViewActivityResultOk.FILL_OTHER);
					setResult(RESULT_OK, returnIntent);
					finish();
				} else {
					Intent returnIntent = new Intent();
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		default:
			break;
		}
	}

	/**
	 * Values put under TYPE in the result intent whenever this activity returns RESULT_OK with a
	 * choice.
	 */
	public enum QuestionaryOverViewActivityResultOk {
		FILL_OTHER, BACK_TO_LIST
	};

	/*
	 * NOTE: Disable menu
	 */

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

}
