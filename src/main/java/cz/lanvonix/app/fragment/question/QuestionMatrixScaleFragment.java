/*
 * Builds a grid question in which each option is a labelled row of radio buttons, one button per
 * column, and reports the checked column of each row as the answer. Every row's RadioGroup is
 * stored in radioGroups, keyed by its option; isValid and getResult both walk that map. Any check
 * change rebuilds the full result list and passes it to answerChanged. Saved results are applied
 * after all rows exist, through checkSavedButton. For the Q_MatrixScale type the rows are styled
 * as horizontal segmented bars; other types keep plain radio circles.
 */
package cz.lanvonix.app.fragment.question;

import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cz.lanvonix.app.R;
import cz.lanvonix.app.provider.entities.ColumnPojo;
import cz.lanvonix.app.provider.entities.OptionPojo;
import cz.lanvonix.app.provider.entities.QuestionPojo;
import cz.lanvonix.app.provider.entities.ResultPojo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QuestionMatrixScaleFragment extends QuestionDetailFragment {
	private final String LOG_TAG = "QuestionDiffFragment"; 
	// hashMapa na vnorene RadioGroup
	// klicem jsou datove objekty otazky, tedy OptionPojo-y
	protected HashMap<OptionPojo, RadioGroup> radioGroups = new HashMap<OptionPojo, RadioGroup>();
	
	@Override
	protected void addQuestionView(LayoutInflater inflater, ViewGroup v) {
		v =(ViewGroup) inflater.inflate(R.layout.question_matrix_seekbar, v, true);
		// Labels and groups go into the inner container found in the inflated layout, not into the
		// parent that was passed in.
		v = (ViewGroup) v.findViewById(R.id.question_input_container);
		for (final OptionPojo option : otazka.getOptions()) {
			final TextView tv = new TextView(getActivity());
			tv.setText(option.getFullText());
			tv.setTextColor(getActivity().getResources().getColor(R.color.grey));
			v.addView(tv);
			
			// The cast relies on the container being a LinearLayout, so the label receives
			// LinearLayout params from addView. These margins are raw pixels, unlike minHeight,
			// which converts 27 dp for the screen density.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
			layoutParams.rightMargin = 40;
			layoutParams.topMargin = 30;

			final RadioGroup radioGroup = new RadioGroup(getActivity());
			v.addView(radioGroup);
			// Because this is a HashMap, isValid and getResult visit rows in hash order, not in
			// option order.
			radioGroups.put(option, radioGroup);

			int minWidth = this.getMinWidthForSegmentedRadio(this.otazka.getColumns()); 
			int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, getResources().getDisplayMetrics());

			for (final ColumnPojo column : otazka.getColumns()) {
				RadioButton radio = new RadioButton(getActivity());
				radio.setText(column.getText());
				// Only Q_MatrixScale gets the segmented look of centred text with no radio circle.
				// Other types keep the default circles in a RadioGroup's default vertical layout.
				if (otazka.getType() == QuestionPojo.Type.Q_MatrixScale) {
					radio.setGravity(Gravity.CENTER);
					radio.setButtonDrawable(android.R.color.transparent);
					radio.setMinimumHeight(minHeight);
					radio.setMinimumWidth(minWidth);
				}
				// The column id is kept as a String tag, and getResult reads it back as the answer
				// value for the row.
				radio.setTag(String.valueOf(column.getColumnId()));
				radioGroup.addView(radio);
			}
			if (otazka.getType() == QuestionPojo.Type.Q_MatrixScale) {
				radioGroup.setOrientation(RadioGroup.HORIZONTAL);
				radioGroupToSegmentedRadioGroup(radioGroup);
			}
			// Any change in any row recomputes the answers for all rows, not just the row that
			// changed.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					otazka.setResults(getResult());
					answerChanged(otazka);
				}
			});
		}

		//nastaveni hodnot
		try {
			// If restoring fails, the error is logged and the remaining saved results are skipped,
			// but the rows already built stay in place.
			if (otazka.getResults() != null) {
				for (final ResultPojo result: otazka.getResults()) {
					// Checking a button also fires the listener above.
					checkSavedButton(radioGroups, result);
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, " ERROR WHEN SETTING RESULT", e);
		}
        
	}
	
	@Override
	protected boolean isValid(boolean showWarning) {
		int radioButtonID;
		final Iterator<Map.Entry<OptionPojo, RadioGroup>> iterator = radioGroups.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<OptionPojo, RadioGroup> pairs = iterator.next();
			RadioGroup radioGroup = pairs.getValue();
	        radioButtonID = radioGroup.getCheckedRadioButtonId();
	        // For a required question, a single unchecked row fails validation. For example, with
	        // three rows and only two answered, the method returns false.
	        if (otazka.isRequired() && radioButtonID == -1) {
	        	if (showWarning) requiredWarning();
	        	return false;
	        }
	    }
		return true;
	}

	@Override
	public List<ResultPojo> getResult() {
		List<ResultPojo> results = new LinkedList<ResultPojo>();
		final Iterator<Map.Entry<OptionPojo, RadioGroup>> it = radioGroups.entrySet().iterator();
		while (it.hasNext()) {
	        Map.Entry<OptionPojo, RadioGroup> pairs = it.next();
	        OptionPojo option = pairs.getKey();
	        RadioGroup radioGroup = pairs.getValue();
	        int radioButtonID = radioGroup.getCheckedRadioButtonId();
	        // Unanswered rows add no entry, so with two of three rows checked the list holds two
	        // results, each made of question id, option id and column id.
	        if (radioButtonID != -1) {
	        	RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioButtonID);
	        	String columnId = (String) radioButton.getTag();
	        	results.add(new ResultPojo(otazka.getId(), option.getOptionId(), columnId));
	        }
		}
        return results;
	}
}
