package com.eldevan.newscenterlib;

import android.os.Environment;

/** Cache folders on external storage. */
public class Config {
    private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/eldevan/news";
    /** Article list replies, one folder per channel id. */
    public static String CHANNELSDATA = ROOT + "/channels";
    /** Article contents, one folder per channel id, files named by MD5 of the article id. */
    public static String CHANNELSCACHE_CONTENT = ROOT + "/content";
}
