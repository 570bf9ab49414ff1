package com.garnotra.ec.main;

import app.core.common.base.BaseView;

/**
 * Presenter side of the main web screen; it adds no methods.
 */
interface MainPresenter extends BaseView<MainWebView> {
}
