/*
 * Keeps a list of recently opened files in one Recent table of the RecentDB database, with each
 * row carrying a file id, name, path and type. open() must run before any other method, because
 * every query goes through the handle it sets. insertRecent skips ids that are already stored.
 * queryRecent returns all rows, newest id first.
 */
package com.example.ashish.filemanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecentDbHelper extends SQLiteOpenHelper
{
    private SQLiteDatabase readableDb;
    private SQLiteDatabase writableDb;

    public RecentDbHelper(Context context)
    {
        super(context, "RecentDB", null, 1);
    }

    /**
     * True when at least one Recent row has this fileid. Any exception during the query yields
     * false, which lets insertRecent go ahead and insert.
     */
    private Boolean existsRecent(String fileId)
    {
        try
        {
            Cursor cursor = this.writableDb.rawQuery("SELECT * FROM Recent WHERE fileid = ?", new String[]{fileId});
            boolean found = cursor.moveToFirst();
            cursor.close();
            return Boolean.valueOf(found);
        }
        catch (Exception e)
        {
            return Boolean.valueOf(false);
        }
    }

    public Boolean deleteRecent(String fileId)
    {
        // A null id returns false without touching the database.
        if (fileId == null)
        {
            return Boolean.valueOf(false);
        }
        // True only if at least one row was removed.
        return Boolean.valueOf(this.writableDb.delete("Recent", " fileid  = ?", new String[]{fileId}) > 0);
    }

    public void open()
    {
        this.writableDb = getWritableDatabase();
        this.readableDb = getReadableDatabase();
    }

    public void insertRecent(String fileId, String fileName, String filePath, String fileType)
    {
        // The fileid column has no UNIQUE constraint, so this check is the only thing keeping an
        // id from being stored twice.
        if (!existsRecent(fileId).booleanValue())
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("fileid", fileId);
            contentValues.put("filename", fileName);
            contentValues.put("filepath", filePath);
            contentValues.put("filetype", fileType);
            this.writableDb.insert("Recent", null, contentValues);
        }
    }

    public Cursor queryRecent()
    {
        try
        {
            // All columns, ordered by id descending, so the last inserted row comes first. The
            // caller owns the cursor and must close it; null is returned if the query throws.
            return this.writableDb.query("Recent", null, null, null, null, null, "id DESC");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void close()
    {
        this.writableDb.close();
        this.readableDb.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Schema version 1, created once when RecentDB is first made; onUpgrade is empty.
        db.execSQL("CREATE TABLE  IF NOT EXISTS Recent ( id INTEGER PRIMARY KEY AUTOINCREMENT, fileid TEXT,filename TEXT, filepath TEXT, filetype TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
