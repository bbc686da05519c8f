/*
 * Sends requests through the app's own clients to StubServer. A login returns the account's
 * profile and a nonempty session id, and a wrong password returns -2. The article list url matches
 * URLConfig's, and a cursor date together with a page size of 3 pages through the articles.
 */
package stubserver;

import static org.junit.Assert.*;

import com.eldevan.AppTest;
import com.eldevan.common.account.AccountController;
import com.eldevan.common.account.AccountModel;
import com.eldevan.common.constants.URLConfig;
import com.eldevan.common.tool.MyMD5;
import com.eldevan.common.utils.ResponseJson;
import com.eldevan.newscenterlib.ApiConfig;
import com.eldevan.newscenterlib.network.NewsUtils;

import org.json.JSONArray;
import org.junit.Test;

/** One request of the account and news back ends through the app's own clients, and one error path each. */
public class StubServerTest extends AppTest {

    @Test
    public void accountLoginAndWrongPassword() {
        AccountModel m = login("10001", "1234");
        assertEquals("张建国", m.nickname);
        assertEquals("13800138000", m.mobile);
        assertFalse(m.sessionId.isEmpty());
        // loginServer takes the password as an MD5 hash; the wrong hash is answered with -2.
        assertEquals(-2, AccountController.getInstance(mContext).loginServer(mContext, "10001", MyMD5.getMD5("4321"), ""));
    }

    @Test
    public void newsArticlesPagedByCursor() throws Exception {
        assertEquals(URLConfig.getNewsUrl(mContext, "articles"), ApiConfig.GETARTICLE_LIST);
        // Each call asks for three articles from the cursor date. Moving the cursor earlier yields
        // a different first article, and the earliest cursor gets head result 0.
        ResponseJson rj = NewsUtils.getArticleList(mContext, "388", "43", "0", "2016-12-30 10:12:12", 3);
        assertEquals(1, rj.head.result);
        JSONArray a = (JSONArray) rj.body;
        assertEquals(3, a.length());
        assertEquals("睡前泡脚有讲究", a.getJSONObject(0).getString("title"));
        assertEquals("冬季养生先养肾", a.getJSONObject(2).getString("title"));
        a = (JSONArray) NewsUtils.getArticleList(mContext, "388", "43", "0", "2016-12-21 09:13:00", 3).body;
        assertEquals("血压高的饮食宜忌", a.getJSONObject(0).getString("title"));
        assertEquals(0, NewsUtils.getArticleList(mContext, "388", "43", "0", "2016-12-01 00:00:00", 3).head.result);
    }
}
