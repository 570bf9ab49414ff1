package com.garnotra.ec.main;

import app.core.common.base.BaseView;

/**
 * View side of the main web screen; it adds no methods.
 */
interface MainPresenter extends BaseView<MainWebView> {
}
