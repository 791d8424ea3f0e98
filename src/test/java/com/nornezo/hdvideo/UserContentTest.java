/*
 * Checks the favourites and play-history screens against records the stub user server keeps per
 * openId. Each test signs in with an openId made from System.nanoTime, so records from other tests
 * or runs stay apart. Records are seeded straight on the server with add, which posts an XML
 * command through user() and StubServerRule.send, and server state after a delete is read back
 * with serverList. Favourites are also added through the detail screen with ActivityDetailTest.
 * Paging is driven by pullUp, which calls the list library's listener through reflection.
 */
package com.nornezo.hdvideo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.bean.CollectionJsonObj;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.bean.Verification;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.StoragePreference;
import com.nornezo.hdvideo.utils.TimeTools;
import com.nornezo.sdk.models.item.Content;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static com.nornezo.hdvideo.UserCenterTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites (4) and play history (23) kept per user on the user server: list, page, open, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserContentTest {
    /**
     * The endpoint that user() posts every seeding and listing command to.
     */
    private static final String USER = "http://user.example/user_content/http/Server.do";

    @Before
    public void setUp() throws Exception {
        // startFresh also grants the manifest permissions and unbinds any screen an earlier test
        // left in PanelManage.
        StubServerRule.startFresh();
    }

    /** What ActivityMain takes from the stored login; one user of its own per test. */
    private static void signIn(String openId) {
        // Only the statics are set; the favourites test stores a matching UserInfo as well.
        Constants.phone = "13800138000";
        Constants.openId = openId;
    }

    /** Opens the content's detail as the home does and, once it plays, taps the heart: the server gets the favourite. */
    private static void favourite(Content content, int index, String url) throws Exception {
        ActivityDetailTest screen = new ActivityDetailTest();
        screen.open(content, index);
        screen.waitFor(url);
        screen.detail.findViewById(R.id.detail_favourite_imgV).performClick();
        // The first toast comes from the click itself; the second waits for the server's answer.
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Closing the detail screen lets the next favourite start from a new screen.
        screen.close();
    }

    @Test
    public void favouritesPageOpenAndDeleteOnTheServer() throws Exception {
        // A fresh id per run, so the server holds no favourites for it yet.
        String id = "fav-" + System.nanoTime();
        signIn(id);
        StoragePreference.ShareInstance().put("UserInfo", "{\"phone\":\"13800138000\",\"openId\":\"" + id + "\"}");
        // Seeds ten movies with codes 1000101 to 1000110 (i = 3 gives "10001" + "03"), named 片1 to
        // 片10. They are added first, so the two detail favourites below are the newest.
        for (int i = 1; i <= 10; i++) add("addCollection", "10001" + String.format("%02d", i), "片" + i, "1", 0, 0);
        // a movie and a series favourited on their detail pages
        favourite(ActivityDetailTest.find("1000781", "1000009"), 1, ActivityDetailTest.HLS + "1000009/index.m3u8");
        // Series favourites carry their episode index, and episode 2 plays the URL ending in
        // 2000003002.
        favourite(ActivityDetailTest.find("1000779", "2000003"), 2, ActivityDetailTest.HLS + "2000003002/index.m3u8");
        ActivityController<CollectionActivity> favScreen = Robolectric.buildActivity(CollectionActivity.class).setup();
        Activity fav = favScreen.get();
        ListView list = ((PullToRefreshListView) fav.findViewById(R.id.history_listview)).getRefreshableView();
        // Twelve records exist: ten seeded and two from detail pages. The first page shows ten of
        // them.
        waitUntil(() -> count(list) == 10);
        View row = row(list, 0);
        // Newest comes first: row 0 is the series from the last favourite, with its episode
        // appended to the name, and row 1 is the movie.
        assertEquals("小厨神   第 2 集", text(row, R.id.local_more_item_title));
        assertEquals("夜航", text(row(list, 1), R.id.local_more_item_title));
        String today = TimeTools.getDateLong(System.currentTimeMillis());
        // The test cuts the 8-character date value at 4 and 6 to get the year-month-day form the
        // row shows.
        assertEquals(today.substring(0, 4) + "-" + today.substring(4, 6) + "-" + today.substring(6), text(row, R.id.local_more_item_text));
        AppStartTest.save(fav, "favourites");

        // Pulling up loads the second page; coming back shows page 1 alone again; then there is no more.
        pullUp(fav);
        // The second page adds the remaining two, making 12.
        waitUntil(() -> count(list) == 12);
        // A resume reloads page 1 only, dropping back to ten rows.
        favScreen.pause().resume();
        waitUntil(() -> count(list) == 10);
        pullUp(fav);
        waitUntil(() -> count(list) == 12);
        // With all twelve loaded, a third pull finds nothing more and the toast is shown with no
        // wait.
        pullUp(fav);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        // ListView positions include header rows, so the header count is added to reach data row
        // 0, the series favourite.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(fav).getNextStartedActivity();
        assertEquals(ActivityDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("2000003", ((Content) detail.getSerializableExtra(ActivityDetail.KEY_CONTENT)).getCode());
        assertEquals(2, detail.getIntExtra(ActivityDetail.KEY_SERIES_INDEX, 0));

        // Edit: the picked row goes, on the screen and on the server; then all of them.
        fav.findViewById(R.id.edit_img).performClick();
        // Row 1 is the movie favourited on its detail page.
        row(list, 1).findViewById(R.id.local_more_item_check).performClick();
        // The delete label is looked up from the window's whole view tree.
        assertEquals("删除 (1 )", text(fav.getWindow().getDecorView(), R.id.delete_count));
        fav.findViewById(R.id.delete_count_ly).performClick();
        // The row leaves the screen at once, while the server is polled until it catches up.
        assertEquals(11, count(list));
        waitUntil(() -> serverList("collectionList").length() == 11);
        // The movie's content code must be gone from the server's list.
        assertTrue(!serverList("collectionList").toString().contains("\"1000009\""));
        // Select all, then delete, empties both the screen and the server.
        fav.findViewById(R.id.delete_choose_ly).performClick();
        fav.findViewById(R.id.delete_count_ly).performClick();
        assertEquals(View.VISIBLE, fav.findViewById(R.id.collection_empty_view).getVisibility());
        waitUntil(() -> serverList("collectionList").length() == 0);
    }

    @Test
    public void historyWithProgressDeleteAndRecommendationsWhenEmpty() throws Exception {
        // Signed out, the server refuses and the screen says so.
        signIn("");
        // With an empty openId the server refuses, and both screens report the failure in a toast.
        for (Class<? extends Activity> screen : Arrays.asList(PlayHistoryActivity.class, CollectionActivity.class)) {
            Activity out = Robolectric.buildActivity(screen).setup().get();
            waitUntil(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
            // With nothing loaded, edit does nothing and pulling up finds no more.
            out.findViewById(R.id.edit_img).performClick();
            assertEquals(View.VISIBLE, out.findViewById(R.id.edit_img).getVisibility());
            pullUp(out);
            assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
            // Resetting the toasts keeps the next screen's wait from being met by this screen's
            // toast.
            ShadowToast.reset();
        }

        signIn("history-" + System.nanoTime());
        // Times are in milliseconds. 1260000 of 2520000 is half, shown as 50%. 5900000 of 6000000
        // is over 98%, shown as finished. 20000 is 20 s, shown as under a minute.
        add("addHistory", "2000002", "城南旧事录", "3", 2520000, 1260000);
        add("addHistory", "1000001", "山海行", "1", 6000000, 5900000);
        add("addHistory", "1000003", "一路向南", "1", 5400000, 20000);
        Activity history = Robolectric.buildActivity(PlayHistoryActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.history_listview)).getRefreshableView();
        // Four rows: a date row ("今天") followed by the three records, newest first.
        waitUntil(() -> count(list) == 4);
        assertEquals("今天", text(row(list, 0), R.id.history_date_time));
        assertEquals("一路向南", text(row(list, 1), R.id.local_more_item_title));
        assertEquals("观看少于1分钟", text(row(list, 1), R.id.local_more_item_text));
        assertEquals("已看完", text(row(list, 2), R.id.local_more_item_text));
        assertEquals("城南旧事录   第 3 集", text(row(list, 3), R.id.local_more_item_title));
        assertEquals("已看至50%", text(row(list, 3), R.id.local_more_item_text));
        AppStartTest.save(history, "history");

        // Data row 3 is the series record, opened at its stored episode, 3.
        list.performItemClick(null, list.getHeaderViewsCount() + 3, 0);
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals("2000002", ((Content) detail.getSerializableExtra(ActivityDetail.KEY_CONTENT)).getCode());
        assertEquals(3, detail.getIntExtra(ActivityDetail.KEY_SERIES_INDEX, 0));

        history.findViewById(R.id.edit_img).performClick();
        // Row 2 is the record with code 1000001. After its delete, three rows remain: the date row
        // and two records.
        row(list, 2).findViewById(R.id.local_more_item_check).performClick();
        history.findViewById(R.id.delete_count_ly).performClick();
        assertEquals(3, count(list));
        waitUntil(() -> !serverList("historyList").toString().contains("\"1000001\""));
        history.findViewById(R.id.delete_choose_ly).performClick();
        AppStartTest.idle(Duration.ofMillis(100));
        history.findViewById(R.id.delete_count_ly).performClick();
        waitUntil(() -> serverList("historyList").length() == 0);

        // With no history the screen offers a strip of recommendations; one opens its detail.
        Activity empty = Robolectric.buildActivity(PlayHistoryActivity.class).setup().get();
        ViewGroup strip = (ViewGroup) empty.findViewById(R.id.horizontal_ll);
        // The recommendation strip is filled after an asynchronous load, so it is polled.
        waitUntil(() -> strip.getChildCount() > 0);
        assertEquals(View.GONE, empty.findViewById(R.id.edit_img).getVisibility());
        // Each strip item is tagged with its Content, and its title shows that Content's name.
        assertEquals(((Content) strip.getChildAt(0).getTag()).getName(), text(strip.getChildAt(0), R.id.history_recommend_item_title));
        AppStartTest.save(empty, "history-empty");
        strip.getChildAt(0).performClick();
        detail = shadowOf(empty).getNextStartedActivity();
        assertEquals("1000684", detail.getStringExtra(ActivityDetail.KEY_FOLDER_ID));
    }

    private static int count(ListView list) {
        ListAdapter a = list.getAdapter();
        // No adapter before the first load counts as zero. The adapter's count includes header and
        // footer rows, which are subtracted.
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row the list shows for data position i. */
    private static View row(ListView list, int i) {
        // Builds a fresh view from the adapter (no convertView), so rows that are not laid out on
        // screen can be read too.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** As the list's pull-up gesture does: the library calls the screen's listener. */
    @SuppressWarnings("unchecked")
    private static void pullUp(Activity a) throws Exception {
        // Reads PullToRefreshBase's private mOnRefreshListener2 and calls onPullUpToRefresh
        // directly, skipping the gesture. This depends on that field keeping its name.
        PullToRefreshListView view = (PullToRefreshListView) a.findViewById(R.id.history_listview);
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(view)).onPullUpToRefresh(view);
    }

    private static JSONObject user(String cmd, String value, String ts) throws Exception {
        // The verification JSON pairs the current openId with the same ts that the caller put into
        // the command's value.
        String verification = new Gson().toJson(new Verification(Constants.openId, ts));
        String raw = StubServerRule.send(HttpRequest.HttpMethod.POST, USER, "text/xml",
                RequestAndParserXml.postString(cmd, verification, value));
        // The reply is parsed as JSON, so a "failed: msg" result from send throws here.
        return new JSONObject(raw);
    }

    private static void add(String cmd, String code, String name, String episode, long lengthMs, long progressMs) throws Exception {
        CollectionJsonObj o = new CollectionJsonObj();
        o.setContent_id(code);
        o.setParent_content_id(code);
        o.setContent_name(name);
        // Codes starting with "2" are stored as type 2 in column 1000682, all others as type 1 in
        // column 1000684. The parent id is set equal to the content id.
        o.setColumn_id(code.startsWith("2") ? "1000682" : "1000684");
        o.setContent_sequence(episode);
        o.setContent_type(code.startsWith("2") ? "2" : "1");
        o.setIcon("http://203.0.113.2:8080/img/" + code + "_320x180.png");
        o.setContent_length(lengthMs);
        o.setContent_progress(progressMs);
        String ts = String.valueOf(System.nanoTime());
        // "1000" in the reply's code field is the success the seeding requires.
        assertEquals("1000", user(cmd, RequestAndParserXml.addCollectionValue(o, ts), ts).getString("code"));
    }

    /** The user's records on the server. */
    private static JSONArray serverList(String cmd) {
        try {
            String ts = String.valueOf(System.nanoTime());
            // Asks for page 1 with 50 rows, which covers the 12 records used here.
            JSONObject r = user(cmd, RequestAndParserXml.collectionListValue(1, 50, ts), ts);
            return new JSONObject(r.getString("result"))
                    .getJSONArray("list");
        } catch (Exception e) {
            // Checked exceptions are wrapped so the method can be used inside waitUntil's
            // BooleanSupplier, which cannot throw them.
            throw new RuntimeException(e);
        }
    }
}
