/*
 * Builds the login form in code as one vertical column: account, password, the optional service
 * field with its check box, then three buttons. The field views are kept so the login button can
 * read them when pressed and pass them to LoginActivity.validateAndLogin. The other two buttons
 * only call the host's page-opening methods. The fragment must be hosted by LoginActivity, because
 * host() casts to it.
 */
package com.zallenor.asuswebstorage.view.common.login;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

/**
 * The account / password form of LoginActivity. The service-gateway field shows only on builds
 * that let the user enter one; the buttons hand over to the host activity.
 */
public class LoginFragment extends Fragment {
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText serviceUrlEdit;
    private CheckBox serviceUrlMemory;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        accountEdit = new EditText(getContext());
        // A fixed id lets the framework save and restore the typed text when the view is
        // recreated.
        accountEdit.setId(R.id.username_edit);
        accountEdit.setHint(R.string.account_id);
        accountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        root.addView(accountEdit);

        passwordEdit = new EditText(getContext());
        passwordEdit.setId(R.id.password_edit);
        passwordEdit.setHint(R.string.common_login_pwd);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(passwordEdit);

        // The service field and its box are always created, even when hidden, so the login click
        // can read them without a null check. While hidden, they pass empty text and an unchecked
        // state.
        serviceUrlEdit = new EditText(getContext());
        serviceUrlEdit.setId(R.id.service_url_edit);
        serviceUrlEdit.setHint(R.string.input_hint_service_url);
        serviceUrlMemory = new CheckBox(getContext());
        serviceUrlMemory.setId(R.id.service_url_memory);
        serviceUrlMemory.setText(R.string.login_remember_service_url);
        if (Res.showSGInput(getContext())) {
            root.addView(serviceUrlEdit);
            root.addView(serviceUrlMemory);
        }

        Button loginButton = new Button(getContext());
        loginButton.setText(R.string.common_login_butt);
        // The values are read when the button is pressed, not when the form is built, so they hold
        // what the user last typed.
        loginButton.setOnClickListener(v -> host().validateAndLogin(accountEdit.getText().toString(),
                passwordEdit.getText().toString(), serviceUrlEdit.getText().toString(),
                serviceUrlMemory.isChecked()));
        root.addView(loginButton);

        Button forgetButton = new Button(getContext());
        forgetButton.setId(R.id.forget_password_btn);
        forgetButton.setText(R.string.login_cannot_sign_in);
        forgetButton.setOnClickListener(v -> host().openRecoveryPage());
        root.addView(forgetButton);

        Button registerButton = new Button(getContext());
        registerButton.setId(R.id.registered_btn);
        registerButton.setText(R.string.login_sign_up);
        registerButton.setOnClickListener(v -> host().openRegisterPage());
        root.addView(registerButton);
        return root;
    }

    private LoginActivity host() {
        // requireActivity throws once the fragment is detached, and the cast fails under any host
        // other than LoginActivity.
        return (LoginActivity) requireActivity();
    }
}
