/*
 * Settings hub that opens push settings, the push box, the shop switcher, the coupon list and
 * licenses from rows, and passes the push box and coupon results back to its own caller. initViews
 * registers every row and the header's left button with one titleBarListener, and onClick branches
 * on the view id. onCreate builds the views before it checks for a scheme launch, so the coupon
 * list opens on top of a complete hub. The schemeCall flag then makes the next result finish this
 * screen.
 */
package com.garnotra.ec.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.core.common.base.BaseActivity;
import app.resources.AnimRes;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.garnotra.ec.R;
import com.garnotra.ec.coupon.CouponActivity;
import com.garnotra.ec.license.LicenseActivity;
import com.garnotra.ec.multishop.MultiShopActivity;
import com.garnotra.ec.pushbox.PushNotiBoxActivity;
import com.garnotra.ec.pushsetting.PushSettingActivity;

/**
 * Settings hub. Results of the push box and the coupon list are relayed to the caller. Started
 * with CALL_TO_FROM "SCHEME" and a coupon ADDRESS, it only opens the coupon list and returns its
 * RETURN_URL.
 */
public class SettingActivity extends BaseActivity {

    /**
     * onActivityResult never compares these codes, so both screens' results take the same path.
     */
    private static final int REQUEST_COUPON = 3;
    private static final int REQUEST_PUSHBOX = 4;

    /**
     * Set only in onCreate for a scheme launch whose ADDRESS contains "://coupon"; once set, any
     * returning result closes this screen.
     */
    private boolean schemeCall;

    /**
     * Every id registered here needs a branch in onClick; a row registered without one does
     * nothing when tapped.
     */
    private void initViews() {
        initHeader(findViewById(android.R.id.content), getString(ResourceIds.setting), true, false, titleBarListener);

        findViewById(ViewIds.rlPushSettingArea).setOnClickListener(titleBarListener);
        findViewById(ViewIds.rlPushNotiBox).setOnClickListener(titleBarListener);
        findViewById(ViewIds.rlCouponArea).setOnClickListener(titleBarListener);
        findViewById(ViewIds.rlOpenSourceLicenseArea).setOnClickListener(titleBarListener);

        // With one shop in the list the row is GONE; with two it is VISIBLE.
        View shopRow = findViewById(ViewIds.rlMultiShopArea);
        shopRow.setOnClickListener(titleBarListener);
        // Shop switching only makes sense with more than one shop.
        shopRow.setVisibility(getRepository().getShopList().size() > 1 ? View.VISIBLE : View.GONE);

        ((TextView) findViewById(ViewIds.txtAppVerValue)).setText(getRepository().getAppVersion());
    }

    @Override
    protected void onClick(View v) {
        int id = v.getId();
        // ivLeftBtn is the header's back button; it goes through onBackPressed so it plays the
        // same exit animation as the system back key.
        if (id == ViewIds.ivLeftBtn) {
            onBackPressed();
        } else if (id == ViewIds.rlPushSettingArea) {
            startActivity(new Intent(this, PushSettingActivity.class));
        } else if (id == ViewIds.rlPushNotiBox) {
            Intent intent = new Intent(this, PushNotiBoxActivity.class);
            // PushBoxPresenter compares CALL_TO_FROM with this class's simple name.
            intent.putExtra("CALL_TO_FROM", SettingActivity.class.getSimpleName());
            // Started for a result so whatever the push box returns reaches onActivityResult and
            // can be relayed.
            startActivityForResult(intent, REQUEST_PUSHBOX);
        } else if (id == ViewIds.rlMultiShopArea) {
            startActivity(new Intent(this, MultiShopActivity.class));
        } else if (id == ViewIds.rlCouponArea) {
            startActivityForResult(new Intent(this, CouponActivity.class), REQUEST_COUPON);
        } else if (id == ViewIds.rlOpenSourceLicenseArea) {
            startActivity(new Intent(this, LicenseActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The last answer with data is what the caller gets; a chosen link closes this screen.
        if (data != null) {
            // A result with null data leaves the earlier result in place, so a push box result
            // survives a later cancelled coupon list that returns no data.
            setResult(resultCode, data);
        }
        // On a scheme launch this finishes even for a cancel with no data, so backing out of the
        // coupon list also leaves the hub.
        if (schemeCall || (data != null && data.getStringExtra("RETURN_URL") != null)) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverses the push_left animation played on a normal open.
        overridePendingTransition(AnimRes.push_right_in, AnimRes.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarBackground(getResources().getColor(ColorRes.colorPrimary));
        setContentView(R.layout.setting_activity);
        initViews();

        String address = getIntent().getStringExtra("ADDRESS");
        if ("SCHEME".equals(getLaunchType()) && address != null && address.contains("://coupon")) {
            schemeCall = true;
            // No entry animation here, so the coupon list is the first thing the scheme launch
            // shows.
            startActivityForResult(new Intent(this, CouponActivity.class), REQUEST_COUPON);
        } else {
            overridePendingTransition(AnimRes.push_left_in, AnimRes.push_left_out);
        }
    }
}
