/*
 * Holds one gallery row's album name and raw date string, and turns that date into a
 * year.month.day label. getDate parses it with the pattern yyyy-MM-dd HH:mm:ss. If that fails,
 * parse rewrites the stored date through fixdate and tries again, except for the single-space date
 * given to placeholder rows.
 */
package us.melsavel.gallery;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class GalleryObject {	
	String date;
	String albumname;
	
	public GalleryObject() {
		super();
	}
	
	public GalleryObject(String albumname, String date) {
		super();
		this.albumname = albumname;
		this.date = date;
	}

	/**
	 * Expects year-month-day, then a space, then hour:minute with optional seconds, all numeric;
	 * other shapes throw. Fields are zero-padded and missing seconds become 00, so a time of 9:5
	 * becomes 09:05:00.
	 */
	public String fixdate(String datestr) {
		String[] data = split(datestr, "-");
		String[] dayAndTime = split(data[2], " ");
		String[] timeParts = split(dayAndTime[1], ":");
		
		if(timeParts.length != 3) {
			return String.format("%d-%02d-%02d %02d:%02d:%02d", Integer.valueOf(data[0]),
					Integer.valueOf(data[1]), Integer.valueOf(dayAndTime[0]),
					Integer.valueOf(timeParts[0]), Integer.valueOf(timeParts[1]),
					Integer.valueOf("00"));
		} else {
			return String.format("%d-%02d-%02d %02d:%02d:%02d", Integer.valueOf(data[0]),
					Integer.valueOf(data[1]), Integer.valueOf(dayAndTime[0]),
					Integer.valueOf(timeParts[0]), Integer.valueOf(timeParts[1]),
					Integer.valueOf(timeParts[2]));
		}
		
	}
	
	public String getAlbumname() {
		return albumname;
	}

	public String getDate() {
		String strdate;
		
		int year;
		int month;
		int day;
		
		Date dt = parse(this.date);
		// Month and day are unpadded, and a date that stays unparsed, such as the single space,
		// yields 0.0.0.
		year = (dt != null) ? dt.getYear()+1900 : 0;
		month = (dt != null) ? dt.getMonth()+1 : 0;
		day = (dt != null) ? dt.getDate() : 0;
		strdate = String.valueOf(year) + "." + String.valueOf(month) + "."
				+ String.valueOf(day);
		return strdate;
	}
	
	public Date parse(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy'-'MM'-'dd HH':'mm':'ss");
		Date date = null;
		try {
			date = sdf.parse(str);
		} catch (Exception e) {
			if(!this.date.equals(" ")) {
				e.printStackTrace();
				// 最初の全角スペースを半角スペースに置き換えて整形し直す
				this.date = fixdate(Pattern.compile("\u3000").matcher(this.date).replaceFirst(" "));
				date = parse(this.date);
			}
		}
		return date;

	}
	
	
	public void setAlbumname(String albumname) {
		this.albumname = albumname;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String[] split(String input, String reg) {
		return input.split(reg);
	}
}
