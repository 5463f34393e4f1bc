/*
 * Handles a tap on a grid of sozai items. The tapped row is read as a string map and applied
 * according to the prefix of the activity's selectedMenuItem key: as a background, frame,
 * korokoro, stamp, text stamp or pen colour. Each branch also reports a tracker event. The menu
 * level is closed afterwards whenever the activity's sozaiItems list is non-empty, even if no menu
 * item is selected.
 */
package us.melsavel.draw;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.HashMap;

import us.melsavel.R;

final class SozaiItemClickListener implements AdapterView.OnItemClickListener {
    final DrawPageActivity activity;

    SozaiItemClickListener(DrawPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View convertView, int position, long id) {
        GridView gridView = (GridView) adapterView;
        // A missing or empty sozaiItems list makes the tap do nothing; the menu is not closed
        // either.
        if (DrawPageActivity.menuData.sozaiItems != null && !DrawPageActivity.menuData.sozaiItems.isEmpty()) {
            // Each grid item must be a HashMap with a "key" entry; its "assets_path" entry is only
            // logged.
            HashMap<String, String> hashMap = (HashMap) gridView.getItemAtPosition(position);
            if (this.activity.selectedMenuItem != null) {
                DrawPageActivity.tracker.trackEvent(this.activity.selectedMenuItem.getKey(), hashMap.get("key"), null, 1);
                Log.d("DecoPage.java", "sozai:" + hashMap.get("key") + ", parent:" + this.activity.selectedMenuItem.getKey());
                // The prefixes are tested in this order and only the first match acts. A key that
                // matches none is only tracked and logged.
                if (this.activity.selectedMenuItem.getKey().startsWith("menu_background")) {
                    DrawPageActivity.setBackgroundFromMap(this.activity, hashMap);
                    this.activity.finishPendingPen();
                } else if (this.activity.selectedMenuItem.getKey().startsWith("menu_frame")) {
                    DrawPageActivity.setFrameFromMap(this.activity, hashMap);
                    this.activity.finishPendingPen();
                } else if (this.activity.selectedMenuItem.getKey().startsWith("menu_korokoro")) {
                    Log.d(null, "the corcoro setting debug");
                    DrawPageActivity.tracker.trackEvent(this.activity.selectedMenuItem.getKey(), hashMap.get("key"), null, 1);
                    try {
                        DrawPageActivity.setKorokoroFromMap(this.activity, hashMap);
                        // Each child of drawLayer is cast to MaterialView, has its border hidden
                        // and is redrawn, so the layer must hold only MaterialView children.
                        for (int i = 0; i < this.activity.drawLayer.getChildCount(); i++) {
                            ((MaterialView) this.activity.drawLayer.getChildAt(i)).showBorder = false;
                            this.activity.drawLayer.getChildAt(i).invalidate();
                        }
                    } catch (OutOfMemoryError e) {
                        this.activity.showOutOfMemory();
                    }
                } else if (this.activity.selectedMenuItem.getKey().startsWith("menu_stamp")) {
                    DrawPageActivity.tracker.trackEvent("Stamp", hashMap.get("key"), null, 1);
                    this.activity.addStamp(DrawPageActivity.mapPath(hashMap));
                } else if (this.activity.selectedMenuItem.getKey().startsWith("menu_textstamp")) {
                    DrawPageActivity.tracker.trackEvent("TextStamp", hashMap.get("key"), null, 1);
                    this.activity.addStamp(DrawPageActivity.mapPath(hashMap));
                } else if (this.activity.selectedMenuItem.getKey().startsWith("menu_pen")) {
                    DrawPageActivity.tracker.trackEvent("Pen", hashMap.get("key"), null, 1);
                    // Only the first ColorPreset whose label equals the item's key starts a pen.
                    // If none matches, no pen starts.
                    for (ColorPreset preset : ColorPreset.values()) {
                        if (preset.label.equals(hashMap.get("key"))) {
                            try {
                                this.activity.startPen(preset.solidColor, preset.borderColor, preset.kind);
                                if (this.activity.draw_mode != null) {
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.activity.draw_mode.getLayoutParams();
                                    // Moves draw_mode clear of the menu. The right margin comes
                                    // from the dimension resource. The bottom margin is cellHeight
                                    // plus 80 density-scaled pixels: for example, cellHeight 100
                                    // at density 1.5 gives (int)(100 + 120) = 220 px.
                                    layoutParams.setMargins(0, 0, this.activity.getResources().getDimensionPixelSize(R.dimen.change_draw_mode_btn_default_margin), (int) (((float) this.activity.cellHeight) + (DrawPageActivity.display_metrics.density * 80.0f)));
                                    this.activity.draw_mode.setLayoutParams(layoutParams);
                                    this.activity.draw_mode.invalidate();
                                }
                                for (int i2 = 0; i2 < this.activity.drawLayer.getChildCount(); i2++) {
                                    ((MaterialView) this.activity.drawLayer.getChildAt(i2)).showBorder = false;
                                    this.activity.drawLayer.getChildAt(i2).invalidate();
                                }
                                break;
                            } catch (OutOfMemoryError e) {
                                // On OutOfMemoryError, finishPendingPen runs before the message is
                                // shown, and the preset loop stops.
                                this.activity.finishPendingPen();
                                this.activity.showOutOfMemory();
                                break;
                            }
                        }
                    }
                }
            }
            Log.d("DecoMenuActivity", "sozai:" + hashMap.get("assets_path"));
            this.activity.closeMenuLevel();
        }
    }
}
