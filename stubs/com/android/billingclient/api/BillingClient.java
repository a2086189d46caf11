// Stand-in for Play Billing's BillingClient: the real one needs a Play Store; this one sells products.json's
// items, answers USER_CANCELED unless a test calls setPaying(true), and keeps purchases in process memory.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.*;
import org.json.JSONObject;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0, USER_CANCELED = 1, SERVICE_UNAVAILABLE = 2, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7,
                ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>(); // by purchase token
    private static final List<Purchase> HISTORY = new ArrayList<>();
    private static JSONObject catalogue;
    private static boolean paying;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(context); }

    /** Test hook: while true, a billing flow pays (one new owned purchase) instead of ending USER_CANCELED. */
    public static synchronized void setPaying(boolean pay) { paying = pay; }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) { this.context = context; }

        public Builder setListener(PurchasesUpdatedListener l) { listener = l; return this; }

        public Builder enablePendingPurchases() { return this; }

        /**
         * build checks nothing here, while the real Builder throws IllegalArgumentException when
         * no listener was set.
         */
        public BillingClient build() { return new BillingClient(context, listener); }
    }

    /**
     * Setup always succeeds here and onBillingServiceDisconnected is never called, whereas the
     * real client can report a failed setup or a lost connection.
     */
    public void startConnection(BillingClientStateListener l) {
        connected = true;
        post(() -> l.onBillingSetupFinished(ok()));
    }

    /**
     * Neither the connection nor the product type is checked here, unlike the real client, which
     * answers SERVICE_DISCONNECTED before setup.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            JSONObject entry = catalogue().optJSONObject(p.productId);
            if (entry != null) found.add(new ProductDetails(p.productId, entry));
        }
        post(() -> l.onProductDetailsResponse(ok(), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Before setup this returns SERVICE_UNAVAILABLE, while the real client returns
        // SERVICE_DISCONNECTED.
        if (!connected) return new BillingResult(SERVICE_UNAVAILABLE, "Not connected.");
        ProductDetails details = params.products.isEmpty() ? null : params.products.get(0).details;
        String id = details == null ? null : details.getProductId();
        if (id == null || !catalogue().has(id)) return new BillingResult(ITEM_UNAVAILABLE, "Unknown product " + id);
        BillingResult answer;
        List<Purchase> bought = null;
        synchronized (BillingClient.class) {
            if (isOwned(id)) {
                answer = new BillingResult(ITEM_ALREADY_OWNED, "Item already owned.");
            } else if (!paying) {
                answer = new BillingResult(USER_CANCELED, "User canceled.");
            } else {
                Purchase p = newPurchase(id);
                OWNED.put(p.getPurchaseToken(), p);
                HISTORY.add(p);
                answer = ok();
                bought = Collections.singletonList(p);
            }
        }
        List<Purchase> purchases = bought;
        if (listener != null) post(() -> listener.onPurchasesUpdated(answer, purchases));
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        boolean owned;
        synchronized (BillingClient.class) { owned = OWNED.remove(params.purchaseToken) != null; }
        BillingResult r = owned ? ok() : new BillingResult(ITEM_NOT_OWNED, "Item not owned.");
        post(() -> l.onConsumeResponse(r, params.purchaseToken));
    }

    /**
     * Every owned purchase is returned whatever product type is asked for, whereas the real query
     * filters by type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> owned;
        synchronized (BillingClient.class) { owned = new ArrayList<>(OWNED.values()); }
        post(() -> l.onQueryPurchasesResponse(ok(), owned));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase p : HISTORY) records.add(new PurchaseHistoryRecord(p));
        }
        post(() -> l.onPurchaseHistoryResponse(ok(), records));
    }

    private static BillingResult ok() { return new BillingResult(OK, ""); }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    private static boolean isOwned(String productId) {
        for (Purchase p : OWNED.values()) if (p.getProducts().contains(productId)) return true;
        return false;
    }

    private Purchase newPurchase(String productId) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("orderId", "GPA." + (1_000_000_000L + new Random().nextInt(900_000_000)));
        json.put("packageName", context.getPackageName());
        json.put("productId", productId);
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseState", 0);
        json.put("purchaseToken", UUID.randomUUID().toString());
        json.put("quantity", 1);
        return new Purchase(new JSONObject(json));
    }

    private static synchronized JSONObject catalogue() {
        if (catalogue == null) {
            try (Scanner in = new Scanner(BillingClient.class.getResourceAsStream("products.json"), "UTF-8")) {
                catalogue = new JSONObject(in.useDelimiter("\\A").next());
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the catalogue products.json", e);
            }
        }
        return catalogue;
    }
}
