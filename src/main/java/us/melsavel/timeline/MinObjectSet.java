/*
 * Holds an id and a raw date string and parses the string on demand into year, month and day. Each
 * getter builds its own parser for the pattern "yyyy-MM-dd HH:mm:ss", where the character between
 * day and hour must match the pattern exactly. A failed parse falls back to defaults: getYear
 * returns 1900, getMonth 1 and getdate 0.
 */
package us.melsavel.timeline;

import java.text.SimpleDateFormat;

public class MinObjectSet {
	
	int id;
	String date;

	/**
	 * Defaults mark an unset record: id -1 and a one-space date, which no getter can parse.
	 */
	public MinObjectSet() {
		this.id = -1;
		this.date = " ";

	}

	public void putdate(String date) {
		this.date = date;
	}

	public void putId(int id) {
		this.id = id;
	}

	public int getYear() {
		int y;
		y = 0;
		SimpleDateFormat parser = new SimpleDateFormat("yyyy'-'MM'-'dd　HH':'mm':'ss");
		try {
			y = parser.parse(this.date).getYear();
		} catch (Exception e) {
		}
		// Date.getYear counts from 1900, so 2012 comes back as 112 and is shifted back here.
		y = y + 1900;
		return y;
	}

	public int getMonth() {
		int moi;

		moi = 0;
		SimpleDateFormat parser = new SimpleDateFormat(
				"yyyy'-'MM'-'dd　HH':'mm':'ss");
		try {
			moi = parser.parse(this.date).getMonth();
		} catch (Exception e) {
		}

		// Date.getMonth is zero-based, so January is 0 and is returned as 1.
		return moi + 1;
	}

	public int getdate() {
		int d;

		d = 0;
		SimpleDateFormat parser = new SimpleDateFormat(
				"yyyy'-'MM'-'dd　HH':'mm':'ss");
		try {
			d = parser.parse(this.date).getDate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return d;
	}

	public String getRawDate() {
		return date;
	}

	public int getId() {
		return id;
	}

}
