/*
 * Wraps the umeng ShareAction API so a screen can offer a link or a bitmap through a share board.
 * Each share method builds a board and a new ShareCallback and stores both in fields, replacing
 * any earlier ones; openBoard opens the most recent board. Tapping a platform entry starts a
 * separate ShareAction carrying the prepared media, and ShareCallback reports the outcome as a
 * short toast through a weakly held activity.
 */
package com.norvonor.firefox.util;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.norvonor.firefox.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;

/**
 * Builds a share board listing only the WEIXIN and WEIXIN_CIRCLE entries. openBoard does nothing
 * until shareLink or shareBitmap has run, because both fields start out null.
 */
public class ShareHelper {

    /**
     * Board built by the most recent share call; each call replaces it.
     */
    private ShareAction shareAction;

    /**
     * One callback serves every share started from the current board.
     */
    private ShareCallback callback;

    public void shareLink(final Activity activity, String title, String description, String url) {
        // The media is built once per call and captured by the board listener, so every tap on
        // this board shares the same object.
        final com.umeng.socialize.media.h web = new com.umeng.socialize.media.h(url);
        com.umeng.socialize.media.d shareImage = new com.umeng.socialize.media.d(activity, R.drawable.ic_launcher);
        web.a(shareImage);

        web.b(title);
        web.a(description);

        callback = new ShareCallback(activity);

        shareAction = new ShareAction(activity)
                .setDisplayList(com.umeng.socialize.b.d.WEIXIN, com.umeng.socialize.b.d.WEIXIN_CIRCLE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void a(com.umeng.socialize.shareboard.d snsPlatform, com.umeng.socialize.b.d share_media) {
                        // The two copy keys put the description or the link on the clipboard.
                        // Nothing is shared.
                        if (snsPlatform.b.equals("umeng_sharebutton_copy")) {
                            copy(activity, description);
                        } else if (snsPlatform.b.equals("umeng_sharebutton_copyurl")) {
                            copy(activity, url);
                        } else {
                            // Each tap builds a new ShareAction that carries the media, the tapped
                            // platform and the shared callback into share().
                            new ShareAction(activity).withMedia(web)
                                    .setPlatform(share_media)
                                    .setCallback(callback)
                                    .share();
                        }
                    }
                });
    }

    /**
     * Does nothing until one of the share methods has built a board.
     */
    public void openBoard() {
        if (shareAction != null) {
            shareAction.open();
        }
    }

    /**
     * Static because it reads no helper state; the activity is needed only for the clipboard
     * service and the toast.
     */
    private static void copy(Activity activity, String text) {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
        Toast.makeText(activity, R.string.copySucceed, Toast.LENGTH_SHORT).show();
    }

    public void shareBitmap(final Activity activity, Bitmap bitmap) throws Exception{

        // Unlike shareLink, only this image object is attached to the share.
        final com.umeng.socialize.media.d image = new com.umeng.socialize.media.d(activity, bitmap);
        image.g_3 = com.umeng.socialize.media.d.c_2.SCALE;

        callback = new ShareCallback(activity);

        shareAction = new ShareAction(activity)
                .setDisplayList(com.umeng.socialize.b.d.WEIXIN, com.umeng.socialize.b.d.WEIXIN_CIRCLE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void a(com.umeng.socialize.shareboard.d snsPlatform, com.umeng.socialize.b.d share_media) {
                        // Copy keys do nothing here, since a bitmap share has no text or link to
                        // put on the clipboard; every other entry shares the image.
                        if (!snsPlatform.b.equals("umeng_sharebutton_copy") && !snsPlatform.b.equals(
                                "umeng_sharebutton_copyurl")) {
                            new ShareAction(activity).withMedia(image)
                                    .setPlatform(share_media)
                                    .setCallback(callback)
                                    .share();
                        }
                    }
                });
    }

    /**
     * Holds the activity weakly, so a result that arrives after the activity is gone does not keep
     * it alive; show then drops the toast.
     */
    private static class ShareCallback implements UMShareListener {

        private WeakReference<Activity> activityRef;

        private ShareCallback(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private void show(String text) {
            Activity activity = activityRef.get();
            if (activity != null) {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * No toast when a share begins; only its outcome is reported.
         */
        @Override
        public void onStart(com.umeng.socialize.b.d platform) {

        }

        @Override
        public void onResult(com.umeng.socialize.b.d platform) {
            // Matched by name; the toast is the platform's string form followed by a Chinese
            // phrase saying it was favorited.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                show(platform + " 收藏成功啦");
            } else {
                // These twelve platforms get no success toast; any other platform gets the
                // platform's string form followed by a Chinese phrase saying the share succeeded.
                if (platform != com.umeng.socialize.b.d.MORE
                        && platform != com.umeng.socialize.b.d.SMS
                        && platform != com.umeng.socialize.b.d.EMAIL
                        && platform != com.umeng.socialize.b.d.FLICKR
                        && platform != com.umeng.socialize.b.d.FOURSQUARE
                        && platform != com.umeng.socialize.b.d.TUMBLR
                        && platform != com.umeng.socialize.b.d.POCKET
                        && platform != com.umeng.socialize.b.d.PINTEREST
                        && platform != com.umeng.socialize.b.d.INSTAGRAM
                        && platform != com.umeng.socialize.b.d.GOOGLEPLUS
                        && platform != com.umeng.socialize.b.d.YNOTE
                        && platform != com.umeng.socialize.b.d.EVERNOTE) {
                    show(platform + " 分享成功啦");
                }
            }
        }

        @Override
        public void onError(com.umeng.socialize.b.d platform, Throwable t) {
            // The same twelve-platform exclusion as in onResult, so these get no failure toast
            // either.
            if (platform != com.umeng.socialize.b.d.MORE
                    && platform != com.umeng.socialize.b.d.SMS
                    && platform != com.umeng.socialize.b.d.EMAIL
                    && platform != com.umeng.socialize.b.d.FLICKR
                    && platform != com.umeng.socialize.b.d.FOURSQUARE
                    && platform != com.umeng.socialize.b.d.TUMBLR
                    && platform != com.umeng.socialize.b.d.POCKET
                    && platform != com.umeng.socialize.b.d.PINTEREST
                    && platform != com.umeng.socialize.b.d.INSTAGRAM
                    && platform != com.umeng.socialize.b.d.GOOGLEPLUS
                    && platform != com.umeng.socialize.b.d.YNOTE
                    && platform != com.umeng.socialize.b.d.EVERNOTE) {
                show(platform + " 分享失败啦");
            }
        }

        @Override
        public void onCancel(com.umeng.socialize.b.d platform) {
            // Cancellation is reported for every platform, with no exclusion list.
            show(platform + " 分享取消了");
        }
    }
}
