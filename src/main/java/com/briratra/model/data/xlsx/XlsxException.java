/*
 * Checked exception that carries only a description message.
 */
package com.briratra.model.data.xlsx;

public class XlsxException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public XlsxException (String description) {
		super(description);
	}
}
