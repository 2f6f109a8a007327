/*
 * Copy helpers for java.nio ByteBuffer contents. Positions are changed through the Buffer type to
 * move the cursor, and then put back or left as each helper below describes.
 */
package com.mobile.eris.misc;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BufferUtil {

    // returns byte array
    public static byte[] toByteArray(ByteBuffer byteBuffer) {

        // The copy always starts at index 0, whatever the current position, and runs up to the
        // limit. The original position is put back afterwards.
        final int pos = byteBuffer.position();
        ((Buffer) byteBuffer).position(0);

        final byte[] b = new byte[byteBuffer.remaining()];
        byteBuffer.get(b);
        ((Buffer) byteBuffer).position(pos);
        return b;
    }

    // copies the remaining bytes into a new array
    public static byte[] deepCopyByteBufferToByteArray(ByteBuffer original){
        final byte[] b = new byte[original.remaining()];
        // Copies straight from the backing array from the current position, so it needs an
        // array-backed buffer, and the position is left unchanged.
        System.arraycopy(original.array(), original.arrayOffset()+original.position(), b, 0, original
                .remaining());
        return b;
    }

    public static ByteBuffer clone(ByteBuffer original) {
        // The clone gets the original's full capacity, but only bytes from 0 to the original limit
        // are copied. The flip makes the clone readable from 0 to that count, and the original is
        // left with position 0.
        ByteBuffer clone = ByteBuffer.allocate(original.capacity());
        ((Buffer) original).rewind();//copy from the beginning
        clone.put(original);
        ((Buffer) original).rewind();
        ((Buffer) clone).flip();
        return clone;
    }

}
