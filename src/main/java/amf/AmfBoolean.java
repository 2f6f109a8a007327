/*
 * Holds one boolean and reads or writes it as a single payload byte, with getLength giving that
 * one byte; the type marker byte is written separately through AmfValue.writeTypeMarker.
 */
package amf;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class AmfBoolean extends AmfValue {
    public boolean value;

    public AmfBoolean(boolean value) {
        this.value = value;
    }

    @Override
    public final AmfType getType() {
        return AmfType.BOOLEAN;
    }

    @Override
    public final int getLength() {
        return 1;
    }

    @Override
    public final void readValue(InputStream in) throws IOException {
        // Any nonzero byte reads as true; end of stream (-1) is an error.
        int b = in.read();
        if (b == -1) {
            throw new EOFException();
        }
        value = b != 0;
    }

    @Override
    public final void writeValue(ByteArrayOutputStream out) throws IOException {
        // True is written as 1 and false as 0, so a value read from any nonzero byte, say 7, is
        // written back as 1.
        out.write(value ? 1 : 0);
    }

    @Override
    public final String toString() {
        return "AmfBoolean value: " + value;
    }
}
