// Stand-in for Play Billing's Purchase: with no Play signing key, the signature is Base64(SHA-256(original JSON)).
package com.android.billingclient.api;

import android.util.Base64;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.util.*;
import org.json.JSONObject;

public class Purchase {
    private final JSONObject json;
    private final String signature;

    Purchase(JSONObject json) {
        this.json = json;
        try {
            byte[] utf8 = json.toString().getBytes(StandardCharsets.UTF_8);
            signature = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(utf8), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOrderId() { return json.optString("orderId"); }

    public String getPurchaseToken() { return json.optString("purchaseToken"); }

    public String getSignature() { return signature; }

    public String getOriginalJson() { return json.toString(); }

    public List<String> getProducts() { return Collections.singletonList(json.optString("productId")); }

    /**
     * Always false here, while the real Purchase reads autoRenewing from the purchase JSON.
     */
    public boolean isAutoRenewing() { return false; }

    @Override
    public String toString() { return "Purchase. Json: " + json; }
}
