/*
 * Contract exposing display text, a description and an integer constant.
 */
package de.telvitix.base.android.utils.common;

/**
 * Used if an enum should be "loclazied" 
 */
public interface LocalizedEnum {
	
	public String getText();
	public String getDescription();
	public int getConstant();
}
