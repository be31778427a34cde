// Stand-in for the Play in-app billing helper and the billing service it talks to, which are not
// rebuilt here. Setup succeeds; a purchase answers unpaid (a failure result, no Purchase), unless
// a test has called setAlreadyOwnedSku. Callbacks come synchronously.
package com.fenladex.yian.weatherit.util;

import android.app.Activity;
import android.content.Context;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    // Set only by a test's own call; by default nothing is owned.
    private static String alreadyOwnedSku;

    public static class IabAsyncInProgressException extends Exception {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    // The key is not kept or used: there is no billing service to verify purchases against.
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: launchPurchaseFlow for this SKU answers "already owned"; null clears it. */
    public static void setAlreadyOwnedSku(String sku) {
        alreadyOwnedSku = sku;
    }

    /**
     * Reports success at once without binding a billing service, whereas the library's helper
     * reports a failure when billing is unavailable.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "setup successful"));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        IabResult result = sku != null && sku.equals(alreadyOwnedSku)
                ? new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "item already owned")
                : new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "unpaid");
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Nothing is released, whereas the library's dispose unbinds the billing service.
     */
    public void dispose() throws IabAsyncInProgressException {
    }
}
