/*
 * Tests the Csv and Xls writers and SeekBarCalculator's mapping between progress and item index.
 * Every writer test writes to the same "export" file in the cache directory.
 */
package cz.lanvonix.app.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.widget.SeekBar;

import cz.lanvonix.app.R;
import cz.lanvonix.app.util.SeekBarCalculator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExportRulesTest {

	private final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "export");

	@Test
	public void csvQuotesEveryCellDoublesInnerQuotesAndEndsEachLine() throws Exception {
		Csv csv = new Csv(new FileWriter(file));
		csv.writeItems(new String[] { "a", "b, c", "" }).writeItems(new String[] { "Řekl \"ano\"" });
		csv.close();
		// Each cell is quoted, inner quotes are doubled, and every written row ends with \n.
		assertEquals("\"a\",\"b, c\",\"\"\n\"Řekl \"\"ano\"\"\"\n", new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset()));
	}

	@Test
	public void xlsRefusesRowsOver255ColumnsWithoutUsingUpARow() throws Exception {
		Xls xls = new Xls(file);
		xls.writeItems(new String[255]);
		// 256 columns are over the limit, and the refused row takes no row, so "dál" lands in row
		// 1, right after the 255-cell row.
		ExporterException e = assertThrows(ExporterException.class, () -> xls.writeItems(new String[256]));
		assertEquals(R.string.exporter_to_much_columns, e.getCode());
		xls.writeItems(new String[] { "dál" });
		xls.close();
		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(file))) {
			Sheet sheet = book.getSheetAt(0);
			assertEquals(1, sheet.getLastRowNum());
			assertEquals(255, sheet.getRow(0).getLastCellNum());
			assertEquals("dál", sheet.getRow(1).getCell(0).getStringCellValue());
		}
	}

	private final SeekBar bar = new SeekBar(RuntimeEnvironment.getApplication());

	@Test
	public void seekBarIndexFromProgressGivesTheRemainderToTheLastItem() {
		bar.setMax(100); // 3 items: slices of 33, the rest (99, 100) belongs to the last one
		int[][] progressToIndex = { { 0, 0 }, { 32, 0 }, { 33, 1 }, { 65, 1 }, { 66, 2 }, { 100, 2 } };
		for (int[] p : progressToIndex) {
			bar.setProgress(p[0]);
			assertEquals("progress " + p[0], p[1], SeekBarCalculator.getIndexOfItem(bar, 3));
		}
	}

	@Test
	public void seekBarProgressFromIndexLeadsBackToTheIndex() {
		bar.setMax(100);
		// For 7 items on a max of 100, the progress set for each index has to map back to that
		// same index.
		for (int i = 0; i < 7; i++) {
			SeekBarCalculator.setProgressFromIndex(bar, 7, i);
			assertEquals(i, SeekBarCalculator.getIndexOfItem(bar, 7));
		}
	}

	@Test
	public void seekBarWithFewerThanOneItemThrows() {
		// An item count of 0 fails in both directions.
		bar.setMax(100);
		assertThrows(RuntimeException.class, () -> SeekBarCalculator.getIndexOfItem(bar, 0));
		assertThrows(RuntimeException.class, () -> SeekBarCalculator.setProgressFromIndex(bar, 0, 0));
	}
}
