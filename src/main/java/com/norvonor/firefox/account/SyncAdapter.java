/*
 * Sync adapter that SyncAdapterService hands to the system. onPerformSync receives the account,
 * authority and provider client for each sync request and does nothing with them, so a sync
 * completes without changing data.
 */
package com.norvonor.firefox.account;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

@SuppressLint("NewApi")
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(final Context context, final boolean autoInitialize) {
        // autoInitialize goes straight to AbstractThreadedSyncAdapter.
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(final Account account, final Bundle extras, final String authority,
                              final ContentProviderClient provider, final SyncResult syncResult) {

    }

}
