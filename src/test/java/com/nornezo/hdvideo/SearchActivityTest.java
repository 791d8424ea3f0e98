/*
 * Drives the search screens through the stub server: each test opens a screen from the home or by
 * intent, types, taps or speaks a word, runs the main looper until the data lands, and then checks
 * the rows, the history, the paging, the voice overlay and the intents that taps start. The tests
 * share static state: Constants.searchHistoryWords, the "s_history" preference, the voice
 * overlay's isShown flag, the "iflytek.text" property and the panel stack. setUp and tearDown
 * reset that state, so each test starts from an empty history and no open panels. Most checks go
 * through waitFor, results and search, which polls until the first result row changes.
 */
package com.nornezo.hdvideo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nornezo.hdvideo.adapter.SearchAdapter;
import com.nornezo.hdvideo.adapter.SearchMoreAdapter;
import com.nornezo.hdvideo.components.SearchResultItem;
import com.nornezo.hdvideo.components.SearchVoiceView;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.StoragePreference;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.Hotword;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search (panel 16): hot words, keyword search with typed rows, history, voice, playing a result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        // The server must be up before any screen is built, because the screens start their
        // requests while being set up.
        StubServerRule.ensureStarted();
        // The permissions are granted before the screens are built, so no test depends on whether
        // a permission was already asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The history is kept twice, in memory and in the preference as words each followed by
        // "~~", so both copies are emptied together.
        Constants.searchHistoryWords.clear();
        StoragePreference.ShareInstance().put("s_history", "");
        // With the property unset, the voice overlay reports that nothing was said, as the third
        // test shows; clearing it keeps one test's spoken word out of the next test.
        System.clearProperty("iflytek.text");
    }

    @After
    public void tearDown() {
        // The overlay's shown state is static, so it is hidden here or the next test would start
        // with isShown already true.
        SearchVoiceView.hidePopupWindow();
        // Each pass removes the panel on top of the stack, until getLastWyActivity returns null
        // and no screen is left from this test.
        Activity a;
        while ((a = PanelManage.getInstance().getLastWyActivity()) != null) PanelManage.getInstance().RemovePanel((com.nornezo.hdvideo.panel.Panel) a);
    }

    /** The home, then its search bar tapped: the intent PanelManage fires, then that screen. */
    private static SearchActivity openFromHome(int viewId) throws Exception {
        // The home is built for real, so the intent checked below is the one its own click handler
        // fires, extras included.
        Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(viewId).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        // The search screen is built from the home's intent, so it sees the same extras the app
        // would pass.
        return open(next);
    }

    private static SearchActivity open(Intent intent) throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final GridView hot = (GridView) search.findViewById(R.id.grid_search_hot);
        // The hot words load asynchronously, and the hint and hot-word checks need them, so
        // opening waits until the grid has an adapter.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hot.getAdapter() != null;
            }
        });
        return search;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls for at most 90 s: each pass sleeps 20 ms so worker threads can post, then runs the
        // posted main-looper tasks.
        for (long end = System.currentTimeMillis() + 90000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A timeout fails here rather than returning, so callers never go on with data that has
        // not arrived.
        assertTrue(done.call());
        // Ten more rounds (about 200 ms) let follow-up posts run after the condition first holds,
        // such as row layout. They run even when the condition held at once.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ListAdapter results(Activity search) {
        ListAdapter a = ((PullToRefreshListView) search.findViewById(R.id.listview_search)).getRefreshableView().getAdapter();
        // The pull-to-refresh list wraps its adapter to add header and footer views, so this
        // unwraps it to get positions that count results only. It returns null before the first
        // search.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Searches the word as typed, waits for the rows; returns the rows shown. */
    private static List<SearchResultItem> search(final Activity search, String word) throws Exception {
        ((EditText) search.findViewById(R.id.search_input)).setText(word);
        // String.valueOf turns a missing adapter or a null code into the text "null", so the
        // equals check below works before the first search. The next search must then change the
        // first row's code, or waitFor times out.
        final String before = String.valueOf(results(search) == null ? null : ((Content) results(search).getItem(0)).getCode());
        search.findViewById(R.id.search_icon).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends on a new first row rather than on any adapter, because the
                // previous search's adapter is still set while the new request runs.
                return results(search) != null && !before.equals(((Content) results(search).getItem(0)).getCode());
            }
        });
        // The returned rows come from what is laid out, not from the adapter.
        return rows(search);
    }

    private static List<SearchResultItem> rows(Activity search) {
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.listview_search)).getRefreshableView();
        List<SearchResultItem> rows = new ArrayList<SearchResultItem>();
        // Only laid-out children are scanned, and only SearchResultItem ones are kept, so headers
        // and off-screen rows are left out. Index 0 is the first visible result.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i) instanceof SearchResultItem) rows.add((SearchResultItem) list.getChildAt(i));
        return rows;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void homeBarOpensSearchWhichFindsRowsByTypeAndPlaysAnEpisode() throws Exception {
        final SearchActivity search = openFromHome(R.id.main_search_layout);
        // The home bar opens the screen with ten hot words, and the input's hint is the first of
        // them.
        assertEquals(10, ((GridView) search.findViewById(R.id.grid_search_hot)).getAdapter().getCount());
        assertEquals("山海行", ((EditText) search.findViewById(R.id.search_input)).getHint().toString());

        // "城" matches four items, and the screen orders them by type: the movie at 0, the series
        // at 1, then the news video at 3.
        List<SearchResultItem> rows = search(search, "城");
        // movie, then series, then the news video, sorted by type
        assertEquals(4, results(search).getCount());
        assertEquals("城市微光", text(rows.get(0), R.id.search_content_name));
        assertEquals("年份：2025", text(rows.get(0), R.id.search_content_detail_year));
        final SearchResultItem series = rows.get(1);
        assertEquals("城南旧事录", text(series, R.id.search_content_name));
        // A series row shows its episode buttons only after the row itself appears, so the test
        // waits for the fifth button before tapping one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return series.findViewById(R.id.search_content_episode5).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("城市轨道新线开通", ((Content) results(search).getItem(3)).getName());
        // Position 3 uses the video row type, unlike the rows with episode buttons.
        assertEquals(SearchAdapter.TYPE_VIDEO, results(search).getItemViewType(3));
        // One search leaves exactly one history entry, stored as the word followed by "~~".
        assertEquals("城~~", StoragePreference.ShareInstance().get("s_history"));
        AppStartTest.save(search, "search-results");

        // Tapping the third episode button opens the detail screen with the series' code and index
        // 3.
        series.findViewById(R.id.search_content_episode3).performClick();
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(ActivityDetail.class.getName(), play.getComponent().getClassName());
        assertEquals("2000002", ((Content) play.getSerializableExtra(ActivityDetail.KEY_CONTENT)).getCode());
        assertEquals(3, play.getIntExtra(ActivityDetail.KEY_SERIES_INDEX, 0));

        // the news video's row opens its detail by its own tap
        results(search).getView(3, null, ((PullToRefreshListView) search.findViewById(R.id.listview_search)).getRefreshableView()).performClick();
        // This row starts the detail on a tap of the row itself, carrying the news video's own
        // code.
        assertEquals("5000001", ((Content) shadowOf(search).getNextStartedActivity().getSerializableExtra(ActivityDetail.KEY_CONTENT)).getCode());

        // a variety with a single issue shows one button, named after that issue
        final SearchResultItem single = search(search, "村晚").get(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return single.findViewById(R.id.search_content_episode1).getVisibility() == View.VISIBLE;
            }
        });
        // A variety with a single issue shows just the first button, labelled with the issue and
        // ending in "期"; the second button stays hidden.
        assertTrue(text(single, R.id.search_content_episode1).endsWith("期"));
        assertEquals(View.GONE, single.findViewById(R.id.search_content_episode2).getVisibility());

        search.findViewById(R.id.cancel).performClick();
        // Cancel finishes the screen rather than clearing the input.
        assertTrue(search.isFinishing());
    }

    @Test
    public void historyHintNoResultAndPaging() throws Exception {
        // Eight words are stored before the screen opens, so the screen reads a full history while
        // it is set up.
        for (int i = 1; i <= 8; i++) Constants.searchHistoryWords.add("w" + i);
        final SearchActivity search = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        GridView history = (GridView) search.findViewById(R.id.grid_history);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_his_ly).getVisibility());
        // The history grid lists the newest word first, so w8, the last one added, is at position
        // 0.
        assertEquals("w8", ((Hotword) history.getAdapter().getItem(0)).getName());
        AppStartTest.save(search, "search-hot");

        // an empty input searches the hint (the first hot word); the ninth word drops the oldest
        List<SearchResultItem> rows = search(search, "");
        // An empty input searches the hint, which is the first hot word.
        assertEquals("山海行", text(rows.get(0), R.id.search_content_name));
        // The history holds eight words at most: adding "山海行" as the ninth drops w1, the oldest,
        // and the stored text ends with "w8~~山海行~~".
        assertEquals(8, Constants.searchHistoryWords.size());
        assertFalse(Constants.searchHistoryWords.contains("w1"));
        assertTrue(StoragePreference.ShareInstance().get("s_history").endsWith("w8~~山海行~~"));
        // a hot word tapped is searched and becomes the newest history word
        GridView hot = (GridView) search.findViewById(R.id.grid_search_hot);
        // performItemClick at position 1 picks the second hot word, "长河". It goes into the input,
        // is searched, and becomes the newest history word.
        hot.performItemClick(null, 1, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "长河".equals(((Content) results(search).getItem(0)).getName());
            }
        });
        assertEquals("长河", ((EditText) search.findViewById(R.id.search_input)).getText().toString());
        assertTrue(StoragePreference.ShareInstance().get("s_history").endsWith("山海行~~长河~~"));

        // no result: the hot words and the no-result note come back
        ((EditText) search.findViewById(R.id.search_input)).setText("没有这部片");
        search.findViewById(R.id.search_icon).performClick();
        // A search with no results hides the result frame and shows the no-result note with the
        // hot words again.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return search.findViewById(R.id.search_none).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, search.findViewById(R.id.result_list_frame).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_hot).getVisibility());

        // blanks are not empty: the trimmed "" matches the whole catalogue, 12 a page, pulled up page by page
        search(search, " ");
        assertEquals(12, results(search).getCount());
        ShadowToast.reset();
        // The count sits in an array because the anonymous Callable can only read effectively
        // final locals.
        final int[] shown = {12};
        // Each pull adds at most one page of 12 rows, for example 12, then 24, then 36. The loop
        // ends when a pull brings the "无更多数据了" toast instead of rows.
        while (ShadowToast.getTextOfLatestToast() == null) { // until a page comes back empty
            shown[0] = results(search).getCount();
            pullUp(search, new Callable<Boolean>() {
                public Boolean call() {
                    return results(search).getCount() > shown[0] || ShadowToast.getTextOfLatestToast() != null;
                }
            });
            assertTrue(results(search).getCount() <= shown[0] + 12);
        }
        assertEquals("无更多数据了", ShadowToast.getTextOfLatestToast());
        // The empty page adds nothing. More than 24 rows proves that at least two pages came after
        // the first.
        assertEquals(shown[0], results(search).getCount());
        assertTrue(shown[0] > 24);

        // Deleting clears both copies of the history and hides the history block.
        search.findViewById(R.id.delete_text).performClick();
        assertTrue(Constants.searchHistoryWords.isEmpty());
        assertEquals("", StoragePreference.ShareInstance().get("s_history"));
        assertEquals(View.GONE, search.findViewById(R.id.search_his_ly).getVisibility());
    }

    /** The list's pull-up, as the gesture ends: the app's own refresh listener; then waits until done. */
    @SuppressWarnings("unchecked")
    private static void pullUp(Activity search, Callable<Boolean> done) throws Exception {
        PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.listview_search);
        // The pull-to-refresh library keeps the listener in a private field, so reflection reads
        // it from PullToRefreshBase, where it is declared, and calls onPullUpToRefresh directly.
        // No drag gesture has to reach the refresh threshold.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullUpToRefresh(list);
        // The done condition passed in must also hold when the last page comes back empty, as the
        // toast check in the paging loop does.
        waitFor(done);
    }

    /** Press and hold on the voice overlay's mic, then let go; the iFlytek stand-in answers. */
    private static void talk() {
        View mic = null;
        // The voice overlay is a popup window, outside the activity's view tree, so the mic is
        // searched for among all views added to the window manager. The overlay must already be
        // shown, or mic stays null.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v.findViewById(R.id.search_recording) != null) mic = v.findViewById(R.id.search_recording);
        // A press and a release are enough to start and then end one recording.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Running the looper delivers the voice result before the caller checks the overlay or the
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForFirst(final Activity search, final String name) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results(search) != null && name.equals(((Content) results(search).getItem(0)).getName());
            }
        });
    }

    @Test
    public void voiceFromHomeStartsSearchAndVoiceInSearchFillsTheBox() throws Exception {
        Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The home's mic shows the shared overlay.
        main.findViewById(R.id.main_search_microphone_imgv).performClick();
        assertTrue(SearchVoiceView.isShown);
        // The property set here is the text the voice result returns; the full stop at its end is
        // not carried into the keyword passed on.
        System.setProperty("iflytek.text", "长河。");
        talk();
        assertFalse(SearchVoiceView.isShown);
        // Voice started from the home launches the search through the application, with
        // FLAG_ACTIVITY_NEW_TASK set, and passes the heard word in the "mKeyWord" extra.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("长河", next.getStringExtra("mKeyWord"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        SearchActivity search = open(next);
        // The search screen searches the passed word on its own and puts it in the input.
        waitForFirst(search, "长河");
        assertEquals("长河", ((EditText) search.findViewById(R.id.search_input)).getText().toString());

        // nothing said: the error is shown and the overlay stays for another try
        System.clearProperty("iflytek.text");
        // With no text set, the result is the "didn't speak" error toast with code 10118. The
        // overlay stays shown, so talk can run again without tapping the mic.
        search.findViewById(R.id.search_mic).performClick();
        talk();
        assertEquals("您好像没有说话哦.(错误码:10118)", ShadowToast.getTextOfLatestToast());
        assertTrue(SearchVoiceView.isShown);
        System.setProperty("iflytek.text", "欢乐周末");
        talk();
        assertFalse(SearchVoiceView.isShown);
        waitForFirst(search, "欢乐周末");
        assertEquals("欢乐周末", ((EditText) search.findViewById(R.id.search_input)).getText().toString());
        final View variety = rows(search).get(0);
        // The play button on a variety row opens the detail at index 1, the first issue.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return variety.findViewById(R.id.search_content_episode2).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(text(variety, R.id.search_content_episode1).endsWith("期"));
        variety.findViewById(R.id.search_play).performClick();
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals("3000001", ((Content) play.getSerializableExtra(ActivityDetail.KEY_CONTENT)).getCode());
        assertEquals(1, play.getIntExtra(ActivityDetail.KEY_SERIES_INDEX, 0));
    }

    @Test
    public void searchMoreShowsEachKindOfResult() throws Exception {
        SearchActivity search = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        Bundle bd = new Bundle();
        bd.putString("search_name", "城");
        // Panel 17 with "search_name" is how the app opens the search-more screen. The intent it
        // fires is taken from the search screen's shadow and built by hand.
        PanelManage.getInstance().PushView(17, bd);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchMoreActivity.class.getName(), next.getComponent().getClassName());
        SearchMoreActivity more = Robolectric.buildActivity(SearchMoreActivity.class, next).setup().get();
        // The fragments are indexed in the order the screen adds them, with movies at 0 and series
        // at 1.
        final GridView movies = grid(more, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return movies.getAdapter() != null && movies.getAdapter().getCount() > 0;
            }
        });
        assertEquals("城市微光", ((Content) movies.getAdapter().getItem(0)).getName());
        // the search-more tile adapter (set by no screen) draws the same results
        List<Content> found = new ArrayList<Content>();
        found.add((Content) movies.getAdapter().getItem(0));
        // SearchMoreAdapter is built directly with the found movie, to check that its tile title
        // matches the grid's item.
        assertEquals("城市微光", text(new SearchMoreAdapter(more.getLayoutInflater(), found, "1").getView(0, null, movies), R.id.search_more_title));
        AppStartTest.save(more, "search-more");

        // The series filter shows the series fragment and hides the movie fragment, whose view
        // becomes GONE.
        more.findViewById(R.id.search_more_filter3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final GridView series = grid(more, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly two series match "城".
                return series.getAdapter() != null && series.getAdapter().getCount() == 2;
            }
        });
        assertEquals(View.GONE, more.getSupportFragmentManager().getFragments().get(0).getView().getVisibility());
        series.performItemClick(null, 0, 0);
        Intent play = shadowOf(more).getNextStartedActivity();
        assertEquals(ActivityDetail.class.getName(), play.getComponent().getClassName());

        // 图文: the text news that match the word
        bd.putString("search_name", "北");
        PanelManage.getInstance().PushView(17, bd);
        more = Robolectric.buildActivity(SearchMoreActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        // The news filter shows a list of matching text news in fragment 1.
        more.findViewById(R.id.search_more_filter5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView news = ((PullToRefreshListView) more.getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.list_series)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return news.getAdapter() != null && news.getAdapter().getCount() > 0;
            }
        });
        // This list's adapter also counts header views, so the first news item sits at
        // getHeaderViewsCount() rather than at 0.
        assertEquals("北大荒秋收过半", ((Content) news.getAdapter().getItem(news.getHeaderViewsCount())).getName());
        AppStartTest.save(more, "search-more-news");
    }

    private static GridView grid(SearchMoreActivity more, int i) {
        // The grids sit inside pull-to-refresh wrappers, so getRefreshableView returns the
        // GridView that holds the adapter.
        return ((PullToRefreshGridView) more.getSupportFragmentManager().getFragments().get(i).getView()
                .findViewById(R.id.grid_series)).getRefreshableView();
    }
}
