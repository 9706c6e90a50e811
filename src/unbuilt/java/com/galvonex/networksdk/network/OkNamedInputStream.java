/*
 * Pairs a display name with an already opened input stream, built by one of three factories: from
 * a content Uri, from a file path, or from an existing stream. createInputStream returns the same
 * stream object on each call rather than opening a new one. The Uri and file factories still
 * return an object when opening fails, with a null stream.
 */
package com.galvonex.networksdk.network;

import android.content.ContentResolver;
import android.net.Uri;

import com.melvenix.android.util.StringUtils;
import com.galvonex.common.util.AppContext;
import com.galvonex.common.util.FileUtils;
import com.galvonex.common.util.PathUtils;

import java.io.FileInputStream;
import java.io.InputStream;

public class OkNamedInputStream implements INamedInputStream {

    private String mName;
    private InputStream mInputStream;

    public void setName(String name) {
        mName = name;
    }

    public void setInputStream(InputStream inputStream) {
        mInputStream = inputStream;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public InputStream createInputStream() {
        return mInputStream;
    }

    /**
     * A null Uri returns null. Without a name, the file name is taken from the resolved path, and
     * if that is empty, from the Uri's last path segment.
     */
    public static OkNamedInputStream fromUri(String name, Uri uri) {
        if (uri == null) {
            return null;
        }

        if (StringUtils.isEmpty(name)) {
            name = FileUtils.getPathFromUri(AppContext.getContext(), uri, null);
            name = PathUtils.getFileName(name);
            if (StringUtils.isEmpty(name)) {
                name = PathUtils.getFileName(uri.getLastPathSegment());
            }
        }

        InputStream inputStream = null;
        try {
            ContentResolver contentResolver = AppContext.getContext().getContentResolver();
            if (contentResolver != null) {
                // The stream is opened here, so the returned object holds an open stream that its
                // reader must close.
                inputStream = contentResolver.openInputStream(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkNamedInputStream namedInputStream = new OkNamedInputStream();
        namedInputStream.setName(name);
        namedInputStream.setInputStream(inputStream);

        return namedInputStream;
    }

    /**
     * An empty path returns null. A path that does not exist or cannot be opened yields an object
     * with a null stream and the name taken from the path.
     */
    public static OkNamedInputStream fromFile(String name, String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }

        if (StringUtils.isEmpty(name)) {
            name = PathUtils.getFileName(path);
        }

        InputStream inputStream = null;
        if (PathUtils.exists(path)) {
            try {
                inputStream = new FileInputStream(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        OkNamedInputStream namedInputStream = new OkNamedInputStream();
        namedInputStream.setName(name);
        namedInputStream.setInputStream(inputStream);

        return namedInputStream;
    }

    public static OkNamedInputStream fromInputStream(String name, InputStream is) {
        // Unlike the other factories, this one requires a name and returns null without it.
        if (is == null || StringUtils.isEmpty(name)) {
            return null;
        }

        OkNamedInputStream namedInputStream = new OkNamedInputStream();
        namedInputStream.setName(name);
        namedInputStream.setInputStream(is);

        return namedInputStream;
    }

}
