/*
 * Turns a content Uri into a file-system path by asking its provider, returning "" when no path
 * can be found. getPath handles document Uris from the storage, downloads and media providers,
 * then falls back to a direct query. Every database lookup goes through dataColumn, which reads
 * the DATA column of the first row and closes the cursor.
 */
package com.telbeto.edusports.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/** Finds the file behind a content: Uri (a picked document or media item). */
public class ContentUriResolver {
    private final Context context;

    public ContentUriResolver(Context context) {
        this.context = context;
    }

    /** The file path, or "" when the provider does not tell one. */
    public String getPath(Uri uri) {
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                // A document id such as "primary:Download/a.pdf" splits into ["primary",
                // "Download/a.pdf"], which gives the external storage directory +
                // "/Download/a.pdf".
                String[] id = DocumentsContract.getDocumentId(uri).split(":");
                switch (uri.getAuthority()) {
                    case "com.android.externalstorage.documents":
                        // Volumes other than "primary", or an id with no ':', give "".
                        return "primary".equalsIgnoreCase(id[0]) && id.length > 1
                                ? Environment.getExternalStorageDirectory() + "/" + id[1] : "";
                    case "com.android.providers.downloads.documents":
                        // For a "raw" id, the text after the colon is already the path.
                        if (id[0].equals("raw")) return id[1];
                        // The last id piece is read as the download row id; a non-numeric piece
                        // throws NumberFormatException, which the catch below turns into "".
                        return dataColumn(ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                Long.parseLong(id[id.length - 1])), null, null);
                    case "com.android.providers.media.documents":
                        // The id's type prefix picks the media table, and any other prefix falls
                        // back to the general files table; the row is then matched on _id.
                        Uri table = id[0].equals("image") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                : id[0].equals("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                : id[0].equals("audio") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                : MediaStore.Files.getContentUri("external");
                        return dataColumn(table, "_id=?", new String[]{id[1]});
                    default:
                        return "";
                }
            }
            // Uris that are not documents are queried directly for their own DATA column.
            return dataColumn(uri, null, null);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The DATA column of the uri's own row (a picked media item), or "" when the provider gives none. */
    public String dataPath(Uri uri) {
        return dataColumn(uri, null, null);
    }

    private String dataColumn(Uri uri, String selection, String[] args) {
        Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
        if (c == null) return "";
        try {
            int column = c.getColumnIndex(MediaStore.MediaColumns.DATA);
            // A column index of -1 means the provider has no DATA column; an empty cursor fails
            // moveToFirst. Both cases, and a null value, give "".
            String path = c.moveToFirst() && column >= 0 ? c.getString(column) : null;
            return path == null ? "" : path;
        } finally {
            c.close();
        }
    }
}
