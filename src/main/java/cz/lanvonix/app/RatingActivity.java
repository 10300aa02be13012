/*
 * Collects a star rating, a name and a comment for one questionary and stores them locally as a
 * row in the rating table, then starts a SyncThread. onCreate reads the questionary id from the
 * intent, fills the name field from shared preferences and wires the two buttons. The send button
 * saves the name, inserts the row, starts the sync, thanks the user and closes the screen.
 * onCreateDialog builds a cancelable wait dialog.
 */
package cz.lanvonix.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import cz.lanvonix.app.provider.DatabaseHelper;
import cz.lanvonix.app.provider.entities.NotificationPojo;
import cz.lanvonix.app.services.sync.SyncThread;

public class RatingActivity extends FragmentActivity {
    private static final int DIALOG_DOWNLOAD_PROGRESS = 1;
    /**
     * Preferences file whose "name" key carries the last entered name from one visit to the next.
     */
    public static final String PREFS_NAME = "RatingActivityPreferences";
    private EditText fieldComment;
    private EditText fieldName;
    private RatingBar fieldRating;
    /**
     * Set from the intent in onCreate and written into every rating row.
     */
    private long questionaryId;
    private final String LOG_TAG = "RatingActivity";

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // Cancelling the wait dialog also closes this screen.
            case DIALOG_DOWNLOAD_PROGRESS:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.please_wait));
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        RatingActivity.this.finish();
                    }
                });
                return dialog;
            default:
                // Any other dialog id goes to the framework.
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The starting intent must carry extras; a missing QUESTIONARY_ID key gives 0.
        questionaryId = bundle.getLong("QUESTIONARY_ID");
        setContentView(R.layout.activity_rating);
        fieldName = (EditText) findViewById(R.id.name);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        // With nothing saved yet the default is an empty string, so the field starts blank.
        String savedName = settings.getString("name", "");
        fieldName.setText(savedName);
        fieldComment = (EditText) findViewById(R.id.comment);
        fieldRating = (RatingBar) findViewById(R.id.ratingBar);
        // a user-given rating is never allowed below one star
        fieldRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Sliding to half a star resets to 1.0. The setRating call fires again with
                // fromUser false, so it doesn't loop.
                if (fromUser && rating < 1.0f) {
                    ratingBar.setRating(1.0f);
                }
            }
        });
        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingActivity.this.finish();
            }
        });
        Button send = (Button) findViewById(R.id.rate);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = fieldName.getText().toString();
                String comment = fieldComment.getText().toString();
                // The cast truncates, so 3.5 stars is stored as 3.
                int rate = (int) fieldRating.getRating();
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("name", name);
                // commit writes before the database work, so the name is kept even if the insert
                // fails.
                editor.commit();
                DatabaseHelper mOpenHelper = new DatabaseHelper(RatingActivity.this, null);
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                try {
                    ContentValues values = new ContentValues();
                    values.put("questionary_id", questionaryId);
                    // Each row starts in NEW status with an error count of zero.
                    values.put("status", NotificationPojo.Status.NEW.toString());
                    values.put("number_of_errors", 0);
                    values.put("rate", rate);
                    values.put("name", name);
                    values.put("comment", comment);
                    // insertOrThrow throws on failure, so the sync starts only after the row is
                    // stored. Errors are only logged, and the user is still thanked.
                    db.insertOrThrow("rating", null, values);
                    SyncThread st = new SyncThread(RatingActivity.this);
                    // The cast passes a null varargs array rather than an array holding one null.
                    st.execute((Object[]) null);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "ERROR", e);
                } finally {
                    // Closes the database opened above on both success and failure.
                    db.close();
                }
                // The keyboard is hidden before the screen closes.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                Toast.makeText(RatingActivity.this, getString(R.string.rating_thanks), Toast.LENGTH_LONG).show();
                // Closes whatever the insert outcome was.
                RatingActivity.this.finish();
            }
        });
    }
}
