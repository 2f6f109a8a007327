/*
 * Holds a double and reads or writes it as the 8 big-endian bytes of its IEEE 754 bit pattern,
 * which is also the length getLength reports.
 */
package amf;

import app.security.SecurityUtilsKt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class AmfNumber extends AmfValue {
    public double value;

    public AmfNumber(double value) {
        this.value = value;
    }

    @Override
    public final AmfType getType() {
        return AmfType.NUMBER;
    }

    @Override
    public final int getLength() {
        return 8;
    }

    @Override
    public final void readValue(InputStream in) throws IOException {
        byte[] bytes = new byte[8];
        SecurityUtilsKt.readFully(in, bytes);

        value = Double.longBitsToDouble(ByteBuffer.wrap(bytes).getLong());
    }

    @Override
    public final void writeValue(ByteArrayOutputStream out) throws IOException {
        // Raw bits, unlike doubleToLongBits, keep NaN payloads instead of folding them into one
        // canonical NaN.
        byte[] bytes = ByteBuffer.allocate(8).putLong(Double.doubleToRawLongBits(value)).array();
        out.write(bytes);
    }

    @Override
    public final String toString() {
        return "AmfNumber value: " + value;
    }
}
