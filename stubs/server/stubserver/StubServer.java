// Stands in for the app's three back ends (account, news, weather): one loopback HTTP server over stubs/server/data.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Replies {"head":{"result":N},"body":...}; account result 1 ok, 0 failure, 3 unknown session.
 * Data: the file of system property stubserver.data, else stubs/server/data.json (run from the project root).
 * State changes live in memory until stop.
 */
public class StubServer implements HttpHandler {
    /** The port of R.string.server_url (http://127.0.0.1:18080/). */
    public static final int PORT = 18080;
    private static final String NEWEST = "2016-12-30 10:12:12";

    private final HttpServer mServer;
    private final JSONObject mData;
    private final Map<String, JSONObject> mSessions = new HashMap<String, JSONObject>();
    private final Map<String, Integer> mReads = new HashMap<String, Integer>();

    private StubServer(int port, JSONObject data) throws IOException {
        mData = data;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public static StubServer start(int port) throws IOException, JSONException {
        String path = System.getProperty("stubserver.data", "stubs/server/data.json");
        return new StubServer(port, new JSONObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8")));
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("stub server on http://127.0.0.1:" + port + "/");
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String reply;
        String type = "application/json; charset=utf-8";
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            if (path.equals("/weather")) {
                reply = weather(p.get("name")).toString();
            } else if (path.equals("/news/schedules")) {
                reply = mData.getJSONArray("schedules").toString();
            } else if (path.equals("/news/page")) {
                JSONObject a = find("articles", "id", p.get("id"));
                type = "text/html; charset=utf-8";
                reply = a == null ? "<html><body>404</body></html>" : "<html><body><h3>" + a.getString("title")
                        + "</h3><p>" + a.getString("author") + " " + a.getString("createDate") + "</p><p>"
                        + a.getString("summary") + "</p></body></html>";
            } else if (path.startsWith("/account/")) {
                reply = account(path.substring(9), p).toString();
            } else if (path.startsWith("/news/")) {
                reply = news(path.substring(6), p, "http://" + ex.getRequestHeaders().getFirst("Host") + "/").toString();
            } else {
                reply = null;
            }
        } catch (JSONException e) {
            reply = null;
        }
        byte[] out = (reply == null ? "not found" : reply).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String query = ex.getRequestURI().getRawQuery();
        String all = (query == null ? "" : query) + "&" + body.toString("UTF-8");
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : all.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static JSONObject reply(int result, Object body) throws JSONException {
        JSONObject o = new JSONObject().put("head", new JSONObject().put("result", result));
        return body == null ? o : o.put("body", body);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int level(int yuan) {
        return yuan >= 1999 ? 3 : yuan >= 999 ? 2 : yuan >= 160 ? 1 : 0;
    }

    private JSONObject find(String arrayName, String key, String value) throws JSONException {
        JSONArray a = mData.getJSONArray(arrayName);
        for (int i = 0; value != null && i < a.length(); i++) {
            if (value.equals(a.getJSONObject(i).optString(key))) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- account ----

    private JSONObject account(String action, Map<String, String> p) throws JSONException {
        JSONObject acc = find("accounts", "user_jid", p.get("user_jid"));
        boolean sessionOk = acc != null && mSessions.get(p.get("session_id")) == acc;
        if (action.equals("login")) {
            String pwd = p.get("password");
            if (acc == null || pwd == null || !pwd.equalsIgnoreCase(acc.getString("password"))) {
                return reply(0, null);
            }
            String sid = UUID.randomUUID().toString();
            mSessions.remove(acc.optString("session"));
            mSessions.put(sid, acc);
            acc.put("session", sid);
            JSONObject body = new JSONObject();
            for (String k : new String[] { "user_jid", "nickname", "icon", "gender", "signature", "birthday", "mobile",
                    "dou_amount", "expendamount", "imei" }) {
                body.put(k, acc.opt(k));
            }
            return reply(1, body.put("sessionId", sid).put("memberShipLev", level(acc.getInt("expendamount"))));
        } else if (action.equals("changepwd")) {
            String old = p.get("old_pwd");
            String stored = acc == null ? null : acc.getString("password");
            if (acc == null || p.get("new_pwd") == null || !(stored.isEmpty() || stored.equalsIgnoreCase(old))) {
                return reply(0, null);
            }
            acc.put("password", p.get("new_pwd"));
            return reply(1, null);
        } else if (action.equals("thirdparty")) {
            JSONObject bound = "QQ".equals(p.get("type")) ? find("accounts", "qq_openid", p.get("openid")) : null;
            return bound == null ? reply(0, null) : reply(1, new JSONObject().put("user_jid",
                    bound.getString("user_jid")).put("password", bound.getString("password")));
        } else if (action.equals("consumelist") || action.equals("rechargelist")) {
            if (acc == null) {
                return reply(0, null);
            }
            JSONArray records = acc.getJSONArray("records");
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = records.length() - 1; i >= 0; i--) {
                JSONObject r = records.getJSONObject(i);
                if (action.equals("consumelist") || (r.getInt("product_type") == 1 && "1".equals(r.getString("product_id")))) {
                    list.add(r);
                }
            }
            return reply(1, new JSONArray(newestFirst(list, "time")));
        } else if (action.equals("activate")) {
            JSONObject code = find("activation_codes", "code", p.get("acode"));
            if (!sessionOk || code == null) {
                return reply(0, null);
            }
            if (code.has("used_by")) {
                return reply(2, null);
            }
            int dou = code.getInt("dou");
            code.put("used_by", acc.getString("user_jid")).put("imei", p.get("imei"));
            addDou(acc, dou, dou / 100, "4");
            return reply(1, new JSONObject().put("dou", dou));
        } else if (!sessionOk) {
            return reply(acc == null ? 0 : 3, null);
        } else if (action.equals("update")) {
            for (String k : new String[] { "nickname", "signature", "birthday" }) {
                if (p.containsKey(k)) {
                    acc.put(k, p.get(k));
                }
            }
            for (String k : new String[] { "icon", "gender" }) {
                if (p.containsKey(k)) {
                    acc.put(k, Integer.parseInt(p.get(k)));
                }
            }
            return reply(1, null);
        } else if (action.equals("unbind")) {
            if (acc.getString("mobile").isEmpty() || !acc.getString("mobile").equals(p.get("mobile"))) {
                return reply(0, null);
            }
            acc.put("mobile", "");
            return reply(1, null);
        } else if (action.equals("bindreply")) {
            acc.getJSONArray("bind_replies").put(new JSONObject().put("weixin_id", p.get("weixin_id"))
                    .put("sender", p.get("sender")).put("agree", "1".equals(p.get("agree"))).put("time", now()));
            return reply(1, null);
        } else if (action.equals("recharge")) {
            int money = Integer.parseInt(p.get("money"));
            if (money <= 0) {
                return reply(0, null);
            }
            addDou(acc, money * 100, money, "1");
            return reply(1, new JSONObject().put("dou_amount", acc.getInt("dou_amount"))
                    .put("expendamount", acc.getInt("expendamount")));
        }
        return null;
    }

    /** Adds dou and yuan to the account, with a type 1 record (product id 1 recharge, 4 reward). */
    private static void addDou(JSONObject acc, int dou, int yuan, String productId) throws JSONException {
        acc.put("dou_amount", acc.getInt("dou_amount") + dou);
        acc.put("expendamount", acc.getInt("expendamount") + yuan);
        acc.getJSONArray("records").put(new JSONObject().put("product_type", 1).put("product_id", productId)
                .put("productPrice", dou).put("time", now()));
    }

    // ---- news ----

    private static List<JSONObject> newestFirst(List<JSONObject> list, final String key) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString(key).compareTo(a.optString(key));
            }
        });
        return list;
    }

    private JSONObject news(String action, Map<String, String> p, String base) throws JSONException {
        if (action.equals("channels")) {
            JSONArray channels = mData.getJSONArray("channels");
            JSONArray out = new JSONArray();
            for (int i = 0; i < channels.length(); i++) {
                if ("1".equals(channels.getJSONObject(i).optString("isRecommend"))) {
                    out.put(channels.getJSONObject(i));
                }
            }
            return reply(1, out);
        } else if (action.equals("read")) {
            JSONObject a = find("articles", "id", p.get("articleId"));
            if (a == null) {
                return reply(0, null);
            }
            Integer n = mReads.get(a.getString("id"));
            mReads.put(a.getString("id"), n = n == null ? 1 : n + 1);
            return reply(1, new JSONObject().put("articleId", a.getString("id")).put("readCount", n));
        } else if (action.equals("articles") || action.equals("recommend")) {
            boolean recommend = action.equals("recommend");
            String cursor = p.get("createDate");
            int count = recommend ? 10 : p.containsKey("count") ? Integer.parseInt(p.get("count")) : 10;
            JSONArray all = mData.getJSONArray("articles");
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = 0; i < all.length(); i++) {
                JSONObject a = all.getJSONObject(i);
                if ((recommend ? a.optBoolean("recommend") : a.getString("channelId").equals(p.get("channelId")))
                        && (cursor == null || NEWEST.equals(cursor) || a.getString("createDate").compareTo(cursor) < 0)) {
                    list.add(a);
                }
            }
            JSONArray out = new JSONArray();
            for (JSONObject a : newestFirst(list, "createDate")) {
                if (out.length() == count) {
                    break;
                }
                JSONObject o = new JSONObject();
                for (String k : new String[] { "id", "channelId", "title", "author", "articleLogo", "createDate", "summary" }) {
                    o.put(k, a.getString(k));
                }
                out.put(o.put("link", base + "news/page?id=" + a.getString("id")));
            }
            return reply(out.length() == 0 ? 0 : 1, out);
        }
        return null;
    }

    // ---- weather ----

    /** Five days from today for a known city: {"code","data":[{day,date,low,high,text,code}]}. */
    private JSONObject weather(String name) throws JSONException {
        JSONObject city = find("weather", "name", name);
        if (city == null) {
            return new JSONObject().put("code", "0").put("error", "unknown city");
        }
        String[] week = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        JSONArray days = city.getJSONArray("days");
        JSONArray out = new JSONArray();
        for (int i = 0; i < days.length(); i++) {
            JSONObject d = days.getJSONObject(i);
            out.put(new JSONObject().put("day", week[cal.get(Calendar.DAY_OF_WEEK) - 1]).put("date", fmt.format(cal.getTime()))
                    .put("low", d.getString("low")).put("high", d.getString("high"))
                    .put("text", d.getString("text")).put("code", d.getString("code")));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return new JSONObject().put("code", city.getString("code")).put("data", out);
    }
}
