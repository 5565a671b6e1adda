/*
 * Counts the images stored in the vault through the media content provider and turns the count
 * into the two list items of the privacy safe screen: a header showing the total and a photo-safe
 * entry. start2 must run before loadStats, since the background task reads the context that start2
 * stores. attachView supplies the view that receives the items.
 */
package com.vellevel.securitytoday.privacysafe.presenter;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.Html;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.view.ViewCallback;
import com.vellevel.securitytoday.privacysafe.PrivacySafe;
import com.vellevel.securitytoday.privacysafe.provider.MediaContract;
import com.vellevel.securitytoday.privacysafe.view.PrivacySafeView;
import com.vellevel.securitytoday.ui.adapter.model.TypedModel;
import com.vellevel.securitytoday.ui.util.ItemListBuilder;

import java.util.List;

public class PrivacySafePresenterImpl implements PrivacySafePresenter {
    private Context context;
    private PrivacySafeView view;
    private PrivacySafe privacySafe = null;

    @Override
    public void attachView(ViewCallback view) {
        this.view = (PrivacySafeView) view;
    }

    @Override
    public void stop() {
    }

    @Override
    public void start2(Context context) {
        this.context = context;
    }

    @Override
    public void resume(Context context) {
    }

    @Override
    public void loadStats() {
        new StatsLoadTask().execute();
    }

    /**
     * The result is delivered by calling the view inside doInBackground, so onItemsLoaded runs on
     * the worker thread, not the main thread.
     */
    class StatsLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] args) {
            int vaultImageCount = 0;
            Cursor imageMediaCursor = context.getContentResolver().query(MediaContract.ImageContract.ImageMedia.contentUri, null, null, null, null, null);
            // A null cursor leaves the count at 0, so the screen still shows both items with zero
            // photos.
            if (imageMediaCursor != null) {
                vaultImageCount = imageMediaCursor.getCount();
                imageMediaCursor.close();
            }
            int photos = vaultImageCount + 0;
            // The header caps its display: 1000 images show as 999+ and 999 shows as 999. The
            // photo item below always shows the exact count.
            TypedModel vaultHeader =
                    ItemListBuilder.statusItem(R.layout.vault_header, Html.fromHtml("" + (photos > 999 ? "999+" : photos)));

            TypedModel imageVaultItem = ItemListBuilder.tagItem(R.layout.vault_default_item, "PHOTO", R.drawable.ic_photo_white,
                    Html.fromHtml("<strong>" + context.getString(R.string.privacy_safe_photo_safe) + "</strong>"),
                    Html.fromHtml(context.getString(R.string.x_photos, vaultImageCount) + " " + context.getString(R.string.saved)));

            List<TypedModel> items = ItemListBuilder.create()
                    .addItem(vaultHeader)
                    .addItem(imageVaultItem)
                    .getItems();

            // view stays null until attachView has been called; in that case the built items are
            // dropped.
            if (view != null) {
                view.onItemsLoaded(items);
            }

            return null;
        }
    }
}
