/*
 * Shows a single question inside a QuestionDetailFragment, using the intent extras QUESTION,
 * MY_QUESTIONARY, QUESTIONARY_HELP and NEXT_QUESTION. Each navigation method finishes with
 * RESULT_CANCELED and an intent holding the question and a TYPE from
 * QuestionDetailActivityResultCanceled. backToFirst and backPressed also include the fragment's
 * current result under RESULT. The caller reads TYPE to decide where to go next. The activity can
 * also open the questionary help and the rating screen.
 */
package cz.lanvonix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cz.lanvonix.app.fragment.question.QuestionDetailFragment;
import cz.lanvonix.app.provider.entities.QuestionPojo;

import java.io.Serializable;

public class QuestionDetailActivity extends FragmentActivity
{
    protected QuestionPojo otazka;

    protected QuestionDetailFragment fragment;

    protected boolean vlastniDotaznik;

    protected String questionaryHelp;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The launching intent must carry extras; with none, args is null and the next line
        // throws.
        Bundle args = getIntent().getExtras();

        // A missing flag counts as moving forward, so the forward slide animation is used.
        boolean nextQustion = args.getBoolean("NEXT_QUESTION", true);

        if (nextQustion)
        {
            // Forward enters from the right; going back uses the mirrored pair.
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else
        {
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }

        // QUESTION must hold a QuestionPojo, or the cast fails.
        otazka = (QuestionPojo) args.getSerializable("QUESTION");
        vlastniDotaznik = args.getBoolean("MY_QUESTIONARY");
        questionaryHelp = args.getString("QUESTIONARY_HELP");

        setContentView(R.layout.activity_question_detail);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A recreated activity gets back its retained fragment instead of adding a second one.
        fragment = (QuestionDetailFragment) fragmentManager.findFragmentById(R.id.detail_otazky_container);
        if (fragment == null) {
            fragment = QuestionDetailFragment.factory(otazka);
            // The fragment receives the full launch extras as its arguments.
            fragment.setArguments(args);

            fragmentTransaction.add(R.id.detail_otazky_container, fragment);
        }
        // When the fragment already existed, this commits an empty transaction.
        fragmentTransaction.commit();
    }

    /**
     * Sent under the TYPE extra; enum values are Serializable, so they travel in the intent.
     */
    public enum QuestionDetailActivityResultCanceled
    {
        // navrat na uvodni stranu
        BACK_TO_START,
        // navrat na prvni stranku dotazniku
        BACK_TO_FIRST,
        // navrat na seznam dotazniku
        BACK_TO_LIST,
        // navrat na predchozi stranku
        BACK_TO_PREVIOUS
    };


    public void backToStartScreen()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("QUESTION", otazka);
        returnIntent.putExtra("TYPE", QuestionDetailActivityResultCanceled.BACK_TO_START);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }


    public void backToFirst()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("QUESTION", otazka);
        // getResult must return a Serializable object at runtime, or this cast throws
        // ClassCastException.
        returnIntent.putExtra("RESULT", (Serializable) fragment.getResult());
        returnIntent.putExtra("TYPE", QuestionDetailActivityResultCanceled.BACK_TO_FIRST);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }


    public void backToList()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("QUESTION", otazka);
        returnIntent.putExtra("TYPE", QuestionDetailActivityResultCanceled.BACK_TO_LIST);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * Like backToFirst, this passes back the current answers, so the previous page can keep them.
     */
    public void backPressed()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("QUESTION", otazka);
        returnIntent.putExtra("RESULT", (Serializable) fragment.getResult());
        returnIntent.putExtra("TYPE", QuestionDetailActivityResultCanceled.BACK_TO_PREVIOUS);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    public boolean hasHelp()
    {
        // A null or empty help text counts as no help.
        return questionaryHelp != null && questionaryHelp.length() > 0;
    }

    public void showHelp()
    {
        Bundle bundle = new Bundle();
        bundle.putString("QUESTIONARY_HELP", questionaryHelp);

        Intent intent = new Intent(this, QuestionaryHelpActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public boolean isVlastniDotaznik()
    {
        return vlastniDotaznik;
    }

    public void rate()
    {
        Bundle bundle = new Bundle();
        // Rating is keyed by the questionary id taken from the current question.
        bundle.putLong("QUESTIONARY_ID", otazka.getQuestionaryId());

        Intent intent = new Intent(this, RatingActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // backPressed sets the BACK_TO_PREVIOUS result and finishes before the default Back
            // handling runs, so the caller receives that result and not a bare cancel.
            case KeyEvent.KEYCODE_BACK:
                backPressed();
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }



}
