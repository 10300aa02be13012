/*
 * Builds one check box per option and, for type Q_MNe, an "other" box with a text field that is
 * visible only while that box is checked. A shared listener rewrites otazka's results from
 * getResult and calls answerChanged on every check change. The text field does the same when it
 * loses focus. Saved results are restored by finding the box tagged with each result's text, and
 * texts that match no tag go to the other field. isValid checks the other text, then required,
 * then min and max against the checked count.
 */
package cz.lanvonix.app.fragment.question;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cz.lanvonix.app.KeyboardHideListener;
import cz.lanvonix.app.R;
import cz.lanvonix.app.provider.entities.OptionPojo;
import cz.lanvonix.app.provider.entities.QuestionPojo;
import cz.lanvonix.app.provider.entities.ResultPojo;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Multiple choice: a check box per option. Type Q_MNe adds a free-text "other" box. Each checked
 * box gives one result holding the option's text (or the typed text for "other").
 */
public class QuestionMNFragment extends QuestionDetailFragment {

	// poradi jako na obrazovce
	protected Map<CheckBox, OptionPojo> boxes;
	/**
	 * Stays null unless the type is Q_MNe, and editText likewise. Code that uses editText first
	 * checks otherBox.
	 */
	protected CheckBox otherBox;
	protected EditText editText;

	@Override
	protected void addQuestionView(LayoutInflater inflater, ViewGroup v) {
		v = (ViewGroup) inflater.inflate(R.layout.question_mn, v, true);
		ViewGroup container = (ViewGroup) v.findViewById(R.id.question_input_container);

		// One listener serves every box. Only the box that is otherBox also toggles the text
		// field.
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView == otherBox) {
					editText.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
					if (isChecked) {
						editText.requestFocus();
					}
				}
				otazka.setResults(getResult());
				answerChanged(otazka);
			}
		};

		// Insertion order keeps results in screen order. boxes is only created here, so
		// getCheckedCount and getResult need addQuestionView to have run first.
		boxes = new LinkedHashMap<CheckBox, OptionPojo>();
		for (OptionPojo option : otazka.getOptions()) {
			CheckBox box = new CheckBox(getActivity());
			box.setText(option.getFullText());
			box.setTextColor(getActivity().getResources().getColor(R.color.grey));
			// podle textu se pri obnoveni najde zaskrtnuta moznost
			box.setTag(option.getText());
			box.setOnCheckedChangeListener(listener);
			container.addView(box);
			boxes.put(box, option);
		}

		if (otazka.getType() == QuestionPojo.Type.Q_MNe) {
			otherBox = new CheckBox(getActivity());
			otherBox.setText(getOtherLabel(otazka));
			otherBox.setTextColor(getActivity().getResources().getColor(R.color.grey));
			otherBox.setOnCheckedChangeListener(listener);
			container.addView(otherBox);

			editText = new EditText(getActivity());
			// INVISIBLE keeps the field's space in the layout while it is hidden.
			editText.setVisibility(View.INVISIBLE);
			editText.setOnEditorActionListener(new KeyboardHideListener(getActivity(), editText));
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Typing alone does not update results; they catch up with the text when focus
					// leaves or a box changes.
					if (!hasFocus) {
						otazka.setResults(getResult());
						answerChanged(otazka);
					}
				}
			});
			container.addView(editText);
		}

		// Obnoveni: kazdy vysledek zaskrtne svou moznost; text, ktery neni mezi moznostmi, je
		// odpoved "jine". Zaskrtnuti prepisuje otazka.results, proto se cte puvodni seznam.
		List<ResultPojo> saved = otazka.getResults();
		if (saved != null) {
			for (ResultPojo result : saved) {
				// A match is by equals on the tag, which is the option's text. The unlabelled
				// other box and the text field never match.
				View box = container.findViewWithTag(result.getText());
				if (box instanceof CheckBox) {
					((CheckBox) box).setChecked(true);
				} else if (otherBox != null) {
					// The text is set before checking the box because the check listener calls
					// getResult, which reads the field. For saved results "A" and "x" with options
					// A and B, box A is checked and "x" goes to the other field. If several
					// results are unmatched, the last one wins.
					editText.setText(result.getText());
					otherBox.setChecked(true);
				}
			}
		}
	}

	protected int getCheckedCount() {
		// A checked other box counts as one selection.
		int count = (otherBox != null && otherBox.isChecked()) ? 1 : 0;
		for (CheckBox box : boxes.keySet()) {
			if (box.isChecked()) {
				count++;
			}
		}
		return count;
	}

	@Override
	protected boolean isValid(boolean showWarning) {
		int count = getCheckedCount();
		Long min = otazka.getMin();
		Long max = otazka.getMax();
		String warning = null;
		// Only the first failing check reports: empty other text, then required, then min, then
		// max. A null or zero min or max means no limit. For example, min 2 with one box checked
		// gives the plural warning for 2.
		if (otherBox != null && otherBox.isChecked() && editText.getText().toString().length() == 0) {
			warning = getString(R.string.other_option_cannot_be_empty);
		} else if (otazka.isRequired() && count == 0) {
			// The required case shows requiredWarning instead of the toast and returns at once.
			if (showWarning) requiredWarning();
			return false;
		} else if (min != null && min > 0 && count < min) {
			warning = getResources().getQuantityString(R.plurals.you_must_select_at_least, min.intValue(), min.intValue());
		} else if (max != null && max > 0 && count > max) {
			warning = getResources().getQuantityString(R.plurals.you_must_select_at_max, max.intValue(), max.intValue());
		}
		if (warning != null && showWarning) {
			myToast.setText(warning);
			myToast.show();
		}
		return warning == null;
	}

	@Override
	public List<ResultPojo> getResult() {
		List<ResultPojo> results = new LinkedList<ResultPojo>();
		for (Map.Entry<CheckBox, OptionPojo> entry : boxes.entrySet()) {
			if (entry.getKey().isChecked()) {
				// A result holds the option's text, the same value used as the box tag, not its
				// full text.
				results.add(new ResultPojo(otazka.getId(), entry.getValue().getText()));
			}
		}
		if (otherBox != null && otherBox.isChecked()) {
			// The other answer is stored exactly as typed, even when it is empty.
			results.add(new ResultPojo(otazka.getId(), editText.getText().toString()));
		}
		return results;
	}

}
