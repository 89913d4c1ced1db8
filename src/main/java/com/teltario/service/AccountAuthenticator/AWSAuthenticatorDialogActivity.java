/*
 * Shows the string passed in the "message" intent extra above a confirm button, in a vertical
 * layout built in code rather than inflated. The activity is the button's click listener, so a
 * click closes it. If the extra is missing, onCreate finishes at once without setting any content
 * view.
 */
package com.teltario.service.AccountAuthenticator;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallenor.asuswebstorage.R;

/**
 * Shows the message passed in the intent with a confirm button that closes the activity.
 */
public class AWSAuthenticatorDialogActivity extends Activity implements View.OnClickListener {
    /* Called when the user clicks the confirm button */
    @Override
    public void onClick(View v) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is read twice, here and when filling the text view. A missing extra ends the
        // activity before any view is built.
        if (null == getIntent().getStringExtra("message"))
            this.finish();
        else {
            LinearLayout mLayout = new LinearLayout(this);
            mLayout.setOrientation(LinearLayout.VERTICAL);

            TextView mTextView = new TextView(this);
            mTextView.setText(getIntent().getStringExtra("message"));
            mTextView.setTextSize(16);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixel values, so these gaps look smaller on denser screens.
            layoutParams.setMargins(20, 10, 20, 20);

            mLayout.addView(mTextView, layoutParams);

            Button mButton = new Button(this);
            mButton.setOnClickListener(this);
            mButton.setText(R.string.Btn_confirm);
            // A new params object is needed here. The text view keeps a reference to the first
            // one, so changing its margins would move the text too.
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 10, 10, 10);

            mLayout.addView(mButton, layoutParams);

            setContentView(mLayout);
        }
    }
}
