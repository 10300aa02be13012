/*
 * Row-by-row export: writeItems appends one row and chains; close finishes output.
 */
package cz.lanvonix.app.export;

import java.io.IOException;

public interface ExportWriter {
	
	ExportWriter writeItems(String[] items) throws IOException, ExporterException;
		
	void close() throws IOException;
}
