/*
 * Collects an ID and a password and stops with a one-button dialog when either is empty. Otherwise
 * it asks the repository to log in, passing the auto-login choice, while a loading dialog shows.
 * On success it returns RESULT_OK with the "login_update" extra set to true and finishes. On
 * failure it shows the error detail in the same kind of dialog. The login button gets the same
 * titleBarListener handed to initHeader, and onClick tells clicks apart by view id.
 */
package com.garnotra.ec.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.core.common.base.BaseActivity;
import app.network.ApiService;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.garnotra.ec.R;
import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.utils.AppUtils;

/**
 * Member login. On success it returns RESULT_OK with "login_update" true.
 */
public class LoginActivity extends BaseActivity {

    private EditText etID;
    private EditText etPassword;
    private CheckBox cbAutoLogin;

    private void showMessage(String message) {
        // Dismisses the dialog the base activity already holds before replacing it, so repeated
        // messages do not stack up on screen.
        AppUtils.getInstance().dismissSafely(getDialog());
        setDialog(AppUtils.getInstance().createOneButtonDialog(this, message, getString(ResourceIds.confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getDialog() is read at click time, so this dismisses whichever dialog is
                        // current when the button is pressed.
                        getDialog().dismiss();
                    }
                }));
        getDialog().show();
    }

    private void login() {
        String id = etID.getText().toString();
        String password = etPassword.getText().toString();

        // The ID is checked before the password, so with both empty only the missing-ID message
        // shows; neither case sends a request.
        if (AppUtils.getInstance().isEmptyText(id)) {
            showMessage(getString(ResourceIds.login_fail_because_no_id));
            return;
        }
        if (AppUtils.getInstance().isEmptyText(password)) {
            showMessage(getString(ResourceIds.login_fail_because_no_pw));
            return;
        }

        // Both callbacks dismiss this loading dialog first; a new result path must do the same or
        // the dialog stays up.
        AppUtils.getInstance().showLoadingDialog(this);
        // The session stores the member and the auto-login choice on success.
        getRepository().requestLogin(id, password, cbAutoLogin.isChecked(), new ApiService.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                AppUtils.getInstance().dismissLoadingDialog();
                Intent result = new Intent();
                result.putExtra("login_update", true);
                // The result is set before finish() so that it is delivered with the finishing
                // activity.
                setResult(Activity.RESULT_OK, result);
                finish();
            }

            @Override
            public void onFailure(CommonErrorCode error) {
                AppUtils.getInstance().dismissLoadingDialog();
                // The detail is the server's message (or the network error text).
                showMessage(error.getDetail());
            }
        });
    }

    @Override
    protected void onClick(View v) {
        // The back arrow and the login button are told apart by id; any other id is ignored.
        int id = v.getId();
        if (id == ViewIds.ivLeftBtn) {
            onBackPressed();
        } else if (id == ViewIds.btnLogin) {
            login();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarBackground(getResources().getColor(ColorRes.colorPrimary));
        setContentView(R.layout.login_activity);
        initHeader(findViewById(android.R.id.content), getString(ResourceIds.login), true, false, titleBarListener);

        etID = findViewById(ViewIds.etID);
        etPassword = findViewById(ViewIds.etPassword);
        cbAutoLogin = findViewById(ViewIds.cbAutoLogin);
        // Shares the header's listener, so the login button's clicks reach the same id dispatch as
        // the header buttons.
        findViewById(ViewIds.btnLogin).setOnClickListener(titleBarListener);
    }
}
