/*
 * Read-only content provider that maps a content URI's path onto the app's assets. openAssetFile
 * opens the asset's file descriptor, and getType guesses a MIME type from the file name. query,
 * insert, update and delete do nothing and return null or 0.
 */
package com.Albelio.Backgroundsformessenger.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Lets other apps read the photos that the galleries share:
 * content://com.Albelio.Backgroundsformessenger.provider.FileAssetProvider/&lt;asset path&gt;
 * serves that asset.
 */
public class FileAssetProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // openFd works only on assets stored uncompressed in the package. A compressed or
            // absent asset raises IOException, which is reported here as FileNotFoundException, as
            // the provider method declares.
            return getContext().getAssets().openFd(assetPath(uri));
        } catch (IOException e) {
            throw new FileNotFoundException("no asset " + assetPath(uri));
        }
    }

    @Override
    public String getType(Uri uri) {
        // An unknown file extension yields null.
        return URLConnection.guessContentTypeFromName(assetPath(uri));
    }

    private static String assetPath(Uri uri) {
        // Drops the path's leading slash, so /Gallery/a.jpg names the asset Gallery/a.jpg.
        return uri.getPath().substring(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
