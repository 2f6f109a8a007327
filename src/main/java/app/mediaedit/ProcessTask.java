/*
 * Serializable record of one media job: source, target and result files, type code and duration.
 */
package app.mediaedit;

import java.io.File;
import java.io.Serializable;

public final class ProcessTask implements Serializable {

    public File sourceFile;
    public File targetFile;
    public File resultFile;
    public int mediaType;
    public Integer durationMs;
}
