/*
 * Shows a detail screen for one decoration package. It picks one of three layouts from a
 * screen-size string saved in shared preferences, loads a detail image in the background into the
 * image view, and opens a confirmation dialog when the download button is tapped. An analytics
 * session is started in onCreate and flushed and stopped in onDestroy, so both rely on the tracker
 * field that onCreate sets.
 */
package us.melsavel;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import us.melsavel.image.ImageCallback;
import us.melsavel.image.ImageLoadTask;

public class DecoShopDetail extends android.app.Activity{
	GoogleAnalyticsTracker tracker ;
	ImageView downloadButton;
	ImageView detailImage;
	private final int DIALOG = 2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Google Analytics
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXXX-X", this);

		//レイアウトは保存された画面サイズで切り替える
		SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.windowSizeKey, Context.MODE_PRIVATE);
		String windowSize = sharedPreferences.getString(AppConstants.windowSizeConstant, null);

		// Any saved value other than "SHARP" or "XHDPI" falls through to the _h layout.
		if(windowSize.equals("SHARP")){
			setContentView(R.layout.decoshop_detail_s);
		}else if(windowSize.equals("XHDPI")){
			setContentView(R.layout.decoshop_detail_x);
		}else{
			setContentView(R.layout.decoshop_detail_h);
		}

		// The views are looked up only after setContentView, so every layout variant must contain
		// both ids.
		downloadButton = (ImageView) findViewById(R.id.decoshop_download);
		detailImage = (ImageView) findViewById(R.id.decoshop_package_detail);

		downloadButton.setOnClickListener(new View.OnClickListener (){

			@Override
			public void onClick(View arg0) {
				// showDialog with DIALOG (2) reaches onCreateDialog below, which builds the dialog
				// for that id.
				showDialog(DIALOG);
			}

		});

		ImageLoadTask task = new ImageLoadTask(AppConstants.address("http://deco.example/deco/1_detail_pb.png"));
		task.setCallback(new ImageCallback() {

			@Override
			public void onBitmapReady(Bitmap bitmap) {
				// A null bitmap leaves the image view showing whatever the layout gave it.
				if(bitmap != null){
					detailImage.setImageBitmap(bitmap);
				}
			}

		});
		task.execute("DecoShop_detail");

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Any id other than DIALOG leaves dialog null, and null is returned.
		switch(id) {
		case DIALOG:
			dialog = new AlertDialog.Builder(this)
			.setTitle( "Download" )
			.setMessage( "\ufffdf\ufffdR\ufffd\ufffd\ufffd_\ufffdE\ufffd\ufffd\ufffd\ufffd\ufffd[\ufffdh\ufffd\ufffd\ufffd\u0702\ufffd\ufffd\ufffd\ufffdH" )
			.setIcon( R.drawable.icon )

			.setPositiveButton( "OK" ,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}	//positive click function
			} )
			.setNegativeButton( "cancel" ,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}	//negative click function
			} )

			.create();
			break;

		}

		return dialog;

	}	//close onCreateDialog

    @Override
    public void onDestroy() {
        super.onDestroy();
        // GAの停止処理
        tracker.dispatch();
        tracker.stopSession();
    }

    @Override
    public void onResume(){
    	super.onResume();
    }
}
