package com.draverel.util;

public interface AdobeThumbnailInterface  
{
	// percent done creating the thumbnail
	public void setThumbnailPctDone(int percentDone);


}
