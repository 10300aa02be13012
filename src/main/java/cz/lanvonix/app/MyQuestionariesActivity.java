/*
 * Shows either a login form or the list of the user's own questionaries, depending on whether a
 * usable account exists. refreshActivity makes that choice. It runs on every resume, after a
 * successful login through the LoginActivityInterface callbacks, and after a logout finishes. An
 * account counts as usable when one of the app's type exists and its stored password decrypts
 * without throwing. The base class gets two CursorLoaders over the "my questionaries" URIs, and in
 * the logged-in state the cached one is force-reloaded.
 */
package cz.lanvonix.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cz.lanvonix.app.provider.entities.Entities;

public class MyQuestionariesActivity extends QuestionariesAbstractActivity implements LoginActivityInterface
{
    protected AccountManager am;

    /**
     * The progress dialog id is shared by login and logout.
     */
    private final int DIALOG_LOGIN_PROGRESS = 1;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        am = AccountManager.get(this);
    }

    protected void refreshActivity()
    {
        // With no accounts, logged is set false and acounts[0] below also throws; the catch keeps
        // it false.
        Account[] acounts = am.getAccountsByType(getString(R.string.accountType));
        boolean logged = true;
        if (acounts.length == 0)
        {
            logged = false;
        }

        // Pouze pro dodatecnou kontrolu
        try
        {
            // The decrypted value is discarded; only whether decryption throws matters.
            String password = am.getPassword(acounts[0]);
            SimpleCrypto.decrypt(password);
        } catch (Exception e)
        {
            logged = false;
        }

        if (!logged)
        {
            // Logged-out state: the login form is shown and the list is hidden.
            findViewById(R.id.fragment_content).setVisibility(View.VISIBLE);
            findViewById(R.id.questionary_list_container).setVisibility(View.GONE);
        } else
        {
            findViewById(R.id.fragment_content).setVisibility(View.GONE);
            findViewById(R.id.questionary_list_container).setVisibility(View.VISIBLE);

            // The first account of the type is the one shown and the one removed by logout.
            final Account account = am.getAccountsByType(getString(R.string.accountType))[0];

            ((TextView) findViewById(R.id.logedAs)).setText(account.name);

            Button logoutButton = (Button) findViewById(R.id.logout);

            // Each refresh installs a new listener, replacing the previous one and its captured
            // account.
            logoutButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The login progress dialog is reused to block input while the account is
                    // removed.
                    showLoginDialog();

                    // With a null handler, the callback runs on the main thread. There,
                    // refreshActivity finds no account and switches back to the login form.
                    am.removeAccount(account, new AccountManagerCallback<Boolean>()
                    {
                        @Override
                        public void run(AccountManagerFuture<Boolean> future)
                        {
                            dismissLoginDialog();
                            refreshActivity();
                        }

                    }, null);
                }
            });

            // Reloads the cached list each time a logged-in state is shown, including right after
            // login or resume.
            loaderManager.getLoader(QUESTIOARIES_CACHED_LOADER).forceLoad();
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-checks the account on every return to this screen, so changes made elsewhere are
        // picked up.
        refreshActivity();
    }


    @Override
    protected int getViewId()
    {
        return R.layout.activity_myquestionaries;
    }

    @Override
    public Loader<Cursor> getQuestionariesCachedLoader(Bundle args)
    {
        // A null projection, selection and sort order yield every column and row the provider
        // returns for this URI.
        return new CursorLoader(this, Entities.Questionaries.MY_QUESTIONARIES_CACHED_URI, null, null, null, null);
    }

    @Override
    public Loader<Cursor> getQuestionariesLoader(Bundle args)
    {
        return new CursorLoader(this, Entities.Questionaries.MY_QUESTIONARIES_URI, null, null, null, null);
    }


    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            // Not cancelable, so login or logout progress cannot be dismissed by the user.
            case DIALOG_LOGIN_PROGRESS:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.please_wait));
                ((ProgressDialog) dialog).setCancelable(false);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public void showLoginDialog()
    {
        showDialog(DIALOG_LOGIN_PROGRESS);
    }


    @Override
    public void dismissLoginDialog()
    {
        dismissDialog(DIALOG_LOGIN_PROGRESS);

    }


    @Override
    public Context getContext()
    {
        return this;
    }

    @Override
    public void loginSuccesfull()
    {
        // Close the keyboard and clear the login form
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The submit button supplies the window token for hiding the keyboard.
        View view = findViewById(R.id.submit_button);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        EditText loginInput = (EditText) findViewById(R.id.login_input);
        EditText passwordInput = (EditText) findViewById(R.id.password_input);

        // Clearing the fields keeps the credentials from staying in the form after login.
        loginInput.setText("");
        passwordInput.setText("");

        // The account that LoginTask just added now passes the check, so the list is shown.
        refreshActivity();
    }
}
