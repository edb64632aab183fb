/*
 * Shows a three-column grid of fox tags and lets the user copy the address text to the clipboard.
 * The grid is filled once in initViews from a list built in place: three Tag objects, each added
 * fifty times. Nothing here pages, refreshes or reloads the grid.
 */
package com.norvonor.firefox.game;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.game.adapter.UserFoxAdapter;
import com.norvonor.firefox.game.model.Tag;
import com.norvonor.firefox.game.view.SpaceItemDecoration;

import java.util.ArrayList;

public class UserFoxActivity extends BaseActivity {
    private UserFoxActivity self;
    private TextView addressText;
    private UserFoxAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fox);
        self=this;
        initViews();
    }

    private void initViews() {
        addressText = (TextView) findViewById(R.id.tvAddress);
        findViewById(R.id.llAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copy happens only when the text is non-empty. An empty address gives no
                // clipboard change and no toast.
                String address = addressText.getText().toString();
                if (!address.isEmpty()) {
                    ClipboardManager cmb = (ClipboardManager) self.getSystemService(self.CLIPBOARD_SERVICE);
                    cmb.setText(address);
                    Toast.makeText(self, getResources().getString(R.string.copySucceed), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Three columns, so the 150 entries built below fill 50 rows.
        GridLayoutManager layoutManager = new GridLayoutManager(self, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        XRecyclerView listView = (XRecyclerView) findViewById(R.id.xRecyclerView);
        listView.setLayoutManager(layoutManager);
        listView.setHasFixedSize(true);
        listView.setRefreshProgressStyle(-1);
        listView.setLoadingMoreProgressStyle(-1);

        Tag tag1 = new Tag();
        tag1.setValue("#908988");
        tag1.setKey("火狐狸");


        Tag tag2 = new Tag();
        tag2.setValue("#789565");
        tag2.setKey("红狐狸");

        Tag tag3 = new Tag();
        tag3.setValue("#908988");
        tag3.setKey("白狐狸");

        ArrayList<Tag> foxList = new ArrayList<Tag>();

        // Each pass adds the same three instances, giving 150 entries that refer to only 3
        // objects. Changing one tag therefore changes every third cell.
        for (int i = 0; i < 50; i++) {
            foxList.add(tag1);
            foxList.add(tag2);
            foxList.add(tag3);
        }

        adapter=new UserFoxAdapter(self);
        listView.setAdapter(adapter);
        adapter.replaceFoxes(foxList);





        // getDimensionPixelSize converts the margin_grid dimension to a whole number of pixels
        // before it is passed to the decoration.
        int space = getResources().getDimensionPixelSize(R.dimen.margin_grid);

        listView.addItemDecoration(new SpaceItemDecoration(space));

        // The back view only closes the activity. No state is kept or returned.
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
