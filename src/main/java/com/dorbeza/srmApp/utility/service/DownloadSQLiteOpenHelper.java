/*
 * Keeps a SQLite table of downloaded files, keyed by message id, with the file name, path, type,
 * folder and creation time stored as text. The constructor opens a writable connection and stores
 * it in a field that all the query methods share. Rows map to DownloadMessageItem fields column by
 * column, in the order the table declares them.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorbeza.srmApp.utility.define.DownloadMessageItem;

import java.util.ArrayList;

public class DownloadSQLiteOpenHelper extends SQLiteOpenHelper {

    private final static String TAG = DownloadSQLiteOpenHelper.class.getName();

	private final static String DATABASE_NAME = "download_list_item.db";
	private final static int    DATABASE_VERSION = 1;
	private final static String TABLE_NAME_FILE = "download";
	/**
	 * Shared connection used by every read and write; openDatabase replaces it with the helper's
	 * current writable connection.
	 */
	private SQLiteDatabase m_sqliteDbDownload;

	public DownloadSQLiteOpenHelper( Context context ) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening here runs onCreate when the database file does not exist yet, so the table is in
		// place before any query runs.
		m_sqliteDbDownload = this.getWritableDatabase();
	}
	
	@Override
	public void onCreate( SQLiteDatabase db ) {
		String sqlCreateTableCategory = "CREATE TABLE " + TABLE_NAME_FILE + " ( "
			+ "MessageId TEXT PRIMARY KEY, "
			+ "FileName TEXT, "
			+ "FilePath TEXT, "
			+ "FileType TEXT, "
			+ "Folder TEXT, "
			+ "CreateTime TEXT "
			+ "); ";

	   db.execSQL( sqlCreateTableCategory );
	}
	
	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
		// A version change discards every stored download record rather than migrating it.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FILE );
		onCreate( db );
	}

	public void openDatabase()
	{
		m_sqliteDbDownload = this.getWritableDatabase();
	}

	public ArrayList<DownloadMessageItem> selectDownloadMessageItem() {
		String SELECT = "SELECT * FROM " + TABLE_NAME_FILE;
		ArrayList<DownloadMessageItem> arDownloadMessageItems = new ArrayList<DownloadMessageItem>();
        Cursor cursor = m_sqliteDbDownload.rawQuery(SELECT, null);
        // If a read fails partway, the exception is swallowed and the rows gathered so far are
        // returned.
        try {
            // Column indexes 0 to 5 follow the CREATE TABLE order, so reordering columns there
            // shifts every field read below. An empty table leaves the cursor after the last row
            // at once and yields an empty list.
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
            	DownloadMessageItem nDownloadMessageItem = new DownloadMessageItem();
            	nDownloadMessageItem.m_strMessageId  	= cursor.getString(0);
            	nDownloadMessageItem.m_strFileName 		= cursor.getString(1);
            	nDownloadMessageItem.m_strFilePath 		= cursor.getString(2);
				nDownloadMessageItem.m_strFileType 		= cursor.getString(3);
				nDownloadMessageItem.m_strFolder 		= cursor.getString(4);
				nDownloadMessageItem.m_strCreateTime 	= cursor.getString(5);
				arDownloadMessageItems.add(nDownloadMessageItem);
                cursor.moveToNext();
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
        	if (cursor != null) cursor.close();
        }
        return arDownloadMessageItems;
	}

	public void insertDownloadMessageItem(DownloadMessageItem downloadMessageItem) {
		String INSERT = 
			"INSERT INTO "+TABLE_NAME_FILE+" (MessageId, FileName, FilePath, FileType, Folder, CreateTime) "+
			"VALUES (?,?,?,?,?,?)";
		// String.valueOf turns a null field into the text "null" rather than SQL NULL. MessageId
		// is the primary key, so inserting a second row with the same id makes execSQL throw.
		m_sqliteDbDownload.execSQL(INSERT, new Object[] { String.valueOf(downloadMessageItem.m_strMessageId), String.valueOf(downloadMessageItem.m_strFileName),
				String.valueOf(downloadMessageItem.m_strFilePath), String.valueOf(downloadMessageItem.m_strFileType),
				String.valueOf(downloadMessageItem.m_strFolder), String.valueOf(downloadMessageItem.m_strCreateTime) });
	}
	
	public void deleteDownloadMessageItem(DownloadMessageItem downloadMessageItem) {
		String[] args = { downloadMessageItem.m_strMessageId, downloadMessageItem.m_strFileName, downloadMessageItem.m_strFilePath,
				downloadMessageItem.m_strFileType, downloadMessageItem.m_strFolder, downloadMessageItem.m_strCreateTime };
		// A row is removed only when all six columns equal the item's fields; a difference in any
		// one, even CreateTime, leaves it in place.
		m_sqliteDbDownload.delete(TABLE_NAME_FILE, "MessageId=? and FileName=? and FilePath=? and FileType=? and Folder=? and CreateTime=?", args);
	}

	public boolean bIsOpen()
	{
		if (m_sqliteDbDownload != null)
			return m_sqliteDbDownload.isOpen();
		return false;
	}

	public void deleteDatabase()
	{
		Log.e("deleteDatabase", "deleteDatabase()");
		try {
			// Removes every row but keeps the table and the database file; failures are logged,
			// not rethrown.
			m_sqliteDbDownload.execSQL("DELETE FROM " + DownloadSQLiteOpenHelper.TABLE_NAME_FILE);
		}
		catch (Exception e1) {
			e1.printStackTrace();
			Log.e("deleteDatabase",e1.toString());
		}

	}

}
