/*
 * Shows the current find-the-fox round and lets the user bid to become its banker. onResume loads
 * the round and the balance, then starts a one-second Timer whose task posts MSG_TICK to the
 * handler. Each tick updates the countdown, and every ninth tick reloads the round and the
 * balance. loadRound stores the parsed round in the shared field round and shows one of three
 * panels; the copy listeners, the dialogs and the countdown all read that field. A banker bid goes
 * from onClick's validation to requestHideFoxes, which picks a fox, and then to robFox, which
 * reloads two seconds after success.
 */
package com.norvonor.firefox.game.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvonor.firefox.BaseFragment;
import com.norvonor.firefox.R;
import com.norvonor.firefox.account.AccountManager2;
import com.norvonor.firefox.api2.ActionCallback;
import com.norvonor.firefox.api2.ActionCallback2;
import com.norvonor.firefox.api2.ChainValueCallback;
import com.norvonor.firefox.api2.FoxApi;
import com.norvonor.firefox.api2.RecordListCallback;
import com.norvonor.firefox.api2.RestrictionCallback;
import com.norvonor.firefox.api2.WalletApi;
import com.norvonor.firefox.game.GameActivity;
import com.norvonor.firefox.game.FoxHomeDetailActivity;
import com.norvonor.firefox.game.HideFoxListActivity;
import com.norvonor.firefox.game.adapter.FoxSearchAdapter;
import com.norvonor.firefox.game.adapter.FoxSelectAdapter;
import com.norvonor.firefox.game.drawable.DrawableFactory;
import com.norvonor.firefox.game.model.Creature;
import com.norvonor.firefox.game.model.Raid;
import com.norvonor.firefox.game.model.RaidState;
import com.norvonor.firefox.util.Formatter;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.util.TimeFormatter;
import com.norvonor.firefox.view.TipDialog;
import com.norvonor.firefox.view.TipHideDialog;
import com.norvonor.firefox.view.TipSelectHideFoxsDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 寻狐
 */

public class HideFoxFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Amount typed for a banker bid, read and checked only when btnZhuang is clicked.
     */
    private EditText foxNumberInput;
    private GameActivity gameActivity;
    private View rootView;
    private TextView foxNumberDanText;
    private LinearLayout llRob, llBet, llBankerBet;
    private TextView titleText;

    private LinearLayoutManager layoutManager;
    private XRecyclerView recyclerView;

    // 庄家藏狐
    private TextView bankerHideFoxIdText;
    private TextView bankerDansText;
    private TextView bankerRandomText;
    private TextView bankerHashText;
    private TextView bankerCreatedText;
    private TextView bankerDeadlineText;
    private TextView bankerMaxBetDanQty;
    private TextView bankerBetDanQty;
    private TextView hideDanQty;
    private LinearLayout llView;
    private ImageView ivFox;

    // 当期寻狐
    private TextView hashText;
    private TextView createdText;
    private TextView deadlineText;
    private TextView maxBetDanQty; // 最大可寻狐丹数量
    private TextView betDanQty; // 已寻狐丹数量

    private TextView priceText;
    private TextView priceText1;

    /**
     * Null until the first successful load, then replaced on each loadRound; the tick handler, the
     * copy listeners and the hide dialog read whatever value it holds at that moment.
     */
    private Raid round;

    /**
     * One FoxApi instance serves round loads, fox detail, the user's fox list and the banker bid.
     */
    FoxApi api = new FoxApi();

    private static final int MSG_TICK = 1;
    /**
     * Counts every message the handler receives and is never reset, so the 9-tick reload rhythm
     * carries on across pause and resume.
     */
    private int tickCount = 0;

    /**
     * Non-null only between onResume and onPause.
     */
    private Timer refreshTimer;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        gameActivity = (GameActivity) getActivity();
        // The inflated view is kept across view recreations, so bindViews and its listeners are
        // set up once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hide, null);
            // 绑定控件和监听器
            bindViews();
        }
        // The cached view may still be attached to the previous container, and a view that already
        // has a parent cannot be added to another one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void bindViews() {
        foxNumberInput = (EditText) rootView.findViewById(R.id.etZhuang);

        llRob = (LinearLayout) rootView.findViewById(R.id.llRob);
        llBet = (LinearLayout) rootView.findViewById(R.id.llBet);
        llBankerBet = (LinearLayout) rootView.findViewById(R.id.llBankerBet);

        titleText = (TextView) rootView.findViewById(R.id.tvTitle);

        foxNumberDanText = (TextView) rootView.findViewById(R.id.tvFoxDanNumber); // 丹数量
        // The bid button, the history link, the hide button and the rules link all go to this
        // fragment's onClick, which switches on the view id.
        rootView.findViewById(R.id.btnZhuang).setOnClickListener(this); // 确定
        rootView.findViewById(R.id.tvFoxHistory).setOnClickListener(this); // 寻狐历史

        ivFox = (ImageView) rootView.findViewById(R.id.ivFox);
        llView = (LinearLayout) rootView.findViewById(R.id.llView);

        bankerHideFoxIdText = (TextView) rootView.findViewById(R.id.tvBankerHideFireFoxId); // 庄家狐狸编号
        bankerDansText = (TextView) rootView.findViewById(R.id.tvBankerHideFireFoxDans); // 藏丹数量
        bankerRandomText = (TextView) rootView.findViewById(R.id.tvBankerHideFireFoxRandom); // 随机数：
        bankerHashText = (TextView) rootView.findViewById(R.id.tvBankerHideFireFoxHash); // 庄家狐狸藏丹hash
        bankerCreatedText = (TextView) rootView.findViewById(R.id.tvBankerHideFireFoxCreated); // 庄家狐狸藏丹开始时间
        bankerDeadlineText = (TextView) rootView.findViewById(R.id.tvBankerHideFireFoxDeadline); // 庄家狐狸藏丹开奖时间
        bankerMaxBetDanQty = (TextView) rootView.findViewById(R.id.tvBankerMaxBetDanQty); // 最大可寻狐丹数量
        bankerBetDanQty = (TextView) rootView.findViewById(R.id.tvBankerBetDanQty); // 已寻狐丹数量
        hideDanQty = (TextView) rootView.findViewById(R.id.tvHideDanQty); // 藏丹数量

        hashText = (TextView) rootView.findViewById(R.id.tvHash); // 当期寻狐hash
        createdText = (TextView) rootView.findViewById(R.id.tvCreated); // 当期开始时间
        deadlineText = (TextView) rootView.findViewById(R.id.tvDeadline); // 当期开奖时间
        maxBetDanQty = (TextView) rootView.findViewById(R.id.tvMaxBetDanQty); // 最大可寻狐丹数量
        betDanQty = (TextView) rootView.findViewById(R.id.tvBetDanQty); // 已寻狐丹数量
        priceText = (TextView) rootView.findViewById(R.id.tvPrice);
        priceText1 = (TextView) rootView.findViewById(R.id.tvPrice1);
        rootView.findViewById(R.id.btnFoxDan).setOnClickListener(this); // 寻狐
        rootView.findViewById(R.id.llBack).setOnClickListener(this); // 规则介绍

        titleText = (TextView) rootView.findViewById(R.id.tvTitle); // 第几期寻狐
        layoutManager = new LinearLayoutManager(gameActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        // Pull-to-refresh is off because the list is reloaded by the timer every 9 ticks.
        recyclerView.setPullRefreshEnabled(false);
        // Shows the quantity AccountManager2 already holds without waiting for loadBalance in
        // onResume.
        refreshBalance();
    }

    /**
     * Replaced by a fresh instance on every round load that carries a bet list.
     */
    FoxSearchAdapter foxSearchAdapter;

    @Override
    public void onResume() {
        super.onResume();
        // Both loads start at once, so data appears before the first tick one second later.
        loadRound();
        loadBalance();

        // The null check stops a repeated onResume() from starting a second timer. onPause() cancels
        // the timer and clears this field, so the next onResume() starts a fresh one.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // The task runs on the Timer's own thread, so it only posts a message and the handler
            // does the view work.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = MSG_TICK;
                    handler.sendMessage(message);
                }
            };
            // First tick after 1000 ms, then one every 1000 ms until onPause cancels the timer.
            refreshTimer.schedule(timerTask, 1000, 1000);
        }
    }

    private void loadRound() {
        api.loadHideInfo(new RestrictionCallback() {
            @Override
            public void onResult(JSONObject raid) {
                try {
                    // A parse or view exception here is caught below, and the panels keep whatever
                    // they showed before.
                    round = api.parseHide(raid);
                    // For example, a hide id of 12 gives the title 第12期寻狐.
                    titleText.setText("第" + round.getHideId() + "期寻狐");
                    // Exactly one of the three panels is shown. ROBBING shows the rob panel.
                    // Otherwise isBanker() false shows the bet panel and true shows the banker
                    // panel.
                    if (round.getStatus() == RaidState.ROBBING) { // 抢庄
                        llRob.setVisibility(View.VISIBLE);
                        llBet.setVisibility(View.GONE);
                        llBankerBet.setVisibility(View.GONE);
                    } else {
                        if (!round.isBanker()) { // 寻狐
                            llRob.setVisibility(View.GONE);
                            llBet.setVisibility(View.VISIBLE);
                            llBankerBet.setVisibility(View.GONE);
                            showRoundInfo();
                        } else { // 庄家
                            llRob.setVisibility(View.GONE);
                            llBet.setVisibility(View.GONE);
                            llBankerBet.setVisibility(View.VISIBLE);
                            showBankerInfo();
                        }
                    }
                    // A new adapter is created on every load, in every phase.
                    if (round.getBetList() != null) {
                        foxSearchAdapter = new FoxSearchAdapter(gameActivity);
                        recyclerView.setAdapter(foxSearchAdapter);
                        foxSearchAdapter.setData(round.getBetList());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed load changes nothing, and the next attempt comes with the next ninth tick.
            @Override
            public void onError(String error) {
            }
        });
    }

    // 我寻狐
    private void showRoundInfo() {
        hashText.setText("hash：" + round.getHash()); // 当期寻狐hash
        // created and deadline are multiplied by 1000 to pass milliseconds to the formatter; the
        // 1000L literal makes the product a long.
        createdText.setText("开始时间：" + Formatter.formatDateTime(round.getCreated() * 1000L)); // 当期开始时间
        deadlineText.setText("开奖时间：" + Formatter.formatDateTime(round.getDeadline() * 1000L)); // 当期开奖时间
        maxBetDanQty.setText("最大可寻狐丹数量：" + round.getMaxBetDanQty() + "颗"); // 最大可寻狐丹数量
        hideDanQty.setText("藏丹数量：" + round.getHideDanQty() + "颗"); // 藏丹数量
        betDanQty.setText("已寻狐丹数量：" + round.getBetDanQty() + "颗"); // 已寻狐丹数量

        // The listener is set again on each refresh and reads round when clicked, so it copies the
        // latest round's hash.
        hashText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(round.getHash());
                // The toast shows the copied text followed by the copy-succeeded string.
                gameActivity.show(round.getHash() + getResources().getString(R.string.copySucceed));
            }
        });
    }

    // 庄家寻狐
    private void showBankerInfo() {
        bankerHideFoxIdText.setText("#" + round.getHideFireFoxId()); // 庄家狐狸编号
        bankerDansText.setText("藏丹数量：" + round.getHideDanQty() + "颗"); // 藏丹数量
        bankerRandomText.setText("随机数：" + round.getRandom()); // 随机数：
        bankerHashText.setText("hash：" + round.getHash()); // 庄家狐狸藏丹hash
        bankerCreatedText.setText("开始时间：" + Formatter.formatDateTime(round.getCreated() * 1000L)); // 庄家开始时间
        bankerDeadlineText.setText("开奖时间：" + Formatter.formatDateTime(round.getDeadline() * 1000L)); // 当期开奖时间
        bankerMaxBetDanQty.setText("最大可寻狐丹数量：" + round.getMaxBetDanQty() + "颗"); // 最大可寻狐丹数量
        bankerBetDanQty.setText("已寻狐丹数量：" + round.getBetDanQty() + "颗"); // 已寻狐丹数量

        // Called on every banker refresh, which means every 9 ticks while the banker panel shows.
        // The fox is looked up by round.getHideFireFoxId().
        api.loadFoxDetail(new RestrictionCallback() {
            @Override
            public void onResult(final JSONObject foxObject) {
                // Clears any loading indicator, such as the one robFox shows, once the banker's
                // fox has loaded.
                gameActivity.hideLoading();
                // The detail screen receives the raw fox JSON under the key json_data, captured
                // from this response.
                llView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("json_data", foxObject.toString());
                        Navigator.startWithBundle(gameActivity, FoxHomeDetailActivity.class, bundle);
                    }
                });

                try {
                    // Parsing or drawing failures are printed, and the click listener set above
                    // stays in place.
                    Creature creature = api.parseFox(foxObject);
                    ivFox.setBackgroundDrawable(DrawableFactory.buildLayerDrawable(creature.getAppearance()));
                    // The panel background uses only the first appearance entry, so an empty
                    // appearance list throws here and is caught.
                    llView.setBackgroundDrawable(DrawableFactory.getShapeBackground(creature.getAppearance().get(0)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On error the fox image and the detail link keep their earlier state.
            @Override
            public void onError(String error) {

            }
        }, round.getHideFireFoxId());

        // As with the hash, the random value is read from round at click time.
        bankerRandomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(round.getRandom());
                gameActivity.show(round.getRandom() + getResources().getString(R.string.copySucceed));
            }
        });

        bankerHashText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(round.getHash());
                gameActivity.show(round.getHash() + getResources().getString(R.string.copySucceed));
            }
        });
    }

    // 刷新余额
    private void loadBalance() {
        WalletApi walletApi = new WalletApi();
        // On success the label shows AccountManager2's quantity, not the string passed to
        // onSuccess.
        walletApi.getBalance(new ActionCallback2() {
            @Override
            public void onSuccess(String balance) {
                foxNumberDanText.setText("可用狐丹数量：" + AccountManager2.getInstance().getFoxDanQty() + "颗");
            }

            // A failed balance call leaves the label as it was.
            @Override
            public void onError(String e) {
            }
        });
    }

    /**
     * Uses the looper of the thread that constructs the fragment, which is where the posted ticks
     * run and views are updated.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Incrementing before the check makes the first reload fall on the ninth tick, about
            // nine seconds after resume.
            tickCount++;
            if (message.what == MSG_TICK) {
                // Until the first round arrives there is no countdown, but the 9-tick reload below
                // still runs, so a failed first load is retried.
                String text = round == null ? null : TimeFormatter.formatCountdown(round.getDeadline() * 1000L);
                if (text != null) {
                    priceText.setText(text);
                    priceText1.setText(text);
                }
            }
            // 每9次刷新一次数据
            if (tickCount % 9 == 0) {
                loadRound();
                loadBalance();
            }
            super.handleMessage(message);
        }
    };

    /**
     * Reads the cached account quantity only and makes no network call.
     */
    public void refreshBalance() {
        foxNumberDanText.setText("可用狐丹数量：" + AccountManager2.getInstance().getFoxDanQty() + "颗");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnZhuang: // 确定
                // The balance must be at least 90, the lowest amount a bid accepts; this check
                // does not compare the balance with the amount typed.
                if (Integer.valueOf(AccountManager2.getInstance().getFoxDanQty()) < 90) {
                    gameActivity.show(gameActivity.getResources().getString(R.string.pleaseInputFoxNumberDanTip));
                    break;
                }
                // An empty input gets the please-enter-amount message, not the range message.
                String text = foxNumberInput.getText().toString();
                if (text.isEmpty()) {
                    gameActivity.show(gameActivity.getResources().getString(R.string.pleaseInputFoxNumber));
                    break;
                }

                String noZero = Formatter.normalizeNumber(text);
                // Input whose normalized form still starts with 0 is refused with the same
                // please-enter-amount message.
                if (noZero.startsWith("0")) {
                    gameActivity.show(gameActivity.getResources().getString(R.string.pleaseInputFoxNumber));
                    break;
                }

                int number;
                try {
                    // Text too large for an int, such as 99999999999, throws here and gets the
                    // range message.
                    number = Integer.valueOf(noZero);
                } catch (NumberFormatException e) {
                    gameActivity.show(gameActivity.getResources().getString(R.string.pleaseInputFoxNumberTip));
                    break;
                }
                // For example 90 and 900 pass, while 89 and 901 show the range message.
                if (number < 90 || number > 900) { // 90~900
                    gameActivity.show(gameActivity.getResources().getString(R.string.pleaseInputFoxNumberTip));
                    break;
                }

                // The field is cleared before the fox list arrives, and the normalized string, not
                // the parsed int, is sent on.
                foxNumberInput.setText("");
                requestHideFoxes(noZero);
                break;
            case R.id.tvFoxHistory: // 寻狐历史
                Navigator.start(gameActivity, HideFoxListActivity.class);
                break;
            case R.id.btnFoxDan: // 寻狐
                // The dialog gets the current round, which is null until the first load succeeds.
                TipHideDialog tipDialog = new TipHideDialog(gameActivity);
                tipDialog.setGameInfo(gameActivity, round);
                tipDialog.show();
                break;
            case R.id.llBack: // 规则介绍
                final TipDialog rulesDialog = new TipDialog(gameActivity);
                rulesDialog.setTitle("寻狐规则介绍：");
                rulesDialog.setHtmlContent("抢庄：<br>准备90-900颗狐丹及0-9代当日修炼过的萌狐。寻狐页面出现庄字的时候即可抢庄。<br>寻狐：<br>准备1颗及以上狐丹、0-9代当日修炼过的萌狐。页面出现寻狐后，即可开始寻狐。<br>开奖：<br> 寻狐游戏开始后，如当期寻狐藏起了x颗狐丹，当寻找的狐狸累计消耗了x/9颗狐丹或者时间超过了10分钟，当期寻狐即开奖, " +
                        "寻狐累计消耗狐丹s。<br>寻狐奖励：如果萌狐寻找到了正确的代数，寻狐消耗的y颗狐丹会自动修炼，并奖励y*8颗狐丹。<br>寻狐奖励：如果萌狐寻找到了正确的代数，寻狐" +
                        "消耗的y颗狐丹会自动修炼，并奖励y*8颗狐丹。<br> 庄家奖励：藏狐会自动修炼 z=(1 + (s-1)/9)颗狐丹，x + s - y*9 - z 奖励给庄家。");
                rulesDialog.show();
                // The confirm button is relabelled and recoloured and the cancel button hidden, so
                // the rules dialog has a single close button.
                rulesDialog.getConfirmView().setText(getResources().getString(R.string.iKnow));
                rulesDialog.getConfirmView().setTextColor(getResources().getColor(R.color.CFF1919));
                rulesDialog.getCancelView().setVisibility(View.INVISIBLE);
                rulesDialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rulesDialog.dismiss();
                    }
                });
                break;
        }
    }

    private void requestHideFoxes(final String foxNumber) {
        // Loads the user's foxes that can be used for the bid and shows them in a picker dialog.
        api.loadMineHide(new RecordListCallback() {
            @Override
            public void onList(JSONArray foxes) {
                try {
                    final TipSelectHideFoxsDialog dialog = new TipSelectHideFoxsDialog(gameActivity);

                    // Choosing a fox starts the bid with the amount captured when the button was
                    // clicked, then closes the picker.
                    FoxSelectAdapter adapter = new FoxSelectAdapter(new ChainValueCallback() {
                        @Override
                        public void onValue(Creature creature) {
                            robFox(creature, foxNumber);
                            dialog.dismiss();
                        }
                    });
                    dialog.bindAdapter(adapter, api.parseFoxes(foxes));
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // The error text from the call is shown as is.
                gameActivity.show(error);
            }
        }, 0, 10);
    }

    private void robFox(final Creature fox, String foxNumber) {
        // The loading indicator stays until the delayed reload below or an error hides it.
        gameActivity.showLoading(gameActivity);
        api.robHide(new ActionCallback() {

            @Override
            public void onSuccess() {
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        gameActivity.hideLoading();
                        loadRound();
                        loadBalance();
                    }
                };
                // Hiding the loading indicator and reloading the round and balance wait two
                // seconds after the bid succeeds.
                handler.postDelayed(r, 2000);  // 2000毫秒，也就是2秒钟后刷新
            }

            @Override
            public void onError(String err) {
                gameActivity.hideLoading();
                gameActivity.show(err);
            }

        }, fox.getId() + "", foxNumber);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops future ticks, and clearing the field matters because a cancelled Timer
        // cannot schedule again.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }
}
