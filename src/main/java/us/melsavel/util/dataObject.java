/*
 * Holds one image record (numeric id, two string ids, bitmap, text, raw date string and name),
 * with -1 and a single space as unset defaults. Year, month and day are parsed from the date in
 * the form yyyy-MM-dd HH:mm:ss using the default locale and time zone. When parsing fails on a
 * date other than the default, the first full-width space is turned into an ASCII space, fixdate
 * rebuilds the string and writes it to the database for this id, and the getter retries on the
 * repaired value. The text getters format month and day according to the default locale.
 */
package us.melsavel.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.melsavel.MelsavelDatabaseHelper;
import us.melsavel.R;

public class dataObject {
	/**
	 * Other code treats -1 as a record that was not found, as CustomImageView does.
	 */
	int id = -1;
	String FbAlbumID = "-1";
	String FbPhotoID = "-1";
	Bitmap bitmap = null;
	String text = " ";
	String date = " ";
	String name = " ";
	public dataObject(){
		id = -1;
		bitmap = null;
		text = " ";
		date = " ";
		name = " ";
	}

	public String getAlbumName(){
		return name;
	}

	public Bitmap getBitmap(){
		return bitmap;
	}
	public String getFbAlbumID(){
		return FbAlbumID;
	}
	public String getFbPhotoID(){
		return FbPhotoID;
	}

	public int getId(){
		return id;
	}

	public int getMonth(){
		// HH is the hour of day from 0 to 23. The formatter uses the default locale and time zone.
		final String dateFormat = "yyyy'-'MM'-'dd HH':'mm':'ss";
		int month = 0;
		SimpleDateFormat   sdf = new SimpleDateFormat(dateFormat);
		Pattern p;
		Matcher m;
		try {
			// Date.getMonth is zero-based, so the +1 below yields 1 to 12.
			month = sdf.parse(date).getMonth();
		} catch (Exception e) {
			// The single-space default skips repair, so an unset date yields month 1 here, year
			// 1900 and day 0 from the sibling getters.
			if(!date.equals(" ")){
				p = Pattern.compile("　");
				m = p.matcher(date);
				date = fixdate(m.replaceFirst(" "));
				return getMonth();
			}
		}
		return month+1;
	}

	public String getMonthText(Context con){
		String text = null;
		int month = getMonth();
		// In the Japanese locale the number is followed by the month kanji; other locales use
		// string resources, and a month outside 1 to 12 leaves the text null.
		if(Locale.JAPAN.equals(Locale.getDefault())){
			text = month+"月";
		}else{
			Resources res = con.getResources();
			if(month == 1){
				text =  res.getString(R.string.January);
			}else if(month == 2){
				text =  res.getString(R.string.February);
			}else if(month == 3){
				text =  res.getString(R.string.March);
			}else if(month == 4){
				text =  res.getString(R.string.April);
			}else if(month == 5){
				text =  res.getString(R.string.May);
			}else if(month == 6){
				text =  res.getString(R.string.June);
			}else if(month == 7){
				text =  res.getString(R.string.July);
			}else if(month == 8){
				text =  res.getString(R.string.August);
			}else if(month == 9){
				text =  res.getString(R.string.September);
			}else if(month == 10){
				text =  res.getString(R.string.Octorber);
			}else if(month == 11){
				text =  res.getString(R.string.November);
			}else if(month == 12){
				text =  res.getString(R.string.December);
			}
		}
		return text;
	}

	public String getRawDate() {

		return date;
	}

	public String getText(){
		return text;
	}
	
	public int getYear(){
		final String dateFormat = "yyyy'-'MM'-'dd HH':'mm':'ss";
		int year = 0;
		SimpleDateFormat   sdf = new SimpleDateFormat(dateFormat);
		Pattern p;
		Matcher m;
		try {
			// Date.getYear counts years since 1900, hence the +1900 below.
			year = sdf.parse(date).getYear();
		} catch (Exception e) {
			if(!date.equals(" ")){
				p = Pattern.compile("　");
				m = p.matcher(date);
				date = fixdate(m.replaceFirst(" "));
				return getYear();
			}
		}


		return year+1900;
	}
	public String getYearText(){
		return String.valueOf(getYear());
	}

	public int getdate(){
		final String dateFormat = "yyyy'-'MM'-'dd HH':'mm':'ss";
		int day = 0;
		SimpleDateFormat   sdf = new SimpleDateFormat(dateFormat);
		Pattern p;
		Matcher m;
		try {
			day = sdf.parse(date).getDate();
		} catch (Exception e) {
			if(!date.equals(" ")){
				p = Pattern.compile("　");
				m = p.matcher(date);
				date = fixdate(m.replaceFirst(" "));
				// Unlike the month and year getters, the retried value is stored in day and
				// returned at the end.
				day = getdate();
			}
		}		return day;
	}

	public String getdateText(Context con){
		String text = null;
		int day = getdate();
		// Locale.equals compares language and country, so ENGLISH matches only a plain en locale;
		// en_US takes the resource suffix branch.
		if(Locale.ENGLISH.equals(Locale.getDefault())){
			// 11, 12 and 13 fall through to th because only 1, 21 and 31 take st (and likewise for
			// nd and rd).
			if(day == 1 || day == 21 || day == 31){
				text = day+"st";
			}else if(day == 2 || day == 22){
				text = day+"nd";
			}else if(day == 3 || day == 23){
				text = day+"rd";
			}else {
				text = day+"th";
			}
		}else{
			Resources res = con.getResources();
			text = day+res.getString(R.string.timelineday);
		}
		return text;
	}

	public void putAlbumName(String name){
		this.name = name;
	}
	public void putBitmap(Bitmap bitmap){
		this.bitmap  = bitmap;
	}

	public void putFbAlbumID(String FbAlbumID){
		this.FbAlbumID  = FbAlbumID;
	}

	public void putFbPhotoID(String FbPhotoID){
		this.FbPhotoID  = FbPhotoID;
	}

	public void putId(int id){
		this.id = id;
	}

	public void putText(String text){
		this.text = text;
	}

	public void putdate(String date){
		this.date = date;
	}
	
	/**
	 * Expects year-month-day followed by a space and a time; e.g. "2013-5-7 9:03" splits into
	 * 2013, 5, 7 and time parts 9 and 03, and becomes "2013-05-07 09:03:00", which is also saved
	 * to the database for this id.
	 */
	public String fixdate(String date){
		String year = split(date,"-")[0];
		String month = split(date,"-")[1];
		String day = split(date,"-")[2];
		day = split(day," ")[0];
		String dateStr[]  = split(split(split(date,"-")[2]," ")[1],":");
		// Any time part count other than three uses the first two as hour and minute with seconds
		// 0, so fewer than two parts throws.
		if (dateStr.length !=3) {
			date = String.format("%d-%02d-%02d %02d:%02d:%02d",
					Integer.valueOf(year),
					Integer.valueOf(month),
					Integer.valueOf(day),
					Integer.valueOf(dateStr[0]),
					Integer.valueOf(dateStr[1]),
					0);
			MelsavelDatabaseHelper database = MelsavelDatabaseHelper.getInstance(App.getInstance());
			database.setImageDate(date,id);
		} else {
			date = String.format("%d-%02d-%02d %02d:%02d:%02d",
					Integer.valueOf(year),
					Integer.valueOf(month),
					Integer.valueOf(day),
					Integer.valueOf(dateStr[0]),
					Integer.valueOf(dateStr[1]),
					Integer.valueOf(dateStr[2]));
			MelsavelDatabaseHelper database = MelsavelDatabaseHelper.getInstance(App.getInstance());
			database.setImageDate(date,id);
		}
		return date;
	}
	
	/**
	 * The key is treated as a regular expression by String.split; the "-", " " and ":" used here
	 * have no special meaning.
	 */
	public String[] split(String target,String key){
		return target.split(key);
	}
	
}
