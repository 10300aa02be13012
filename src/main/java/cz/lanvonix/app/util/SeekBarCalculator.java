/*
 * Maps a SeekBar's progress to one of numberOfItems equal slices of width getMax()/numberOfItems,
 * and back to the middle of a slice.
 */
package cz.lanvonix.app.util;

import android.widget.SeekBar;

public class SeekBarCalculator {

	/**
	 * Vrati index prvku, na ktery ukazuje seekbar.
	 */
	public static int getIndexOfItem(SeekBar seekbar, int numberOfItems) {
		if (numberOfItems < 1)
			throw new RuntimeException("Malo moznosti:" + numberOfItems);

		int maxSeekBarValue = seekbar.getMax();
		int velikostDilku = maxSeekBarValue / numberOfItems;

		int sekBarValue = seekbar.getProgress();
		// With max 100 and 3 items the width is 33, so progress 100 gives 3, which is clamped to
		// 2.
		int realIndex = sekBarValue / velikostDilku;

		// zbytek po deleni patri k poslednimu prvku
		if (realIndex > numberOfItems - 1)
			realIndex = numberOfItems - 1;

		return realIndex;
	}

	public static void setProgressFromIndex(SeekBar seekbar, int numberOfItems, int index) {
		if (numberOfItems < 1)
			throw new RuntimeException("Malo moznosti:" + numberOfItems);

		int maxSeekBarValue = seekbar.getMax();
		int velikostDilku = maxSeekBarValue / numberOfItems;

		// Index 1 of 3 with max 100 gives 33 + 16 = 49.
		seekbar.setProgress(velikostDilku * index + velikostDilku/2);
	}

}
