/*
 * Shows help HTML passed under "QUESTIONARY_HELP" in a WebView with one button, labelled from
 * "BUTTON_TEXT" or the default back string. The button closes the screen with RESULT_OK and the
 * hardware back key with RESULT_CANCELED, so the caller can tell which one was used.
 */
package cz.lanvonix.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class QuestionaryHelpActivity extends Activity {

	protected String questionaryHelp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getIntent().getExtras();
		questionaryHelp = args.getString("QUESTIONARY_HELP");

		setContentView(R.layout.activity_questionary_help);
		
		WebView webview = (WebView) findViewById(R.id.helpView);
		String html = "<!DOCTYPE html>" +
				"<head>" +
				"<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />" +
				"<head><body> %body% </body></html>";
		html = html.replace("%body%", questionaryHelp);
		webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

		String buttonText = getString(R.string.back);
		// Only a missing extra falls back to the default label; an empty string gives an empty
		// button.
		if (args.getString("BUTTON_TEXT") != null) {
			buttonText = args.getString("BUTTON_TEXT");
		}

		Button back = (Button) findViewById(R.id.back);
		back.setText(buttonText);

		back.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					backPressed();
				}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    // After setting the cancelled result and finishing, the event is still passed on to the
	    // superclass.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	setResult(RESULT_CANCELED);
	    	finish();
   		}

		return super.onKeyDown(keyCode, event);
	}

	protected void backPressed() {
    	setResult(RESULT_OK);
		finish();
	}


}
