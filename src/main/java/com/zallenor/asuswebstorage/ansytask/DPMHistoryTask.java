/*
 * Requests one page of DPM application history, filtered by type, state and date range, and
 * reports the result to the listener. doInBackground builds a DPMHistoryRequest with the current
 * token and leaves out any filter that is null or "all". A date keyword is turned by setTime into
 * start and end milliseconds of whole local-time days before being sent. The outcome becomes
 * status 1 on success, -1 for a null or unsuccessful response, -2 for an HTTP error, and -3 for
 * any other failure, which onPostExecute maps to the three listener callbacks.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.DPMHistoryRequest;
import net.obmevia.aws.api.entity.DPMHistoryResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.HttpStatusException;
import net.obmevia.aws.api.helper.DPMHistoryListHelper;

public class DPMHistoryTask extends BaseAsyncTask {

    public final static String TAG = DPMHistoryTask.class.getName();

    private String date;
    private String type;
    private String state;
    private int page;

    private DPMHistoryResponse response;

    private ApiConfig apiConfig;

    public final static String APPROVED = "APPROVED";//已核准
    public final static String APPLY_FAILED = "APPLY_FAILED";//申请失败
    public final static String CANCELED = "CANCELED";//已取消
    public final static String WAIT_SIGN_OFF = "WAIT_SIGN_OFF";//待签核
    public final static String REJECTED = "REJECTED";//签核驳回

    public final static String PUB_DL = "PUB_DL";//解密码
    public final static String PVC_PASS = "PVC_PASS";//密级变更
    public final static String PRI_DL = "PRI_DL";//私密下载

    /**
     * Date keywords understood by setTime; any other value leaves both bounds at 0.
     */
    public final static String TODAY = "today";
    public final static String YESTERDAY = "yesterday";
    public final static String LAST_SEVEN_DAY = "lastSevenDay";
    public final static String LAST_MONTH = "lastMonth";
    public final static String ALL = "all";

    /**
     * Written by setTime and then copied into the request as strings.
     */
    private long startDttmMillis;
    private long endDttmMillis;


    public DPMHistoryTask(Context context, ApiConfig apiConfig, String type, String date, String state, int page) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.date = date;
        this.type = type;
        this.state = state;
        this.page = page;
        this.usedDialog = false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        DPMHistoryRequest request = new DPMHistoryRequest();
        request.token = apiConfig.getToken();
        if (type != null && !type.equals(ALL)) {
            request.type = type;
        }
        if (state != null && !state.equals(ALL)) {
            request.state = state;
        }
        if (date != null && !date.equals(ALL)) {
            setTime(date);
            request.startDttmMillis = String.valueOf(startDttmMillis);
            request.endDttmMillis = String.valueOf(endDttmMillis);
        }
        // The page is sent only when positive, so 0 or a negative value leaves it out of the
        // request.
        if (page > 0) {
            request.page = String.valueOf(page);
        }

        DPMHistoryListHelper helper = new DPMHistoryListHelper(request);

        try {
            response = (DPMHistoryResponse) helper.process(apiConfig);
            if (response != null && (response.getStatus() == 0 || response.getStatus() == 200)) {
                status = 1;
            } else {
                status = -1;
            }
        } catch (HttpStatusException e) {
            e.printStackTrace();
            // errorMessage keeps the HTTP status code for the taskFail call.
            status = -2;
            errorMessage = String.valueOf(e.status);
        } catch (APIException e) {
            e.printStackTrace();
            status = -3;
        } catch (Exception e) {
            e.printStackTrace();
            status = -3;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (status == 1) {
            if (listener != null) listener.taskSuccess(TAG, response);
        } else if (status == -2) {
            // For -2 the HTTP status code, as a String, is passed where the other callbacks pass TAG.
            if (listener != null) listener.taskFail(errorMessage);
        } else {
            // Both -1 and -3 end here with no payload.
            if (listener != null) listener.taskOtherProblem(TAG, null);
        }
    }

    private void setTime(String date) {
        Date today = new Date();
        Date theDate;
        // Called only from doInBackground with a non-null value other than "all".
        switch (date) {
            case TODAY:
                theDate = today;
                // The deprecated Date constructor uses local time, so the range runs from 00:00:00
                // to 23:59:59 of today, with 0 ms in the end bound.
                startDttmMillis = new Date(theDate.getYear(), theDate.getMonth(), theDate.getDate(), 0, 0, 0).getTime();
                endDttmMillis = new Date(theDate.getYear(), theDate.getMonth(), theDate.getDate(), 23, 59, 59).getTime();
                break;
            case YESTERDAY:
                // Moves back exactly 24 hours and then takes that day's bounds.
                theDate = new Date(today.getTime() - 24 * 60 * 60 * 1000);
                startDttmMillis = new Date(theDate.getYear(), theDate.getMonth(), theDate.getDate(), 0, 0, 0).getTime();
                endDttmMillis = new Date(theDate.getYear(), theDate.getMonth(), theDate.getDate(), 23, 59, 59).getTime();
                break;
            case LAST_SEVEN_DAY:
                // 8 * 24 * 60 * 60 * 1000 = 691200000 fits in an int; the start is the day eight
                // days back, so with today the 10th the range runs from the 2nd at 00:00 to the
                // 10th at 23:59:59.
                theDate = new Date(today.getTime() - 8 * 24 * 60 * 60 * 1000);
                startDttmMillis = new Date(theDate.getYear(), theDate.getMonth(), theDate.getDate(), 0, 0, 0).getTime();
                endDttmMillis = new Date(today.getYear(), today.getMonth(), today.getDate(), 23, 59, 59).getTime();
                break;
            case LAST_MONTH:
                // 31L keeps the product in long: 31 days is 2678400000 ms, more than the int
                // maximum of 2147483647.
                theDate = new Date(today.getTime() - 31L * 24 * 60 * 60 * 1000);
                startDttmMillis = new Date(theDate.getYear(), theDate.getMonth(), theDate.getDate(), 0, 0, 0).getTime();
                endDttmMillis = new Date(today.getYear(), today.getMonth(), today.getDate(), 23, 59, 59).getTime();
                break;
            case ALL:
                startDttmMillis = 0;
                endDttmMillis = 0;
                break;
        }
    }

}
