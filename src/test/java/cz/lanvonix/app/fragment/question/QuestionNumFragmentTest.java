/*
 * Checks the numeric answer screen under Robolectric. Each case builds an activity for one
 * question through the QuestionFragmentsTest helpers, types text and presses next. The outcome is
 * read from one of two places: the single stored result in the finished activity's result intent,
 * or the latest toast when the activity stays open. The cases cover the sign rule of each numeric
 * type, empty and required answers, bad format, and the next arrow shown after focus leaves a
 * valid field.
 */
package cz.lanvonix.app.fragment.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import cz.lanvonix.app.R;
import cz.lanvonix.app.provider.entities.QuestionPojo;
import cz.lanvonix.app.provider.entities.QuestionPojo.Type;
import cz.lanvonix.app.provider.entities.ResultPojo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuestionNumFragmentTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	private Activity start(Type type, boolean required) {
		QuestionPojo q = QuestionFragmentsTest.question(type);
		q.setRequired(required);
		q.setNextId(8L);
		return QuestionFragmentsTest.build(q).get();
	}

	/** Types the text and presses next: "=" and the stored answer, or the warning when refused. */
	@SuppressWarnings("unchecked")
	private String answer(Type type, boolean required, String text) {
		Activity a = start(type, required);
		((EditText) a.findViewById(R.id.text)).setText(text);
		a.findViewById(R.id.next_question).performClick();
		// An activity that is not finishing means the answer was refused, so the warning toast is
		// the outcome. The "=" prefix put on stored answers keeps an accepted empty answer ("=")
		// apart from any toast text.
		if (!a.isFinishing()) return ShadowToast.getTextOfLatestToast();
		// The finished activity hands back its answers as a serializable list under "RESULT". With
		// only one question answered, exactly one entry is expected.
		List<ResultPojo> results = (List<ResultPojo>) shadowOf(a).getResultIntent().getSerializableExtra("RESULT");
		assertEquals(1, results.size());
		return "=" + results.get(0).getText();
	}

	@Test
	public void signOfTheNumberByType() {
		assertEquals("=-5", answer(Type.Q_Num, true, "-5"));
		assertEquals("=0", answer(Type.Q_NonNegativeNum, true, "0"));
		assertEquals(ctx.getString(R.string.number_must_be_non_negative), answer(Type.Q_NonNegativeNum, true, "-1"));
		assertEquals("=1", answer(Type.Q_PositiveNum, true, "1"));
		// Zero is refused here but accepted for Q_NonNegativeNum above, so the two types differ
		// only at zero.
		assertEquals(ctx.getString(R.string.number_must_be_positive), answer(Type.Q_PositiveNum, true, "0"));
	}

	@Test
	public void emptyAndBadFormat() {
		assertEquals(ctx.getString(R.string.question_is_required), answer(Type.Q_PositiveNum, true, ""));
		// A question that is not required accepts empty text and stores it as an empty answer.
		assertEquals("=", answer(Type.Q_PositiveNum, false, ""));
		// "1.5" is refused even for plain Q_Num, so only whole numbers pass the format check.
		assertEquals(ctx.getString(R.string.bad_number_format), answer(Type.Q_Num, false, "1.5"));
	}

	@Test
	public void leavingTheFieldShowsTheArrowOfAValidAnswer() {
		Activity a = start(Type.Q_PositiveNum, true);
		EditText text = (EditText) a.findViewById(R.id.text);
		View arrow = a.findViewById(R.id.next_question_icon);
		assertEquals(View.INVISIBLE, arrow.getVisibility());
		text.requestFocus();
		text.setText("5");
		// Typing alone is not expected to show the arrow; moving focus away from the field is what
		// triggers the check.
		a.findViewById(R.id.next_question).requestFocusFromTouch();
		assertEquals(View.VISIBLE, arrow.getVisibility());
	}
}
