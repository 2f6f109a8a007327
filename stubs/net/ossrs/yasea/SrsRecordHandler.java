// Stand-in for the Yasea publisher's recording event handler (not served).
package net.ossrs.yasea;

import java.io.IOException;

public class SrsRecordHandler {
    /** @param listener hears of the recording's events; nothing is recorded here */
    public SrsRecordHandler(SrsRecordListener listener) {
    }

    public interface SrsRecordListener {
        void onRecordPause();

        void onRecordResume();

        void onRecordStarted(String message);

        void onRecordFinished(String message);

        void onRecordIllegalArgumentException(IllegalArgumentException e);

        void onRecordIOException(IOException e);
    }
}
