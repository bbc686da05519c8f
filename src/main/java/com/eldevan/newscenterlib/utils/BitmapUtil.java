package com.eldevan.newscenterlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Loads web images into views off the UI thread, keeping recent ones in memory. */
public class BitmapUtil {
    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(40);

    /**
     * Shows the image at url in view; until it arrives the view shows defaultImage (when not null).
     * A view rebound to another url meanwhile keeps the newer image.
     */
    public static void getImageDrawable(Context context, Drawable defaultImage, final ImageView view, final String url) {
        view.setTag(url);
        Bitmap cached = sCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (defaultImage != null) {
            view.setImageDrawable(defaultImage);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap == null) return;
                    sCache.put(url, bitmap);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
