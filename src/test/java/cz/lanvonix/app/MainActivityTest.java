/*
 * Checks that the app runs with LanvonixApplication and that MainActivity's tab host has the
 * public and "my" survey tabs, in that order. Each tab shows its label in `tabsText` and starts
 * its own activity, and the public tab is the current one at start.
 */
package cz.lanvonix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void settle() throws Exception {
		// The tab activities may start background work; it is finished here so none carries into
		// the next test.
		LocalSurveyServer.settle();
	}

	@Test
	public void startsWithTheTwoTabs() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof LanvonixApplication);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowTabHost tabs = shadowOf(activity.getTabHost());
		int[] labels = { R.string.public_questionary, R.string.my_questionary };
		Class<?>[] screens = { QuestionariesActivity.class, MyQuestionariesActivity.class };
		for (int i = 0; i < 2; i++) {
			String label = activity.getString(labels[i]);
			TabHost.TabSpec spec = tabs.getSpecByTag(label);
			assertEquals(label, ((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tabsText)).getText().toString());
			assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		// The first tab, the public list, is current at start.
		assertEquals(activity.getString(R.string.public_questionary), activity.getTabHost().getCurrentTabTag());
	}
}
