/*
 * Wraps one SQLite file in a process-wide singleton. Each feature has its own table keyed by its
 * natural id, and SQLite conflict rules settle duplicate inserts instead of a check beforehand.
 * Collections also reach the file system and the download service: addCollect writes an offline
 * JSON copy and registers the article's images, which the service reads back through
 * getUnDownImages and marks with setImageDown. Every read closes its cursor before returning.
 */
package com.belnonex.gameguider.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.common.MyGsonBuilder;
import com.belnonex.gameguider.helpers.FileHelper;
import com.belnonex.gameguider.helpers.JsoupParseHelper;
import com.belnonex.gameguider.model.Collection;
import com.belnonex.gameguider.model.ContentDetail;
import com.belnonex.gameguider.model.Pic;
import com.belnonex.gameguider.offlinedown.OfflineImageDownService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database: search history, read marks, the time of the last useful vote per
 * article, the collected articles and the images registered for offline reading.
 */
public class DBProvider extends SQLiteOpenHelper {

    private static final String DB_NAME = "gameguider.db";
    private static final int DB_VERSION = 1;

    private static final String T_SEARCH = "search_history";
    private static final String T_READ = "read_article";
    private static final String T_USEFUL = "useful_vote";
    private static final String T_COLLECTION = "collection";
    private static final String T_DOWN_IMAGE = "down_image";

    private static DBProvider instance;

    /**
     * One helper per process, built on the application context, so all callers share its database
     * connection.
     */
    public static synchronized DBProvider getinstance(Context context) {
        if (instance == null) {
            instance = new DBProvider(context.getApplicationContext());
        }
        return instance;
    }

    private final Context context;

    private DBProvider(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Runs only when the database file is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table keys on its natural id. The CONFLICT_REPLACE and CONFLICT_IGNORE inserts
        // below rely on this to update or skip a duplicate instead of failing.
        db.execSQL("CREATE TABLE " + T_SEARCH + " (content TEXT PRIMARY KEY, time INTEGER)");
        db.execSQL("CREATE TABLE " + T_READ + " (aid TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE " + T_USEFUL + " (aid TEXT PRIMARY KEY, time INTEGER)");
        // Picture fields are flattened into picsrc and picprefix. time is the local store time
        // used for ordering, separate from the server's createtime text.
        db.execSQL("CREATE TABLE " + T_COLLECTION + " (aid TEXT PRIMARY KEY, title TEXT,"
                + " picsrc TEXT, picprefix TEXT, type INTEGER, createtime TEXT,"
                + " usefulcnt INTEGER, unusefulcnt INTEGER, time INTEGER)");
        db.execSQL("CREATE TABLE " + T_DOWN_IMAGE + " (url TEXT PRIMARY KEY, down INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- search history ----

    /** Stores the term, or moves it to the top when it is already there. */
    public void addSearchHistoryContent(String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("time", System.currentTimeMillis());
        // REPLACE deletes the old row with the same content and inserts one with the new time, so
        // searching "abc" again moves it to the top of getAllSearchHistory.
        getWritableDatabase().insertWithOnConflict(T_SEARCH, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored terms containing filter ("" for all), newest first, in a new mutable list. */
    public List<String> getAllSearchHistory(String filter) {
        // The filter is wrapped as %filter%, so "" gives "%%" and matches every row. A % or _
        // typed by the user acts as a wildcard, and a null filter becomes "%null%".
        return firstColumn(getReadableDatabase().query(T_SEARCH, new String[]{"content"},
                "content LIKE ?", new String[]{"%" + filter + "%"}, null, null, "time DESC"));
    }

    public void deleteAllSearchHistoryContent() {
        getWritableDatabase().delete(T_SEARCH, null, null);
    }

    // ---- read marks ----

    public void addRead(String aid) {
        ContentValues values = new ContentValues();
        values.put("aid", aid);
        // IGNORE makes marking an article read a second time a no-op.
        getWritableDatabase().insertWithOnConflict(T_READ, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    public boolean isRead(String aid) {
        return exists(T_READ, "aid = ?", aid);
    }

    // ---- useful votes ----

    /** Records now as the time of the last vote on the article. */
    public void addUseful(String aid) {
        ContentValues values = new ContentValues();
        values.put("aid", aid);
        values.put("time", System.currentTimeMillis());
        // REPLACE overwrites the earlier time, so usefulTime always reports the latest vote.
        getWritableDatabase().insertWithOnConflict(T_USEFUL, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Time in ms of the last vote on the article, 0 when there was none. */
    public long usefulTime(String aid) {
        Cursor cursor = getReadableDatabase().query(T_USEFUL, new String[]{"time"}, "aid = ?",
                new String[]{aid}, null, null, null);
        try {
            // No row means no vote yet, so 0 is returned, which is older than any real time.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // ---- collections ----

    /**
     * Stores the article as a collection row (replacing an older row of the same aid) and keeps
     * its offline copy: the ContentDetail JSON under the MD5 name of the aid, and its images
     * registered for {@link OfflineImageDownService}, which is asked to fetch them.
     */
    public void addCollect(ContentDetail detail) {
        ContentValues values = new ContentValues();
        values.put("aid", detail.getAid());
        values.put("title", detail.getTitle());
        Pic pic = detail.getPicsrc();
        // Without a picture, both picture columns stay NULL, which getAllCollections tests so it
        // leaves the collection's Pic unset.
        if (pic != null) {
            values.put("picsrc", pic.getPicsrc());
            values.put("picprefix", pic.getPrefix());
        }
        values.put("type", detail.getType());
        values.put("createtime", detail.getCreatetime());
        values.put("usefulcnt", detail.getUsefulcnt());
        values.put("unusefulcnt", detail.getUnusefulcnt());
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(T_COLLECTION, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        // Set before serializing, so the offline JSON already reads as collected when it is opened
        // from disk.
        detail.setIscollect(true);
        // The file is named by the MD5 of the aid, the same name cancleCollection deletes.
        FileHelper.writeStringToFile(Constants.OfflineDatePath,
                new Md5FileNameGenerator().generate(detail.getAid()),
                new MyGsonBuilder().createGson().toJson(detail));
        // Every image in the article HTML is registered. Images already downloaded keep down = 1,
        // so only new ones are fetched.
        for (String url : JsoupParseHelper.getImgs(detail.getContent())) {
            addDownImage(url);
        }
        // Called after registration, so the service's next read of the table sees the new rows.
        OfflineImageDownService.actionUpDate(context);
    }

    /** All collection rows, the latest stored first. */
    public List<Collection> getAllCollections() {
        List<Collection> list = new ArrayList<Collection>();
        // The column indexes read below follow this projection order; changing the order means
        // changing every index.
        Cursor cursor = getReadableDatabase().query(T_COLLECTION, new String[]{"aid", "title",
                        "picsrc", "picprefix", "type", "createtime", "usefulcnt", "unusefulcnt"},
                null, null, null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                Collection collection = new Collection();
                collection.setAid(cursor.getString(0));
                collection.setTitle(cursor.getString(1));
                // Only picsrc decides whether a Pic is built; a row with picsrc but a NULL prefix
                // gets a Pic with a null prefix.
                if (!cursor.isNull(2)) {
                    Pic pic = new Pic();
                    pic.setPicsrc(cursor.getString(2));
                    pic.setPrefix(cursor.getString(3));
                    collection.setPicsrc(pic);
                }
                collection.setType(cursor.getInt(4));
                collection.setCreatetime(cursor.getString(5));
                collection.setUsefulcnt(cursor.getInt(6));
                collection.setUnusefulcnt(cursor.getInt(7));
                list.add(collection);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public boolean findCollection(String aid) {
        return exists(T_COLLECTION, "aid = ?", aid);
    }

    /** Removes the collection row and the article's offline copy. */
    public void cancleCollection(String aid) {
        getWritableDatabase().delete(T_COLLECTION, "aid = ?", new String[]{aid});
        // Deleting a file that does not exist just returns false, so cancelling an article that
        // was never saved offline does nothing further.
        new File(Constants.OfflineDatePath, new Md5FileNameGenerator().generate(aid)).delete();
    }

    // ---- offline images ----

    /** Registers an image for offline download; an image already registered keeps its state. */
    public void addDownImage(String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("down", 0);
        getWritableDatabase().insertWithOnConflict(T_DOWN_IMAGE, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** True when the image has been saved to OfflineDatePath under the MD5 name of its URL. */
    public boolean isDownImg(String url) {
        // Both the URL and down = 1 must match, so an image that is registered but still pending
        // reads as not downloaded.
        return exists(T_DOWN_IMAGE, "url = ? AND down = 1", url);
    }

    /** The registered images not saved yet. */
    public List<String> getUnDownImages() {
        // There is no ordering clause, so images are downloaded in whatever order SQLite returns
        // them.
        return firstColumn(getReadableDatabase().query(T_DOWN_IMAGE, new String[]{"url"},
                "down = 0", null, null, null, null));
    }

    /** The first column of every row, in a new mutable list; closes the cursor. */
    private static List<String> firstColumn(Cursor cursor) {
        List<String> list = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            // Closed in finally, so a failed read still releases the cursor.
            cursor.close();
        }
        return list;
    }

    public void setImageDown(String url) {
        ContentValues values = new ContentValues();
        values.put("down", 1);
        // Updates only an existing row; for a URL that was never registered, nothing changes.
        getWritableDatabase().update(T_DOWN_IMAGE, values, "url = ?", new String[]{url});
    }

    private boolean exists(String table, String where, String arg) {
        // Selects the constant 1 with a limit of 1, so the first row alone answers whether a match
        // exists, without reading any column.
        Cursor cursor = getReadableDatabase().query(table, new String[]{"1"}, where,
                new String[]{arg}, null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
