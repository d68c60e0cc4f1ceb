/*
 * Holds the three values of a push token registration, with each starting null until set;
 * WebService.tokenRegister reads each getter into the POST fields token, device_id and provider.
 */
package com.calrobex.freshnews.service.common;

/**
 * Fields of a push token registration, sent by WebService.tokenRegister.
 */
public class RequestParamsApi {

    private String token;
    private String deviceUDID;
    private String serviceProvider;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDeviceUDID() {
        return deviceUDID;
    }

    public void setDeviceUDID(String deviceUDID) {
        this.deviceUDID = deviceUDID;
    }

    public String getServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(String serviceProvider) {
        this.serviceProvider = serviceProvider;
    }
}
