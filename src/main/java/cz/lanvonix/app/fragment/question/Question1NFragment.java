/*
 * Shows a single-choice question as radio buttons, one per option, and keeps the question's
 * results in step with the selection. Buttons get ids 1 to n in option order and carry their
 * option text as a tag. For Q_1Ne, an extra "other" button gets id n+1 and reveals a free-text
 * field. For Q_1Nm, options with a file get a link that opens it. Each selection change, and each
 * time the field loses focus, writes getResult into otazka and calls answerChanged.
 */
package cz.lanvonix.app.fragment.question;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cz.lanvonix.app.KeyboardHideListener;
import cz.lanvonix.app.R;
import cz.lanvonix.app.provider.entities.OptionPojo;
import cz.lanvonix.app.provider.entities.QuestionPojo;
import cz.lanvonix.app.provider.entities.ResultPojo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Question1NFragment extends QuestionDetailFragment {

	protected RadioGroup rGroup;
	/**
	 * Maps every radio button to its option, including the option made up for "other";
	 * getSelectedOption reads this map.
	 */
	protected Map<RadioButton, OptionPojo> buttons;
	protected EditText editText;

	@Override
	protected void addQuestionView(LayoutInflater inflater, ViewGroup v) {

		ViewGroup viewGroup = (ViewGroup) inflater.inflate(
				R.layout.question_1n, v, true);
		rGroup = (RadioGroup) v.findViewById(R.id.radiobuttons);

		buttons = new HashMap<RadioButton, OptionPojo>();
		int index = 0;

		RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.MATCH_PARENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		
		for (OptionPojo option : otazka.getOptions()) {
			RadioButton radio = new RadioButton(getActivity());
			// Only radio buttons advance index, not the file links, so ids stay 1 to n even when
			// links sit between the buttons.
			radio.setId(++index);
			radio.setText(option.getFullText());			
			radio.setTextColor(getActivity().getResources().getColor(R.color.grey));
			// The tag lets a stored result be matched back to its button by text when the answer
			// is restored.
			radio.setTag(option.getText());

			radio.setLayoutParams(radioParams);
			rGroup.addView(radio);
			buttons.put(radio, option);

			// pokud jde o obrazek pridam odkaz
			if (otazka.getType() == QuestionPojo.Type.Q_1Nm) {
				String fileUri = option.getFileUrl();
				if (fileUri != null && fileUri.length() > 0) {
					TextView showFile = new TextView(getActivity());
					showFile.setText(getActivity().getString(
							R.string.show_file));
					showFile.setOnClickListener(new MediaListenerImpl(option));

					RadioGroup.LayoutParams mediaItemParams = new RadioGroup.LayoutParams(
							RadioGroup.LayoutParams.WRAP_CONTENT,
							RadioGroup.LayoutParams.WRAP_CONTENT);
					// These margins are in pixels and indent the link under its option.
					mediaItemParams.leftMargin = 60;
					mediaItemParams.topMargin = 25;
					mediaItemParams.bottomMargin = 25;

					showFile.setLayoutParams(mediaItemParams);
					rGroup.addView(showFile);
				}
			}
		}
		
		RadioButton otherRadio = null;
		ViewGroup questionInutContainer =  (ViewGroup) viewGroup.findViewById(R.id.question_input_container);
		if (otazka.getType() == QuestionPojo.Type.Q_1Ne) {
			editText = new EditText(getActivity());
			// INVISIBLE keeps the field's space in the layout while hidden, so showing it later
			// does not shift the views.
			editText.setVisibility(View.INVISIBLE);
			editText.setOnEditorActionListener(new KeyboardHideListener(this.getActivity(), editText));
			questionInutContainer.addView(editText);
			editText.setOnFocusChangeListener( new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Losing focus is when typed text gets saved, because typing alone triggers no
					// result update.
					if (!hasFocus) {
						otazka.setResults(getResult());
						answerChanged(otazka);									
					}
				}
			});

			otherRadio = new RadioButton(getActivity());
			
			OptionPojo otherOption = new OptionPojo(); 
			// The other option is recognised by its text equal to getOtherLabel; isValid and
			// getResult compare against that label.
			otherOption.setText(getOtherLabel(otazka));
			buttons.put(otherRadio, otherOption);
			otherRadio.setId(++index);			
			otherRadio.setText(getOtherLabel(otazka));

			otherRadio.setLayoutParams(radioParams);
			otherRadio.setTextColor(getActivity().getResources().getColor(R.color.grey));
			rGroup.addView(otherRadio);			
		}
		
		rGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (editText != null) {
					// Ids above the option count can only be the other button. For example, with 3
					// options the other button is 4, which shows the field and focuses it.
					if (checkedId > otazka.getOptions().size()) {
						editText.setVisibility(View.VISIBLE);
						editText.requestFocus();
					} else {
						editText.setVisibility(View.INVISIBLE);
						// Leaving "other" clears the typed text, so an old entry is not saved or
						// restored later.
						editText.setText("");	
					}
				}
				
				otazka.setResults( getResult() );
				answerChanged(otazka);
			}
		});

		// Only the first stored result is restored. A result whose text matches no option tag is
		// taken as the free text of "other", which only Q_1Ne has. Checking a button here fires
		// the change listener, so answerChanged also runs, with the saved text already back.
		if(otazka.getResults() != null && otazka.getResults().size() > 0) {
			ResultPojo result = otazka.getResults().get(0);
			RadioButton radio = (RadioButton) rGroup.findViewWithTag(result.getText());
			if (radio != null) {
				radio.setChecked(true);
			}
			else if (otazka.getType() == QuestionPojo.Type.Q_1Ne){
				editText.setVisibility(View.VISIBLE);
				editText.setText(result.getText());
				otherRadio.setChecked(true);
			}
		}
	}

	protected OptionPojo getSelectedOption() {

		// RadioGroup keeps at most one of its buttons checked, so the first checked entry is the
		// only one. Null means nothing is chosen.
		Iterator<Map.Entry<RadioButton, OptionPojo>> it = buttons.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<RadioButton, OptionPojo> pairs = it.next();
			if (pairs.getKey().isChecked()) {
				return pairs.getValue();
			}
		}
		return null;
	}

	@Override
	protected boolean isValid(boolean showWarning) {
		OptionPojo option = getSelectedOption();
		boolean valid = true;
		// An empty "other" text is invalid even when the question is not required.
		if ((option != null)
				&& (option.getText().equals(getOtherLabel(otazka)))
				&& (editText.getText().toString().length() == 0)) {
			if (showWarning) {
				myToast.setText(R.string.other_option_cannot_be_empty);
				myToast.show();
			}
			valid = false;
		} else if (otazka.isRequired() && option == null) {
			if (showWarning) {
				requiredWarning();
			}
			valid = false;
		}
		return valid;
	}

	@Override
	public List<ResultPojo> getResult() {

		// With nothing selected an empty list is returned, not null.
		List<ResultPojo> results = new LinkedList<ResultPojo>();
		OptionPojo option = getSelectedOption();
		if (option != null) {
			String text = option.getText();			
			if (text.equals(getOtherLabel(otazka))) {
				// The label is swapped for the typed text. For example, choosing other and typing
				// "blue" yields a result with text "blue".
				text = editText.getText().toString();
			}
			results.add(new ResultPojo(otazka.getId(), text));
		}

		return results;
	}

	/**
	 * Each link holds its own option, so one listener class serves every option that has a file.
	 */
	protected class MediaListenerImpl implements View.OnClickListener {

		protected OptionPojo option;

		public MediaListenerImpl(OptionPojo option) {
			this.option = option;
		}

		@Override
		public void onClick(View v) {
			showMedia(option);
		}

		protected void showMedia(OptionPojo option) {

			// The link target is the image root string followed directly by the option's file
			// path, with no separator added.
			Uri uri = Uri.parse(getString(R.string.api_imageroot)
					+ option.getFileUrl());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

}
