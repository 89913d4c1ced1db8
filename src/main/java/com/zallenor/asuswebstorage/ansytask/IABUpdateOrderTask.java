/*
 * Sends an in-app-billing update-order request through IABUpdateOrderHelper on a background thread
 * and tells the inherited listener how it went. doInBackground sets status to 1 for server status
 * 0, -2 for any other server status, -1 for a null response and -3 for an APIException.
 * onPostExecute reads that code on the UI thread; success returns the Purchase given to the
 * constructor, -2 returns the server response, -3 returns errorMessage and anything else calls
 * taskFail.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.IABUpdateOrderRequest;
import net.obmevia.aws.api.entity.IABUpdateOrderResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.IABUpdateOrderHelper;

public class IABUpdateOrderTask extends BaseAsyncTask {
    public static final String TAG = IABUpdateOrderTask.class.getName();

    private IABUpdateOrderResponse response;
    private IABUpdateOrderRequest request;
    private Purchase purchase;

    /**
     * The Purchase is not sent to the server; it is kept only so it can be handed back when the
     * update succeeds.
     */
    public IABUpdateOrderTask(final Context context, ApiConfig apiCfg, Purchase purchase, IABUpdateOrderRequest request) {
        this.apiConfig = apiCfg;
        this.purchase = purchase;
        this.request = request;
        this.context = context;
        this.usedDialog = true;
        this.status = 0;
    }

    @Override
    protected Void doInBackground(Void... params) {
        IABUpdateOrderHelper h = new IABUpdateOrderHelper(request);
        try {
            response = (IABUpdateOrderResponse) h.process(apiConfig);
            if (response != null) {
                if (response.status == 0) {
                    status = 1;
                } else {
                    status = -2;
                }
            } else {
                status = -1;
            }
        } catch (APIException e) {
            e.printStackTrace();
            status = -3;
            // errorMessage is replaced only for a non-empty message, so otherwise it keeps its
            // earlier value.
            if (e.getMessage() != null && !e.getMessage().equals("")) {
                errorMessage = e.getMessage()
                        .replace("IABProductListHelper", "");
            }

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (status == 1) {
            // Success reports the caller's Purchase rather than the server response, letting the
            // listener continue with that purchase.
            listener.taskSuccess(TAG, purchase);
        } else if (status == -3) {
            listener.taskOtherProblem(TAG, errorMessage);
        } else if (status == -2) {
            listener.taskOtherProblem(TAG, response);
        } else {
            listener.taskFail(TAG);
        }
    }
}
