/*
 * Gives a string value the XML document type, keeping the superclass's storage and casting value
 * to String for toString.
 */
package amf;

import helpers.AdapterConvert;

public final class AmfXmlDocument extends AnimationCallback {

    public AmfXmlDocument(String value) {
        super(value);
    }

    @Override
    public final AmfType getType() {
        return AmfType.XML_DOCUMENT;
    }

    @Override
    public final String toString() {
        return AdapterConvert.concatPair("AmfXmlDocument value: ", (String) value);
    }
}
