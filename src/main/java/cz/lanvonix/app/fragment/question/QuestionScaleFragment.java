/*
 * Presents a single-choice question as one segmented bar, with one centred button per option. Each
 * button is tagged with its OptionPojo, and the answer stored is that option's text. A saved
 * answer is restored by matching its text against the option texts. Any check change rebuilds the
 * result and calls answerChanged.
 */
package cz.lanvonix.app.fragment.question;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cz.lanvonix.app.R;
import cz.lanvonix.app.provider.entities.OptionPojo;
import cz.lanvonix.app.provider.entities.ResultPojo;

import java.util.LinkedList;
import java.util.List;

public class QuestionScaleFragment extends QuestionDetailFragment {

	//promenne urcene pro pomoc pri generovani GUI
	protected RadioGroup radioGroup;

	@Override
	protected void addQuestionView(LayoutInflater inflater, ViewGroup v) {
		v = (ViewGroup) inflater.inflate(R.layout.question_seekbar, v, true);
        radioGroup = (RadioGroup) v.findViewById(R.id.segmented_radio_group);
 		
		final List<OptionPojo> options = otazka.getOptions();
		
		// The width is computed once from all options, and every button uses it, so the segments
		// are at least equally wide.
		int minWidth = this.getMinWidthForSegmentedRadio(options); 
		int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, getResources().getDisplayMetrics());

		for (final OptionPojo option : options) {
			RadioButton radio = new RadioButton(getActivity());
			radio.setText(option.getText());
			radio.setMinimumHeight(minHeight);
			radio.setMinimumWidth(minWidth);
            radio.setGravity(Gravity.CENTER);
            radio.setButtonDrawable(android.R.color.transparent);
            // The OptionPojo tag lets getResult turn the checked button back into its option, and
            // lets the restore code find a button through findViewWithTag.
            radio.setTag(option);
			radioGroup.addView(radio);
		}

		radioGroupToSegmentedRadioGroup(radioGroup);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				otazka.setResults(getResult());
				answerChanged(otazka);
			}
		});
		
		// With no saved answer, nothing is checked, and isValid will fail if the question is
		// required.
		if ((otazka.getResults() == null) || (otazka.getResults().size() == 0)) {
			return; //pokud neni v otazce vysledek, tedy nejsou nastavene zadne buttony a tento kod skonci
		}
		//nastaveni hodnot
		final ResultPojo result = otazka.getResults().get(0);
		final String text = result.getText(); //ze ctene hodnoty se muze pouzit pouze text, aby se dalo spravne ziskat OptionPojo z dat otazky
		// The first option whose text equals the saved text is checked, so if two options share a
		// text, the earlier one wins. Checking it also fires the listener above.
		for (int i = 0; i < options.size(); i++) {
			final OptionPojo option = options.get(i);
			if (text.equals(option.getText())) {
		        final RadioButton radio = (RadioButton) radioGroup.findViewWithTag(option);
		        radio.setChecked(true);
		        break;
			}
		}
	}
	
	@Override
	protected boolean isValid(boolean showWarning) {
        final int radioButtonID = radioGroup.getCheckedRadioButtonId();
        
        if (otazka.isRequired() && radioButtonID == -1) {
        	if (showWarning) requiredWarning();
        	return false;
        }
        return true;
	}

	@Override
	public List<ResultPojo> getResult() {
		List<ResultPojo> results = new LinkedList<ResultPojo>();
		int radioButtonID = radioGroup.getCheckedRadioButtonId();
		// With nothing checked, the list is empty. Otherwise it holds one result carrying the
		// option's text, not its id.
		if (radioButtonID != -1) {
        	RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioButtonID);
        	//funguje pouze u Q_Scale (kdyz se tag nastavi na OptionPojo)
        	OptionPojo option = (OptionPojo) radioButton.getTag();
        	results.add(new ResultPojo(otazka.getId(), option.getText()));
        }
        return results;
	}
}
