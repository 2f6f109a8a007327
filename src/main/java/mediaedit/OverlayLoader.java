/*
 * Scans caption for tagged elements and hands each whole element, tags included, to the
 * StoryElementCodec adder for its tag. The scan stops at the first opening tag with no '>' or no
 * matching closing tag, and callback runs after the scan even when the scan threw.
 */
package mediaedit;

import app.util.CrashReporter;
import app.util.StoryElementCodec;

/**
 * Puts a story's saved elements (its caption: <tv> texts, <iv> pictures, <gv> GIFs, <lv> places)
 * back on the story, in their order, once the container is laid out; then tells the callback.
 */
public final class OverlayLoader implements Runnable {
    public final StoryElementCodec container;
    public final String caption;
    public final boolean playable;
    public final Runnable callback;

    public OverlayLoader(StoryElementCodec container, String caption, boolean playable, Runnable callback) {
        this.container = container;
        this.caption = caption;
        this.playable = playable;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            int at = 0;
            while ((at = caption.indexOf('<', at)) >= 0) {
                int close = caption.indexOf('>', at);
                if (close < 0) break;
                String tag = caption.substring(at + 1, close);
                // The closing tag is searched for after the opening one, and the scan resumes
                // after it, so a '<' inside an element's text starts no new element.
                int end = caption.indexOf("</" + tag + ">", close);
                if (end < 0) break;
                // The end lies past the closing tag: for "<tv>hi</tv>" at 0, end is 6 and
                // tag.length() + 3 is 5, giving all 11 characters of the element.
                String element = caption.substring(at, end + tag.length() + 3);
                if ("tv".equals(tag)) StoryElementCodec.addTextElement(container, element);
                else if ("iv".equals(tag)) StoryElementCodec.addImageElement(container, element);
                else if ("gv".equals(tag)) StoryElementCodec.addGifElement(container, element);
                else if ("lv".equals(tag)) StoryElementCodec.addLocationElement(container, element);
                // Tags other than the four known ones are skipped, yet the scan still moves past
                // their closing tag.
                at = end + tag.length() + 3;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        if (callback != null) callback.run();
    }
}
