/*
 * Holds one menu entry's attribute map and turns it into an inflated item view with an optional
 * background, title and ornament icon. Asset paths are decoded synchronously through loadBitmap,
 * which downsamples large images. icon_path and pressed_icon_path go through the hosting
 * activity's support LoaderManager instead, and loaderCallback later writes the bitmap into the
 * ornament of itemView. createView must run first, because it sets itemView and assigns requestId,
 * and loadIcon, loadPressedIcon and the callback all reuse both. clear releases the images and
 * children, and getKey builds the identifier that createView stores as the view's tag.
 */
package us.melsavel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import us.melsavel.task.ImageLoader;

public final class DecoMenu {
    /**
     * Assigned by the constructor and read by every lookup in this class, so it must be non-null
     * before createView or getKey run.
     */
    public HashMap<String, String> attributes = null;
    Context context;
    /**
     * Static, so every DecoMenu draws ids from one sequence; createView moves it forward once for
     * each item that has an icon path.
     */
    private static int requestCounter;
    /** This item's loader id, taken from the counter by its createView. */
    private int requestId;

    /**
     * Builds an ImageLoader from the bundle. On completion it destroys the loader by its id, so a
     * later initLoader with the same requestId creates a fresh loader instead of handing back the
     * finished one.
     */
    private final LoaderManager.LoaderCallbacks<Bitmap> loaderCallback = new LoaderManager.LoaderCallbacks<Bitmap>()
    {
        @Override
        public final Loader<Bitmap> onCreateLoader(int i, Bundle args) {
            // The bundles built in this class put only path, so isCamera reads as the Bundle
            // default of false.
            return new ImageLoader(context,
                                   args.getString("path"),
                                   4,
                                   args.getBoolean("isCamera"));
        }

        @Override
        public final void onLoadFinished(
                                    Loader<Bitmap> loader,
                                    Bitmap bitmap) {
            ((FragmentActivity)DecoMenu.this.context)
                .getSupportLoaderManager()
                .destroyLoader(loader.getId());
            // A null bitmap leaves whatever the ornament already shows. The view is looked up
            // through the itemView field at delivery time, so the bitmap lands in the view from
            // the latest createView.
            if (bitmap != null) {
                ImageView imageView = (ImageView) DecoMenu.this.itemView.findViewById(R.id.ornament);
                imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        public final void onLoaderReset(Loader<Bitmap> loader) {
        }
    };

    /**
     * The context must be a FragmentActivity whenever icon_path or pressed_icon_path is present,
     * because those loads cast it to one.
     */
    public DecoMenu(Context context, HashMap<String, String> attributes) {
        this.context = context;
        this.attributes = attributes;
    }

    public RelativeLayout itemView;
    /**
     * Returns null for an empty path, the literal string "null", an asset that cannot be opened,
     * or a failed decode, and callers pass that null straight on to views.
     */
    private Bitmap loadBitmap(String path) {
        InputStream is = null;
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)
            && !path.equals("null")) {
            try {
                is = this.context.getResources().getAssets().open(path);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image dimensions into options, without allocating
                // pixels.
                options.inJustDecodeBounds = true;
    
                BitmapFactory.decodeStream(is, null, options);
                int inSampleSize = 1;
                // Downsample large images to roughly 500000 pixels
                if (options.outWidth * options.outHeight > 548576) {
                    // Worked example: a 2000 by 1500 asset has 3,000,000 pixels, which is above
                    // the threshold, so sqrt(3000000 / 500000) + 1 ≈ 3.45 truncates to 3. Images
                    // up to 548576 pixels keep an inSampleSize of 1.
                    inSampleSize
                    = (int)(Math.sqrt((double)(options.outWidth * options.outHeight) / (double)500000) + 1);
                }
                // The bounds pass has consumed the stream, so it is closed and the asset is
                // reopened before the full decode.
                is.close();
                options.inJustDecodeBounds = false;
                options.inSampleSize = inSampleSize;
                is = this.context.getResources().getAssets().open(path);
                bitmap = BitmapFactory.decodeStream(is, null, options);
                is.close();
                return bitmap;
            } catch (IOException e) {
                Log.d("DecoMenu", "getBitmapFromAssets:" + e.getMessage());
                e.printStackTrace();
            } catch (NullPointerException e) {
                Log.d("DecoMenu", "getBitmapFromAssets:" + e.getMessage());
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Creates a new itemView on each call. The width and height size the item and, when an icon is
     * set, the ornament as well.
     */
    public final RelativeLayout createView(int width, int height) {
        boolean setIcon = false;
        this.itemView
        = (RelativeLayout)RelativeLayout.inflate(this.context, R.layout.decomenu_item, null);
        RelativeLayout.LayoutParams params
        = new RelativeLayout.LayoutParams(width, height);
        itemView.setLayoutParams(params);
        // The background is decoded on the calling thread through loadBitmap; it has no loader
        // path.
        if (this.attributes.containsKey("background_icon")
            && !TextUtils.isEmpty(this.attributes.get("background_icon"))) {
            this.itemView.setBackgroundDrawable(
                new BitmapDrawable(this.context.getResources(), 
                                     loadBitmap(this.attributes.get("background_icon"))));
        }
        ImageView imageView = (ImageView) this.itemView.findViewById(R.id.ornament);
        TextView titleView = (TextView) this.itemView.findViewById(R.id.title);
        // The title is shown only when it is non-empty. GONE removes it from the layout instead of
        // leaving blank space.
        if (this.attributes.containsKey("title")
            && !TextUtils.isEmpty(this.attributes.get("title"))) {
            titleView.setText(this.attributes.get("title"));
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // Either icon key earns the item a loader id. icon_assets_path takes precedence when both
        // keys are set.
        if ((this.attributes.containsKey("icon_assets_path")
            && !TextUtils.isEmpty(this.attributes.get("icon_assets_path")))
            ||
            (this.attributes.containsKey("icon_path")
            && !TextUtils.isEmpty(this.attributes.get("icon_path")))) {
            setIcon = true;
            requestCounter++;
            // Trace: the counter climbs from 1 to 10000, and the next item pushes it to 10001,
            // which resets it to 0. requestId therefore stays within 10000 to 20000, and ids
            // repeat after 10001 icon items.
            if (requestCounter > 10000) {
                requestCounter = 0;
            }
            requestId = requestCounter + 10000;
            // Asset icons are set immediately. A failed decode sets a null bitmap, leaving the
            // ornament empty.
            if (this.attributes.containsKey("icon_assets_path")
                && !TextUtils.isEmpty(this.attributes.get("icon_assets_path"))) {
                String assetsPath = this.attributes.get("icon_assets_path");
                Bitmap b = loadBitmap(assetsPath);
                imageView.setImageBitmap(b);
            } else {
                // The path is handed to ImageLoader through the loader, and the result arrives
                // later in onLoadFinished.
                String path = this.attributes.get("icon_path");
                Bundle bundle = new Bundle();
                bundle.putString("path", path);
                ((FragmentActivity) this.context).getSupportLoaderManager()
                   .initLoader(requestId, 
                               bundle, 
                               loaderCallback);
            }
        } else {
            // With neither icon key set, requestId keeps its previous value, which is 0 for a
            // fresh instance.
            imageView.setVisibility(View.GONE);
        }
        if (setIcon) {
            LinearLayout.LayoutParams iconParams
            = new LinearLayout.LayoutParams(width, height);
            imageView.setLayoutParams(iconParams);
        }
        // The view is tagged with getKey's current value, so it can be matched to its entry by
        // key.
        this.itemView.setTag(getKey());
        return this.itemView;
    }

    /**
     * Drops the ornament's image and detaches every child. itemView itself stays set, but
     * findViewById no longer finds the ornament afterwards, so loadIcon and loadPressedIcon do
     * nothing until createView runs again.
     */
    public final void clear() {
        Log.d("DecoMenu", "clear() key:" + getKey());
        if (this.itemView != null) {
            final ImageView imageView = (ImageView) this.itemView.findViewById(R.id.ornament);
            if (imageView != null) {
                imageView.setImageBitmap(null);
                imageView.setImageDrawable(null);
            }
            this.itemView.removeAllViews();
        }
    }

    /**
     * Examples: menu_key m, category_key c and key k give "m,c,k"; without category_key the result
     * is "m,k"; without menu_key it is just "k". A missing key appends the text "null".
     */
    public final String getKey() {
        StringBuilder keyBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(this.attributes.get("menu_key"))) {
            keyBuilder.append(this.attributes.get("menu_key"));
            if (!TextUtils.isEmpty(this.attributes.get("category_key"))) {
                keyBuilder.append(",");
                keyBuilder.append(this.attributes.get("category_key"));
            }
            keyBuilder.append(",");
            keyBuilder.append(this.attributes.get("key"));
        } else {
            keyBuilder.append(this.attributes.get("key"));
        }
        return keyBuilder.toString();
    }

    /**
     * Null when the attribute map has no menu_key.
     */
    public final String getMenuKey() {
        return this.attributes.get("menu_key");
    }

    /**
     * Reuses the loader id from this item's createView without advancing the counter. An asset
     * path that fails to decode clears the image.
     */
    public final void loadIcon() {
        Log.d("DecoMenu", "key:" + this.getKey());
        if (this.itemView != null) {
            ImageView imageView
            = (ImageView)this.itemView.findViewById(R.id.ornament);
            if (imageView != null) {
                if (this.attributes.containsKey("icon_assets_path")
                    && !TextUtils.isEmpty(this.attributes.get("icon_assets_path"))) {
                    String assetsPath = this.attributes.get("icon_assets_path");
                    if (!TextUtils.isEmpty(assetsPath)) {
                        imageView.setImageBitmap(loadBitmap(assetsPath));
                    }
                } else {
                    // Falls back to icon_path whenever there is no non-empty asset path; with
                    // neither key set, the image is left unchanged.
                    String path = this.attributes.get("icon_path");
                    if (!TextUtils.isEmpty(path)) {
                        final Bundle bundle = new Bundle();
                        bundle.putString("path", path);
                        ((FragmentActivity) this.context).getSupportLoaderManager()
                            .initLoader(requestId, 
                                        bundle, 
                                        loaderCallback);
                    }
                }
            }
        }
    }

    /**
     * Swaps the ornament to the pressed-state image, checking the asset path before the loader
     * path as loadIcon does, but a failed asset decode keeps the current image. The loader path
     * reuses requestId, so onLoadFinished applies its result like the normal icon.
     */
    public final void loadPressedIcon() {
        if (this.itemView != null) {
            ImageView imageView = (ImageView) this.itemView.findViewById(R.id.ornament);
            if (imageView != null) {
                if (this.attributes.containsKey("pressed_icon_assets_path")
                    && !TextUtils.isEmpty(this.attributes.get("pressed_icon_assets_path"))) {
                    String path = this.attributes.get("pressed_icon_assets_path");
                    if (!TextUtils.isEmpty(path)) {
                        Bitmap b = loadBitmap(path);
                        if (b != null) {
                            imageView.setImageBitmap(b);
                        }
                    }
                } else {
                    String path = this.attributes.get("pressed_icon_path");
                    if (!TextUtils.isEmpty(path)) {
                        // If a loader with this id is still running, initLoader keeps that loader
                        // and ignores this bundle, so the new path takes effect only after that
                        // load has finished and been destroyed.
                        final Bundle bundle = new Bundle();
                        bundle.putString("path", path);
                        ((FragmentActivity) this.context).getSupportLoaderManager()
                           .initLoader(requestId, 
                                       bundle,
                                       loaderCallback);
                    }
                }
            }
        }
    }
}
