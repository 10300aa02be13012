/*
 * Builds the shared question screen that a factory hands out for each question type, with concrete
 * subclasses supplying the answer widgets, validation and result list. The question travels in the
 * fragment arguments and is read back in onCreateView. That method picks a layout by display size,
 * lets the subclass add its inputs, renders the optional pre and post HTML, and wires the menu,
 * submenu and next controls. Subclasses report changes through answerChanged, which keeps the next
 * label and arrow current. The answers leave either as an OK result when the activity finishes on
 * next, or are written back into the question on detach.
 */
package cz.lanvonix.app.fragment.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cz.lanvonix.app.QuestionDetailActivity;
import cz.lanvonix.app.R;
import cz.lanvonix.app.provider.entities.OptionPojo;
import cz.lanvonix.app.provider.entities.QuestionPojo;
import cz.lanvonix.app.provider.entities.ResultPojo;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class QuestionDetailFragment extends Fragment {

   /**
    * Question being shown; reassigned from the arguments in every onCreateView and read by the
    * subclasses when they build views and results.
    */
   protected QuestionPojo otazka;
   public enum QuestionDetailFragmentResultCanceled {BACK_TO_FIRST, BACK_TO_LIST, BACK_TO_PREVIOUS};

   protected Button nextQuestion;
   protected Toast myToast;
   /**
    * Kept as a field so one toast is created per view and reused by requiredWarning; repeated
    * warnings change its text instead of stacking new toasts.
    */
   protected TextView questionText; 
   /**
    * May be null because the inflated layout need not contain the arrow, so every use checks it
    * first.
    */
   protected ImageView nextQuestionArrow;

   /**
    * Maps each question type to the subclass that renders it; several types share one subclass,
    * and any type not listed throws a RuntimeException. The question is stored under "QUESTION",
    * the key onCreateView reads, and the instance is retained across configuration changes.
    */
   public static final QuestionDetailFragment factory(QuestionPojo question) {
      QuestionDetailFragment questionDetail;
      switch (question.getType()) {
         case Q_1N:
         case Q_1Ns:
         case Q_1Ne:
         case Q_1Nm:
            questionDetail = new Question1NFragment();
            break;
         case Q_Mn: case Q_MNe: 
            questionDetail = new QuestionMNFragment();
            break;
         case Q_SText: case Q_LText:
            questionDetail = new QuestionTextFragment();
           break;
         case Q_Num: case Q_NonNegativeNum: case Q_PositiveNum:
            questionDetail = new QuestionNumFragment();
            break;
         case Q_Diff: questionDetail = new QuestionDiffFragment();
            break;
         case Q_Scale: questionDetail = new QuestionScaleFragment();
            break;
         case Q_MatrixScale: case Q_MatrixUser:
            questionDetail = new QuestionMatrixScaleFragment();
            break;
         case Q_Ord: 
            questionDetail = new QuestionOrdFragment();
            break;
         case Q_File: 
            questionDetail = new QuestionFileFragment();
            break;
         case Q_MatrixProc:  case Q_MatrixNum:
            questionDetail = new QuestionMatrixNumFragment();
            break;
          
         default: 
            throw new RuntimeException("Nepodporovany typ otazky: " + question.getType().toString());
      }
      
      // pridani otazky
      Bundle args = new Bundle();
      args.putSerializable("QUESTION", question);
      questionDetail.setArguments(args);
      questionDetail.setRetainInstance(true);
      return questionDetail;
   }

   protected abstract void addQuestionView(LayoutInflater inflater, ViewGroup container);
   protected abstract boolean isValid(boolean showWarning);

   /**
    * Returns the width each segment gets when the screen width, less 20sp of padding on each side,
    * is split evenly. Wider screens lose another 50 px. For example, a 720 px display with padding
    * of 40 px gives 640, then 590, which over 5 labels is 118 px.
    */
   protected int getMinWidthForSegmentedRadio(Collection<?> colection) {
      Display display = getActivity().getWindowManager().getDefaultDisplay();
      int widthOfDisplay = display.getWidth();
      int sirkaPaddingu = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
      int sirkaRodice = widthOfDisplay - (2 * sirkaPaddingu);
      if (widthOfDisplay > 600) // zmensim
      {
         sirkaRodice = sirkaRodice - 50;
      }
      return sirkaRodice / colection.size();
   }

   /**
    * Shows "send" only when no next question id exists (null or 0) and the question already holds
    * at least one result; every other case, including an unanswered last question, shows "next".
    */
   protected void setNextLabelByQuestion(QuestionPojo question) {
      // nastavim nadpis dalsi/odeslat v zavislosti na tom jestli je to posledni otazka
      if (nextQuestion != null) {
         List<ResultPojo> result = question.getResults();
         Long nextId = question.computeNextQuestionId();
         if ((nextId == null || nextId == 0) && result != null
            && result.size() > 0) {
            nextQuestion.setText(R.string.send);
         } else {
            nextQuestion.setText(R.string.next_question);
         }

      }

   }

   /**
    * Expects at least one child. The first child gets the left background, the last gets the right
    * one, and every child in between gets the middle one. With a single child, the right
    * background overwrites the left.
    */
   protected void radioGroupToSegmentedRadioGroup(RadioGroup radioGroup) {
      int count = radioGroup.getChildCount();
      radioGroup.getChildAt(0).setBackgroundResource(R.drawable.segment_radio_left);
      for (int i = 1; i < count - 1; i++) {
         radioGroup.getChildAt(i).setBackgroundResource(R.drawable.segment_radio_middle);
      }
      radioGroup.getChildAt(count - 1).setBackgroundResource(R.drawable.segment_radio_right);
   }

   /**
    * Hides the arrow when the answer fails validation or there is no next question id. isValid is
    * called with false so that redrawing never shows the required toast.
    */
   protected void redrawRightArrow() {
      if (nextQuestionArrow != null) {
         Long nextId = otazka.computeNextQuestionId();
         boolean valid=isValid(false);

         if (!valid || nextId == null || nextId == 0) {
            nextQuestionArrow.setVisibility(View.INVISIBLE);
         } else {
            nextQuestionArrow.setVisibility(View.VISIBLE);
         }
      }

   }

   @SuppressLint("ShowToast")
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      myToast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
      otazka = (QuestionPojo) getArguments().getSerializable(
         "QUESTION");
      
      // Detekce, zda je na velke obrazovce a pokud ano, pouzijeme spravne rozlozeni
      ViewGroup root = null;
      Display display = getActivity().getWindowManager().getDefaultDisplay();
      int widthOfDisplay = display.getWidth();
      int heightOfDisplay = display.getHeight();
      // Uses the larger layout only when the display is more than 600 px wide and more than 400 px
      // tall, measured in pixels rather than dp.
      if (widthOfDisplay>600 && heightOfDisplay>400) root = (ViewGroup) inflater.inflate(
            R.layout.fragment_question_detail_big, container, false);
      else root = (ViewGroup) inflater.inflate(
         R.layout.fragment_question_detail, container, false);

      // specificky obsah pro danou otazku
      addQuestionView(inflater, (ViewGroup) root
         .findViewById(R.id.question_fragment_container));
      
      // nazev otazky
      questionText = (TextView) root.findViewById(R.id.question_text);
      questionText.setText(otazka.getNumText() + " " + otazka.getText());
      
      //zobrazeni pre_html
      
      String template = "<!DOCTYPE html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><head><body> %body% </body></html>";

      
      String preHTML = otazka.getPreHtml();
      WebView wv = ((WebView) root.findViewById(R.id.preHTML)); 
      // A null, empty or whitespace-only pre HTML removes the WebView from the layout with GONE
      // rather than leaving an empty gap.
      if (preHTML!=null && preHTML.trim().length()>0) {
         String mycontent = template.replace("%body%", preHTML.trim());
         wv.loadDataWithBaseURL(null, mycontent, "text/html", "utf-8", null);
         wv.setVisibility(View.VISIBLE);
      }  else {
         wv.setVisibility(View.GONE);
      }
      
      // post HTML
      String postHTML = otazka.getPostHtml();
      wv = ((WebView) root.findViewById(R.id.postHTML));
      if (postHTML!=null && postHTML.trim().length()>0) {
         wv.loadDataWithBaseURL(null, template.replace("%body%", postHTML.trim()), "text/html", "utf-8", null);
         wv.setVisibility(View.VISIBLE);
      } else {
         wv.setVisibility(View.GONE);
      }
      
 

      // nastaveni menu
      LinearLayout menu = (LinearLayout) root
         .findViewById(R.id.main_menu_contaner);
      // tlacitko dalsi otazka je treba ve scope tridy protoze se meni jeho nazev
      nextQuestion = (Button) menu.findViewById(R.id.next_question);
      nextQuestionArrow = (ImageView) root.findViewById(R.id.next_question_icon);
      if (nextQuestionArrow!=null) {
         nextQuestionArrow.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
               nextQuestion();
            }
         });
      }
      // The nextQuestion field is assigned above because prepareMenu attaches its listener to that
      // button.
      prepareMenu(menu);
      LinearLayout subMenu = (LinearLayout) root
         .findViewById(R.id.sub_menu_contaner);
      prepareSubMenu(subMenu);

      View v = menu.findViewById(R.id.menu);
      v.setOnClickListener(new MenuClickListener(subMenu));

      // check required and show dalsi/existuje otazka?
      setNextLabelByQuestion(otazka);
      redrawRightArrow();

      return root;

   }

  
   /**
    * The host activity must be a QuestionDetailActivity, since every button delegates to it. The
    * help and rate buttons are made visible and wired only when the activity reports help, or
    * reports that the questionnaire is not its own. Otherwise they keep the visibility set in the
    * layout.
    */
   protected void prepareSubMenu(LinearLayout subMenu) {
      final QuestionDetailActivity parentActivity = (QuestionDetailActivity) getActivity();

      Button backToBegin = (Button) subMenu.findViewById(R.id.back_to_begin);
      backToBegin.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            parentActivity.backToStartScreen();
         }
      });

      Button backToList = (Button) subMenu.findViewById(R.id.back_to_list);
      backToList.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            parentActivity.backToList();
         }
      });
      Button backToFirst = (Button) subMenu.findViewById(R.id.back_to_first);
      backToFirst.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            parentActivity.backToFirst();
         }
      });

      if (parentActivity.hasHelp()) {
         Button showHelp = (Button) subMenu.findViewById(R.id.show_help);
         showHelp.setVisibility(View.VISIBLE);
         showHelp
            .setOnClickListener(new HelpClickListener(parentActivity, subMenu));
      }

      if (!parentActivity.isVlastniDotaznik()) {
         Button rate = (Button) subMenu.findViewById(R.id.rate);
         rate.setVisibility(View.VISIBLE);
         rate.setOnClickListener(new RateClickListener(parentActivity, subMenu));
      }
   }

   /**
    * Nothing happens unless the answer is valid, in which case the required toast shows. On
    * success, the question and the subclass result go back to the caller with RESULT_OK and the
    * activity finishes. The cast needs getResult to return a serializable list.
    */
   public void nextQuestion() {
      if (isValid(true)) {
          // vyplnim result
          Intent returnIntent = new Intent();
          returnIntent.putExtra("QUESTION", otazka);
          returnIntent.putExtra("RESULT", (Serializable) getResult());
          getActivity().setResult(Activity.RESULT_OK,returnIntent);        
          getActivity().finish();
       }
   }
   
   protected void prepareMenu(LinearLayout menu) {
      nextQuestion.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            nextQuestion();
         }
      });
      
      View back= menu.findViewById(R.id.back);
      back.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            ((QuestionDetailActivity)getActivity()).backPressed();
         }
      });
 
   }
 
   /**
    * Checks a saved answer's button: the row's group by option id from radioGroups, and the
    * button among that group's own children by tag (a findViewWithTag would meet another row's
    * button, or the group itself, first).
    */
   protected void checkSavedButton(Map<OptionPojo, RadioGroup> radioGroups, ResultPojo result) {
      for (Map.Entry<OptionPojo, RadioGroup> row : radioGroups.entrySet()) {
         // Option ids are compared as text, because the result key holds the option id as a
         // string.
         if (String.valueOf(row.getKey().getOptionId()).equals(result.getKey())) {
            for (int i = 0; i < row.getValue().getChildCount(); i++) {
               if (row.getValue().getChildAt(i).getTag().equals(result.getVal())) {
                  ((RadioButton) row.getValue().getChildAt(i)).setChecked(true);
               }
            }
         }
      }
   }

   /**
    * Falls back to the app's "other" string when the question has no label of its own or an empty
    * one.
    */
   protected String getOtherLabel(QuestionPojo question) {
      return (question.getOwnOtherLabel() == null || question.getOwnOtherLabel().length() == 0)
            ? getActivity().getString(R.string.other_option)
            : question.getOwnOtherLabel();		
   }

   protected void requiredWarning() {
      myToast.setText(R.string.question_is_required);
      myToast.show();
   }
   
   /**
    * Subclasses call this after every answer change, so the send/next label and the arrow follow
    * the current input.
    */
   protected void answerChanged(QuestionPojo question) {
      setNextLabelByQuestion(question);
      redrawRightArrow();
   }

   protected class MenuClickListener implements OnClickListener {
      protected ViewGroup submenu;

      public MenuClickListener(ViewGroup submenu) {
         this.submenu = submenu;
      }

      public void onClick(View v) {
         // Toggles the submenu between visible and GONE; bringToFront keeps it drawn above its
         // siblings when it opens.
         submenu.setVisibility(submenu.getVisibility() == View.VISIBLE ? View.GONE
            : View.VISIBLE);
         submenu.bringToFront();
      }

   };

   protected class HelpClickListener implements OnClickListener {

      protected ViewGroup submenu;
      protected QuestionDetailActivity parentActivity;

      public HelpClickListener(QuestionDetailActivity parentActivity,
         ViewGroup submenu) {
         this.submenu = submenu;
         this.parentActivity = parentActivity;
      }

      /**
       * Closes the submenu before opening help so it is not left open underneath.
       */
      public void onClick(View v) {
         submenu.setVisibility(View.GONE);
         parentActivity.showHelp();
      }

   }

   protected class RateClickListener implements OnClickListener {

      protected ViewGroup submenu;
      protected QuestionDetailActivity parentActivity;

      public RateClickListener(QuestionDetailActivity parentActivity,
         ViewGroup submenu) {
         this.submenu = submenu;
         this.parentActivity = parentActivity;
      }

      public void onClick(View v) {
         submenu.setVisibility(View.GONE);
         parentActivity.rate();
      }

   }

   /**
    * Makes the wrapped view visible when run, so it can be passed to anything that accepts a
    * Runnable.
    */
   protected class ViewShower implements Runnable {
      protected View view;

      public ViewShower(View view) {
         this.view = view;
      }

      public void run() {
         this.view.setVisibility(View.VISIBLE);
      }
   }

   public abstract List<ResultPojo> getResult(); 

   @Override
   public void onDetach() {
      // Copies the current widget answers into the question before the fragment leaves its
      // activity, so the retained instance still holds them.
      otazka.setResults(getResult());
      super.onDetach();
   };
   
   
}
