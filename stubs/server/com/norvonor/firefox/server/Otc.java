/*
 * Part of the stand-in for the app's backend (a game's and exchange's server, not rebuilt here):
 * the OTC desk. Ads (market/...) and the trades taken on them (market/place_order, order/...),
 * with the seller's coins locked while a trade runs and moved on release.
 */
package com.norvonor.firefox.server;

import com.norvonor.firefox.server.StandInServer.Fail;
import com.norvonor.firefox.server.StandInServer.Req;
import com.norvonor.firefox.server.StandInServer.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.norvonor.firefox.server.Json.obj;
import static com.norvonor.firefox.server.StandInServer.d;
import static com.norvonor.firefox.server.StandInServer.fail;
import static com.norvonor.firefox.server.StandInServer.now;

final class Otc {
    static final BigDecimal FEE_RATE = d("0.001");
    /** The coin amount a user must hold to publish an ad (publish_restriction's online_account_limit). */
    static final BigDecimal PUBLISH_NEED = d("0.01");
    static final long PAY_TIME = 15 * 60 * 1000L;
    static final List<String> RUNNING = Arrays.asList("PENDING", "TAKEN", "PAID", "PAID_SELLER_DISPUTED", "PAID_BUYER_DISPUTED");

    static final class Ad {
        int id;
        User owner;
        String coin, tradeCurrency, message, status;
        boolean isBuy, alipayOn, bankOn, wechatOn, agent, autoTaken, marketPrice;
        BigDecimal price, minQty, maxQty, limitQty, margin;
        int creditThreshold;
        long created;
    }

    static final class Trade {
        int id;
        String disp, status;
        Ad ad;
        User buyer, seller;
        BigDecimal qty, price, amount, buyerFee, sellerFee;
        long created, deadline;
    }

    private final StandInServer s;
    final List<Ad> ads = new ArrayList<>();
    final List<Trade> trades = new ArrayList<>();

    Otc(StandInServer s) {
        this.s = s;
    }

    static BigDecimal refPrice(String coin) {
        switch (coin) {
            case "BTC":
            case "LBTC":
                return d("60000");
            case "ETH":
                return d("3000");
            case "LTC":
                return d("500");
            case "FFD":
                return d("2");
            case "DGC":
                return d("0.5");
            default:
                return d("1");
        }
    }

    BigDecimal price(String coin) {
        for (int i = trades.size() - 1; i >= 0; i--) {
            if (trades.get(i).ad.coin.equals(coin) && trades.get(i).status.equals("RELEASED")) {
                return trades.get(i).price;
            }
        }
        return refPrice(coin);
    }

    private Ad ad(Req q) {
        int id = q.i("id", -1);
        for (Ad a : ads) {
            if (a.id == id) {
                return a;
            }
        }
        throw fail(1202);
    }

    private Ad mine(Req q) {
        Ad a = ad(q);
        if (a.owner != q.u) {
            throw fail(1202);
        }
        return a;
    }

    private Trade trade(Req q) {
        int id = q.i("id", -1);
        for (Trade t : trades) {
            if (t.id == id && (t.buyer == q.u || t.seller == q.u)) {
                return t;
            }
        }
        throw fail(1209);
    }

    private int running(User u) {
        int n = 0;
        for (Trade t : trades) {
            n += (t.buyer == u || t.seller == u) && RUNNING.contains(t.status) ? 1 : 0;
        }
        return n;
    }

    private long activeAds(User u, String coin, boolean isBuy, Ad except) {
        return ads.stream().filter(a -> a.owner == u && a.coin.equals(coin) && a.isBuy == isBuy && a != except
                && a.status.equals("PUBLISHING")).count();
    }

    /** Reads and checks the ad form of market/publish and market/edit into a. */
    private void fill(Req q, Ad a) {
        User u = q.u;
        if (u.alipay == null && u.wechat == null && u.bank == null) {
            throw new Fail(1032, null);
        }
        a.coin = StandInServer.coin(q);
        a.tradeCurrency = q.s("trade_currency") == null ? "CNY" : q.s("trade_currency");
        a.isBuy = q.b("is_buy");
        a.alipayOn = q.b("alipay_on");
        a.bankOn = q.b("bankcard_on");
        a.wechatOn = q.b("wechat_pay_on");
        if (!a.alipayOn && !a.bankOn && !a.wechatOn) {
            throw fail(1031);
        }
        if (a.alipayOn && u.alipay == null) {
            throw fail(1029);
        }
        if (a.wechatOn && u.wechat == null) {
            throw fail(1030);
        }
        if (a.bankOn && u.bank == null) {
            throw fail(1028);
        }
        a.minQty = q.dec("min_qty");
        a.maxQty = q.dec("max_qty");
        a.limitQty = q.s("limit_qty") == null ? a.maxQty : q.dec("limit_qty");
        if (a.minQty.signum() <= 0 || a.minQty.compareTo(a.maxQty) > 0) {
            throw fail(2);
        }
        if (a.limitQty.compareTo(a.minQty) < 0) {
            throw fail(1214);
        }
        a.marketPrice = q.b("is_market_price");
        a.margin = a.marketPrice ? q.dec("margin") : null;
        a.price = a.marketPrice ? price(a.coin).multiply(BigDecimal.ONE.add(a.margin.movePointLeft(2))).setScale(2, RoundingMode.HALF_UP)
                : q.dec("price");
        if (a.price.signum() <= 0) {
            throw fail(2);
        }
        if (s.avail(u, a.coin).compareTo(PUBLISH_NEED) < 0 || !a.isBuy && s.avail(u, a.coin).compareTo(a.limitQty) < 0) {
            throw fail(1104);
        }
        if (activeAds(u, a.coin, a.isBuy, a) >= 5) {
            throw fail(1201);
        }
        a.creditThreshold = q.i("credit_threshold", 0);
        a.agent = q.b("is_agent");
        a.autoTaken = q.b("is_auto_taken");
        a.message = q.s("message");
    }

    Ad publish(User u, String coin, boolean isBuy, String price, String min, String max, String limit) {
        Ad a = new Ad();
        a.id = ads.size() + 1;
        a.owner = u;
        a.coin = coin;
        a.tradeCurrency = "CNY";
        a.isBuy = isBuy;
        a.alipayOn = u.alipay != null;
        a.bankOn = u.bank != null;
        a.wechatOn = u.wechat != null;
        a.price = d(price);
        a.minQty = d(min);
        a.maxQty = d(max);
        a.limitQty = d(limit);
        a.status = "PUBLISHING";
        a.autoTaken = true;
        a.created = now();
        ads.add(a);
        return a;
    }

    private Map<String, Object> adJson(Ad a, boolean full) {
        Map<String, Object> m = obj("crypto_currency", a.coin, "id", String.valueOf(a.id), "trade_currency", a.tradeCurrency,
                "is_buy", a.isBuy, "price", a.price, "min_qty", a.minQty, "max_qty", a.maxQty,
                "alipay_on", a.alipayOn, "bankcard_on", a.bankOn, "wechat_pay_on", a.wechatOn,
                "credit_threshold", a.creditThreshold, "status", a.status, "created", a.created);
        if (full) {
            m.putAll(obj("message", a.message, "is_auto_taken", a.autoTaken, "is_market_price", a.marketPrice,
                    "margin", a.margin, "limit_qty", a.limitQty, "is_agent", a.agent));
        }
        return m;
    }

    private Map<String, Object> tradeJson(Trade t, User v) {
        User sel = t.seller;
        boolean ali = t.ad.alipayOn && sel.alipay != null, we = t.ad.wechatOn && sel.wechat != null,
                bank = t.ad.bankOn && sel.bank != null;
        return obj("crypto_currency", t.ad.coin, "id", String.valueOf(t.id), "disp_id", t.disp, "is_buy", t.buyer == v,
                "buyer_name", t.buyer.name, "seller_name", sel.name, "is_buyer_taking", !t.ad.isBuy,
                "qty", t.qty, "buyer_fee", t.buyerFee, "seller_fee", t.sellerFee, "amount", t.amount, "price", t.price,
                "trade_currency", t.ad.tradeCurrency, "created", t.created, "status", t.status, "deadline", t.deadline,
                "seller_message", t.ad.owner == sel ? t.ad.message : null,
                "buyer_message", t.ad.owner == t.buyer ? t.ad.message : null, "is_agent", t.ad.agent,
                "alipay_on", ali, "wechat_pay_on", we, "bankcard_on", bank,
                "buyer_credit_ratio", 100, "buyer_positive_count", t.buyer.positive,
                "seller_credit_ratio", 100, "seller_positive_count", sel.positive,
                "buyer_mobile", t.buyer.mobile, "seller_mobile", sel.mobile,
                "alipay", ali ? sel.alipay : null, "wechat_pay", we ? sel.wechat : null, "bank_card", bank ? encodedBank(sel) : null);
    }

    /** The order's bank card sends its bank code encoded (Base64), as the app decodes it. */
    private static Map<String, Object> encodedBank(User u) {
        Map<String, Object> card = new java.util.LinkedHashMap<>(u.bank);
        card.put("bank_code", java.util.Base64.getEncoder().encodeToString(
                String.valueOf(u.bank.get("bank_code")).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        return card;
    }

    private Object answer(Trade t, User v) {
        return obj("trade", tradeJson(t, v));
    }

    private void end(Trade t, String status) {
        t.status = status;
        s.unlock(t.seller, t.ad.coin, t.qty.add(t.sellerFee), true);
        t.ad.limitQty = t.ad.limitQty.add(t.qty);
    }

    void tick() {
        for (Trade t : trades) {
            if (now() > t.deadline && (t.status.equals("PENDING") || t.status.equals("TAKEN"))) {
                end(t, t.status.equals("PENDING") ? "NOT_TAKEN" : "OVERTIME_CANCELLED");
            }
        }
    }

    private Object placeOrder(Req q) {
        User u = q.u;
        Ad a = ad(q);
        if (!a.status.equals("PUBLISHING")) {
            throw fail(1204);
        }
        if (a.owner == u) {
            throw fail(1207);
        }
        BigDecimal qty = q.dec("qty");
        if (qty.compareTo(a.minQty) < 0 || qty.compareTo(a.maxQty) > 0 || qty.compareTo(a.limitQty) > 0) {
            throw fail(1206);
        }
        BigDecimal amount = q.dec("amount");
        if (qty.multiply(a.price).subtract(amount).abs().compareTo(d("0.01")) > 0) {
            throw fail(1205);
        }
        if (running(u) >= 3) {
            throw new Fail(1213, null);
        }
        if (u.positive < a.creditThreshold) {
            throw fail(1211);
        }
        if (a.isBuy && !(a.alipayOn && u.alipay != null || a.wechatOn && u.wechat != null || a.bankOn && u.bank != null)) {
            throw new Fail(1032, null);
        }
        Trade t = new Trade();
        t.id = trades.size() + 1;
        t.ad = a;
        t.buyer = a.isBuy ? a.owner : u;
        t.seller = a.isBuy ? u : a.owner;
        t.qty = qty;
        t.price = a.price;
        t.amount = qty.multiply(a.price).setScale(2, RoundingMode.HALF_UP);
        BigDecimal fee = StandInServer.scale(qty.multiply(FEE_RATE));
        t.buyerFee = a.isBuy ? fee : BigDecimal.ZERO;
        t.sellerFee = a.isBuy ? BigDecimal.ZERO : fee;
        s.lock(t.seller, a.coin, qty.add(t.sellerFee));
        a.limitQty = a.limitQty.subtract(qty);
        t.created = now();
        t.deadline = t.created + PAY_TIME;
        t.status = a.autoTaken ? "TAKEN" : "PENDING";
        t.disp = new SimpleDateFormat("yyyyMMdd").format(new Date(t.created)) + String.format("%06d", t.id);
        trades.add(t);
        return answer(t, u);
    }

    private Object release(Req q) {
        Trade t = trade(q);
        if (t.seller != q.u) {
            throw fail(1210);
        }
        s.checkPay(q.u, q.s("password"));
        if (!t.status.startsWith("PAID")) {
            throw fail(1210);
        }
        String coin = t.ad.coin;
        t.status = "RELEASED";
        s.unlock(t.seller, coin, t.qty.add(t.sellerFee), false);
        s.ledger(t.seller, "SELL", coin, t.qty, t.sellerFee);
        BigDecimal got = t.qty.subtract(t.buyerFee);
        s.add(t.buyer, coin, got);
        s.ledger(t.buyer, "BUY", coin, got, t.buyerFee);
        t.buyer.positive++;
        t.seller.positive++;
        for (User u : new User[]{t.buyer, t.seller}) {
            if (u.referrer > 0) {
                BigDecimal award = StandInServer.scale(t.buyerFee.add(t.sellerFee).multiply(d("0.2")));
                User r = s.byId(u.referrer);
                s.add(r, coin, award);
                s.ledger(r, "TRADE_AWARD", coin, award, BigDecimal.ZERO);
            }
        }
        return answer(t, q.u);
    }

    private Object cancel(Req q) {
        Trade t = trade(q);
        boolean buyer = t.buyer == q.u;
        switch (t.status) {
            case "PENDING":
                end(t, t.ad.owner == q.u && !buyer ? "SELLER_CANCELLED" : "NOT_TAKEN");
                break;
            case "TAKEN":
            case "PAID":
                if (!buyer) {
                    throw fail(1210);
                }
                end(t, t.status.equals("TAKEN") ? "TAKEN_BUYER_CANCELLED" : "PAID_BUYER_CANCELLED");
                break;
            default:
                throw fail(1210);
        }
        return answer(t, q.u);
    }

    void routes() {
        s.on("market/list", false, q -> {
            String coin = StandInServer.coin(q);
            boolean isBuy = q.b("is_buy");
            List<Map<String, Object>> l = new ArrayList<>();
            ads.stream().filter(a -> a.status.equals("PUBLISHING") && a.coin.equals(coin) && a.isBuy == isBuy
                            && (q.s("trade_currency") == null || a.tradeCurrency.equals(q.s("trade_currency"))))
                    .sorted((x, y) -> isBuy ? y.price.compareTo(x.price) : x.price.compareTo(y.price))
                    .forEach(a -> l.add(obj("crypto_currency", a.coin, "id", String.valueOf(a.id), "name", a.owner.name,
                            "trade_currency", a.tradeCurrency, "max_amount", a.maxQty.min(a.limitQty).multiply(a.price),
                            "max_qty", a.maxQty.min(a.limitQty), "min_amount", a.minQty.multiply(a.price), "min_qty", a.minQty,
                            "price", a.price, "is_buy", a.isBuy, "alipay_on", a.alipayOn, "bankcard_on", a.bankOn,
                            "wechat_pay_on", a.wechatOn, "is_online", true, "credit_ratio", 100,
                            "positive_count", a.owner.positive)));
            return obj("lists", q.page(l));
        });
        s.on("market/mine", true, q -> {
            List<Object> l = new ArrayList<>();
            for (int i = ads.size() - 1; i >= 0; i--) {
                Ad a = ads.get(i);
                if (a.owner == q.u && (q.s("crypto_currency") == null || a.coin.equals(q.s("crypto_currency")))
                        && (q.s("is_buy") == null || a.isBuy == q.b("is_buy"))
                        && (q.s("trade_currency") == null || a.tradeCurrency.equals(q.s("trade_currency")))) {
                    l.add(adJson(a, false));
                }
            }
            return obj("ads", q.page(l));
        });
        s.on("market/publish", true, q -> {
            Ad a = new Ad();
            fill(q, a);
            a.id = ads.size() + 1;
            a.owner = q.u;
            a.status = "PUBLISHING";
            a.created = now();
            ads.add(a);
            return obj("id", String.valueOf(a.id));
        });
        s.on("market/edit", true, q -> {
            Ad a = mine(q);
            if (a.status.equals("FORBIDDEN")) {
                throw fail(1203);
            }
            Ad n = new Ad();
            fill(q, n);
            n.id = a.id;
            n.owner = a.owner;
            n.status = a.status;
            n.created = a.created;
            ads.set(ads.indexOf(a), n);
            for (Trade t : trades) {
                t.ad = t.ad == a ? n : t.ad;
            }
            return null;
        });
        s.on("market/publish_restriction", true, q -> {
            String coin = StandInServer.coin(q);
            return obj("alipay_on", q.u.alipay != null, "wechat_pay_on", q.u.wechat != null, "bankcard_on", q.u.bank != null,
                    "trade_fee_rate", FEE_RATE, "balance", s.avail(q.u, coin),
                    "online_account_limit", PUBLISH_NEED,
                    "crypto_currency", coin);
        });
        s.on("market/unpublish", true, q -> {
            Ad a = mine(q);
            if (!a.status.equals("PUBLISHING")) {
                throw fail(1204);
            }
            a.status = "CANCELLED";
            return null;
        });
        s.on("market/republish", true, q -> {
            Ad a = mine(q);
            if (a.status.equals("FORBIDDEN")) {
                throw fail(1203);
            }
            if (activeAds(q.u, a.coin, a.isBuy, a) >= 5) {
                throw fail(1201);
            }
            a.status = "PUBLISHING";
            return null;
        });
        s.on("market/delete", true, q -> {
            Ad a = mine(q);
            for (Trade t : trades) {
                if (t.ad == a && RUNNING.contains(t.status)) {
                    throw fail(1210);
                }
            }
            a.status = "CANCELLED";
            ads.remove(a);
            return null;
        });
        s.on("market/get", true, q -> obj("ad", adJson(ad(q), true)));
        s.on("market/price", false, q -> {
            String coin = StandInServer.coin(q);
            return obj("crypto_currency", coin, "trade_currency", q.s("trade_currency") == null ? "CNY" : q.s("trade_currency"),
                    "price", price(coin));
        });
        s.on("market/place_order", true, this::placeOrder);
        s.on("order/get", true, q -> answer(trade(q), q.u));
        s.on("order/mine", true, q -> {
            boolean running = q.b("is_trading");
            List<Object> l = new ArrayList<>();
            for (int i = trades.size() - 1; i >= 0; i--) {
                Trade t = trades.get(i);
                if ((t.buyer == q.u || t.seller == q.u) && RUNNING.contains(t.status) == running
                        && (running || q.s("crypto_currency") == null || t.ad.coin.equals(q.s("crypto_currency")))) {
                    l.add(tradeJson(t, q.u));
                }
            }
            return obj("trades", q.page(l));
        });
        s.on("order/take", true, q -> {
            Trade t = trade(q);
            if (t.ad.owner != q.u || !t.status.equals("PENDING")) {
                throw fail(1210);
            }
            t.status = "TAKEN";
            t.deadline = now() + PAY_TIME;
            return answer(t, q.u);
        });
        s.on("order/paid", true, q -> {
            Trade t = trade(q);
            if (t.buyer != q.u || !t.status.equals("TAKEN")) {
                throw fail(1210);
            }
            t.status = "PAID";
            return answer(t, q.u);
        });
        s.on("order/release", true, this::release);
        s.on("order/cancel", true, this::cancel);
        s.on("order/dispute", true, q -> {
            Trade t = trade(q);
            if (!t.status.equals("PAID")) {
                throw fail(1210);
            }
            t.status = t.seller == q.u ? "PAID_SELLER_DISPUTED" : "PAID_BUYER_DISPUTED";
            return answer(t, q.u);
        });
    }

    void seed(User u) {
        publish(u, "BTC", false, "60500", "0.001", "1", "2");
        publish(u, "BTC", true, "59500", "0.001", "1", "2");
        publish(u, "ETH", false, "3020", "0.01", "10", "20");
        publish(u, "ETH", true, "2980", "0.01", "10", "20");
        publish(u, "OSC", false, "1.02", "10", "5000", "20000");
        publish(u, "OSC", true, "0.98", "10", "5000", "20000");
        publish(u, "LTC", false, "505", "0.1", "10", "20");
    }
}
