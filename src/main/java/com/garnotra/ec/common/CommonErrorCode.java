/*
 * Volley error that carries a status code, a message and a detail text, all set by the code that
 * builds it. `CouponView` shows the detail in its dialog, and `CouponActivity` checks the status
 * code.
 */
package com.garnotra.ec.common;

import com.android.volley.VolleyError;

public class CommonErrorCode extends VolleyError {

    /**
     * Stays 0 until `setStatusCode` is called.
     */
    private int statusCode;
    private String errorMessage;
    private String detail;

    public void setStatusCode(int statusCode) {

        this.statusCode = statusCode;
    }

    public String getDetail() {
        return detail;
    }

    public int getStatusCode() {

        return statusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
