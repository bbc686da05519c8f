/*
 * Filled only by DownloadManager.getSchedulesList, where a missing key becomes "".
 */
package com.eldevan.newscenterlib.model;

/** One CNR schedule entry. */
public class CNRSchedulesModel {
    public String programName;
    public String duration;
    public String playerURL;
    public String startTime;
    public String endTime;
}
