package com.dorbeza.srmApp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/** The host's gallery: a picked image's Uri answers the image file's path (DATA). */
public class Gallery extends ContentProvider {

	/** The Uri the gallery hands back when the user picks this file. */
	public static Uri pick(File file) {
		Robolectric.setupContentProvider(Gallery.class, "media");
		return Uri.parse("content://media" + file.getAbsolutePath());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		cursor.addRow(new Object[] {uri.getPath()});
		return cursor;
	}

	@Override public boolean onCreate() { return true; }
	@Override public String getType(Uri uri) { return "image/png"; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String s, String[] a) { return 0; }
	@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
