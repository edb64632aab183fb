package com.norvonor.firefox.account;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class ContentProvider extends android.content.ContentProvider {

	public static final String AUTHORITY = "com.norvonor";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/todo");

	static final int TODO_CODE        = 1;

	static final UriMatcher URI_MATCHER;

	// prepare the UriMatcher
	static {

		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, "todo", TODO_CODE);

	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(final Uri uri) {
		// The same directory MIME type is returned whatever URI is passed.
		return "vnd.android.cursor.dir/vnd.simplesyncadapter.todo";
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder) {
		return null;
	}

	@Override
	public int update(final Uri uri,
			final ContentValues values,
			final String selection,
			final String[] selectionArgs) {
		return 0;
	}

}
