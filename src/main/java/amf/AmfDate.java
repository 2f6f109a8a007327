/*
 * Holds a date as an 8-byte big-endian double followed by two extra bytes, so getLength is 10;
 * reading discards the two bytes and writing always emits two zeros.
 */
package amf;

import app.security.SecurityUtilsKt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class AmfDate extends AmfValue {

    public double timestamp;

    @Override
    public final AmfType getType() {
        return AmfType.DATE;
    }

    @Override
    public final int getLength() {
        return 10;
    }

    @Override
    public final void readValue(InputStream in) throws IOException {
        byte[] bytes = new byte[8]; // 8-byte double value
        SecurityUtilsKt.readFully(in, bytes);

        timestamp = Double.longBitsToDouble(ByteBuffer.wrap(bytes).getLong());

        byte[] zone = new byte[2];   // two trailing bytes are read and ignored
        SecurityUtilsKt.readFully(in, zone);
    }

    @Override
    public final void writeValue(ByteArrayOutputStream out) throws IOException {
        // doubleToRawLongBits keeps the exact bit pattern, and ByteBuffer's default big-endian
        // order matches the order readValue decodes with.
        byte[] bytes = ByteBuffer.allocate(8).putLong(Double.doubleToRawLongBits(timestamp)).array();
        out.write(bytes);
        out.write(new byte[]{0, 0});
    }

    @Override
    public final String toString() {
        return "AmfUnsupported";
    }
}
