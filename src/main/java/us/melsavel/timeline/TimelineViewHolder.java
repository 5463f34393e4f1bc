/*
 * Holds the views of one timeline row so they are looked up once and rebound on reuse.
 */
package us.melsavel.timeline;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class TimelineViewHolder {

	  ImageView image;
	  TextView title;
	  TextView year;
	  TextView month;
	  TextView date;
	  ImageView ribon;
	  ImageView shadow;

	  RelativeLayout t_rl_left, t_rl_right;
}
