/*
 * Shows the login form. The submit button rejects an empty login or password with a toast.
 * Otherwise it starts a LoginTask, which reports to the hosting activity. The register button
 * opens the registration link with ACTION_VIEW.
 */
package cz.lanvonix.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cz.lanvonix.app.LoginActivityInterface;
import cz.lanvonix.app.LoginTask;
import cz.lanvonix.app.R;

/**
 * Prihlasovaci formular; hostitelska aktivita (LoginActivityInterface) dostane vysledek LoginTasku.
 */
public class LoginFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_login, container, false);
		final EditText loginInput = (EditText) v.findViewById(R.id.login_input);
		final EditText passwordInput = (EditText) v.findViewById(R.id.password_input);

		v.findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String login = loginInput.getText().toString();
				String password = passwordInput.getText().toString();
				// Only a length of zero is rejected, so a login made of spaces still reaches the
				// task.
				if (login.length() == 0 || password.length() == 0) {
					Toast.makeText(getActivity(), R.string.empty_login_or_password, Toast.LENGTH_LONG).show();
					return;
				}
				// The cast throws ClassCastException unless the host activity implements
				// LoginActivityInterface. Each click builds its own task, so repeated clicks start
				// repeated logins.
				new LoginTask((LoginActivityInterface) getActivity(), login, password).execute();
			}
		});

		v.findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// startActivity throws ActivityNotFoundException if no installed app handles the
				// registration_link URI.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.registration_link))));
			}
		});
		return v;
	}
}
