/*
 * Keeps the app's images and albums in one SQLite database behind a single stored helper instance.
 * ImageTable holds each picture as PNG bytes with its text and a date string. AlbumTable holds one
 * row per image per album, repeating the image date and carrying the album's date plus the
 * fbalbumID and fbphotoID values. getInstance must run before any static method, since every
 * static method reaches the database through that stored instance. Read methods turn cursor rows
 * into dataObject values, and the two image loaders decode the stored bytes into bitmaps,
 * shrinking them when the calling Context is a timeline or gallery screen.
 */
package us.melsavel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import us.melsavel.timeline.AlbumTimelineList;
import us.melsavel.timeline.TimelineList;
import us.melsavel.util.dataObject;

/**
 * デコアルバムのデータベースを管理するクラス。
 * シングルトンクラス。
 */
public final class MelsavelDatabaseHelper extends SQLiteOpenHelper {

    /** The instance. */
    private static MelsavelDatabaseHelper instance = null;

    /** The Constant imageColumns. */
    private static final String[] imageColumns = {"id", "text", "bitmap", "date"};
    
    /** The Constant albumJoinColumns. */
    private static final String[] albumJoinColumns = {"AlbumTable.id", "AlbumTable.date", "text"};
    
    
    /** The Constant imageIdDateColumns. */
    private static final String[] imageIdDateColumns = {"id", "date"};
    
    /** The Constant idDateColumns. */
    private static final String[] idDateColumns = {"id", "date"};

    /** The Constant imageTextDateColumns. */
    private static final String[] imageTextDateColumns = {"id", "text", "date"};
    
    /** The Constant albumColumns. */
    private static final String[] albumColumns = {"album", "albumDate"};
    
    /** The Constant albumRowColumns. */
    private static final String[] albumRowColumns = {"id", "album", "date", "fbalbumID", "fbphotoID"};

    /** The Constant imageRowColumns. */
    private static final String[] imageRowColumns = {"id", "bitmap", "date", "text"};

    /**
     * Instantiates a new melsavel database helper.
     *
     * @param context the context
     */
    private MelsavelDatabaseHelper(Context context) {
        // Schema version 3: opening a database file with an older version runs onUpgrade, which
        // for version 3 rebuilds only AlbumTable.
        super(context, "Melsavel.db", null, 3);
    }

    
    /**
     * Since id is INTEGER PRIMARY KEY, the row id that insert returns is the new image id, and it
     * is -1 when the insert fails.
     */
    private synchronized long insertImage(String text, String date, byte[] byteArray) {

        ContentValues cv = new ContentValues();
        cv.put("text", text);
        cv.put("date", date);
        cv.put("bitmap", byteArray);
        // ID to be returned when insert operation is successfully done.
        return (instance.getWritableDatabase()).insert("ImageTable", null, cv);
    }

    
    /**
     * TimelineListのために画像のIdを読み込む静的関数
     *
     * @param offset 開始位置
     * @param count 件数（0の場合は全件）
     * @return 画像ID群
     */
    public static ArrayList<Integer> getImageIds(int offset, int count) {

        // SQLite "offset,count" form. For example, offset=10, count=24 returns rows 11 to 34. count=0
        // means no limit.
        String limit = null;
        
        if (count != 0) {
            limit = offset + "," + count;
        }
        
        // DISTINCT over (id, date) drops nothing because id is ImageTable's primary key. Rows come
        // newest first because saveBitmap's date strings sort as text in time order.
        SQLiteDatabase db = instance.getReadableDatabase();

        // 日付の降順
        Cursor c = db.query(true, "ImageTable",
                idDateColumns,
                null, null, null, null, "date DESC", limit);
        
        ArrayList<Integer> ids = new ArrayList<Integer>();
        
        // moveToFirst is false on an empty result, so no rows gives an empty list instead of a
        // read at an invalid position.
        if (c.moveToFirst()) {
            do {
                ids.add(c.getInt(c.getColumnIndex("id")));
            } while (c.moveToNext());
        }
        c.close();
        
        return ids;
        
    }
    

    /**
     * アルバムに属する画像を取得する静的関数
     *
     * @param s アルバム名
     * @param offset 開始位置
     * @param count 件数（0の場合は全件）
     * @return 画像群
     */
    public static ArrayList<dataObject> getAlbumImages(String s, int offset, int count) {

        ArrayList<dataObject> result = new ArrayList<dataObject>();
        
        String limit = null;
        
        if (count != 0) {
            // SQLite ignores the spaces around the comma: offset 24 with count 24 gives joined
            // rows 25 to 48.
            limit = offset + " , " + count;
        }
        
        SQLiteDatabase db = instance.getReadableDatabase();

        // Joins each AlbumTable row of the named album to its ImageTable row by id, so an album
        // row whose image no longer exists is left out.
        Cursor c = db.query(false, "AlbumTable, ImageTable",
                albumJoinColumns,
                "album = ? and AlbumTable.id = ImageTable.id", new String[] {String.valueOf(s)},
                null, null, "AlbumTable.date DESC", limit);

        // 最初に１回呼び出す
        if (c.moveToFirst()) {
            do {
                dataObject element = new dataObject();
                element.putId(c.getInt(c.getColumnIndex("id")));
                // This is AlbumTable's copy of the image date, which setImageDate keeps equal to
                // the date in ImageTable.
                element.putdate(c.getString(c.getColumnIndex("date")));
                element.putText(c.getString(c.getColumnIndex("text")));
                result.add(element);
            } while (c.moveToNext());
        }
        c.close();
        
        return result;
    }

    /**
     * コンストラクタでデータベースのヘルパを生成する静的関数
     *
     * @param context アプリのコンテキスト
     * @return デコアルバムデータベースヘルパ
     */
    public static MelsavelDatabaseHelper getInstance(Context context) {
        // The helper is built once, on the first call, and later calls ignore their context. Any
        // static method here needs this to have run, because they all go through instance.
        if (instance == null) {
            instance = new MelsavelDatabaseHelper(context);
        }
        
        return instance;
        
    }
    
    /**
     * Facebook本体のアルバムIDと、写真IDを設定する静的関数
     *
     * @param album アルバム名
     * @param id 画像ID
     * @param facebookAlbumId アルバムを登録したFacebookのアルバムID
     * @param fbphotoID アルバムを登録したFacebookの写真ID
     */
    public static void updateFacebookIds(String album, int id, String facebookAlbumId, String fbphotoID) {
        
        String i = String.valueOf(id);
        ContentValues cv = new ContentValues();
        cv.put("fbalbumID", facebookAlbumId);
        cv.put("fbphotoID", fbphotoID);

        SQLiteDatabase db = instance.getWritableDatabase();
        try {
            // Only the row for this image in this album changes, and an unknown pair updates
            // nothing. Errors are printed, not reported to the caller.
            db.update("AlbumTable", cv, "id = " + i + " and album = ?", new String[] {String.valueOf(album)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * アルバムの画像群と日付を設定する静的関数
     *
     * @param ids 画像IDの群
     * @param album アルバム名
     * @param dates 画像の日付文字列群
     * @param albumDate アルバムの日付
     */
    public static void setAlbumImages(int ids[], String album, String dates[], String albumDate) {
        // Adds images to an album while skipping those already in it. ids and dates pair by index,
        // so dates must be at least as long as ids; both lists are shrunk in step to keep that
        // pairing.
        ArrayList<String> selectionArgs_list = new ArrayList<String>();
        
        int len = ids.length;
        for (int i = 0; i < len; i++) {
            selectionArgs_list.add(String.valueOf(ids[i]));
        }
        String[] selectionArgs1 = selectionArgs_list.toArray(new String[selectionArgs_list.size()]);
        // Each id's date, kept beside it as ids are dropped below.
        ArrayList<String> dates_list = new ArrayList<String>(Arrays.asList(dates));
        
        // One "id = ?" per id, joined with OR, so the query finds rows for these images in any
        // album.
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                buf.append("id = ?");
            } else {
                buf.append("OR id = ?");
            }
        }
        String selection1 = new String(buf);

        SQLiteDatabase db = instance.getWritableDatabase();
        
        Cursor c = db.query(true, "AlbumTable",
                albumRowColumns, 
                selection1, selectionArgs1, null, null, "date DESC", null);
        
        int j = c.getCount();
        c.moveToFirst();
        
        // 既にこのアルバムに登録済みの画像は除く
        for (int i = 0; i < j; i++) {
            
            for (int k = 0; k < selectionArgs_list.size(); k++) {
                // A row for one of the ids in this same album drops that id and its date. Example:
                // ids {3,5,7} for album "Trip", with rows (5,"Trip") and (5,"Home"), leaves 3 and
                // 7 to insert.
                if (selectionArgs_list.get(k).equals(c.getString(0)) && album.equals(c.getString(1))) {
                    selectionArgs_list.remove(k);
                    dates_list.remove(k);
                    // Stepping k back rechecks the element that shifted into slot k, so a repeated
                    // id in ids is dropped as well.
                    k--;
                }
            }
            
            c.moveToNext();
        }
        
        c.close();
        
        ContentValues cv = new ContentValues();
        
        try {
            cv.put("albumDate", albumDate);
            // Every existing row of the album gets the new albumDate before the inserts, so the
            // whole album shares one albumDate; that is what lets the DISTINCT album queries list
            // it once.
            db.update("AlbumTable", cv, "album = ?", new String[] {String.valueOf(album)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        j = selectionArgs_list.size();
        for (int i = 0; i < j; i++) {
            if (null != selectionArgs_list.get(i)) {
                // cv is reused, and each pass overwrites every key. New rows start with "-1" in
                // both ID columns until updateFacebookIds sets them.
                cv.put("id", Integer.valueOf(selectionArgs_list.get(i)));
                cv.put("album", album);
                cv.put("date", dates_list.get(i));
                cv.put("albumDate", albumDate);
                cv.put("fbalbumID", "-1");
                cv.put("fbphotoID", "-1");
                db.insert("AlbumTable", null, cv);
            }
        }
        
    }

    /**
     * 画像が一枚以上あるかを返す静的関数
     * 
     * @return 画像がある場合true
     */
    public static boolean hasImages() {
        
        SQLiteDatabase mdb;
        mdb = instance.getReadableDatabase();
        // Reads every image id only to test whether at least one exists.
        Cursor c = mdb.rawQuery(" SELECT id FROM ImageTable", null);
        int count = c.getCount();
        
        c.close();
        
        return (count != 0);
        
    }

    /**
     * アルバムから画像を除く関数
     * 
     * @param id 画像ID
     * @param album アルバム名
     * @return 成功した場合true
     */
    public static boolean removeFromAlbum(int id, String album) {
        SQLiteDatabase db = instance.getWritableDatabase();
        boolean result = false;
        
        try {
            // Only the membership row is removed; the image stays in ImageTable and in any other
            // album. The result is true whenever nothing throws, even if no row matched.
            db.delete("AlbumTable", "id = " + id + " and album = ?", new String[] {String.valueOf(album)});
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            
        }
        
        return result;
    }
    
    /**
     * アルバム名を変更する静的関数
     *
     * @param oldName 旧アルバム名
     * @param newName 新アルバム名
     * @return 成功した場合true
     */
    public static boolean renameAlbum(String oldName, String newName) {
        ContentValues cv = new ContentValues();
        cv.put("album", newName);
        SQLiteDatabase db = instance.getWritableDatabase();
        boolean result = false;

        try {
            // Renames every row of the album, and returns true even when oldName had no rows.
            db.update("AlbumTable", cv, "album = ?", new String[] {String.valueOf(oldName)});
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            
        }
        
        return result;
    }

    /**
     * アルバム名と日付を配列で返す静的関数
     *
     * @param index 開始位置（5件ずつ取得する）
     * @return アルバムの配列
     */
    public static dataObject[] getRecentAlbums(int index) {
        
        SQLiteDatabase db = instance.getReadableDatabase();
        Cursor c;
        int i;
        
        // DISTINCT over (album, albumDate) gives one entry per album while all its rows share one
        // albumDate. Pages hold five entries: index 5 returns the sixth to tenth, newest albumDate
        // first.
        c = db.query(true, "AlbumTable",
                albumColumns, null, null, null, null,
                "albumDate DESC", index + " , 5");
        
        // The array is sized to the row count, so a page past the end is a zero-length array.
        dataObject[] elements = new dataObject[c.getCount()];
        
        if (c.moveToFirst()) {
            i = 0;
            do {
                elements[i] = new dataObject();
                elements[i].putAlbumName(c.getString(0));
                elements[i].putdate(c.getString(1));
                i++;
                
            } while (c.moveToNext());
        }
        
        c.close();
        
        return elements;
    }

    /**
     * IDで指定した画像を読み込む。末尾には空の要素が付く。
     *
     */
    private synchronized dataObject[] loadImagesByIds(Context context, ArrayList<String> ids) {

        // Results come in date DESC order, not the order of ids. When nothing matches, only the
        // trailing empty element is returned.
        int len = ids.size();
    
        String[] selectionArgs = new String[len];
        for (int i = 0; i < len; i++) {
            selectionArgs[i] = ids.get(i);
        }

        // One "id = ?" per id, joined with OR and bound to the id strings.
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                buf.append("id = ?");
            } else {
                buf.append(" OR id = ?");
            }
        }
        String selection = new String(buf);

        SQLiteDatabase db = instance.getReadableDatabase();
        Cursor c = db.query(true, "ImageTable",
                imageRowColumns,
                selection, selectionArgs, null, null,
                "date DESC", null);

        byte[] imageByte;
        Bitmap bitmap;
        int j = c.getCount();
        
        dataObject[] element = new dataObject[j+1];
        element[j] = new dataObject();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        
        // getClass().equals matches only these exact classes, not their subclasses. The two
        // timeline screens shrink images unless exactly one row came back; SelectGallery shrinks
        // them regardless of count.
        boolean timelineListLoad =      context.getClass().equals(TimelineList.class)
                                    && j != 1 == true;
    
        boolean albumTimelineListLoad = context.getClass().equals(AlbumTimelineList.class)
                                    && j != 1 == true;
        
        boolean selectGalleryLoad =     context.getClass().equals(SelectGallery.class) == true;
        
        if (timelineListLoad || albumTimelineListLoad || selectGalleryLoad) {
            
            // A sample size of 4 decodes a quarter of each side in 4444 colour: a 2000x1600 PNG
            // comes back at 500x400.
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            options.inSampleSize = 4;
            
        }

        int i = 0;
        if (c.moveToFirst()) {
            do {
                
                // A row that throws keeps whatever was set before the failure (the slot stays null
                // if getBlob threw). i still advances, so later rows keep their own slots.
                try {
                    imageByte = c.getBlob(1);

                    element[i] = new dataObject();

                    bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
                    element[i].putBitmap(bitmap);
                    element[i].putdate(c.getString(2));
                    element[i].putId(c.getInt(0));
                    element[i].putText(c.getString(3));
                } catch (Exception e) {
                    Log.d("BitmapDB", "getCatchAsBlobWithId");
                    e.printStackTrace();
                    
                }
                
                i++;
            } while (c.moveToNext());
        }
        
        c.close();

        return element;
        
    }

    /**
     * IDで指定した画像を指定サイズに合わせて読み込む。末尾には空の要素が付く。
     *
     */
    private synchronized dataObject[] loadScaledImagesByIds(Context context, ArrayList<String> ids, int width, int height) {
        // Same query and trailing empty slot as loadImagesByIds. Only thumbnail mode differs:
        // there, each decode is sized to width by height.
        int len = ids.size();
    
        String[] selectionArgs = new String[len];
        for (int i = 0; i < len; i++) {
            selectionArgs[i] = ids.get(i);
        }
    
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                buf.append("id = ?");
            } else {
                buf.append(" OR id = ?");
            }
        }
        String selection = new String(buf);

        SQLiteDatabase db = instance.getReadableDatabase();

        Cursor c = db.query(true, "ImageTable",
                imageRowColumns, 
                selection, selectionArgs, null, null, "date DESC", null);

        byte[] imageByte;
        Bitmap thumbnail;

        int j = c.getCount();
        dataObject[] element = new dataObject[j+1];
        element[j] = new dataObject();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        
        boolean timelineListLoad =      context.getClass().equals(TimelineList.class)
                                    && j != 1 == true;
    
        boolean albumTimelineListLoad = context.getClass().equals(AlbumTimelineList.class)
                                    && j != 1 == true;
        
        boolean selectGalleryLoad =     context.getClass().equals(SelectGallery.class) == true;
        
        //タイムラインと画像選択時はサムネイル用画像読み込み
        boolean thumbnails = timelineListLoad || albumTimelineListLoad || selectGalleryLoad;
        if (thumbnails) {
            
            // Thumbnail mode keeps full 8888 colour and sets a screen density of 120 instead of
            // the fixed reduction used by loadImagesByIds.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inScreenDensity = 120;
        }

        int i = 0;
        if (c.moveToFirst()) {

            do {
                
                try {
                    imageByte = c.getBlob(1);

                    element[i] = new dataObject();

                    // The sample size comes from each image's own bounds, read first.
                    if (thumbnails) {
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
                        // Integer division takes the larger ratio so both sides fit: a 2048x1536
                        // image into 256x256 gives max(6, 8) = 8. A width or height of 0 throws
                        // here, and the catch leaves that slot's dataObject without a bitmap.
                        options.inSampleSize = Math.max(options.outHeight / height, options.outWidth / width);

                        // Bounds-only decoding must be switched off again, or the next decode
                        // returns no bitmap.
                        options.inJustDecodeBounds = false;
                    }
                    thumbnail = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
                
                    element[i].putBitmap(thumbnail);
                    element[i].putdate(c.getString(2));
                    element[i].putId(c.getInt(0));
                    element[i].putText(c.getString(3));
                } catch (Exception e) {
                    Log.d("BitmapDB", "getCatchAsBlobWithId");
                    
                }
                
                i++;
            } while (c.moveToNext());
           
        }
        
        c.close();

        return element;
        
    }
 
    /**
     * 画像を削除する静的関数
     *
     * @param id 画像ID
     * @return 削除に失敗した場合false
     */
    public static boolean deleteImage(int id) {
        SQLiteDatabase db = instance.getWritableDatabase();
        boolean result = false;
        try {
            // Removes the image and its row in every album, so no album row keeps pointing at it.
            // Returns false only if either delete throws.
            db.delete("ImageTable", "id = " + id, null);
            db.delete("AlbumTable", "id = " + id, null);
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }
    
    /**
     * アルバム名を配列で返す静的関数
     *
     * @return アルバムの配列
     */
    public static String[] getAlbumNames() {
        Cursor c;
        SQLiteDatabase db = instance.getReadableDatabase();
        // The same DISTINCT (album, albumDate) pairs as getRecentAlbums, but unpaged and
        // unordered; only the names are returned.
        c = db.query(true, "AlbumTable",
                albumColumns, null, null, null, null, null, null);

        String[] album = new String[c.getCount()];
        
        if (c.moveToFirst()) {
            int i = 0;
            do {
                album[i] = c.getString(0);
                i++;
                
            } while (c.moveToNext());
        }
        
        c.close();
        
        return album;
    }

    /**
     * 画像の日付を取得する静的関数
     *
     * @param id 画像ID
     * @return 画像の日付
     */
    public static String getDateById(int id) {
        String date = null;
        SQLiteDatabase db = instance.getReadableDatabase();
        Cursor c = db.query("ImageTable",
                imageIdDateColumns,
                "id = " + id, null, null, null, null);

        if (c != null) {
            // The id must exist: with no row, moveToFirst fails and reading column 1 (the date)
            // throws.
            c.moveToFirst();
            
            date = c.getString(1);
        }
        c.close();
        return date;
    }

    /**
     * アルバムに属する項目を取得する
     *
     * @param album アルバム
     * @return アルバム画像群
     */
    private synchronized dataObject[] queryAlbumItems(String album) {
        
        SQLiteDatabase db = instance.getReadableDatabase();
    
        // Columns are read by position in albumRowColumns order: 0 id, 1 album, 3 fbalbumID, 4
        // fbphotoID. The date in column 2 is not read.
        Cursor c = db.query("AlbumTable",
                albumRowColumns,
                "album = ?", new String[] {String.valueOf(album)}, null, null, "albumDate ASC");
    
        dataObject[] elements = new dataObject[c.getCount()];
        
        int i;
        
        if (c.moveToFirst()) {
            i = 0;
            do {
                
                elements[i] = new dataObject();
                elements[i].putId(c.getInt(0));
                elements[i].putAlbumName(c.getString(1));
                elements[i].putFbAlbumID(c.getString(3));
                elements[i].putFbPhotoID(c.getString(4));
                i++;
                
            } while (c.moveToNext());
            
        }
        
        c.close();
        
        return elements;
    }

    /**
     * 新しい順に画像を24件ずつ取得する
     *
     * @param offset 開始位置
     * @return 画像群
     */
    public static ArrayList<dataObject> getRecentImages(int offset) {
        String limit;
        
        ArrayList<dataObject> elementList = new ArrayList<dataObject>();

        // Pages are a fixed 24 rows: offset 24 returns the 25th to 48th newest images.
        limit = offset + " , 24";

        SQLiteDatabase db = instance.getReadableDatabase();
        Cursor c;
        c = db.query(true, "ImageTable",
                imageTextDateColumns,
                null, null, null, null, "date DESC", limit);
        
        if (c.getCount() != 0) {
            if (c.moveToFirst()) {
                do {
                    dataObject element = new dataObject();
                    element.putId(c.getInt(c.getColumnIndex("id")));
                    element.putdate(c.getString(c.getColumnIndex("date")));
                    element.putText(c.getString(c.getColumnIndex("text")));

                    elementList.add(element);
                } while (c.moveToNext());
            }
        }
        c.close();
        
        return elementList;
    }

    /**
     * 画像が属するアルバム名を返す。
     *
     * @return アルバム名の配列
     */
    public static String[] getAlbumNamesForImage(int id) {
        Cursor c;
        SQLiteDatabase db = instance.getReadableDatabase();
        // Every album row for this image, newest albumDate first; column 1 holds the album name.
        c = db.query(true, "AlbumTable",
                albumRowColumns,
                "id = " + id, null, null, null, "albumDate DESC", null);

        String[] album = new String[c.getCount()];
        
        if (c.moveToFirst()) {
            int i = 0;
            do {
                album[i] = c.getString(1);
                i++;
                
            } while (c.moveToNext());
        }
        
        c.close();
        
        return album;
    }

    /**
     * 画像のデータをIDからとる。
     *
     * @return データベースにある画像データ。見つからない場合nullを返す。
     */
    public static byte[] getImageBitmap(int id) {

        SQLiteDatabase db = instance.getReadableDatabase();

        Cursor c = db.query(true, "ImageTable", new String[] {"bitmap"},
                "id = ?", new String[] {String.valueOf(id)},
                null, null, null, null);

        byte[] imageByte = null;
        
        // Returns the stored PNG bytes undecoded, or null when no row has this id.
        if (c.moveToFirst()) {
            imageByte = c.getBlob(0);
        }

        c.close();

        return imageByte;
    }

    /**
     * 画像のテキストをIDからとる
     *
     * @return テキスト
     */
    public static String getImageText(int id) {
        
        SQLiteDatabase db = instance.getReadableDatabase();

        Cursor c = db.query(true, "ImageTable", new String[] {"text"},
                "id = ?", new String[] {String.valueOf(id)},
                null, null, null, null);

        String text = null;
        
        // Stays null when no image has this id.
        if (c.moveToFirst()) {
            text = c.getString(0);
        }
        
        c.close();

        return text;
    }

    /**
     * 画像の日付をIDからとる。
     *
     * @return 画像日付文字列
     */
    public static String getImageDate(int id) {
        
        SQLiteDatabase db = instance.getReadableDatabase();
        
        Cursor c = db.query(true, "ImageTable", new String[] {"date"},
                "id = ?", new String[] {String.valueOf(id)},
                null, null, "date DESC", null);

        String date = null;
        
        // Stays null when no image has this id.
        if (c.moveToFirst()) {
            date = c.getString(0);
        }
        
        c.close();

        return date;
    }

    /**
     * 画像をPNGとして保存する
     *
     * @param text 画像のテキスト
     * @param bitmap 画像
     * @return 画像ID。失敗した場合-1
     */
    public final int saveBitmap(String text, Bitmap bitmap) {

        Date date = new Date();
        // The date string is accurate to the second in the default time zone. It sorts as text in
        // time order, which every "date DESC" query here depends on.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy'-'MM'-'dd HH':'mm':'ss");
        String fileNameString = sdf.format(date);
        Log.v(text, fileNameString);
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        // PNG is lossless, so the quality argument has no effect. A failed compress returns -1
        // without touching the database, and a -1 from a failed insert passes through the cast
        // unchanged.
        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)) {
            
            byte[] byteArray = baos.toByteArray();
        
            return (int) insertImage(text, fileNameString, byteArray);
        } else {
            return -1;
        }
    }
    
    public final boolean deleteAlbum(String album) {
        // Removes every membership row of the album; the images themselves stay in ImageTable.
        SQLiteDatabase db = getWritableDatabase();
        boolean result = false;
        
        try {
            db.delete("AlbumTable", "album = ?", new String[] {String.valueOf(album)});
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            
        }
        
        return result;
    }

    public final boolean setImageText(String text, int id) {

        String i = String.valueOf(id);
        ContentValues cv = new ContentValues();
        cv.put("text", text);

        SQLiteDatabase db = getWritableDatabase();
        boolean result = false;
        
        try {
            // Returns true unless update throws, including when no image has this id.
            db.update("ImageTable", cv, "id = " + i, null);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    public final boolean setImageDate(String date, int id) {

        String i = String.valueOf(id);
        ContentValues cv = new ContentValues();
        cv.put("date", date);

        SQLiteDatabase db = getWritableDatabase();
        boolean result = false;
        
        try {
            // Both tables change so that the album copy of the date still matches ImageTable for
            // the album-date ordering in getAlbumImages.
            db.update("ImageTable", cv, "id = " + i, null);
            db.update("AlbumTable", cv, "id = " + i, null);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    public final dataObject[] getImagesByIds(Context context, int sstart[], int j) {

        int len = sstart.length;
        
        ArrayList<String> selectionArgs_list = new ArrayList<String>();
        
        if (len > 0) {
            // j caps how many leading ids are used, and 0 or a value above the array length means
            // all of them. Example: sstart {4, 9, 2} with j 2 loads ids 4 and 9.
            if(j == 0 || len < j + 0){
                if(len < 0){
                    return null;
                }
                j = len;
            }
            for (int i = 0; i < j; i++) {
                selectionArgs_list.add(String.valueOf(sstart[i]));
            }
            
            return loadImagesByIds(context, selectionArgs_list);
        } else {
            // An empty id array gets the same shape as a query with no matches: one empty
            // dataObject.
            return new dataObject[] {
                new dataObject()
            };
        }
    }

    public final dataObject[] getScaledImagesByIds(Context context, int sstart[], int width, int height) {
        // An empty array returns one empty dataObject; otherwise every id is passed on.
        if (sstart.length > 0) {
            int len = sstart.length;
            
            if (len > 0) {
                ArrayList<String> selectionArgs_list = new ArrayList<String>();
                
                for (int i = 0; i < len; i++) {
                    selectionArgs_list.add(String.valueOf(sstart[i]));
                }
                
                return loadScaledImagesByIds(context, selectionArgs_list, width, height);
            } else {
                return null;
            }
        } else {
            return new dataObject[] {
                new dataObject()
            };
        }
    }


    public final dataObject[] getAlbumItems(String string) {
        
        // Passes straight through to the synchronized query.
        return queryAlbumItems(string);
    }
    

    @Override
    public final void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        
        builder.append("CREATE TABLE IF NOT EXISTS ImageTable (");
        // INTEGER PRIMARY KEY makes id the row id, so an insert without an id gets a new one
        // assigned.
        builder.append("id INTEGER PRIMARY KEY,");
        builder.append("text TEXT NOT NULL,");
        builder.append("bitmap BLOB NOT NULL,");
        builder.append("date TEXT NOT NULL");
        builder.append(");");
        db.execSQL(builder.toString());

        builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS AlbumTable (");
        // AlbumTable has no key or unique constraint; only setAlbumImages' filtering keeps an (id,
        // album) pair from repeating.
        builder.append("id INTEGER NOT NULL,");
        builder.append("album TEXT NOT NULL,");
        builder.append("date TEXT NOT NULL,"); //画像にもつレコード
        builder.append("albumDate TEXT NOT NULL,");
        builder.append("fbalbumID TEXT NOT NULL,");
        builder.append("fbphotoID TEXT NOT NULL");
        builder.append(");");
        db.execSQL(builder.toString());

    }
    
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
        // Acts only for target versions 1 and 3. With the version 3 that the constructor passes,
        // an upgrade drops AlbumTable and every album membership, while CREATE TABLE IF NOT EXISTS
        // leaves ImageTable and its images in place.
        if (newversion == 1) {
            db.execSQL("DROP TABLE IF EXISTS ImageTable");
            db.execSQL("DROP TABLE IF EXISTS AlbumTable");
            onCreate(db);
        }
        if (newversion == 3) {
            db.execSQL("DROP TABLE IF EXISTS AlbumTable");
            onCreate(db);
        }
    }
    

}
