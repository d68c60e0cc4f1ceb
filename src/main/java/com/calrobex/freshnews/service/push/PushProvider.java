/*
 * Lists the push services, each with the code passed as the service provider when a token is
 * registered.
 */
package com.calrobex.freshnews.service.push;

public enum PushProvider {
    AWS("AWS"),
    GOOGLE("Google"),
    Huawei("Huawei");

    private String mCode;

    PushProvider(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }
}
