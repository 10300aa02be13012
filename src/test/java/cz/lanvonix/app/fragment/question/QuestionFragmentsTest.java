/*
 * Tests QuestionDetailActivity's inputs for several question types. question builds question 7
 * with the options A, B and C (option ids 101–103) and optionally saved results, and build starts
 * the activity with it in the intent. next presses next and returns the RESULT list, or null when
 * the screen stayed open. Tests fill the inputs in question_input_container by child index or tag,
 * and compare results as "questionId:text:key=value" through texts.
 */
package cz.lanvonix.app.fragment.question;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cz.lanvonix.app.QuestionDetailActivity;
import cz.lanvonix.app.R;
import cz.lanvonix.app.provider.entities.ColumnPojo;
import cz.lanvonix.app.provider.entities.OptionPojo;
import cz.lanvonix.app.provider.entities.QuestionPojo;
import cz.lanvonix.app.provider.entities.QuestionPojo.Type;
import cz.lanvonix.app.provider.entities.ResultPojo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuestionFragmentsTest {

	static QuestionPojo question(Type type, ResultPojo... saved) {
		QuestionPojo q = new QuestionPojo();
		q.setId(7L);
		q.setQuestionaryId(1L);
		q.setType(type);
		q.setText("Q");
		q.setNumText("1.");
		List<OptionPojo> options = new ArrayList<OptionPojo>();
		for (int i = 0; i < 3; i++) {
			OptionPojo o = new OptionPojo();
			o.setId((long) i + 1);
			o.setOptionId(101L + i);
			o.setText("ABC".substring(i, i + 1));
			options.add(o);
		}
		q.setOptions(options);
		// Without saved results the list is null rather than empty, as for a question never
		// answered.
		q.setResults(saved.length > 0 ? new ArrayList<ResultPojo>(Arrays.asList(saved)) : null);
		return q;
	}

	static ActivityController<QuestionDetailActivity> build(QuestionPojo q) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class);
		intent.putExtra("QUESTION", q);
		// Every test starts with NEXT_QUESTION and MY_QUESTIONARY set to true.
		intent.putExtra("NEXT_QUESTION", true);
		intent.putExtra("MY_QUESTIONARY", true);
		return Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup();
	}

	private static Activity start(QuestionPojo q) {
		return build(q).get();
	}

	private static ViewGroup inputs(Activity a) {
		return (ViewGroup) a.findViewById(R.id.question_input_container);
	}

	/** Presses "next": the results it returns, or null when the answer was refused. */
	@SuppressWarnings("unchecked")
	private static List<ResultPojo> next(Activity a) {
		a.findViewById(R.id.next_question).performClick();
		ShadowActivity s = shadowOf(a);
		// A refused answer leaves the activity open, so a screen that is not finishing means the
		// answer was refused.
		if (!a.isFinishing()) return null;
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		return (List<ResultPojo>) s.getResultIntent().getSerializableExtra("RESULT");
	}

	private static void assertRefused(Activity a, String warning) {
		assertNull(next(a));
		assertEquals(warning, ShadowToast.getTextOfLatestToast());
	}

	private static List<String> texts(List<ResultPojo> results) {
		List<String> l = new ArrayList<String>();
		for (ResultPojo r : results) l.add(r.getQuestionId() + ":" + r.getText() + ":" + r.getKey() + "=" + r.getVal());
		return l;
	}

	private static void setText(Activity a, int child, String text) {
		((EditText) inputs(a).getChildAt(child)).setText(text);
	}

	@Test
	public void multipleChoiceGivesCheckedTextsAndOther() {
		Activity a = start(question(Type.Q_MNe));
		((CheckBox) inputs(a).findViewWithTag("A")).performClick();
		((CheckBox) inputs(a).findViewWithTag("C")).performClick();
		// The checkboxes A, B and C are children 0–2, the "other" checkbox is child 3 and its text
		// field is child 4.
		inputs(a).getChildAt(3).performClick(); // "other"
		setText(a, 4, "Z");
		assertEquals(Arrays.asList("7:A:null=null", "7:C:null=null", "7:Z:null=null"), texts(next(a)));
	}

	@Test
	public void multipleChoiceRefusesEmptyRequiredTooFewTooManyAndEmptyOther() {
		// With required set and min = max = 2, the test steps through the refusals in order. No
		// box checked is refused as required, A alone as fewer than 2, and A, B and C as more than
		// 2. A and B with an empty checked "other" are refused because "other" is empty.
		QuestionPojo q = question(Type.Q_MNe);
		q.setRequired(true);
		q.setMin(2L);
		q.setMax(2L);
		Activity a = start(q);
		assertRefused(a, a.getString(R.string.question_is_required));
		inputs(a).findViewWithTag("A").performClick();
		assertRefused(a, a.getResources().getQuantityString(R.plurals.you_must_select_at_least, 2, 2));
		inputs(a).findViewWithTag("B").performClick();
		inputs(a).findViewWithTag("C").performClick();
		assertRefused(a, a.getResources().getQuantityString(R.plurals.you_must_select_at_max, 2, 2));
		inputs(a).findViewWithTag("C").performClick();
		inputs(a).getChildAt(3).performClick();
		assertRefused(a, a.getString(R.string.other_option_cannot_be_empty));
	}

	private static void pick(Activity a, Uri uri, byte[] bytes) {
		// The bytes are registered under the uri, so the screen can read them through the content
		// resolver once it receives the picker's result.
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
		a.findViewById(R.id.chose_photo).performClick();
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void pictureFromCameraOrPickerIsTheResultAndDeleteDropsIt() {
		// A camera bitmap in the "data" extra becomes a result whose text ends in .jpg and whose
		// file is not empty.
		QuestionPojo q = question(Type.Q_File);
		q.setRequired(true);
		Activity a = start(q);
		assertRefused(a, a.getString(R.string.question_is_required));
		a.findViewById(R.id.take_photo).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		List<ResultPojo> results = next(a);
		assertEquals(1, results.size());
		assertTrue(results.get(0).getText().endsWith(".jpg"));
		assertTrue(results.get(0).getFile().length > 0);

		a = start(q);
		Uri uri = Uri.parse("content://media/external/images/pic.jpg");
		byte[] bytes = {1, 2, 3};
		pick(a, uri, bytes);
		// Deleting the picture makes the required question refuse again. Picking it again gives
		// the text pic.jpg and exactly the picked bytes.
		a.findViewById(R.id.delete_photo).performClick();
		assertRefused(a, a.getString(R.string.question_is_required));
		pick(a, uri, bytes);
		results = next(a);
		assertEquals("7:pic.jpg:null=null", texts(results).get(0));
		assertArrayEquals(bytes, results.get(0).getFile());
	}

	@Test
	public void numberMatrixGivesFilledRowsByOptionId() {
		Activity a = start(question(Type.Q_MatrixNum));
		// The number fields of rows A, B and C are children 1, 3 and 5. Filling the first and
		// third gives results keyed 101 and 103 only, and the empty row is left out.
		setText(a, 1, "5");
		setText(a, 5, "-3");
		assertEquals(Arrays.asList("7:null:101=5", "7:null:103=-3"), texts(next(a)));
	}

	@Test
	public void percentMatrixRefusesEmptyRequiredBadNumberOutOfRangeAndWrongSum() {
		QuestionPojo q = question(Type.Q_MatrixProc);
		q.setRequired(true);
		Activity a = start(q);
		// The rows 30 and 30 with the third row empty are refused as required. Then 4x is refused
		// as a bad number, 101 as out of range, and 30 because the sum of 90 is not 100. Finally
		// 40 makes the sum 100, which is accepted with three results.
		setText(a, 1, "30");
		setText(a, 3, "30");
		assertRefused(a, a.getString(R.string.question_is_required));
		setText(a, 5, "4x");
		assertRefused(a, a.getString(R.string.wrong_number_format));
		setText(a, 5, "101");
		assertRefused(a, a.getString(R.string.number_must_be_from_0_to_100));
		setText(a, 5, "30");
		assertRefused(a, a.getString(R.string.sum_must_bee_100_percent));
		setText(a, 5, "40");
		assertEquals(3, next(a).size());
	}

	@Test
	public void savedAnswersAreShownAgain() {
		// Saved text "Z", which matches no option, comes back as the checked "other" box with Z in
		// its field.
		ResultPojo other = new ResultPojo(7L, "Z");
		Activity a = start(question(Type.Q_MNe, new ResultPojo(7L, "B"), other));
		assertTrue(((CheckBox) inputs(a).findViewWithTag("B")).isChecked());
		assertFalse(((CheckBox) inputs(a).findViewWithTag("A")).isChecked());
		assertTrue(((CheckBox) inputs(a).getChildAt(3)).isChecked());
		assertEquals("Z", ((EditText) inputs(a).getChildAt(4)).getText().toString());

		// A saved matrix value keyed 102 fills the second row's field, child 3, and leaves the
		// first row empty.
		a = start(question(Type.Q_MatrixNum, new ResultPojo(7L, 102L, "9")));
		assertEquals("9", ((EditText) inputs(a).getChildAt(3)).getText().toString());
		assertEquals("", ((EditText) inputs(a).getChildAt(1)).getText().toString());

		ResultPojo picture = new ResultPojo(7L, "pic.png");
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		picture.setFile(out.toByteArray());
		// A saved picture is drawn in the image view, and pressing next returns it under its saved
		// name.
		a = start(question(Type.Q_File, picture));
		assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.image)).getDrawable()).getBitmap());
		assertEquals("pic.png", next(a).get(0).getText());

		// Option ids 1..3 equal scale labels and column ids: each row keeps its own saved button.
		for (Type type : new Type[] { Type.Q_Diff, Type.Q_MatrixScale }) {
			QuestionPojo q = question(type, new ResultPojo(7L, 1L, "3"), new ResultPojo(7L, 2L, "2"),
					new ResultPojo(7L, 3L, "1"));
			List<ColumnPojo> columns = new ArrayList<ColumnPojo>();
			for (int i = 0; i < 3; i++) {
				q.getOptions().get(i).setOptionId(i + 1L);
				q.getOptions().get(i).setScaleType(OptionPojo.ScaleType.S_12345);
				ColumnPojo c = new ColumnPojo();
				c.setColumnId(i + 1L);
				c.setText("c" + i);
				columns.add(c);
			}
			q.setColumns(columns);
			a = start(q);
			// A Q_Diff row takes 3 children and a Q_MatrixScale row 2, so row r's radio group is
			// child perRow × r + 1. The saved values 3, 2 and 1 check the buttons 2, 1 and 0.
			int perRow = type == Type.Q_Diff ? 3 : 2;
			for (int row = 0; row < 3; row++) {
				ViewGroup group = (ViewGroup) inputs(a).getChildAt(perRow * row + 1);
				assertTrue(((RadioButton) group.getChildAt(2 - row)).isChecked());
			}
			List<String> saved = texts(next(a));
			// The results are sorted so that the comparison does not depend on the order in which
			// the rows are read.
			java.util.Collections.sort(saved);
			assertEquals(Arrays.asList("7:null:1=3", "7:null:2=2", "7:null:3=1"), saved);
		}
	}

	private static List<String> rows(ListView list) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			l.add(((TextView) list.getChildAt(i).findViewById(R.id.option_text)).getText().toString());
		}
		return l;
	}

	/**
	 * The event lands in the middle of the given row's view, so DOWN on row 0, MOVE over row 1 and
	 * UP on row 2 drag A to the end.
	 */
	private static void touch(ListView list, int action, int row) {
		View v = list.getChildAt(row);
		MotionEvent e = MotionEvent.obtain(0, 0, action, v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void droppingARowGivesNewRanks() {
		Activity a = start(question(Type.Q_Ord));
		ListView list = (ListView) a.findViewById(R.id.options);
		assertEquals(Arrays.asList("A", "B", "C"), rows(list));
		touch(list, MotionEvent.ACTION_DOWN, 0);
		touch(list, MotionEvent.ACTION_MOVE, 1);
		touch(list, MotionEvent.ACTION_UP, 2);
		// After the drag the order is B, C, A, so option 102 gets rank 1, 103 rank 2 and 101 rank
		// 3.
		assertEquals(Arrays.asList("7:null:102=1", "7:null:103=2", "7:null:101=3"), texts(next(a)));
	}

	@Test
	public void comingBackShowsTheSavedOrder() {
		// The saved ranks 101→2, 102→3 and 103→1 are shown as C, A, B once the main looper has run
		// the list updates the screen posted.
		Activity a = start(question(Type.Q_Ord, new ResultPojo(7L, 101L, "2"), new ResultPojo(7L, 102L, "3"),
				new ResultPojo(7L, 103L, "1")));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("C", "A", "B"), rows((ListView) a.findViewById(R.id.options)));
	}

	@Test
	public void pageTextsKeepPercentAndHashAndTurningTheScreenKeepsOneQuestion() {
		// Pre and post HTML that contain "%" and "#" have to reach the WebViews unchanged.
		QuestionPojo q = question(Type.Q_SText);
		q.setPreHtml("Sleva 50 % #1");
		q.setPostHtml("Konec #2");
		ActivityController<QuestionDetailActivity> controller = build(q);
		Activity a = controller.get();
		assertTrue(shadowOf((WebView) a.findViewById(R.id.preHTML)).getLastLoadDataWithBaseURL().data.contains("Sleva 50 % #1"));
		assertTrue(shadowOf((WebView) a.findViewById(R.id.postHTML)).getLastLoadDataWithBaseURL().data.contains("Konec #2"));

		((EditText) a.findViewById(R.id.text)).setText("abc");
		// After the activity is recreated, the typed "abc" is still the answer and the container
		// holds a single question view.
		a = controller.recreate().get();
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.detail_otazky_container)).getChildCount());
		assertEquals(Arrays.asList("7:abc:null=null"), texts(next(a)));
	}
}
