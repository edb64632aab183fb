/*
 * Shows a creature's birth text and, when it has parents, pictures of both parents and of itself;
 * tapping a parent fetches that parent's details. The creature arrives through setFox, which may
 * run before or after the view exists. bindViews renders a creature stored before onCreateView,
 * and setFox renders at once, on the main thread, when the views are already bound. Both paths
 * apply the same rule to getBirth, a list of two parent ids, and call bindFoxViews for the parent
 * pictures. loadFoxDetail fetches with a fresh FoxApi and, after a successful parse, sends a
 * "broadcast_current_crop_change" broadcast.
 */
package com.norvonor.firefox.game.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.R;
import com.norvonor.firefox.api2.ChainValueListener;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.game.drawable.DrawableFactory;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.util.Formatter;

import org.json.JSONObject;

public class IntroductionFragment extends BaseFragment {

    private String tag = IntroductionFragment.class.getName();
    private View rootView;
    private TextView introView;
    /**
     * Public and static, so one value is shared by every instance; in this class it is read only
     * for the log line in loadFoxDetail.
     */
    public static ChainValueListener session;
    /**
     * Null until setFox is called; nothing is rendered while it is null.
     */
    private Creature fox;
    private Activity activity;
    private TextView birthView;
    private LinearLayout familyTreeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_introduction, container, false);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        birthView = (TextView) rootView.findViewById(R.id.tvBirth);
        familyTreeLayout = (LinearLayout) rootView.findViewById(R.id.llFamilyTreeUp);
        introView = (TextView) rootView.findViewById(R.id.tvIntroduction);
        introView = (TextView) rootView.findViewById(R.id.tvIntroduction);
        // Rendering needs exactly two parent ids. A null list or any other size leaves the layout
        // as inflated.
        if ((fox != null) && (fox.getBirth() != null) && (fox.getBirth().size() == 2)) {
            // Two zero ids: no family tree to show
            if (fox.getBirth().get(0) == 0 && fox.getBirth().get(1) == 0) {
                // The 1000L factor makes the product a long, so a created value of 1500000000
                // becomes 1500000000000 without int overflow.
                introView.setText(Formatter.formatTime(fox.getCreated() * 1000L) + "  从天而降。\n\n出生时获得修炼：" + fox.getBirthGrow() + "，"
                        + getResources().getString(R.string.foxMade) + "：" + fox.getBirthMate()+"，寻宝："+fox.getBirthDig());
                birthView.setVisibility(View.GONE);
                familyTreeLayout.setVisibility(View.GONE);
            } else {
                birthView.setVisibility(View.VISIBLE);
                familyTreeLayout.setVisibility(View.VISIBLE);
                introView.setText(Formatter.formatTime(fox.getCreated() * 1000L) + " 在  #" + fox.getBirth().get(0) + " 与 #" + fox.getBirth().get(1) + " 的呵护中降生。\n\n出生时获得修炼:" + fox.getBirthGrow() + "，"
                        + getResources().getString(R.string.foxMade) + "：" + fox.getBirthMate()+",寻宝："+fox.getBirthDig());
                // Reached only after the two-id check, because the click handlers set up in
                // bindFoxViews read both ids.
                bindFoxViews();
            }
        }
    }


    private void bindFoxViews() {
        LinearLayout mLlFoxLeft;
        ImageView mIvFoxLeft;
        LinearLayout mLlFoxRight;
        ImageView mIvFoxRight;
        LinearLayout mLlFox;
        ImageView mIvFox;
        mLlFoxLeft = (LinearLayout) rootView.findViewById(R.id.llFoxLeftView);
        mIvFoxLeft = (ImageView) rootView.findViewById(R.id.ivFoxLeft);
        mLlFoxRight = (LinearLayout) rootView.findViewById(R.id.llFoxRightView);
        mIvFoxRight = (ImageView) rootView.findViewById(R.id.ivFoxRight);
        mLlFox = (LinearLayout) rootView.findViewById(R.id.llFoxView);
        mIvFox = (ImageView) rootView.findViewById(R.id.ivFox);
        // Each picture is layered from the whole appearance list, while element 0 alone picks the
        // panel's shape background, so every appearance list needs at least one entry.
        mIvFoxLeft.setBackgroundDrawable(DrawableFactory.buildLayerDrawable(fox.getLeftAppearance()));
        mLlFoxLeft.setBackgroundDrawable(DrawableFactory.getShapeBackground(fox.getLeftAppearance().get(0)));
        mIvFoxRight.setBackgroundDrawable(DrawableFactory.buildLayerDrawable(fox.getRightAppearance()));
        mLlFoxRight.setBackgroundDrawable(DrawableFactory.getShapeBackground(fox.getRightAppearance().get(0)));
        mIvFox.setBackgroundDrawable(DrawableFactory.buildLayerDrawable(fox.getAppearance()));
        mLlFox.setBackgroundDrawable(DrawableFactory.getShapeBackground(fox.getAppearance().get(0)));
        mLlFoxLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fox is read when the tap happens, so after a later setFox the panel opens the
                // new creature's parent.
                loadFoxDetail(fox.getBirth().get(0));
            }
        });
        mLlFoxRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFoxDetail(fox.getBirth().get(1));
            }
        });
    }


    public void setFox(Creature creature) {
        this.fox = creature;
        // Before the views are bound, only the creature is stored; bindViews draws it once
        // onCreateView runs.
        if ((introView != null) && (activity != null)) {
            // runOnUiThread lets callers on other threads use setFox while the text and visibility
            // changes still run on the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((fox.getBirth() != null) && (fox.getBirth().size() == 2)) {
                        if (fox.getBirth().get(0) == 0 && fox.getBirth().get(1) == 0) {
                            introView.setText(Formatter.formatTime(fox.getCreated() * 1000L) + "  从天而降。\n\n出生时获得修炼：" + fox.getBirthGrow() + "，"
                                    + getResources().getString(R.string.foxMade) + "：" + fox.getBirthMate()+"，寻宝："+fox.getBirthDig());
                            birthView.setVisibility(View.GONE);
                            familyTreeLayout.setVisibility(View.GONE);
                        } else {
                            birthView.setVisibility(View.VISIBLE);
                            familyTreeLayout.setVisibility(View.VISIBLE);
                            introView.setText(Formatter.formatTime(fox.getCreated() * 1000L) + " 在  #" + fox.getBirth().get(0) + " 与 #" + fox.getBirth().get(1) + " 的呵护中降生。\n\n出生时获得修炼:" + fox.getBirthGrow() + "，"
                                    + getResources().getString(R.string.foxMade) + "：" + fox.getBirthMate()+",寻宝："+fox.getBirthDig());
                            bindFoxViews();
                        }
                    }
                }
            });
        }
    }


    public void loadFoxDetail(int id) {
        Log.e("TAG", id + "");
        // A new FoxApi per call; the callback captures it to parse the reply.
        final FoxApi api = new FoxApi();
        api.loadFoxDetail(new RestrictionCallback() {
            @Override
            public void onError(String error) {
                // A failure only shows the message; nothing is broadcast.
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResult(JSONObject jsonObject) {
                Log.e("TAG", session + "  jsonObject = " + jsonObject);
                try {
                    // The broadcast is sent only after parseFox returns without throwing; a parse
                    // exception is printed, and no broadcast goes out.
                    api.parseFox(jsonObject);
                    Log.e("TAG", "==========================");
                    Intent intent = new Intent();
                    intent.setAction("broadcast_current_crop_change");
                    activity.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, id);
    }
}
