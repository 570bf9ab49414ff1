/*
 * Sets the main layout, finds the web view in it and attaches a WebViewController. Also offers
 * hooks that register session and push-info callbacks whose handlers are empty.
 */
package com.garnotra.ec.webview;

import android.os.Bundle;
import android.view.View;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.core.common.base.BaseActivity;
import app.network.ApiService;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.main.Cafe24WebViewView;
import com.garnotra.ec.main.WebViewController;

/**
 * 웹뷰가 포함된 액티비티의 기본 구현 부분을 담당하는 클래스
 */
public class BaseWebViewActivity extends BaseActivity {

    private Cafe24WebViewView webView;

    /**
     * 화면 컨테이너 설정
     */
    protected void setupViews() {

        webView = (Cafe24WebViewView) findViewById(ViewIds.web_view);

        // The controller is built from this activity, its repository and the view, and no
        // reference to it is kept here.
        new WebViewController(this, getRepository(), webView);
    }

    /**
     * 첫 진입 시의 데이터 요청
     */
    protected void requestPageData() {

        // Both callback methods are empty, so a session result or error arrives and is dropped.
        setSessionCallback(new ApiService.ApiCallback() {

            @Override
            public void onFailure(CommonErrorCode errorCode) {
            }

            @Override
            public void onSuccess(Object result) {


            }
        });
    }

    /**
     * 새로고침 데이터 요청
     */
    protected void requestRefreshData() {

        setPushInfoCallback(new ApiService.ApiCallback() {

            @Override
            public void onFailure(CommonErrorCode errorCode) {
            }

            @Override
            public void onSuccess(Object result) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.main_activity);
        // Must run after setContentView, because setupViews looks the web view up in that layout.
        setupViews();
    }

    @Override
    protected void onClick(View v) {

    }
}
