/*
 * Extends the object value with a 32-bit count written ahead of the properties: readValue reads
 * the count and then lets AmfObject read the entries, and writeValue writes count before
 * delegating. The private constructor hands one LinkedHashMap to the superclass and keeps it here
 * too, so entries AmfObject adds show up in properties.
 */
package amf;

import app.security.SecurityUtilsKt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

public final class AmfEcmaArray extends AmfObject {

    public final LinkedHashMap<String, AmfValue> properties;
    public int count;

    public AmfEcmaArray() {
        this(new LinkedHashMap<>());
    }

    private AmfEcmaArray(LinkedHashMap<String, AmfValue> properties) {
        super(properties);
        this.properties = properties;
        byteLength += 4;
    }

    @Override
    public final AmfType getType() {
        return AmfType.ECMA_ARRAY;
    }

    @Override
    public final void readValue(InputStream in) throws IOException {
        count = SecurityUtilsKt.readInt32(in);
        super.readValue(in);
        byteLength += 4;
    }

    @Override
    public final void writeValue(ByteArrayOutputStream out) throws IOException {
        SecurityUtilsKt.writeInt32(out, count);
        super.writeValue(out);
    }

    @Override
    public final void putString(String key, String value) {
        throw new NullPointerException();
    }

    @Override
    public final void putNumber(String key, double value) {
        super.putNumber(key, value);
        // count follows the map size after each numeric put, so a new key raises it by one while a
        // put to an existing key leaves it unchanged.
        count = properties.size();
    }

    @Override
    public final String toString() {
        return "AmfEcmaArray length: " + count + ", properties: " + properties;
    }
}
