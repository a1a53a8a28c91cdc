/*
 * Creates the local SQLite database "safe_friend" with one table, friendMessage, holding an
 * autoincrementing _id and varchar columns name, sex, url, nickname and status. The schema is
 * built only in onCreate. onUpgrade does nothing, so raising the version leaves the table
 * unchanged. Each of the four private helpers passes its SQL straight to execSQL.
 */
package com.dalvovel.safe.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDBHelper extends SQLiteOpenHelper {
	private static final String PRIMARY_KEY = "_id";
	public static final String DBNAME = "safe_friend";
	public static final String TABLENAME = "friendMessage";
	public static final String USERNAME = "name";
	public static final String USERSEX = "sex";
	public static final String USERURL = "url";
	public static final String USERNICKNAME = "nickname";
	public static final String USERSTATUS = "status";
	private static final int VERSION = 1;

	public UserDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public UserDBHelper(Context context) {
		this(context, UserDBHelper.DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// For example, this builds " create table friendMessage  ( _id INTEGER primary key
		// autoincrement , name varchar , sex varchar , url varchar , nickname varchar , status
		// varchar )".
		StringBuilder sb = new StringBuilder(" create table ");
		sb.append(TABLENAME).append(" ").append(" ( ");
		sb.append(PRIMARY_KEY).append(" INTEGER primary key autoincrement");
		sb.append(" , ");
		sb.append(USERNAME).append(" varchar");
		sb.append(" , ");
		sb.append(USERSEX).append(" varchar");
		sb.append(" , ");
		sb.append(USERURL).append(" varchar");
		sb.append(" , ");
		sb.append(USERNICKNAME).append(" varchar");
		sb.append(" , ");
		sb.append(USERSTATUS).append(" varchar");
		sb.append(" )");

		String sql = sb.toString();
		// insert only calls execSQL, so here it runs the CREATE TABLE statement.
		this.insert(db, sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private void update(SQLiteDatabase db, String sql) {
		db.execSQL(sql);
	}

	private void insert(SQLiteDatabase db, String sql) {
		db.execSQL(sql);
	}

	private void delect(SQLiteDatabase db, String sql) {
		db.execSQL(sql);
	}

	/**
	 * execSQL returns nothing, so this helper runs a statement but hands back no rows.
	 */
	private void query(SQLiteDatabase db, String sql) {
		db.execSQL(sql);
	}
}
