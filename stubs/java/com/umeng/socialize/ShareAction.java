/*
 * Stand-in for the share SDK (not served by any registry), with the names and members the app
 * calls. open() shows the share board, a plain dialog listing the display platforms and the
 * copy-text / copy-link buttons, and hands the pick to the board listener. share() reports through
 * UMShareListener: onStart, then onError, since no platform app can be reached here.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.b.d;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private static final String[] BUTTON_KEYS = {"umeng_sharebutton_copy", "umeng_sharebutton_copyurl"};
    private static final String[] BUTTON_LABELS = {"复制文本", "复制链接"};

    private final Activity activity;
    private d[] displayList = new d[0];
    private ShareBoardlistener boardListener;
    private d platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(d... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction withMedia(com.umeng.socialize.media.h web) {
        return this;
    }

    public ShareAction withMedia(com.umeng.socialize.media.d image) {
        return this;
    }

    public ShareAction setPlatform(d platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (callback != null) {
            callback.onStart(platform);
            callback.onError(platform, new IllegalStateException(platform + " cannot be reached"));
        }
    }

    public void open() {
        final int count = displayList.length;
        String[] labels = new String[count + BUTTON_KEYS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = i < count ? displayList[i].name() : BUTTON_LABELS[i - count];
        }
        new AlertDialog.Builder(activity).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (boardListener == null) {
                    return;
                }
                if (which < count) {
                    boardListener.a(new com.umeng.socialize.shareboard.d(displayList[which].name()), displayList[which]);
                } else {
                    boardListener.a(new com.umeng.socialize.shareboard.d(BUTTON_KEYS[which - count]), null);
                }
            }
        }).show();
    }
}
