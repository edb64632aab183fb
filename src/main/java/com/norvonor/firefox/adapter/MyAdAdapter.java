/*
 * Lists the user's own ads in a RecyclerView and lets each row be deleted, switched between
 * published and cancelled, or opened for editing. Rows come from the ads list, which setAds
 * replaces and addAds extends. Every change, including those made by the network callbacks, ends
 * in notifyDataSetChanged, so all rows are rebound. Binding copies each ad's fields into a holder,
 * colors the row by position parity and attaches click listeners that capture the bound ad, so
 * actions work on the ad itself rather than its index. Results and errors are shown through the
 * owning MyAdActivity.
 */
package com.norvonor.firefox.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvonor.firefox.OtcApplication;
import com.norvonor.firefox.R;
import com.norvonor.firefox.activity.AdEditActivity;
import com.norvonor.firefox.activity.MyAdActivity;
import com.norvonor.firefox.api2.ActionCallback;
import com.norvonor.firefox.api2.MarketApi;
import com.norvonor.firefox.trade.AdStatus;
import com.norvonor.firefox.trade.ItemViewHolder;
import com.norvonor.firefox.trade.OrderDetail;
import com.norvonor.firefox.util.Navigator;
import com.norvonor.firefox.view.TipDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyAdAdapter extends RecyclerView.Adapter {
    /**
     * Owning screen, used for string lookups, for messages through show and as the starting point
     * for the edit screen.
     */
    private final MyAdActivity activity;
    /**
     * Backing list owned by the adapter; callers' lists are copied into it, and the delete
     * callback removes from it directly.
     */
    private List<OrderDetail> ads = new ArrayList<>();
    ViewGroup parent;
    /**
     * Formats to minute precision in the device's default time zone and locale; one instance
     * serves every bind.
     */
    SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public MyAdAdapter(MyAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_my_ad_item, parent, false);
        return new MyAdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The ad is final so the listeners below can capture it; when a recycled holder is bound
        // again, its new listeners replace these.
        final OrderDetail item = ads.get(position);
        final MyAdViewHolder myAdViewHolder = (MyAdViewHolder)holder;

        // getCreatedTime is taken as epoch milliseconds, since it goes into the Date(long)
        // constructor.
        String createTime = dateFormat.format(new Date(item.getCreatedTime()));
        myAdViewHolder.createTimeView.setText(createTime);
        // Two lines: the price and trade currency, then the min-max quantity range and the coin
        // type.
        myAdViewHolder.priceAndLimitView.setText(item.getPriceText() + " " + item.getTradeCurrency() + "\n"
                + item.getMinQtyText() + "-" + item.getMaxQtyText() + " " + item.getCoinType());

        // Backgrounds alternate by position, white for even and light grey for odd (0 white, 1
        // grey, 2 white), and are set on every bind because holders are recycled.
        if (position % 2 == 0) {
            myAdViewHolder.rootView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            myAdViewHolder.rootView.setBackgroundColor(Color.parseColor("#f3f3f3"));
        }

        // The operate label names the action its click performs below; only CANCELLED and
        // PUBLISHING have an action, and FORBIDDEN gets a label only.
        if (item.getStatus() == AdStatus.CANCELLED) {
            myAdViewHolder.operateView.setText(activity.getString(R.string.hitShelves));
        } else if(item.getStatus() == AdStatus.PUBLISHING) {
            myAdViewHolder.operateView.setText(activity.getString(R.string.lowerFrame));
        } else if(item.getStatus() == AdStatus.FORBIDDEN) {
            myAdViewHolder.operateView.setText(activity.getString(R.string.forbidden));
        }

        // Deleting goes through a confirmation dialog whose message joins the deleteTip text, the
        // ad's coin type and the ad text.
        myAdViewHolder.editView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final TipDialog dialog = new TipDialog(activity);
                        dialog.setTitle(OtcApplication.getInstance().getResources().getString(R.string.warnTip));
                        dialog.setContent(OtcApplication.getInstance().getResources().getString(R.string.deleteTip) + item.getCoinType() + OtcApplication.getInstance().getResources().getString(R.string.ad));
                        dialog.show();
                        ///取消
                        dialog.getCancelView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel only closes the dialog; no request is sent.
                                dialog.dismiss();
                            }
                        });
                        ///删除
                        dialog.getConfirmView().setText(OtcApplication.getInstance().getResources().getString(R.string.delete));
                        // Confirm sends deleteAd with the ad's coin type and id; only onSuccess
                        // touches the list, so on error the row stays and the callback's message
                        // is shown.
                        dialog.getConfirmView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MarketApi api = new MarketApi();
                                api.deleteAd(new ActionCallback() {
                                    @Override
                                    public void onError(String error) {
                                        activity.show(error);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        dialog.dismiss();
                                        if (activity != null) {
                                            activity.show(activity.getResources().getString(R.string.deleteSuccess));
                                            // remove(Object) drops the first element equal to this
                                            // ad; a full refresh is needed because every later row
                                            // changes index and so its background, e.g. removing
                                            // row 1 of 4 turns the old row 2 from white to grey.
                                            ads.remove(item);
                                            notifyDataSetChanged();
                                        }

                                    }
                                }, item.getCoinType(), item.getId());
                                // Closes the dialog right after deleteAd returns, whatever the
                                // outcome; the outcome is then reported through activity.show.
                                dialog.dismiss();
                            }
                        });
                    }
                }
        );
        // The status is read at click time, not bind time, so once a callback flips it locally the
        // same button performs the opposite action; any other status sends nothing.
        myAdViewHolder.operateView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MarketApi api = new MarketApi();
                        if (item.getStatus() == AdStatus.CANCELLED) {
                            api.republishAd(new ActionCallback() {
                                @Override
                                public void onError(String error) {
                                    activity.show(error);
                                }

                                @Override
                                public void onSuccess() {

                                    if (activity != null) {
                                        activity.show(activity.getResources().getString(R.string.hitShelvesSucceed));
                                        // The label and the item's status change locally with no
                                        // reload. The item is updated and the rows are rebound, so
                                        // the label lands on whichever row now shows this ad.
                                        item.setStatus(AdStatus.PUBLISHING);
                                        notifyDataSetChanged();
                                    }
                                }
                            }, item.getCoinType(), item.getId());

                        } else if(item.getStatus() == AdStatus.PUBLISHING) {
                            // Unpublishing mirrors republishing: on success the ad becomes
                            // CANCELLED locally and the rebind relabels its button.
                            api.unpublishAd(new ActionCallback() {
                                @Override
                                public void onError(String error) {
                                    activity.show(error);
                                }
                                @Override
                                public void onSuccess() {
                                    if (activity != null) {
                                        activity.show(activity.getResources().getString(R.string.lowerFrameSucceed));
                                        item.setStatus(AdStatus.CANCELLED);
                                        notifyDataSetChanged();
                                    }

                                }
                            }, item.getCoinType(), item.getId());
                        }
                    }
                }
        );

        // Tapping anywhere on the row opens AdEditActivity and passes the ad's id and coin type
        // under the keys id and crypto_currency.
        myAdViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id", item.getId());
                bundle.putString("crypto_currency", item.getCoinType());
                Navigator.open(activity, AdEditActivity.class, bundle);
            }
        });
    }


    @Override
    public int getItemCount() {
        return ads.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one type, so onCreateViewHolder always inflates the same item layout.
        return 0;
    }

    /**
     * Replaces all rows with a copy of the given list; null is ignored and leaves the current
     * rows, while an empty list clears them.
     */
    public void setAds(ArrayList<OrderDetail> ads) {
        if (ads != null) {
            this.ads.clear();
            this.ads.addAll(ads);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends after the current rows without checking for duplicates; null is ignored.
     */
    public void addAds(List<OrderDetail> ads) {
        if (ads != null) {
            this.ads.addAll(ads);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live backing list, not a copy; changes made through it show only after the
     * adapter is notified.
     */
    public List<OrderDetail> getAds() {
        return ads;
    }

    /**
     * Looks up the item's child views once per holder; rootView is the whole inflated item, so the
     * background and the row click cover all of it.
     */
    public class MyAdViewHolder extends ItemViewHolder {
        public TextView createTimeView;
        public TextView priceAndLimitView;
        public TextView operateView;
        public TextView editView;
        public View rootView;

        public MyAdViewHolder(View v) {
            super(v);
            createTimeView = (TextView)v.findViewById(R.id.tvCreateTime);
            priceAndLimitView = (TextView)v.findViewById(R.id.tvPriceAndLimit);
            operateView = (TextView)v.findViewById(R.id.tvOperate);
            editView = (TextView)v.findViewById(R.id.tvEdit);
            rootView = v;
        }
    }

}
