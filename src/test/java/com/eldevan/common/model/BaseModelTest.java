/*
 * Sorts ArticleModels through BaseModel's natural order and checks that newer create dates come
 * first and a null date comes last.
 */
package com.eldevan.common.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseModelTest {

    @Test
    public void sortsNewestFirstAndUndatedLast() {
        List<BaseModel> list = new ArrayList<BaseModel>();
        // The inputs are out of order, and two of them fall on the same day, so the time of day
        // must decide between them, with the later hour first.
        for (String d : new String[] {"2016-12-01 08:00:00", null, "2016-12-21 09:13:00", "2016-12-01 09:00:00"}) {
            ArticleModel m = new ArticleModel();
            m.setCreateDate(d);
            list.add(m);
        }
        Collections.sort(list);
        List<String> dates = new ArrayList<String>();
        for (BaseModel m : list) dates.add(m.getCreateDate());
        assertEquals(Arrays.asList("2016-12-21 09:13:00", "2016-12-01 09:00:00", "2016-12-01 08:00:00", null), dates);
    }
}
