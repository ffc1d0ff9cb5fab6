/*
 * Runs game downloads as a started service that listens on the shared bus. InitViewEvent binds a
 * screen's controls to a game, and OperateEvent or a bare AppInfo turns taps into enqueue, pause,
 * install or open. Every change to the queue and every finished transfer ends in refresh. refresh
 * recomputes each bound game's state from memory, the disk and the package manager, then repaints
 * the matching controls. The transfer thread writes only its Task's volatile counters and posts
 * refreshes and its result back through mainHandler, so the control list, the queue and totals
 * stay on the main thread.
 */
package com.belnonex.gameguider.download;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.model.AppInfo;
import com.belnonex.gameguider.view.circleprogress.DonutProgress;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mhxy.com.kkp.gl.R;

/**
 * Downloads games and drives their download controls through {@link BusProvider}.
 * <p>
 * A game's file is {@link Constants#DownloadPath} + its file name; while it is incomplete it is
 * kept as that name + ".tmp". One download runs at a time on a background thread, the others wait
 * in a queue. The controls shown for a game follow from the download in progress or queued, the
 * files on disk and the installed package: download, pause + progress + size (downloading),
 * progress + size (paused), waiting (queued), install, open, update.
 * <p>
 * All state except the running download's counters is touched on the main thread only.
 */
public class DownloadService extends Service {

    /**
     * These states are never stored per game; stateOf derives one afresh each time it is asked.
     */
    private static final int STATE_DOWNLOAD = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_WAITING = 3;
    private static final int STATE_INSTALL = 4;
    private static final int STATE_OPEN = 5;
    private static final int STATE_UPDATE = 6;

    /**
     * The download thread uses this handler to hand progress and its result to the main thread,
     * the only place where the lists are touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The controls bound to some game, last binding per download view. */
    private final List<Controls> controls = new ArrayList<Controls>();
    /**
     * Tasks waiting behind current, in the order they were asked for; enqueue checks queued first,
     * so a file name appears here at most once.
     */
    private final LinkedList<Task> queue = new LinkedList<Task>();
    /** Total sizes learnt from the server, by file name, for paused downloads. */
    private final Map<String, Long> totals = new HashMap<String, Long>();
    /**
     * The task whose thread is running, or null; a stopped task stays here until its thread
     * reports through finished, so a second transfer never starts while the first still writes the
     * same .tmp.
     */
    private Task current;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration lets the @Subscribe methods receive events; Otto delivers them on the
        // posting thread, so the screens must post from the main thread.
        BusProvider.getInstance().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The queue lives only in memory, so a service the system recreates starts with no
        // downloads; the .tmp files remain and resume on the next tap.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        // Queued games are dropped, and the running transfer stops after its current chunk; their
        // partial files stay on disk.
        queue.clear();
        if (current != null) {
            current.stop = true;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; screens reach the service only through the bus.
        return null;
    }

    @Subscribe
    public void onInitView(InitViewEvent event) {
        // Drops bindings whose download view is gone or is the view being rebound now, so a
        // recycled list row keeps only its newest game.
        Iterator<Controls> it = controls.iterator();
        while (it.hasNext()) {
            Controls old = it.next();
            View download = old.get(Controls.DOWNLOAD);
            if (download == null || download == event.getDownloadImageView()) {
                it.remove();
            }
        }
        Controls c = new Controls(event.getAppInfo(), event.getDownloadImageView(),
                event.getPauseImageView(), event.getProgress(), event.getSizeTextView(),
                event.getOpenTextView(), event.getUpdateTextView(), event.getInstallTextView(),
                event.getWaitingTextView());
        controls.add(c);
        // Shows the right controls at once instead of waiting for the next refresh.
        show(c);
    }

    @Subscribe
    public void onOperate(OperateEvent event) {
        AppInfo app = event.getAppInfo();
        View v = event.getClickedView();
        // The ring and the size lie over the pause icon: while downloading they pause too.
        boolean ring = v == event.getProgress() || v == event.getSizeTextView();
        // && binds tighter than ||, so the pause icon always pauses, while the ring or size pauses
        // only during a download; otherwise they fall through to enqueue, which resumes a paused
        // game.
        if (v == event.getPauseImageView() || ring && stateOf(app) == STATE_DOWNLOADING) {
            pause(app);
        } else if (ring || v == event.getDownloadImageView() || v == event.getUpdateTextView()
                || v == event.getWaitingTextView()) {
            // A tap on waiting reaches enqueue, which finds the game queued and does nothing.
            enqueue(app);
        } else if (v == event.getInstallTextView()) {
            install(app);
        } else if (v == event.getOpenTextView()) {
            open(app);
        }
    }

    /** A game posted on its own (the promotion prompt) is downloaded. */
    @Subscribe
    public void onAppInfo(AppInfo app) {
        enqueue(app);
    }

    // ---- actions ----

    /** Starts or queues the game's download, resuming a partial file; no-op if already active. */
    private void enqueue(AppInfo app) {
        String name = app.getFileName();
        // A game without a file name or URL has nothing to fetch or save to, so it is ignored.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(app.getDownloadurl())) {
            return;
        }
        // A stopped current task does not count, so a game that is paused and tapped again is
        // queued behind its still-ending thread.
        if (current != null && current.name.equals(name) && !current.stop) {
            return;
        }
        if (queued(name)) {
            return;
        }
        // startNext begins the task at once when idle; refresh then shows it as downloading or
        // waiting.
        queue.add(new Task(app));
        startNext();
        refresh(name);
    }

    private void pause(AppInfo app) {
        String name = app.getFileName();
        // Only flags the running task; current stays set until its thread returns, and the .tmp is
        // kept for a later resume.
        if (current != null && current.name.equals(name)) {
            current.stop = true;
        }
        // Removing the task from the queue lets pause cancel a waiting game too; it then shows
        // paused if a .tmp exists, otherwise download or update.
        Iterator<Task> it = queue.iterator();
        while (it.hasNext()) {
            if (it.next().name.equals(name)) {
                it.remove();
            }
        }
        refresh(name);
    }

    private void install(AppInfo app) {
        // Only a completed file qualifies; the .tmp of an unfinished download is never offered.
        File file = fileOf(app.getFileName());
        if (!file.isFile()) {
            return;
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required because a Service is not an Activity, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private void open(AppInfo app) {
        if (TextUtils.isEmpty(app.getPackagename())) {
            return;
        }
        // This is null when the package is missing or has no launcher activity, and the tap then
        // does nothing.
        Intent intent = getPackageManager().getLaunchIntentForPackage(app.getPackagename());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    // ---- queue ----

    private boolean queued(String name) {
        for (Task task : queue) {
            if (task.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private void startNext() {
        // Only one transfer runs at a time; a new one starts only when no task holds current.
        if (current != null || queue.isEmpty()) {
            return;
        }
        final Task task = queue.removeFirst();
        // current is set before the thread starts, so any startNext call in between returns early.
        current = task;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        }).start();
        refresh(task.name);
    }

    /** Main thread: the download thread of the task has ended. */
    private void finished(Task task, boolean failed) {
        // The check keeps a newer task from being cleared; current is cleared before startNext so
        // the queue can advance.
        if (current == task) {
            current = null;
        }
        // The size the server reported lets a paused game show its real total instead of the
        // catalogue size.
        if (task.total > 0) {
            totals.put(task.name, task.total);
        }
        if (failed) {
            Toast.makeText(this, task.app.getName() + "下载失败", Toast.LENGTH_SHORT).show();
        }
        refresh(task.name);
        // Runs last, so the next download starts only after this one's final state is shown.
        startNext();
    }

    /** Background thread: runs the transfer, then reports to the main thread. */
    private void download(final Task task) {
        // Runs on the download thread and touches nothing shared except the Task's volatile fields
        // until the post.
        final boolean failed = !transfer(task);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finished(task, failed);
            }
        });
    }

    /**
     * Fetches the file in chunks, resuming the partial file when the server accepts the range,
     * until it is complete (then renamed to its final name) or the task is asked to stop.
     *
     * @return false when the transfer failed
     */
    private boolean transfer(Task task) {
        File temp = tempOf(task.name);
        // The folder may not exist on first use; if creating it fails, opening the output stream
        // throws and the transfer reports failure.
        temp.getParentFile().mkdirs();
        HttpURLConnection connection = null;
        try {
            // The bytes already saved set the Range header; for example, a 3,000,000-byte .tmp
            // asks for bytes=3000000-.
            long done = temp.isFile() ? temp.length() : 0;
            connection = (HttpURLConnection) new URL(task.app.getDownloadurl()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code == 416 && done > 0) {
                // Range not satisfiable: the partial file already holds the whole file.
                return temp.renameTo(fileOf(task.name));
            }
            // 206 means the server honoured the range and the body continues the .tmp; 200 sends
            // the whole file, so the .tmp is overwritten from zero.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                if (code != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                done = 0;
            }
            int length = connection.getContentLength();
            // Under a range, Content-Length counts only the remainder, so the saved bytes are
            // added: 3,000,000 saved plus 7,000,000 sent gives 10,000,000. An unknown length of -1
            // leaves the total at 0.
            task.total = length > 0 ? done + length : 0;
            task.done = done;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp, append);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // The last percent posted; only changes are posted, so about 101 refreshes at most
                // instead of one per 8 KB chunk, and just one when the total is 0.
                int shown = -1;
                // stop is checked before each read, so a pause takes effect after the chunk in
                // hand is written.
                while (!task.stop && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    task.done = done;
                    int percent = percent(done, task.total);
                    if (percent != shown) {
                        shown = percent;
                        postRefresh(task.name);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A stopped task counts as success, which keeps its .tmp and shows no failure toast;
            // only a complete transfer is renamed to the final name.
            return task.stop || temp.renameTo(fileOf(task.name));
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Called from the download thread, so that refresh always touches the views on the main
     * thread.
     */
    private void postRefresh(final String name) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refresh(name);
            }
        });
    }

    // ---- views ----

    /** Shows the state of the game on every control still bound to it. */
    private void refresh(String name) {
        Iterator<Controls> it = controls.iterator();
        while (it.hasNext()) {
            Controls c = it.next();
            View download = c.get(Controls.DOWNLOAD);
            // A collected view means its screen is gone, so the binding is dropped while the list
            // is being iterated.
            if (download == null) {
                it.remove();
            } else if (name.equals(download.getTag(R.id.tag_download_name))) {
                show(c);
            }
        }
    }

    private void show(Controls c) {
        String name = c.app.getFileName();
        View download = c.get(Controls.DOWNLOAD);
        // The tag check skips a binding whose view was rebound to another game after this Controls
        // was made.
        if (name == null || download == null || !name.equals(download.getTag(R.id.tag_download_name))) {
            return;
        }
        int state = stateOf(c.app);
        // Exactly one state's controls are visible; the ring and the size show both while
        // downloading and while paused.
        c.setVisible(Controls.DOWNLOAD, state == STATE_DOWNLOAD);
        c.setVisible(Controls.PAUSE, state == STATE_DOWNLOADING);
        c.setVisible(Controls.PROGRESS, state == STATE_DOWNLOADING || state == STATE_PAUSED);
        c.setVisible(Controls.SIZE, state == STATE_DOWNLOADING || state == STATE_PAUSED);
        c.setVisible(Controls.OPEN, state == STATE_OPEN);
        c.setVisible(Controls.UPDATE, state == STATE_UPDATE);
        c.setVisible(Controls.INSTALL, state == STATE_INSTALL);
        c.setVisible(Controls.WAITING, state == STATE_WAITING);
        if (state == STATE_DOWNLOADING || state == STATE_PAUSED) {
            long done;
            long total;
            if (state == STATE_DOWNLOADING) {
                // current is non-null here, because stateOf returns downloading only for a live
                // current task.
                done = current.done;
                total = current.total;
            } else {
                // A paused game's done count is the .tmp length; its total is the last server
                // size, otherwise the catalogue size in MB, where 25 becomes 26,214,400 bytes.
                done = tempOf(name).length();
                Long known = totals.get(name);
                total = known != null ? known : (long) (c.app.getSize() * 1024 * 1024);
            }
            DonutProgress progress = (DonutProgress) c.get(Controls.PROGRESS);
            if (progress != null) {
                progress.setMax(100);
                progress.setProgress(percent(done, total));
            }
            TextView size = (TextView) c.get(Controls.SIZE);
            if (size != null) {
                // Without a known total only the done size is shown, for example 3.0M; with one it
                // reads 3.0M/10.0M. Locale.US keeps the decimal point a dot.
                size.setText(total > 0
                        ? String.format(Locale.US, "%.1fM/%.1fM", mb(done), mb(total))
                        : String.format(Locale.US, "%.1fM", mb(done)));
            }
        }
    }

    private int stateOf(AppInfo app) {
        String name = app.getFileName();
        // Order matters: a live download or a queue entry wins over the disk, and an installed
        // version at least as new as the catalogue's wins over any file.
        if (current != null && current.name.equals(name) && !current.stop) {
            return STATE_DOWNLOADING;
        }
        if (queued(name)) {
            return STATE_WAITING;
        }
        PackageInfo installed = installedPackage(app.getPackagename());
        if (installed != null && installed.versionCode >= app.getVersioncode()) {
            return STATE_OPEN;
        }
        File file = fileOf(name);
        // A finished file is offered for install unless it is an archive no newer than the
        // installed app; an old download of an updated app is ignored, and the later checks
        // decide.
        if (file.isFile() && (installed == null || !olderArchive(file, installed))) {
            return STATE_INSTALL;
        }
        if (tempOf(name).isFile()) {
            return STATE_PAUSED;
        }
        // With no usable file, an older installed version means update; otherwise the game shows
        // download.
        return installed != null ? STATE_UPDATE : STATE_DOWNLOAD;
    }

    private PackageInfo installedPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** True when the file is a package no newer than the installed one (an old download). */
    private boolean olderArchive(File file, PackageInfo installed) {
        // This is null when the file cannot be parsed as a package; the file is then treated as
        // newer and offered for install.
        PackageInfo archive = getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
        return archive != null && archive.versionCode <= installed.versionCode;
    }

    private static File fileOf(String name) {
        return new File(Constants.DownloadPath, name);
    }

    private static File tempOf(String name) {
        return new File(Constants.DownloadPath, name + ".tmp");
    }

    private static int percent(long done, long total) {
        // For example, 3,000,000 of 10,000,000 gives 30; the product is taken in long, and a zero
        // or unknown total gives 0 instead of dividing by zero.
        return total > 0 ? (int) (done * 100 / total) : 0;
    }

    private static double mb(long bytes) {
        return bytes / 1024.0 / 1024.0;
    }

    /** One game's download. */
    private static class Task {
        final AppInfo app;
        final String name;
        /** Set to stop the transfer after the current chunk; the partial file is kept. */
        volatile boolean stop;
        /**
         * Bytes written so far; the download thread writes it while show reads it on the main
         * thread.
         */
        volatile long done;
        /** Full size in bytes, 0 while unknown. */
        volatile long total;

        Task(AppInfo app) {
            this.app = app;
            this.name = app.getFileName();
        }
    }

    /**
     * The eight download controls of one list row or detail page and the game they were bound
     * to. The views are held weakly, so closed screens are not kept alive.
     */
    private static class Controls {
        /**
         * These are indices into views in constructor order; onInitView passes the views in
         * exactly this order.
         */
        static final int DOWNLOAD = 0;
        static final int PAUSE = 1;
        static final int PROGRESS = 2;
        static final int SIZE = 3;
        static final int OPEN = 4;
        static final int UPDATE = 5;
        static final int INSTALL = 6;
        static final int WAITING = 7;

        final AppInfo app;
        private final List<WeakReference<View>> views = new ArrayList<WeakReference<View>>();

        /**
         * Each view, including a null one, gets its own reference, so the indices always line up.
         */
        Controls(AppInfo app, View... views) {
            this.app = app;
            for (View view : views) {
                this.views.add(new WeakReference<View>(view));
            }
        }

        View get(int which) {
            // Returns null once the view is collected; every caller checks for that.
            return views.get(which).get();
        }

        void setVisible(int which, boolean visible) {
            View view = get(which);
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
