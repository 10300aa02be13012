/*
 * Collects rows in an in-memory HSSF workbook on a single sheet. The file is only written when
 * close is called, so rows written before a missing close never reach disk.
 */
package cz.lanvonix.app.export;

import cz.lanvonix.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class Xls implements ExportWriter {
	
	protected File file;
	protected Workbook workbook;
	protected Sheet sheet;
	/**
	 * Index of the next row to create; each writeItems call uses it once and then increments it.
	 */
	protected int idx=0;
	
	public Xls(File file) {
		this.file = file;
		this.workbook = new HSSFWorkbook();
		this.sheet = workbook.createSheet();		
	}
	
	
	@Override
	public ExportWriter writeItems(String[] items) throws IOException,
			ExporterException {
		
		//limit podobnych veci u XLS file formatu
		if (items.length > 255) {
			// The code is a string resource id, so callers can show a message for it. No row is
			// created, and idx is unchanged.
			throw new ExporterException(R.string.exporter_to_much_columns);
		}
		
		Row row = sheet.createRow(this.idx++);
		int idy = 0;
		for (String item : items) {
			Cell cell = row.createCell(idy++);
			cell.setCellValue( item );
		}
		
		return this;
	}

	@Override
	public void close() throws IOException {
		// Opening the stream replaces any existing file content with the whole workbook.
		FileOutputStream fileOut = new FileOutputStream(file);
		try {
			workbook.write(fileOut);
		} finally {
			fileOut.close();
		}
	}

}
