/*
 * Base of the value types: each subclass supplies its type, payload length and stream read and
 * write, and writeTypeMarker puts the type's code byte before a payload.
 */
package amf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AmfValue {

    public abstract AmfType getType();

    public abstract void writeValue(ByteArrayOutputStream out) throws IOException;

    public abstract int getLength();

    public abstract void readValue(InputStream in) throws IOException;

    public final void writeTypeMarker(ByteArrayOutputStream out) throws IOException {
        out.write(getType().code);
    }
}
