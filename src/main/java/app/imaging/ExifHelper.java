package app.imaging;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;

import app.util.CrashReporter;

/**
 * The rotation, in degrees (0, 90, 180 or 270), that the EXIF data of a JPEG asks for; 0 when the
 * data has none or can't be read.
 */
public final class ExifHelper {

    private ExifHelper() {
    }

    public static int getRotation(byte[] jpeg) {
        try {
            return new ExifInterface(new ByteArrayInputStream(jpeg)).getRotationDegrees();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
            return 0;
        }
    }
}
