/*
 * An ImageView whose handler looks up one image record by id in the app database and shows its
 * bitmap, falling back to a not-found drawable. Each message selects a mode by what, carries the
 * image id in arg1 and, in mode 5, a CheckBox in obj. Both placeholder methods set the same
 * resource and make the view unclickable.
 */
package us.melsavel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import us.melsavel.MelsavelDatabaseHelper;
import us.melsavel.R;

public class CustomImageView extends ImageView{
	
	private static final String TAG = "RemoteImageView";
	
	/**
	 * Public and static, so it is shared by every instance; nothing in this class reads it.
	 */
	public static boolean isScroll = false;
	
	public CustomImageView(Context context) {
		super(context);
	}
	
	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	//表示しようとした画像が存在しなかった場合
	public void setImageNotFound()
	{
		setImageResource(R.drawable.not_found);
		setClickable(false);
	}

	//画像が読み込み時に表示する画像
	public void setImageNowLoading()
	{
		setImageResource(R.drawable.not_found);
		setClickable(false);
	}

	//画像読み込み時のハンドラ
	public final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// An id of -1 in the returned record is the dataObject default and is treated as not
			// found.
			if (msg.what == 3) {
				int ret_val [] = {msg.arg1}; 
				dataObject img[] = MelsavelDatabaseHelper.getInstance(App.getInstance()).getImagesByIds(getContext(),ret_val,0);

				if (img[0].getId() != -1){
					setImageBitmap(img[0].getBitmap());
					setVisibility(View.VISIBLE);
				} else {
					setImageNotFound();
				}
			} else if (msg.what == 5) {	//timeline用
				int ret_val [] = {msg.arg1}; 
				dataObject img[] = MelsavelDatabaseHelper.getInstance(App.getInstance()).getImagesByIds(getContext(),ret_val,0);

				if (img[0].getId() != -1){
					setImageBitmap(img[0].getBitmap());
					setVisibility(View.VISIBLE);
					CheckBox cb = (CheckBox)msg.obj;
					cb.setVisibility(View.VISIBLE);
				} else {
					setImageNotFound();
				}
			} else {
				setImageNotFound();
			}
		}
	};
}
