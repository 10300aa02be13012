/*
 * Shows a pull-to-refresh list of questionnaires that is filled by cursor loaders, with subclasses
 * supplying the layout and the two main loaders. On create it starts a SyncThread and inits the
 * main and cached loaders. When the cached load finishes, the adapter shows it and the main loader
 * is forced; the main result replaces the cursor, ends the refresh and starts prefetching.
 * Prefetching requests one row without a welcome message at a time, and each result resumes the
 * walk after that row. Tapping a row opens the overview or detail screen depending on ownership,
 * and a FILL_OTHER result opens the last cached questionnaire with zero responses.
 */
package cz.lanvonix.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cz.lanvonix.app.provider.QuestionnairesProvider;
import cz.lanvonix.app.provider.entities.Entities;
import cz.lanvonix.app.services.sync.SyncThread;

public abstract class QuestionariesAbstractActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>{
	
	protected String LOG_TAG = "QuestionariesActivity";
	
	/**
	 * Request code shared by both launch paths; onActivityResult reacts only to this code.
	 */
	private final int RESULT_QUESTIONARY = 1;

	protected LoaderManager loaderManager;
	
	protected static final int QUESTIOARIES_CACHED_LOADER = 1;
	protected static final int QUESTIOARIES_LOADER = 2;
	protected static final int QUESTIOARIES_FILL_OTHER_LOADER = 3;
	protected static final int QUESTIOARIES_PREFETCH_LOADER = 4;
	
	protected PullToRefreshListView list;
	protected QuestionaryCursorAdapter mAdapter;
	
	protected LocalBroadcastManager localBroadcastManage;
	protected BroadcastReceiver receiver;

	/**
	 * Created with the activity so the toast in httpError always runs on this handler's thread,
	 * whichever thread calls httpError.
	 */
	protected Handler handler = new Handler();
	
	protected void httpError() {
		// The Thread is never started; it only serves as the Runnable that the handler runs.
		handler.post(new Thread() {
			public void run() {
				Toast.makeText(QuestionariesAbstractActivity.this, R.string.error_when_downloading_list_of_questionaries, Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void prepareLoaderManager() {
		loaderManager = getSupportLoaderManager();
		// Both loaders are built through onCreateLoader; the cached loader's completion is what
		// forces the main one.
		loaderManager.initLoader(QUESTIOARIES_LOADER, null, this);
		loaderManager.initLoader(QUESTIOARIES_CACHED_LOADER, null, this);
	}
	
	/* ================================================ 
	 *          LIFECYCLE METHODS
	 * ================================================ */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getViewId());
		
		localBroadcastManage = LocalBroadcastManager.getInstance(this);
		
		list = (PullToRefreshListView) findViewById(R.id.listOfQuestionaries);
		
		mAdapter = new QuestionaryCursorAdapter(this, R.layout.row_questionary_list, null, new String[] {},
					new int[] {}, 0);
		
		list.setAdapter(mAdapter);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
		    @Override
		    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		    	// Pulling reruns the cached loader, which chains to the main loader; the refresh
		    	// indicator stops only when the main loader finishes.
		    	loaderManager.getLoader(QUESTIOARIES_CACHED_LOADER).forceLoad();
		    }
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				itemClicked(this, parent, v, position, id);
			}
			
		});
		
		new SyncThread(this).execute((Void[])null);
		prepareLoaderManager();
	}
	
	protected Intent prepareIntentForLaunch(Cursor c) {
		final String url = c.getString(c.getColumnIndex("uri"));
		final String owner = c.getString(c.getColumnIndex("owner"));
		
		final Bundle bundle = new Bundle();
		final Intent intent;
		final AccountManager am = AccountManager.get(this);
		Account[] acounts = am.getAccountsByType(getString(R.string.accountType));
		
		// Only an owner equal to the first account of the configured type opens the detail screen;
		// with no such account, or any other owner, the overview opens.
		if(acounts.length == 0 || !owner.equals(acounts[0].name)) {
			intent = new Intent(this, QuestionaryOverViewActivity.class);
		} else {
			intent = new Intent(this, QuestionaryDetailActivity.class);
		}
		
		// The target screen receives the row's uri column under the key URL.
		bundle.putString("URL", url);
		
		intent.putExtras(bundle);
		
		return intent;
	}
	
	protected void itemClicked(AdapterView.OnItemClickListener listener, AdapterView<?> parent, View v, int position, long id) {
		
		// We substract 1 because we have a header inside the list
		final Cursor c = (Cursor) mAdapter.getItem(position - 1);
		
		Intent intent = prepareIntentForLaunch(c);
		if(intent != null) {
			startActivityForResult(intent, RESULT_QUESTIONARY);
		}
	}
	
	public abstract Loader<Cursor> getQuestionariesCachedLoader(Bundle bundle);
	
	public abstract Loader<Cursor> getQuestionariesLoader(Bundle bundle);
	
	protected abstract int getViewId();

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Log.d(LOG_TAG, "Creating loader with ID: " + id);
		switch(id) {
			case QUESTIOARIES_LOADER:
				return getQuestionariesLoader(args);
			case QUESTIOARIES_CACHED_LOADER:
				return getQuestionariesCachedLoader(args);
			case QUESTIOARIES_FILL_OTHER_LOADER:
				// Unlike the other list loaders, this one always reads the cached URI, whatever
				// the subclass returns.
				return new CursorLoader(this, Entities.Questionaries.QUESTIONARIES_CACHED_URI, null, null, null, null);
			case QUESTIOARIES_PREFETCH_LOADER:
				// Requires args holding URL; the request path is the questionnaires URI plus the
				// segment DETAIL/ followed by that URL.
				return new CursorLoader(this, Uri.withAppendedPath(Entities.Questionaries.QUESTIONARIES_URI, "DETAIL/" + args.getString("URL")), null, null, null, null);
			default:
				throw new IllegalArgumentException("Invalid ID of Loader");
		}
	}
	
	protected void prefetch() {
		prefetch(null);
	}
	
	/**
	 * Example: rows A, B, C and last id A leaves i at 1, so the search starts at B. An id that is
	 * not found leaves i at the count and nothing is prefetched, and a null id starts the search
	 * at 0.
	 */
	protected void prefetch(String lastEvaluatedQuestionaryId) {
		int i = 0;
		if(lastEvaluatedQuestionaryId != null) {
			
			for(; i < mAdapter.getCount(); i++) {
				Cursor c = (Cursor) mAdapter.getItem(i);
				if(lastEvaluatedQuestionaryId.equals(c.getString(c.getColumnIndex("uri")))) {
					// Steps past the matched row, because break skips the loop's own increment.
					i++;
					break;
				}
			}
		
		}
		
		for(; i < mAdapter.getCount(); i++) {
			Cursor c = (Cursor) mAdapter.getItem(i);
			if(c.getString(c.getColumnIndex("welcome_message")) == null) {
				Bundle b = new Bundle();
				b.putString("URL", c.getString(c.getColumnIndex("uri")));
				// restartLoader replaces any earlier prefetch request, and break stops after the
				// first row, so rows are fetched one per round.
				loaderManager.restartLoader(QUESTIOARIES_PREFETCH_LOADER, b, this);
				break;
			}
		}
	}
	
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		Log.d(LOG_TAG, "Load Finished");
		switch(loader.getId()) {
			case QUESTIOARIES_CACHED_LOADER:
				mAdapter.swapCursor(data);
				// Cached rows are shown at once, then the main loader's result replaces them.
				loaderManager.getLoader(QUESTIOARIES_LOADER).forceLoad();
				break;
			case QUESTIOARIES_LOADER:
				mAdapter.swapCursor(data);
				list.onRefreshComplete();
				prefetch();
				break;
			case QUESTIOARIES_FILL_OTHER_LOADER:
				// Every row is visited and intent is overwritten on each match, so the last
				// unfilled questionnaire is launched.
				data.moveToFirst();
				Intent intent = null;
				String countColumnString = "countOfResponses";
				while (data.isAfterLast() == false) {
					if (data.getInt(data.getColumnIndex(countColumnString)) == 0) {
						// this test is not filled
						intent = prepareIntentForLaunch(data);
					}
					data.moveToNext();
				}
				if (intent != null) {
					startActivityForResult(intent, RESULT_QUESTIONARY);
				} else {
					Toast.makeText(this, getString(R.string.no_other_test_to_fill),
							Toast.LENGTH_LONG).show();
				}
				break;
			case QUESTIOARIES_PREFETCH_LOADER:
				data.moveToFirst();
				// Reads the first row's uri and continues the prefetch walk after it.
				prefetch(data.getString(data.getColumnIndex("uri")));
				break;
			default:
				throw new IllegalArgumentException("Invalid ID of Loader");
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Log.d(LOG_TAG, "Loader reseted");
		// Runs for any loader's reset, including prefetch and fill-other, and each one clears the
		// list.
		mAdapter.swapCursor(null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case RESULT_QUESTIONARY:
				if(data != null && data.hasExtra("TYPE")) {
					QuestionaryOverViewActivity.QuestionaryOverViewActivityResultOk type = (QuestionaryOverViewActivity.QuestionaryOverViewActivityResultOk)data.getSerializableExtra("TYPE");
					if(type == QuestionaryOverViewActivity.QuestionaryOverViewActivityResultOk.FILL_OTHER) {
						// initLoader reuses an existing loader with this ID, so forceLoad is what
						// makes a repeated request load fresh data.
						loaderManager.initLoader(QUESTIOARIES_FILL_OTHER_LOADER, null, this);
						loaderManager.getLoader(QUESTIOARIES_FILL_OTHER_LOADER).forceLoad();
					}
				}
				break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(QuestionnairesProvider.BROADCAST_HTTP_ERROR);
		
		localBroadcastManage = LocalBroadcastManager.getInstance(this);
		// A new receiver is made on each resume and unregistered in onPause, so registrations stay
		// paired.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Errors are shown only while the user waits on a refresh or when nothing is
				// shown.
				if(list.isRefreshing() || mAdapter.getCount() == 0) {
					httpError();
				}
			}
			
		};
		localBroadcastManage.registerReceiver(receiver, filter);
		
		// Each resume reloads the cache, which then forces the main loader again.
		loaderManager.getLoader(QUESTIOARIES_CACHED_LOADER).forceLoad();
	};
	
	@Override
	protected void onPause() {
		localBroadcastManage.unregisterReceiver(receiver);
		super.onPause();
	}

}
