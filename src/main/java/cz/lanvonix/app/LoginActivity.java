/*
 * Shows the login screen and ends with RESULT_OK when a login succeeds, or RESULT_CANCELED when
 * Back is pressed. It implements LoginActivityInterface so that a LoginTask can show and dismiss
 * the progress dialog and report success back to it. Each time the screen resumes, it checks for
 * an account of the app's type and closes itself if one already exists.
 */
package cz.lanvonix.app;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;

public class LoginActivity extends FragmentActivity implements LoginActivityInterface
{
    protected AccountManager am;

    protected EditText loginInput;

    protected EditText passwordInput;

    protected Button submitButton;

    /**
     * Id shared by onCreateDialog, showLoginDialog and dismissLoginDialog; all three must use the
     * same value.
     */
    private final int DIALOG_LOGIN_PROGRESS = 1;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        am = AccountManager.get(this);
        setContentView(R.layout.activity_login);
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Finishes without setting a result itself once any account of this type exists, for
        // example after returning from a login done elsewhere.
        if (am.getAccountsByType(getString(R.string.accountType)).length > 0)
        {
            finish();
        }
    }


    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        // The progress dialog is not cancelable, so the user cannot close it while a login runs;
        // only dismissLoginDialog removes it.
        switch (id)
        {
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
    public void onBackPressed()
    {
        // Back always reports a cancel to the caller instead of plain finishing.
        setResult(RESULT_CANCELED);

        finish();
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
        // The activity itself serves as the context for toasts and the HTTP client used by
        // LoginTask.
        return this;
    }

    @Override
    public void loginSuccesfull()
    {
        setResult(RESULT_OK);

        finish();
    }
}
