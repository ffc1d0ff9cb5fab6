package com.belnonex.gameguider;

import android.os.Environment;

/** App-wide settings: the content server's address and the folders the app writes to. */
public class Constants {

    /**
     * Base address of the content server, without a trailing "/". Set with the system property
     * "gameguider.server"; tests may assign it directly.
     */
    public static String SERVER_URL = System.getProperty("gameguider.server", "http://localhost:8086");

    /** Root folder of the app's files on external storage, ending in "/". */
    private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/gameguider/";

    /** Photos taken by the camera before they are uploaded. */
    public static String CameraTempFilePath = ROOT + "camera/";

    /** Disk cache of the image loader. */
    public static String ImageCachePath = ROOT + "imagecache/";

    /** Articles and their images saved for offline reading. */
    public static String OfflineDatePath = ROOT + "offline/";

    /** Last server answers of the list screens, shown before the network answers. */
    public static String ViewDataCachePath = ROOT + "viewcache/";

    /** Downloaded game packages. */
    public static String DownloadPath = ROOT + "download/";
}
