// Stand-in for the video edit engine (a media engine, not rebuilt here): one edit action.
package app.telbelor.action;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** An edit of inputFile into outputFile; the stand-in writes the input unchanged. */
public abstract class VideoAction {
    public final String name;
    public File inputFile;
    public File outputFile;
    public int startMs;
    public int durationMs;

    protected VideoAction(String name) {
        this.name = name;
    }

    public void apply() throws Exception {
        if (!inputFile.equals(outputFile)) {
            Files.copy(inputFile.toPath(), outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
