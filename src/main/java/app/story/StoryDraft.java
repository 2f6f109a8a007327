/*
 * A mutable holder for one story's media lists and files, text, visibility, timing and ordering
 * values; the constructor sets revision to 1 and leaves every other field at its Java default.
 */
package app.story;

import java.io.File;
import java.util.ArrayList;

/**
 * Container for holding story values
 *
 */
public final class StoryDraft 
{
	public int type;
	public ArrayList images;
    public ArrayList videos;

	public File imageFile;
	
	public File thumbnailFile;

	public String text;
	
	public boolean isPublic;

	public boolean isEdited;
	
	/**
	 * PostStoryTask passes this value to BroadcastChatController.subtractCount.
	 */
	public int position;

    public int priority;

	public Long startTime;
	public Long endTime;
	public Long duration;

    public int pageSize;
    public int order;
	
	public int revision;
	
	/**
	 * Constructor
	 */
	public StoryDraft() {
		revision = 1;
	}
}
