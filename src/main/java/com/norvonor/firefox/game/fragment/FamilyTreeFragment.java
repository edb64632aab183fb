/*
 * Inflates the family-tree layout and looks up the address text and the upper and lower tree
 * containers. A tap on the address row copies the shown address to the system clipboard and
 * confirms it with a long toast.
 */
package com.norvonor.firefox.game.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.R;

public class FamilyTreeFragment extends BaseFragment {

    private View rootView;
    private String tag = FamilyTreeFragment.class.getName();
    /**
     * Set in onCreateView and used to get the clipboard service and as the toast context.
     */
    private Activity activity;

    private TextView addressView;
    private LinearLayout upLayout, downLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_family_tree, container, false);
        initViews();
        setupEmpty();
        return rootView;
    }

    /**
     * The click listener reads addressView when the row is tapped, so it copies whatever text is
     * showing at that moment.
     */
    private void initViews(){
        addressView = (TextView) rootView.findViewById(R.id.tvAddress);
        upLayout = (LinearLayout) rootView.findViewById(R.id.llFamilyTreeUp);
        downLayout = (LinearLayout) rootView.findViewById(R.id.llFamilyTreeDown);
        rootView.findViewById(R.id.llAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String address = addressView.getText().toString();
                // An empty address copies nothing and shows no toast.
                if(!address.isEmpty()){
                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(address);
                    Toast.makeText(activity, getResources().getString(R.string.copySucceed), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void setupEmpty(){

    }
}
