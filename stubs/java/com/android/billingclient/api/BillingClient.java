// Stand-in for Google Play Billing's BillingClient: a store that lists only what tests put in its catalogue, where nothing is bought unless a test sets paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Only tests set this: then a launched purchase is paid and owned until consumed. */
    public static boolean paid;
    /** Purchases the store holds for this device's account, shared by every client. */
    static final List<Purchase> OWNED = new ArrayList<>();
    /** The store's product listings; empty unless a test fills it. */
    public static final List<SkuDetails> CATALOGUE = new ArrayList<>();
    /** The store's signing key, made for each run; the game's server checks purchases against it through {@link #signature}. */
    private static final byte[] KEY = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; Play Billing's build() throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * Always reports OK on the next main-loop turn and never calls onBillingServiceDisconnected,
     * unlike Play Billing, which binds to the Play Store service.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        handler.post(() -> {
            List<SkuDetails> found = new ArrayList<>();
            synchronized (CATALOGUE) {
                for (SkuDetails details : CATALOGUE) {
                    if (params.skus.contains(details.getSku())) {
                        found.add(details);
                    }
                }
            }
            l.onSkuDetailsResponse(result(), found);
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "not connected");
        }
        synchronized (OWNED) {
            for (Purchase p : OWNED) {
                if (p.getSku().equals(params.sku)) {
                    return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "owned");
                }
            }
        }
        // No purchase screen is shown: the outcome comes from paid as it stood at launch, where
        // Play Billing lets the user decide.
        final boolean bought = paid;
        handler.post(() -> {
            if (!bought) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "canceled"), null);
                return;
            }
            String token = UUID.randomUUID().toString();
            String json = "{\"orderId\":\"GPA." + token.substring(0, 18) + "\",\"packageName\":\""
                    + context.getPackageName() + "\",\"productId\":\"" + params.sku + "\",\"purchaseTime\":"
                    + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"" + token
                    + "\",\"acknowledged\":false}";
            Purchase p;
            try {
                // Play signs purchase JSON with the developer's RSA key in Base64; this stub uses
                // HMAC-SHA256 under a per-run key in hex, which only signature here can check.
                p = new Purchase(json, signature(json));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            synchronized (OWNED) {
                OWNED.add(p);
            }
            List<Purchase> list = new ArrayList<>();
            list.add(p);
            listener.onPurchasesUpdated(result(), list);
        });
        return result();
    }

    /**
     * skuType is ignored, so subscriptions and one-time purchases all come back, unlike Play
     * Billing.
     */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener l) {
        handler.post(() -> {
            synchronized (OWNED) {
                l.onQueryPurchasesResponse(result(), new ArrayList<>(OWNED));
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        handler.post(() -> l.onConsumeResponse(take(params.purchaseToken, true), params.purchaseToken));
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        handler.post(() -> l.onAcknowledgePurchaseResponse(take(params.purchaseToken, false)));
    }

    private static BillingResult take(String token, boolean consume) {
        synchronized (OWNED) {
            for (Purchase p : OWNED) {
                if (p.getPurchaseToken().equals(token)) {
                    if (consume) {
                        OWNED.remove(p);
                    } else {
                        p.acknowledged = true;
                    }
                    return result();
                }
            }
        }
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned");
    }

    /** The store's signature of a purchase's JSON: HMAC-SHA256 under the store's key, in hex. */
    public static String signature(String purchaseJson) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(purchaseJson.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result() {
        return new BillingResult(BillingResponseCode.OK, "");
    }
}
