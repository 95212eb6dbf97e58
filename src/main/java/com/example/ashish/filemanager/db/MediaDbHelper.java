/*
 * Stores filename-to-filepath pairs in four SQLite tables (Images, Videos, Audio, Document) inside
 * the MediaDB database. Each table has an insert, a path lookup and a delete. Every one of these
 * methods uses the two handles that open() fills in, so open() must run before any of them; until
 * then both fields are null and each call throws NullPointerException. close() closes both
 * handles. Lookups match the filename exactly and return an empty string when no row matches.
 * Inserts do not check for existing names, so one filename can appear in several rows.
 */
package com.example.ashish.filemanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MediaDbHelper extends SQLiteOpenHelper
{
    /**
     * Set only by open(), and closed by close(); null before the first open().
     */
    private SQLiteDatabase readableDb;
    private SQLiteDatabase writableDb;


    public MediaDbHelper(Context context)
    {
        // Schema version 1: onCreate runs when the database file is first created, and onUpgrade
        // does nothing, so raising this number leaves the existing tables unchanged.
        super(context, "MediaDB", null, 1);
    }

    /**
     * Returns the filepath of the first row the cursor yields for this exact filename, or "" if
     * there is none; for example, after insertImage("a.jpg", "/sdcard/a.jpg") it returns
     * "/sdcard/a.jpg".
     */
    public String getImagePath(String fileName)
    {
        String columnPath = "";
        String[] columns = new String[1];
        columns[0] = "filepath";
        // The name is bound as a selection argument rather than spliced into the SQL, so quotes in
        // file names do not alter the query.
        Cursor cursor = this.readableDb.query("Images", columns, "filename=?", new String[]{fileName}, null, null, null, null);
        if (cursor.moveToFirst())
        {
            columnPath = cursor.getString(cursor.getColumnIndex("filepath"));
        }
        cursor.close();
        return columnPath;
    }

    public void open()
    {
        // getWritableDatabase creates the file and runs onCreate if needed; getReadableDatabase
        // then hands back the database that is already open.
        this.writableDb = getWritableDatabase();
        this.readableDb = getReadableDatabase();
    }

    public void insertImage(String fileName, String filePath)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("filename", fileName);
        contentValues.put("filepath", filePath);
        // Adds a new row even when the filename is already stored; later lookups then see only
        // whichever matching row the cursor returns first.
        this.writableDb.insert("Images", null, contentValues);
    }


    public void deleteImage(String fileName)
    {
        // Removes every Images row with this filename; a name with no rows is a no-op.
        this.writableDb.delete("Images", "filename = ?", new String[]{fileName});
    }


    public void insertVideo(String fileName, String filePath)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("filename", fileName);
        contentValues.put("filepath", filePath);
        this.writableDb.insert("Videos", null, contentValues);
    }

    /**
     * Same lookup as getImagePath, against the Videos table.
     */
    public String getVideoPath(String fileName)
    {
        String columnPath = "";
        String[] columns = new String[1];
        columns[0] = "filepath";
        Cursor cursor = this.readableDb.query("Videos", columns, "filename=?", new String[]{fileName}, null, null, null, null);
        if (cursor.moveToFirst())
        {
            columnPath = cursor.getString(cursor.getColumnIndex("filepath"));
        }
        cursor.close();
        return columnPath;
    }

    public void insertAudio(String fileName, String filePath)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("filename", fileName);
        contentValues.put("filepath", filePath);
        this.writableDb.insert("Audio", null, contentValues);
    }

    @Override
    public void close()
    {
        // Both handles are closed, so open() must be called again before any further query.
        this.writableDb.close();
        this.readableDb.close();
    }

    /**
     * Same lookup as getImagePath, against the Audio table; returns "" when nothing matches.
     */
    public String getAudioPath(String fileName)
    {
        String columnPath = "";
        String[] columns = new String[1];
        columns[0] = "filepath";
        Cursor cursor = this.readableDb.query("Audio", columns, "filename=?", new String[]{fileName}, null, null, null, null);
        if (cursor.moveToFirst())
        {
            columnPath = cursor.getString(cursor.getColumnIndex("filepath"));
        }
        cursor.close();
        return columnPath;
    }

    /**
     * Removes every Audio row with this filename.
     */
    public void deleteAudio(String fileName)
    {
        this.writableDb.delete("Audio", "filename = ?", new String[]{fileName});
    }

    /**
     * Removes every Videos row with this filename.
     */
    public void deleteVideo(String fileName)
    {
        this.writableDb.delete("Videos", "filename = ?", new String[]{fileName});
    }

    public void insertDocument(String fileName, String filePath)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("filename", fileName);
        contentValues.put("filepath", filePath);
        this.writableDb.insert("Document", null, contentValues);
    }

    /**
     * Same lookup as getImagePath, against the Document table.
     */
    public String getDocumentPath(String fileName)
    {
        String columnPath = "";
        String[] columns = new String[1];
        columns[0] = "filepath";
        Cursor cursor = this.readableDb.query("Document", columns, "filename=?", new String[]{fileName}, null, null, null, null);
        if (cursor.moveToFirst())
        {
            columnPath = cursor.getString(cursor.getColumnIndex("filepath"));
        }
        cursor.close();
        return columnPath;
    }

    public void deleteDocument(String fileName)
    {
        // Removes every Document row with this filename.
        this.writableDb.delete("Document", "filename = ?", new String[]{fileName});
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // IF NOT EXISTS keeps this from failing if a table is already there. All four tables share
        // one layout, and the id column is never read by this class.
        db.execSQL("CREATE TABLE  IF NOT EXISTS Images ( id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, filepath TEXT )");
        db.execSQL("CREATE TABLE  IF NOT EXISTS Audio ( id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, filepath TEXT )");
        db.execSQL("CREATE TABLE  IF NOT EXISTS Document ( id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, filepath TEXT )");
        db.execSQL("CREATE TABLE  IF NOT EXISTS Videos ( id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, filepath TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
