/*
 * Checked exception that wraps another exception, kept as its cause.
 */
package de.telvitix.base.android.utils.xml;

public class XMLParseException extends Exception {
	
	public XMLParseException(Exception e){
		super(e);
	}

}
