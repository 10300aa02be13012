/*
 * Builds a label and a signed-number field for each option, and records them in fields in screen
 * order. Saved results are put back into the field whose tag is the option id. This happens before
 * the shared TextWatcher is attached, so restoring does not rewrite results. After that, each edit
 * rewrites otazka's results and calls answerChanged. isValid parses every filled field, and for
 * Q_MatrixProc it also checks each value's range and the total.
 */
package cz.lanvonix.app.fragment.question;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * One number field per option. Q_MatrixProc takes percentages: each from 0 to 100 and together
 * 100. A filled row gives a result keyed by the option's id with the number as its value.
 */
public class QuestionMatrixNumFragment extends QuestionDetailFragment {

	/**
	 * Insertion order keeps validation and results in the order the options are shown.
	 */
	protected Map<OptionPojo, EditText> fields = new LinkedHashMap<OptionPojo, EditText>();

	@Override
	protected void addQuestionView(LayoutInflater inflater, ViewGroup v) {
		v = (ViewGroup) inflater.inflate(R.layout.question_matrix_num, v, true);
		v = (ViewGroup) v.findViewById(R.id.question_input_container);
		// The map is cleared so that a re-created view holds no fields from the previous one.
		fields.clear();

		TextWatcher watcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				otazka.setResults(getResult());
				answerChanged(otazka);
			}
		};

		for (OptionPojo option : otazka.getOptions()) {
			TextView tv = new TextView(getActivity());
			tv.setText(option.getFullText());
			tv.setTextColor(getActivity().getResources().getColor(R.color.grey));
			v.addView(tv);
			// Layout params exist only after addView. The cast assumes the container is a
			// LinearLayout.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
			// The margins are raw pixels, not density-scaled.
			lp.rightMargin = 40;
			lp.topMargin = 30;

			EditText edit = new EditText(getActivity());
			// The signed flag permits a minus sign. For Q_MatrixProc, isValid then rejects
			// negative values.
			edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
			// podle klice vysledku se pole najde pri obnoveni
			edit.setTag(String.valueOf(option.getOptionId()));
			edit.setOnEditorActionListener(new KeyboardHideListener(getActivity(), edit));
			v.addView(edit);
			fields.put(option, edit);
		}

		// obnoveni podle klice; watcher se pridava az potom
		if (otazka.getResults() != null) {
			for (ResultPojo result : otazka.getResults()) {
				// The result key is String.valueOf(optionId), which matches the tag set above. The
				// labels carry no tag, so only fields are found.
				EditText edit = (EditText) v.findViewWithTag(result.getKey());
				if (edit != null) {
					edit.setText(result.getVal());
				}
			}
		}
		// The watcher is attached last so that setText during restore does not fire it.
		for (EditText edit : fields.values()) {
			edit.addTextChangedListener(watcher);
		}
	}

	/**
	 * Shows the toast text only when the caller asked for warnings.
	 */
	protected void warning(boolean showWarning, int text) {
		if (showWarning) {
			myToast.setText(text);
			myToast.show();
		}
	}

	@Override
	protected boolean isValid(boolean showWarning) {
		boolean proc = otazka.getType() == QuestionPojo.Type.Q_MatrixProc;
		boolean filled = false;
		long sum = 0;
		for (EditText edit : fields.values()) {
			String text = edit.getText().toString();
			if (text.length() == 0) {
				// For a required question every row must be filled. Otherwise empty rows are
				// skipped and add nothing to the sum.
				if (otazka.isRequired()) {
					if (showWarning) requiredWarning();
					return false;
				}
				continue;
			}
			long value;
			try {
				// Input such as "-" alone or a number beyond the long range fails here as a wrong
				// format.
				value = Long.parseLong(text);
			} catch (NumberFormatException e) {
				warning(showWarning, R.string.wrong_number_format);
				return false;
			}
			if (proc && (value < 0 || value > 100)) {
				warning(showWarning, R.string.number_must_be_from_0_to_100);
				return false;
			}
			sum += value;
			filled = true;
		}
		// The sum check runs only when some field is filled. For example, 30, 30 and 40 pass; 50
		// and 60 fail; all empty passes when not required.
		if (proc && filled && sum != 100) {
			warning(showWarning, R.string.sum_must_bee_100_percent);
			return false;
		}
		return true;
	}

	@Override
	public List<ResultPojo> getResult() {
		List<ResultPojo> results = new LinkedList<ResultPojo>();
		for (Map.Entry<OptionPojo, EditText> entry : fields.entrySet()) {
			String text = entry.getValue().getText().toString();
			if (text.length() > 0) {
				// The value is the raw text, not the parsed number, so "007" is stored as typed.
				results.add(new ResultPojo(otazka.getId(), entry.getKey().getOptionId(), text));
			}
		}
		return results;
	}

}
