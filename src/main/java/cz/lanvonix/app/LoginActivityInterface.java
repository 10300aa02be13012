/*
 * Callbacks that LoginTask needs from the screen hosting it: the progress dialog, the launch
 * intent, strings, a context and a success notice.
 */
package cz.lanvonix.app;

import android.content.Context;
import android.content.Intent;

public interface LoginActivityInterface
{
    public void showLoginDialog();

    public void dismissLoginDialog();

    public Intent getIntent();

    public String getString(int id);

    public Context getContext();

    public void loginSuccesfull();
}
