/*
 * Data for one story: its position, listened flag, source URL or URI, id and duration.
 */
package app.telbelor.edit;

import android.net.Uri;

public final class StoryItem {

    public int index;
    public boolean listened;
    public String url;
    public Long id;
    public Uri uri;
    public Long durationMS;
}
