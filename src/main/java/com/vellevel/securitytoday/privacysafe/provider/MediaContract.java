/*
 * Holds the content URIs for the safe provider's image and video tables; SafeProvider takes each
 * URI's first path segment, images or video, as the table name.
 */
package com.vellevel.securitytoday.privacysafe.provider;

import android.net.Uri;

/**
 * Content URIs for the media tables of the safe provider.
 */
public class MediaContract {

    public static final class ImageContract {
        public static final class ImageMedia {
            public static final Uri contentUri = Uri.parse("content://com.vellevel.securitytoday.safe/images/media");
        }
    }

    public static final class VideoContract {
        public static final class VideoMedia {
            public static final Uri contentUri = Uri.parse("content://com.vellevel.securitytoday.safe/video/media");
        }

    }
}
