package cz.lanvonix.app.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import cz.lanvonix.app.provider.entities.ColumnPojo;
import cz.lanvonix.app.provider.entities.OptionPojo;
import cz.lanvonix.app.provider.entities.QuestionPojo;
import cz.lanvonix.app.provider.entities.QuestionaryPojo;
import cz.lanvonix.app.provider.entities.QuestionsPojo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler response from HTTP server with detail of {@link cz.lanvonix.app.provider.entities.QuestionaryPojo}.
 * 
 */
public class QuestionaryDetailHandler implements ResponseHandler {

    private final String LOG_TAG = "QuestionaryHandler";

    private QuestionnairesProvider contentProvider;
    private Uri contentUri;
    private String idUri;

    /**
     * Create handler response from HTTP server with detail of {@link cz.lanvonix.app.provider.entities.QuestionaryPojo}
     * for questionar with ID saved in contentUri.
     * 
     * @param restfulProvider
     *            using provider (we get writable database and use this provider as worker for change content)
     * @param contentUri
     *            content uri for which we downloading content
     */
    public QuestionaryDetailHandler(QuestionnairesProvider restfulProvider, Uri contentUri) {
        this.contentProvider = restfulProvider;
        this.contentUri = contentUri;

        List<String> pathSegments = this.contentUri.getPathSegments();
        // The third path segment is the key looked up under surveyData; for a path a/b/42 the key
        // is "42". A URI with fewer than three segments makes get throw IndexOutOfBoundsException
        // here, in the constructor.
        idUri = pathSegments.get(2);
    }

    @Override
    public void handleResponse(HttpResponse response, Uri uri) {
        Log.d(LOG_TAG, "Handle response for  " + contentUri);

        SQLiteDatabase db = this.contentProvider.getDatabase();

        try {
            // The lock is held and the transaction opened before the body is read and parsed, so
            // the network read happens under the lock. Any exception from here on is logged by the
            // catch, and the transaction ends without setTransactionSuccessful, which leaves the
            // database unchanged. This includes the RuntimeException from parseJson and a missing
            // surveyData entry for idUri.
            synchronized (DatabaseHelper.Lock) {
                db.beginTransaction();

                QuestionaryPojo questionary = this.parseJson(response.getEntity());

                // Returning here still runs the finally block, so the empty transaction is ended
                // uncommitted and no change is notified.
                if (questionary == null) {
                    return;
                }

                // The row is matched by the id from the payload, not by idUri. Only the columns
                // built by createQuestionaryEntry are written, so help_message keeps its stored
                // value when the payload has none. If no row matches, 0 is logged and the
                // questions are still inserted.
                long countOfUpdatedRows = db.update("questionaries", this.createQuestionaryEntry(questionary),
                        "_id = ?", new String[] { String.valueOf(questionary.getId()) });

                Log.d(LOG_TAG, new StringBuilder("upated: ").append(countOfUpdatedRows).append(" row").toString());

                // Questions are inserted below with the server id as _id, so the previous set is
                // removed first. This happens inside the same transaction, so the removal is
                // undone on rollback.
                this.contentProvider.deleteQuestionByQuestionaryId(questionary.getId());

                if (questionary.getQuestions() != null) {
                    for (QuestionPojo question : questionary.getQuestions()) {

                        ContentValues questionEntry = this.createQuestionEntry(question);
                        questionEntry.put("questionary_id", questionary.getId());

                        // insert returns the new row id, or -1 if the row was not inserted. That
                        // value replaces the question id and is what the option and column rows
                        // reference.
                        Long questionId = db.insert("questions", null, questionEntry);
                        question.setId(questionId);

                        if (question.getOptions() != null) {
                            for (OptionPojo option : question.getOptions()) {
                                ContentValues optionEntry = this.createOptionEntry(option);
                                optionEntry.put("question_id", question.getId());

                                db.insert("options", null, optionEntry);
                            }
                        }

                        if (question.getColumns() != null) {
                            for (ColumnPojo column : question.getColumns()) {
                                ContentValues columnEntry = this.createColumnEntry(column);
                                columnEntry.put("question_id", question.getId());

                                db.insert("columns", null, columnEntry);
                            }
                        }

                    }
                }

                // Notify content resolver about changes
                this.contentProvider.getContext().getContentResolver().notifyChange(this.contentUri, null);
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception", e);
        } finally {
            // Runs on every path, including the early return. Without a preceding
            // setTransactionSuccessful it rolls the work back.
            db.endTransaction();

            Log.d(LOG_TAG, "End of SQLite transaction");
        }

        Log.d(LOG_TAG, "End of questionary HTTP request");

    }

    /**
     * I parse JSON to {@link cz.lanvonix.app.provider.entities.QuestionaryPojo}.
     * 
     * @param entity
     *            content of HTTP response (we get JSON which we need to parse from this content)
     * 
     * @return instance of {@link cz.lanvonix.app.provider.entities.QuestionaryPojo} with all questions, or null if the
     *         response doesn't contain survey data
     */
    private QuestionaryPojo parseJson(HttpEntity entity) throws IllegalStateException, IOException, JSONException {
        BufferedReader r = new BufferedReader(new InputStreamReader(entity.getContent()));

        StringBuilder total = new StringBuilder();
        String line;

        // readLine drops the line terminators, so the lines are joined with nothing between them
        // before parsing.
        while ((line = r.readLine()) != null) {
            total.append(line);
        }

        String body = total.toString();

        JSONObject jObject = new JSONObject(body);

        if (!jObject.has("surveyData")) {
            return null;
        }

        // getJSONObject throws JSONException when surveyData has no entry for idUri.
        JSONObject jQuestionary = jObject.getJSONObject("surveyData").getJSONObject(this.idUri);

        QuestionaryPojo questionary = new QuestionaryPojo();
        questionary.setUri(idUri);

        // scalar values from JSON payload
        questionary.setId(jQuestionary.getLong("id"));
        // Only 1 counts as public; any other number gives false.
        questionary.setPublicQuestionary(jQuestionary.getInt("public") == 1);
        questionary.setWelcomeMessage(jQuestionary.getString("welcomeMsg"));
        questionary.setThankMessage(jQuestionary.getString("thankYouMsg"));
        // helpMsg is set only when it is present, non-null and non-empty; otherwise the field
        // keeps its default.
        if (jQuestionary.has("helpMsg") && !jQuestionary.isNull("helpMsg")
                && jQuestionary.getString("helpMsg").length() > 0) {
            questionary.setHelpMessage(jQuestionary.getString("helpMsg"));
        }
        // array of questions
        JSONArray questions = jQuestionary.getJSONArray("questions");
        int pocetOtazek = questions.length();
        QuestionsPojo otazky = new QuestionsPojo();
        for (int indexOtazky = 0; indexOtazky < pocetOtazek; indexOtazky++) {
            // A non-object element throws ClassCastException, which aborts the whole parse.
            JSONObject jOtazka = (JSONObject) questions.get(indexOtazky);
            QuestionPojo otazka = new QuestionPojo();
            // question id
            otazka.setId(jOtazka.getLong("id"));
            // question text
            otazka.setText(jOtazka.getString("txt"));
            // question next id
            if (!jOtazka.isNull("nextId")) {
                // isNull is true for a missing key as well as for JSON null, so an absent nextId
                // is skipped too.
                otazka.setNextId(jOtazka.getLong("nextId"));
            }
            // question numerical text
            otazka.setNumText(jOtazka.getString("numText"));
            // is question required?
            otazka.setRequired(jOtazka.getInt("required") == 1);
            // minimal value of result
            otazka.setMin(jOtazka.getLong("min"));
            // maximal value of result
            otazka.setMax(jOtazka.getLong("max"));
            // caption of "Other" ("Jiná...") option
            // isNull is true for a missing key and for JSON null, so neither stores the text "null".
            if (!jOtazka.isNull("ownCaption")) {
                otazka.setOwnOtherLabel(jOtazka.getString("ownCaption"));
            }
            // type of question
            otazka.setType(QuestionPojo.Type.fromString(jOtazka.getString("type")));
            // For the same reason, preHtml and postHtml stay unset when missing or null.
            if (!jOtazka.isNull("preHtml")) {
                otazka.setPreHtml(jOtazka.getString("preHtml"));
            }
            if (!jOtazka.isNull("postHtml")) {
                otazka.setPostHtml(jOtazka.getString("postHtml"));
            }
            // if we have array of rows (mean array of options)
            if (jOtazka.has("rows")) {
                try {
                    // get array of options for question
                    JSONArray jOptions = jOtazka.getJSONArray("rows");
                    int countOfOptions = jOptions.length();
                    // create instance of list for options
                    List<OptionPojo> options = new LinkedList<OptionPojo>();
                    for (int indexOfOption = 0; indexOfOption < countOfOptions; indexOfOption++) {
                        // iterator for all options
                        JSONObject jOption = (JSONObject) jOptions.get(indexOfOption);
                        // create one option
                        OptionPojo option = new OptionPojo();
                        // set ID for option
                        if (jOption.has("id")) {
                            option.setId(jOption.getLong("id"));
                        }
                        // set text for option
                        option.setText(jOption.getString("txt"));
                        // set special non text for option
                        if (jOption.has("nonTxt") && !jOption.isNull("nonTxt")) {
                            // An absent or null nonTxt or fileUrl is stored as "" rather than SQL
                            // NULL, while a missing or empty scale leaves scaleType null.
                            option.setNonText(jOption.getString("nonTxt"));
                        } else {
                            option.setNonText("");
                        }
                        // set next id
                        if (jOption.has("nextId") && !jOption.isNull("nextId")) {
                            option.setNextId(jOption.getLong("nextId"));
                        }
                        // set scale type for option
                        if (jOption.has("scale") && !jOption.isNull("scale")
                                && jOption.getString("scale").length() > 0) {
                            option.setScaleType(OptionPojo.ScaleType.fromString(jOption.getString("scale")));
                        }
                        // set file url for option
                        if (jOption.has("fileUrl") && !jOption.isNull("fileUrl")
                                && jOption.getString("fileUrl").length() > 0) {
                            option.setFileUrl(jOption.getString("fileUrl"));
                        } else {
                            option.setFileUrl("");
                        }

                        // add option to list of options
                        options.add(option);
                    }
                    // add options to question
                    otazka.setOptions(options);
                } catch (Exception e) {
                    // Wraps any failure in the rows with the question id. handleResponse catches
                    // it and rolls the whole questionary back.
                    throw new RuntimeException("Chyba pri parsovani otazky s ID: " + otazka.getId(), e);
                }
            }
            // if we have array of cols
            if (jOtazka.has("cols")) {
                try {
                    JSONArray jCols = jOtazka.getJSONArray("cols");
                    int countOfCols = jCols.length();
                    List<ColumnPojo> columns = new LinkedList<ColumnPojo>();
                    for (int indexOfColumn = 0; indexOfColumn < countOfCols; indexOfColumn++) {
                        JSONObject jCol = (JSONObject) jCols.get(indexOfColumn);

                        ColumnPojo column = new ColumnPojo();
                        // id and txt are both optional for a column; a missing key leaves that
                        // field at its default.
                        if (jCol.has("id")) {
                            column.setColumnId(jCol.getLong("id"));
                        }
                        if (jCol.has("txt")) {
                            column.setText(jCol.getString("txt"));
                        }

                        columns.add(column);
                    }
                    otazka.setColumns(columns);
                } catch (Exception e) {
                    throw new RuntimeException("Chyba pri parsovani otazky s ID: " + otazka.getId(), e);
                }
            }

            otazky.add(otazka);
        }
        questionary.setQuestions(otazky);
        return questionary;

    }

    /**
     * I create content values with values for created {@link cz.lanvonix.app.provider.entities.QuestionaryPojo}.
     * 
     * @param questionary
     *            from this instance we get all values
     */
    private ContentValues createQuestionaryEntry(QuestionaryPojo questionary) {
        ContentValues questionaryEntry = new ContentValues();

        questionaryEntry.put("welcome_message", questionary.getWelcomeMessage());
        questionaryEntry.put("thank_message", questionary.getThankMessage());
        questionaryEntry
                .put("public_questionary", questionary.isPublicQuestionary() ? 1 : 0);
        // Empty help text is left out so the update does not overwrite the stored help_message.
        if (questionary.getHelpMessage() != null && questionary.getHelpMessage().length() > 0) {
            questionaryEntry.put("help_message", questionary.getHelpMessage());
        }

        return questionaryEntry;
    }

    /**
     * I create content values with values for created {@link cz.lanvonix.app.provider.entities.QuestionPojo}.
     * 
     * @param question
     *            from this instance we get all values
     */
    private ContentValues createQuestionEntry(QuestionPojo question) {
        ContentValues questionEntry = new ContentValues();

        questionEntry.put("_id", question.getId());
        questionEntry.put("next_id", question.getNextId());
        questionEntry.put("text", question.getText());
        questionEntry.put("num_text", question.getNumText());
        // The boolean is stored by SQLite as 1 or 0.
        questionEntry.put("required", question.isRequired());
        questionEntry.put("min", question.getMin());
        questionEntry.put("max", question.getMax());
        questionEntry.put("type", question.getType().toString());
        questionEntry.put("pre_html", question.getPreHtml());
        questionEntry.put("post_html", question.getPostHtml());
        questionEntry.put("own_other_label", question.getOwnOtherLabel());

        return questionEntry;
    }

    private ContentValues createColumnEntry(ColumnPojo column) {
        ContentValues columnEntry = new ContentValues();
        columnEntry.put("column_id", column.getColumnId());
        columnEntry.put("text", column.getText());

        return columnEntry;
    }

    /**
     * I create content values with values for created {@link cz.lanvonix.app.provider.entities.OptionPojo}.
     * 
     * @param option
     *            from this instance we get all values
     */
    private ContentValues createOptionEntry(OptionPojo option) {
        ContentValues optionEntry = new ContentValues();

        optionEntry.put("option_id", option.getId());
        optionEntry.put("next_id", option.getNextId());
        optionEntry.put("text", option.getText());
        optionEntry.put("non_text", option.getNonText());
        if (option.getScaleType() != null) {
            optionEntry.put("scale_type", option.getScaleType().toString());
        } else {
            optionEntry.put("scale_type", (String) null);
        }
        optionEntry.put("file_url", option.getFileUrl());

        return optionEntry;
    }

}
