/*
 * Runs at most one worker thread at a time, coordinated through the running flag under the
 * service's own lock. onStartCommand launches a worker only when none is running. The worker keeps
 * reading the pending rows and downloading them; when a pass finds nothing, it clears the flag and
 * asks the main thread to stop the service. The table, not the intent, carries the work, so every
 * start simply means "check again".
 */
package com.belnonex.gameguider.offlinedown;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.provider.DBProvider;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fetches the images registered with {@link DBProvider#addDownImage(String)} to
 * {@link Constants#OfflineDatePath} under the MD5 name of their URL and marks them downloaded,
 * one after another on a background thread; it stops itself when none is left.
 */
public class OfflineImageDownService extends Service {

    public static void actionStart(Context context) {
        context.startService(new Intent(context, OfflineImageDownService.class));
    }

    /** Asks the service to look for newly registered images. */
    public static void actionUpDate(Context context) {
        // Sends the same intent as actionStart. A running worker sees the new rows on its next
        // pass; otherwise a new worker is launched.
        context.startService(new Intent(context, OfflineImageDownService.class));
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DBProvider dbProvider;
    /** Guarded by this; a worker thread runs while it is true. */
    private boolean running;
    /**
     * The newest start id. It is passed to stopSelf, so a start that arrived later keeps the
     * service alive.
     */
    private int lastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        dbProvider = DBProvider.getinstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        // Checked and set under the same lock that work uses to clear it. At most one worker runs,
        // and a start that arrives just after the worker gave up launches a fresh one.
        synchronized (this) {
            if (!running) {
                running = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        work();
                    }
                }).start();
            }
        }
        // Not sticky, so the service is not recreated if the process dies. Unfinished rows stay at
        // down = 0 and are fetched on the next start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void work() {
        // Images that failed in this run are left for the next start of the service.
        Set<String> failed = new HashSet<String>();
        while (true) {
            List<String> urls;
            synchronized (this) {
                // Reading the table again on each pass picks up images registered while the
                // previous batch was downloading.
                urls = dbProvider.getUnDownImages();
                // Without this removal, a URL that keeps failing would come back on every pass and
                // the loop would never end.
                urls.removeAll(failed);
                if (urls.isEmpty()) {
                    running = false;
                    break;
                }
            }
            for (String url : urls) {
                if (download(url)) {
                    dbProvider.setImageDown(url);
                } else {
                    failed.add(url);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread. If a new start set running again in the meantime, the
                // service stays up for that worker.
                synchronized (OfflineImageDownService.this) {
                    if (!running) {
                        stopSelf(lastStartId);
                    }
                }
            }
        });
    }

    /** Saves the image under a temporary name first, so a broken transfer leaves no file. */
    private boolean download(String url) {
        File dir = new File(Constants.OfflineDatePath);
        dir.mkdirs();
        // Named by the MD5 of the URL, so a reader can locate the image from its URL alone.
        String name = new Md5FileNameGenerator().generate(url);
        File temp = new File(dir, name + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // A non-200 answer returns before the temporary file is opened, so nothing is left on
            // disk.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // A failed rename returns false, so the row stays at down = 0 and the URL is skipped
            // for the rest of this run.
            return temp.renameTo(new File(dir, name));
        } catch (IOException | RuntimeException e) {
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
