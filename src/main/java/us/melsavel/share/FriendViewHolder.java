/*
 * Caches a friend row's three child views; FriendListAdapter stores it as the row's tag.
 */
package us.melsavel.share;

import android.widget.ImageView;
import android.widget.TextView;

final class FriendViewHolder 
{
	ImageView thumbnail;
	TextView username;
	ImageView check;
}
