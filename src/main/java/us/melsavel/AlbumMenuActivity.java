/*
 * Gives one album four menu actions: add photos, post the album to Facebook, rename it, and delete
 * it. onItemClick maps each row position to a photo picker launch or a confirmation dialog, and
 * onCreateDialog builds every dialog from an int id. Posting chains asynchronous Graph requests:
 * fetchAlbums lists the user's albums, findFbAlbumId finds the one whose name matches, and if
 * there is no match createFbAlbum makes it and fetches again. Photos the album's items do not yet
 * have on Facebook are then sent by uploadPhotos, which records each returned photo id in the
 * database. The album name travels through the "albumname" preference so that dialogs and picker
 * results can read it back.
 */
package us.melsavel;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.melsavel.facebook.FacebookSharer;
import us.melsavel.gallery.AlbumGallery;
import us.melsavel.gallery.GalleryDataCache;
import us.melsavel.util.dataObject;

public class AlbumMenuActivity extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * Marks the SelectGallery launch so that onActivityResult handles only that picker's result as
	 * new album images.
	 */
	private static final int REQUEST_CODE = 123;

	static ArrayList<Integer> pendingIds = new ArrayList<Integer>();

	GoogleAnalyticsTracker tracker;

	/**
	 * Dialog ids for showDialog and onCreateDialog; each case in onCreateDialog's switch must
	 * match one of these values.
	 */
	private final int dialogPostConfirm = 11;

	private final int dialogTitleEdit = 12;

	private final int dialogTitleChanged = 14;

	private final int dialogDeleteDone = 15;

	private final int dialogPostDone = 17;

	private final int dialogTitleFailed = 18;

	private final int dialogError = 19;

	private final int dialogDeleteConfirm = 20;



	Facebook facebook;
	String fbAlbumId;
	public SharedPreferences tokenPrefs;

	SharedPreferences albumPrefs;
	Context context;

	MelsavelDatabaseHelper albumRepository;

	String albumName;// intent から渡されたAlbumName
	int index=0;
	String matchedAlbumId=null;
	String uploadedPhotoId=null;

	/**
	 * Database ids of the album's items still to upload, rebuilt by each findFbAlbumId call and
	 * trimmed by the photo callback before uploadPhotos reads it.
	 */
	ArrayList<Integer> selectedIds = new ArrayList<Integer>();

	/**
	 * The album's rows as loaded in findFbAlbumId; the photo callback later compares their
	 * Facebook photo ids against the album's photos.
	 */
	dataObject[] albumItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The theme is picked from the stored window size before super.onCreate, because a theme
		// set after that would not apply to the views already created.
		SharedPreferences winSize = getSharedPreferences(
				AppConstants.windowSizeKey, Activity.MODE_PRIVATE);
		int window_width = winSize.getInt("layout_width", 540);// 画面横幅
		int window_height = winSize.getInt("layout_height", 960);// 画面縦幅
		// For example, a stored height of 1280 selects the xh theme, 1920 selects the tablet
		// theme, and the default 960 keeps the manifest theme.
		if (1000 < window_height && window_height < 1500)
			setTheme(R.style.MenuTheme_for_xh); // 縦幅が1000より大きくかつ1500より小さい場合
		else if (1500 <= window_height)
			setTheme(R.style.MenuTheme_for_tablet); // 縦幅が1500以上ならタブレット

		super.onCreate(savedInstanceState);
		context = this;

		// Analytics開始
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXXX-X", this);
		tracker.trackPageView("/AlbumMenuActivity");


		// titleバーを表示
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.preference_tablet);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.menutitle_tablet);
		HeaderShadow.attachShadow(this);

		// token preference
		tokenPrefs = getSharedPreferences(AppConstants.facebookService, Context.MODE_PRIVATE);
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");


		// Preferenceレイアウトの調整
		ImageView imageViewTarget = (ImageView) findViewById(R.id.titleimage);

		// Scales the title image with the screen, so a 960 pixel height gives it a 32 pixel
		// height.
		ViewGroup.LayoutParams imgParams = imageViewTarget.getLayoutParams();

		imgParams.height = window_height / 30;
		imageViewTarget.requestLayout();

		LinearLayout llayout = (LinearLayout) findViewById(R.id.parent_ll);

		// Side padding is a ninth of the width, so the default 540 gives 60 pixels on each side.
		llayout.setPadding(window_width / 9, 0, window_width / 9, 0);
		llayout.requestLayout();

		// リストビューを作ってメニュー項目を設置
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.pref_list_item);
		// The order of these rows must match the position cases in onItemClick: 0 add, 1 post, 2
		// rename, 3 delete.
		adapter.add(" " + getString(R.string.add_photo));
		adapter.add(" " + getString(R.string.send_album_facebook));
		adapter.add(" " + getString(R.string.album_title_name));
		adapter.add(" " + getString(R.string.delete_album));


		ListView xmlListView = (ListView) findViewById(R.id.prefList);
		xmlListView.setOnItemClickListener(this);
		xmlListView.setAdapter(adapter);

		// インテントからアルバム名を取得
		albumRepository = MelsavelDatabaseHelper
				.getInstance(getApplicationContext());
		// The name is also saved to preferences because the dialog handlers and onActivityResult
		// read it from there rather than from this field.
		albumName = getIntent().getStringExtra("Album");
		albumPrefs = getSharedPreferences("albumname", MODE_PRIVATE);
		SharedPreferences.Editor albumNameEditor = albumPrefs.edit();
		albumNameEditor.putString("albumname", albumName);
		albumNameEditor.commit();


	}
	

/* 非同期処理部 ここから*/
	/* オンライン同期処理部
	 * 第二引数のアルバム名に一致するアルバムIDを探し、そのアルバムの写真を取得する。
	 * JSONにて精査し、同一のデータが存在しないものだけをアップロードする。
	 *  */
	public synchronized String findFbAlbumId(String response, final String albumName){
		// Parses a "me/albums" response and, for each entry named albumName, asks for that album's
		// photos. The photo request is asynchronous, so the id is returned before any photos
		// arrive. It returns null when nothing matches or the response cannot be parsed, and
		// fetchAlbums uses that null to create the album. It is synchronized with the other
		// request methods, which run on the runner's callback threads.
		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
		String fbid=null;

		// Every item starts out selected. The photo callback below drops those already on
		// Facebook.
		albumItems = albumRepository.getAlbumItems(albumName);

		// Each lookup starts from the album's items alone, so none is listed twice.
		selectedIds.clear();
		for (int i = 0; i<albumItems.length; i++){
			selectedIds.add(albumItems[i].getId());
		}


		try {

			JSONObject json = new JSONObject(response);
			JSONArray jd = json.getJSONArray("data");// albumidを拾う

			for (int i = 0; i < jd.length(); i++) {
				JSONObject data = jd.getJSONObject(i);



				// Entries without a name cannot match and are skipped, so getString does not
				// throw.
				if (!data.has("name")) {
					continue;
				}
				Log.v("compareto", data.getString("name"));
				// A match needs exact, case-sensitive equality with the local album name. Each
				// matching entry sends its own photo request.
				if( data.getString("name").equals(albumName)){
		
					fbid = data.getString("id");
					matchedAlbumId = fbid;
					Log.v("compareToAlbumname", fbid);
					//				ここから写真
					mAsyncRunner.request(fbid+"/photos", new FacebookRequestLogger() {
						
						@Override
						public void onResponse(String response) {

							Log.v("albumphoto", response);
							try {
								JSONObject jsonarray = new JSONObject(response);
								Log.v("albumphotoJSON",jsonarray.toString());			
								JSONArray jsona = jsonarray.getJSONArray("data");
								// count tracks the position of item j inside selectedIds after
								// earlier removals. It advances only when the previous item stayed
								// in the list. Example with items A, B, C where only B is on
								// Facebook: j=0 keeps count 0; j=1 moves it to 1 and removes B,
								// giving [A, C]; j=2 keeps count 1, which is now C.
								int albumitemSize=albumItems.length;
								boolean passed = true;
								int count = 0;
								for(int j=0;j<albumitemSize;j++)
								{
									if (passed){
										passed = false;
									}else{
										count++;
									}
									for (int i = 0; i< jsona.length(); i++)
									{
										JSONObject data = jsona.getJSONObject(i);
										String tmp = data.getString("id");
										Log.d("JSONSampleActivity",tmp);

										// Each local item is compared with every photo id in this
										// page of the response. The first match removes it from
										// the upload list.
										if(albumItems[j].getFbPhotoID().equals(tmp))
										{
											selectedIds.remove(count);
											passed = true;
											break;
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// The album this lookup matched, set before its photos were asked for.
							uploadPhotos(matchedAlbumId, selectedIds);

						}
					});

				}
			}

		} catch (Exception e) {
			// Any parse failure reports no match, which sends fetchAlbums on to createFbAlbum.
			fbid = null;
		}
		return fbid;

	}


	/**
	 * Loads the saved token and expiry into the Facebook client, then starts the album lookup. The
	 * stored values must come from an earlier login, because every later request uses them.
	 */
	public void restoreSession() {

		String access_token = tokenPrefs.getString("access_token", null);
		long expires = tokenPrefs.getLong("access_expires", 0);

		facebook.setAccessToken(access_token);

		facebook.setAccessExpires(expires);
		fetchAlbums();
	}



	/**
	 * POSTs a new album named albumName. On a response it lists albums again, so findFbAlbumId now
	 * finds the album and uploads to it.
	 */
	public synchronized void createFbAlbum(String albumName){
		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);

		Bundle params = new Bundle();
		params.putString("name", albumName);


		mAsyncRunner.request("me/albums", params, "Post", new FacebookRequestLogger() {
			@Override
			public void onResponse(String response) {
				fetchAlbums();
			}


		}, null);
	}





	/**
	 * Sends each selected image to the given album as a separate POST. Nothing is sent when the
	 * list is empty. The requests are not ordered against one another, and each callback stores
	 * its own result.
	 */
	public synchronized void uploadPhotos(String albumID, ArrayList<Integer>selectedIds){
		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
		int size = selectedIds.size();

		if (size > 0) {

			int[] ids = new int[size] ;
			for (int i=0; i<size; i++) {
				ids[i] = selectedIds.get(i);
			}
			// Reads bitmaps and captions for the selected ids. Its last element is skipped in the
			// loop below.
			dataObject readed[] = albumRepository.getImagesByIds(this, ids, 0);
			Log.v("datasize", String.valueOf(readed.length));
			Log.v("albumname", albumName);
			// The last record is the empty one getImagesByIds adds after the images.
			for (int i = 0; i < readed.length - 1; i++) {
				Bundle params = new Bundle();
				Bundle privacyprams = new Bundle();
				// Each photo is posted with a CUSTOM privacy setting limited to SELF.
				privacyprams.putString("value", "CUSTOM");
				privacyprams.putString("friends", "SELF");
				params.putBundle("privacy", privacyprams);
				try {
					// The bitmap is encoded as JPEG at quality 100 into memory and sent as the
					// "picture" bytes. If encoding throws, the request still goes out without
					// picture or message.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					readed[i].getBitmap()
					.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] bitmapdata = baos.toByteArray();
					params.putString("message", readed[i].getText());
					params.putByteArray("picture", bitmapdata);
				} catch (Exception e) {
					e.printStackTrace();

				}
				
				// Captured as final so that each callback updates the row of the image it
				// uploaded.
				final int id = readed[i].getId();
			
				// ここでpostする
				mAsyncRunner.request(albumID + "/photos", params, "POST",
						new FacebookRequestLogger() {
					@Override
					public void onResponse(String response) {

						Log.v("name", response);
						JSONObject photoobject;
						try {
							photoobject = new JSONObject(response);
							// The "id" in the response is the new Facebook photo id. It is kept in
							// a field shared by all upload callbacks.
							uploadedPhotoId = photoobject.getString("id");

							Log.v("compareto", uploadedPhotoId);
						} catch (Exception e) {
							e.printStackTrace();
						}


						Log.v("Inlastreauest", String.valueOf(id));
						// Links the local item to its Facebook album and photo ids, so a later
						// post skips it in findFbAlbumId.
						albumRepository.updateFacebookIds(albumName, id, matchedAlbumId, uploadedPhotoId);


					}
				}, null);
			}
			return;
		}

	}


	/**
	 * Starts or restarts the lookup. It is called from restoreSession and again after
	 * createFbAlbum succeeds.
	 */
	public synchronized void fetchAlbums(){
		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
		mAsyncRunner.request("me/albums", new FacebookRequestLogger() {
			@Override
			public void onResponse(String response) {
				Log.v("getAlbumInFacebook", response);

				// Stored in fbAlbumId; a null here means the album must be created.
				fbAlbumId = findFbAlbumId(response, albumName);
				if (fbAlbumId==null){
					if (fbAlbumId==null) {
						createFbAlbum(albumName);// 完了したらfetch　との応答を返すのでそちらが受け取る
					}
				}

			}
		});
	}


/* 同期ここまで */


	@Override
	public void onResume() {

		super.onResume();

	}


	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Only a successful picker result adds images. Both extras come from SelectGallery, and
		// the timestamps are expected to line up with the ids.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {

			int[] selectedImages = data.getIntArrayExtra("id");
			String[] timestamps = data.getStringArrayExtra("photoDate");
			// Read from preferences, where onCreate stored it. If it is missing, the picked images
			// are discarded.
			String albumName = albumPrefs.getString("albumname", null);
			if (albumName != null) {

				// 現在時刻を作成
				java.util.Date now = new java.util.Date();
				// タイムスタンプフォーマットで文字列にする
				SimpleDateFormat outputFormat = new SimpleDateFormat(
						"yyyy'-'MM'-'dd\u3000HH':'mm':'ss");
				// データベースを更新する

				String addedDate = outputFormat.format(now);
				albumRepository.setAlbumImages(selectedImages, albumName,
						timestamps, addedDate);
				// The picker starts empty next time.
				SelectGallery.selectedPositions.clear();
				// The thumbnail and gallery caches are cleared so that AlbumGallery reloads and
				// shows the newly added images.
				ThumbnailCache.clear();
				SelectGallery.selectedIds.clear();

				tracker.trackPageView("/AlbumGallery");
				Intent intent = new Intent(this, AlbumGallery.class);
				intent.putExtra("stack", true);

				// AlbumGallery is started as a new task with "stack" set, and this menu finishes
				// so it is not left on the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GalleryDataCache.clearCache();
				startActivity(intent);

				this.finish();

			}
		}else if(requestCode == 32665){
			// Results for request code 32665 go to the Facebook client, so that facebook.authorize
			// started from the post dialog can finish its login.
			facebook.authorizeCallback(requestCode, resultCode, data);

		}

	}



	@Override
	protected Dialog onCreateDialog(int id) {

		// The Activity caches each dialog after its first creation, so later showDialog calls
		// reuse it. For example, the rename box keeps the name it was first filled with.
		Dialog dialog = null;
		LayoutInflater	factory;
		View layout;
		final EditText titleEdit;

		switch (id) {
		// メニュー「Facebookに投稿」ボタンが選択された時
		case dialogPostConfirm:
			dialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.send_album_facebook)
			.setMessage(R.string.send_album_question)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				// Post ボタンが選択された時
				public void onClick(DialogInterface dialog, int whichButton) {
					tracker.trackEvent("AlbumMenuActivity", " Post_Album_To_FB_GO", null, 2);

					// With a saved session the upload starts at once. Otherwise only the login
					// runs, and the user must confirm the post again afterwards.
					if (FacebookSharer.isConnected(tokenPrefs)) {
						restoreSession();
					} else {
						FacebookSharer Sharer = new FacebookSharer() {

							@Override
							public void facebookLogin() {
								facebook.authorize(
										(Activity) context,
										new String[] { "offline_access",
												"publish_actions", "user_photos" },
												new Facebook.DialogListener() {
											@Override
											public void onCancel() {
												Toast.makeText(context,
														"Cancel!", Toast.LENGTH_SHORT)
														.show();
											}

											@Override
											public void onComplete(Bundle values) {

												// A successful login only stores the token and
												// expiry and shows a toast; it does not start the
												// upload.
												if (facebook.getAccessToken() != null) {
													FacebookSharer.saveFBToken(
															tokenPrefs,
															facebook.getAccessToken(),
															facebook.getAccessExpires());

													Toast.makeText(context,
															"Complete!",
															Toast.LENGTH_SHORT).show();
												}
											}


											@Override
											public void onError(
													com.facebook.android.DialogError e) {
												Toast.makeText(context, "Error!",
														Toast.LENGTH_SHORT).show();
												e.printStackTrace();
											}

											@Override
											public void onFacebookError(
													com.facebook.android.FacebookError e) {
												Toast.makeText(context,
														"FacebookError!",
														Toast.LENGTH_SHORT).show();
												e.printStackTrace();
											}
										});

							}
						};
						Sharer.facebookLogin();

					}
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				// cancelが選択された時の処理
				public void onClick(DialogInterface dialog, int whichButton) {
					tracker.trackEvent("AlbumMenuActivity", " Post_Album_To_FB_Calncel", null,
							2);
				}
			}).create();

			return dialog;

			// メニュー「アルバム名を変更」ボタンが選択された時

		case dialogTitleEdit:

			factory = LayoutInflater.from(this);
			layout = factory.inflate(R.layout.change_title_dialog, null);

			titleEdit =(EditText)layout.findViewById(R.id.dialog_edittext);
			titleEdit.setText(albumName); // テキストボックスに現在のアルバム名を入れる

			dialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.album_title_name).setView(layout)

			.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(final DialogInterface dialog,
						final int whichButton) {
					tracker.trackEvent("AlbumMenuActivity", " AlbumTitle_Change_GO",
							null, 2);
					// OKクリック時の処理

					// 変更後のアルバム名を取得する
					EditText titleInput =(EditText)layout
							.findViewById(R.id.dialog_edittext);
					// The entered text is passed to renameAlbum unchanged, so an empty or
					// unchanged name is left for that method to accept or refuse.
					String alterAlbumName = titleInput.getText().toString();
					SharedPreferences albumPrefs = getSharedPreferences(
							"albumname", MODE_PRIVATE);
					String currentAlbumName = albumPrefs.getString("albumname",
							null); // 呼び出しもとでアルバム名をセットしているので取得

					if (alterAlbumName != null) {
						// The rename goes from the name saved in preferences to the entered name.
						// The boolean result picks the success or failure dialog.
						if (albumRepository.renameAlbum(currentAlbumName,
								alterAlbumName)) {
							// 完了を表示
							showDialog(dialogTitleChanged);

						} else {
							showDialog(dialogTitleFailed);
						}

					}
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				public void onClick(final DialogInterface dialog,
						final int whichButton) {
					tracker.trackEvent("AlbumMenuActivity", " AlbumTitle_Change_Cancel",
							null, 2);
					// Cancelクリック時の処理
				}
			}).create();

			return dialog;

			// Facebookへの投稿が完了した時
		case dialogPostDone:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.complete)
			.setMessage(R.string.post_complete)
			.setIcon(R.drawable.icon).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					tracker.trackEvent("AlbumMenuActivity", " Album_Post_OK", null, 2);
				}
			}).create();
			return dialog;

			// アルバム名変更が完了した時
		case dialogTitleChanged:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.complete_title)
			.setMessage(R.string.album_title_change_complete)
			.setIcon(R.drawable.icon)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					tracker.trackEvent("AlbumMenuActivity", " AlbumTitle_Change_Complete",
							null, 2);
					tracker.trackPageView("/AlbumGallery");
					// After a rename, the gallery is reopened as a new task and this menu closes.
					Intent intent = new Intent(getApplication(),
							AlbumGallery.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("stack", true);
					startActivity(intent);
					finish();
				}
			}).create();
			return dialog;

			// エラーが発生した時
		case dialogError:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.error)
			.setMessage(R.string.error_occurred)
			.setIcon(R.drawable.icon).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					tracker.trackEvent("AlbumMenuActivity", " Error_Occurred", null, 2);
				}
			}).create();
			return dialog;

			// メニュー「アルバム削除」ボタン
		case dialogDeleteConfirm:
			dialog = new AlertDialog.Builder(this)

			.setTitle("Warning")

			.setMessage(
					R.string.delete_album_question)
					.setIcon(R.drawable.icon)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							tracker.trackEvent("AlbumMenuActivity", " Delete_Album_GO", null,
									2);

							SharedPreferences albumPrefs = getSharedPreferences(
									"albumname", MODE_PRIVATE);
							String albumName = albumPrefs.getString("albumname",
									null); // 呼び出しもとでアルバム名をセットしているので取得

							// The album to delete comes from preferences. A false result shows the
							// generic error dialog.
							if (albumRepository.deleteAlbum(albumName)) {

								// 削除が完了した場合
								showDialog(dialogDeleteDone);

							} else {

								// 削除ができなかった場合
								showDialog(dialogError);

							}
						}
					})
					.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							tracker.trackEvent("AlbumMenuActivity", " Delete_Album_Cancel",
									null, 2);
							// キャンセルクリック時の処理
						}
					}).create();
			return dialog;

			// メニュー「アルバム削除」ボタン実行後アルバムを削除した場合
		case dialogDeleteDone:
			dialog = new AlertDialog.Builder(this)

			.setTitle(R.string.complete_title)

			.setMessage(
					R.string.delete_album_complete)
					.setIcon(R.drawable.icon)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							// OKクリック時の処理
							tracker.trackEvent("AlbumMenuActivity", " Delete_Album_Complete",
									null, 2);
							tracker.trackPageView("/AlbumGallery");
							// Sets the shared AppConstants.debugEnabled flag before this screen
							// closes, so whatever reads it next sees true.
							AppConstants.debugEnabled = true;
							finish();
						}

					}).create();
			return dialog;

		default:
			return null;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		
		// Positions follow the adapter order set in onCreate. Any other position does nothing.
		switch (position) {
		case 0:
			// 写真を開く
			tracker.trackEvent("AlbumMenuActivity", " Add_Decos_to_Album", null, 1);
			tracker.trackPageView("/SelectGallery");

			intent.setClass(this.getApplicationContext(), SelectGallery.class);
			// Picking photos returns through onActivityResult with REQUEST_CODE.
			startActivityForResult(intent, REQUEST_CODE);
			break;
			// Facebook付きで投稿
		case 1:
			tracker.trackEvent("AlbumMenuActivity", " Post_Album_To_FB", null, 1);
			showDialog(dialogPostConfirm);
			break;
		case 2:
			// タイトル変更
			tracker.trackEvent("AlbumMenuActivity", " AlbumTitle_Change", null, 1);
			showDialog(dialogTitleEdit);
			break;
		case 3:
			// アルバムを削除
			tracker.trackEvent("AlbumMenuActivity", " Delete_Album", null, 1);
			showDialog(dialogDeleteConfirm);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Analytics終了
		tracker.dispatch();
		tracker.stopSession();
	}

}
