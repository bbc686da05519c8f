/*
 * Holds one news article filled from a server JSON object and passed between components as a
 * Parcelable made of a single string array. createDate lives in BaseModel, so these objects sort
 * by it.
 */
package com.eldevan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.qq.e.ads.nativ.NativeADDataRef;

import org.json.JSONObject;

/**
 * One news article. adRef is set only on ad rows mixed into a list; it is not parcelled.
 */
public class ArticleModel extends BaseModel {
    private String id;
    private String channelId;
    private String title;
    private String author;
    private String link;
    private String articleLogo;
    public NativeADDataRef adRef;

    /**
     * Needed by CREATOR and by callers that fill the object through fillWithJSON.
     */
    public ArticleModel() {
    }

    @Override
    public void fillWithJSON(JSONObject json) {
        // optString fills absent keys with "", so no field set here is left null.
        id = json.optString("id");
        channelId = json.optString("channelId");
        title = json.optString("title");
        author = json.optString("author");
        link = json.optString("link");
        articleLogo = json.optString("articleLogo");
        // Written to the inherited field that compareTo sorts on.
        createDate = json.optString("createDate");
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAuthor() { return author; }
    public String getLink() { return link; }
    public String getArticleLogo() { return articleLogo; }
    public void setArticleLogo(String articleLogo) { this.articleLogo = articleLogo; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array order here fixes the indexes read back in createFromParcel, so adding a field
        // means changing both.
        dest.writeStringArray(new String[] {id, channelId, title, author, link, articleLogo, createDate});
    }

    public static final Parcelable.Creator<ArticleModel> CREATOR = new Parcelable.Creator<ArticleModel>() {
        @Override
        public ArticleModel createFromParcel(Parcel in) {
            String[] s = in.createStringArray();
            // A fresh object built through the no-argument constructor, so adRef is null on the
            // copy.
            ArticleModel m = new ArticleModel();
            m.id = s[0];
            m.channelId = s[1];
            m.title = s[2];
            m.author = s[3];
            m.link = s[4];
            m.articleLogo = s[5];
            m.createDate = s[6];
            return m;
        }

        @Override
        public ArticleModel[] newArray(int size) {
            return new ArticleModel[size];
        }
    };
}
