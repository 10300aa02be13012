/*
 * Sets up the main screen as two tabs, each hosting its own activity. The first tab holds the
 * public questionaries from QuestionariesActivity, and the second holds the user's own
 * questionaries from MyQuestionariesActivity. Each tab indicator is a custom view inflated from
 * tabs_bg with the title text filled in. Any tab switch hides the soft keyboard.
 */
package cz.lanvonix.app;

import android.accounts.AccountManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TextView;

public class MainActivity extends TabActivity
{
    protected TabHost tabHost;

    protected AccountManager am;

    /**
     * The constants follow the addTab order below: public questionaries are index 0 and the user's
     * own are index 1.
     */
    public static final int TAB_QUESTIONARIES = 0;

    public static final int TAB_MY_QUESTIONARIES = 1;

    protected String LOG_TAG = "MainActivity";

    protected final int RESULT_LOGIN = 1;

    /** Called when the activity is first created. */

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        am = AccountManager.get(this);
        // The TabHost is kept so that the tab-change listener can take its window token.
        tabHost = getTabHost();

        // Tab for public questionaries
        TabHost.TabSpec questionariesSpec = tabHost.newTabSpec(getString(R.string.public_questionary));
        // setting title for the Tab
        questionariesSpec.setIndicator(createTabView(this, getString(R.string.public_questionary)));
        Intent questionariesIntent = new Intent(this, QuestionariesActivity.class);
        questionariesSpec.setContent(questionariesIntent);

        // Tab for my questionaries
        TabHost.TabSpec myQuestionariesSpec = tabHost.newTabSpec(getString(R.string.my_questionary));
        myQuestionariesSpec.setIndicator(createTabView(this, getString(R.string.my_questionary)));
        Intent myQuestionariesIntent = new Intent(this, MyQuestionariesActivity.class);
        myQuestionariesSpec.setContent(myQuestionariesIntent);

        // Adding all TabSpec to TabHost
        tabHost.addTab(questionariesSpec);
        tabHost.addTab(myQuestionariesSpec);

        // Without this, a keyboard opened in one tab's content, such as the login form, would stay
        // on screen after switching to the other tab.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            @Override
            public void onTabChanged(String tabId)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tabHost.getWindowToken(), 0);
            }
        });
    }

    /**
     * Inflates a new view on each call with no parent, so each tab gets its own indicator.
     */
    private static View createTabView(final Context context, final String text)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

}
