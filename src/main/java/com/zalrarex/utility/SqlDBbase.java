/*
 * Keeps one SQLite connection in a static field shared by every instance, so constructing any
 * SqlDBbase reopens the database file and closes whatever connection was open before, then calls
 * CheckDataBaseTable. The data methods take the static DB_LOCK monitor, run one SQLiteDatabase
 * call on GetDB(), catch failures and return a marker value instead: -1 for Update, Insert and the
 * batch Replace, 0 for deletes and counts, and null for cursors. The batch Replace and Insert wrap
 * their rows in explicit BEGIN and COMMIT statements and roll back when an exception escapes the
 * loop.
 */
package com.zalrarex.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.DBdefine;
import com.welretix.imessageutility.R;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

public class SqlDBbase {
	/**
	 * Static, so GetDB, SetDB and closeDB act on the same connection for every instance.
	 */
	private static SQLiteDatabase m_db = null;
	/**
	 * Static zero-length array used only as a monitor; GetDbLock hands it out so callers using a
	 * cursor or the raw connection can synchronize with the methods here.
	 */
	private static Byte[] DB_LOCK = new Byte[0];
	/**
	 * Set only by the single-row Replace when replace returns -1, and never cleared, so
	 * GetErrorMsg reports the last such failure from any instance.
	 */
	private static String m_strErrorMsg = "";

	/**
	 * CreateDB runs first so CheckDataBaseTable sees an open connection; its return value is
	 * dropped here.
	 */
	public SqlDBbase(Context context) {
		CreateDB(context);
		CheckDataBaseTable();
	}

	/**
	 * Opens <external files dir>/DataBase/Database.db and replaces the shared connection, closing
	 * the previous one. Returns
	 * true only when the file did not exist before opening, so the caller knows the tables are
	 * new.
	 */
	public Boolean CreateDB(Context context) {
		String filename = "";
		File externalDir = context.getExternalFilesDir(null);
		String strExternalDir = externalDir != null ? externalDir.toString() : null;

		// A null or empty external files directory falls back to the root of external storage.
		if (strExternalDir != null && !strExternalDir.equals("")) {
			filename = strExternalDir;
		} else {
			filename = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}

		// Example: with a files directory of /x/files, the path becomes
		// /x/files/DataBase/Database.db.
		filename += "/" + DBdefine.DB_FILEPATH + "/" + DBdefine.DB_FILENAME;
		Boolean bResult = false;

		File file = new File(filename);

		// Checked before opening, because openOrCreateDatabase creates the file and the test would
		// then always find it.
		if (!file.exists()) {
			bResult = true;
		}

		// open database
		synchronized (DB_LOCK) {
			// Closing under the lock keeps the other methods from running a statement on the old
			// connection while it is swapped.
			if (m_db != null && m_db.isOpen()) {
				m_db.close();
			}
			m_db = context.openOrCreateDatabase(filename,
					Context.MODE_PRIVATE, null);
		}

		return bResult;
	}

	public Byte[] GetDbLock() {
		return DB_LOCK;
	}

	public SQLiteDatabase GetDB() {
		return m_db;
	}

	/**
	 * The new connection is seen by every instance, since m_db is static.
	 */
	public void SetDB(SQLiteDatabase db) {
		m_db = db;
	}

	/**
	 * Leaves m_db pointing at the closed connection, so GetDB still returns it until a later
	 * CreateDB opens a fresh one.
	 */
	public void closeDB() {
		synchronized (DB_LOCK) {
			if (GetDB() != null) {
				GetDB().close();
			}
		}
	}

	public String GetErrorMsg() {
		return m_strErrorMsg;
	}

	/**
	 * Exceptions from execSQL are printed and swallowed, so callers learn nothing about a failed
	 * statement.
	 */
	public void ExecSQL(String strSQL) throws SQLException {
		synchronized (DB_LOCK) {
			try {
				GetDB().execSQL(strSQL);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void CreateNewTable() {

	}

	/**
	 * Run by the constructor right after the connection opens; the body is empty, so only a
	 * subclass override does table work, and such an override runs before the subclass's own field
	 * initializers.
	 */
	public void CheckDataBaseTable() {

	}

	/**
	 * Returns the number of rows changed, or -1 when update throws; placeholders in strWhere are
	 * bound from arg2 in order.
	 */
	public int Update(String strTableName, ContentValues con, String strWhere,
			String[] arg2) throws SQLException {
		int nResult = -1;

		synchronized (DB_LOCK) {
			try {
				nResult = GetDB().update(strTableName, con, strWhere, arg2);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return nResult;
	}

	/**
	 * Arguments follow SQLiteDatabase.query order: table, columns, selection, selection arguments,
	 * group by, having, order by. Returns null on failure; the caller owns the cursor and must
	 * close it.
	 */
	public Cursor Select(String arg0, String[] arg1, String arg2,
			String[] arg3, String arg4, String arg5, String arg6) {
		Cursor cursor = null;

		synchronized (DB_LOCK) {
			try {
				cursor = GetDB().query(arg0, arg1, arg2, arg3, arg4, arg5, arg6);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return cursor;
	}

	// insert or replace one row
	public long Replace(String strTable, String[] arg1, ContentValues insert) {
		// Stays 0 when replace throws, so an exception returns 0 and leaves m_strErrorMsg alone;
		// only a -1 from replace itself sets the message.
		long ID = 0;

		synchronized (DB_LOCK) {
			try {
				ID = GetDB().replace(strTable, null, insert);
			} catch (Exception e) {
				System.out.println("DatabaseError：" + e.toString());
			}

			if (ID == -1) {
				// AppConfig.getString yields the text R.str.err when no activity has been stored
				// yet.
				m_strErrorMsg = AppConfig.GetInfo().getString(
						R.string.database_insert_error);
			}
		}

		return ID;
	}

	/**
	 * Wrapping the loop in BEGIN/COMMIT writes all rows in one transaction. Returns the id of the
	 * last row, or -1 for an empty list or on failure, which rolls the transaction back.
	 */
	public long Replace(String strTable, String[] arg1,
			ArrayList<ContentValues> Item) {
		synchronized (DB_LOCK) {
			long ID = -1;

			try {
				// Plain BEGIN and COMMIT statements are issued on the connection instead of
				// beginTransaction.
				GetDB().execSQL("BEGIN;");

				int size = Item.size();

				for (int nLoop = 0; nLoop < size; nLoop++) {
					// replace returns -1 for a row it cannot write instead of throwing, so such a
					// row does not reach the rollback; ID holds only the last row's result.
					ID = GetDB().replace(strTable, null, Item.get(nLoop));
				}

				GetDB().execSQL("COMMIT;");
			} catch (Exception e) {
				e.printStackTrace();
				ID = -1;
				try {
					// A failed rollback is only printed; the method still returns -1.
					GetDB().execSQL("ROLLBACK;");
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}

			return ID;
		}
	}

	/**
	 * hack is passed as insert's null-column argument; returns the new row id or -1.
	 */
	public long Insert(String table, String hack, ContentValues values) {
		synchronized (DB_LOCK) {
			long ID = -1;

			try {
				ID = GetDB().insert(table, hack, values);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return ID;
		}
	}

	/**
	 * Same batching as the batch Replace. An empty list or a failure returns -1.
	 */
	public long Insert(String table, String hack, ArrayList<ContentValues> Item) {
		synchronized (DB_LOCK) {
			long ID = -1;

			try {
				GetDB().execSQL("BEGIN;");

				int size = Item.size();

				for (int nLoop = 0; nLoop < size; nLoop++) {
					// As in the batch Replace, a -1 from insert does not stop the loop; only a
					// thrown exception rolls back.
					ID = GetDB().insert(table, hack, Item.get(nLoop));
				}

				GetDB().execSQL("COMMIT;");
			} catch (Exception e) {
				e.printStackTrace();
				ID = -1;
				try {
					GetDB().execSQL("ROLLBACK;");
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}

			return ID;
		}
	}

	public int Delete(String strTable, String strColumn, String strItem) {
		synchronized (DB_LOCK) {
			int nLine = 0;

			try {
				// Delete
				String whereClause = strColumn + " =?";
				nLine = GetDB().delete(strTable, whereClause,
						new String[] { String.valueOf(strItem) });
			} catch (Exception e) {
				System.out.println("DatabaseError：" + e.toString());
				e.printStackTrace();
			}

			return nLine;
		}
	}

	public int DeleteTableData(String strTable) {
		synchronized (DB_LOCK) {
			int nLine = 0;

			try {
				// Delete
				nLine = GetDB().delete(strTable, null, null);
			} catch (Exception e) {
				System.out.println("DatabaseError：" + e.toString());
			}

			return nLine;
		}
	}

	public void DropTable(String strTable) {
		// No IF EXISTS, so dropping a missing table fails inside ExecSQL, where the error is
		// printed and swallowed.
		String strDrop = "DROP TABLE " + strTable;

		try {
			ExecSQL(strDrop);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public int CheckDataCount(String strTableName) {
		synchronized (DB_LOCK) {
			// The trimmed name is wrapped in single quotes, which SQLite accepts as a table name
			// here; e.g. " T5 " becomes select count(*) from 'T5'. A missing table or any error
			// leaves count at 0, and the finally block closes the cursor.
			String sql = "select count(*) from '" + strTableName.trim() + "' ";
			Cursor cursor = null;
			int count = 0;

			try {
				cursor = GetDB().rawQuery(sql, null);

				if (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return count;
		}
	}

	/**
	 * Runs strSql with no bind arguments; returns null on failure, and the caller must close the
	 * cursor.
	 */
	public Cursor RawQuery(String strSql) {
		synchronized (DB_LOCK) {
			Cursor cursor = null;

			try {
				cursor = GetDB().rawQuery(strSql, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return cursor;
		}
	}
}
