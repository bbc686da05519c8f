// Stand-in for the Umeng update SDK's update description (data only).
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String path;
    public String target_size;
}
