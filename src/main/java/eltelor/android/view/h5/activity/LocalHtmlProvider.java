package eltelor.android.view.h5.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Provider for reading local html files. The part of the uri after the
 * provider prefix is used as the file path; the query is returned as the mime
 * type.
 */
public class LocalHtmlProvider extends ContentProvider {

	/**
	 * Read-only provider: openFile serves a file and getType returns the query as the mime type.
	 * Every write or query call throws.
	 */
	public static final Uri contentUri = Uri
			.parse("content://eltelor.android.view.localhtmlprovider");
	/**
	 * The authority string is 48 characters long.
	 */
	public static final int prefixLength = contentUri.toString().length();

	@Override
	public int delete(Uri arg0, String arg1, String[] arg2) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the query of the uri as the mime type
	 */
	@Override
	public String getType(Uri uri) {
		final String query = uri.getQuery();
		// When there is no query, an empty mime type is returned instead of null.
		if (query == null) {
			return "";
		}
		return query;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		// Only "r" is accepted. Any other mode, such as "rw", is rejected as not found.
		if (!"r".equals(mode)) {
			throw new FileNotFoundException(
					"Bad mode for " + uri + ": " + mode);
		}

		// Everything after the 48-character prefix in the uri string becomes the path. For
		// example, ".../localhtmlprovider/data/x.html" gives "/data/x.html".
		final String assetPath = uri.toString().substring(prefixLength);
		return ParcelFileDescriptor.open(new File(assetPath),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

}
