package com.melvenix.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads pictures from http(s) URLs into image views.
 */
public final class ImageLoaderUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private ImageLoaderUtils() {
    }

    /**
     * The URL of the picture scaled by the server to px pixels, asked with the "size" parameter.
     */
    public static String getSizedUrl(String url, int px) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        return parsed == null ? url : parsed.newBuilder().setQueryParameter("size", String.valueOf(px)).build().toString();
    }

    /**
     * Loads in the background; the view shows the picture unless another URL was loaded into it
     * meanwhile. A URL that is not http(s), or a failure, leaves the view as it is.
     */
    public static void loadImage(Context context, final String url, final ImageView view) {
        view.setTag(url);
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            return;
        }
        CLIENT.newCall(new Request.Builder().url(parsed).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
                    if (bitmap != null) {
                        view.post(() -> {
                            if (url.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            }
        });
    }
}
