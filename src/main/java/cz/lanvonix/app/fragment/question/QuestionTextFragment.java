/*
 * Collects free text in a single-line or multi-line EditText, depending on whether the type is
 * Q_SText. Saved text is restored first, and the answer is pushed on focus loss.
 */
package cz.lanvonix.app.fragment.question;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cz.lanvonix.app.KeyboardHideListener;
import cz.lanvonix.app.R;
import cz.lanvonix.app.provider.entities.QuestionPojo;
import cz.lanvonix.app.provider.entities.ResultPojo;

import java.util.LinkedList;
import java.util.List;

public class QuestionTextFragment extends QuestionDetailFragment {
	
	EditText text;

	@Override
	protected void addQuestionView(LayoutInflater inflater, ViewGroup v) {
		View vg;
		// Only Q_SText uses the short layout with the keyboard-hide action; every other type gets
		// the long layout.
		if (otazka.getType().equals(QuestionPojo.Type.Q_SText)) {
			vg = inflater.inflate(R.layout.question_short_text, v, true);
		} else {
			vg = inflater.inflate(R.layout.question_long_text, v, true);
		}
		text = (EditText) vg.findViewById(R.id.text);
		if (otazka.getType().equals(QuestionPojo.Type.Q_SText)) {
			text.setOnEditorActionListener(new KeyboardHideListener(getActivity(), text));
		}
		if (otazka.getResults() != null) {
			// Only the first saved result's text is shown.
			ResultPojo result = otazka.getResults().get(0);
			text.setText(result.getText());
		}
		// Leaving the field pushes the typed answer.
		text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					otazka.setResults(getResult());
					answerChanged(otazka);
				}
			}
		});
	}
	
	@Override
	protected boolean isValid(boolean showWarning) {
		// Only emptiness is checked, so whitespace counts as an answer.
		if (otazka.isRequired() && text.getText().toString().length() == 0) {
			if (showWarning) requiredWarning();
			return false;
		}
		return true;
	}

	@Override
	public List<ResultPojo> getResult() {
		List<ResultPojo> results = new LinkedList<ResultPojo>();
		// This always returns one result, even when the text is empty.
		results.add(new ResultPojo(otazka.getId(), text.getText().toString()));
        return results;
	}
}
