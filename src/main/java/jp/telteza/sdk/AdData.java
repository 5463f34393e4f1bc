/*
 * Holds one parsed ad as a plain Serializable bean that AdDownloadTask writes whole to a private
 * file with ObjectOutputStream, so every field here is part of that stored form. Values are set
 * one by one through the setters and read back through the getters with no validation or
 * defaulting: unset strings stay null and id stays 0.
 */
package jp.telteza.sdk;

import android.util.Log;

import java.io.Serializable;

// 広告内容を格納するクラス
@SuppressWarnings("serial")
final class AdData implements Serializable 
{

    /**
     * Ad identifier; after a successful image download AdDownloadTask adds it to the loader's
     * shownIds, from which later requests build their aid parameter.
     */
    private int id;
    private String title;
    private String imageUrl;
    private String caption;

    private String clickUrl;
    private String trackUrl;

    private String alt;
    private String linkUrl;
    private String label;
    private String subtitle;
    private String badge;
    private String category;
    private String tag;

    // ディフォルトコンストラクタ
    public AdData() {}

    public final String getTitle() {
        return title;
    }

    public final void setId(int value) {
        id = value;
    }
    
    public final void setTitle(String value) {
        title = value;
    }

    public final String getImageUrl() {
        return imageUrl;
    }
    
    public final void setImageUrl(String value) {
        imageUrl = value;
    }

    public final int getId() {
        return id;
    }

    public final void setTrackUrl(String value) {
        trackUrl = value;
    }

    public final String getTrackUrl() {
        return trackUrl;
    }

    public final void setAlt(String value) {
        alt = value;
        // Each assignment is also written to the log at info level under its own tag.
        Log.i("BEAD alt", alt);
    }

    public final String getAlt() {
       return alt;
    }

    public final void setClickUrl(String value) {
        clickUrl = value;
    }

    public final String getClickUrl() {
        return clickUrl;
    }

    public final void setLinkUrl(String value) {
        linkUrl = value;
    }

    public final String getLinkUrl() {
        return linkUrl;
    }

    public final void setCaption(String value) {
        caption = value;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String value) {
        label = value;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final void setSubtitle(String value) {
        subtitle = value;
    }
	  
	public final String getBadge() {
	     return badge;
	 }
	
	public final void setBadge(String value) {
        badge = value;
    }
	
	
	
	public final String getCategory() {
        return category;
    }

    public final void setCategory(String value) {
        category = value;
    }
	
    public final String getTag() {
        return tag;
    }

    public final void setTag(String value) {
        tag = value;
    }
	
}
