/*
 * Builds the file list for a browser path off the main thread: it queries every row of one or two
 * provider tables, maps each row onto an item through reflection over fields annotated with their
 * column names, then narrows the rows to the path and sorts them. Subclasses change only which
 * tables are read and which item type each row becomes, so the same filtering and sorting serve
 * the vault. toValues is the reverse mapping, turning an item into a row for insertion.
 */
package com.vellevel.securitytoday.privacysafe.filebrowser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.vellevel.securitytoday.util.CommonUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Single;
import rx.schedulers.Schedulers;

/**
 * Lists the device's media from MediaStore: "OVERVIEW" gives one album per folder holding media, a
 * folder gives its media, and explorer mode adds the folder's subfolders.
 */
public class FileLoader implements FileListSource {

    @Override
    public Single<List<FileItem>> loadFiles(final Context context, final String path, final boolean explorerMode,
                                            final int sortMode, final int filterMode) {
        // Nothing runs until subscription; subscribeOn moves the query and sort to the io
        // scheduler, and an exception thrown in call, such as IllegalAccessException, reaches the
        // subscriber as an error.
        return Single.fromCallable(new Callable<List<FileItem>>() {
            @Override
            public List<FileItem> call() throws Exception {
                List<FileItem> files = listFiles(path, explorerMode, queryItems(context, filterMode));
                // sort mode 4 keeps the order of the query
                if (sortMode != 4) {
                    Collections.sort(files, CommonUtils.getFileComparator(context, sortMode));
                }
                return files;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Filter 2 is the videos; any other filter takes images and videos.
     */
    protected Uri[] getTables(int filterMode) {
        // Filter 2 reads only the video table; filter 1 reads images first, then videos, and that
        // is the order sort mode 4 keeps.
        return filterMode == 2 ? new Uri[]{MediaStore.Video.Media.EXTERNAL_CONTENT_URI}
                : new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
    }

    /**
     * Called once per row, so each row gets its own item; FileBrowserManager returns a
     * DocumentItem here.
     */
    protected MediaFileItem newItem(Uri table) {
        return new MediaFileItem();
    }

    private List<MediaFileItem> queryItems(Context context, int filterMode) throws IllegalAccessException {
        List<MediaFileItem> items = new ArrayList<>();
        for (Uri table : getTables(filterMode)) {
            // A null projection returns every column, so readRow can find any annotated column the
            // table has.
            Cursor cursor = context.getContentResolver().query(table, null, null, null, null);
            if (cursor == null) {
                continue;
            }
            try {
                while (cursor.moveToNext()) {
                    MediaFileItem item = newItem(table);
                    readRow(cursor, item);
                    items.add(item);
                }
            } finally {
                // In finally so the cursor is closed even when readRow throws.
                cursor.close();
            }
        }
        return items;
    }

    private static List<FileItem> listFiles(String path, boolean explorerMode, List<MediaFileItem> items) {
        List<FileItem> files = new ArrayList<>();
        if ("OVERVIEW".equals(path)) {
            // one album per folder, its first item as the thumbnail
            Map<String, AlbumItem> albums = new LinkedHashMap<>();
            for (MediaFileItem item : items) {
                File folder = new File(item.getPath()).getParentFile();
                // Only the first item seen in a folder becomes its thumbnail, and LinkedHashMap
                // keeps folders in first-seen order until the later sort.
                if (!albums.containsKey(folder.getPath())) {
                    albums.put(folder.getPath(), new AlbumItem(folder, item.getPath()));
                }
            }
            files.addAll(albums.values());
            return files;
        }
        if (explorerMode) {
            // listFiles returns null when the path is not a readable directory, so no subfolders
            // are added then; files themselves come only from the media query.
            File[] children = new File(path).listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        files.add(new FolderItem(child));
                    }
                }
            }
        }
        for (MediaFileItem item : items) {
            // Only direct children match: /a/b/c.jpg belongs to path /a/b but not to /a, and path
            // /a/b/ with a trailing slash matches nothing.
            if (path.equals(new File(item.getPath()).getParent())) {
                files.add(item);
            }
        }
        return files;
    }

    /**
     * Fills each field that names its column with @a_2 from the cursor's current row.
     */
    static void readRow(Cursor cursor, MediaFileItem item) throws IllegalAccessException {
        for (Field field : columnFields(item)) {
            // getColumnIndex returns -1 for a column the table lacks, and such fields keep their
            // current value.
            int index = cursor.getColumnIndex(field.getAnnotation(com.afollestad.a.a.a_2.class).d());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            // Annotated fields are expected to be String, int or long; any other type goes through
            // setLong.
            if (field.getType() == String.class) {
                field.set(item, cursor.getString(index));
            } else if (field.getType() == int.class) {
                field.setInt(item, cursor.getInt(index));
            } else {
                field.setLong(item, cursor.getLong(index));
            }
        }
    }

    /**
     * The item's columns for a new row; _id is left to the table.
     */
    static ContentValues toValues(MediaFileItem item) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columnFields(item)) {
            String column = field.getAnnotation(com.afollestad.a.a.a_2.class).d();
            if (column.equals(MediaStore.MediaColumns._ID)) {
                continue;
            }
            // Primitive fields come back boxed as Integer or Long; a null String field is left
            // out, so that column stays NULL in the new row.
            Object value = field.get(item);
            if (value instanceof String) {
                values.put(column, (String) value);
            } else if (value instanceof Integer) {
                values.put(column, (Integer) value);
            } else if (value != null) {
                values.put(column, (Long) value);
            }
        }
        return values;
    }

    private static List<Field> columnFields(MediaFileItem item) {
        List<Field> fields = new ArrayList<>();
        // Walks up to Object so a subclass item gets its own columns and its parents', subclass
        // fields first.
        for (Class<?> type = item.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(com.afollestad.a.a.a_2.class)) {
                    // Needed to read and write the protected and private annotated fields.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
