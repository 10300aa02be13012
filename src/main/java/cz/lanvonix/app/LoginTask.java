/*
 * Performs a login request without blocking the UI thread. onPreExecute shows the host's progress
 * dialog. doInBackground posts the login and password as form fields and reads a JSON "header"
 * object from the reply. onPostExecute dismisses the dialog, then either shows an error toast or
 * registers the account and tells the host. doInBackground returns either a Boolean or the
 * Exception it caught, and onPostExecute tells the two apart with instanceof.
 */
package cz.lanvonix.app;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cz.lanvonix.app.services.LanvonixAuthenticatorService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<Void, Void, Object>
{
    private final String LOG_TAG = "LoginTask";

    protected String login;

    protected String password;

    protected LoginActivityInterface activity;

    public LoginTask(LoginActivityInterface activity, String login, String password)
    {
        this.login = login;
        this.password = password;
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Void... param)
    {
        try
        {
            DefaultHttpClient client = HTTPClient.factory(activity.getContext());

            // The server expects the credentials as form fields named header[login] and
            // header[password].
            List<NameValuePair> header = new ArrayList<NameValuePair>(2);

            header.add(new BasicNameValuePair("header[login]", login));
            header.add(new BasicNameValuePair("header[password]", password));

            // The endpoint is the api_login string resource, passed to HTTPClient.getHttpPost with
            // the host's context.
            HttpPost post = HTTPClient.getHttpPost(activity.getContext(), activity.getString(R.string.api_login));
            post.setEntity(new UrlEncodedFormEntity(header));
            HttpResponse response = client.execute(post);
            // Only the response of the second request is read

            response = client.execute(post);

            HttpEntity entity = response.getEntity();
            InputStream in = entity.getContent();

            // Lines are joined without separators, which is harmless for a JSON body.
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null)
            {
                total.append(line);
            }

            String body = total.toString();
            JSONObject jHeader = new JSONObject(body).getJSONObject("header");

            // Only a userStatus of "OK" or "GROUP" counts as a successful login; any other value
            // gives false. A missing "header" or "userStatus" key throws a JSONException, which is
            // returned as an error below.
            return jHeader.getString("userStatus").equals("OK") || jHeader.getString("userStatus").equals("GROUP");

        } catch (Exception e)
        {
            // Network, I/O and JSON failures are returned rather than thrown, so that
            // onPostExecute can report them on the UI thread.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // The dialog is dismissed first, so it closes in every outcome.
        activity.dismissLoginDialog();

        if (result instanceof Exception)
        {
            Log.e(LOG_TAG, "LOGIN ERROR", (Exception) result);
            Toast.makeText(activity.getContext(), activity.getString(R.string.login_error), Toast.LENGTH_LONG).show();
        } else
        {
            // The cast is valid because doInBackground returns only a Boolean or an Exception.
            boolean ok = (Boolean) result;
            if (!ok)
            {
                Toast.makeText(activity.getContext(), activity.getString(R.string.bad_login_or_password),
                    Toast.LENGTH_LONG).show();
            } else
            {
                // Heureka, prihlaseni se podarilo
                AccountAuthenticatorResponse response = null;
                // The authenticator response, if any, travels in the extras of the intent that
                // launched the host.
                Bundle b = activity.getIntent().getExtras();
                if (b != null)
                {
                    response = (AccountAuthenticatorResponse) b.getParcelable(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

                    // Report the logged-in account back to the authenticator
                    Bundle res = new Bundle();
                    res.putString(AccountManager.KEY_ACCOUNT_NAME, login);
                    res.putString(AccountManager.KEY_ACCOUNT_TYPE, activity.getString(R.string.accountType));
                    response.onResult(res);
                }

                // response is still null here when the launching intent had no extras.
                LanvonixAuthenticatorService.addAccount(activity.getContext(), login, password, response);
                activity.loginSuccesfull();
            }
        }
    }


    @Override
    protected void onPreExecute()
    {
        activity.showLoginDialog();
    }

}
