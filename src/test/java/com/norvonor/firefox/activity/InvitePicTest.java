/*
 * Signs in the seeded user and fetches the reward summary, and copies its invite URL into the
 * static field the screen reads before building the activity. The QR bitmap is decoded back and
 * must equal that URL. Then a tap on the picture opens a dialog, and choosing item 1 must end in
 * the failure toast for the WEIXIN_CIRCLE share.
 */
package com.norvonor.firefox.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.norvonor.firefox.R;
import com.norvonor.firefox.TestServer;
import com.norvonor.firefox.TestServer.Result;
import com.norvonor.firefox.api2.RewardApi;
import com.norvonor.firefox.fragment.ShareFragment;
import com.norvonor.firefox.server.StandInServer;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The invite picture: a QR code of the invite link, shared as a bitmap through the board. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvitePicTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void invitePictureHoldsTheLinkAndSharesIt() throws Exception {
        TestServer.signIn(server, "foxmaster", "password1");
        // what ShareFragment keeps of the invite summary before it starts this screen
        ShareFragment.shareUrl = new Result().run(r -> new RewardApi().getRewardSummary(r)).object
                .getJSONObject("mobile_invite").getString("url");
        // Built only after shareUrl is set, because the QR code is expected to encode that value.
        InvitePicActivity pic = Robolectric.buildActivity(InvitePicActivity.class).setup().get();
        View code = pic.findViewById(R.id.ivCode);
        // The code is read from the view's background, which must be a BitmapDrawable or the cast
        // fails.
        assertEquals(ShareFragment.shareUrl,
                QRCodeDecoder.syncDecodeQRCode(((BitmapDrawable) code.getBackground()).getBitmap()));

        pic.findViewById(R.id.rlView).performClick();
        // Item index 1 of the latest alert dialog is the WEIXIN_CIRCLE target, as the expected
        // toast shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("WEIXIN_CIRCLE 分享失败啦", ShadowToast.getTextOfLatestToast());
    }
}
