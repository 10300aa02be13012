/*
 * Checked exception that carries an int code; Xls passes a string resource id.
 */
package cz.lanvonix.app.export;

public class ExporterException extends Exception {
	private static final long serialVersionUID = 8447004332190811798L;
	
	protected int code = 0;

	public ExporterException(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
}
