/*
 * Writes rows as delimited text through a FileWriter and wraps every cell in double quotes. The
 * delimiter and line ending are read on each row, so changing them affects only the rows written
 * afterwards.
 */
package cz.lanvonix.app.export;

import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Csv implements ExportWriter {
	
	protected FileWriter writer;
	protected String delimiter=",";
	protected String newLineCharacter="\n";
	
	public Csv(FileWriter writer) {
		this.writer = writer;
	}	
	
	public Csv(File file) throws IOException {
		this(new FileWriter(file));
	}
	
	public String getDelimiter() {
		return delimiter;
	}
	
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public String getNewLineCharacter() {
		return newLineCharacter;
	}

	public void setNewLineCharacter(String newLineCharacter) {
		this.newLineCharacter = newLineCharacter;
	}

	/**
	 * With the defaults, {"a","b"} becomes "a","b" followed by \n. A quote inside a cell is doubled.
	 */
	protected String quote(String item) {
		// String.valueOf turns a null cell into the quoted text "null" rather than failing.
		return "\"" + String.valueOf(item).replace("\"", "\"\"") + "\"";
	}

	@Override
	public ExportWriter writeItems(String[] items) throws IOException {		
		String[] quotedItems = new String[items.length];
		int index = 0;
		// Cells keep their order; index walks quotedItems in step with items.
		for (String item : items) {
			quotedItems[index++] = quote(item);
		}
		
		writer.write(TextUtils.join(getDelimiter(), quotedItems));
		writer.write(getNewLineCharacter());		
		// Returns itself so that calls to writeItems can be chained.
		return this;
	}

	@Override
	public void close() throws IOException {
		writer.close();		
	}
	
	
}
