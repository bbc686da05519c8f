package com.eldevan.common.downloadmgr;

/** One package to download: url to a file named after packageName. */
public class DownloadModel {
	public String packageName;
	public String name;
	public long filesize;
	public String icon;
	public String url;
}
