/*
 * Shows a search dialog with two inputs, an id field and a second field. Typing into one clears
 * the other and retitles the dialog to match the search mode. The watchers keep at most one input
 * filled after any edit. The search button only dismisses, and the caller reads both inputs
 * through the getters to decide what to search.
 */
package com.norvonor.firefox.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;

public class TipSearchDialog extends Dialog {

	private Context context;
	private View rootView;
    private TextView titleView;
    private TextView tipView;
    private TextView hintView;
    private EditText idInput;
    private EditText backupInput;

    private Button searchButton;

    public TipSearchDialog(Context context, boolean cancelable,
                           OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    public TipSearchDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    public TipSearchDialog(Context context) {
        super(context, R.style.dialog_style);
        initView(context);
    }

    protected void initView(Context context){

        this.context = context;
        // Unlike most of these tip dialogs, back presses and outside touches close this one.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        this.setContentView(R.layout.view_tip_search_dialog);

        this.rootView = this.findViewById(R.id.view);

        this.idInput = this.findViewById(R.id.etId);
        this.backupInput = this.findViewById(R.id.etBackup);

        this.titleView = this.findViewById(R.id.tvTitle);

        this.searchButton = this.findViewById(R.id.btn);

        // Watchers are attached after the lookups because they use both inputs and the title view.
        this.setupWatchers();
    }

    private void setupWatchers(){
        this.idInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String tmp = s.toString();
                // Clearing the other field fires its watcher with an empty string, which its
                // isEmpty check ignores, so the two watchers do not keep triggering each other.
                // For example, typing "7" in the id field empties the second field and sets the
                // by-id title, and that emptying does nothing further.
                if (!tmp.isEmpty()){
                    backupInput.setText("");
                    // The title is reloaded from the application's strings on each non-empty edit,
                    // so it replaces any title set earlier through setTitle.
                    titleView.setText(OtcApplication.getInstance().getString(R.string.searchById));
                }
            }
        });

        this.backupInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String tmp = s.toString();
                if (!tmp.isEmpty()){
                    idInput.setText("");
                    titleView.setText(OtcApplication.getInstance().getString(R.string.searchByAlgebra));
                }
            }
        });

        // An Android view holds one click listener, so a caller that sets its own listener through
        // getSearchButton replaces this dismiss.
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getTipView() {
        return tipView;
    }

    public TextView getHintView() {
        return hintView;
    }

    public void showRootView(){
        this.rootView.setVisibility(View.VISIBLE);
    }

    public EditText getIdInput() {
        return idInput;
    }

    public EditText getBackupInput() {
        return backupInput;
    }

    public Button getSearchButton() {
        return searchButton;
    }
}
