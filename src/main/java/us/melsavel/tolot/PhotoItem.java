/*
 * One picked photo: its local file path and a selection flag.
 */
package us.melsavel.tolot;

public final class PhotoItem {
	public String path;
	public boolean selected = false;
	
	public PhotoItem(){
		super();
	}
}
