/*
 * Loads the deco menu through a MenuLoader on the activity's files path, with a spinner progress
 * dialog open from loader creation until the load finishes or resets. On finishing, it destroys
 * the loader, reads the menus from menuData into menuItems and appends that list to menuLists. In
 * deco mode it also adds one view per menu item to the base menu footer at the activity's cell
 * size.
 */
package us.melsavel.draw;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.LinearLayout;

import us.melsavel.DecoMenu;
import us.melsavel.R;
import us.melsavel.task.MenuLoader;

final class MenuLoaderCallbacks implements LoaderManager.LoaderCallbacks<String> {
    final DrawPageActivity activity;

    MenuLoaderCallbacks(DrawPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Loader<String> onCreateLoader(int id, Bundle bundle) {
        // A dialog left from an earlier load is dismissed first, so only one spinner stays open.
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
        }
        this.activity.progressDialog = new ProgressDialog(this.activity);
        this.activity.progressDialog.setMessage(this.activity.getString(R.string.processing_message));
        this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Touching outside does not close the spinner.
        this.activity.progressDialog.setCanceledOnTouchOutside(false);
        this.activity.progressDialog.show();
        return new MenuLoader(this.activity, this.activity.filesPath.toString());
    }

    @Override
    public final void onLoadFinished(Loader<String> loader, String data) {
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
            this.activity.progressDialog = null;
        }
        // The finished loader is destroyed by its id, so a later request with the same id creates
        // a new loader.
        this.activity.getSupportLoaderManager().destroyLoader(loader.getId());
        // The String result is not read; the menus come from the shared menuData.
        DrawPageActivity.menuItems = DrawPageActivity.menuData.getMenus();
        DrawPageActivity.menuLists.add(DrawPageActivity.menuItems);
        // Outside deco mode the menus are only stored and no footer views are added.
        if (DrawPageActivity.decoMode) {
            this.activity.footerContainer = (LinearLayout) this.activity.findViewById(R.id.base_menu);
            for (DecoMenu menuItem : DrawPageActivity.menuItems) {
                this.activity.footerContainer.addView(menuItem.createView(this.activity.cellWidth, this.activity.cellHeight));
            }
            return;
        }
    }

    @Override
    public final void onLoaderReset(Loader<String> loader) {
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
            this.activity.progressDialog = null;
        }
    }
}
