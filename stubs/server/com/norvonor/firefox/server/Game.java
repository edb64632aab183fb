/*
 * Part of the stand-in for the app's backend (a game's and exchange's server, not rebuilt here):
 * the fox game (foxes, their market, feeding, digging, dan, lottery, hide-and-seek rounds) and the
 * FFD_OSC exchange book. Game times are seconds, exchange order times milliseconds.
 */
package com.norvonor.firefox.server;

import com.norvonor.firefox.server.StandInServer.Req;
import com.norvonor.firefox.server.StandInServer.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.ToIntFunction;

import static com.norvonor.firefox.server.Json.obj;
import static com.norvonor.firefox.server.StandInServer.d;
import static com.norvonor.firefox.server.StandInServer.fail;
import static com.norvonor.firefox.server.StandInServer.hash;
import static com.norvonor.firefox.server.StandInServer.now;

/**
 * Runs the fox game and the FFD_OSC exchange as in-memory state held in the lists below, with ids
 * equal to list position plus one. routes registers each endpoint on the server s, and every
 * handler reads and changes these lists and moves balances through s. tick must be called from
 * outside to expire unpaid fox trades and to settle a hide round once its deadline passes. seed
 * must run before tick or any hide route, because it opens the first hide round and hide() reads
 * the last round in the list. Later rounds are opened only by settle.
 */
final class Game {
    /**
     * DRAW_PRICE is the OSC charged per lottery fox, DAILY_POOL the amount a dig reward is scaled
     * from, FEED_LIMIT the OSC a fox may be fed per day, and DAN_LIMIT the dan it may take per
     * day.
     */
    static final BigDecimal DRAW_PRICE = d("100"), DAILY_POOL = d("1000"), FEED_LIMIT = d("5");
    static final int DAN_LIMIT = 8;

    /**
     * A fox's status is one of NORAML, SELLING, MATING, TRADING or DELETED. birth holds the
     * parents' ids, and {0, 0} means no parents. day is the day number that feedToday, danToday
     * and dugToday belong to.
     */
    static final class Fox {
        int id, gen, grow, mate, dig, weight, mateCount, digCount, danToday, bGrow, bMate, bDig;
        int[] app, birth = {0, 0};
        long created, nextMate, day;
        User owner;
        BigDecimal price = BigDecimal.ZERO, feedToday = BigDecimal.ZERO, preDig = BigDecimal.ZERO, reward = BigDecimal.ZERO;
        String status = "NORAML";
        boolean dugToday;
        final List<Map<String, Object>> digLog = new ArrayList<>(), feedLog = new ArrayList<>(), danLog = new ArrayList<>();
    }

    /**
     * status goes from TAKEN to PAID, or to NOT_PAID when tick finds the deadline passed. mateId
     * is the buyer's own fox in a SELL_MATE trade, or 0. Times are in seconds.
     */
    static final class FoxTrade {
        int id, mateId;
        Fox fox;
        User buyer, seller;
        String type, status, from, to, txid = "";
        BigDecimal price;
        long created, updated, deadline;
    }

    /**
     * A zero price marks a market order. Only limit orders rest on the book with status TRADING.
     */
    static final class Order {
        int id;
        User user;
        boolean buy;
        String type, status = "TRADING";
        BigDecimal price, qty, exQty = BigDecimal.ZERO, exAmount = BigDecimal.ZERO;
        long created, updated;

        /** What is still to fill: FFD, or the OSC still to spend of a market buy (its qty is OSC). */
        BigDecimal left() {
            // Example: a market buy of 100 OSC that has spent 63 has 37 left. A limit order of 500
            // FFD with 120 filled has 380 left.
            return qty.subtract(buy && price.signum() == 0 ? exAmount : exQty);
        }
    }

    /**
     * status goes from ROBBING (no banker yet) to HIDING once rob runs, then to FINISHED at
     * settle. Each bet is {fox id, dan staked, guessed generation, user id}.
     */
    static final class Hide {
        int id, danQty, maxBet, betQty;
        User banker;
        Fox fox;
        long created, deadline, updated;
        String status = "ROBBING", random = "", hash = "";
        final List<int[]> bets = new ArrayList<>();
        final List<Object> settle = new ArrayList<>();
    }

    private final StandInServer s;
    final List<Fox> foxes = new ArrayList<>();
    final List<FoxTrade> trades = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Hide> hides = new ArrayList<>();
    final List<Map<String, Object>> draws = new ArrayList<>();

    Game(StandInServer s) {
        this.s = s;
    }

    static long sec() {
        return now() / 1000;
    }

    /** Resets a fox's daily counters on a new day. */
    private Fox day(Fox f) {
        // Whole days since the epoch in UTC. Comparing this number on each access resets the
        // counters lazily, so no daily job is needed.
        long today = now() / 86400000L;
        if (f.day != today) {
            f.day = today;
            f.feedToday = BigDecimal.ZERO;
            f.danToday = 0;
            f.dugToday = false;
        }
        return f;
    }

    private Fox born(User owner, int gen, Fox a, Fox b) {
        Fox f = new Fox();
        // Foxes are never removed from the list, only marked DELETED, so this id always equals the
        // list index plus one, which fox(), complete and json rely on.
        f.id = foxes.size() + 1;
        f.owner = owner;
        f.gen = gen;
        f.app = new int[10];
        for (int i = 0; i < 10; i++) {
            // With parents, each of the 10 genes is inherited from a random parent two times in
            // three. Otherwise it is drawn fresh: gene 1 from 1..18, gene 9 is 0 four times in
            // five or else 1..3, and every other gene is from 1..9.
            f.app[i] = a != null && s.rnd.nextInt(3) > 0 ? (s.rnd.nextBoolean() ? a : b).app[i]
                    : i == 1 ? 1 + s.rnd.nextInt(18) : i == 9 ? (s.rnd.nextInt(5) == 0 ? 1 + s.rnd.nextInt(3) : 0) : 1 + s.rnd.nextInt(9);
        }
        if (a != null) {
            f.birth = new int[]{a.id, b.id};
        }
        // The starting grow, mate and dig values are each 1..10, and the birth_ copies keep them
        // after feeding raises the live ones.
        f.bGrow = f.grow = 1 + s.rnd.nextInt(10);
        f.bMate = f.mate = 1 + s.rnd.nextInt(10);
        f.bDig = f.dig = 1 + s.rnd.nextInt(10);
        f.weight = 10;
        f.created = sec();
        // A newborn may mate at once.
        f.nextMate = f.created;
        foxes.add(f);
        return f;
    }

    private int score(Fox f) {
        // A dig's share of the pool is weighted by this score. Deleted foxes count zero, so they
        // drop out of totalScore.
        return f.status.equals("DELETED") ? 0 : f.weight + f.dig;
    }

    private int totalScore() {
        int t = 0;
        for (Fox f : foxes) {
            t += score(f);
        }
        return t;
    }

    private Map<String, Object> json(Fox f, User v, boolean family) {
        day(f);
        // day(f) runs first, so a fox not touched since an earlier day shows zeroed daily
        // counters. is_mine compares object identity with the viewer, which is false for a null
        // viewer.
        Map<String, Object> m = obj("id", f.id, "appearance", f.app, "birth", f.birth, "generation", f.gen, "grow", f.grow,
                "mate", f.mate, "dig", f.dig, "weight", f.weight, "mate_count", f.mateCount, "next_mate_time", f.nextMate,
                "dig_count", f.digCount, "feed_dan_today", f.danToday, "birth_grow", f.bGrow, "birth_mate", f.bMate,
                "birth_dig", f.bDig, "feed_today", f.feedToday, "price", f.price, "pre_dig_qty", f.preDig,
                "dig_score", score(f), "total_reward", f.reward,
                "total_reward_pool", DAILY_POOL, "total_score_pool", totalScore(), "status", f.status,
                "bound_address", f.owner.oscBound, "feed_address", hash("feed/" + f.id).substring(0, 34),
                "created", f.created, "is_mine", f.owner == v);
        // The parents' appearances are looked up by id minus one, which works because ids are list
        // positions.
        if (family && f.birth[0] > 0) {
            m.put("left_appearance", foxes.get(f.birth[0] - 1).app);
            m.put("right_appearance", foxes.get(f.birth[1] - 1).app);
        }
        return m;
    }

    private Fox fox(String id) {
        try {
            // A non-numeric id throws NumberFormatException, and an id out of range throws
            // IndexOutOfBoundsException; both are RuntimeExceptions and end in 1604, as does a
            // DELETED fox.
            Fox f = foxes.get(Integer.parseInt(id) - 1);
            if (!f.status.equals("DELETED")) {
                return day(f);
            }
        } catch (RuntimeException e) {
            // no such fox
        }
        throw fail(1604);
    }

    private Fox mine(Req q, String id) {
        Fox f = fox(id);
        if (f.owner != q.u) {
            throw fail(1604);
        }
        return f;
    }

    /**
     * Only a NORAML fox may be listed, fed for hiding or burned. A listed fox gives 1601 or 1602,
     * and one held in a trade gives 1606.
     */
    private Fox idle(Req q, String id) {
        Fox f = mine(q, id);
        if (f.status.equals("SELLING")) {
            throw fail(1601);
        }
        if (f.status.equals("MATING")) {
            throw fail(1602);
        }
        if (!f.status.equals("NORAML")) {
            throw fail(1606);
        }
        return f;
    }

    /** Sorts, filters and pages foxes into {list, total}. */
    private Object list(Req q, List<Fox> l) {
        // A missing order matches no prefix and keeps the default sort of highest id first.
        String order = String.valueOf(q.s("order"));
        if (order.equals("GENERATION_FIXED")) {
            int g = q.i("generation", 0);
            // l is changed in place by this filter and by the sort below, so every caller passes a
            // fresh list.
            l.removeIf(f -> f.gen != g);
        }
        Comparator<Fox> c = Comparator.comparingInt((ToIntFunction<Fox>) f -> -f.id);
        if (order.startsWith("PRICE")) {
            c = Comparator.comparing(f -> f.price);
        } else if (order.startsWith("REWARD")) {
            c = Comparator.comparing(f -> f.reward);
        } else if (order.startsWith("WEIGHT")) {
            c = Comparator.comparingInt(f -> f.weight);
        } else if (order.startsWith("GENERATION")) {
            c = Comparator.comparingInt(f -> f.gen);
        }
        // Any order name ending in _DESC reverses the chosen comparator. For example, PRICE_DESC
        // puts the dearest fox first.
        l.sort(order.endsWith("_DESC") ? c.reversed() : c);
        List<Object> out = new ArrayList<>();
        for (Fox f : q.page(l)) {
            out.add(json(f, q.u, false));
        }
        // total counts every fox after filtering, not just the returned page.
        return obj("list", out, "total", l.size());
    }

    private List<Fox> owned(User u, String status) {
        List<Fox> l = new ArrayList<>();
        for (Fox f : foxes) {
            // A null status means every fox the user owns that is not DELETED.
            if (f.owner == u && (status == null ? !f.status.equals("DELETED") : f.status.equals(status))) {
                l.add(day(f));
            }
        }
        return l;
    }

    private static String status(String sellType) {
        return "SELL_PROPERTY".equals(sellType) ? "SELLING" : "SELL_MATE".equals(sellType) ? "MATING" : null;
    }

    private void putUp(Req q, String status) {
        Fox f = idle(q, q.req("id"));
        BigDecimal price = q.dec("price");
        if (price.signum() <= 0) {
            throw fail(2);
        }
        // A fox offered for mating must itself be past its mating cooldown.
        if (status.equals("MATING") && f.nextMate > sec()) {
            throw fail(1603);
        }
        f.status = status;
        f.price = price;
    }

    private FoxTrade open(Req q, Fox f, String type, Fox myFox) {
        // A fox already TRADING fails here with 1605, so only one buyer can hold a listed fox at a
        // time.
        if (!f.status.equals(type.equals("SELL_MATE") ? "MATING" : "SELLING")) {
            throw fail(1605);
        }
        if (f.owner == q.u) {
            throw fail(1607);
        }
        // The buyer's own partner fox must be idle and past its cooldown.
        if (myFox != null && (!myFox.status.equals("NORAML") || myFox.nextMate > sec())) {
            throw fail(1603);
        }
        // A buyer may hold only one unpaid TAKEN trade at a time.
        for (FoxTrade t : trades) {
            if (t.buyer == q.u && t.status.equals("TAKEN")) {
                throw fail(1608);
            }
        }
        FoxTrade t = new FoxTrade();
        t.id = trades.size() + 1;
        t.fox = f;
        t.mateId = myFox == null ? 0 : myFox.id;
        t.buyer = q.u;
        t.seller = f.owner;
        t.type = type;
        t.price = f.price;
        t.status = "TAKEN";
        // The payment runs from the buyer's bound OSC address to the seller's, falling back to an
        // address the server makes for each.
        t.from = q.u.oscBound != null ? q.u.oscBound : s.address(q.u, "OSC");
        t.to = f.owner.oscBound != null ? f.owner.oscBound : s.address(f.owner, "OSC");
        t.created = t.updated = sec();
        // The buyer has 1800 seconds (30 minutes) to pay before tick turns the trade NOT_PAID and
        // relists the fox.
        t.deadline = t.created + 1800;
        f.status = "TRADING";
        trades.add(t);
        return t;
    }

    private void complete(FoxTrade t) {
        t.status = "PAID";
        t.updated = sec();
        t.txid = hash("tx/" + t.id + "/" + t.updated);
        Fox f = t.fox;
        // A property sale hands the fox to the buyer and clears its listing.
        if (t.type.equals("SELL_PROPERTY")) {
            f.owner = t.buyer;
            f.status = "NORAML";
            f.price = BigDecimal.ZERO;
        } else {
            Fox m = foxes.get(t.mateId - 1);
            // A mating gives the buyer a new fox one generation above the older parent, built from
            // the seller's fox and the buyer's fox. For example, parents of generation 0 and 2
            // give generation 3.
            born(t.buyer, Math.max(f.gen, m.gen) + 1, f, m);
            for (Fox p : new Fox[]{f, m}) {
                p.mateCount++;
                // The cooldown grows with generation: 3600 × (1 + gen) seconds. That is one hour
                // for generation 0 and three hours for generation 2.
                p.nextMate = sec() + 3600L * (1 + p.gen);
            }
            // The seller's fox goes back on the mating market at the same price, though its own
            // cooldown now runs.
            f.status = "MATING";
        }
    }

    private Object pay(FoxTrade t) {
        return obj("price", t.price, "from", t.from, "to", t.to, "id", String.valueOf(t.id), "deadline", t.deadline);
    }

    private Object byBalance(Req q, FoxTrade t) {
        // Paying from balance moves the price from buyer to seller inside the server and completes
        // the trade at once, unlike the TAKEN-then-mark_paid path.
        s.add(q.u, "OSC", t.price.negate());
        s.ledger(q.u, "BUY", "OSC", t.price, BigDecimal.ZERO);
        s.add(t.seller, "OSC", t.price);
        s.ledger(t.seller, "SELL", "OSC", t.price, BigDecimal.ZERO);
        complete(t);
        return pay(t);
    }

    private Object log(Req q, List<Map<String, Object>> log) {
        List<Map<String, Object>> l = new ArrayList<>(log);
        // A reversed copy lists the newest entries first without reordering the fox's own log.
        java.util.Collections.reverse(l);
        return obj("list", q.page(l));
    }

    private Map<String, Object> entry(Fox f, Object... kv) {
        Map<String, Object> m = obj(kv);
        m.put("created", sec());
        // txid mixes the time and a random int, so two entries made within the same millisecond
        // still differ. hash is then derived from created and txid.
        m.put("txid", hash("log/" + f.id + "/" + now() + "/" + s.rnd.nextInt()));
        m.put("hash", hash(m.get("created") + String.valueOf(m.get("txid"))));
        return m;
    }

    void tick() {
        for (FoxTrade t : trades) {
            // An expired trade returns the fox to the market it came from, so the seller does not
            // need to relist it.
            if (t.status.equals("TAKEN") && sec() > t.deadline) {
                t.status = "NOT_PAID";
                t.updated = sec();
                t.fox.status = t.type.equals("SELL_MATE") ? "MATING" : "SELLING";
            }
        }
        // Settlement happens only here, so a round past its deadline stays HIDING until tick next
        // runs.
        Hide h = hide();
        if (h.status.equals("HIDING") && sec() >= h.deadline) {
            settle(h);
        }
    }

    // ---------------------------------------------------------------- hide and seek

    Hide hide() {
        // This throws when no round exists yet. The first round comes from seed.
        return hides.get(hides.size() - 1);
    }

    private void newRound() {
        Hide h = new Hide();
        h.id = hides.size() + 1;
        h.created = h.updated = sec();
        hides.add(h);
    }

    private void rob(Hide h, User u, Fox f, int dan) {
        h.banker = u;
        h.fox = f;
        h.danQty = h.maxBet = dan;
        h.status = "HIDING";
        h.created = h.updated = sec();
        h.deadline = h.created + 3600;
        // hash commits to the secret random, the hidden fox's id and its generation before any
        // bet. random is shown only once the round is in history, so bettors can check the hash
        // afterward.
        h.random = Long.toHexString(s.rnd.nextLong());
        h.hash = hash(h.random + ":" + f.id + ":" + f.gen);
    }

    private void settle(Hide h) {
        int win = 0, lost = 0, paid = 0;
        // Bets that guessed the hidden fox's generation win. Example: the banker stakes 50; A bets
        // 10 and B bets 20 correctly, C bets 15 wrongly; so win = 30 and lost = 15.
        for (int[] b : h.bets) {
            if (b[2] == h.fox.gen) {
                win += b[1];
            } else {
                lost += b[1];
            }
        }
        for (int[] b : h.bets) {
            if (b[2] == h.fox.gen) {
                // Integer division floors each winner's part of the banker's stake. Continuing the
                // example, A gets 50×10/30 = 16 and B gets 50×20/30 = 33, so paid = 49; A receives
                // 26 and B receives 53, stakes included. With no winners this line never runs, so
                // there is no division by zero.
                int share = h.danQty * b[1] / win;
                paid += share;
                s.add(s.byId(b[3]), "FFD", new BigDecimal(b[1] + share));
                Fox f = foxes.get(b[0] - 1);
                // Each winning fox gains one point each of grow, mate and dig.
                f.grow++;
                f.mate++;
                f.dig++;
                h.settle.add(new Object[]{b[0], 1, 1, 1, b[1] + share, hash(h.random + ":" + b[0])});
            }
        }
        // The banker keeps the floored remainder plus all losing stakes. In the example that is 50
        // − 49 + 15 = 16, so the 95 dan staked are all paid back out.
        s.add(h.banker, "FFD", new BigDecimal(h.danQty - paid + lost));
        h.status = "FINISHED";
        h.updated = sec();
        // A new ROBBING round follows at once, so hide() always has a current round.
        newRound();
    }

    private Map<String, Object> json(Hide h, User v, boolean history) {
        List<Object> bets = new ArrayList<>();
        for (int[] b : h.bets) {
            // The bettor's user id (b[3]) is left out of what clients see.
            bets.add(new int[]{b[0], b[1], b[2]});
        }
        // While a round is running, only the banker learns which fox is hidden. Every finished
        // round shows it.
        boolean open = history || h.banker == v;
        List<Object> settle = new ArrayList<>();
        for (Object o : h.settle) {
            settle.add(java.util.Arrays.asList((Object[]) o));
        }
        return obj("hide_id", h.id, "hide_fire_fox_id", h.fox != null && open ? h.fox.id : 0, "hide_dan_qty", h.danQty,
                "bet_dan_qty", h.betQty, "max_bet_dan_qty", h.maxBet, "created", h.created, "deadline", h.deadline,
                "updated", h.updated, "hash", h.hash, "random", history ? h.random : "", "bet_list", bets,
                "is_banker", history ? null : h.banker == v && v != null, "status", history ? null : h.status,
                "settle_list", history ? settle : null);
    }

    private Fox fed(Req q, String id) {
        Fox f = idle(q, id);
        if (f.feedToday.signum() == 0) {
            throw fail(1619);
        }
        return f;
    }

    // ---------------------------------------------------------------- exchange

    private static String symbol(Req q) {
        if (!"FFD_OSC".equals(q.s("symbol"))) {
            throw fail(2);
        }
        return "FFD_OSC";
    }

    private Order order(User u, boolean buy, boolean limit, BigDecimal qty, BigDecimal price) {
        // Market orders carry no price, so only limit orders need one above zero.
        if (qty.signum() <= 0 || (limit && price.signum() <= 0)) {
            throw fail(2);
        }
        Order o = new Order();
        o.id = orders.size() + 1;
        o.user = u;
        o.buy = buy;
        o.type = (limit ? "LIMIT_" : "MARKET_") + (buy ? "BUY" : "SELL");
        o.qty = qty;
        o.price = limit ? price : BigDecimal.ZERO;
        o.created = o.updated = now();
        // A limit buy reserves quantity × price in OSC, and a limit sell reserves the FFD. A
        // market order reserves nothing: it only checks the free balance, which is OSC for a buy
        // because its quantity is OSC, and match then debits as it fills.
        if (limit) {
            s.lock(u, buy ? "OSC" : "FFD", buy ? qty.multiply(price) : qty);
        } else if (s.avail(u, buy ? "OSC" : "FFD").compareTo(qty) < 0) {
            throw fail(1104);
        }
        match(o, limit);
        // A limit order is kept even when fully filled. A market order that filled nothing is
        // rejected and not recorded; one that filled partly is closed as TRADED and its remainder
        // dropped, so market orders never rest on the book.
        if (limit) {
            orders.add(o);
        } else if (o.exQty.signum() == 0) {
            throw fail(1104);
        } else {
            o.status = "TRADED";
            orders.add(o);
        }
        return o;
    }

    private void match(Order o, boolean limit) {
        List<Order> book = new ArrayList<>();
        for (Order m : orders) {
            // Only resting limit orders of the other side can be matched.
            if (m.buy != o.buy && m.status.equals("TRADING") && m.price.signum() > 0) {
                book.add(m);
            }
        }
        // A buy takes the cheapest ask first and a sell takes the highest bid first.
        book.sort(o.buy ? Comparator.comparing((Order m) -> m.price) : Comparator.comparing((Order m) -> m.price).reversed());
        for (Order m : book) {
            BigDecimal px = m.price;
            // Matching stops when the incoming order is filled, or when its limit no longer
            // crosses the resting price. Every fill is at the resting order's price.
            if (o.left().signum() == 0 || limit && (o.buy ? o.price.compareTo(px) < 0 : o.price.compareTo(px) > 0)) {
                break;
            }
            // a market buy takes the FFD its OSC left pays for at this ask, floored so it never overspends
            BigDecimal fill = (!limit && o.buy ? o.left().divide(px, 8, RoundingMode.DOWN) : o.left()).min(m.left());
            Order buy = o.buy ? o : m, sell = o.buy ? m : o;
            if (!limit && o.buy) {
                // Example: 100 OSC to spend meets an ask of 30 at 2.10, filling 30 for 63 OSC and
                // leaving 37. At an ask of 2.20, 37/2.20 floors to 16.81818181, costing
                // 36.999999982 and leaving 0.000000018. That remainder floors to a zero fill, and
                // the loop ends here.
                if (fill.signum() == 0) {
                    break;
                }
                // Market orders hold no reserve, so their side is debited directly as each fill
                // happens.
                s.add(o.user, "OSC", fill.multiply(px).negate());
            } else if (!limit) {
                s.add(o.user, "FFD", fill.negate());
            }
            BigDecimal value = fill.multiply(px);
            // A limit buyer reserved at its own price but pays the resting price. Example: a bid
            // at 2.30 filling 100 against an ask at 2.10 calls unlock for 230 and credits back 230
            // − 210 = 20 OSC.
            if (buy.price.signum() > 0) {
                s.unlock(buy.user, "OSC", fill.multiply(buy.price), false);
                s.add(buy.user, "OSC", fill.multiply(buy.price).subtract(value));
            }
            if (sell.price.signum() > 0) {
                s.unlock(sell.user, "FFD", fill, false);
            }
            s.add(buy.user, "FFD", fill);
            s.add(sell.user, "OSC", value);
            // Both orders count the same fill and value. Either one becomes TRADED only when its
            // left() reaches exactly zero.
            for (Order x : new Order[]{o, m}) {
                x.exQty = x.exQty.add(fill);
                x.exAmount = x.exAmount.add(value);
                x.updated = now();
                if (x.left().signum() == 0) {
                    x.status = "TRADED";
                }
            }
        }
    }

    private List<Object> depth(boolean buy, int n) {
        // Bids are listed highest price first and asks lowest first, and orders at the same price
        // are summed into one level. Only the first n levels are returned.
        TreeMap<BigDecimal, BigDecimal> m = new TreeMap<>(buy ? Comparator.<BigDecimal>reverseOrder() : Comparator.<BigDecimal>naturalOrder());
        for (Order o : orders) {
            if (o.buy == buy && o.status.equals("TRADING")) {
                m.merge(o.price, o.left(), BigDecimal::add);
            }
        }
        List<Object> l = new ArrayList<>();
        for (Map.Entry<BigDecimal, BigDecimal> e : m.entrySet()) {
            if (l.size() < n) {
                l.add(java.util.Arrays.asList(e.getKey(), e.getValue()));
            }
        }
        return l;
    }

    // ---------------------------------------------------------------- routes

    void routes() {
        // q.seg[2] and q.seg[3] are the path segments matched by each *.
        s.on("fox/activate", true, q -> {
            User u = q.u;
            if (u.oscBound == null) {
                return obj("active_status", "ADDRESS_NOT_BOUND");
            }
            if (!u.active) {
                return obj("active_status", "ADDRESS_NOT_ACTIVE", "active_amount", StandInServer.ACTIVE_AMOUNT);
            }
            return obj("active_status", "ACTIVE", "message", "Round " + hide().id + " of hide and seek is on.",
                    "active_detail", obj("from", u.oscBound, "to", hash("system").substring(0, 34), "value", StandInServer.ACTIVE_AMOUNT));
        });
        // The activation amount is charged only on the first call, and a starter generation-0 fox
        // is given only to a user who owns no live fox.
        s.on("fox/activate_fox", true, q -> {
            if (q.u.oscBound == null) {
                throw fail(2);
            }
            if (!q.u.active) {
                s.add(q.u, "OSC", StandInServer.ACTIVE_AMOUNT.negate());
                q.u.active = true;
            }
            if (owned(q.u, null).isEmpty()) {
                born(q.u, 0, null, null);
            }
            return null;
        });
        s.on("fox/mine", true, q -> list(q, owned(q.u, status(q.s("sell_type")))));
        s.on("fox/market/list", false, q -> {
            String st = status(q.s("sell_type"));
            List<Fox> l = new ArrayList<>();
            for (Fox f : foxes) {
                // With no sell_type, both the sale and the mating market are listed.
                if (st == null ? f.status.equals("SELLING") || f.status.equals("MATING") : f.status.equals(st)) {
                    l.add(day(f));
                }
            }
            return list(q, l);
        });
        s.on("fox/sell", true, q -> {
            putUp(q, "SELLING");
            return null;
        });
        s.on("fox/mate", true, q -> {
            putUp(q, "MATING");
            return null;
        });
        s.on("fox/cancel/*", true, q -> {
            Fox f = mine(q, q.seg[2]);
            // A fox held by an unpaid buyer cannot be withdrawn until the trade is paid or
            // expires.
            if (f.status.equals("TRADING")) {
                throw fail(1606);
            }
            if (!f.status.equals("SELLING") && !f.status.equals("MATING")) {
                throw fail(1605);
            }
            f.status = "NORAML";
            f.price = BigDecimal.ZERO;
            return null;
        });
        s.on("fox/buy/*", true, q -> pay(open(q, fox(q.seg[2]), "SELL_PROPERTY", null)));
        s.on("fox/mate/*/*", true, q -> pay(open(q, fox(q.seg[2]), "SELL_MATE", mine(q, q.seg[3]))));
        s.on("fox/balance_buy/*", true, q -> {
            Fox f = fox(q.seg[2]);
            // The balance check applies only when the fox is listed for this kind of trade.
            // Otherwise open rejects it with 1605, so a short balance shows as 1104 before open's
            // other checks.
            if (f.status.equals("SELLING") && s.avail(q.u, "OSC").compareTo(f.price) < 0) {
                throw fail(1104);
            }
            return byBalance(q, open(q, f, "SELL_PROPERTY", null));
        });
        s.on("fox/balance_mate/*/*", true, q -> {
            Fox f = fox(q.seg[2]);
            if (f.status.equals("MATING") && s.avail(q.u, "OSC").compareTo(f.price) < 0) {
                throw fail(1104);
            }
            return byBalance(q, open(q, f, "SELL_MATE", mine(q, q.seg[3])));
        });
        s.on("fox/mark_paid/*", true, q -> {
            for (FoxTrade t : trades) {
                // Marking paid completes the trade without moving any balance, because payment
                // goes between the from and to addresses outside the server. Only the buyer can do
                // it, and only while the trade is TAKEN; an expired or paid trade gives 1615.
                if (String.valueOf(t.id).equals(q.seg[2]) && t.buyer == q.u) {
                    if (!t.status.equals("TAKEN")) {
                        throw fail(1615);
                    }
                    complete(t);
                    return null;
                }
            }
            throw fail(1605);
        });
        s.on("fox/dig/*", true, q -> {
            Fox f = mine(q, q.seg[2]);
            if (f.feedToday.signum() == 0) {
                throw fail(1609);
            }
            if (f.dugToday) {
                throw fail(1610);
            }
            if (score(f) == 0) {
                throw fail(1612);
            }
            // reward = pool × score / total score, floored to 6 places, then halved and floored
            // again. Example: score 30 of a total 300 gives 100.000000, then 50.000000 OSC. A
            // listed fox may still dig, since only ownership is checked.
            BigDecimal reward = DAILY_POOL.multiply(new BigDecimal(score(f))).divide(new BigDecimal(totalScore()), 6, RoundingMode.DOWN)
                    .divide(new BigDecimal(2), 6, RoundingMode.DOWN);
            f.dugToday = true;
            f.digCount++;
            f.preDig = reward;
            f.reward = f.reward.add(reward);
            s.add(q.u, "OSC", reward);
            s.ledger(q.u, "DRAW_AWARD", "OSC", reward, BigDecimal.ZERO);
            f.digLog.add(obj("reward", reward, "created", sec()));
            return obj("reward", reward);
        });
        s.on("fox/detail/*", false, q -> json(fox(q.seg[2]), q.u, true));
        s.on("fox/draw_lottery", true, q -> obj("is_open", true, "value", DRAW_PRICE));
        s.on("fox/draw_fox", true, q -> {
            s.add(q.u, "OSC", DRAW_PRICE.negate());
            s.ledger(q.u, "DRAW_FOX", "OSC", DRAW_PRICE, BigDecimal.ZERO);
            Fox f = born(q.u, 0, null, null);
            draws.add(obj("user", q.u.id, "id", String.valueOf(f.id), "appearance", f.app, "created", f.created,
                    "birth_grow", f.bGrow, "birth_mate", f.bMate, "birth_dig", f.bDig, "generation", f.gen,
                    "hash", hash("draw/" + f.id + "/" + f.created)));
            return obj("id", f.id);
        });
        s.on("fox/mine_draw", true, q -> {
            List<Map<String, Object>> l = StandInServer.newestFirst(draws, null, null);
            // Only the caller's own draws are kept.
            l.removeIf(m -> !m.get("user").equals(q.u.id));
            return obj("list", q.page(l));
        });
        // These logs are read for any live fox, not only the caller's.
        s.on("fox/log/dig", true, q -> log(q, fox(q.req("id")).digLog));
        s.on("fox/log/feed", true, q -> log(q, fox(q.req("id")).feedLog));
        s.on("fox/log/dan", true, q -> log(q, fox(q.req("id")).danLog));
        s.on("fox/mine_mate", true, q -> {
            List<Fox> l = owned(q.u, "NORAML");
            // Only idle foxes past their cooldown can be offered as partners.
            l.removeIf(f -> f.nextMate > sec());
            return list(q, l);
        });
        s.on("fox/trade/list", true, q -> {
            List<Object> l = new ArrayList<>();
            for (int i = trades.size() - 1; i >= 0; i--) {
                FoxTrade t = trades.get(i);
                if ((t.buyer == q.u || t.seller == q.u) && (q.s("sell_type") == null || t.type.equals(q.s("sell_type")))) {
                    l.add(obj("id", t.id, "sell_fire_fox_id", t.fox.id, "buy_mate_id", t.mateId, "is_buy", t.buyer == q.u,
                            "price", t.price, "created", t.created, "updated", t.updated, "deadline", t.deadline,
                            "type", t.type, "status", t.status, "from", t.from, "to", t.to, "txid", t.txid));
                }
            }
            return obj("list", q.page(l));
        });
        s.on("fox/mine_dan", true, q -> list(q, owned(q.u, "NORAML")));
        s.on("fox/hua_dan", true, q -> {
            List<Fox> l = new ArrayList<>();
            // Every id is checked before any fox is deleted, so one bad id rejects the whole batch
            // with nothing deleted.
            for (String id : q.req("ids").split(",")) {
                l.add(idle(q, id.trim()));
            }
            for (Fox f : l) {
                f.status = "DELETED";
                // Each burned fox yields 1 + grow/10 dan, using integer division. Grow 7 gives 1,
                // and grow 23 gives 3.
                s.add(q.u, "FFD", new BigDecimal(1 + f.grow / 10));
            }
            return null;
        });
        s.on("fox/feed_dan", true, q -> {
            Fox f = mine(q, q.req("id"));
            int qty = q.i("qty", 0);
            if (qty <= 0) {
                throw fail(2);
            }
            // Example: with 5 dan fed today, asking for 4 more makes 9, which is over the limit of
            // 8 and is refused. Each dan adds one point each of grow, mate and dig.
            if (f.danToday + qty > DAN_LIMIT) {
                throw fail(1617);
            }
            s.add(q.u, "FFD", new BigDecimal(-qty));
            f.danToday += qty;
            f.grow += qty;
            f.mate += qty;
            f.dig += qty;
            f.danLog.add(entry(f, "dan", qty, "grow", qty, "mate", qty, "dig", qty));
            return null;
        });
        s.on("fox/balance_feed", true, q -> {
            Fox f = mine(q, q.req("id"));
            BigDecimal qty = q.dec("qty");
            if (qty.signum() <= 0) {
                throw fail(2);
            }
            // The OSC cap is per fox per day. 4.5 already fed plus 1 more would pass 5.
            if (f.feedToday.add(qty).compareTo(FEED_LIMIT) > 0) {
                throw fail(1618);
            }
            s.add(q.u, "OSC", qty.negate());
            s.ledger(q.u, "INTERNAL_WITHDRAW", "OSC", qty, BigDecimal.ZERO);
            // Weight gain is qty × grow truncated toward zero. For example, 1.5 OSC at grow 7
            // gives 10, not 10.5.
            int w = qty.multiply(new BigDecimal(f.grow)).intValue();
            f.feedToday = f.feedToday.add(qty);
            f.weight += w;
            f.feedLog.add(entry(f, "feed", qty, "grow", 0, "mate", 0, "dig", 0, "weight", w));
            return null;
        });
        s.on("fox/hide_info", true, q -> json(hide(), q.u, false));
        s.on("fox/mine_hide", true, q -> list(q, owned(q.u, "NORAML")));
        s.on("fox/hide_list", true, q -> {
            List<Object> l = new ArrayList<>();
            for (int i = hides.size() - 1; i >= 0; i--) {
                if (hides.get(i).status.equals("FINISHED")) {
                    l.add(json(hides.get(i), q.u, true));
                }
            }
            return obj("list", q.page(l));
        });
        s.on("fox/rob_hide", true, q -> {
            Hide h = hide();
            // A fox can take the banker's seat only while nobody holds it. The fox must be idle
            // and fed today, and the stake becomes both the pot and the betting cap.
            if (!h.status.equals("ROBBING")) {
                throw fail(1621);
            }
            Fox f = fed(q, q.req("fire_fox_id"));
            int dan = q.i("dan_qty", 0);
            if (dan <= 0) {
                throw fail(2);
            }
            s.add(q.u, "FFD", new BigDecimal(-dan));
            rob(h, q.u, f, dan);
            return null;
        });
        s.on("fox/bet_hide", true, q -> {
            Hide h = hide();
            // The bet must name the current round, and betting opens only once a banker is hiding
            // a fox.
            if (q.i("hide_id", 0) != h.id) {
                throw fail(1622);
            }
            if (h.status.equals("ROBBING")) {
                throw fail(1620);
            }
            if (h.banker == q.u) {
                throw fail(1607);
            }
            Fox f = fed(q, q.req("fire_fox_id"));
            int dan = q.i("dan_qty", 0), gen = q.i("generation", -1);
            // Each fox may bet once per round.
            for (int[] b : h.bets) {
                if (b[0] == f.id) {
                    throw fail(2);
                }
            }
            if (dan <= 0 || gen < 0) {
                throw fail(2);
            }
            // Total bets may not exceed the banker's stake. With a stake of 50 and 45 already bet,
            // a bet of 6 is refused.
            if (h.betQty + dan > h.maxBet) {
                throw fail(1616);
            }
            s.add(q.u, "FFD", new BigDecimal(-dan));
            h.bets.add(new int[]{f.id, dan, gen, q.u.id});
            h.betQty += dan;
            h.updated = sec();
            return null;
        });
        s.on("exchange/limit_order", true, q -> {
            symbol(q);
            s.checkPay(q.u, q.s("password"));
            return obj("id", order(q.u, q.b("is_buy"), true, q.dec("quantity"), q.dec("price")).id);
        });
        s.on("exchange/market_order", true, q -> {
            symbol(q);
            s.checkPay(q.u, q.s("password"));
            return obj("id", order(q.u, q.b("is_buy"), false, q.dec("quantity"), null).id);
        });
        s.on("exchange/depth", false, q -> {
            symbol(q);
            int n = q.i("depth", 5);
            return obj("depths", obj("bids", depth(true, n), "asks", depth(false, n)));
        });
        s.on("exchange/my_order", true, q -> {
            symbol(q);
            // status TRADING lists open orders. Any other value, including none, lists the filled
            // and canceled ones.
            boolean trading = "TRADING".equals(q.s("status"));
            List<Object> l = new ArrayList<>();
            for (int i = orders.size() - 1; i >= 0; i--) {
                Order o = orders.get(i);
                if (o.user == q.u && o.status.equals("TRADING") == trading) {
                    l.add(obj("id", o.id, "order_type", o.type, "limit_qty", o.qty, "price", o.price,
                            "limit_amount", o.qty.multiply(o.price), "excuted_qty", o.exQty, "excuted_amount", o.exAmount,
                            "created", o.created, "updated", o.updated, "status", o.status));
                }
            }
            return obj("orders", q.page(l), "total", l.size());
        });
        s.on("exchange/cancel_order", true, q -> {
            symbol(q);
            int id = q.i("id", -1);
            for (Order o : orders) {
                if (o.id == id && o.user == q.u && o.status.equals("TRADING")) {
                    o.status = "CANCELED";
                    o.updated = now();
                    // Only the unfilled part is released from the reserve: left × price in OSC for
                    // a buy, or the remaining FFD for a sell.
                    s.unlock(o.user, o.buy ? "OSC" : "FFD", o.buy ? o.left().multiply(o.price) : o.left(), true);
                    return null;
                }
            }
            throw fail(2);
        });
    }

    void seed(User u) {
        // Six foxes of generations 0, 1, 2, 0, 1, 2, all fed today, with weights 10 to 35. Two are
        // for sale at 50 and 75, two are offered for mating at 40 and 50, and two stay idle.
        for (int i = 0; i < 6; i++) {
            Fox f = born(u, i % 3, null, null);
            f.feedToday = BigDecimal.ONE;
            // Setting day to today keeps day() from clearing the feed that was just set.
            f.day = now() / 86400000L;
            f.weight += 5 * i;
            if (i < 2) {
                f.status = "SELLING";
                f.price = new BigDecimal(50 + 25 * i);
            } else if (i < 4) {
                f.status = "MATING";
                f.price = new BigDecimal(20 + 10 * i);
            }
        }
        // The child takes the third and fourth foxes in the list as parents. When the list starts
        // empty, those are the two seeded MATING foxes.
        Fox child = born(u, 3, foxes.get(2), foxes.get(3));
        child.feedToday = BigDecimal.ONE;
        child.day = now() / 86400000L;
        // The first round is opened here, and the child is hidden at once with 50 dan from the
        // seeding user.
        newRound();
        s.add(u, "FFD", new BigDecimal(-50));
        rob(hide(), u, child, 50);
        // The asks at 2.10 and 2.20 and the bids at 1.90 and 1.80 do not cross, so all four rest
        // on the book.
        order(u, false, true, d("500"), d("2.10"));
        order(u, false, true, d("800"), d("2.20"));
        order(u, true, true, d("500"), d("1.90"));
        order(u, true, true, d("1000"), d("1.80"));
    }
}
