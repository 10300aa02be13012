/*
 * Synchronizes the local questionaries table with a list of surveys from an HTTP JSON response.
 * handleResponse first has parseJson turn the body into pojos. That step can also remove the
 * stored account when the header reports the user as rejected. Then, under DatabaseHelper.Lock and
 * in one transaction, it upserts each survey through createEntry, deletes rows of the same owner
 * that this batch did not stamp, notifies observers and broadcasts a sync-complete intent. The
 * owner string and the first account of the app's type are fixed when the handler is constructed.
 */
package cz.lanvonix.app.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cz.lanvonix.app.R;
import cz.lanvonix.app.provider.entities.QuestionaryPojo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler which process response after questionaries request.
 * 
 */
public class QuestionaryHandler implements ResponseHandler {

    private final String LOG_TAG = "QuestionaryHandler";

    private QuestionnairesProvider contentProvider;
    private Uri contentUri;
    /**
     * Name of the logged-in account, or null; null is written and matched as an empty string both
     * in createEntry and in the stale-row query, so rows saved without a user are cleaned up
     * against each other.
     */
    private String owner;
    private AccountManager am;
    /**
     * First account of the app's account type found at construction, or null when there is none;
     * parseJson removes it when the server rejects the user.
     */
    private Account account;


    /**
     * Create handler response from HTTP server with list of {@link cz.lanvonix.app.provider.entities.QuestionaryPojo}.
     * 
     * @param contentProvider
     *            using provider (we get writable database and use this provider as worker for change content)
     * @param contentUri
     *            content uri for which we downloading content
     * @param owner account's name of logged user or null if not logged
     */    
    public QuestionaryHandler(QuestionnairesProvider contentProvider, Uri contentUri, String owner) {
        this.contentProvider = contentProvider;
        this.contentUri = contentUri;
        this.owner = owner;
        
        am = AccountManager.get(contentProvider.getContext());			
		Context ctx = contentProvider.getContext();
		// Only accounts[0] is kept, so with several accounts of this type only that one can be
		// removed by this handler.
		Account[] accounts = am.getAccountsByType(ctx.getString(R.string.accountType));
		if (accounts.length > 0) {
			account = accounts[0];
		}		
    }

    @Override
    public void handleResponse(HttpResponse response, Uri uri) {
        Log.d(LOG_TAG, "Handle response for  " + this.contentUri);

        SQLiteDatabase db = this.contentProvider.getDatabase();

        try {
            // Parsing runs before the lock and the transaction are taken, so a malformed body or a
            // missing header fails with no transaction open; the finally block checks
            // inTransaction for exactly this case.
            List<QuestionaryPojo> questionaries = this.parseJson(response.getEntity());

            synchronized (DatabaseHelper.Lock) {
                db.beginTransaction();

                if (questionaries != null) {
                    Cursor rowQuestionary = null;
                    // One timestamp in whole seconds for the whole batch; every row written in the
                    // loop gets it, and the cleanup query below uses it to tell rows from this
                    // response from older ones.
                    long inserted = new Date().getTime() / 1000;
                    
                    for (QuestionaryPojo questionary : questionaries) {
                        try {

                            // read entry for questionary by it's ID
                            rowQuestionary = db.query("questionaries", null, "_id = ?",
                                    new String[] { String.valueOf(questionary.getId()) }, null, null, null);

                            // Stays 0 when no row with this _id exists, so a new survey with a
                            // positive updated value takes the replace path below.
                            int lastUpdateOfQuestionary = 0;
							if (rowQuestionary.getCount() != 0) {
								rowQuestionary.moveToFirst();
								lastUpdateOfQuestionary = rowQuestionary.getInt(rowQuestionary.getColumnIndex("updated"));								
							}

                            // create entry from pojo
                            ContentValues entry = this.createEntry(questionary);
                            entry.put("inserted", inserted);

                            // if we have same entry in database and updated time on server of downloaded
                            // questionary is less (or equal) as modify time in database then we doesn't need to
                            // replace
                            // our questionary in database
                            if ((rowQuestionary.getCount() != 0 && questionary.getUpdated() <= lastUpdateOfQuestionary)) {
                                // Reached when a stored row exists and the server value is not
                                // greater, e.g. server 100 against stored 100; the row is
                                // overwritten in place, including the new inserted stamp, so the
                                // cleanup below keeps it. The update runs only when exactly one
                                // row matched.
                                if (rowQuestionary.getCount() == 1) {
                                    db.update("questionaries", entry, "_id = ?",
                                            new String[] { String.valueOf(questionary.getId()) });
                                }
                            } else {
                                
                                // A newer server copy, e.g. server 120 against stored 100, has the
                                // old questionary removed through the provider before the insert;
                                // a new survey with a positive updated value also reaches this
                                // call with no stored row, while one with updated 0 or less is
                                // inserted without it.
                                if (questionary.getUpdated() > lastUpdateOfQuestionary) {
                                    Log.d(LOG_TAG, "deleting old "
                                            + " questionary for replace: " + questionary.getId());
                                    this.contentProvider.deleteQuestionaryById(questionary.getId());
                                }
                                
                                // insert given questionary into database
                                long inssertedUriId = db.insert("questionaries", null, entry);

                                Log.d(LOG_TAG, "Inserted new questionary with id: " + inssertedUriId);
                            }


                        } catch (Exception e) {
                            // A failure for any single survey is rethrown and reaches the outer
                            // catch, so setTransactionSuccessful is skipped and endTransaction
                            // rolls back all writes of this batch.
                            Log.d(LOG_TAG, "ERROR", e);
                            throw new RuntimeException(e);
                        } finally {
                            // close cursor for read questionary entry
                            rowQuestionary.close();             
                        }
                    }

                    // delete old questionaries
                    rowQuestionary =
                            db.query("questionaries", null, "inserted < ? AND owner = ?", new String[] {
                                    String.valueOf(inserted), (owner == null) ? "" : owner }, null, null, null);

                    // Rows of the same owner with an inserted stamp older than this batch were not
                    // in the response and are deleted; e.g. with batch stamp 1000 a row stamped
                    // 900 goes, while rows written above survive. On an empty cursor the loop does
                    // not run, because isAfterLast is already true.
                    rowQuestionary.moveToFirst();
                    while (!rowQuestionary.isAfterLast()) {
                        this.contentProvider.deleteQuestionaryById(rowQuestionary.getLong(rowQuestionary.getColumnIndex("_id")));

                        rowQuestionary.moveToNext();
                    }
                    rowQuestionary.close();

                    // Notify content resolver about changes
                    this.contentProvider.getContext().getContentResolver().notifyChange(this.contentUri, null);
                    Log.d(LOG_TAG, "notify questionary changes");
                }
                
                // Also reached when the response held no survey list, so an empty transaction
                // commits and the sync-complete broadcast is still sent.
                db.setTransactionSuccessful();
				LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(contentProvider.getContext());
				Intent intent = new Intent("QuestionnairesProvider.SYNC_COMPLETE");
		        lbm.sendBroadcast(intent);
               
            }
        
        } catch (Exception e) {
        	Log.e(LOG_TAG, "Exception", e);
        } finally {        	  
        	// endTransaction throws IllegalStateException when no transaction is open, which is
        	// the case when parseJson failed before beginTransaction.
        	if (db.inTransaction()) {
	            db.endTransaction();
	            Log.d(LOG_TAG, "End of SQLite transaction");
        	}
        }

        Log.d(LOG_TAG, "End of questionary HTTP request");
    }

    /**
     * I parse JSON to list of {@link cz.lanvonix.app.provider.entities.QuestionaryPojo}.
     * 
     * @param entity
     *            content of HTTP response (we get JSON which we need to parse from this content)
     * 
     * @return list of {@link cz.lanvonix.app.provider.entities.QuestionaryPojo}, or null if the response contains
     *         no list of surveys
     */
    private List<QuestionaryPojo> parseJson(HttpEntity entity) throws IllegalStateException, IOException, JSONException {
        BufferedReader r = new BufferedReader(new InputStreamReader(entity.getContent()));

        StringBuilder total = new StringBuilder();
        String line;

        // JSON strings cannot contain raw line breaks, so joining the lines without them keeps the
        // document valid.
        while ((line = r.readLine()) != null) {
            total.append(line);
        }

        String body = total.toString();

        JSONObject jObject = new JSONObject(body);
        // The header object and its userStatus are required; getJSONObject and getString throw
        // JSONException when they are missing, which aborts the whole sync.
        JSONObject header = jObject.getJSONObject("header");
        
        // server rejected the user, so remove the local account
        if (header.getString("userStatus").equals("KO")) {    
	        // A userStatus of KO removes the stored account while parsing continues, so the
	        // surveys in the same response are still saved.
	        if (account != null) {
	        	am.removeAccount(account, null, null);
	        }
        }

        JSONArray jQuestionaries = null;
        boolean myQuestionary = false;
        // surveys takes precedence over mySurveys; when neither key exists the method returns
        // null, and handleResponse then writes nothing.
        if (jObject.has("surveys")) {
            jQuestionaries = jObject.getJSONArray("surveys");
        } else if (jObject.has("mySurveys")) {
        	myQuestionary = true;
            jQuestionaries = jObject.getJSONArray("mySurveys");
        }

        List<QuestionaryPojo> listOfQuestionaries = null;

        if (jQuestionaries != null) {
            int delkaPole = jQuestionaries.length();
            listOfQuestionaries = new LinkedList<QuestionaryPojo>();

            for (int curentQuestionaryIndex = 0; curentQuestionaryIndex < delkaPole; curentQuestionaryIndex++) {
                JSONObject curentQuestionary = jQuestionaries.getJSONObject(curentQuestionaryIndex);
                QuestionaryPojo questionary = new QuestionaryPojo();
                // The position in the server array, starting at 0, becomes questionary_order, so
                // the stored order follows the response.
                questionary.setOrder(curentQuestionaryIndex);
                questionary.setId(curentQuestionary.getLong("id"));
                questionary.setAuthor(curentQuestionary.getString("author"));
                questionary.setLanguage(curentQuestionary.getString("language"));
                questionary.setQuality(curentQuestionary.getDouble("quality"));
                questionary.setSection(curentQuestionary.getString("section"));
                questionary.setTitle(curentQuestionary.getString("title"));
                questionary.setUpdated(curentQuestionary.getInt("updated"));                
                questionary.setUri(curentQuestionary.getString("uri"));                
				// A missing active flag counts as active; when the flag is present, only the value
				// 1 is active.
				if (curentQuestionary.has("active")) {
					questionary.setActive(curentQuestionary.getInt("active") == 1);
				} else {
					questionary.setActive(true);
				}
				// Own surveys carry evaluation and responded values, while the general list
				// supplies the Est variants; both end up in the same columns.
				if (myQuestionary) {
					questionary.setEvaluation(curentQuestionary.getInt("evaluation"));	                
	                questionary.setResponded(curentQuestionary.getInt("responded"));
				} else {
					questionary.setEvaluation(curentQuestionary.getInt("evaluationEst"));	                
	                questionary.setResponded(curentQuestionary.getInt("respondedEst"));				
				}
				
                listOfQuestionaries.add(questionary);
            }
        }

        return listOfQuestionaries;
    }

    /**
     * I create content values with values for created {@link cz.lanvonix.app.provider.entities.QuestionaryPojo}.
     * 
     * @param questionary
     *            from this instance we get all values
     */
    private ContentValues createEntry(QuestionaryPojo questionary) {
        ContentValues questionaryEntry = new ContentValues();
        questionaryEntry.put("_id", questionary.getId());
        questionaryEntry.put("answered", 0); 
        questionaryEntry.put("author", questionary.getAuthor());
        questionaryEntry.put("evaluation", questionary.getEvaluation());
        questionaryEntry.put("language", questionary.getLanguage());
        questionaryEntry.put("quality", questionary.getQuality());
        questionaryEntry.put("responded", questionary.getResponded());
        questionaryEntry.put("section", questionary.getSection());
        questionaryEntry.put("title", questionary.getTitle());
        questionaryEntry.put("updated", questionary.getUpdated());
        questionaryEntry.put("uri", questionary.getUri());
        questionaryEntry.put("active", questionary.isActive() ? 1 : 0);
        questionaryEntry.put("questionary_order", questionary.getOrder());
        // A null owner becomes an empty string here, matching the same substitution in the
        // stale-row query so that the cleanup finds these rows.
        questionaryEntry.put("owner", (owner == null) ? "" : owner);
        return questionaryEntry;
    }

}
