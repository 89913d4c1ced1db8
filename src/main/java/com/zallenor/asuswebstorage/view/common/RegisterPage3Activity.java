package com.zallenor.asuswebstorage.view.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.NewRegisterTask;

/**
 * Last sign-up step: shows the email, reads the two opt-in boxes and starts NewRegisterTask with
 * everything gathered on the earlier pages.
 */
public class RegisterPage3Activity extends AppCompatActivity implements View.OnClickListener {
    private CheckBox brireRiaEdmCheck;
    private CheckBox asusEdmCheck;
    private Button registerButton;
    private TextView emailText;

    NewRegisterTask registerTask;

    //inputted values from previous pages
    String countryCode = null;
    String birthday = null;
    String userName = null;
    String password = null;

    //user checked condition
    boolean brireRiaEdmChecked = false;
    boolean asusEdmChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        this.countryCode = intent.getStringExtra("userCountryCode");
        this.birthday = intent.getStringExtra("userBirthday");
        this.userName = intent.getStringExtra("userName");
        this.password = intent.getStringExtra("password");

        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_new_register_page3);

        this.emailText = findViewById(R.id.tv_email_address);
        this.brireRiaEdmCheck = findViewById(R.id.checkbox_brireria_edm);
        this.asusEdmCheck = findViewById(R.id.checkbox_asus_edm);
        this.registerButton = findViewById(R.id.btn_register);

        this.emailText.setText(userName);

        this.registerButton.setOnClickListener(this);
    }

    // do register action
    private void doRegister() {
        // The boxes are read only when Register is pressed, so the earlier flag values are never
        // used.
        brireRiaEdmChecked = this.brireRiaEdmCheck.isChecked();
        asusEdmChecked = this.asusEdmCheck.isChecked();
        this.registerTask = new NewRegisterTask(this, this.userName, this.password, this.countryCode, this.birthday, brireRiaEdmChecked, asusEdmChecked);
        // Each press starts a new NewRegisterTask; nothing here stops a second one while the first is
        // still running.
        this.registerTask.execute(null, (Void[]) null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == this.registerButton.getId()) {
            doRegister();
        }
    }
}
