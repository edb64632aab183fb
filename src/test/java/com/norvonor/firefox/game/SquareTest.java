package com.norvonor.firefox.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvonor.firefox.R;
import com.norvonor.firefox.TestServer;
import com.norvonor.firefox.game.fragment.MarketFragment2;
import com.norvonor.firefox.game.fragment.MateMarketFragment;
import com.norvonor.firefox.game.fragment.PropertyMarketFragment;
import com.norvonor.firefox.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The square: GameActivity's second tab with the sale and mating grids, and its search. */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {
    private StandInServer server;
    private GameActivity game;
    /**
     * The tab's fragment, found by the tab host's current tag. All three helpers read their views
     * from it.
     */
    private MarketFragment2 square;

    @Before
    public void start() throws Exception {
        // The server starts and foxmaster signs in before GameActivity is built, so the screens
        // load as that player.
        server = TestServer.start();
        TestServer.signIn(server, "foxmaster", "password1");
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        FragmentTabHost tabs = (FragmentTabHost) game.findViewById(R.id.main_tab);
        // Index 1 is the second tab. The looper must idle after the switch so the fragment is
        // attached before findFragmentByTag looks for it.
        tabs.setCurrentTab(1);
        shadowOf(getMainLooper()).idle();
        square = (MarketFragment2) game.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Returns the xRecyclerView of the first child fragment of the square that is an instance of
     * page. If no such fragment is attached, it fails the test with an AssertionError naming the
     * class.
     */
    private RecyclerView grid(Class<? extends Fragment> page) {
        for (Fragment f : square.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return (RecyclerView) f.getView().findViewById(R.id.xRecyclerView);
            }
        }
        throw new AssertionError(page);
    }

    private String title() {
        return ((TextView) square.getView().findViewById(R.id.tvTitle)).getText().toString();
    }

    private Dialog search() {
        // Tapping the search bar shows a dialog. Steps.dialog() returns the latest dialog, so it
        // must run only after this click.
        square.getView().findViewById(R.id.llSearchView).performClick();
        return Steps.dialog();
    }

    @Test
    public void gridsShowFoxesForSaleAndForMatingAndARowOpensTheFox() throws Exception {
        RecyclerView sale = grid(PropertyMarketFragment.class);
        // Steps.row waits until row 1 exists, so the count and title are checked only after the
        // list has loaded. An exact count of 2 then rules out any further rows.
        Steps.row(sale, 1);
        assertEquals(2, sale.getAdapter().getItemCount());
        assertEquals("市场(2)", title());
        ((RadioGroup) square.getView().findViewById(R.id.radioGroup)).check(1);
        RecyclerView mating = grid(MateMarketFragment.class);
        Steps.row(mating, 1);
        assertEquals("鹊桥(2)", title());
        // Steps.row lays the sale grid out again. Its first row's llView opens the fox screen, and
        // Steps.started pops the intent that the tap produced.
        Steps.row(sale, 0).findViewById(R.id.llView).performClick();
        Intent intent = Steps.started(game);
        assertEquals(FoxHomeDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The JSON handed on must mark this fox as the signed-in player's own.
        assertEquals(true, new JSONObject(intent.getStringExtra("json_data")).getBoolean("is_mine"));
    }

    @Test
    public void searchByIdOpensTheFoxAndByGenerationListsThatGeneration() throws Exception {
        Dialog dialog = search();
        ((EditText) dialog.findViewById(R.id.etId)).setText("3");
        Steps.tap(dialog, R.id.btn);
        Intent intent = Steps.started(game);
        assertEquals(FoxHomeDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Searching by id skips any list and opens the fox screen directly, with id 3 in its
        // json_data extra.
        assertEquals(3, new JSONObject(intent.getStringExtra("json_data")).getInt("id"));

        // A second tap gives a fresh dialog. This time the generation field is filled instead of
        // the id field.
        dialog = search();
        ((EditText) dialog.findViewById(R.id.etBackup)).setText("1");
        Steps.tap(dialog, R.id.btn);
        intent = Steps.started(game);
        assertEquals("SELL_PROPERTY", intent.getStringExtra("request_type_params"));
        // The generation search passes SELL_PROPERTY as its request type. Robolectric only records
        // started activities, so the test builds GenerationSearchActivity from that intent itself.
        GenerationSearchActivity found = Robolectric.buildActivity(GenerationSearchActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) found.findViewById(R.id.xRecyclerView);
        assertEquals("#2", ((TextView) Steps.row(list, 0).findViewById(R.id.tvId)).getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void emptySearchShowsAHintAndSendsNothing() throws Exception {
        search();
        ((EditText) Steps.dialog().findViewById(R.id.etId)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Steps.toast(game.getString(R.string.idSearchHint));
    }
}
