/*
 * Shows one questionnaire's summary and lets the user start it, view its results, upload pending
 * results or export them. onResume shows a progress dialog and forces the partial loader to run;
 * onLoadFinished stores the result in the shared questionary field and posts renderQuestionary to
 * the main thread, which fills the labels, wires every button and adjusts the submenuItems flags.
 * The send button runs UploadTask. The export button opens a format dialog whose choice comes back
 * through onItemSelected and starts ExportTask. ExportTask reloads the full question structure and
 * writes a header row plus one row per session. The questionary field is null until the loader
 * delivers, so no listener or task may run before rendering.
 */
package cz.lanvonix.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cz.lanvonix.app.QuestionaryOverViewActivity.QuestionaryOverViewActivityResultOk;
import cz.lanvonix.app.export.Csv;
import cz.lanvonix.app.export.ExportWriter;
import cz.lanvonix.app.export.ExporterException;
import cz.lanvonix.app.export.Xls;
import cz.lanvonix.app.fragment.SetExportFormatDialogFragment;
import cz.lanvonix.app.fragment.SetExportFormatDialogFragment.NoticeDialogListener;
import cz.lanvonix.app.loader.QuestionaryDetailLoader;
import cz.lanvonix.app.loader.QuestionaryPartialLoader;
import cz.lanvonix.app.provider.entities.Entities;
import cz.lanvonix.app.provider.entities.OptionPojo;
import cz.lanvonix.app.provider.entities.QuestionPojo;
import cz.lanvonix.app.provider.entities.QuestionPojo.Type;
import cz.lanvonix.app.provider.entities.QuestionaryPojo;
import cz.lanvonix.app.services.sync.ResultsSyncAdapterService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class QuestionaryDetailActivity extends FragmentActivity implements
		LoaderCallbacks<QuestionaryPojo>, NoticeDialogListener {

	/**
	 * Dialog id shared by showDialog and dismissDialog; onCreateDialog turns it into a
	 * non-cancelable "please wait" ProgressDialog.
	 */
	private static final int DIALOG_PROGRESS = 1;

	/**
	 * Visibility flag per submenu entry, keyed by the entry's string resource. The instance
	 * initializer below runs on construction with send false and export and show true. Because
	 * export_results is never set to false, the scan in renderQuestionary always finds a true
	 * value.
	 */
	private Map<Integer, Boolean> submenuItems = new TreeMap<Integer, Boolean>();
	{
		submenuItems.put(R.string.send_results, false);
		submenuItems.put(R.string.export_results, true);
		submenuItems.put(R.string.show_results, true);
	}

	/**
	 * Loader id that onCreateLoader and onLoadFinished switch on; any other id is rejected or
	 * ignored there.
	 */
	private final int QUESTIONARY_PARTIAL_LOADER = 4;
	/**
	 * Request code for the questionnaire overview; onActivityResult only reacts to this code.
	 */
	private final int RESULT_QUESTIONARY = 1;

	private LoaderManager loaderManager;

	private QuestionaryPojo questionary;

	/**
	 * Created with the activity on the main thread, so posted runnables run on the UI thread.
	 */
	private Handler handler = new Handler();
	private static final int MSG_QUESTIONS_LOADED_OK = 1;

	/**
	 * Only DIALOG_PROGRESS is built here; any other id falls through to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_PROGRESS:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.please_wait));
			progressDialog.setCancelable(false);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because onResume needs it on every resume.
		loaderManager = getSupportLoaderManager();
		setContentView(R.layout.activity_questionary_detail);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shown before loading starts and dismissed by the runnable posted from onLoadFinished
		// after rendering.
		showDialog(DIALOG_PROGRESS);

		// The intent extras become the loader args, so they must carry a "URL" string for
		// onCreateLoader. initLoader reuses an existing loader on later resumes, and forceLoad
		// makes it reload every time, so counts are fresh after returning from the questionnaire.
		Loader<QuestionaryPojo> loader = loaderManager.initLoader(
				QUESTIONARY_PARTIAL_LOADER, getIntent().getExtras(), this);
		loader.forceLoad();
	}

	/**
	 * Requires questionary to be non-null, because every line below dereferences it.
	 */
	protected void renderQuestionary() {
		((TextView) findViewById(R.id.author)).setText(questionary.getAuthor());
		((TextView) findViewById(R.id.section)).setText(questionary
				.getSection());
		((TextView) findViewById(R.id.title)).setText(questionary.getTitle());
		((TextView) findViewById(R.id.countOfRespondendsValue)).setText(String
				.valueOf(questionary.getResponded()));
		((TextView) findViewById(R.id.countOfRespondendsToSentValue))
				.setText(String.valueOf(questionary
						.getNumberOfQuestionaryToSend()));
		Button start = (Button) findViewById(R.id.startQuestionary);
		Button mainShowResults = (Button) findViewById(R.id.main_show_results);
		// One listener instance serves both the main results button and the submenu results
		// button.
		OnClickListener resultsListener = new ShowResultsClickListener(
				questionary);
		mainShowResults.setOnClickListener(resultsListener);
		// An active questionnaire offers the start button and hides the main results button. An
		// inactive one does the reverse and clears the show_results flag, because the main button
		// already covers it.
		if (questionary.isActive()) {
			start.setVisibility(View.VISIBLE);
			mainShowResults.setVisibility(View.GONE);
			start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The overview activity reads the questionnaire URI under the "URL" key.
					bundle.putString("URL", questionary.getUri());
					Intent intent = new Intent(
							QuestionaryDetailActivity.this, QuestionaryOverViewActivity.class);

					intent.putExtras(bundle);

					startActivityForResult(intent, RESULT_QUESTIONARY);
				}
			});
		} else {
			start.setVisibility(View.GONE);
			mainShowResults.setVisibility(View.VISIBLE);
			submenuItems.put(R.string.show_results, false);
		}

		// Pending results enable sending. Nothing here resets the flag to false; only a successful
		// upload does.
		if (questionary.getNumberOfQuestionaryToSend() > 0) {
			submenuItems.put(R.string.send_results, true);
			submenuItems.put(R.string.export_results, true);
		}

		Button menu = (Button) findViewById(R.id.more_button);
		// The listener captures the current questionary object, so a later reload that replaces
		// the field also replaces the listener on the next render.
		menu.setOnClickListener(new MenuClickListener((ViewGroup) findViewById(R.id.sub_menu_contaner),questionary));

		// The "more" button is shown as soon as any flag is true, and the loop stops at the first
		// one.
		Iterator<Map.Entry<Integer, Boolean>> it = submenuItems.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Boolean> pairs = it.next();
			if (pairs.getValue()) {
				menu.setVisibility(View.VISIBLE);
				break;
			}
		}
		Button showResults = (Button) findViewById(R.id.show_results);
		showResults.setOnClickListener(resultsListener);

		Button exportResults = (Button) findViewById(R.id.export_results);
		exportResults.setOnClickListener(new ExportClickListener());

		Button sendResults = (Button) findViewById(R.id.send_results);
		sendResults.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task gets the submenu container so it can hide it when done. Its params are
				// unused, so null varargs are enough.
				UploadTask task = new UploadTask(findViewById(R.id.sub_menu_contaner));
				task.execute((Void[]) null);
			}
		});
	}
	
	/**
	 * resultCode is not checked; any result carrying a "TYPE" extra is acted on. Without that
	 * extra the activity stays open and onResume reloads the data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_QUESTIONARY:
			if (data != null && data.hasExtra("TYPE")) {
				QuestionaryOverViewActivityResultOk type = (QuestionaryOverViewActivityResultOk) data.getSerializableExtra("TYPE");
				switch (type) {
				case BACK_TO_LIST:
					setResult(RESULT_OK);
					finish();
					break;
				case FILL_OTHER:
					Intent returnIntent = new Intent();
					// The caller sees the FILL_OTHER enum name as a boolean extra set to true.
					returnIntent.putExtra(QuestionaryOverViewActivityResultOk.FILL_OTHER.name(),true);
					setResult(RESULT_OK,returnIntent);     
					finish();
					break;
				}
			}
		}
	}

	/**
	 * Selects both the writer class and the file extension in ExportTask.
	 */
	public enum exportType {
		CSV, XLS
	}

	/**
	 * Toggles the submenu and refreshes the send button from the captured questionary each time it
	 * opens.
	 */
	protected class MenuClickListener implements View.OnClickListener {
		protected ViewGroup submenu;
		protected QuestionaryPojo questionary;

		public MenuClickListener(ViewGroup submenu, QuestionaryPojo questionary) {
			this.submenu = submenu;
			this.questionary = questionary;
		}

		@Override
		public void onClick(View v) {
			Button sendResults = (Button) submenu.findViewById(R.id.send_results);
			// The send label is a format string filled with the pending count, for example 3
			// pending results gives the resource text with 3 in it.
			sendResults.setText( getString(R.string.send_results,questionary.getNumberOfQuestionaryToSend()));
			// With zero pending results the send entry is hidden, even if its flag in submenuItems
			// is still true.
			sendResults.setVisibility(questionary.getNumberOfQuestionaryToSend() > 0 ? View.VISIBLE	: View.GONE);
			// Any state other than VISIBLE, including INVISIBLE, counts as closed and is opened.
			submenu.setVisibility(submenu.getVisibility() != View.VISIBLE ? View.VISIBLE	: View.GONE);
			// Raised in z-order so the submenu draws above sibling views.
			submenu.bringToFront();
		}
	}

	protected class ShowResultsClickListener implements View.OnClickListener {
		protected QuestionaryPojo questionary;

		public ShowResultsClickListener(QuestionaryPojo questionary) {
			this.questionary = questionary;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// ShowResultsActivity receives the URI under "URI", unlike the overview activity,
			// which uses "URL".
			bundle.putSerializable("URI", questionary.getUri());
			intent.putExtras(bundle);
			intent.setClass(QuestionaryDetailActivity.this,
					ShowResultsActivity.class);
			startActivity(intent);
		}
	};

	protected class ExportClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// The dialog reports the picked format back through
			// NoticeDialogListener.onItemSelected, implemented by this activity.
			DialogFragment exportFormatFragment = new SetExportFormatDialogFragment();
			exportFormatFragment.show(getSupportFragmentManager(), "format");
		}
	}

	@Override
	public Loader<QuestionaryPojo> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case QUESTIONARY_PARTIAL_LOADER:
			// args are the intent extras passed in onResume; a missing "URL" yields a null URI for
			// the loader.
			return new QuestionaryPartialLoader(this, args.getString("URL"));
		default:
			throw new IllegalArgumentException("Invalid ID of Loader");
		}
	}

	@Override
	public void onLoadFinished(Loader<QuestionaryPojo> loader,
			QuestionaryPojo questionary) {
		switch (loader.getId()) {
		case QUESTIONARY_PARTIAL_LOADER:
			this.questionary = questionary;

			Message.obtain().what = MSG_QUESTIONS_LOADED_OK;
			// The Thread object serves only as a Runnable. The handler runs it on the main thread,
			// and no separate thread is started, so rendering and dialog dismissal happen on the
			// UI thread.
			handler.post(new Thread() {
				@Override
				public void run() {
					renderQuestionary();
					dismissDialog(DIALOG_PROGRESS);
				}
			});

			break;
		default:
			break;
		}

	}

	@Override
	public void onLoaderReset(Loader<QuestionaryPojo> loader) {
	}

	@Override
	public void onItemSelected(DialogFragment dialog, int which) {
		// Index 0 maps to CSV and every other index maps to XLS.
		ExportTask task = new ExportTask((which == 0) ? exportType.CSV
				: exportType.XLS);
		// The argument is ignored by doInBackground, which reads the questionary field directly.
		task.execute(questionary);
	}

	/**
	 * Runs the results sync off the UI thread under the progress dialog and reports success or
	 * failure with a toast.
	 */
	class UploadTask extends AsyncTask<Object, Object, Object> {

		protected View subMenu;
		
		public UploadTask(View subMenu) {
			this.subMenu = subMenu;
		}
		
		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The caught exception is returned as the result, so null means success in
			// onPostExecute.
			Exception ex = null;
			
			try { 
				ResultsSyncAdapterService.performSync(QuestionaryDetailActivity.this, null, null, true, true); 
			} catch (Exception e) { ex = e; }
			return ex;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result == null) {
				// Success zeroes the local pending count and clears the send flag, so
				// MenuClickListener hides the send entry next time. The count label on screen is
				// not re-rendered here.
				questionary.setNumberOfQuestionaryToSend(0);
				Toast.makeText(QuestionaryDetailActivity.this, getString(R.string.survey_upload_ok), Toast.LENGTH_SHORT).show();
				submenuItems.put(R.string.send_results, false);
			} else {
				Toast.makeText(QuestionaryDetailActivity.this, getString(R.string.survey_upload_broken), Toast.LENGTH_LONG).show();
			}
			// The submenu is closed whether or not the upload succeeded.
			subMenu.setVisibility(View.GONE);
			
			dismissDialog(DIALOG_PROGRESS);
		}
		
	}
	
	/**
	 * Writes all sessions of the current questionnaire to a timestamped CSV or XLS file in the
	 * public Downloads directory. It returns the file path, or the caught exception, for
	 * onPostExecute to report.
	 */
	class ExportTask extends AsyncTask<QuestionaryPojo, Void[], Object> {

		private final static String LOG_TAG = "ExportTask";

		protected exportType type;

		public ExportTask(exportType type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * The name is the questionnaire URI, an underscore, a timestamp of the form
		 * yyyy-MM-dd-HH-mm-ss and then ".csv" or ".xls". The timestamp contains no colons.
		 */
		protected File getExportFilename(QuestionaryPojo questionary) {
			Date aktualniDate = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			String localizedDate = sdf.format(aktualniDate);

			String fileName = questionary.getUri() + "_" + localizedDate;
			fileName += (type.equals(exportType.CSV)) ? ".csv" : ".xls";

			File downloadPath = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

			File file = new File(downloadPath, fileName);

			Log.d(LOG_TAG, file.toString());
			return file;
		}

		/**
		 * Loads the questions and options that the header and row builders iterate. It runs on the
		 * background thread inside doInBackground.
		 */
		protected QuestionaryPojo prepareQuestionaryStructure() {
			return QuestionaryDetailLoader.loadQuestionary(getApplicationContext(), questionary.getUri());
		}

		/**
		 * Five fixed columns, then for each question either one column for single-result types or
		 * one column per option, plus an extra column when an "other" answer is possible. For
		 * example, a multi-option question with 3 options and "other" allowed adds 4 columns.
		 * prepareLine must emit cells in the same order.
		 */
		protected List<String> prepareHeaderLine(QuestionaryPojo fullQuestionary) {
			List<String> headers = new LinkedList<String>();

			headers.add(getString(R.string.respondent_id));
			headers.add(getString(R.string.respondent_uid));
			headers.add(getString(R.string.date_start));
			headers.add(getString(R.string.time_for_fill_questionary));
			headers.add(getString(R.string.qs_params));

			for (QuestionPojo question : fullQuestionary.getQuestions()) {
				Type questionType = question.getType();

				if (questionType.isSingleResult()) {
					headers.add(question.getText());
				} else {
					String text = question.getText();
					for (OptionPojo option : question.getOptions()) {
						String textWithOption = text + " - " + option.getFullText();
						headers.add(textWithOption);
					}
				}
				if (questionType.isOtherAnswerPosible()) {
					headers.add(question.getText() + " - " + getString(R.string.other_option));
				}
			}
			return headers;
		}

		@SuppressLint("SimpleDateFormat")
		protected List<String> prepareLine(QuestionaryPojo fullQuestionary,
				Cursor cursor) {
			List<String> items = new LinkedList<String>();

			final long sessionId = cursor
					.getLong(cursor
							.getColumnIndex("_id"));
			final long startTime = cursor
					.getLong(cursor
							.getColumnIndex("start_time"));
			final long endTime = cursor
					.getLong(cursor
							.getColumnIndex("end_time"));

			// The first cell is the 1-based position in the sessions cursor, so cursor row 0
			// becomes "1".
			items.add(String.valueOf(cursor.getPosition() + 1));
			String serverUid = cursor
					.getString(cursor
							.getColumnIndex("server_uid"));
			// jestli to je null, tak radsi jeste prazdnej retezec
			if (serverUid == null) {
				serverUid = "";
			}
			items.add(serverUid);

			// start_time is treated as seconds and scaled to milliseconds for Date. The duration
			// cell is a plain difference in the stored unit, for example start 100 and end 160
			// give "60".
			Date startDate = new Date(1000 * startTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			items.add(sdf.format(startDate));
			items.add(String.valueOf(endTime - startTime));

			// The params column always gets the same fixed resource text.
			items.add(getString(R.string.qs_params_value));

			final ContentResolver contentResolver = getContentResolver();

			for (QuestionPojo question : fullQuestionary.getQuestions()) {
				final Type questionType = question.getType();

				Cursor resultCursor = null;

				try {
					// Issues one query per question per session, filtered by session id and
					// question id.
					resultCursor = contentResolver
							.query(Entities.Result.EXPORT_RESULT_URI,
									null,
									"questionary_session_id =? AND result.question_id = ?",
									new String[] { String.valueOf(sessionId),
											String.valueOf(question.getId()) },
									null);
					boolean valid = resultCursor.moveToFirst();
					// With no rows, the same number of blank cells is emitted as the header
					// reserved for this question, which keeps the columns aligned.
					if (!valid) {
						// bez odpovedi - vsechny bunky otazky zustanou prazdne
						if (questionType.isSingleResult()) {
							items.add("");
						} else {
							for (int i = 0; i < question.getOptions().size(); i++) {
								items.add("");
							}
						}
						if (questionType.isOtherAnswerPosible()) {
							items.add("");
						}
						// continue still passes through finally, so the result cursor is closed.
						continue;
					}
					// Text-like and numeric types take result_text from the first row only.
					if (questionType == Type.Q_SText || questionType == Type.Q_LText
							 || questionType == Type.Q_File || questionType == Type.Q_NonNegativeNum
							 || questionType == Type.Q_Num || questionType == Type.Q_PositiveNum 
							 || questionType == Type.Q_Scale) {

						String text = "";
						if (valid) {
							text = resultCursor
									.getString(resultCursor
											.getColumnIndex("result_text"));
						}
						items.add(text);

					} else if (questionType == Type.Q_1N
							|| questionType == Type.Q_1Ne
							|| questionType == Type.Q_1Nm
							|| questionType == Type.Q_1Ns) {
						// Single-choice answers are matched against option texts. A match writes
						// the answer. A non-empty answer with no match writes the "other" label,
						// and its text goes into the extra column. For example, options A and B
						// with the answer "xyz" give the "other" label followed by "xyz".
						String odpoved = resultCursor
								.getString(resultCursor
										.getColumnIndex("result_text"));
						int index = 1;
						int indexOdpovedi = -1;
						for (OptionPojo optionPojo : question.getOptions()) {
							if (optionPojo.getText().equals(odpoved)) {
								indexOdpovedi = index;
								break;
							}
							index++;
						}
						if (indexOdpovedi > 0) {
							items.add(odpoved);
						} else if (odpoved.length() > 0) {
							items.add(getString(R.string.other_option));
						} else {
							items.add("");
						}
						if (questionType.isOtherAnswerPosible()) {
							if (indexOdpovedi == -1 && odpoved.length() > 0) {
								items.add(odpoved);
							} else {
								items.add("");
							}
						}
					} else if (questionType == Type.Q_Mn || questionType == Type.Q_MNe) {
						// Each option gets its own cell, holding the option text if any result row
						// equals it. The set collects every option text for the "other" check
						// below.
						final HashSet<String> odpovedi = new HashSet<String>();

						for (OptionPojo optionPojo : question.getOptions()) {
							odpovedi.add(optionPojo.getText());
							// pro kazdou moznost zkontroluju, jestli je mezi
							// odpovedmi
							boolean nalezeno = false;
							for (resultCursor.moveToFirst(); !resultCursor
									.isAfterLast(); resultCursor.moveToNext()) {
								final String jednaOdpoved = resultCursor
										.getString(resultCursor
												.getColumnIndex("result_text"));
								if (optionPojo.getText().equals(jednaOdpoved)) {
									nalezeno = true;
									break;
								}
							}
							if (nalezeno) {
								items.add(optionPojo.getText());
							} else {
								items.add("");
							}

						}
						// a dal tu moznost other, pokud je
						if (questionType.isOtherAnswerPosible()) {
							// By now the set holds all option texts, so the first row whose text
							// matches none of them is taken as the free "other" answer. If there
							// is none, the cell is blank.
							resultCursor.moveToFirst();

							String napsana = "";
							while (!resultCursor.isAfterLast()) {
								String jednaOdpoved = resultCursor
										.getString(resultCursor
												.getColumnIndex("result_text"));
								if (!odpovedi.contains(jednaOdpoved)) {
									// odpoved, ktera neni mezi moznostmi, je
									// other
									napsana = jednaOdpoved;
									break;
								}
								resultCursor.moveToNext();
							}
							items.add(napsana);
						}
					} else {
						// Remaining types match rows to options by result_key equal to the option
						// id. Q_MatrixUser takes columns_text and the others take result_value. An
						// option with no matching row gets a blank cell.
						for (OptionPojo optionPojo : question.getOptions()) {
							String odpoved = "";
							// u kazde moznosti projdu cely resultCursor
							for (resultCursor.moveToFirst(); !resultCursor
									.isAfterLast(); resultCursor.moveToNext()) {
								long optionResultKey = resultCursor
										.getLong(resultCursor
												.getColumnIndex("result_key"));
								if (optionPojo.getOptionId() == optionResultKey) {
									if (questionType == Type.Q_MatrixUser) {
										odpoved = resultCursor
												.getString(resultCursor
														.getColumnIndex("columns_text"));
									} else {
										odpoved = resultCursor
												.getString(resultCursor
														.getColumnIndex("result_value"));
									}
									break;
								}
							}
							items.add(odpoved);
						}
					}
				} finally {
					// resultCursor is null if the query threw or returned null; the resulting
					// exception from close is caught and logged so the original outcome stands.
					try {
						resultCursor.close();
					} catch (Exception e) {
						Log.e(LOG_TAG, e.getMessage(), e);
					}
				}
			}

			return items;
		}

		/**
		 * Writes the header and then one row per session. Both come from the same fullQuestionary,
		 * so the row cell counts match the header.
		 */
		private void export(ExportWriter exporter,
				QuestionaryPojo fullQuestionary) throws IOException,
				ExporterException {
			final ContentResolver contentResolver = getContentResolver();
			// zapisu hlavicku
			final List<String> header = prepareHeaderLine(fullQuestionary);
			exporter.writeItems(header.toArray(new String[header.size()]));

			// prectu vysledky
			Cursor sessionsCursor = contentResolver
					.query(Entities.QuestionarySession.QUESTIONARY_SESSION_URI,
							null,
							" q._id = " + fullQuestionary.getId() + " ",
							null, null);

			try {
				for (sessionsCursor.moveToFirst(); !sessionsCursor.isAfterLast(); sessionsCursor
						.moveToNext()) {
					// to je session
					final List<String> line = prepareLine(fullQuestionary,
							sessionsCursor);
					// a zapisu radek
					exporter.writeItems(line.toArray(new String[line.size()]));
				}
			} finally {
				// Closed even when the writer throws partway through the rows.
				sessionsCursor.close();
			}

		}

		@Override
		protected Object doInBackground(QuestionaryPojo... params) {
			// Reads the activity's questionary field rather than params.
			final File file = getExportFilename(questionary);
			Object result = null;
			try {
				final File path = file.getParentFile();
				if (!path.exists()) {
					// mkdir creates only the last directory level, and its return value is
					// ignored.
					path.mkdir();
				}
				// je tohle CSV nebo XLS export?
				final ExportWriter exporter = (type == exportType.CSV) ? new Csv(
						file)
						: new Xls(file);

				final QuestionaryPojo fullQuestionary = prepareQuestionaryStructure();
				try {
					export(exporter, fullQuestionary);
				} finally {
					// Closing in finally releases the file even when export fails. An exception
					// from close itself falls into the catches below.
					exporter.close();
				}
				// A String result signals success; onPostExecute tells the outcomes apart by
				// runtime type.
				result = file.getAbsolutePath();
			} catch (IOException e) {
				Log.e(LOG_TAG, e.getMessage(), e);
				result = e;
			} catch (ExporterException e) {
				// ExporterException is not logged; its code is shown to the user as a string
				// resource.
				result = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A path shows the saved-to-Downloads toast, an IOException asks for a memory card,
			// and an ExporterException shows the message resource named by its code. Any other
			// result is ignored.
			if (result != null) {
				if (result instanceof String) {
					Toast.makeText(getApplicationContext(), getString(R.string.export_was_saved_to_download_directory),Toast.LENGTH_LONG).show();
				} else if (result instanceof IOException) {
					Toast.makeText(getApplicationContext(), getString(R.string.insert_memory_card),Toast.LENGTH_LONG).show();
				} else if (result instanceof ExporterException) {
					ExporterException e = (ExporterException) result;
					Toast.makeText(getApplicationContext(), getString(e.getCode()), Toast.LENGTH_LONG).show();
				}
			}
		}

	}

}
