/*
 * Names that CreateDB joins into <files dir>/DataBase/Database.db, plus a version number and
 * one-letter table tags.
 */
package com.zalrarex.utility.define;

public class DBdefine {
	

	public static final String DB_FILENAME = "Database.db"; 
	public static final String DB_FILEPATH = "DataBase";
	
	public static final int DB_VERSION = 1;
	
	public static final String DB_CHATTABLE_TAG = "T"; 
	public static final String DB_GROUPTABLE_TAG = "G"; 
	public static final String DB_MEMBERTABLE_TAG = "M"; 
}
