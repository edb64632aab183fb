/*
 * Shows one round of the hide-fox game: header fields come from the static foxInfo match, and the
 * fox comes from JSON passed as an intent extra. Two switchable lists show that round's records.
 * onCreate parses the extra through FoxApi, then builds the views, the tabs and the adapters in
 * that order. It closes the activity if the extra is missing or empty, if parsing fails, or if
 * foxInfo is null. Two radio tabs, whose view ids are 0 and 1, toggle between the bet list and the
 * settle list, and each list has its own XRecyclerView.
 */
package com.norvonor.firefox.game;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.R;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.util.Formatter;
import com.norvonor.firefox.game.adapter.FeedRecordAdapter2;
import com.norvonor.firefox.game.adapter.FoxSearchHighlightAdapter;
import com.norvonor.firefox.game.adapter.HideFoxHistoryAdapter;
import com.norvonor.firefox.game.drawable.DrawableFactory;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.game.model.Match;

import org.json.JSONObject;

public class HideFoxDetailActivity extends BaseActivity implements View.OnClickListener {
    private HideFoxDetailActivity self;

    private TextView foxIdText,titleText,dansText,randomText,hashText,createdText,deadlineText,betDanText,maxBetText,priceText;
    private LinearLayout foxLayout;
    private RadioGroup tabGroup;

    private LinearLayoutManager layoutManager;
    private XRecyclerView listView;
    private XRecyclerView noRecyclerView;
    private HideFoxHistoryAdapter listAdapter;
    private ImageView foxImage;

    /**
     * Parsed from the intent extra in onCreate. Its appearance list and generation drive the fox
     * image, the card background, the generation label and both adapters.
     */
    private Creature foxDetail;

    public static final String EXTRA_JSON_DATA="json_data";

    FoxApi repository=new FoxApi();

    /**
     * Static, so it has to be assigned before this activity starts. onCreate, initViews,
     * bindAdapters and both copy listeners read it directly, so it must stay set while the
     * activity is alive.
     */
    public static Match foxInfo;

    private final int pageSize=10;
    private int page=0;
    private boolean hasMore=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fox_hide_detail);
        self=this;
        Intent intent=getIntent();

        // A missing or empty extra, or a missing round, closes the activity without building any views.
        String extraJsonData=intent.getStringExtra(EXTRA_JSON_DATA);
        if(extraJsonData==null||extraJsonData.isEmpty()||foxInfo==null){
            finish();
        }else{
            try{
                JSONObject foxJson=new JSONObject(extraJsonData);

                foxDetail=repository.parseFox(foxJson);
            }catch(Exception e){
                // The return is what keeps initViews from running after a failed parse, where
                // foxDetail would still be null and its appearance list would be dereferenced.
                finish();
                e.printStackTrace();
                return;
            }
            // initViews must run first. selectTab(0) inside initTabs fires the tab listener, and
            // both the listener and bindAdapters use the list views that initViews assigns.
            initViews();
            initTabs();
            bindAdapters();
        }


    }


    private void initViews() {
        findViewById(R.id.llBack).setOnClickListener(this);
        foxImage=(ImageView)findViewById(R.id.ivFox);
        foxLayout=(LinearLayout) findViewById(R.id.llView);
        foxIdText=(TextView) findViewById(R.id.tvBankerHideFireFoxId);
        dansText=(TextView) findViewById(R.id.tvBankerHideFireFoxDans);
        randomText=(TextView) findViewById(R.id.tvBankerHideFireFoxRandom);
        hashText=(TextView)findViewById(R.id.tvBankerHideFireFoxHash);
        createdText=(TextView) findViewById(R.id.tvBankerHideFireFoxCreated);
        deadlineText=(TextView) findViewById(R.id.tvBankerHideFireFoxDeadline);
        maxBetText=(TextView) findViewById(R.id.tvBankerMaxBetDanQty);
        betDanText=(TextView) findViewById(R.id.tvBankerBetDanQty);
        priceText=(TextView)findViewById(R.id.tvPrice);
        titleText=(TextView)findViewById(R.id.tvTitle);

        // The header text comes only from foxInfo. foxDetail supplies just the image, the
        // background and the generation label.
        titleText.setText("第"+foxInfo.getHideId()+"期");
        foxIdText.setText("#"+foxInfo.getHideFireFoxId());
        dansText.setText("藏丹数量：" + foxInfo.getHideDanQty() + "颗");
        randomText.setText("随机数：" + foxInfo.getRandom());
        hashText.setText("hash：" + foxInfo.getHash());
        // The timestamps are multiplied by a long literal, so the product is computed in long
        // arithmetic and cannot wrap past 2,147,483,647 the way an int product would.
        createdText.setText("开始时间：" + Formatter.formatTime(foxInfo.getCreated() * 1000L));
        deadlineText.setText("开奖时间：" + Formatter.formatTime(foxInfo.getDeadline() * 1000L));
        maxBetText.setText("最大可寻狐丹数量：" + foxInfo.getMaxBetDanQty() + "颗");
        betDanText.setText("已寻狐丹总数量：" + foxInfo.getBetDanQty() + "颗");
        // The appearance list is read twice here and once more below. It must be non-empty and its
        // first element non-null, or the next line throws.
        foxImage.setBackgroundDrawable(DrawableFactory.buildLayerDrawable( foxDetail.getAppearance()));
        foxLayout.setBackgroundDrawable(DrawableFactory.getShapeBackground(foxDetail.getAppearance().get(0)));
        priceText.setText(foxDetail.getGeneration()+"代");

        // Tapping the random text, or the hash text below, copies the raw value without its label
        // to the clipboard. It then shows that value followed by the copy-success string.
        randomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) self.getSystemService(self.CLIPBOARD_SERVICE);
                cmb.setText(foxInfo.getRandom());
                self.show(foxInfo.getRandom() + getResources().getString(com.norvonor.firefox.R.string.copySucceed));
            }
        });
        hashText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) self.getSystemService(self.CLIPBOARD_SERVICE);
                cmb.setText(foxInfo.getHash());
                self.show(foxInfo.getHash() +getResources().getString(com.norvonor.firefox.R.string.copySucceed));
            }
        });
        // The bet list uses this layout manager. The settle list gets its own below, because a
        // RecyclerView layout manager can be attached to only one RecyclerView at a time.
        layoutManager = new LinearLayoutManager(self);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView=(XRecyclerView)findViewById(R.id.xRecyclerView);
        noRecyclerView=(XRecyclerView)findViewById(R.id.xNRecyclerView);

        listView.setLayoutManager(layoutManager);
        listView.setHasFixedSize(true);
        listView.setRefreshProgressStyle(-1);
        listView.setLoadingMoreProgressStyle(-1);

        LinearLayoutManager noLayoutManager = new LinearLayoutManager(self);
        noLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        noRecyclerView.setLayoutManager(noLayoutManager);
        noRecyclerView.setHasFixedSize(true);
        noRecyclerView.setRefreshProgressStyle(-1);
        noRecyclerView.setLoadingMoreProgressStyle(-1);

        // Pull-to-refresh is turned off on both lists because they are filled once in bindAdapters
        // and nothing in this activity reloads them.
        listView.setPullRefreshEnabled(false);
        noRecyclerView.setPullRefreshEnabled(false);

    }
    private void bindAdapters(){
        // A list whose records are null gets no adapter and stays empty. Both adapters receive the
        // fox's generation.
        if(foxInfo.getBetList()!=null){
            // The bet list goes into listView, which tab 0 shows.
            FoxSearchHighlightAdapter searchHighlightAdapter=new FoxSearchHighlightAdapter(self,foxDetail.generation);
            listView.setAdapter(searchHighlightAdapter);

            searchHighlightAdapter.setData( foxInfo.getBetList());
        }

        if(foxInfo.getSettleList()!=null){
            // The settle list goes into noRecyclerView, which tab 1 shows.
            FeedRecordAdapter2 feedRecordAdapter=new FeedRecordAdapter2(self,foxDetail.generation);
            noRecyclerView.setAdapter(feedRecordAdapter);
            feedRecordAdapter.setData(foxInfo.getSettleList());
        }

    }

    private void initTabs(){
        tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // The ids compared here are the ones the loop below sets on the buttons, 0 and 1,
                // not layout ids. Any other id leaves the visibility unchanged.
                if (id == 0) {
                    noRecyclerView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                } else if (id == 1) {
                    noRecyclerView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        });

        WindowManager windowManager = (WindowManager) self.getSystemService(self.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        String[] rgTexts=new String[]{"寻狐","开奖"};

        for (int i = 0; i < rgTexts.length ; i++) {
            RadioButton button = null;

            button = (RadioButton) LayoutInflater.from(self).inflate(
                    R.layout.tab_rb_wrap_game1, null);
            // Using the loop index as the view id ties each button to a case in the listener
            // above. A third label would also need a third case there.
            button.setId(i);
            button.setText(rgTexts[i]);


            RadioGroup.LayoutParams params;

            params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);

            tabGroup.addView(button,params);
        }

        // Checking the first button fires the listener, so on start the bet list is visible and
        // the settle list is hidden.
        selectTab(0);
    }

    /**
     * Checks only the button at index. An index outside 0 to getChildCount() - 1 checks nothing,
     * and the listener does not fire.
     */
    private void  selectTab(int index) {
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            RadioButton button;
            if (index == i) {
                button = (RadioButton) tabGroup.getChildAt(index);
                button.setChecked(true);

            } else {
                button = (RadioButton) tabGroup.getChildAt(i);
            }
        }

    }


    /**
     * Only the back view registers this activity as its click listener, so no other id reaches
     * this switch in the shown code.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBack:
                finish();
                break;
        }
    }
}
