/*
 * Plain record of one SD card file, whose public fields callers fill and read directly.
 */
package com.velrenor.sdk;

/**
 * One file on the camera's SD card, filled by DoyogLibGetAllFiles. filesize is in KB;
 * filetype 3 marks an alarm recording.
 */
public class FileItem
{
	public String  filename;
	public long    filesize;
	public String  full_filename;
	public int     filetype;
}
