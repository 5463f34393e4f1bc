/*
 * Static helpers for the decoration screen: saveDecoratedImage flattens the photo view and its
 * overlay layer into one bitmap, rescales it, writes it to the media store and the app database,
 * then requests a media scan. The other helpers resolve an image path from a picker intent, save
 * bitmaps as PNG files, post form parameters over HTTP and return a localized result message,
 * serialize and deserialize objects, and read EXIF rotation. Storage locations use the external
 * storage root below KitKat and the app's external files directory from KitKat on. The class keeps
 * no state besides its log tag.
 */
package us.melsavel;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * デコ関連のヘルパー。
 *
 */
public final class DecoHelper {
	private static String TAG = "Helper";

    /**
     * Returns the installed package's versionCode, or -1 when the package manager cannot find this
     * package name.
     */
    public static int getVersionCode(Context ctx) {
      PackageManager packageManager = ctx.getPackageManager();
      int  versionCode = -1;
      try {
          PackageInfo packInfo = packageManager.getPackageInfo(
              ctx.getPackageName(),
              PackageManager.GET_ACTIVITIES);
          versionCode = packInfo.versionCode;
      } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
      }
      return versionCode;
  }

    /**
     * ImageViewとレイヤーを合成した画像を保存する。
     * @return DBに登録する場合はIDを返す、DBが登録されていない場合は-1を返す。
     */
    public static int saveDecoratedImage (Context context, ImageView img, int baseWidth, int baseHeight, FrameLayout allLayer) {
    	//高画質化
    	Log.d(TAG,"saveDeco() start");

    	// The output size is scaled so the shorter side is at least 640, then so the longer side
    	// is at most 1200, keeping the aspect ratio. For example, 320x480 gets ratio 2.0 and
    	// becomes 640x960, which passes the cap. 2000x1000 skips the floor and gets ratio 0.6,
    	// becoming 1200x600.
    	int savemin = (baseWidth>baseHeight)?baseHeight:baseWidth;
		if(savemin<640){
			float ratio = 640.0F/savemin;
			baseWidth = (int)(baseWidth * ratio);
			baseHeight = (int)(baseHeight * ratio);
		}

		int savemax = (baseWidth<baseHeight)?baseHeight:baseWidth;
		if(savemax>1200){
			float ratio = 1200.0F/savemax;
			baseWidth = (int)(baseWidth * ratio);
			baseHeight = (int)(baseHeight * ratio);
		}

    	Bitmap bitmap;
    	Paint paint = new Paint();
    	Log.d(TAG,"saveDeco() 1");

		paint.setAntiAlias(true);
    	Log.d(TAG,"saveDeco() 2");

		paint.setFilterBitmap(true);
    	Log.d(TAG,"saveDeco() 3");
		paint.setDither(true);
    	Log.d(TAG,"saveDeco() 4");

    	Log.d(TAG,"saveDeco() 5");
    	Log.d(TAG,"saveDeco() 6");

    	// The view's drawing cache supplies its rendered content. When that is null, the
    	// drawable's bitmap is used instead, and if that is missing too, baseBitmap stays null.
    	img.buildDrawingCache();
    	Log.d(TAG,"saveDeco() 7");
    	Bitmap baseBitmap = img.getDrawingCache();
    	if( baseBitmap == null ){
        	Log.d(TAG,"saveDeco() base==null");
    		BitmapDrawable bitmapDrawable = (BitmapDrawable)img.getDrawable();
    		if( bitmapDrawable != null ){
    			if( bitmapDrawable.getBitmap() != null ){
    				Log.d(TAG, "base from bg bitmap");
    				// The copy is drawn on, so the view's own bitmap stays as it is.
    				baseBitmap = copyBitmapViaFile( context, bitmapDrawable.getBitmap() );
    			}
    		}
    	}else{
			Log.d(TAG, "base from drawable cache");
    	}
    	Log.d(TAG,"saveDeco() 8");

    	allLayer.buildDrawingCache();
    	Log.d(TAG,"saveDeco() 9");
    	Log.d(TAG,"saveDeco() 10");
    	Bitmap allLayerViewBitmap = allLayer.getDrawingCache();
    	Log.d(TAG,"saveDeco() 11");
		// Without an overlay bitmap nothing is written anywhere and -1 is returned.
		if(allLayerViewBitmap!=null){
			Log.d(TAG,"saveDeco() get frame");
			// The overlay is drawn at the top-left corner onto the base, and the merged base is
			// then scaled to the target size.
			if( baseBitmap != null && baseBitmap.isRecycled() == false ){
				Log.d(TAG, "frame bitmap from base");
				new Canvas(baseBitmap).drawBitmap(allLayerViewBitmap, 0, 0, paint);
				bitmap = Bitmap.createScaledBitmap(baseBitmap, baseWidth, baseHeight, true);
				allLayerViewBitmap.recycle();
				// createScaledBitmap can hand back its input when the size already matches, so the
				// base is recycled only when a distinct bitmap came back.
				if (bitmap != baseBitmap) {
					baseBitmap.recycle();
					System.gc();
				}
			}else{
				Log.d(TAG, "frame bitmap no background");
				// With no usable base, only the overlay is scaled and saved.
				bitmap = Bitmap.createScaledBitmap(allLayerViewBitmap, baseWidth, baseHeight, true);
			}

			img.destroyDrawingCache();
			allLayer.destroyDrawingCache();
			// A failed media store write is logged and does not stop the database insert below.
			try {
				// カメラロールに保存
				Log.d(TAG,"saveDeco() insertImageToMediaStore");
				insertImageToMediaStore(context, bitmap);
			} catch (IOException e) {
				e.printStackTrace();
		    	Log.d(TAG,"saveDeco() IOException");
			}
			// id stays -1 if the database save throws, which matches the value returned when there
			// is no overlay.
			int id = -1;
			// 画像ID
			try {
				Log.d(TAG,"saveDeco() insert bitmapDB");
				id = MelsavelDatabaseHelper.getInstance(context).saveBitmap("", bitmap);
			} catch (Exception e) {
				e.printStackTrace();
		    	Log.d(TAG,"saveDeco() Exception");
			}
			// Sends a scan request for the storage root as a file URI. Any exception here,
			// including a null external files directory, is only logged.
			try {
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" +
		        (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? Environment.getExternalStorageDirectory() : context.getExternalFilesDir( null ).getAbsolutePath()))));
	        } catch (Exception e){
	            Log.d(TAG,e.toString());
	        }
	    	Log.d(TAG,"saveDeco() end");
			return id;
		}else{
	    	Log.d(TAG,"allLayer is null");
			return -1;
		}
    }

	/**
	 * intentからの画像パスを取得する。
	 */
	public static String getImagePath(Context context, Intent intent) {
		Log.d("Helper","getPath() start");
        String picturePath = null;

		if ( !intent.getDataString().startsWith( "file://" ) ) {

	    // Before KitKat, or for a non-document URI, the DATA column is read by querying the URI
	    // itself.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !DocumentsContract.isDocumentUri(context, intent.getData())) {
			// API 19未満, or a plain media URI that is queried directly

			String [] path = { MediaStore.Images.ImageColumns.DATA };
			Uri uri = intent.getData();
			android.database.Cursor cursor = ((Activity) context).
				getContentResolver().query( uri,path,null,null,null);
			cursor.moveToFirst();
			picturePath =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
		} else {
			// API 19以上
				String wholeID = DocumentsContract.getDocumentId(intent.getData());

				// A document id has the form type:id, and the part after the first colon is the
				// media row id; for example, image:42 gives 42.
				String id = wholeID.split(":")[1];

				String[] column = { MediaStore.Images.Media.DATA };
				String sel = MediaStore.Images.Media._ID + "=?";

				Cursor cursor =
				 ((Activity) context). getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						column, sel, new String[]{ id }, null);

				// Only one column is projected, so index 0 is the DATA column.
				int columnIndex = 0;
				if (cursor.moveToFirst()) {
				     picturePath = cursor.getString(columnIndex);
				}
		}

			// If no row matched or the column was null, the URI's own path is the fallback.
			if(picturePath == null) {
		picturePath = intent.getData().getPath();
	    }
	   

		} else {
    picturePath = intent.getData().getPath();
		}
		Log.d("Helper", picturePath);
		Log.d("Helper","getPath() end");
		return picturePath;
	}

	/**
	 * Writes the bitmap as pic_<current millis>.png under the storage root. Returns that path, or
	 * null when the file cannot be opened.
	 */
	public static String savePicture ( Context context, Bitmap bitmap ){

		long dateTaken = System.currentTimeMillis();
		StringBuilder path = new StringBuilder();

		path.append(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? Environment.getExternalStorageDirectory() : context.getExternalFilesDir( null ).getAbsolutePath());
		path.append("/");

		path.append("pic_");
		path.append(dateTaken);
		path.append(".png");
		return saveBitmap(bitmap, path.toString()) ?  path.toString() : null;

	}


	/**
	 * HttpClientを使用してパラメータをPOST送信し、結果のメッセージを返す
	 * @param params 送信先(protocol, host, port, path)と送信するパラメータ
	 * @return 結果のメッセージ
	 */
	public static String postParams(Context context, HashMap<String, String> params) {

		Log.d("HttpPost", "postParam()");
		// result starts as the access failure text, but every path below assigns it again before
		// returning.
		String result = context.getString(R.string.acccess_failure_message);

		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When there is no active connected network, an error message is returned and no request
        // is made.
        if(cm.getActiveNetworkInfo()==null||!cm.getActiveNetworkInfo().isConnected()){
        	return context.getString(R.string.error_x, context.getString(R.string.no_connection_message));
        }

		// The reserved keys protocol, host, port and path address the request. port must parse as
		// an int, or Integer.valueOf throws NumberFormatException before the try.
		String protocol = params.get("protocol");
		String host = params.get("host");
		int port = Integer.valueOf(params.get("port"));
		String path = params.get("path");

		DefaultHttpClient client = new DefaultHttpClient();

		// Sets a 10 second connect timeout; no socket read timeout is set here.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), (10 * 1000));

		HttpResponse response = null;

		String serverResponse = null;

		try{
			//postを指定
			HttpPost post = new HttpPost(path);

			// post時のパラメータを見るためにリストに変換
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// Every key other than the four reserved ones becomes a form field, sent URL-encoded
			// as UTF-8.
			for (String name : params.keySet()) {
				if (!(name.equals("protocol") || name.equals("host") || name.equals("port") || name.equals("path"))) {
					nvps.add(new BasicNameValuePair(name, params.get(name)));
				}
			}

			// URLエンコードしたデータを送信するとき（key=value&key=value　のように、ユーザーが入力した項目をそのまま送信。JSONにしない。）
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
			post.setEntity(entity);

			HttpHost httpHost = new HttpHost(host, port, protocol);
			Log.d("PostParam",httpHost.toURI()+path);

			response = client.execute(new HttpHost(host, port, protocol), post);

			// 応答データを文字列に変換
			serverResponse = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			// Request and response are logged only while a debugger is attached.
			if (Debug.isDebuggerConnected()) {
						//デバッグ時のみログ表示
				Log.d(TAG ,"postParam post "+ httpHost.toURI().toString() + ", " + "params:" + nvps.toString() );
				Log.d(TAG ,"postParam resuponse result:" + serverResponse );
			}

		} catch (UnsupportedEncodingException e) {
			Log.d("PostParameter",""+e.toString());
		} catch (ClientProtocolException e) {
			Log.d("PostParameter",""+e.toString());
		} catch (IOException e) {
			Log.d("PostParameter",""+e.toString());
		}finally{
			// The connection manager is shut down whether the request succeeded or threw.
			client.getConnectionManager().shutdown();
		}

		// Only HTTP 200 with a read body counts as success, and the server body is embedded in the
		// success text. If execute threw, response is null; if the body read threw, serverResponse
		// is null. Both cases give the failure message.
		if(response != null){
			if(response.getStatusLine().getStatusCode()==200&&serverResponse!=null){
				result = context.getString(R.string.success_x, serverResponse);
			}else{
				result = context.getString(R.string.error_x, context.getString(R.string.acccess_failure_message));
			}
		}else{
			result = context.getString(R.string.error_x, context.getString(R.string.acccess_failure_message));
		}

		return result;

	}

	/**
	 * Bitmapをsdcardに保存する。
	 */
	public static boolean saveBitmap ( Bitmap imgData, String path ){

		// Returns false only when the file cannot be opened. Once it opens, true is returned
		// whatever compress reports.
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		imgData.compress(Bitmap.CompressFormat.PNG, 100, fos);
		return true;
	}

	/**
	 * データをシリアライズしてバイト配列にする。
	 * @param obj
	 * @return
	 * @throws IOException
	 */
	public static byte[] serialize( Object obj ) throws IOException {

		ByteArrayOutputStream	baos;
		ObjectOutputStream		oos;
		byte[]					byteArray;

		// Bitmaps are stored as PNG bytes at quality 100 rather than through Java serialization.
		// All other objects go through ObjectOutputStream.
		baos = new ByteArrayOutputStream();
		if (obj  instanceof Bitmap) {
			((Bitmap)obj).compress(Bitmap.CompressFormat.PNG, 100, baos);
		} else {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			// Closing the object stream flushes its buffered data into baos, so it must happen
			// before toByteArray.
			oos.close();
		}
		byteArray = baos.toByteArray();
		baos.close();
		return byteArray;

	}

	/**
	 * バイト配列からデシリアライズしてオブジェクトにする。
	 * @param data
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static Object deserialize( byte[] data ) throws IOException, ClassNotFoundException {

	  ByteArrayInputStream	bais;
	  ObjectInputStream    ois;
	  Object               obj;

	  // data must be a Java serialization stream. PNG bytes from serialize, or any other bytes,
	  // make the ObjectInputStream constructor throw StreamCorruptedException, which is an
	  // IOException.
	  bais = new ByteArrayInputStream(data);
	  ois  = new ObjectInputStream(bais);
	  obj  = ois.readObject();

	  return obj;

	}

	/**
	 * 画像回転角度をexifから取得する。
	 * @param path
	 * @return 0 or 90 or 180 or 270
	 */
	public static int readExifRotation( String path ) {

		int					angle;
		ExifInterface		exif;

		// An unreadable file is logged and treated as unrotated.
		exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			Log.d(TAG, e.toString());
		}

		angle = 0;
		if (exif != null) {
			// A missing tag reads as -1. Any orientation other than the three rotations, including
			// the mirrored ones, leaves the angle at 0.
			int orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orient != -1) {
				if(orient == ExifInterface.ORIENTATION_ROTATE_90) {
					angle = 90;
				}else if(orient == ExifInterface.ORIENTATION_ROTATE_180) {
					angle = 180;
				}else if(orient == ExifInterface.ORIENTATION_ROTATE_270) {
					angle = 270;
				}
			}
		}

		return angle;

	}

	/**
	 * Bitmapを一旦TEMPファイルにコピーしてから新規作成する（OnMemoryを解放）
	 * @return 新しく作成されたビットマップ
	 */
	private static Bitmap copyBitmapViaFile( Context context, Bitmap bitmap ) {

		File					file;
		RandomAccessFile		cacheRandomAccessFile;
		FileChannel				cacheFileChannel;
		MappedByteBuffer		mappedByteBuffer;
		Bitmap					newBitmap;

		// On null input or any I/O failure, the original bitmap is returned as it is.
		newBitmap = bitmap;
		if (bitmap != null) {
			try {
				file = new File((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? Environment.getExternalStorageDirectory() : context.getExternalFilesDir( null ).getAbsolutePath()) + File.separator + "temp.tmp");
				cacheRandomAccessFile = new RandomAccessFile(file, "rw");
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				Bitmap.Config localConfig = bitmap.getConfig();
				cacheFileChannel = cacheRandomAccessFile.getChannel();
				// Maps rowBytes times height bytes, which is the full pixel buffer including any
				// row padding. For example, a 100x50 ARGB_8888 bitmap has 400 row bytes and maps
				// 20000 bytes.
				mappedByteBuffer = cacheFileChannel.map(FileChannel.MapMode.READ_WRITE, 0, bitmap.getRowBytes() * height);
				bitmap.copyPixelsToBuffer(mappedByteBuffer);
				// The source is left to its owner, which may still be drawing it.
				newBitmap = Bitmap.createBitmap(width, height, localConfig);
				// copyPixelsToBuffer leaves the position at the end of the data, so it is rewound
				// before reading the pixels back.
				mappedByteBuffer.position(0);
				newBitmap.copyPixelsFromBuffer(mappedByteBuffer);
				cacheFileChannel.close();
				cacheRandomAccessFile.close();
				// The temp file is removed only after the pixels are back in memory and the
				// channel is closed.
				file.delete();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return newBitmap;

	}

	/**
	 * Bitmapを端末に保存する。
	 * @return Uri ローカルファイルのURIが返る
	 * @throws IOException
	 */
	private static Uri insertImageToMediaStore(Context context, Bitmap bitmap) throws IOException {

		File					dir;
		File					file;
		long					dateTaken;
		String					filename;
		ContentResolver			contentResolver;
		Uri						uri;
		BufferedOutputStream	outputStream;
		ContentValues			values;

		// One millisecond timestamp both names the file and fills DATE_TAKEN.
		dateTaken = System.currentTimeMillis();
		filename  = "pic_" + String.valueOf(dateTaken) + ".png";
		// Saves into DCIM/MelsaVel under the same root as above. A failed mkdirs is only logged,
		// and opening the stream then throws.
		dir = new File((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? Environment.getExternalStorageDirectory() : context.getExternalFilesDir( null ).getAbsolutePath()) + "/DCIM","MelsaVel");
		if (dir.exists() != true) {
			// 無ければ作る
			if (dir.mkdirs() != true) {
				Log.i("Helper", "Make directory - failed:" + dir.getAbsolutePath());
			}
		}
		file = new File(dir, filename);
		contentResolver = context.getContentResolver();
		uri = Uri.fromFile(file);
		outputStream = new BufferedOutputStream(contentResolver.openOutputStream(uri));
		try {
			// The bitmap is encoded twice, first into the file and then into a new media store
			// row.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.flush();

				values = new ContentValues();
	            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
	            values.put(MediaStore.Images.Media.DATE_TAKEN, Long.valueOf(dateTaken));
	            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
	            // MediaStore takes no file path in _data, so the picture is written through its row.
	            OutputStream row = contentResolver.openOutputStream(contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
	            bitmap.compress(Bitmap.CompressFormat.PNG, 100, row);
	            row.close();
		} finally {
			outputStream.close();
		}

		// Returns the file URI, not the URI of the media store row.
		return uri;

	}

}
