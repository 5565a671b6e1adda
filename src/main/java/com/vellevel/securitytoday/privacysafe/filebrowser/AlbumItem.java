package com.vellevel.securitytoday.privacysafe.filebrowser;

import java.io.File;

/**
 * One album of the overview: the directory its media lie in, shown with the first of them as
 * its thumbnail.
 */
public class AlbumItem extends FolderItem {

    private final String thumbnailPath;

    public AlbumItem(File directory, String thumbnailPath) {
        super(directory);
        this.thumbnailPath = thumbnailPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
