/*
 * newInstance packs the reference token, contact point, expiry time and re-init hint into the
 * fragment arguments. The view shows the contact point and a numeric input, and the confirm button
 * sends the trimmed ticket with the reference token to DeviceBindingValidateHelper in the
 * background. The hosting LoginActivity supplies apiConfig for that call and submitLogin for the
 * accepted case. Any other status shows an error dialog and leaves the form in place, so the user
 * can type the ticket again.
 */
package com.zallenor.asuswebstorage.view.common.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.view.component.DialogHelper;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DeviceBindingValidateRequest;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.DeviceBindingValidateHelper;

/**
 * Second step of device binding: the user types the one-time ticket that was sent to the contact
 * point. A ticket the server accepts (status 0) binds the device and the login is sent again.
 */
public class TicketFragment extends Fragment {
    /**
     * Keys of the argument bundle written by newInstance; values must be read back with these same
     * keys.
     */
    private static final String REFERENCE_TOKEN = "referenceToken";
    private static final String CONTACT_POINT = "contactPoint";
    private static final String EXPIRE_DATE_TIME = "expireDateTime";
    private static final String RE_INIT_HINT_SECONDS = "reInitHintSeconds";

    public static TicketFragment newInstance(String referenceToken, String contactPoint, long expireDateTime, int reInitHintSeconds) {
        TicketFragment fragment = new TicketFragment();
        Bundle args = new Bundle();
        args.putString(REFERENCE_TOKEN, referenceToken);
        args.putString(CONTACT_POINT, contactPoint);
        args.putLong(EXPIRE_DATE_TIME, expireDateTime);
        args.putInt(RE_INIT_HINT_SECONDS, reInitHintSeconds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        TextView hint = new TextView(getContext());
        hint.setText(getString(R.string.verification_code_input_text) + " " + requireArguments().getString(CONTACT_POINT));
        root.addView(hint);

        final EditText ticketEdit = new EditText(getContext());
        // Shows a number-only keyboard, but the value is still sent as a string, so leading zeros
        // are kept.
        ticketEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        ticketEdit.setId(R.id.ticket_edit);
        ticketEdit.setHint(R.string.verification_code_input_text);
        root.addView(ticketEdit);

        Button confirm = new Button(getContext());
        confirm.setText(R.string.button_confirm);
        // Trimming drops spaces that were typed or pasted around the ticket.
        confirm.setOnClickListener(v -> validateTicket(ticketEdit.getText().toString().trim()));
        root.addView(confirm);
        return root;
    }

    private void validateTicket(String ticket) {
        // The host and request are taken on the main thread before the task starts; the background
        // code uses only these captured values.
        final LoginActivity host = (LoginActivity) requireActivity();
        final DeviceBindingValidateRequest request = new DeviceBindingValidateRequest();
        request.referenceToken = requireArguments().getString(REFERENCE_TOKEN);
        request.ticket = ticket;
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    ApiResponse response = new DeviceBindingValidateHelper(request).process(host.apiConfig);
                    return response.getStatus();
                } catch (APIException e) {
                    e.printStackTrace();
                    // -1 marks a failed call, so it takes the same error path as a rejected
                    // ticket.
                    return -1;
                }
            }

            @Override
            protected void onPostExecute(Integer status) {
                // Only status 0 counts as accepted. A server status of 2, or the -1 from a failed
                // call, both show verification_code_error.
                if (status == 0) {
                    host.submitLogin();
                } else {
                    DialogHelper.showMessage(host, "", host.getString(R.string.verification_code_error));
                }
            }
        }.execute();
    }
}
