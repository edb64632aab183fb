/*
 * Drives the game's home screen under Robolectric against a local test server that is started
 * before each test and stopped after it, with the seeded player signed in. Each test builds
 * GameActivity through open(), which blocks until the all-foxes page has rows. The helpers then
 * reach into nested fragments: page finds a child fragment of a type that has a view inside any
 * tab fragment, list takes its RecyclerView, and rows reads the data back from whichever of the
 * two adapter types backs it. Checks rest on row counts, the title text, toasts and the intents
 * the activity starts, and tabs are switched by clicking radio group children and idling the main
 * looper.
 */
package com.norvonor.firefox.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norvonor.firefox.R;
import com.norvonor.firefox.TestServer;
import com.norvonor.firefox.TestServer.Result;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.game.adapter.HomeAdapter;
import com.norvonor.firefox.game.adapter.HomeChangeAdapter;
import com.norvonor.firefox.game.fragment.DanFragment;
import com.norvonor.firefox.game.fragment.HomeAllFragment;
import com.norvonor.firefox.game.fragment.HomeFragment;
import com.norvonor.firefox.game.fragment.MagpieBridgeFragment;
import com.norvonor.firefox.game.fragment.MarketFragment;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.server.StandInServer;
import com.norvonor.firefox.view.TipDialog;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The game's home tab, signed in as the seeded player (7 foxes: 2 on sale, 2 mating, 3 idle). */
@RunWith(RobolectricTestRunner.class)
public class GameHomeTest {
    private StandInServer server;
    private GameActivity activity;

    @Before
    public void start() throws Exception {
        server = TestServer.start();
        TestServer.signIn(server, "foxmaster", "password1");
    }

    @After
    public void stop() {
        server.stop();
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Tests start from loaded data, not an empty adapter. rows returns an empty list while the
        // page has no view, so this poll does not throw before the fragment's view exists.
        TestServer.idleUntil(() -> rows(HomeAllFragment.class).size() > 0);
    }

    /**
     * Searches two levels: the activity's tab fragments, then each one's child fragments. A
     * matching fragment with no view yet is skipped. Null comes back when nothing matches, and
     * list() would then fail with a NullPointerException.
     */
    private Fragment page(Class<?> type) {
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private RecyclerView list(Class<?> type) {
        // Assumes page(type) found a fragment. Code that may run before the page loads goes
        // through rows, which checks for null first.
        return (RecyclerView) page(type).getView().findViewById(R.id.xRecyclerView);
    }

    /** Lays the list out at full height, so every row has a view. */
    private static View row(RecyclerView rv, int i) {
        // findViewHolderForAdapterPosition gives null for a row that was never laid out. The 20000
        // px height is what lets a far row, such as index 9 in myFoxesPageAndRefresh, get a
        // holder. A position past the laid-out rows would make .itemView throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private List<Creature> rows(Class<?> type) {
        if (page(type) == null) {
            return java.util.Collections.emptyList();
        }
        RecyclerView.Adapter a = list(type).getAdapter();
        // The dan page is backed by HomeChangeAdapter (see danSelectAndConvert). An adapter of
        // neither type fails the cast. Both types expose getData, so the list returned is the
        // adapter's current data.
        return a instanceof HomeAdapter ? ((HomeAdapter) a).getData() : ((HomeChangeAdapter) a).getData();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    private void tab(int i) {
        ((android.view.ViewGroup) activity.findViewById(R.id.radioGroup)).getChildAt(i).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** As TestServer.idleUntil, but moves the clock on, for what the screens post with a delay. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // Polls against a 10 s wall-clock limit. Each round moves the looper 100 ms of simulated
        // time, so a message posted with a one-second delay runs after about ten rounds. The 10 ms
        // real sleep gives work on other threads time to progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Fails the test, with no message, once the 10 s have passed.
            assertTrue(System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    @Test
    public void opensWithFourTabsAndMyFoxes() throws Exception {
        open();
        // The indicators are compared with the tabs_game array itself, so the loop checks the
        // wiring and not the wording.
        String[] names = activity.getResources().getStringArray(R.array.tabs_game);
        assertEquals(4, names.length);
        android.widget.TabHost tabs = (android.widget.TabHost) activity.findViewById(R.id.main_tab);
        for (int i = 0; i < 4; i++) { // (Robolectric keeps tab indicators out of the TabWidget)
            View indicator = shadowOf(shadowOf(tabs).getSpecByTag(names[i])).getIndicatorAsView();
            assertEquals(names[i], ((TextView) indicator.findViewById(R.id.foot_tv)).getText().toString());
        }
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        // 7 matches the seeded player's foxes, and the title carries the same count in
        // parentheses.
        assertEquals(7, rows(HomeAllFragment.class).size());
        assertEquals("全部(7)", title());
        tab(1);
        // The market page holds the two foxes on sale, and the title follows the selected tab's
        // count.
        TestServer.idleUntil(() -> rows(MarketFragment.class).size() == 2);
        assertEquals("市场(2)", title());

        // a tap on one of my foxes opens its own screen with the detail
        tab(0);
        // The click goes to the row's inner llView, not to the item view, because that is the view
        // expected to open the detail.
        row(list(HomeAllFragment.class), 0).findViewById(R.id.llView).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(FoxHomeDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myFoxesPageAndRefresh() throws Exception {
        // Four extra draws make 11 foxes, one more than the first page of 10 rows, so the
        // next-page load becomes visible.
        for (int i = 0; i < 4; i++) {
            new Result().run(r -> new FoxApi().drawFox(r));
        }
        open();
        assertEquals(10, rows(HomeAllFragment.class).size());
        RecyclerView rv = list(HomeAllFragment.class);
        // Laying out down to row 9 brings the last loaded row into view. The idle scroll state
        // then asks the list for the next page.
        row(rv, 9);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        TestServer.idleUntil(() -> rows(HomeAllFragment.class).size() == 11);

        // A twelfth fox is drawn before the pull. After the refresh the title shows 12, while the
        // list goes back to the first 10 rows.
        new Result().run(r -> new FoxApi().drawFox(r));
        // A press at y 10 and a release at y 400 stand for a downward pull that triggers the
        // refresh.
        rv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        rv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
        TestServer.idleUntil(() -> title().equals("全部(12)"));
        assertEquals(10, rows(HomeAllFragment.class).size());
    }

    @Test
    public void sortReachesEveryPage() throws Exception {
        open();
        // The sort is chosen once on the home tab and must then apply to all four pages, including
        // pages whose fragments are created after the choice.
        activity.findViewById(R.id.spinnerCoinSelect).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // WEIGHT_ASC
        Class<?>[] pages = {HomeAllFragment.class, MarketFragment.class, MagpieBridgeFragment.class, DanFragment.class};
        // Counts in page order: all 7, then the 2 on sale, the 2 mating and the 3 idle.
        int[] sizes = {7, 2, 2, 3};
        for (int i = 0; i < 4; i++) {
            tab(i);
            Class<?> p = pages[i];
            int n = sizes[i];
            // Copying to p and n is needed because a lambda can only capture effectively final
            // variables, not the loop index.
            TestServer.idleUntil(() -> rows(p).size() == n && ascending(rows(p)));
        }
    }

    /**
     * Checks for non-decreasing order: equal weights pass, and an empty or one-row list counts as
     * ascending.
     */
    private static boolean ascending(List<Creature> l) {
        for (int i = 1; i < l.size(); i++) {
            if (l.get(i - 1).getWeight() > l.get(i).getWeight()) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void danSelectAndConvert() throws Exception {
        open();
        tab(3);
        TestServer.idleUntil(() -> rows(DanFragment.class).size() == 3);
        RecyclerView rv = list(DanFragment.class);
        HomeChangeAdapter adapter = (HomeChangeAdapter) rv.getAdapter();
        // The name must match the adapter's private field. If that field is renamed, this test
        // fails with NoSuchFieldException.
        Field last = HomeChangeAdapter.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        for (int i = 0; i < 2; i++) {
            last.setLong(adapter, 0); // the adapter ignores taps within a second of the last one
            row(rv, i).findViewById(R.id.llView).performClick();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlDan).getVisibility());
        TextView tvDan = (TextView) activity.findViewById(R.id.tvDan);
        // Two selected foxes show as a count of 2 in the dan bar.
        assertEquals("狐丹(2个)", tvDan.getText().toString());

        tvDan.performClick();
        ((TipDialog) ShadowDialog.getLatestDialog()).getConfirmView().performClick();
        // The success toast arrives through a delayed post, so this uses waitFor rather than
        // idleUntil.
        waitFor(() -> "化丹成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Converting clears the selection and hides the bar. Two of the three idle foxes are used
        // up, leaving 1 on the dan page.
        assertTrue(adapter.selectedFoxes.isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.rlDan).getVisibility());
        TestServer.idleUntil(() -> rows(DanFragment.class).size() == 1);
    }

    @Test
    public void searchByIdFromTheHomeTabOpensTheFox() throws Exception {
        open();
        activity.findViewById(R.id.llSearch).performClick();
        ((TextView) Steps.dialog().findViewById(R.id.etId)).setText("3");
        Steps.tap(Steps.dialog(), R.id.btn);
        android.content.Intent intent = Steps.started(activity);
        assertEquals(FoxHomeDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, new org.json.JSONObject(intent.getStringExtra("json_data")).getInt("id"));
    }

    @Test
    public void lotteryDrawsAFoxAndReloads() throws Exception {
        open();
        // On the home tab the heart button asks for a draw through a confirm dialog that quotes
        // the price.
        activity.findViewById(R.id.tvDesiresHeart).performClick();
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        TipDialog dialog = (TipDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().contains(" 100 OSC"));
        dialog.getConfirmView().performClick();
        waitFor(() -> "抽奖成功！".equals(ShadowToast.getTextOfLatestToast()));
        // A successful draw takes the count from 7 to 8, and both the list and the title must
        // reload to show it.
        TestServer.idleUntil(() -> rows(HomeAllFragment.class).size() == 8 && title().equals("全部(8)"));
    }
}
