/*
 * A ContentHolder entry with a public checked flag, tied to the preview activity passed in.
 */
package us.melsavel;

public final class ShareTargetItem extends ContentHolder {
	public boolean checked;
	final DecoPagePrevActivity activity;
	
	public ShareTargetItem(DecoPagePrevActivity activity) {
		this.activity=activity;
	}
}
