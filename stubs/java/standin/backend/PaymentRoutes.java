// Stand-in for the game maker's backend: the payment server (shop items, Google Play gateway, Alipay/WeChat orders, QR codes, anti-addiction, approval).
package standin.backend;

import com.android.billingclient.api.BillingClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Paths under /pay/ (the gateway's) and /payment/ (QR codes) on pay.{root}. Amounts are kept in CNY,
 * the currency the anti-addiction limits count in.
 */
public final class PaymentRoutes {
    /** The payment state of one server run. */
    public static final class State {
        /** The shop, as /pay/hub/get_user_limit lists it; prices by ISO 4217 code. */
        public final List<JSONObject> items = new ArrayList<>();
        /** Accounts that may not buy now. */
        public final Set<String> limitedAccounts = ConcurrentHashMap.newKeySet();
        /** Delivered store purchases: purchase token to account. */
        final Map<String, String> delivered = new ConcurrentHashMap<>();
        /** Orders by serial number: {channel, u_id, item_id, amount, paid}. */
        final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
        /** Payments of each account: {time in ms, CNY amount}. */
        final Map<String, List<double[]>> spent = new ConcurrentHashMap<>();

        State() {
            items.add(item(1001, "60 Gems", 1, 1, 60, 0.99, 6));
            items.add(item(1002, "Monthly Card", 2, 2, 300, 4.99, 30));
            items.add(item(1003, "Supply Pack", 11, 1, 980, 9.99, 68));
            items.add(item(1004, "Treasure Vault", 3, 1, 300000, 2999.99, 19998));
        }
    }

    public static State state(Backend backend) {
        return backend.state("payment", State::new);
    }

    /** The payer pays order sn (scans its QR code and pays); true if there was such an unpaid order. */
    public static boolean pay(Backend backend, String sn) throws Exception {
        State state = state(backend);
        JSONObject order = state.orders.get(sn);
        if (order == null || order.optBoolean("paid")) return false;
        synchronized (order) {
            order.put("paid", true);
            order.notifyAll();
        }
        spend(state, order.optString("u_id"), order.optDouble("amount"));
        return true;
    }

    static void register(Backend backend) {
        Backend.Route route = call -> {
            State state = state(backend);
            Map<String, String> p = call.params();
            String path = call.path();
            if (path.equals("/pay/hub/get_user_limit")) {
                JSONObject data = new JSONObject().put("items", new JSONArray(state.items));
                if ("1".equals(p.get("with_limit"))) data.put("limitation", state.limitedAccounts.contains(p.get("iggid")) ? 1 : 0);
                call.ok(data);
            } else if (path.equals("/pay/gateway/android/app/notify")) {
                JSONObject purchase = new JSONObject(p.get("purchase"));
                String iggId = new JSONObject(p.get("payload")).optString("iggid");
                JSONObject item = find(state, purchase.optString("productId"));
                if (item == null || !BillingClient.signature(p.get("purchase")).equals(p.get("signature"))) {
                    call.fail(item == null ? 4004 : 4001, item == null ? "unknown product" : "purchase not signed by the store");
                    return;
                }
                if (state.delivered.putIfAbsent(purchase.optString("purchaseToken"), iggId) == null) {
                    spend(state, iggId, price(item, "CNY"));
                }
                call.ok(new JSONObject().put("state", "delivered").put("iggid", state.delivered.get(purchase.optString("purchaseToken"))));
            } else if (path.endsWith("/qrpay/state")) {
                JSONObject order = state.orders.get(p.get("sn"));
                if (order == null || !path.startsWith("/payment/" + order.optString("channel") + "/")) {
                    call.fail(4004, "unknown order");
                    return;
                }
                long until = System.currentTimeMillis() + Math.min(Long.parseLong(p.getOrDefault("timeout", "0")), 20000);
                synchronized (order) {
                    for (long left; !order.optBoolean("paid") && (left = until - System.currentTimeMillis()) > 0; ) order.wait(left);
                }
                call.ok(new JSONObject().put("paid", order.optBoolean("paid")));
            } else if (path.equals("/pay/hub/anti_addiction")) {
                antiAddiction(backend, state, p, call);
            } else if (path.equals("/pay/gateway/approval/app/notify")) {
                JSONObject item = find(state, p.get("item_id"));
                if (item == null || p.get("code") == null || p.get("code").isEmpty()) {
                    call.fail(item == null ? 4004 : 4003, item == null ? "unknown item" : "no review wallet");
                    return;
                }
                spend(state, p.get("u_id"), price(item, p.getOrDefault("currency", "CNY")) * Integer.parseInt(p.getOrDefault("quantity", "1")));
                call.ok(new JSONObject());
            } else {
                order(state, path, p, call);
            }
        };
        backend.route("/pay/", route);
        backend.route("/payment/", route);
    }

    /** /pay/gateway/{alipay|wechat}/app/create and /payment/{alipay|wechat}/qrpay: a new order of the item for u_id. */
    private static void order(State state, String path, Map<String, String> p, Call call) throws Exception {
        boolean qr = path.matches("/payment/(alipay|wechat)/qrpay");
        JSONObject item = find(state, p.get("item_id"));
        if (!qr && !path.matches("/pay/gateway/(alipay|wechat)/app/create")) {
            call.send(404, "text/plain", "");
            return;
        }
        String channel = path.split("/")[qr ? 2 : 3];
        if (item == null || p.get("u_id") == null) {
            call.fail(4004, "unknown item or account");
            return;
        }
        double amount = price(item, "CNY") * Integer.parseInt(p.getOrDefault("quantity", "1"));
        if (p.containsKey("price") && Math.abs(Double.parseDouble(p.get("price")) - amount) > 0.001) {
            call.fail(4002, "price mismatch");
            return;
        }
        String sn = channel + System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 8);
        state.orders.put(sn, new JSONObject().put("channel", channel).put("u_id", p.get("u_id"))
                .put("item_id", item.getInt("id")).put("amount", amount).put("paid", false));
        String notifyUrl = "https://" + call.host() + "/payment/" + channel + "/notify";
        if (qr) {
            call.ok(new JSONObject().put("code_url", "https://qr." + call.host().replaceFirst("^pay\\.", "") + "/" + channel + "/" + sn).put("sn", sn));
        } else if (channel.equals("alipay")) {
            call.ok(new JSONObject().put("order_no", sn).put("sign", sign(p.get("order_info") + sn)).put("notify_url", notifyUrl));
        } else {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            call.ok(new JSONObject().put("appid", "standin-wechat-app").put("partnerid", "standin-partner").put("prepayid", sn)
                    .put("noncestr", nonce).put("package", "Sign=WXPay").put("timestamp", time).put("sign", sign(sn + nonce + time)));
        }
    }

    /** Which limits (CNY) the purchase of item_id would pass for the account of the web token. */
    private static void antiAddiction(Backend backend, State state, Map<String, String> p, Call call) throws Exception {
        long iggId = AccountRoutes.iggIdOfWebToken(backend, p.get("token"));
        JSONObject item = find(state, p.get("item_id"));
        if (iggId == 0 || item == null) {
            call.fail(iggId == 0 ? 4010 : 4004, iggId == 0 ? "invalid token" : "unknown item");
            return;
        }
        double price = price(item, p.getOrDefault("currency", "CNY"));
        double single = Double.parseDouble(p.get("single")), monthly = Double.parseDouble(p.get("monthly")), daily = Double.parseDouble(p.get("daily"));
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long dayStart = c.getTimeInMillis();
        c.set(Calendar.DAY_OF_MONTH, 1);
        long monthStart = c.getTimeInMillis();
        double usedMonth = 0, usedDay = 0;
        for (double[] payment : state.spent.getOrDefault(String.valueOf(iggId), new ArrayList<>())) {
            if (payment[0] >= monthStart) usedMonth += payment[1];
            if (payment[0] >= dayStart) usedDay += payment[1];
        }
        call.ok(new JSONObject()
                .put("restriction", new JSONObject().put("single", single > 0 && price > single)
                        .put("monthly", monthly > 0 && usedMonth + price > monthly).put("daily", daily > 0 && usedDay + price > daily))
                .put("used_quota", new JSONObject().put("monthly", usedMonth).put("daily", usedDay))
                .put("remaining_quota", new JSONObject().put("monthly", Math.max(0, monthly - usedMonth)).put("daily", Math.max(0, daily - usedDay))));
    }

    private static JSONObject item(int id, String title, int category, int type, int point, double usd, double cny) {
        try {
            return new JSONObject().put("id", id).put("title", title).put("category", category).put("type", type).put("point", point)
                    .put("free_points", point / 10).put("credit_rate", "1.0").put("flag", 0).put("associated_subscription_item_id", 0)
                    .put("prices", new JSONObject().put("USD", usd).put("CNY", cny));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject find(State state, String id) {
        for (JSONObject item : state.items) {
            if (String.valueOf(item.optInt("id")).equals(id)) return item;
        }
        return null;
    }

    private static double price(JSONObject item, String currency) {
        return item.optJSONObject("prices").optDouble(currency, 0);
    }

    private static void spend(State state, String account, double amount) {
        state.spent.computeIfAbsent(account, k -> new ArrayList<>()).add(new double[] {System.currentTimeMillis(), amount});
    }

    private static String sign(String text) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }
}
