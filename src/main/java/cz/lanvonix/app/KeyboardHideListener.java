/*
 * Hides the soft keyboard and takes focus off a given text field when an editor action arrives
 * with an Enter key event; register an instance on a TextView as its editor-action listener.
 */
package cz.lanvonix.app;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class KeyboardHideListener implements TextView.OnEditorActionListener
{
    protected Activity activity;

    protected EditText editText;


    public KeyboardHideListener(Activity activity, EditText editText)
    {
        this.activity = activity;
        this.editText = editText;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean wasKeyboardHidden = false;

        // An action with no key event, or with a key other than Enter, returns false, so the
        // default editor handling still runs.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
        {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token comes from the view that fired the action, which need not be
            // editText.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            editText.clearFocus();

            wasKeyboardHidden = true;
        }

        // Returning true consumes the event
        return wasKeyboardHidden;
    }
}
