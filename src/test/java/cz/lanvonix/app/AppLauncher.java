package cz.lanvonix.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here, and prints what its first screen shows. It does
 * the host's part only: it creates MainActivity and, as Robolectric starts no child activity of a
 * TabActivity, starts the first tab's activity with the tab's own intent, as the tab would.
 * Not part of the test run; run by name, with the server running (README, "Start").
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowTabHost tabs = shadowOf(main.getTabHost());
		for (int label : new int[] { R.string.public_questionary, R.string.my_questionary }) {
			View indicator = shadowOf(tabs.getSpecByTag(main.getString(label))).getIndicatorAsView();
			System.out.println("[záložka] " + ((TextView) indicator.findViewById(R.id.tabsText)).getText());
		}

		Intent firstTab = shadowOf(tabs.getSpecByTag(main.getString(R.string.public_questionary))).getContentAsIntent();
		QuestionariesActivity list = Robolectric.buildActivity(QuestionariesActivity.class, firstTab).setup().get();
		try {
			LocalSurveyServer.waitFor(() -> list.mAdapter.getCount() > 0 || ShadowToast.getLatestToast() != null);
		} catch (AssertionError e) {
			System.out.println("(seznam je prázdný)");
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
		for (int i = 0; i < list.mAdapter.getCount(); i++) {
			View row = list.mAdapter.getView(i, null, null);
			System.out.println("[řádek] " + text(row, R.id.questionary_title) + " | " + text(row, R.id.questionary_author)
					+ " | " + text(row, R.id.questionary_estimated_end)
					+ (row.findViewById(R.id.answered_icon).getVisibility() == View.VISIBLE ? " | vyplněno" : ""));
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
