package com.norvonor.firefox.game;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvonor.firefox.TestServer;
import com.norvonor.firefox.TestServer.Result;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.server.StandInServer;

import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the game tests share: a second player, a fox as the app hands it on, taps and waits. */
final class Steps {

    /** Signs up "trader" (no foxes, the OSC given) and signs in as that player. */
    static void signInTrader(StandInServer server, double osc) throws Exception {
        TestServer.signUp(server, "trader", "13900000002", "secret123");
        server.credit("trader", "OSC", osc);
        TestServer.signIn(server, "trader", "secret123");
    }

    static JSONObject fox(int id) throws Exception {
        return new Result().run(r -> new FoxApi().loadFoxDetail(r, id)).object;
    }

    /** A fox screen started with the extra the app passes. */
    static <T extends Activity> T open(Class<T> cls, String key, String json) {
        T activity = Robolectric.buildActivity(cls, new Intent().putExtra(key, json)).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static View row(RecyclerView list, int i) throws Exception {
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() > i);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** Waits until a toast with this text shows. */
    static void toast(String text) throws Exception {
        TestServer.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper's clock on by ms, for the screens' delayed steps. */
    static void later(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Intent started(Activity activity) throws Exception {
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
