/*
 * Plain holder for one channel, with every value kept as a string and null until set. The
 * accessors store and return values as given, with no checks or conversions.
 */
package com.eldevan.newscenterlib.model;

/** A news channel; bAddChannel marks the grid's trailing "add channel" cell. */
public class ChannelModel {
    private String id;
    private String name;
    private String bizAccountId;
    private String attenticonCount;
    private String channelIcon;
    private String channelBigIcon;
    private String channelDesc;
    private String backColor;
    private String isRecommend;
    private String isThirdChannel;
    private String isvalid;
    private String accountDesc;
    /**
     * Text like the other fields, so any numeric use needs parsing first.
     */
    private String priority;
    /**
     * Public and false by default, so only a cell that sets it on purpose counts as the "add
     * channel" entry.
     */
    public boolean bAddChannel = false;

    /**
     * No accessor validates or copies, so null or an empty string passes straight through.
     */
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBizAccountId() { return bizAccountId; }
    public void setBizAccountId(String bizAccountId) { this.bizAccountId = bizAccountId; }
    /**
     * The field and accessor spelling differs from the attentionCount column of the channel table;
     * use it as it stands.
     */
    public String getAttenticonCount() { return attenticonCount; }
    public void setAttenticonCount(String attenticonCount) { this.attenticonCount = attenticonCount; }
    public String getChannelIcon() { return channelIcon; }
    public void setChannelIcon(String channelIcon) { this.channelIcon = channelIcon; }
    public String getChannelBigIcon() { return channelBigIcon; }
    public void setChannelBigIcon(String channelBigIcon) { this.channelBigIcon = channelBigIcon; }
    public String getChannelDesc() { return channelDesc; }
    public void setChannelDesc(String channelDesc) { this.channelDesc = channelDesc; }
    public String getBackColor() { return backColor; }
    public void setBackColor(String backColor) { this.backColor = backColor; }
    public String getIsRecommend() { return isRecommend; }
    public void setIsRecommend(String isRecommend) { this.isRecommend = isRecommend; }
    public String getIsThirdChannel() { return isThirdChannel; }
    public void setIsThirdChannel(String isThirdChannel) { this.isThirdChannel = isThirdChannel; }
    public String getIsvalid() { return isvalid; }
    public void setIsvalid(String isvalid) { this.isvalid = isvalid; }
    public String getAccountDesc() { return accountDesc; }
    public void setAccountDesc(String accountDesc) { this.accountDesc = accountDesc; }
    public String getPriority() { return priority; }
    public void setPriority(String priority) { this.priority = priority; }
}
