/*
 * Inflates friend-list rows and sets each row's check mark from AddFriends.checkedSets for the tab
 * in AddFriends.currentTab. The row layout is chosen once, in the constructor, from the same
 * density preference AddFriends reads. Row views are reused, with their children cached in a
 * FriendViewHolder. The string items go to ArrayAdapter, but getView does not bind them to any
 * child view.
 */
package us.melsavel.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import us.melsavel.AppConstants;
import us.melsavel.R;

public final class FriendListAdapter extends ArrayAdapter<String> 
{
	int layoutId;
	LayoutInflater inflater;

	
	public FriendListAdapter(Context context, ArrayList<String> pictureList) 
	{
		// Resource id 0 is passed because getView is overridden and inflates its own layoutId.
		super(context, 0, pictureList);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	SharedPreferences settings = context.getSharedPreferences(AppConstants.windowSizeKey, Context.MODE_PRIVATE);
		final String density = settings.getString(AppConstants.windowSizeConstant, null);
		// XHDPI or XXHDPI use x_friendlist_child; "SHARP" and all other values use
		// friendlist_child. A missing preference returns null, and equals then throws.
		if (density.equals("XHDPI") || density.equals("XXHDPI")) {
			this.layoutId = R.layout.x_friendlist_child;
		} else if (density.equals("SHARP")) {
			this.layoutId = R.layout.friendlist_child;
		} else {
			this.layoutId = R.layout.friendlist_child;
		}
		
	}

	// ConvertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
	// また、findViewByIdは処理が重いのでViewHolderパターンで実装
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{

		final FriendViewHolder holder;
		if (convertView == null) 
		{
			holder = new FriendViewHolder();
			convertView = inflater.inflate(this.layoutId, null);

			holder.thumbnail = (ImageView)convertView.findViewById(R.id.friends_thumbnail);
			holder.username = (TextView)convertView.findViewById(R.id.friends_username);
			holder.check = (ImageView)convertView.findViewById(R.id.friends_check);
			// Viewに対してHolderを持たせる
			convertView.setTag(holder);
		}
		else
		{
			holder = (FriendViewHolder)convertView.getTag();
		}

		// Visibility is set in both branches because a recycled convertView keeps the state of its
		// last position. For example, a row checked at position 2 and reused for position 9 is
		// hidden unless 9 is in the current tab's set.
		if(AddFriends.checkedSets[AddFriends.currentTab].contains(position)){
			holder.check.setVisibility(View.VISIBLE);
		}else{
			holder.check.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
}
