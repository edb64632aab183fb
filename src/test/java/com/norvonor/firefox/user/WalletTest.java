/*
 * Robolectric tests drive the wallet screens against a fresh StandInServer for each test. Each
 * test starts from a user signed up through TestServer.signUp, with payment password 123456, 2.5
 * BTC credited and BTC selected. Asynchronous replies are awaited with TestServer.idleUntil on
 * screen text, toasts or adapter counts. Activities started for a result (scanner, picture picker,
 * gallery) are built from the captured intent, and their result intent is handed back by hand with
 * receiveResult. The scanner test feeds a synthetic QR camera frame through the shadow camera, and
 * bills paging is driven by calling the list's load-more listener directly.
 */
package com.norvonor.firefox.user;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.TestServer;
import com.norvonor.firefox.TestServer.Result;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.activity.GuideActivity;
import com.norvonor.firefox.activity.SelectPicActivity;
import com.norvonor.firefox.api.ApiClient;
import com.norvonor.firefox.api2.AccountSecurityApi;
import com.norvonor.firefox.api2.WalletApi;
import com.norvonor.firefox.qr.MipcaActivity;
import com.norvonor.firefox.server.StandInServer;
import com.norvonor.firefox.view.TipDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Wallet, withdraw (with the scanner), payment methods (with the picture picker) and bills. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * The phone number is both the sign-up number and the key under which server.lastCode finds
     * the SMS codes in this class.
     */
    private static final String PHONE = "13900000009";
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = TestServer.start();
        TestServer.signUp(server, "walletfox", PHONE, "secret123");
        // The payment password is set through the API, not a screen, so the withdraw and binding
        // tests can type 123456 as the asset password.
        new Result().run(r -> new AccountSecurityApi().setPaymentPassword(r, "123456"));
        server.credit("walletfox", "BTC", 2.5);
        // Selecting BTC up front makes the screens open on the coin that holds the 2.5 credit.
        AccountManager2.getInstance().setSelectedCoin("BTC");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly instead of sending key events; TextWatchers on the field are still
     * notified by setText.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static void toast(String expected) throws Exception {
        // Polls until the latest toast has exactly this text, so a toast raised by an asynchronous
        // reply is awaited rather than read once.
        TestServer.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void toast(int expected) throws Exception {
        toast(OtcApplication.getInstance().getString(expected));
    }

    private static boolean loading() {
        // Treats the most recent dialog, if it is still showing, as the loading indicator; this
        // gives false when no dialog was ever shown.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    @Test
    public void walletShowsBalancesPerCoinAndCreatesAnAddress() throws Exception {
        server.credit("walletfox", "ETH", 7);
        server.credit("walletfox", "OSC", 7);
        server.credit("walletfox", "DGC", 4);
        WalletActivity a = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The BTC address comes from the server, so it is awaited before checking the balance,
        // which should show the 2.5 credited in start.
        TestServer.idleUntil(() -> text(a, R.id.tvAddress).length() > 0);
        assertEquals("2.5", text(a, R.id.tvBalanceValue));
        a.findViewById(R.id.spinnerCoinSelect).performClick();
        // Item 1 of the coin list is ETH, as the unit label asserted below shows; items 2 and 3
        // are LTC and OSC.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestServer.idleUntil(() -> text(a, R.id.tvBalanceValue).equals("7"));
        assertEquals(a.getString(R.string.available) + " ETH", text(a, R.id.tvBalanceUnit));

        a.findViewById(R.id.spinnerCoinSelect).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        TestServer.idleUntil(() -> text(a, R.id.tvBalanceUnit).endsWith("LTC"));
        // LTC has no address yet, so the field stays empty until the create button asks the server
        // for one, which is expected to be 34 characters long.
        assertEquals("", text(a, R.id.tvAddress));
        a.findViewById(R.id.btnCreateAddress).performClick();
        TestServer.idleUntil(() -> text(a, R.id.tvAddress).length() == 34);
        // The new address is also cached on the account.
        assertEquals(text(a, R.id.tvAddress), AccountManager2.getInstance().getLtcAddress());

        // on OSC the extra row shown is OSC's own; the DGC row sits hidden in the DGC section
        a.findViewById(R.id.spinnerCoinSelect).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        TestServer.idleUntil(() -> text(a, R.id.tvBalanceValue).equals("7"));
        assertTrue(a.findViewById(R.id.tvBalanceValue1).isShown() && text(a, R.id.tvBalanceValue1).equals("7"));
        assertFalse(a.findViewById(R.id.tvBalanceValue2).isShown());
    }

    private WithdrawActivity withdrawScreen() throws Exception {
        WithdrawActivity a = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        // Waiting on this text also makes sure the screen has loaded the balance before any input:
        // 2.4995 is the 2.5 BTC balance less 0.0005.
        TestServer.idleUntil(() -> text(a, R.id.tvMaxWithdraw).equals("2.4995 BTC"));
        return a;
    }

    @Test
    public void withdrawChecksItsInputsThenWithdraws() throws Exception {
        WithdrawActivity a = withdrawScreen();
        type(a, R.id.etWithdrawAddress, "1OutsideAddress0001");
        a.findViewById(R.id.btnCommit).performClick();
        // Quantity is left empty, so the screen rejects the input with this toast, and no loading
        // dialog is left showing.
        toast("提币数量不能为空");
        assertFalse(loading());

        type(a, R.id.etQty, "1");
        type(a, R.id.etAssertPassword, "123456");
        // The SMS code is requested only after quantity and asset password are filled, and the
        // code typed next is the one the server recorded for PHONE.
        a.findViewById(R.id.tvSendCode).performClick();
        toast(R.string.sendVerificationCodeSucceed);
        type(a, R.id.etCode, server.lastCode(PHONE));
        a.findViewById(R.id.btnCommit).performClick();
        toast(R.string.withdrawSucceed);
        // After withdrawing 1, the maximum becomes 1.499, which equals 2.5 − 1 − 0.0005 − 0.0005.
        TestServer.idleUntil(() -> text(a, R.id.tvMaxWithdraw).equals("1.499 BTC"));
        assertFalse(loading());
        // A successful withdrawal clears the address field.
        assertEquals("", text(a, R.id.etWithdrawAddress));
    }

    @Test
    public void scanFillsTheAddress() throws Exception {
        AccountManager2.getInstance().setSelectedCoin("ETH");
        WithdrawActivity a = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        a.findViewById(R.id.ivScan).performClick();
        // The scan icon starts MipcaActivity for a result, and its intent is reused below both to
        // build the scanner and to route the result back.
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MipcaActivity.class.getName(), scan.getComponent().getClassName());

        // the shadow camera stands in for the device: it is handed one preview frame of a QR code
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Granting CAMERA up front keeps the scanner from requesting the permission; the denial
        // path is covered by the next test.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MipcaActivity scanner = Robolectric.buildActivity(MipcaActivity.class, scan).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600)); // the scanner spots 1.5 s after the camera opens
        // The scanner view keeps its camera in the private field mCamera, read by reflection to
        // get the preview size and to trigger the preview callback.
        Camera camera = ReflectionHelpers.getField(scanner.findViewById(R.id.zxingview), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR code is encoded at exactly the preview size, so each matrix cell maps to one
        // pixel of the frame.
        BitMatrix qr = new QRCodeWriter().encode("0xReceiver0002", BarcodeFormat.QR_CODE, size.width, size.height);
        // The frame follows the NV21 layout, Android's default preview format: width*height
        // luminance bytes, then half as many chroma bytes, so a 640x480 preview needs 307200 +
        // 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, which makes the image grey-scale; the luminance part is
        // overwritten next.
        Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < size.width * size.height; i++) {
            // Luminance is row-major: pixel i sits at column i % width and row i / width, black
            // for a set QR cell and white otherwise; with width 640, i = 641 is column 1, row 1.
            frame[i] = (byte) (qr.get(i % size.width, i / size.width) ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // The scanner finishes once it has decoded the frame.
        TestServer.idleUntil(scanner::isFinishing);

        // Robolectric does not pass the scanner's result back by itself, so its result intent is
        // delivered to the withdraw screen by hand.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("0xReceiver0002", text(a, R.id.etWithdrawAddress));
    }

    @Test
    public void scannerWithoutCameraPermissionClosesWithoutResult() {
        MipcaActivity scanner = Robolectric.buildActivity(MipcaActivity.class).setup().get();
        // Without the grant, the scanner asks for CAMERA as soon as it is created.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        // Simulates a denial of that request.
        scanner.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }

    @Test
    public void bitcoinUriFillsAddressAndQuantity() throws Exception {
        WithdrawActivity a = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        a.findViewById(R.id.ivScan).performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        // A result with no id extra leaves the address empty.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent());
        assertEquals("", text(a, R.id.etWithdrawAddress));
        // A bitcoin: URI with surrounding spaces still fills both fields: the address is the text
        // between the colon and '?', the quantity is the amount parameter 0.25, and label is
        // ignored.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("id", " bitcoin:1BtcAddress0003?amount=0.25&label=x "));
        assertEquals("1BtcAddress0003", text(a, R.id.etWithdrawAddress));
        assertEquals("0.25", text(a, R.id.etQty));
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("id", "bitcoin:1BtcAddress0004?label=x"));
        // A URI without amount clears the 0.25 that the previous result set, rather than keeping
        // it.
        assertEquals("", text(a, R.id.etQty));
    }

    @Test
    public void bindsAlipayWithAPickedPicture() throws Exception {
        PayActivity a = Robolectric.buildActivity(PayActivity.class).setup().get();
        a.findViewById(R.id.rlAliPay).performClick();
        type(a, R.id.etAlipayUserName, "Wang Fang");
        type(a, R.id.etAliPay, "wang@example.com");
        type(a, R.id.etAliPayPassword, "123456");
        a.findViewById(R.id.ivAlipay).performClick();
        // The picture button starts SelectPicActivity for a result, and the picker in turn starts
        // the gallery for a result.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());

        // The storage grant lets the picker go straight to the gallery request.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class, pick).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        // Writes only 0x89 'P' 'N' 'G', the first four bytes of the PNG signature; the download at
        // the end checks for that first byte.
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // Results travel back by hand in two hops: gallery to picker, then picker to the payment
        // page.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // The bind button is pressed again on each poll until the confirmation TipDialog shows up.
        TestServer.idleUntil(() -> {
            a.findViewById(R.id.btnAliPay).performClick();
            return ShadowDialog.getLatestDialog() instanceof TipDialog;
        });
        ((TipDialog) ShadowDialog.getLatestDialog()).getConfirmView().performClick();
        toast(R.string.AlipayPaymentBindingSucceeds);
        assertTrue(AccountManager2.getInstance().isAlipayBound());
        assertEquals(a.getString(R.string.binding), text(a, R.id.tvAlipay));
        // The failed-upload toast must not have been shown at any point.
        assertFalse(ShadowToast.showedToast("图片上传失败"));
        // The server's profile holds the stored payment-code picture URL under
        // authentication.alipay.payment_code_url.
        String url = new Result().run(r -> new AccountSecurityApi().fetchUserProfile(r)).object
                .getJSONObject("authentication").getJSONObject("alipay").getString("payment_code_url");
        try (InputStream in = ApiClient.openStream(url)) {
            // Reading 0x89 back shows that the server stored the file written above.
            assertEquals(0x89, in.read());
        }
    }

    @Test
    public void bindsABankCard() throws Exception {
        PayActivity a = Robolectric.buildActivity(PayActivity.class).setup().get();
        a.findViewById(R.id.rlBank).performClick();
        type(a, R.id.etBankUserName, "Wang Fang");
        type(a, R.id.etBankBranchName, "Shanghai Pudong");
        type(a, R.id.etBankBranchCard, "6222000011112222");
        type(a, R.id.etBankAssetPassword, "123456");
        // Bank binding has no picture step, so the confirmation dialog is expected right after one
        // click.
        a.findViewById(R.id.btnBank).performClick();
        ((TipDialog) ShadowDialog.getLatestDialog()).getConfirmView().performClick();
        toast(R.string.BankCardBindingSucceeds);
        assertTrue(AccountManager2.getInstance().isBankcardBound());
        // Binding a bank card must leave the WeChat flag unset.
        assertFalse(AccountManager2.getInstance().isWechatBound());
        assertEquals(a.getString(R.string.binding), text(a, R.id.tvBank));

        a.findViewById(R.id.llWeChatQuestion).performClick();
        // The WeChat help row starts GuideActivity; the started intent is used to build it, and it
        // loads the bundled wechat.html asset.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/wechat.html", shadowOf((WebView) guide.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Clicks the page-th child of the radio group, lets the pager settle for 300 ms, checks that
     * it moved, and returns the list inside that page's fragment, whose view exists once the pager
     * has shown the page.
     */
    private static RecyclerView list(BillsActivity a, int page) throws Exception {
        ((TextView) ((android.view.ViewGroup) a.findViewById(R.id.radioGroup)).getChildAt(page)).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.view);
        assertEquals(page, pager.getCurrentItem());
        return (RecyclerView) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.xRecyclerView);
    }

    @Test
    public void billsListLedgerDepositsAndWithdrawalsWithPaging() throws Exception {
        // 21 credits of 0.01 plus the 2.5 from start make 22 BTC deposits; the 0.1 withdrawal
        // below adds one more record, for 23 ledger entries.
        for (int i = 0; i < 21; i++) {
            server.credit("walletfox", "BTC", 0.01);
        }
        WalletApi api = new WalletApi();
        // The withdrawal goes through the API, so its SMS code is requested first, and
        // lastCode(PHONE) then supplies it.
        new Result().run(r -> api.requestWithdrawCode(r));
        new Result().run(r -> api.withdraw(r, "BTC", "1OutsideAddress0001", "123456", "0.1", server.lastCode(PHONE)));
        BillsActivity a = Robolectric.buildActivity(BillsActivity.class).setup().get();
        RecyclerView ledger = list(a, 0), deposits = list(a, 1), withdrawals = list(a, 2);
        // The first page shows at most 20 rows: 20 of 23 in the ledger, 20 of 22 deposits and the
        // 1 withdrawal.
        TestServer.idleUntil(() -> ledger.getAdapter().getItemCount() == 20 && deposits.getAdapter().getItemCount() == 20
                && withdrawals.getAdapter().getItemCount() == 1);
        // The list keeps its listener in the private field loadingListener; calling onLoadMore
        // directly replaces scrolling to the bottom and fetches page two.
        ReflectionHelpers.<com.jcodecraeer.xrecyclerview.XRecyclerView.LoadingListener>getField(deposits, "loadingListener").onLoadMore();
        // Page two adds the remaining 2 deposits, and for the ledger the remaining 3 entries.
        TestServer.idleUntil(() -> deposits.getAdapter().getItemCount() == 22);
        ReflectionHelpers.<com.jcodecraeer.xrecyclerview.XRecyclerView.LoadingListener>getField(ledger, "loadingListener").onLoadMore();
        TestServer.idleUntil(() -> ledger.getAdapter().getItemCount() == 23);

        a.findViewById(R.id.spinnerCoinSelect).performClick();
        // Switching to another coin, which has no records for this user, empties all three lists.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestServer.idleUntil(() -> ledger.getAdapter().getItemCount() == 0 && deposits.getAdapter().getItemCount() == 0
                && withdrawals.getAdapter().getItemCount() == 0);
    }
}
