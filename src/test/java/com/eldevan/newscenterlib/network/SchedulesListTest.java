package com.eldevan.newscenterlib.network;

import static org.junit.Assert.*;

import com.eldevan.AppTest;
import com.eldevan.newscenterlib.model.CNRSchedulesModel;

import org.junit.Test;

import java.util.List;

public class SchedulesListTest extends AppTest {

    @Test
    public void serverTextParsesIntoEntries() throws Exception {
        List<CNRSchedulesModel> list = DownloadManager.getSchedulesList(NewsUtils.GetSchedules(mContext));
        assertEquals(5, list.size());
        CNRSchedulesModel m = list.get(3);
        assertEquals("戏曲欣赏", m.programName);
        assertEquals("90", m.duration);
        assertEquals("", m.playerURL);
        assertEquals("14:00", m.startTime);
        assertEquals("15:30", m.endTime);
        assertEquals("", DownloadManager.getSchedulesList("[{\"programName\":\"a\"}]").get(0).duration);
    }

    @Test
    public void unreadableOrMissingTextGivesNothing() throws Exception {
        assertTrue(DownloadManager.getSchedulesList("not found").isEmpty());
        mServer.stop();
        assertNull(NewsUtils.GetSchedules(mContext));
    }
}
