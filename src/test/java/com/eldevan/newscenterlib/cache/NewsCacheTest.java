/*
 * Exercises the two cache singletons. ChannelManager adds channels, lists them by priority, checks
 * subscription and deletes. NewsSharedPreference stores a news list per channel id and keeps two
 * weather state integers apart.
 */
package com.eldevan.newscenterlib.cache;

import static org.junit.Assert.*;

import com.eldevan.AppTest;
import com.eldevan.newscenterlib.model.ChannelModel;

import org.junit.Test;

import java.util.List;

public class NewsCacheTest extends AppTest {

    /**
     * The name and big icon are derived from the id, so a row read back can be matched to its
     * input; the priority is passed as a string.
     */
    private static ChannelModel channel(String id, String priority) {
        ChannelModel c = new ChannelModel();
        c.setId(id);
        c.setName("频道" + id);
        c.setChannelBigIcon(id + ".png");
        c.setPriority(priority);
        return c;
    }

    @Test
    public void channelManagerAddsListsByPriorityChecksAndDeletesById() {
        ChannelManager cm = ChannelManager.getInstance(mContext);
        ChannelModel a = channel("21", "10000");
        ChannelModel b = channel("43", "0");
        assertFalse(cm.isSubscriped(a));
        cm.addOneChannel(a);
        cm.addOneChannel(b);
        List<ChannelModel> list = cm.getChannelList();
        assertEquals(2, list.size());
        // Channel 43 was added second but has priority 0, so it comes first: the list is ordered
        // by ascending priority, not by insertion.
        assertEquals("43", list.get(0).getId());
        assertEquals("43.png", list.get(0).getChannelBigIcon());
        assertEquals("频道21", list.get(1).getName());
        // A copy with the same id and a null priority still counts as subscribed, so the check
        // matches on id.
        assertTrue(cm.isSubscriped(channel("21", null)));
        cm.deleteOneChannel(a);
        assertFalse(cm.isSubscriped(a));
        assertTrue(cm.isSubscriped(b));
        assertEquals(1, cm.getChannelList().size());
    }

    @Test
    public void newsListIsStoredPerChannelId() {
        NewsSharedPreference p = NewsSharedPreference.getInstance(mContext);
        p.saveNewsList("43", "[1]");
        p.saveNewsList("34", "[2]");
        // Saving under 43 again replaces the earlier list, and an id never saved reads back as
        // null.
        p.saveNewsList("43", "[3]");
        assertEquals("[3]", p.getNewsList("43"));
        assertEquals("[2]", p.getNewsList("34"));
        assertNull(p.getNewsList("12"));
    }

    @Test
    public void weatherLoadingAndLocationUsedStatesAreKeptApart() {
        NewsSharedPreference p = NewsSharedPreference.getInstance(mContext);
        p.saveWeatherLoadingFinishState(1);
        p.saveWeatherLocationUsedState(2);
        assertEquals(1, p.getWeatherLoadingFinishState());
        assertEquals(2, p.getWeatherLocationUsedState());
    }
}
