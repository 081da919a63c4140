/*
 * Declares image, video and chapter-end callbacks, each placing media by a destination rectangle
 * given as left, top, right and bottom.
 */
package com.draverel.util;

// Callbacks the Adobe engine forwards on to the view.

public interface AdobeVideoInterface 
{
	public void setPosterImage(String fileName);
	
	public void setImage(String fileName, int destRectLeft, int destRectTop, int destRectRight, int destRectBottom);
	
	/**
	 * Adds a destination duration and a source start and end, each named in milliseconds.
	 */
	public void setVideo(String fileName, int destRectLeft, int destRectTop, int destRectRight, int destRectBottom, int destDurationMs, int srcStartMs, int srcEndMs);
	
	public void endOfTextChapterReached(double timestamp);

}
