/*
 * Lists the files of one folder, taken from FileListCache, in a RecyclerView as grid cells, folder
 * icons or list rows. Selection is kept as a list of file paths. Changes to it are pushed to rows
 * through a payload-only rebind, which is posted to the main looper and updates just the activated
 * state. A full bind fills title, size and date, or, for folders shown with previews, starts an
 * async load of the folder's contents to build a summary subtitle. The holder keeps that load's
 * subscription so a rebind can cancel it. Taps and long presses go to OnItemActionListener with
 * the position read at click time.
 */
package com.vellevel.securitytoday.privacysafe.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.util.SecurityLog;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileBrowserManager;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileLoader;
import com.vellevel.securitytoday.privacysafe.filebrowser.DocumentItem;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileItem;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileListCache;
import com.vellevel.securitytoday.ui.widget.ThumbnailImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

    /**
     * Marker payload sent by refreshItem. The partial bind checks for it with contains, which
     * matches the boxed Integer by value.
     */
    private static final int ACTIVATION_PAYLOAD = -42;
    private final Context context;
    private List<FileItem> items;
    private OnItemActionListener listener;
    private boolean gridMode;
    private boolean foldersAsIcons;
    private boolean alternateLoader;
    private boolean selectionMode;

    private int folderId;

    /**
     * Selected items are tracked by path, not by position, so selection survives reloads and
     * reordering of items.
     */
    private final List<String> selectedPaths;

    private int mediaBackgroundColor;

    private int folderBackgroundColor;

    public MediaAdapter(Context context, int folderId, boolean gridMode, boolean foldersAsIcons, boolean selectionMode, boolean alternateLoader) {
        this.context = context;
        this.folderId = folderId;
        this.gridMode = gridMode;
        this.foldersAsIcons = foldersAsIcons;
        selectedPaths = new ArrayList<>();
        this.selectionMode = selectionMode;
        this.alternateLoader = alternateLoader;
        items = FileListCache.getInstance().getItems(context, this.folderId);
        setHasStableIds(true);
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: in list mode every row is type 2. In grid mode a folder with foldersAsIcons set
        // is type 1, and anything else is type 0. These codes pick the layout in
        // onCreateViewHolder.
        return !gridMode ? 2 : items.get(position).isFolder() && foldersAsIcons ? 1 : 0;
    }

    public void setItemSelected(FileItem item, boolean selected) {
        if (selected) {
            // The contains check keeps each path in the list at most once.
            if (!selectedPaths.contains(item.getPath()))
                selectedPaths.add(item.getPath());

            // Only the first row whose path matches is refreshed, and rows with a null path are
            // skipped.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getPath() != null && items.get(i).getPath().equals(item.getPath())) {
                    refreshItem(i);
                    break;
                }
            }
        } else {
            if (selectedPaths.contains(item.getPath()))
                selectedPaths.remove(item.getPath());
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getPath().equals(item.getPath())) {
                    refreshItem(i);
                    break;
                }
            }
        }
    }

    public void refreshItem(final int position) {
        // Posting to the main looper lets callers use this from any thread. The position is
        // captured now and used when the runnable runs later.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position, ACTIVATION_PAYLOAD);
            }
        });
    }


    public void clearSelection() {
        // Rows are refreshed before the list is cleared. Because the refreshes are posted, when
        // called on the main thread they run after the clear, so each partial bind finds its path
        // gone and deactivates the row.
        for (int i = 0; i < items.size(); i++) {
            for (String path : selectedPaths) {
                if (items.get(i).getPath().equals(path)) {
                    refreshItem(i);
                    break;
                }
            }
        }
        selectedPaths.clear();
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come from FileItem.getId(), so those ids must be unique within the list.
        return items.get(position).getId();
    }

    public void clearItems() {
        // Empties the held list object in place rather than replacing it.
        items.clear();
        notifyDataSetChanged();
    }

    public void reloadItems() {
        // Replaces the held list with a fresh fetch for the current folderId and redraws all rows.
        items = FileListCache.getInstance().getItems(context, folderId);
        notifyDataSetChanged();
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
        notifyDataSetChanged();
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }


    public void setFolderId(int folderId) {
        this.folderId = folderId;
        reloadItems();
    }

    public void setSelectionEnabled(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public void setFoldersAsIcons(boolean value) {
        this.foldersAsIcons = value;
        notifyDataSetChanged();
    }

    public List<FileItem> getItems() {
        return items;
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        switch (viewType) {
            case 1:
                layoutId = R.layout.grid_item_folder;
                break;
            case 2:
                layoutId = R.layout.list_item_media;
                break;
            default:
                layoutId = R.layout.grid_item_media;
                break;
        }
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MediaViewHolder holder, final int position, List<Object> payloads) {
        // An empty payload list means a full bind, which the superclass routes to the two-argument
        // onBindViewHolder. Otherwise only the activated state is updated, and only when the
        // activation marker is present.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (payloads.contains(ACTIVATION_PAYLOAD))
                holder.root.setActivated(selectedPaths.contains(items.get(position).getPath()));
        }
    }

    @Override
    public void onBindViewHolder(final MediaViewHolder holder, final int position) {
        FileItem item = items.get(position);
        // A recycled holder may still be waiting on a folder-summary load from its previous item.
        // Cancelling it stops that result from landing on this row.
        if (holder.subtitleSubscription != null)
            holder.subtitleSubscription.unsubscribe();
        // In selection mode, file rows only have their background removed. They skip the
        // activation, listener and thumbnail colour set up in the other branch.
        if (selectionMode && !item.isFolder()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.root.setBackground(null);
            } else {
                holder.root.setBackgroundDrawable(null);
            }
        } else {
            holder.root.setActivated(selectedPaths.contains(item.getPath()));
            if (!selectionMode) {
                holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The position is read when the click happens, not captured at bind time,
                        // so rows that moved since binding report their current index. NO_POSITION
                        // means the row is being removed.
                        int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition != RecyclerView.NO_POSITION && listener != null)
                            listener.onItemAction(adapterPosition, view, items.get(adapterPosition), true);
                        return true;
                    }
                });
            } else {
                holder.root.setOnLongClickListener(null);
            }
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION && listener != null)
                        listener.onItemAction(adapterPosition, view, items.get(adapterPosition), false);
                }
            });
            holder.thumbnail.setBackgroundColor(mediaBackgroundColor);
            // The transition name is unique per adapter position, e.g. "view_5" for position 5.
            ViewCompat.setTransitionName(holder.thumbnail, "view_" + position);
        }

        if (item.isFolder() && !foldersAsIcons) {
            holder.titleFrame.setVisibility(View.VISIBLE);
            holder.title.setText(item.getDisplayName(context));
            if (holder.subtitle != null) {
                // The loader is chosen by alternateLoader. The result is delivered on the main
                // thread, and errors leave the subtitle as it was.
                holder.subtitleSubscription = (alternateLoader ? new FileBrowserManager() : new FileLoader())
                        .loadFiles(context, item.getPath(), false, 4, 1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleSubscriber<List<FileItem>>() {
                            @Override
                            public void onSuccess(List<FileItem> fileItems) {
                                updateSubtitle(fileItems);
                            }

                            @Override
                            public void onError(Throwable error) {

                            }

                            public void updateSubtitle(List<FileItem> value) {
                                // Guards against a late result after the holder was rebound and
                                // its subscription cancelled.
                                if (isUnsubscribed())
                                    return;

                                if (value == null || value.size() == 0) {
                                    holder.subtitle.setText(R.string.empty);
                                    return;
                                }

                                StringBuilder text = null;

                                int photos = 0, videos = 0, folders = 0;

                                // Each entry counts as a folder, else a video, else a photo, so
                                // any file that is neither folder nor video is counted as a photo.
                                for (FileItem entry : value) {
                                    if (entry.isFolder())
                                        folders++;
                                    else if (entry.isVideo())
                                        videos++;
                                    else
                                        photos++;
                                }

                                if (text == null)
                                    text = new StringBuilder();

                                // Parts are joined with ", " in the order folders, photos, videos.
                                // Zero counts are left out, and a count of one uses the singular
                                // string. Example: 2 folders, 1 photo and 0 videos give
                                // x_folders(2) + ", " + one_photo.
                                if (folders > 1) {
                                    if (text.length() > 0) text.append(", ");
                                    text.append(context.getString(R.string.x_folders, folders));
                                } else if (folders == 1) {
                                    if (text.length() > 0) text.append(", ");
                                    text.append(context.getString(R.string.one_folder));
                                }

                                if (photos > 1) {
                                    if (text.length() > 0) text.append(", ");
                                    text.append(context.getString(R.string.x_photos, photos));
                                } else if (photos == 1) {
                                    if (text.length() > 0) text.append(", ");
                                    text.append(context.getString(R.string.one_photo));
                                }

                                if (videos > 1) {
                                    if (text.length() > 0) text.append(", ");
                                    text.append(context.getString(R.string.x_videos, videos));
                                } else if (videos == 1) {
                                    if (text.length() > 0) text.append(", ");
                                    text.append(context.getString(R.string.one_video));
                                }

                                if (text != null)
                                    holder.subtitle.setText(text.toString());
                            }

                        });
                if (item.getDateTaken() > 0) {
                    // The date-taken value is passed straight to format as a number of
                    // milliseconds and shown as year.month.day. A formatting failure is logged and
                    // the date is left unset.
                    SimpleDateFormat sdf =
                            new SimpleDateFormat("yyyy.MM.dd");
                    try {
                        holder.subtitle2.setText(sdf.format(item.getDateTaken()));
                    } catch (Exception ex) {
                        SecurityLog.error(ex.getMessage());
                    }
                }
            }

            // Folder thumbnails are bound through the same call as files, with the progress
            // indicator passed along.
            holder.thumbnail.bind(item, holder.progressIndicator, gridMode);
        } else if (item.isFolder() && foldersAsIcons) {
            holder.thumbnail.setBackgroundColor(folderBackgroundColor);
            holder.titleFrame.setVisibility(View.VISIBLE);
            holder.title.setText(item.getDisplayName(context));
            // Folder-icon layouts may lack a progress indicator or subtitle view, so both are
            // null-checked.
            if (holder.progressIndicator != null)
                holder.progressIndicator.setVisibility(View.GONE);
            holder.thumbnail.setImageResource(R.drawable.ic_folder);
            // In list mode the subtitle reads "folder". In grid mode it is hidden.
            if (!gridMode) {
                if (holder.subtitle != null) {
                    holder.subtitle.setVisibility(View.VISIBLE);
                    holder.subtitle.setText(R.string.folder);
                }
            } else {
                if (holder.subtitle != null)
                    holder.subtitle.setVisibility(View.GONE);
            }
        } else {
            if (gridMode) {
                // Grid cells for files show only the thumbnail.
                holder.titleFrame.setVisibility(View.GONE);
            } else {
                holder.titleFrame.setVisibility(View.VISIBLE);
                // Documents show their own title and other files show their display name.
                if (item instanceof DocumentItem)
                    holder.title.setText(((DocumentItem) item).getTitle());
                else
                    holder.title.setText(item.getDisplayName(context));
                if (holder.subtitle != null) {
                    holder.subtitle.setVisibility(View.VISIBLE);
                    // The size is formatted by the platform, e.g. 1536 bytes becomes about "1.5
                    // kB".
                    String str = Formatter.formatFileSize(context, item.getSize());
                    holder.subtitle.setText(str);
                    if (item.getDateTaken() > 0) {
                        SimpleDateFormat sdf =
                                new SimpleDateFormat("yyyy.MM.dd");
                        try {
                            holder.subtitle2.setText(sdf.format(item.getDateTaken()));
                        } catch (Exception ex) {
                            SecurityLog.error(ex.getMessage());
                        }
                    } else if (holder.subtitle2 != null) {
                        // Clears any date left over from the item this recycled holder showed
                        // before.
                        holder.subtitle2.setText(null);
                    }
                }
            }

            holder.thumbnail.bind(item, holder.progressIndicator, gridMode);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder {
        public final ThumbnailImageView thumbnail;
        public final View progressIndicator;
        public final View root;
        public final View titleFrame;
        public final TextView title;
        public final TextView subtitle;
        public final TextView subtitle2;
        /**
         * Pending folder-summary load for this holder; it is cancelled at the start of each full
         * bind.
         */
        public Subscription subtitleSubscription;


        public MediaViewHolder(View it) {
            super(it);
            root = it;
            // findViewById returns null when the inflated layout lacks an id, which is why the
            // bind code null-checks optional views such as subtitle and progressIndicator.
            thumbnail = (ThumbnailImageView) it.findViewById(R.id.image);
            progressIndicator = it.findViewById(R.id.imageProgress);
            titleFrame = it.findViewById(R.id.titleFrame);
            title = (TextView) it.findViewById(R.id.title);
            subtitle = (TextView) it.findViewById(R.id.subTitle);
            subtitle2 = (TextView) it.findViewById(R.id.subTitle2);
        }
    }

    public interface OnItemActionListener {
        /**
         * isLongPress is true for long presses and false for taps. The position is the adapter
         * position at the moment of the gesture.
         */
        public void onItemAction(int position, View view, FileItem item, boolean isLongPress);
    }
}
