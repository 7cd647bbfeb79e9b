/*
 * Content provider that serves files for content URIs under the com.dorbeza.DorbezaApp authority
 * and supports no table operations. openAssetFile looks for the requested path first in a fixed
 * data directory's js folder, then in the app's external files js folder, and otherwise opens it
 * from the APK assets. openFile opens the URI's path directly as a read-only file. constructUri
 * builds such URIs from relative paths, and copyFolder is a standalone recursive file copier.
 */
package com.dorbeza.srmApp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalFileContentProvider extends ContentProvider{

	private static final String	TAG						= LocalFileContentProvider.class
																. getName();

	/**
	 * Scheme plus authority; any path appended to it must start with a slash to form a valid URI.
	 */
	private static final String	URI_PREFIX	= "content://com.dorbeza.DorbezaApp";

	/**
	 * 組合path+ 前墜字
	 * 若 path 不是絕對 URI，則在前面加上 content 前墜字
	 * @param path
	 * @return
	 */
	public static String constructUri ( String path )
	{
		if ( Uri.parse ( path ).isAbsolute () == false )
		{
			path = URI_PREFIX + path;
		}
		return path;
	}

	@Override
	public ParcelFileDescriptor openFile( Uri uri, String mode )
			throws FileNotFoundException {
		// The mode argument is ignored and the file is always opened read-only; a missing file
		// makes open throw FileNotFoundException.
		File file = new File ( uri.getPath () );
		Log.e(TAG, "openFile path:" + uri.getPath());
		return ParcelFileDescriptor	.open ( file,
											ParcelFileDescriptor.MODE_READ_ONLY );
	}

	@Override
	public AssetFileDescriptor openAssetFile( Uri uri, String mode )
			throws FileNotFoundException {
		AssetManager assets = getContext().getAssets();
		// strip the leading forward slash mark
		String filepath= uri.getPath ().substring ( 1 );
		Log.e(TAG, "openAssetFilepath:" + filepath);

		//本機端
		String path3="/data/data/com.dorbeza.DorbezaApp/js/"+filepath;
		// the app's own folder on the card: shared storage could hold another app's file
		String path6=getContext().getExternalFilesDir(null)+"/js/"+filepath;

		// The order of the checks decides which copy wins: the internal js folder first, then the
		// external js folder, then the packaged assets.
		File f=new File(path3);
		if(f.exists()){
			Log.e("path2:", path3);
			// The found absolute path is rebuilt into a URI under this provider, whose getPath
			// gives that file path again; the base openAssetFile then opens it through openFile.
			uri=Uri.parse(URI_PREFIX+path3);
			Log.e(TAG, "C盘有没有   :" + path3);
			return super.openAssetFile ( uri, mode );
		}

		f=new File(path6);
		if(f.exists()){
			Log.e("path2:", path6);
			uri=Uri.parse(URI_PREFIX+path6);
			Log.e(TAG, "sdcard里有没有 :" + path6);
			return super.openAssetFile ( uri, mode );
		}
		try {
			Log.e(TAG, "AssetFileDescriptor 1:" + filepath);
			// openFd only works for assets stored uncompressed in the APK; otherwise it throws an
			// IOException and the fallback below runs.
			AssetFileDescriptor createFd = assets.openFd ( filepath );
			Log.e(TAG, "AssetFileDescriptor 2:" + filepath);

			return createFd;
		} catch ( IOException e ) {
			e.printStackTrace();
			// Falls back to openFile on the original URI, whose path is then treated as an
			// absolute file path.
			return super.openAssetFile( uri, mode );
		}
	}

	@Override
	public int delete( Uri uri, String selection, String[] selectionArgs ) {
		// Every table operation throws; the provider only supports file access.
		throw new UnsupportedOperationException ( "Not supported by this provider" );
	}

	@Override
	public String getType( Uri uri ) {
		throw new UnsupportedOperationException ( "Not supported by this provider" );
	}

	@Override
	public Uri insert( Uri uri, ContentValues values ) {
		throw new UnsupportedOperationException ( "Not supported by this provider" );
	}

	@Override
	public boolean onCreate() {
		// There is nothing to initialise; returning true marks the provider as loaded.
		return true;
	}

	@Override
	public Cursor query( Uri uri, String[] projection, String	selection, String[] selectionArgs,
			String sortOrder ) {
		throw new UnsupportedOperationException ( "Not supported by this provider" );
	}

	@Override
	public int update( Uri uri, ContentValues values, String selection,
			String[] selectionArgs ) {
		throw new UnsupportedOperationException ( "Not supported by this provider" );
	}


	/**
	 * Recursively mirrors src into dest, overwriting files that already exist; directories are
	 * created one level at a time with mkdir, so dest's parent must already exist.
	 */
	public static void copyFolder (File src, File dest)
			throws IOException{

		if(src.isDirectory()){

			//if directory not exists, create it
			if(!dest.exists()){
				dest.mkdir();
				System.out.println("Directory copied from "
						+ src + "  to " + dest);
			}

			//list all the directory contents
			String files[] = src.list();

			// Each entry recurses, so nested directories are copied depth-first.
			for (String file : files) {
				//construct the src and dest file structure
				File srcFile = new File(src, file);
				File destFile = new File(dest, file);
				//recursive copy
				copyFolder(srcFile,destFile);
			}

		}else{
			//if file, then copy it
			//Use bytes stream to support all file types
			InputStream in = new FileInputStream(src);
			try {
				OutputStream out = new FileOutputStream(dest);
				try {

					// Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
					byte[] buffer = new byte[1024];

					int length;
					//copy the file content in bytes
					while ((length = in.read(buffer)) > 0){
						out.write(buffer, 0, length);
					}

				} finally {
					// The nested finally blocks close the output before the input, and still close
					// the input if opening the output throws.
					out.close();
				}
			} finally {
				in.close();
			}
			System.out.println("File copied from " + src + " to " + dest);
		}
	}
}
