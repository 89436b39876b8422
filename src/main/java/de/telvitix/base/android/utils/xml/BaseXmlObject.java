/*
 * Fills objects from XML by reflection: each child element's name selects the field of the same
 * name declared in the concrete subclass, and its text is converted to that field's type. The
 * static unmarshall creates the parser, moves to the root element, creates the result class and
 * hands the parser to the instance unmarshall. That method reads child elements until the
 * enclosing end tag. Collection fields recurse, each matching element becoming one new item that
 * parses itself.
 */
package de.telvitix.base.android.utils.xml;

import de.telvitix.base.android.utils.Base64Utils;
import de.telvitix.base.android.utils.common.TCCLog;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class BaseXmlObject {

    @SuppressWarnings("rawtypes")
    public void unmarshall(XmlPullParser xpp) throws XmlPullParserException,
            IOException, SecurityException, NoSuchFieldException,
            InstantiationException, IllegalAccessException {

        // Each child element is consumed whole, by nextText or by a nested unmarshall, so the
        // first END_TAG met here belongs to this object's own element; text events between
        // children are skipped.
        while (true) {
            int evtType = xpp.next();

            if (evtType == XmlPullParser.END_TAG) {
                break;
            }
            if (evtType == XmlPullParser.START_TAG) {
                String fieldName = xpp.getName();
                // Only fields declared in the concrete class are found, not inherited ones; an
                // element with no matching field throws NoSuchFieldException and ends the parse.
                Field f = getClass().getDeclaredField(fieldName);
                f.setAccessible(true);
                Class<?> ftclass = f.getType();
                // Collections are checked first; e.g. two <items> elements for a List<Item> field
                // add two Item objects, each built from one element.
                if (Collection.class.isAssignableFrom(ftclass)) {
                    unmarshallCollection(xpp, f, ftclass);
                } else
                if (String.class.isAssignableFrom(ftclass)) {
                    String val = xpp.nextText();
                    // String fields hold the Base64-decoded element text.
                    f.set(this, Base64Utils.decode(val));

                } else if (Long.class.isAssignableFrom(ftclass)){
                    String val = xpp.nextText();
                    // Only wrapper types match these checks; a primitive long or int field falls
                    // to the unknown-type branch and is skipped. Non-numeric or empty text throws
                    // NumberFormatException.
                    f.set(this, Long.valueOf(val));

                } else if (Integer.class.isAssignableFrom(ftclass)){
                    String val = xpp.nextText();
                    f.set(this, Integer.valueOf(val));

                } else if (Double.class.isAssignableFrom(ftclass)){
                    String val = xpp.nextText();
                    f.set(this, Double.valueOf(val));

                } else if (Float.class.isAssignableFrom(ftclass)){
                    String val = xpp.nextText();
                    f.set(this, Float.valueOf(val));

                } else if (Enum.class.isAssignableFrom(ftclass)) {
                	@SuppressWarnings("unchecked")
					Class<? extends Enum> enumclass = (Class<? extends Enum>) ftclass;
                    String enumName = xpp.nextText();
                    Enum<?> enumValue = null;
                    try {
                        enumValue = Enum.valueOf(enumclass, enumName);
                    } catch (IllegalArgumentException e) {
                        // not a constant of the enum: warned about below
                    }
                    // An unknown name leaves the field's current value untouched.
                    if (enumValue != null){
                        f.set(this, enumValue);
                    } else {
                        TCCLog.warnMsg("Unknown enum value %1$s for enum %2$s", enumName, enumclass.getSimpleName());
                    }

                } else {
                    TCCLog.warnMsg("DPS: %1$s field is off unknow type: %2$s", getClass()
                            .getSimpleName(), ftclass.getName());
                    // The element's text and end tag are skipped, so that end tag does not end this
                    // object.
                    xpp.nextText();
                }
            }
        }
    }

    /**
     * Only acts when the field's declared type has type arguments; for a nested type such as
     * List<Map<K,V>> the raw type of the first argument is used.
     */
    private <T extends BaseXmlObject> void unmarshallCollection(
            XmlPullParser xpp, Field f, Class<?> ftclass)
            throws XmlPullParserException, IOException,
            InstantiationException, IllegalAccessException, SecurityException,
            NoSuchFieldException {
        Type type = f.getGenericType();
        if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            Class<?> listType = null;
            Type ltype = pt.getActualTypeArguments()[0];
            if (ltype instanceof ParameterizedType) {
                ParameterizedType pt2 = (ParameterizedType) ltype;
                listType = (Class<?>) pt2
                        .getRawType();
            } else {
                listType = (Class<?>) pt.getActualTypeArguments()[0];
            }
            @SuppressWarnings("unchecked")
            Collection<T> list = (Collection<T>) f.get(this);
            // The subclass must create its collections itself, since this method only adds to
            // them.
            if (list == null) {
                throw new RuntimeException("List " + getClass().getSimpleName() + "." + f.getName() + " not initilized!");
            }
            @SuppressWarnings("unchecked")
            T item = (T) listType.newInstance();
            item.unmarshall(xpp);
            list.add(item);

        }
    }

    public static <T extends BaseXmlObject> T unmarshall(
            Class<T> resultClass, String msg) throws XmlPullParserException,
            IOException, InstantiationException, IllegalAccessException,
            SecurityException, NoSuchFieldException {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(msg));

        // Right after setInput the parser reports START_DOCUMENT, so this loop stops at once;
        // otherwise it advances until a document start or the end.
        while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (xpp.getEventType() == XmlPullParser.START_DOCUMENT) {
                break;
            } else {
                xpp.next();
            }
        }
        // no document start found
        if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
            return null;
        }
        // Moves to the root start tag, whose name is not checked; e.g. "<Order><id>5</id></Order>"
        // with a Long field id gives id 5, and the END_TAG of Order ends the read.
        xpp.next();
        T result = resultClass.newInstance();
        result.unmarshall(xpp);

        return result;
    }

}
