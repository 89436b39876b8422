/*
 * Gives a string-keyed map of arbitrary values its own type name.
 */
package de.telvitix.dps.penclient.android.model;

import java.util.HashMap;

/**
 * Adds nothing, so it behaves exactly like a HashMap.
 */
public class DataSet extends HashMap<String,Object>
{

}
