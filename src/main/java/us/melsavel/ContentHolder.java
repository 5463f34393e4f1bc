/*
 * Keeps one mutable text string per instance, next to a single ContentValues held in a static
 * field.
 */
package us.melsavel;

import android.content.ContentValues;

public class ContentHolder
{
    static public ContentValues values = new ContentValues();
    private String text;
    
    public ContentHolder() {
    }

    public final String getText() {
    	return text;
    }
	
    public final void setText(String text) {
        this.text = text;
    }
}
