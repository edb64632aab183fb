/*
 * Displays an invite picture whose QR code encodes ShareFragment.shareUrl, built by QrCodeUtil
 * with the launcher icon, and lets the user share a snapshot of it. The title's right-hand text
 * and a tap on the content layout run identical steps. Each renders contentLayout through its
 * drawing cache, copies the bitmap and passes the copy to ShareHelper. onActivityResult forwards
 * results to UMShareAPI and then releases it.
 */
package com.norvonor.firefox.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.fragment.ShareFragment;
import com.norvonor.firefox.qr.QrCodeUtil;
import com.norvonor.firefox.util.ShareHelper;
import com.norvonor.firefox.view.TitleView;
import com.umeng.socialize.UMShareAPI;

public class InvitePicActivity extends BaseActivity {

    /**
     * Holds this activity for use inside the anonymous listeners, where "this" refers to the
     * listener.
     */
    private InvitePicActivity activity;
    private RelativeLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip);
        activity = this;
        TitleView titleView = (TitleView) findViewById(R.id.view_title);
        titleView.setBack(this);
        contentLayout = (RelativeLayout) findViewById(R.id.rlView);
        ImageView ivCode = (ImageView) findViewById(R.id.ivCode);
        titleView.getTitle_right_txt().setText(getResources().getString(R.string.share));
        // The cast requires ic_launcher to resolve to a BitmapDrawable, or it throws
        // ClassCastException.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher);
        // Requests a 500 by 500 QR bitmap for the share URL.
        Bitmap bitmap = QrCodeUtil.createQrCode(ShareFragment.shareUrl, 500, 500, bitmapDrawable.getBitmap());
        ivCode.setBackgroundDrawable(new BitmapDrawable(bitmap));
        titleView.getTitle_right_txt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cached bitmap belongs to the view and is released when caching is turned
                // off, so it is copied with createBitmap first; if getDrawingCache returns null,
                // nothing is shared.
                contentLayout.setDrawingCacheEnabled(true);
                Bitmap cache = contentLayout.getDrawingCache();
                Bitmap bitmap = cache != null ? Bitmap.createBitmap(cache) : null;
                contentLayout.setDrawingCacheEnabled(false);
                if (bitmap != null) {
                    ShareHelper shareHelper = new ShareHelper();
                    try {
                        // Any exception from sharing or opening the share board is printed and
                        // swallowed, so the activity stays on screen.
                        shareHelper.shareBitmap(activity, bitmap);
                        shareHelper.openBoard();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same snapshot-and-share steps as the title button, triggered by tapping the
                // picture itself.
                contentLayout.setDrawingCacheEnabled(true);
                Bitmap cache = contentLayout.getDrawingCache();
                Bitmap bitmap = cache != null ? Bitmap.createBitmap(cache) : null;
                contentLayout.setDrawingCacheEnabled(false);
                if (bitmap != null) {
                    ShareHelper shareHelper = new ShareHelper();
                    try {
                        shareHelper.shareBitmap(activity, bitmap);
                        shareHelper.openBoard();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result must reach UMShareAPI before release is called on it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).release();
    }
}
