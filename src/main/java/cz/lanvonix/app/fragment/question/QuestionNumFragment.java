/*
 * Collects a whole-number answer in an EditText. The typed text is stored as the question's result
 * only when the field loses focus, and isValid later checks it against the question type. Q_Num
 * accepts any long, Q_NonNegativeNum accepts zero or more, and Q_PositiveNum accepts more than
 * zero.
 */
package cz.lanvonix.app.fragment.question;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cz.lanvonix.app.KeyboardHideListener;
import cz.lanvonix.app.R;
import cz.lanvonix.app.provider.entities.QuestionPojo;
import cz.lanvonix.app.provider.entities.ResultPojo;

import java.util.LinkedList;
import java.util.List;

public class QuestionNumFragment extends QuestionDetailFragment {
	
	protected EditText text;

	@Override
	protected void addQuestionView(LayoutInflater inflater, ViewGroup v) {
		inflater.inflate(R.layout.question_num, v, true);
		text = (EditText) v.findViewById(R.id.text);
		// KeyboardHideListener handles the editor action key for this field.
		text.setOnEditorActionListener(new KeyboardHideListener(getActivity(), text));
		// Leaving the field pushes the typed answer, not each edit.
		text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					otazka.setResults(getResult());
					answerChanged(otazka);
				}
			}
		});
		// Only the first saved result is restored, and any later entries are ignored.
		if (otazka.getResults() != null) {
			ResultPojo result = otazka.getResults().get(0);
			text.setText(result.getText());
		}
	}

	@Override
	protected boolean isValid(boolean showWarning) {
		final String valueText = text.getText().toString();
		// An empty field fails only when the question is required. When it is optional, an empty
		// field is valid and no parsing is done.
		if (otazka.isRequired() && (valueText.length() == 0)) {
			if (showWarning) requiredWarning();
			return false;
		} else if (valueText.length() == 0) {
			return true;
		}
		long value;
		try {
			// Long.valueOf rejects text such as "2.5", "abc" or a number outside the long range,
			// and that failure shows the format toast.
			value = Long.valueOf(valueText);
		} catch (Exception e) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.bad_number_format), Toast.LENGTH_LONG).show();
			return false;
		}
        // For example, "0" passes Q_NonNegativeNum but fails Q_PositiveNum, while "-3" fails both.
        switch (otazka.getType()) {
	        case Q_Num:
	        	return true;
	        case Q_NonNegativeNum:
	        	if (value < 0) {
	        		myToast.setText(R.string.number_must_be_non_negative);
					myToast.show();
					return false;
	        	}
	        	return true;
	        case Q_PositiveNum:
	        	if (value <= 0) {
	        		myToast.setText(R.string.number_must_be_positive);
	        		myToast.show();
	        		return false;
	        	}
	        	return true;
	        // Any other question type throws, because this fragment is only meant for the three
	        // numeric types.
	        default:
				throw new RuntimeException("chybny typ otazky");
        }
		
	}

	@Override
	public List<ResultPojo> getResult() {
		List<ResultPojo> results = new LinkedList<ResultPojo>();
		// This always returns exactly one result, holding the raw field text, even when that text
		// is empty or not a number.
		results.add(new ResultPojo(otazka.getId(), text.getText().toString()));
        return results;
	}

}
