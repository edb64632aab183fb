package com.norvonor.firefox.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.norvonor.firefox.TestServer;
import com.norvonor.firefox.server.StandInServer;
import com.umeng.message.a.a.a.a_2;
import com.umeng.message.e_2;
import com.umeng.message.f_2;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountAndPushTest {

    @Test
    public void accountManagerReachesTheAuthenticatorForItsTwoTokenTypes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted up front for the AccountManager calls below.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        Account account = new Account("foxmaster", AccountConstants.PACKAGE_NAME);
        AccountManager.get(app).addAccountExplicitly(account, "password1", null);
        // The token is stored under FULL_ACCESS, and the authenticator is expected to return
        // exactly this value.
        AccountManager.get(app).setAuthToken(account, AccountConstants.FULL_ACCESS, "token-1");

        // setPackage limits the query to this app, so entry 0 is its own service; an empty result
        // would throw on get(0).
        Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentServices(intent, 0).get(0);
        assertEquals(AuthenticatorService.class.getName(), info.serviceInfo.name);
        // The service is created directly rather than through the system, and asInterface wraps
        // its binder. The test reads reply[0] right after each call, so it relies on the answer
        // arriving before the call returns.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticatorService.class).create().get().onBind(intent));

        // This is a one-element array so the anonymous response can assign it; each call
        // overwrites the previous reply.
        Bundle[] reply = new Bundle[1];
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) { reply[0] = value; }
            @Override public void onRequestContinued() { }
            @Override public void onError(int code, String message) { }
        };
        authenticator.getAuthToken(response, account, AccountConstants.FULL_ACCESS, null);
        assertEquals("token-1", reply[0].getString(AccountManager.KEY_AUTHTOKEN));
        // An unknown type such as "Admin" yields no token and the error message "invalid
        // authTokenType".
        authenticator.getAuthToken(response, account, "Admin", null);
        assertNull(reply[0].getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals("invalid authTokenType", reply[0].getString(AccountManager.KEY_ERROR_MESSAGE));
    }

    @Test
    public void tagManagerAddsListsDeletesAndResetsTagsAndStoresThem() throws Exception {
        StandInServer server = TestServer.start();
        // baseUrl is joined to "push/tag" with no separator, so it is expected to end in a slash.
        f_2.c = server.baseUrl() + "push/tag";
        Context context = RuntimeEnvironment.getApplication();
        a_2 tags = new a_2(context);
        // device holds only the token. Calls that need tags get a fresh copy via new
        // JSONObject(device.toString()) with a tags field, so device itself stays unchanged for
        // the read-backs.
        JSONObject device = new JSONObject().put("device_token", "device-1");

        assertEquals("ok", tags.a(new JSONObject(device.toString()).put("tags", "fox,otc"), "fox", "otc").a);
        assertEquals(Arrays.asList("fox", "otc"), tags.b(device));
        assertEquals(Set.of("fox", "otc"), stored(context));

        // After this call with tags "fox", only "otc" remains, both in the list read back and in
        // the stored set.
        tags.c(new JSONObject(device.toString()).put("tags", "fox"), "fox");
        assertEquals(Arrays.asList("otc"), tags.b(device));
        assertEquals(Set.of("otc"), stored(context));

        // After the call with the bare device object, the stored set must be empty.
        tags.a(device);
        assertTrue(stored(context).isEmpty());
        server.stop();
    }

    /**
     * Answers an empty set when nothing is stored, so the empty check above also passes if the key
     * was removed.
     */
    private static Set<String> stored(Context context) {
        return context.getSharedPreferences(e_2.PREFS, Context.MODE_PRIVATE).getStringSet(e_2.TAGS, Set.of());
    }
}
