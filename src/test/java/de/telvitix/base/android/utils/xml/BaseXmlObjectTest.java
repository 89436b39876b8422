/*
 * Checks BaseXmlObject.unmarshall against a nested answer. Each child element is matched to the
 * field of the same name and converted to that field's type, and repeated elements for a List
 * field are appended in document order. An element with no matching field makes the call throw
 * NoSuchFieldException.
 */
package de.telvitix.base.android.utils.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** L5: BaseXmlObject.unmarshall fills a calling app's XML object. */
public class BaseXmlObjectTest {

	public enum State { NEW, DONE }

	public static class Answer extends BaseXmlObject {
		String name;
		Long id;
		Integer count;
		Double weight;
		Float ratio;
		State state;
		/**
		 * Initialised here because the parts elements are added to this list. The two parts are
		 * separated by a size element and still both land in it.
		 */
		List<Part> parts = new ArrayList<Part>();
		int size;
	}

	public static class Part extends BaseXmlObject {
		String label;
	}

	@Test
	public void unmarshallFillsFieldsAndRefusesUnknownElements() throws Exception {
		// 9000000000 is above Integer.MAX_VALUE, so the id checks that the Long field is parsed as
		// a long.
		Answer answer = BaseXmlObject.unmarshall(Answer.class, "<?xml version=\"1.0\"?><answer>\n"
				+ "<name>QW5uYSBC</name><id>9000000000</id><count>7</count><weight>1.5</weight><ratio>0.25</ratio>"
				+ "<state>DONE</state><parts><label>ZWlucw==</label></parts><size>3</size><parts><label>endlaQ==</label></parts></answer>");
		assertEquals("Anna B", answer.name);
		assertEquals(Long.valueOf(9000000000L), answer.id);
		assertEquals(Integer.valueOf(7), answer.count);
		assertEquals(Double.valueOf(1.5), answer.weight);
		assertEquals(Float.valueOf(0.25f), answer.ratio);
		assertEquals(State.DONE, answer.state);
		assertEquals(2, answer.parts.size());
		assertEquals("eins", answer.parts.get(0).label);
		assertEquals("zwei", answer.parts.get(1).label);
		try {
			// The root has no field named unknown, so unmarshall must throw before returning.
			BaseXmlObject.unmarshall(Answer.class, "<answer><unknown>1</unknown></answer>");
			fail();
		} catch (NoSuchFieldException expected) {
		}
	}
}
