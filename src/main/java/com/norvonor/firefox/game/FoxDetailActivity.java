/*
 * Shows one fox, passed as JSON in the launching intent, and lets the user buy it, mate with it,
 * browse its records or jump to a parent. onCreate parses the extra into the shared fox field and
 * only then binds views, tabs, birth info and three paged lists (feeding, nugget, dan), since
 * every binder reads fox directly. Each list keeps its own offset, no-more flag and current
 * callback, and the four-tab strip only toggles which of the introduction panel and the three
 * lists is visible. reloadFox swaps fox for a parent and either hands off to FoxHomeDetailActivity
 * or rebinds everything in place.
 */
package com.norvonor.firefox.game;

import android.content.Context;
import android.os.Bundle;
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

import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseActivity;
import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api2.ActionCallback2;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.api2.WalletApi;
import com.norvonor.firefox.game.adapter.FeedRecordAdapter;
import com.norvonor.firefox.game.adapter.FeedRecordDetailAdapter;
import com.norvonor.firefox.game.adapter.MateAdapter;
import com.norvonor.firefox.game.adapter.RecordAdapter;
import com.norvonor.firefox.game.drawable.DrawableFactory;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.game.model.Listing;
import com.norvonor.firefox.game.model.PetStatus;
import com.norvonor.firefox.game.model.Quote;
import com.norvonor.firefox.game.view.FoxBuyActivity;
import com.norvonor.firefox.util.Formatter;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.view.NoScrollViewPager;
import com.norvonor.firefox.view.TipFireFoxsDialog;
import com.norvonor.firefox.view.TipFoxBuyTradeDialog;
import com.norvonor.firefox.view.TipFoxMateTradeDialog;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoxDetailActivity extends BaseActivity {
    /**
     * Intent extra holding the fox JSON; onCreate closes the screen when it is absent or empty.
     */
    public static final String EXTRA_REQUEST_JSON = "request_json_data";
    /**
     * Holds this activity so the anonymous listeners and callbacks below can pass it as a Context
     * without qualifying this.
     */
    private FoxDetailActivity activity;
    private LinearLayout introLayout;
    private LinearLayout foxLayout;
    private RadioGroup tabGroup;
    private NoScrollViewPager viewPager;

    private XRecyclerView feedingList;
    private FeedRecordDetailAdapter feedingAdapter;
    private LinearLayoutManager nuggetLayoutManager;
    private XRecyclerView nuggetList;
    private RecordAdapter nuggetAdapter;
    /**
     * Shared by parsing in onCreate, the purchase and mate calls and all three list loaders;
     * reloadFox builds its own instance for the detail request.
     */
    FoxApi api = new FoxApi();

    /**
     * The fox currently shown. reloadFox replaces it, and bindViews, bindBirthInfo, the purchase
     * paths and every list request read it at the moment they run.
     */
    private Creature fox;

    private TextView idText;
    private TextView priceText;
    private TextView typeText;
    private TextView trainingText;
    private TextView trainingHintText;
    private TextView madeText;
    private TextView nextText;
    private TextView timeText;
    private TextView treasureText;
    private TextView incomeText;

    /**
     * Sent as the page limit and also used to detect the last page: a reply with fewer than 10
     * records marks its list as exhausted.
     */
    int pageSize = 10;

    /**
     * Count of feeding records already loaded, sent as the request offset. It advances only after
     * a full page, so after two full pages it is 20.
     */
    int feedingOffset = 0;
    boolean feedingNoMore = false;

    /**
     * Same offset and no-more scheme as the feeding list, for the nugget list.
     */
    int nuggetOffset = 0;
    boolean nuggetNoMore = false;

    /**
     * Same offset and no-more scheme as the feeding list, for the dan list.
     */
    int danOffset = 0;
    boolean danNoMore = false;
    /**
     * The latest request's callback per list. A reply to an older one is dropped, so a page
     * requested before a refresh cannot land after it.
     */
    FeedingRecordCallback feedingCallback;
    NuggetRecordCallback nuggetCallback;
    DanRecordCallback danCallback;

    private TextView buyButton;
    private XRecyclerView danList;
    FeedRecordAdapter danAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fox_detail);
        activity = this;
        String dataString = getIntent().getStringExtra(FoxDetailActivity.EXTRA_REQUEST_JSON);
        // Nothing is bound before this check, because every binder below dereferences fox.
        if (dataString == null || dataString.isEmpty()) {
            finish();
            return;
        }
        // Any exception from the JSON constructor or parseFox also closes the screen before a view
        // is touched.
        try {
            JSONObject obj = new JSONObject(dataString);
            fox = api.parseFox(obj);
        } catch (Exception e) {
            finish();
            e.printStackTrace();
            return;
        }
        // bindViews must run first: it assigns the three list views that setupFeedingList,
        // setupNuggetList and setupDanList configure, and introLayout that the tab listener
        // toggles.
        bindViews();
        setupTabs();
        bindBirthInfo();
        setupFeedingList();
        setupNuggetList();
        setupDanList();
        loadInitialStatus();
    }

    private void loadInitialStatus() {
        WalletApi walletApi = new WalletApi();
        walletApi.getBalance(new ActionCallback2() {
            @Override
            public void onSuccess(String str) {
            }

            @Override
            public void onError(String str) {
            }
        });
    }

    /**
     * Fills the introduction panel from fox and picks the button label, visibility and price text
     * by status. reloadFox calls it again for a new fox, and setting the click listeners again
     * replaces the earlier ones.
     */
    private void bindViews() {
        introLayout = (LinearLayout) findViewById(R.id.llIntroduction);
        feedingList = (XRecyclerView) findViewById(R.id.xRecyclerView);
        nuggetList = (XRecyclerView) findViewById(R.id.xNRecyclerView);
        danList = (XRecyclerView) findViewById(R.id.xDanRecyclerView);

        foxLayout = (LinearLayout) findViewById(R.id.llView);
        ImageView image = (ImageView) findViewById(R.id.ivFox);
        LinearLayout info = (LinearLayout) findViewById(R.id.llView);
        typeText = (TextView) findViewById(R.id.tv1);
        trainingText = (TextView) findViewById(R.id.tv2);
        trainingHintText = (TextView) findViewById(R.id.tv3);
        madeText = (TextView) findViewById(R.id.tv4);
        nextText = (TextView) findViewById(R.id.tv5);
        timeText = (TextView) findViewById(R.id.tv6);
        treasureText = (TextView) findViewById(R.id.tv7);
        incomeText = (TextView) findViewById(R.id.tv8);
        idText = (TextView) findViewById(R.id.tvId);
        priceText = (TextView) findViewById(R.id.tvPrice);
        // getId is the id this screen shows and sends with every purchase, mate and record
        // request.
        idText.setText("#" + fox.getId());
        // Type line: generation number, the localized generation word, then the weight in ERG.
        typeText.setText(fox.getGeneration() + " " + OtcApplication.getInstance().getResources().getString(R.string.generation) + " • " + fox.getWeight() + " ERG");
        trainingText.setText("修炼：" + fox.getGrow());
        trainingHintText.setText("每修炼 1 OSC 增长 " + fox.getGrow() + " ERG");
        madeText.setText(getResources().getString(R.string.foxMade) + "：" + fox.getMate());
        // getNextMateTime() holds seconds; the long literal keeps the product in long. An int product would
        // overflow for any value above 2,147,483 seconds, while 1,700,000,000 s × 1000 needs the
        // long result 1,700,000,000,000 ms.
        final long time = fox.getNextMateTime() * 1000l;
        // Once the next mate time has passed, the ready text replaces the date.
        if (System.currentTimeMillis() > time) {
            timeText.setText(OtcApplication.getInstance().getResources().getString(R.string.readGo));
        } else {
            timeText.setText(Formatter.formatDate(time));
        }
        nextText.setText(fox.getMateCount() + "次" + getResources().getString(R.string.foxMade) + "，下次：");
        treasureText.setText("寻宝：" + fox.getDig());
        // setScale(6, 3) uses BigDecimal.ROUND_FLOOR, so a reward of 2.50000099 is shown as
        // 2.500000 before formatAmount.
        incomeText.setText("寻宝 " + fox.getDigCount() + " 次，收入 " + Formatter.formatAmount(fox.getTotalReward().setScale(6, 3).toPlainString()) + " OSC");
        // getAppearance supplies the image layers, and its first entry picks the background shape.
        // An empty list throws at get(0).
        image.setBackgroundDrawable(DrawableFactory.buildLayerDrawable(fox.getAppearance()));
        info.setBackgroundDrawable(DrawableFactory.getShapeBackground(fox.getAppearance().get(0).intValue()));
        // Same six-place floor rounding as the income line; the status checks below may overwrite
        // or blank this text.
        priceText.setText(Formatter.formatAmount(fox.getPrice().setScale(6, 3).toPlainString()) + " OSC");
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.llUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.start(activity, UserFoxActivity.class);
            }
        });

        buyButton = (TextView) findViewById(R.id.tvBuy);
        // Only the MATING and SELLING statuses open a dialog; a click in any other status does
        // nothing.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statuses are compared by enum name rather than by reference.
                if (fox.getStatus().name().equals(PetStatus.MATING.name())) {
                    final TipFoxMateTradeDialog mateDialog = new TipFoxMateTradeDialog(activity);
                    mateDialog.show();
                    mateDialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Trade mode checks funds first. Price greater than or equal to the
                            // balance is refused, so a price of 10 against a balance of exactly 10
                            // shows the insufficient-balance message.
                            if (mateDialog.isTradeEnabled()) {
                                if (fox.getPrice().compareTo(new BigDecimal(AccountManager2.getInstance().getBalance())) >= 0) {
                                    show("账户余额不足");
                                } else {
                                    mateDialog.dismiss();
                                    showFoxChooser(true);
                                }
                            } else {
                                // The non-trade path skips the balance check and leaves the dialog
                                // open while the chooser loads.
                                showFoxChooser(false);
                            }
                        }
                    });
                } else if (fox.getStatus().name().equals(PetStatus.SELLING.name())) {
                    final TipFoxBuyTradeDialog buyDialog = new TipFoxBuyTradeDialog(activity);
                    buyDialog.show();
                    buyDialog.getOkView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Buy mode applies the same balance rule as mating before starting a
                            // balance purchase.
                            if (buyDialog.isBuyMode()) {
                                if (fox.getPrice().compareTo(new BigDecimal(AccountManager2.getInstance().getBalance())) >= 0) {
                                    show("账户余额不足");
                                } else {
                                    buyDialog.dismiss();
                                    showLoading(activity);
                                    startPurchase(true);
                                }
                            } else {
                                // The other purchase path goes straight to buyFox without the
                                // balance check.
                                startPurchase(false);
                            }
                        }
                    });
                }
            }
        });
        // The label is set only for SELLING and MATING; other statuses keep the layout's text.
        if (fox.getStatus().name().equals(PetStatus.SELLING.name())) {
            buyButton.setText(getResources().getString(R.string.immediatePurchase));
        }
        if (fox.getStatus().name().equals(PetStatus.MATING.name())) {
            buyButton.setText(getResources().getString(R.string.immediateFamily));
        }
        // TRADING, NORAML and LACTATING hide the button and blank the price. The TRADING and
        // DELETED checks come after this so their price text overwrites the blank.
        if (fox.getStatus().name().equals(PetStatus.TRADING.name()) || fox.getStatus().name().equals(PetStatus.NORAML.name()) || fox.getStatus().name().equals(PetStatus.LACTATING.name())) {
            buyButton.setVisibility(View.INVISIBLE);
            priceText.setText("");
        } else {
            buyButton.setVisibility(View.VISIBLE);
        }
        if (fox.getStatus().name().equals(PetStatus.TRADING.name())) {
            // intValue truncates, so a price of 0.5 counts as zero and only the trading label is
            // shown.
            if (fox.getPrice().intValue() == 0) {
                priceText.setText("交易中");
            } else {
                priceText.setText("交易中 " + Formatter.formatAmount(fox.getPrice().setScale(6, 3).toPlainString()) + " OSC");
            }
        }
        // DELETED also hides the button, overriding the VISIBLE set above.
        if (fox.getStatus().name().equals(PetStatus.DELETED.name())) {
            priceText.setText("已化丹");
            buyButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With isTraded true, balanceBuy completes the purchase here and the screen closes on success.
     * Otherwise buyFox's reply is passed as a JSON string under request_code_param to
     * FoxBuyActivity, which carries the purchase on. Errors show the message and drop the loading
     * state.
     */
    private void startPurchase(boolean isTraded) {
        showLoading(activity);
        if (isTraded) {
            api.balanceBuy(new RestrictionCallback() {
                @Override
                public void onError(String error) {
                    show(error);
                    hideLoading();
                }
                @Override
                public void onResult(JSONObject response) {
                    hideLoading();
                    show("购买交易成功");
                    finish();
                }
            }, fox.getId() + "");
        } else {
            api.buyFox(new RestrictionCallback() {
                @Override
                public void onError(String error) {
                    show(error);
                    hideLoading();
                }
                @Override
                public void onResult(JSONObject response) {
                    hideLoading();
                    Bundle bundle = new Bundle();
                    bundle.putString("request_code_param", response.toString());
                    Navigator.startWithExtras(activity, FoxBuyActivity.class, bundle);
                    finish();
                }
            }, fox.getId() + "");
        }
    }

    /**
     * Loads the first page of the user's own foxes, offset 0 and limit pageSize, so at most one
     * page is offered. The dialog's MateAdapter gets this fox's id and the trade flag, and the
     * mate request is made from there.
     */
    private void showFoxChooser(final boolean isTraded) {
        showLoading(activity);
        api.loadMineMate(new RecordListCallback() {
            @Override
            public void onError(String error) {
                hideLoading();
                show(error);
            }
            @Override
            public void onList(JSONArray records) {
                try {
                    // Loading is hidden before parsing, so a parse failure only logs and no dialog
                    // appears.
                    hideLoading();
                    ArrayList<Creature> rs = api.parseFoxes(records);
                    final TipFireFoxsDialog dialog = new TipFireFoxsDialog(activity);
                    MateAdapter mateAdapter = new MateAdapter(activity, fox.getId(), dialog, isTraded);
                    dialog.bindAdapter(mateAdapter, rs);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "0", pageSize + "");
    }

    /**
     * Builds four radio buttons whose ids are their indexes 0 to 3, so checkedId in the listener
     * equals the tab position. The listener is registered before the buttons exist, so
     * selectTab(0) below fires it and shows the introduction panel.
     */
    private void setupTabs() {
        tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch shows one of the four panels and hides the other three.
                if (checkedId == 0) {
                    introLayout.setVisibility(View.VISIBLE);
                    feedingList.setVisibility(View.GONE);
                    nuggetList.setVisibility(View.GONE);
                    danList.setVisibility(View.GONE);
                } else if (checkedId == 1) {
                    feedingList.setVisibility(View.VISIBLE);
                    nuggetList.setVisibility(View.GONE);
                    introLayout.setVisibility(View.GONE);
                    danList.setVisibility(View.GONE);
                } else if (checkedId == 2) {
                    nuggetList.setVisibility(View.VISIBLE);
                    feedingList.setVisibility(View.GONE);
                    introLayout.setVisibility(View.GONE);
                    danList.setVisibility(View.GONE);
                } else if (checkedId == 3) {
                    danList.setVisibility(View.VISIBLE);
                    nuggetList.setVisibility(View.GONE);
                    feedingList.setVisibility(View.GONE);
                    introLayout.setVisibility(View.GONE);
                }
            }
        });
        WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getWidth();
        String[] titles = {getString(R.string.introduction),
                getString(R.string.feedingRecords),
                getString(R.string.nuggetsRecord),
                getString(R.string.danRecord)};
        for (int i = 0; i < titles.length; i++) {
            RadioButton rb = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.tab_rb_wrap_game1, null);
            // Giving each button its index as id is what ties it to the listener's branches; id 0
            // is a valid id, unlike View.NO_ID (-1).
            rb.setId(i);
            rb.setText(titles[i]);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabGroup.addView(rb, params);
        }
        selectTab(0);
    }

    /**
     * Checks the button at pos; RadioGroup unchecks the previously checked one and calls the
     * change listener.
     */
    private void selectTab(int pos) {
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            if (pos == i) {
                ((RadioButton) tabGroup.getChildAt(pos)).setChecked(true);
            } else {
                RadioButton child = (RadioButton) tabGroup.getChildAt(i);
            }
        }
    }

    /**
     * Only a birth list of exactly two parent ids changes the views; a null fox or any other size
     * leaves them as the layout has them.
     */
    public void bindBirthInfo() {
        TextView birthHint = (TextView) findViewById(R.id.tvBirth);
        LinearLayout familyLayout = (LinearLayout) findViewById(R.id.llFamilyTreeUp);
        TextView introHint = (TextView) findViewById(R.id.tvIntroduction);
        // birth must hold exactly two entries, the two parent ids, or the birth views are left
        // as the layout has them. Both ids 0 marks a fox with no parents, so the family tree is
        // hidden.
        if (fox != null && fox.getBirth() != null && fox.getBirth().size() == 2) {
            if (fox.getBirth().get(0).intValue() == 0 && fox.getBirth().get(1).intValue() == 0) {
                // getCreated is in seconds and is scaled to milliseconds for formatDate.
                introHint.setText(Formatter.formatDate(fox.getCreated() * 1000l) + "  从天而降。\n\n出生时获得修炼：" + fox.getBirthGrow() + "，" + getResources().getString(R.string.foxMade) + "：" + fox.getBirthMate() + "，寻宝：" + fox.getBirthDig());
                birthHint.setVisibility(View.GONE);
                familyLayout.setVisibility(View.GONE);
            } else {
                birthHint.setVisibility(View.VISIBLE);
                familyLayout.setVisibility(View.VISIBLE);
                // Both parent ids appear in the text, then the parents and this fox are drawn in
                // the family tree.
                introHint.setText(Formatter.formatDate(fox.getCreated() * 1000l) + " 在  #" + String.valueOf(fox.getBirth().get(0)) + " 与 #" + String.valueOf(fox.getBirth().get(1)) + " 的呵护中降生。\n\n出生时获得修炼:" + fox.getBirthGrow() + "，" + getResources().getString(R.string.foxMade) + "：" + fox.getBirthMate() + ",寻宝：" + fox.getBirthDig() + " OSC");
                showParentFoxes();
            }
        }
    }

    /**
     * Creates a fresh current callback, the layout and adapter, sends the first request at the
     * current offset and registers refresh and load-more handlers. The new callback makes any
     * reply to a request sent before this call, such as one for the previous fox after reloadFox,
     * be dropped.
     */
    public void setupFeedingList() {
        feedingCallback = new FeedingRecordCallback();
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        feedingList.setLayoutManager(llm);
        feedingList.setHasFixedSize(true);
        feedingList.setRefreshProgressStyle(ProgressStyle.SysProgress);
        feedingList.setLoadingMoreProgressStyle(ProgressStyle.SysProgress);
        feedingAdapter = new FeedRecordDetailAdapter(activity);
        feedingList.setAdapter(feedingAdapter);
        if (fox != null) {
            api.loadFeedLog(feedingCallback, fox.getId() + "", feedingOffset + "", pageSize + "");
        }
        feedingList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at offset 0 with a new callback, so a load-more reply still in
                // flight for the old one is ignored.
                feedingOffset = 0;
                feedingCallback = new FeedingRecordCallback();
                feedingNoMore = false;
                api.loadFeedLog(feedingCallback, fox.getId() + "", feedingOffset + "", pageSize + "");
            }
            @Override
            public void onLoadMore() {
                // Load-more reuses the current callback so its reply is accepted; once the list is
                // exhausted it only ends the spinner.
                if (!feedingNoMore) {
                    api.loadFeedLog(feedingCallback, fox.getId() + "", feedingOffset + "", pageSize + "");
                } else {
                    feedingList.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Ends both spinners, then replaces the data when the offset is 0 and appends otherwise. With
     * pageSize 10, a first reply of 10 records sets the offset to 10; a second reply of 4 is
     * appended and sets no-more with the offset left at 10. An empty reply at offset 0 clears the
     * list.
     */
    private void showFeedingRecords(ArrayList<Listing> records) {
        feedingList.refreshComplete();
        feedingList.loadMoreComplete();
        if (records == null || records.size() == 0) {
            if (feedingOffset == 0) {
                feedingAdapter.setData(new ArrayList<Listing>());
                feedingList.refreshComplete();
            } else {
                feedingList.loadMoreComplete();
            }
            feedingNoMore = true;
            return;
        }
        if (feedingOffset == 0) {
            feedingAdapter.setData(records);
            feedingList.refreshComplete();
        } else {
            feedingAdapter.addData(records);
            feedingList.loadMoreComplete();
        }
        if (records.size() < pageSize) {
            feedingNoMore = true;
        } else {
            feedingOffset += records.size();
        }
    }

    /**
     * Replies to any callback other than the current feedingCallback are dropped. A parse failure
     * goes to onError, which only stops the spinners and leaves feedingNoMore unchanged, so the
     * next load-more retries the same offset.
     */
    public class FeedingRecordCallback implements RecordListCallback {
        @Override
        public void onError(String error) {
            if (this != feedingCallback) return;
            if (feedingList != null) {
                feedingList.refreshComplete();
                feedingList.loadMoreComplete();
            }
        }
        @Override
        public void onList(JSONArray jsonArray) {
            if (this != feedingCallback) return;
            try {
                ArrayList<Listing> records = api.parseFeedRecords(jsonArray);
                showFeedingRecords(records);
            } catch (Exception e) {
                e.printStackTrace();
                onError(e.getMessage());
            }
        }
    }

    /**
     * Same setup and stale-reply scheme as setupFeedingList, for the dig log shown through
     * RecordAdapter.
     */
    public void setupNuggetList() {
        nuggetCallback = new NuggetRecordCallback();
        nuggetLayoutManager = new LinearLayoutManager(this);
        nuggetLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        nuggetList.setLayoutManager(nuggetLayoutManager);
        nuggetList.setHasFixedSize(true);
        nuggetList.setRefreshProgressStyle(ProgressStyle.SysProgress);
        nuggetList.setLoadingMoreProgressStyle(ProgressStyle.SysProgress);
        nuggetAdapter = new RecordAdapter(activity);
        nuggetList.setAdapter(nuggetAdapter);
        if (fox != null) {
            api.loadDigLog(nuggetCallback, fox.getId() + "", nuggetOffset + "", pageSize + "");
        }
        nuggetList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                nuggetOffset = 0;
                nuggetCallback = new NuggetRecordCallback();
                nuggetNoMore = false;
                api.loadDigLog(nuggetCallback, fox.getId() + "", nuggetOffset + "", pageSize + "");
            }
            @Override
            public void onLoadMore() {
                if (!nuggetNoMore) {
                    api.loadDigLog(nuggetCallback, fox.getId() + "", nuggetOffset + "", pageSize + "");
                } else {
                    nuggetList.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Same replace-or-append and last-page rules as showFeedingRecords, using the adapter's
     * replaceRecords and addRecords.
     */
    private void showNuggetRecords(ArrayList<Quote> records) {
        nuggetList.refreshComplete();
        nuggetList.loadMoreComplete();
        if (records == null || records.size() == 0) {
            if (nuggetOffset == 0) {
                nuggetAdapter.replaceRecords(new ArrayList<Quote>());
                nuggetList.refreshComplete();
            } else {
                nuggetList.loadMoreComplete();
            }
            nuggetNoMore = true;
            return;
        }
        if (nuggetOffset == 0) {
            nuggetAdapter.replaceRecords(records);
            nuggetList.refreshComplete();
        } else {
            nuggetAdapter.addRecords(records);
            nuggetList.loadMoreComplete();
        }
        if (records.size() < pageSize) {
            nuggetNoMore = true;
        } else {
            nuggetOffset += records.size();
        }
    }

    /**
     * Drops replies to superseded nugget requests; records are parsed with parseRewards, and parse
     * failures only stop the spinners.
     */
    public class NuggetRecordCallback implements RecordListCallback {
        @Override
        public void onError(String error) {
            if (this != nuggetCallback) return;
            if (nuggetList != null) {
                nuggetList.refreshComplete();
                nuggetList.loadMoreComplete();
            }
        }
        @Override
        public void onList(JSONArray records) {
            if (this != nuggetCallback) return;
            try {
                ArrayList<Quote> rs = api.parseRewards(records);
                showNuggetRecords(rs);
            } catch (Exception e) {
                e.printStackTrace();
                onError(e.getMessage());
            }
        }
    }

    /**
     * Same setup and stale-reply scheme as setupFeedingList, for the dan log shown through
     * FeedRecordAdapter.
     */
    public void setupDanList() {
        danCallback = new DanRecordCallback();
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        danList.setLayoutManager(llm);
        danList.setHasFixedSize(true);
        danList.setRefreshProgressStyle(ProgressStyle.SysProgress);
        danList.setLoadingMoreProgressStyle(ProgressStyle.SysProgress);
        danAdapter = new FeedRecordAdapter(activity);
        danList.setAdapter(danAdapter);
        if (fox != null) {
            api.loadDanLog(danCallback, fox.getId() + "", danOffset + "", pageSize + "");
        }
        danList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                danOffset = 0;
                danCallback = new DanRecordCallback();
                danNoMore = false;
                api.loadDanLog(danCallback, fox.getId() + "", danOffset + "", pageSize + "");
            }
            @Override
            public void onLoadMore() {
                if (!danNoMore) {
                    api.loadDanLog(danCallback, fox.getId() + "", danOffset + "", pageSize + "");
                } else {
                    danList.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Same replace-or-append and last-page rules as showFeedingRecords, for the dan list.
     */
    private void showDanRecords(ArrayList<Listing> records) {
        danList.refreshComplete();
        danList.loadMoreComplete();
        if (records == null || records.size() == 0) {
            if (danOffset == 0) {
                danAdapter.setData(new ArrayList<Listing>());
                danList.refreshComplete();
            } else {
                danList.loadMoreComplete();
            }
            danNoMore = true;
            return;
        }
        if (danOffset == 0) {
            danAdapter.setData(records);
            danList.refreshComplete();
        } else {
            danAdapter.addData(records);
            danList.loadMoreComplete();
        }
        if (records.size() < pageSize) {
            danNoMore = true;
        } else {
            danOffset += records.size();
        }
    }

    /**
     * Dan replies are parsed with parseFeedRecords, the same parser as the feeding list, and stale
     * replies are dropped the same way.
     */
    public class DanRecordCallback implements RecordListCallback {
        @Override
        public void onError(String error) {
            if (this != danCallback) return;
            if (danList != null) {
                danList.refreshComplete();
                danList.loadMoreComplete();
            }
        }
        @Override
        public void onList(JSONArray jsonArray) {
            if (this != danCallback) return;
            try {
                ArrayList<Listing> records = api.parseFeedRecords(jsonArray);
                showDanRecords(records);
            } catch (Exception e) {
                e.printStackTrace();
                onError(e.getMessage());
            }
        }
    }

    /**
     * The left and right shapes come from getLeftAppearance and getRightAppearance, but taps reload by
     * birth entries 0 and 1. This relies on bindBirthInfo having confirmed two trait ids. Each
     * id list read here must be non-empty for get(0).
     */
    private void showParentFoxes() {
        LinearLayout userViewLeft = (LinearLayout) findViewById(R.id.llFoxLeftView);
        ImageView imageLeft = (ImageView) findViewById(R.id.ivFoxLeft);
        LinearLayout userViewRight = (LinearLayout) findViewById(R.id.llFoxRightView);
        ImageView imageRight = (ImageView) findViewById(R.id.ivFoxRight);
        LinearLayout userView = (LinearLayout) findViewById(R.id.llFoxView);
        ImageView image = (ImageView) findViewById(R.id.ivFox1);
        // Left and right show the two parents and the centre view shows this fox again.
        imageLeft.setBackgroundDrawable(DrawableFactory.buildLayerDrawable(fox.getLeftAppearance()));
        userViewLeft.setBackgroundDrawable(DrawableFactory.getShapeBackground(fox.getLeftAppearance().get(0)));
        imageRight.setBackgroundDrawable(DrawableFactory.buildLayerDrawable(fox.getRightAppearance()));
        userViewRight.setBackgroundDrawable(DrawableFactory.getShapeBackground(fox.getRightAppearance().get(0)));
        image.setBackgroundDrawable(DrawableFactory.buildLayerDrawable(fox.getAppearance()));
        userView.setBackgroundDrawable(DrawableFactory.getShapeBackground(fox.getAppearance().get(0)));
        // A tap loads that parent into this screen through reloadFox.
        userViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadFox(fox.getBirth().get(0));
            }
        });
        userViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadFox(fox.getBirth().get(1));
            }
        });
    }

    /**
     * Fetches the fox with the given id. On error only the message is shown and the current fox
     * stays. If parseFox throws, the exception is logged and fox keeps its old value.
     */
    public void reloadFox(int matronId) {
        FoxApi foxApi = new FoxApi();
        foxApi.loadFoxDetail(new RestrictionCallback() {
            @Override
            public void onError(String error) {
                show(error);
            }
            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    fox = foxApi.parseFox(jsonObject);
                    // The user's own fox goes to FoxHomeDetailActivity with its JSON under
                    // json_data, and this screen closes.
                    if (fox.isMine()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("json_data", jsonObject.toString());
                        Navigator.startWithExtras(activity, FoxHomeDetailActivity.class, bundle);
                        finish();
                    } else {
                        // Tabs are not rebuilt, so the selected tab stays and only its contents
                        // change.
                        bindViews();
                        bindBirthInfo();
                        // Offsets and flags must be reset before the setup calls, because each
                        // setup sends its first request at the current offset; otherwise the
                        // parent's lists would start where the previous fox's lists stopped.
                        feedingOffset = nuggetOffset = danOffset = 0;
                        feedingNoMore = nuggetNoMore = danNoMore = false;
                        setupFeedingList();
                        setupNuggetList();
                        setupDanList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, Integer.valueOf(matronId));
    }
}
