/*
 * Renders a scale question in which each option has its own row: a start label, a horizontal
 * segmented radio group with one button per label of the option's scale type, and an end label.
 * The groups are kept in a map keyed by option and are refilled from any saved results. A check
 * change in any group writes the current results back into the question and refreshes the
 * navigation controls. When the question is required, validation demands a selection in every
 * group. The result holds one entry per checked group, pairing the option id with the chosen
 * label.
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
import cz.lanvonix.app.provider.entities.OptionPojo;
import cz.lanvonix.app.provider.entities.ResultPojo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;

public class QuestionDiffFragment extends QuestionDetailFragment {
   
   private final String LOG_TAG = "QuestionDiffFragment";

   /**
    * Filled while the views are built. HashMap iteration order is not the display order, so
    * validation and the result list walk the rows in no fixed order.
    */
   protected HashMap<OptionPojo, RadioGroup> radioGroups; 

   public QuestionDiffFragment() {
      radioGroups = new HashMap<OptionPojo, RadioGroup>();
   }

   @Override
   protected void addQuestionView(LayoutInflater inflater, ViewGroup container) {
      ViewGroup questionView = (ViewGroup) inflater.inflate(R.layout.question_diff, container, true);

      ViewGroup viewGroup = (ViewGroup) questionView.findViewById(R.id.question_input_container);
      for (OptionPojo option: otazka.getOptions()) {
         TextView text = new TextView(getActivity());
         text.setText(option.getText());
         text.setTextColor(getActivity().getResources().getColor(R.color.grey)); 
         viewGroup.addView(text);
         // The cast relies on the input container being a LinearLayout, whose addView gives the
         // child LinearLayout params; the margins are changed on the params already attached.
         LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) text.getLayoutParams();
         lp.rightMargin = 40;
         lp.topMargin = 30;

         RadioGroup radioGroup = new RadioGroup(getActivity());
         radioGroup.setOrientation(RadioGroup.HORIZONTAL);
         this.radioGroups.put(option, radioGroup);
         radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
               // Writes the answers back into the question immediately, so label and arrow logic
               // that reads otazka sees the new selection.
               otazka.setResults(getResult());
               answerChanged(otazka);  
            }
         });
   
         viewGroup.addView(radioGroup);
         // nastavit minimalni sirku podle rodice
         // Zjisti sirku rodice minus zadany rodicu
         int minWidth = this.getMinWidthForSegmentedRadio(Arrays.asList(option.getScaleType().getLabels())) ;
         int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, getResources().getDisplayMetrics());
         for (String label: option.getScaleType().getLabels()) {
            RadioButton radio = new RadioButton(getActivity());
            radio.setText(label);
            radio.setMinimumHeight(minHeight);
            radio.setMinimumWidth(minWidth);
            radio.setGravity(Gravity.CENTER);
            // A transparent button drawable hides the radio circle, leaving only the segment
            // background and the text.
            radio.setButtonDrawable(android.R.color.transparent);
            // The label doubles as the tag, which checkSavedButton matches against saved values
            // and getResult returns as the answer.
            radio.setTag(label);
            radioGroup.addView(radio);
            
         }
         this.radioGroupToSegmentedRadioGroup(radioGroup);

         TextView toValue= new TextView(getActivity());
         toValue.setText(option.getNonText());
         toValue.setTextColor(getActivity().getResources().getColor(R.color.grey)); 
         viewGroup.addView(toValue);
         toValue.setGravity(Gravity.RIGHT);
         LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) toValue.getLayoutParams();
         lp2.rightMargin = 40;
   }
         
      // set result
      try {
         if (otazka.getResults() != null) {
            for (ResultPojo result : otazka.getResults()) {
               checkSavedButton(radioGroups, result);
            }
         }
      } catch (Exception e) {
         Log.e(LOG_TAG," ERROR WHEN SETTING RESULT", e);
      }
   }
   
  

   @Override
   protected boolean isValid(boolean showWarning) {
      boolean valid=true;
      Iterator<Entry<OptionPojo, RadioGroup>> it = this.radioGroups.entrySet().iterator();
      while (it.hasNext()) {
         Entry<OptionPojo, RadioGroup> pairs = it.next();
         RadioGroup radioGroup= pairs.getValue();
         int radioButtonID = radioGroup.getCheckedRadioButtonId();          
         // Optional questions always pass. For required ones, the loop stops at the first
         // unchecked group, so the toast is shown at most once per call.
         if (otazka.isRequired() && radioButtonID == -1) {
            if (showWarning) requiredWarning();
            valid=false;
            break;
         } 
      }
      return valid;
   }

   @Override
   public List<ResultPojo> getResult() {
     List<ResultPojo> results = new LinkedList<ResultPojo>();
     Iterator<Entry<OptionPojo, RadioGroup>> it = this.radioGroups.entrySet().iterator();
     while (it.hasNext()) {
        Entry<OptionPojo, RadioGroup> pairs = it.next();
        OptionPojo option = pairs.getKey();
        RadioGroup radioGroup= pairs.getValue();
        int radioButtonID = radioGroup.getCheckedRadioButtonId();          
        // Unchecked groups, where the id is -1, add nothing, so an optional question can return
        // fewer entries than it has options, or an empty list.
        if (radioButtonID != -1) {
            RadioButton radioButton =
              (RadioButton) radioGroup.findViewById(radioButtonID);
            String label = (String) radioButton.getTag();
            results.add(new ResultPojo(otazka.getId(),option.getOptionId(), label));
        }
     }
     return results;
   }
   

}
