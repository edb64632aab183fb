/*
 * Shows one creature's details: header stats and status, an introduction tab with parent
 * portraits, and three paged record lists for feeding, nuggets and dan, switched by a radio-button
 * tab bar. onCreate parses the creature from the intent JSON, then binds the header, the tabs, the
 * introduction and the three lists in that order, because the tab listener and the lists use view
 * fields that bindFoxBasics looks up. Each list keeps its own offset, end flag and current
 * callback, and replies that reach a replaced callback are dropped. Sell, mate, cancel and dig
 * actions go through dialogs to FoxApi and then reload the creature after 3 seconds. Every reload
 * path checks isMine(), and when it is false it hands the JSON to FoxDetailActivity and finishes
 * this screen.
 */
package com.norvonor.firefox.game;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api2.ActionCallback;
import com.norvonor.firefox.api2.ActionCallback2;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.api2.WalletApi;
import com.norvonor.firefox.game.adapter.FeedRecordAdapter;
import com.norvonor.firefox.game.adapter.FeedRecordDetailAdapter;
import com.norvonor.firefox.game.adapter.RecordAdapter;
import com.norvonor.firefox.game.drawable.DrawableFactory;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.game.model.Listing;
import com.norvonor.firefox.game.model.Quote;
import com.norvonor.firefox.util.Formatter;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.view.TipCancelFoxDialog;
import com.norvonor.firefox.view.TipDialog;
import com.norvonor.firefox.view.TipDigDialog;
import com.norvonor.firefox.view.TipFeedingDialog;
import com.norvonor.firefox.view.TipFertilityDialog;
import com.norvonor.firefox.view.TipFoxBalanceFeedDialog;
import com.norvonor.firefox.view.TipFoxDanDialog;
import com.norvonor.firefox.view.TipSellFoxDialog;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ViewPager.OnPageChangeListener only to map a selected page index to the tab with the
 * same index. Implements View.OnClickListener for the header and bottom-bar buttons that
 * bindFoxBasics registers.
 */
public class FoxHomeDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Intent extra key whose value is the creature's JSON text. onCreate finishes the activity
     * when the value is absent, empty or fails to parse.
     */
    public static final String EXTRA_JSON_DATA = "json_data";
    /**
     * The creature currently shown. refreshFox, reloadFoxDelayed and loadFoxById replace it, so
     * click handlers that read it get the creature current at click time, not the one seen at bind
     * time.
     */
    public Creature fox = null;
    /**
     * One FoxApi instance serves every request and parse in this activity except loadFoxById,
     * which makes its own.
     */
    FoxApi foxRepository = new FoxApi();
    /**
     * Adapter of the dan list, created anew by each initDanList call.
     */
    FeedRecordAdapter danAdapter;
    /**
     * Set to this in onCreate so that anonymous listeners can pass the activity as a Context or as
     * a launch source.
     */
    private FoxHomeDetailActivity activity;
    private RadioGroup tabGroup;
    private TextView fertilityText;
    private TextView sellCoinText;
    private TextView generationText;
    private TextView trainingText;
    private TextView feedGrowthText;
    private TextView foxMadeText;
    private TextView childrenText;
    private TextView nextTimeText;
    private TextView treasureText;
    private TextView incomeText;
    private TextView idText;
    private ImageView foxImage;
    private LinearLayout foxView;
    private XRecyclerView feedingRecycler;
    private FeedRecordDetailAdapter feedingAdapter;
    /**
     * Assigned and used only by initNuggetsList, as the nuggets list's layout manager.
     */
    private LinearLayoutManager feedingLayoutManager;
    private XRecyclerView nuggetsRecycler;
    private RecordAdapter nuggetsAdapter;
    private LinearLayout introductionView;
    private XRecyclerView danRecycler;
    private LinearLayout bottomView;
    private TextView priceText;
    /**
     * Rows requested per page in all three lists. A reply shorter than this marks that list's end.
     */
    int pageSize = 10;
    /**
     * Start index of the next feeding request, which equals the rows received in full pages so
     * far. The nuggets and dan lists keep the same offset and end-flag pair below.
     */
    int feedingOffset = 0;
    /**
     * Becomes true once a short or empty page arrives. After that, load-more only closes the
     * footer and sends no request, until a refresh or a rebuild clears the flag.
     */
    boolean feedingEnded = false;
    int nuggetsOffset = 0;
    boolean nuggetsEnded = false;
    int danOffset = 0;
    boolean danEnded = false;
    /**
     * The latest request's callback per list. A reply to an older one is dropped, so a page
     * requested before a refresh cannot land after it.
     */
    FeedingRecordsCallback feedingCallback;
    /**
     * Load-more reuses the current callback. Only a refresh or a list rebuild assigns a new one
     * and so makes earlier replies stale.
     */
    NuggetsRecordsCallback nuggetsCallback;
    DanRecordsCallback danCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fox_home_detail);
        this.activity = this;

        String data = getIntent().getStringExtra(EXTRA_JSON_DATA);
        if (data == null || data.isEmpty()) {
            // finish() only schedules the close and does not stop onCreate, so the return keeps
            // the binding code from running with a null fox.
            finish();
            return;
        }

        // A JSONException from the constructor or any exception from parseFox ends the screen the
        // same way as missing data.
        try {
            fox = foxRepository.parseFox(new JSONObject(data));
        } catch (Exception e) {
            finish();
            e.printStackTrace();
            return;
        }

        // Order matters. bindFoxBasics looks up the recycler and introduction views that the
        // initTabs listener toggles when selectTab(0) fires it, and that the three init methods
        // configure.
        this.bindFoxBasics();
        this.initTabs();
        this.bindIntroduction();

        // Each init sends its list's first request right away at offset 0, because the offsets
        // start at 0.
        initFeedingList();

        initNuggetsList();

        initDanList();

        refreshUserInfo();
    }

    private void refreshUserInfo() {
        (new WalletApi()).getBalance(new ActionCallback2() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(String result) {

            }
        });
    }

    /**
     * Fills the introduction tab. Only a birth list of exactly two entries changes anything.
     * Two zero ids mean a creature without parents, which hides the birth line and the family
     * tree. Otherwise the parent ids are shown and their images are bound.
     */
    public void bindIntroduction() {
        TextView tvBirth = (TextView) findViewById(R.id.tvBirth);
        LinearLayout llFamilyTreeUp = (LinearLayout) findViewById(R.id.llFamilyTreeUp);
        TextView tvIntroduction = (TextView) findViewById(R.id.tvIntroduction);
        if (fox != null) {
            if (fox.getBirth() != null && fox.getBirth().size() == 2) {
                if (0 == fox.getBirth().get(0) && 0 == fox.getBirth().get(1)) {
                    // created is multiplied by 1000L in long arithmetic before formatTime. The
                    // text lists the birth values for grow, mate and dig.
                    tvIntroduction.setText(Formatter.formatTime(fox.getCreated() * 1000L) + "  从天而降。\n\n出生时获得修炼：" + fox.getBirthGrow()
                            + "，" + getResources().getString(R.string.foxMade) + "：" + fox.getBirthMate() + "，寻宝："
                            + fox.getBirthDig());
                    // Hiding both views and skipping bindFoxImages means no parent ids or images
                    // are bound for this creature.
                    tvBirth.setVisibility(View.GONE);
                    llFamilyTreeUp.setVisibility(View.GONE);
                } else {
                    // Both views are made visible explicitly, because an earlier bind for a
                    // creature with zero parent ids may have set them GONE.
                    tvBirth.setVisibility(View.VISIBLE);
                    llFamilyTreeUp.setVisibility(View.VISIBLE);

                    tvIntroduction.setText(
                            Formatter.formatTime(fox.getCreated() * 1000L) + " 在  #" + fox.getBirth().get(0)
                                    + " 与 #" + fox.getBirth().get(1)
                                    + " 的呵护中降生。\n\n出生时获得修炼:" + fox.getBirthGrow()
                                    + "，" + getResources().getString(R.string.foxMade) + "："+ fox.getBirthMate() +",寻宝：" + fox.getBirthDig());

                    // bindFoxImages indexes birth entries 0 and 1, which this branch has already
                    // checked exist.
                    bindFoxImages();
                }
            }
        }
    }

    /**
     * Builds the feeding list, requests its first page when a creature is present, and wires
     * pull-to-refresh and load-more. A refresh takes a new callback, so an older reply is
     * dropped. Calling this again replaces the adapter, so the old rows disappear.
     */
    public void initFeedingList() {
        // Replacing the callback here makes any reply still pending from a previous build of this
        // list stale.
        feedingCallback = new FeedingRecordsCallback();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        feedingRecycler.setLayoutManager(layoutManager);
        feedingRecycler.setHasFixedSize(true);
        feedingRecycler.setRefreshProgressStyle(-1);
        feedingRecycler.setLoadingMoreProgressStyle(-1);

        feedingAdapter = new FeedRecordDetailAdapter(activity);
        feedingRecycler.setAdapter(feedingAdapter);

        // The first page is requested only when fox is set. The handlers below read fox.getId()
        // when they fire and assume it is non-null.
        if (fox != null) {
            foxRepository.loadFeedLog(feedingCallback, "" + fox.getId(), "" + feedingOffset, "" + pageSize);
        }

        feedingRecycler.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting the offset to 0 before sending makes appendFeedingRecords treat the
                // reply as the first page and replace the rows.
                feedingOffset = 0;
                feedingCallback = new FeedingRecordsCallback();
                feedingEnded = false;
                foxRepository.loadFeedLog(feedingCallback, "" + fox.getId(), "" + feedingOffset, "" + pageSize);
            }

            @Override
            public void onLoadMore() {
                // At the end no request is sent, but loadMoreComplete still runs so the footer
                // leaves its loading state.
                if (feedingEnded) {
                    feedingRecycler.loadMoreComplete();
                } else {
                    // Uses the current offset, which advanced after the last full page. After one
                    // page of 10 rows, for example, it requests from 10.
                    foxRepository.loadFeedLog(feedingCallback, "" + fox.getId(), "" + feedingOffset, "" + pageSize);
                }
            }
        });
    }

    /**
     * These rules are shared by the three append methods. At offset 0 the page replaces the rows,
     * and later pages are appended. A page shorter than pageSize marks the end and leaves the
     * offset alone, while a full page advances it. With pageSize 10 and pages of 10, 10 and 4
     * rows, the offset goes 0, 10, 20 and stays at 20 with feedingEnded set. A null or empty page
     * at offset 0 clears the list. At a later offset it closes the footer and sets feedingEnded.
     */
    private void appendFeedingRecords(ArrayList<Listing> data) {
        // Both indicators stop first, whichever one started the request, so even a reply that
        // changes nothing leaves neither spinning. The calls inside the branches below repeat
        // this.
        feedingRecycler.refreshComplete();
        feedingRecycler.loadMoreComplete();
        if (data != null && data.size() != 0) {
            if (feedingOffset == 0) {
                feedingAdapter.setData(data);
                feedingRecycler.refreshComplete();
            } else {
                feedingAdapter.addData(data);
                feedingRecycler.loadMoreComplete();
            }

            if (data.size() < pageSize) {
                feedingEnded = true;
            } else {
                // Only pages of at least pageSize rows reach this branch, so the next request
                // starts right after the rows just added.
                feedingOffset += data.size();
            }
        } else {
            if (feedingOffset == 0) {
                feedingAdapter.setData(new ArrayList<Listing>());
                feedingRecycler.refreshComplete();
            } else {
                feedingEnded = true;
                feedingRecycler.loadMoreComplete();
            }
        }
    }

    /**
     * An error only stops the indicators and leaves the offset unchanged, so the next pull or
     * scroll retries the same page. Parse exceptions go to onError and nothing is appended.
     */
    public class FeedingRecordsCallback implements RecordListCallback {
        public FeedingRecordsCallback() {
        }

        @Override
        public void onError(String error) {
            // Replies for a replaced callback are ignored, so an error from an old request cannot
            // stop the spinner of a newer one.
            if (this != feedingCallback) return;
            if (feedingRecycler != null) {
                feedingRecycler.refreshComplete();
                feedingRecycler.loadMoreComplete();
            }
        }

        @Override
        public void onList(JSONArray array) {
            if (this != feedingCallback) return;
            try {
                // parseFeedRecords turns the JSON rows into Listing items. The same parser serves
                // the dan list.
                ArrayList<Listing> foxes = foxRepository.parseFeedRecords(array);
                appendFeedingRecords(foxes);
            } catch (Exception e) {
                e.printStackTrace();
                onError(e.getMessage());
            }
        }
    }

    /**
     * Sets up the nuggets list the same way initFeedingList sets up the feeding list: a new
     * callback, a fresh RecordAdapter, a first request through loadDigLog at nuggetsOffset, and
     * refresh and load-more handlers that follow the same offset and end-flag rules.
     */
    public void initNuggetsList() {
        nuggetsCallback = new NuggetsRecordsCallback();

        feedingLayoutManager = new LinearLayoutManager(this);
        feedingLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        nuggetsRecycler.setLayoutManager(feedingLayoutManager);
        nuggetsRecycler.setHasFixedSize(true);
        nuggetsRecycler.setRefreshProgressStyle(-1);
        nuggetsRecycler.setLoadingMoreProgressStyle(-1);

        nuggetsAdapter = new RecordAdapter(activity);
        nuggetsRecycler.setAdapter(nuggetsAdapter);

        // As in the feeding list, the first request needs fox. The handlers below read fox.getId()
        // only when they fire.
        if (fox != null) {
            foxRepository.loadDigLog(nuggetsCallback, "" + fox.getId(), "" + nuggetsOffset, "" + pageSize);
        }

        nuggetsRecycler.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The offset goes back to 0 so the reply replaces the rows. The new callback makes
                // any pending dig-log reply stale.
                nuggetsOffset = 0;
                nuggetsCallback = new NuggetsRecordsCallback();
                nuggetsEnded = false;
                foxRepository.loadDigLog(nuggetsCallback, "" + fox.getId(), "" + nuggetsOffset, "" + pageSize);
            }

            @Override
            public void onLoadMore() {
                // Once the end has been reached, only the footer is closed and nothing is
                // requested.
                if (nuggetsEnded) {
                    nuggetsRecycler.loadMoreComplete();
                } else {
                    foxRepository.loadDigLog(nuggetsCallback, "" + fox.getId(), "" + nuggetsOffset, "" + pageSize);
                }
            }
        });
    }

    /**
     * Nuggets counterpart of appendFeedingRecords. It uses Quote rows and
     * replaceRecords/addRecords where the feeding list uses setData/addData, and the offset moves
     * only on full pages.
     */
    private void appendNuggetsRecords(ArrayList<Quote> data) {
        nuggetsRecycler.refreshComplete();
        nuggetsRecycler.loadMoreComplete();

        if (data != null && data.size() != 0) {
            if (nuggetsOffset == 0) {
                nuggetsAdapter.replaceRecords(data);
                nuggetsRecycler.refreshComplete();
            } else {
                nuggetsAdapter.addRecords(data);
                nuggetsRecycler.loadMoreComplete();
            }

            if (data.size() < pageSize) {
                nuggetsEnded = true;
            } else {
                nuggetsOffset += data.size();
            }
        } else {
            if (nuggetsOffset == 0) {
                // An empty reply at offset 0 clears any rows left from before a refresh or
                // rebuild.
                nuggetsAdapter.replaceRecords(new ArrayList<Quote>());
                nuggetsRecycler.refreshComplete();
            } else {
                nuggetsEnded = true;
                nuggetsRecycler.loadMoreComplete();
            }
        }
    }

    /**
     * Acts only while it is still nuggetsCallback. It parses rows with parseRewards and routes a
     * parse exception to onError, which only stops the indicators and leaves nuggetsOffset
     * unchanged.
     */
    public class NuggetsRecordsCallback implements RecordListCallback {
        public NuggetsRecordsCallback() {
        }

        @Override
        public void onError(String error) {
            if (this != nuggetsCallback) return;
            if (nuggetsRecycler != null) {
                nuggetsRecycler.refreshComplete();
                nuggetsRecycler.loadMoreComplete();
            }
        }

        @Override
        public void onList(JSONArray array) {
            if (this != nuggetsCallback) return;
            try {
                ArrayList<Quote> foxes = foxRepository.parseRewards(array);
                appendNuggetsRecords(foxes);
            } catch (Exception e) {
                e.printStackTrace();
                onError(e.getMessage());
            }
        }
    }

    /**
     * Sets up the dan list like the other two lists, but with FeedRecordAdapter and loadDanLog.
     * danOffset and danEnded drive its paging.
     */
    public void initDanList() {
        danCallback = new DanRecordsCallback();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        danRecycler.setLayoutManager(layoutManager);
        danRecycler.setHasFixedSize(true);
        danRecycler.setRefreshProgressStyle(-1);
        danRecycler.setLoadingMoreProgressStyle(-1);

        // A new adapter on each call, so a rebuild from refreshFox or loadFoxById starts with an
        // empty list until the first reply arrives.
        danAdapter = new FeedRecordAdapter(activity);
        danRecycler.setAdapter(danAdapter);

        if (fox != null) {
            foxRepository.loadDanLog(danCallback, "" + fox.getId(), "" + danOffset, "" + pageSize);
        }

        danRecycler.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                danOffset = 0;
                danCallback = new DanRecordsCallback();
                danEnded = false;
                foxRepository.loadDanLog(danCallback, "" + fox.getId(), "" + danOffset, "" + pageSize);
            }

            @Override
            public void onLoadMore() {
                if (danEnded) {
                    danRecycler.loadMoreComplete();
                } else {
                    // Requests the page after the rows already loaded. After two full pages of 10,
                    // for example, it asks from offset 20.
                    foxRepository.loadDanLog(danCallback, "" + fox.getId(), "" + danOffset, "" + pageSize);
                }
            }
        });
    }

    /**
     * Applies the feeding list's paging rules to danOffset and danEnded. With a page of 10 rows
     * and then an empty page, the offset goes from 0 to 10, and the empty reply at offset 10 sets
     * danEnded without touching the rows.
     */
    private void appendDanRecords(ArrayList<Listing> data) {
        danRecycler.refreshComplete();
        danRecycler.loadMoreComplete();
        if (data != null && data.size() != 0) {
            if (danOffset == 0) {
                danAdapter.setData(data);
                danRecycler.refreshComplete();
            } else {
                danAdapter.addData(data);
                danRecycler.loadMoreComplete();
            }

            if (data.size() < pageSize) {
                danEnded = true;
            } else {
                danOffset += data.size();
            }
        } else {
            if (danOffset == 0) {
                danAdapter.setData(new ArrayList<Listing>());
                danRecycler.refreshComplete();
            } else {
                danEnded = true;
                danRecycler.loadMoreComplete();
            }
        }
    }

    /**
     * Dan-list callback. Its rows are parsed by parseFeedRecords into Listing items, the same type
     * the feeding list uses, and only the callback currently held in danCallback may update the
     * list.
     */
    public class DanRecordsCallback implements RecordListCallback {
        public DanRecordsCallback() {
        }

        @Override
        public void onError(String error) {
            if (this != danCallback) return;
            if (danRecycler != null) {
                danRecycler.refreshComplete();
                danRecycler.loadMoreComplete();
            }
        }

        @Override
        public void onList(JSONArray array) {
            if (this != danCallback) return;
            try {
                ArrayList<Listing> foxes = foxRepository.parseFeedRecords(array);
                appendDanRecords(foxes);
            } catch (Exception e) {
                e.printStackTrace();
                onError(e.getMessage());
            }
        }
    }

    /**
     * Paints the two parent portraits and the creature's own portrait, and makes each parent frame
     * tappable. Each appearance list is used twice: all of it is layered into the image drawable,
     * and its first entry picks the frame's shape background, so every appearance list needs at
     * least one entry.
     */
    private void bindFoxImages() {
        LinearLayout llFoxLeftView = (LinearLayout) findViewById(R.id.llFoxLeftView);
        ImageView ivFoxLeft = (ImageView) findViewById(R.id.ivFoxLeft);

        LinearLayout llFoxRightView = (LinearLayout) findViewById(R.id.llFoxRightView);
        ImageView ivFoxRight = (ImageView) findViewById(R.id.ivFoxRight);

        LinearLayout llFoxView = (LinearLayout) findViewById(R.id.llFoxView);
        ImageView ivFox = (ImageView) findViewById(R.id.ivFox1);

        ivFoxLeft.setBackgroundDrawable(DrawableFactory.buildLayerDrawable(fox.getLeftAppearance()));
        llFoxLeftView.setBackgroundDrawable(DrawableFactory.getShapeBackground(fox.getLeftAppearance().get(0)));

        ivFoxRight.setBackgroundDrawable(DrawableFactory.buildLayerDrawable(fox.getRightAppearance()));
        llFoxRightView.setBackgroundDrawable(DrawableFactory.getShapeBackground(fox.getRightAppearance().get(0)));

        ivFox.setBackgroundDrawable(DrawableFactory.buildLayerDrawable(fox.getAppearance()));
        llFoxView.setBackgroundDrawable(DrawableFactory.getShapeBackground(fox.getAppearance().get(0)));

        llFoxLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads fox at click time, so after a refresh the tap follows the current
                // creature's first birth entry.
                loadFoxById(fox.getBirth().get(0));
            }
        });

        llFoxRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFoxById(fox.getBirth().get(1));
            }
        });
    }

    /**
     * Loads another creature by id. When isMine() is true, this screen becomes that creature's
     * view in place. Otherwise its JSON is handed to FoxDetailActivity and this screen closes.
     */
    public void loadFoxById(int id) {
        // A separate FoxApi instance, which the callback below uses for parsing.
        FoxApi finalFoxApi = new FoxApi();
        finalFoxApi.loadFoxDetail(new RestrictionCallback() {
            @Override
            public void onError(String error) {
                // On failure only the error text is shown, and fox stays unchanged.
                show(error);
            }

            @Override
            public void onResult(JSONObject json) {
                try {
                    // fox is replaced before the isMine() check, so in both branches the field now
                    // holds the loaded creature.
                    fox = finalFoxApi.parseFox(json);
                    if (!fox.isMine()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("request_json_data", json.toString());
                        Navigator.startActivity(activity, FoxDetailActivity.class, bundle);
                        finish();
                    } else {
                        // The bottom bar is set visible here because refreshFoxViews, unlike
                        // bindFoxBasics, does not touch it.
                        bottomView.setVisibility(View.VISIBLE);

                        //重新获取
                        refreshFoxViews();
                        // refreshFoxViews has already rewritten the header through the fields
                        // bindFoxBasics found. bindIntroduction then redoes the birth text and,
                        // for a two-parent creature, the parent portraits.
                        bindIntroduction();
                        // Each init below requests at its list's current offset, so all three
                        // offsets go back to 0 first. Otherwise the new creature's lists would
                        // begin at a later page in empty adapters.
                        feedingOffset = nuggetsOffset = danOffset = 0;
                        feedingEnded = nuggetsEnded = danEnded = false;

                        initFeedingList();

                        initNuggetsList();

                        initDanList();
                    }
                } catch (Exception e) {
                    // Parse or binding errors are only logged, and the screen keeps whatever was
                    // bound before the failure.
                    e.printStackTrace();
                }
            }
        }, id);
    }

    /**
     * Looks up every view the rest of the activity uses and stores it in a field, fills the header
     * from fox, and registers the button clicks. It runs in onCreate and again on reloads, and it
     * sets each text afresh so values from the previous creature do not linger.
     */
    private void bindFoxBasics() {
        bottomView = (LinearLayout) findViewById(R.id.llBottom);
        // Made visible first so that a creature no longer in the DELETED state gets its bottom bar
        // back. The DELETED case below hides it again.
        bottomView.setVisibility(View.VISIBLE);

        foxImage = (ImageView) findViewById(R.id.ivFox);
        foxView = (LinearLayout) findViewById(R.id.llView);
        introductionView = (LinearLayout) findViewById(R.id.llIntroduction);

        feedingRecycler = (XRecyclerView) findViewById(R.id.xRecyclerView);
        nuggetsRecycler = (XRecyclerView) findViewById(R.id.xNRecyclerView);
        danRecycler = (XRecyclerView) findViewById(R.id.xDanRecyclerView);

        priceText = (TextView) findViewById(R.id.tvPrice);
        generationText = (TextView) findViewById(R.id.tv1);
        trainingText = (TextView) findViewById(R.id.tv2);
        feedGrowthText = (TextView) findViewById(R.id.tv3);
        foxMadeText = (TextView) findViewById(R.id.tv4);
        childrenText = (TextView) findViewById(R.id.tv5);
        nextTimeText = (TextView) findViewById(R.id.tv6);
        treasureText = (TextView) findViewById(R.id.tv7);
        incomeText = (TextView) findViewById(R.id.tv8);
        idText = (TextView) findViewById(R.id.tvId);
        fertilityText = (TextView) findViewById(R.id.tvFertility);

        idText.setText("#" + fox.getId());
        generationText.setText(fox.getGeneration() + " " + OtcApplication.getInstance().getResources().getString(R.string.generation) + " • " + fox.getWeight() + " ERG");
        trainingText.setText("修炼：" + fox.getGrow() + "");
        feedGrowthText.setText("每修炼 1 OSC 增长 " + fox.getGrow() + " ERG");
        foxMadeText.setText(getResources().getString(R.string.foxMade) + "：" + fox.getMate() + "");
        // age is in seconds. Once that moment has passed, the readGo text is shown; before it,
        // the formatted time is shown.
        long occurIdx = fox.getNextMateTime() * 1000L;
        if (System.currentTimeMillis() > occurIdx) {
            nextTimeText.setText(OtcApplication.getInstance().getResources().getString(R.string.readGo));
        } else {
            nextTimeText.setText(Formatter.formatTime(occurIdx));
        }

        childrenText.setText(fox.getMateCount() + "次" + getResources().getString(R.string.foxMade) + "，下次：");
        treasureText.setText("寻宝：" + fox.getDig() + "");

        // ROUND_FLOOR cuts the total to 6 decimals toward negative infinity before formatAmount,
        // so 1.23456789 becomes 1.234567.
        String amountPrint = fox.getTotalReward().setScale(6, BigDecimal.ROUND_FLOOR).toPlainString();
        amountPrint = Formatter.formatAmount(amountPrint);
        incomeText.setText("寻宝 " + fox.getDigCount() + " 次，收入 " + amountPrint + " OSC");

        // All these clicks go to onClick(View), which dispatches by view id. Registering again on
        // a rebind replaces the listener with the same one.
        findViewById(R.id.llBack).setOnClickListener(this);
        findViewById(R.id.llFeeding).setOnClickListener(this);
        findViewById(R.id.llSellCoin).setOnClickListener(this);
        findViewById(R.id.llFertility).setOnClickListener(this);
        findViewById(R.id.tvRight).setOnClickListener(this);
        findViewById(R.id.llDig).setOnClickListener(this);

        sellCoinText = (TextView) findViewById(R.id.tvSellCoin);
        foxImage.setBackgroundDrawable(DrawableFactory.buildLayerDrawable(fox.getAppearance()));
        foxView.setBackgroundDrawable(DrawableFactory.getShapeBackground(fox.getAppearance().get(0)));
        // The three status texts are cleared first so only the current status fills them. A status
        // not named in the switch leaves all three empty.
        sellCoinText.setText("");
        fertilityText.setText("");
        priceText.setText("");
        switch (fox.getStatus()) {
            case SELLING:
                sellCoinText.setText(getResources().getString(R.string.selling));
                break;
            case MATING:
                fertilityText.setText(getResources().getString(R.string.fertilitying));
                break;
            case TRADING:
                fertilityText.setText(getResources().getString(R.string.trading));
                sellCoinText.setText(getResources().getString(R.string.trading));
                break;
            case DELETED:
                // INVISIBLE hides the bar's buttons but keeps its space in the layout.
                bottomView.setVisibility(View.INVISIBLE);
                priceText.setText("已化丹");
                break;
        }
    }

    /**
     * Rewrites the header and portrait from fox through the view fields bindFoxBasics already set,
     * so it must not run before that. Unlike bindFoxBasics, it has no DELETED case and leaves
     * bottomView and priceText as they are.
     */
    private void refreshFoxViews() {
        idText.setText("#" + fox.getId());
        generationText.setText(fox.getGeneration() + " " + OtcApplication.getInstance().getResources().getString(R.string.generation) + " • " + fox.getWeight() + " ERG");
        trainingText.setText("修炼：" + fox.getGrow() + "");
        feedGrowthText.setText("每修炼 1 OSC 增长 " + fox.getGrow() + " ERG");
        foxMadeText.setText(getResources().getString(R.string.foxMade) + "：" + fox.getMate() + "");
        long occurIdx = fox.getNextMateTime() * 1000L;
        if (System.currentTimeMillis() > occurIdx) {
            nextTimeText.setText(OtcApplication.getInstance().getResources().getString(R.string.readGo));
        } else {
            nextTimeText.setText(Formatter.formatTime(occurIdx));
        }

        childrenText.setText(fox.getMateCount() + "次" + getResources().getString(R.string.foxMade) + "，下次：");
        treasureText.setText("寻宝：" + fox.getDig() + "");

        String amountPrint = fox.getTotalReward().setScale(6, BigDecimal.ROUND_FLOOR).toPlainString();
        amountPrint = Formatter.formatAmount(amountPrint);
        incomeText.setText("寻宝 " + fox.getDigCount() + " 次，收入 " + amountPrint + " OSC");

        sellCoinText.setText("");
        fertilityText.setText("");
        foxImage.setBackgroundDrawable(DrawableFactory.buildLayerDrawable(fox.getAppearance()));
        foxView.setBackgroundDrawable(DrawableFactory.getShapeBackground(fox.getAppearance().get(0)));
        switch (fox.getStatus()) {
            case SELLING:
                sellCoinText.setText(getResources().getString(R.string.selling));
                break;
            case MATING:
                fertilityText.setText(getResources().getString(R.string.fertilitying));
                break;
            case TRADING:
                fertilityText.setText(getResources().getString(R.string.trading));
                sellCoinText.setText(getResources().getString(R.string.trading));
                break;
        }
    }

    //导航
    private void initTabs() {
        // The tab bar is built in code as four RadioButtons with ids 0 to 3. The checked-change
        // listener below maps those ids to the introduction view and the three lists.
        this.tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
        this.tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // id is the checked button's id as set by setId(i), so 0 is the first tab. For
                // each id, exactly one of the four views stays visible.
                if (id == 0) {
                    introductionView.setVisibility(View.VISIBLE);
                    feedingRecycler.setVisibility(View.GONE);
                    nuggetsRecycler.setVisibility(View.GONE);
                    danRecycler.setVisibility(View.GONE);
                } else if (id == 1) {
                    feedingRecycler.setVisibility(View.VISIBLE);
                    nuggetsRecycler.setVisibility(View.GONE);
                    introductionView.setVisibility(View.GONE);
                    danRecycler.setVisibility(View.GONE);
                } else if (id == 2) {
                    nuggetsRecycler.setVisibility(View.VISIBLE);
                    feedingRecycler.setVisibility(View.GONE);
                    introductionView.setVisibility(View.GONE);
                    danRecycler.setVisibility(View.GONE);
                } else if (id == 3) {
                    danRecycler.setVisibility(View.VISIBLE);
                    nuggetsRecycler.setVisibility(View.GONE);
                    feedingRecycler.setVisibility(View.GONE);
                    introductionView.setVisibility(View.GONE);
                }
            }
        });
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        String[] tables = {
                getString(R.string.introduction),
                getString(R.string.feedingRecords),
                getString(R.string.nuggetsRecord),
                getString(R.string.danRecord)
        };
        for (int i = 0; i < tables.length; i++) {
            // Inflated without a parent, so the explicit WRAP_CONTENT params decide the button's
            // size in the group.
            RadioButton radioButton = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.tab_rb_wrap_game1, null);
            // The id equals the tab index, which both the listener's id checks and selectTab's
            // child index rely on.
            radioButton.setId(i);
            radioButton.setText(tables[i]);
            RadioGroup.LayoutParams p = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            this.tabGroup.addView(radioButton, p);
        }
        // Checking tab 0 fires the listener, so from the start the introduction is shown and the
        // lists are hidden.
        selectTab(0);
    }

    /**
     * Checks the child at index. Inside a RadioGroup that unchecks the others and fires the
     * checked-change listener. An index outside 0 to childCount-1 matches no child and changes
     * nothing.
     */
    private void selectTab(int index) {
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            if (index == i) {
                RadioButton selectedTab = (RadioButton) tabGroup.getChildAt(index);
                selectedTab.setChecked(true);
            } else {
                RadioButton crudeTab = (RadioButton) tabGroup.getChildAt(i);
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // The page index is passed straight through, so pages must be in the same order as the
        // tabs.
        selectTab(arg0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onClick(View view) {
        // Dispatches by the view ids registered in bindFoxBasics.
        switch (view.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.llSellCoin:
                showSellDialog();
                break;
            case R.id.llFeeding:
                showFeedingDialog();
                break;
            case R.id.llFertility:
                showFertilityDialog();
                break;
            case R.id.tvRight:
                // tvRight reloads the creature and rebuilds all three lists.
                refreshFox();
                break;
            case R.id.llDig:
                // Digging needs a creature. The dialog's OK button sends digFox, and on success it
                // shows the amount from the reply and reloads after a delay.
                if (fox != null) {
                    TipDigDialog dialog = new TipDigDialog(activity);
                    dialog.setFoxInfo(fox);
                    dialog.getOkView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes before the request is sent, so an error message
                            // appears after it is gone.
                            dialog.dismiss();
                            foxRepository.digFox(new ActionCallback2() {
                                @Override
                                public void onError(String error) {
                                    show(error);
                                }

                                @Override
                                public void onSuccess(String obj) {
                                    show("恭喜您本次寻宝 " + obj + " OSC");
                                    dialog.dismiss();
                                    reloadFoxDelayed();
                                }
                            }, "" + fox.getId());
                        }
                    });
                    dialog.show();
                }

                break;
        }
    }

    /**
     * Opens what the creature's status calls for. MATING offers cancelFox with a fee preview,
     * SELLING, TRADING, DELETED and LACTATING only show a message, and any other status opens the
     * price entry. Nothing happens when fox or its price is null.
     */
    private void showFertilityDialog() {
        if (fox != null && fox.getPrice() != null) {
            switch (fox.getStatus()) {
                case SELLING:
                    this.show(getResources().getString(R.string.SELLING));
                    break;
                case MATING:
                    TipCancelFoxDialog dialog = new TipCancelFoxDialog(activity);
                    // The shown freeze amount is price × 0.05 + 1, floored to 6 decimals. A price
                    // of 2 gives 0.1 + 1 = 1.100000 before formatAmount.
                    BigDecimal tmpPrice = fox.getPrice().multiply(new BigDecimal(0.05));
                    tmpPrice = tmpPrice.add(new BigDecimal(1));
                    tmpPrice = tmpPrice.setScale(6, BigDecimal.ROUND_FLOOR);
                    String amountPrint = tmpPrice.toPlainString();
                    amountPrint = Formatter.formatAmount(amountPrint);

                    // The current price is floored to the same 6 places for display.
                    String oldPrice = fox.getPrice().setScale(6, BigDecimal.ROUND_FLOOR).toPlainString();
                    oldPrice = Formatter.formatAmount(oldPrice);
                    dialog.setContent(getResources().getString(R.string.foxMade) + " " + oldPrice + " OSC",
                            getResources().getString(R.string.foxMade) + " #" + fox.getId() + " 手续费1(OSC)+造狐价*5%，全额投入奖池！如2币造狐，手续费为1+2*5%=1.1。冻结余额 " + amountPrint + " OSC，以实际成交价为准。");
                    dialog.show();
                    dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirming calls cancelFox. The dialog closes only on success, just
                            // before the delayed reload, and stays open after an error.
                            foxRepository.cancelFox(new ActionCallback2() {
                                @Override
                                public void onError(String error) {
                                    show(error);
                                }

                                @Override
                                public void onSuccess(String url) {
                                    dialog.dismiss();
                                    reloadFoxDelayed();
                                }
                            }, "" + fox.getId());
                        }
                    });
                    break;
                case TRADING:
                    this.show(getResources().getString(R.string.TRADING));
                    break;
                case DELETED:
                    this.show("已化丹");
                    break;
                case LACTATING:
                    this.show(getResources().getString(R.string.LACTATING));
                    break;
                default:
                    final TipFertilityDialog fertilityDialog = new TipFertilityDialog(activity);
                    fertilityDialog.setHomeActivity(this);
                    fertilityDialog.setFoxId("" + fox.getId());
                    fertilityDialog.show();
                    fertilityDialog.getOkView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                final String price = fertilityDialog.getPriceInput().getText().toString();
                                // Checks run in order: empty text, then an integer part below 1.
                                // So 0.9 is rejected and 1.5 passes, because intValue drops the
                                // fraction. Text that BigDecimal cannot parse throws and lands in
                                // the catch below.
                                if (price.isEmpty()) {
                                    show(getResources().getString(R.string.foxMade) + "价不能为空");
                                } else if (new BigDecimal(price).intValue() < 1) {
                                    show(getResources().getString(R.string.foxMade) + "价不能少于1 OSC");
                                } else {
                                    // A second confirmation dialog holds the request. Its confirm
                                    // closes the price dialog and submits, and its cancel closes
                                    // only itself.
                                    final TipDialog confirmDialog = new TipDialog(activity);
                                    confirmDialog.setTitle(getResources().getString(R.string.warnTip));
                                    confirmDialog.setContent("请确认是否将编号为 #" + fox.getId() + " 的链克狐以 " + price + " OSC的价格发布造狐权吗？");
                                    confirmDialog.getConfirmView().setText(getResources().getString(R.string.fertility));
                                    confirmDialog.getConfirmView().setTextColor(getResources().getColor(R.color.CFF1919));
                                    confirmDialog.getCancelView().setText(getResources().getString(R.string.cancel));
                                    confirmDialog.getCancelView().setTextColor(getResources().getColor(R.color.C1AAC19));
                                    confirmDialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            fertilityDialog.dismiss();
                                            submitFertility(price, confirmDialog);
                                        }
                                    });
                                    confirmDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            confirmDialog.dismiss();
                                        }
                                    });
                                    confirmDialog.show();
                                }
                            } catch (Exception e) {
                                show(getResources().getString(R.string.foxMade) + "价输入有误");
                                e.printStackTrace();
                            }
                        }
                    });
            }
        }
    }

    /**
     * Sends the price text exactly as typed, so "2.50" stays "2.50". The confirmation dialog
     * closes only on success, so after an error it stays open and its confirm can submit again.
     */
    private void submitFertility(String price, final TipDialog dialog) {
        foxRepository.mateFox(new ActionCallback2() {
            @Override
            public void onError(String error) {
                show(error);
            }

            @Override
            public void onSuccess(String url) {
                dialog.dismiss();
                show("成功");
                reloadFoxDelayed();
            }
        }, "" + fox.getId(), price);
    }

    /**
     * Selling counterpart of showFertilityDialog. SELLING offers cancelFox with the same fee
     * preview, MATING, TRADING, DELETED and LACTATING only show a message, and other statuses open
     * the sale price entry. Requires fox and its price to be non-null.
     */
    private void showSellDialog() {
        if (fox != null && fox.getPrice() != null) {
            switch (fox.getStatus()) {
                case SELLING:
                    TipCancelFoxDialog dialog = new TipCancelFoxDialog(activity);

                    // Same freeze estimate as for mating: a price of 10 gives 10 × 0.05 + 1 =
                    // 1.500000.
                    BigDecimal tmpPrice = fox.getPrice().multiply(new BigDecimal(0.05));
                    tmpPrice = tmpPrice.add(new BigDecimal(1));
                    tmpPrice = tmpPrice.setScale(6, BigDecimal.ROUND_FLOOR);
                    String amountPrint = tmpPrice.toPlainString();
                    amountPrint = Formatter.formatAmount(amountPrint);

                    String oldPrice = fox.getPrice().setScale(6, BigDecimal.ROUND_FLOOR).toPlainString();
                    oldPrice = Formatter.formatAmount(oldPrice);
                    dialog.setContent("出售 " + oldPrice + " OSC",
                            "出售 #" + fox.getId() + " 手续费1(OSC)+出售价*5%，全额投入奖池！如2币出售，手续费为1+2*5%=1.1。冻结余额 " + amountPrint + " OSC，以实际成交价为准。");
                    dialog.show();
                    dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            foxRepository.cancelFox(new ActionCallback2() {
                                @Override
                                public void onError(String error) {
                                    show(error);
                                }

                                @Override
                                public void onSuccess(String url) {
                                    dialog.dismiss();
                                    reloadFoxDelayed();
                                }
                            }, "" + fox.getId());
                        }
                    });
                    break;
                case MATING:
                    this.show(getResources().getString(R.string.MATING));
                    break;
                case TRADING:
                    this.show(getResources().getString(R.string.TRADING));
                    break;
                case DELETED:
                    this.show("已化丹");
                    break;
                case LACTATING:
                    this.show(getResources().getString(R.string.LACTATING));
                    break;
                default: {
                    final TipSellFoxDialog sellDialog = new TipSellFoxDialog(activity);
                    sellDialog.setActivity(this);
                    sellDialog.setFoxId("" + fox.getId());
                    sellDialog.show();
                    sellDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                final String price = sellDialog.getPriceEdit().getText().toString();
                                // Same checks as for the mating price. Empty text is rejected,
                                // then an integer part below 1, so 0.99 fails. Unparseable text is
                                // caught below.
                                if (price.isEmpty()) {
                                    show("出售价不能为空");
                                } else if (new BigDecimal(price).intValue() < 1) {
                                    show("出售价不能少于1 OSC");
                                } else {
                                    final TipDialog confirmDialog = new TipDialog(activity);
                                    confirmDialog.setTitle(getResources().getString(R.string.warnTip));
                                    confirmDialog.setContent("  您忍心将 #" + fox.getId() + " 以 " + price + " OSC的价格出售吗？\n" +
                                            "  发布出售成功后，如果被买家拍下付款，链克狐将不可退回哦，切忌！");
                                    confirmDialog.getConfirmView().setText(getResources().getString(R.string.sellCoin));
                                    confirmDialog.getConfirmView().setTextColor(getResources().getColor(R.color.CFF1919));
                                    confirmDialog.getCancelView().setText(getResources().getString(R.string.cancel));
                                    confirmDialog.getCancelView().setTextColor(getResources().getColor(R.color.C1AAC19));
                                    confirmDialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The price dialog closes before submitting. The
                                            // confirmation dialog is passed on and closes only on
                                            // success.
                                            sellDialog.dismiss();
                                            submitSell(price, confirmDialog);
                                        }
                                    });
                                    confirmDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            confirmDialog.dismiss();
                                        }
                                    });
                                    confirmDialog.show();
                                }
                            } catch (Exception e) {
                                show("出售价输入有误");
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Calls sellFox with the id and the raw price text. On success it closes the confirmation,
     * shows a success message and reloads the creature after 3 seconds.
     */
    private void submitSell(String price, final TipDialog dialog) {
        foxRepository.sellFox(new ActionCallback2() {
            @Override
            public void onError(String error) {
                show(error);
            }

            @Override
            public void onSuccess(String url) {
                dialog.dismiss();
                show("成功");
                reloadFoxDelayed();
            }
        }, "" + fox.getId(), price);
    }

    /**
     * Shows today's feed amount, floored to 6 decimals, and the two addresses, then turns the
     * cancel button into a dan-feeding entry. Each follow-up dialog opens only after this one has
     * been dismissed.
     */
    private void showFeedingDialog() {
        if (fox != null) {
            final TipFeedingDialog feedingDialog = new TipFeedingDialog(activity);
            feedingDialog.showMonkeyInfo("" + fox.getId(), Formatter.formatAmount(fox.getFeedToday().setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()));
            feedingDialog.bindWalletAddress(fox.getBoundAddress(), fox.getFeedAddress());

            feedingDialog.show();
            feedingDialog.getCancelView().setText("修炼狐丹");
            feedingDialog.getCancelView().setVisibility(View.VISIBLE);
            feedingDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dan balance is compared as text, and only the exact string "0" keeps the
                    // dan dialog from opening.
                    if (!AccountManager2.getInstance().getDanBalance().equals("0")) {
                        feedingDialog.dismiss();
                        showDanFeedDialog();
                    } else {
                        show("您账户已经没有狐丹可以修炼了。");
                    }
                }
            });
            feedingDialog.getFeedView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feedingDialog.dismiss();
                    showBalanceFeedDialog();
                }
            });
        }
    }

    /**
     * Passes this activity and the creature id to TipFoxBalanceFeedDialog and shows it. This
     * method adds no handlers of its own.
     */
    private void showBalanceFeedDialog() {
        TipFoxBalanceFeedDialog dialog = new TipFoxBalanceFeedDialog(activity);
        dialog.bindFox(this, fox.getId());
        dialog.show();
    }

    /**
     * Reads a dan count and rejects an empty value, the text "0" and anything above 8. Otherwise
     * it calls feedDan for the creature with the trimmed count text.
     */
    private void showDanFeedDialog() {
        final TipFoxDanDialog danDialog = new TipFoxDanDialog(activity);
        danDialog.setHomeActivity(this);
        danDialog.showFoxDanInfo(fox);
        danDialog.show();

        danDialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String countStr = danDialog.getPriceInput().getText().toString().trim();
                if (countStr.isEmpty() || countStr.equals("0")) {
                    show("请输入狐丹数量");
                } else {
                    // compareTo compares numeric values regardless of scale, so "8.0" passes and
                    // "8.5" is rejected as more than 8.
                    if (new BigDecimal(countStr).compareTo(new BigDecimal(8)) > 0) {
                        show("一天最多修炼8颗狐丹");
                    } else {
                        foxRepository.feedDan(new ActionCallback() {
                            @Override
                            public void onError(String error) {
                                show(error);
                            }

                            @Override
                            public void onSuccess() {
                                // Success closes the dialog and shows a message. No reload of the
                                // creature or the lists follows.
                                danDialog.dismiss();
                                show("完成修炼狐丹");

                                new WalletApi().getBalance(new ActionCallback2() {
                                    @Override
                                    public void onError(String error) {

                                    }

                                    @Override
                                    public void onSuccess(String result) {
                                    }
                                });
                            }
                        }, "" + fox.getId(), countStr);
                    }
                }
            }
        });
    }

    /**
     * Waits 3000 ms on a new Handler, then loads the creature again. If isMine() is false, its
     * JSON goes to FoxDetailActivity and this screen closes. Otherwise bindFoxBasics and
     * bindIntroduction rebind the header and introduction, and the three lists keep their rows.
     * Load errors are ignored, and parse errors close the activity.
     */
    private void reloadFoxDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The id is read when the delay ends, from whatever fox holds at that moment.
                foxRepository.loadFoxDetail(new RestrictionCallback() {
                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onResult(JSONObject json) {
                        try {
                            fox = foxRepository.parseFox(json);
                            if (!fox.isMine()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("request_json_data", json.toString());
                                Navigator.startActivity(activity, FoxDetailActivity.class, bundle);
                                finish();
                            } else {
                                bindFoxBasics();
                                bindIntroduction();
                            }
                        } catch (Exception e) {
                            finish();
                            e.printStackTrace();
                        }
                    }
                }, fox.getId());
            }
        }, 3000);

    }

    /**
     * Reloads the creature under a loading indicator, then rebinds the header and introduction,
     * rebuilds the three lists and requests the balance.
     */
    private void refreshFox() {
        activity.showLoading(this);
        foxRepository.loadFoxDetail(new RestrictionCallback() {
            @Override
            public void onError(String error) {
                // On error only the indicator goes away, and the screen keeps its current data.
                activity.hideLoading();
            }

            @Override
            public void onResult(JSONObject json) {
                try {
                    activity.hideLoading();
                    // The success message appears as soon as a reply arrives, before parsing.
                    show("刷新成功");
                    fox = foxRepository.parseFox(json);
                    if (!fox.isMine()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("request_json_data", json.toString());
                        Navigator.startActivity(activity, FoxDetailActivity.class, bundle);
                        finish();
                    } else {
                        // Offsets go back to 0 and end flags clear before the lists are rebuilt. That way each first
                        // request fetches the first page, and its result replaces the old rows
                        // instead of being appended.
                        nuggetsOffset = 0;
                        danOffset = 0;
                        feedingOffset = 0;
                        feedingEnded = nuggetsEnded = danEnded = false;

                        bindFoxBasics();
                        bindIntroduction();

                        initFeedingList();

                        initNuggetsList();

                        initDanList();

                        refreshUserInfo();
                    }
                } catch (Exception e) {
                    // A parse failure closes the screen, the same way as in onCreate.
                    finish();
                    e.printStackTrace();
                }
            }
        }, fox.getId());
    }
}
