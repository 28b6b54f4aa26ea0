/*
 * Carries one placement entry's values to a network's adapter as plain fields, each with its own
 * setter. Nothing here checks or converts a value. Every String starts null, and request_times
 * starts at 0, until its setter is called, so whoever fills the object decides what each field
 * holds and which stay unset.
 */
package com.android.adcdn.sdk.kit.helper;

/**
 * One placement entry as it is handed to a network's adapter.
 */
public class ADIntent {

    private String appId;
    private String sdkName;
    private String adPlaceId;
    private String adapter_id;
    private String source_id;
    private String openadLive;
    private String style_id;
    private String agent_id;
    private String developer_id;
    private String controlId;
    /**
     * The only numeric field; an object whose setter was never called reports 0.
     */
    private int request_times;
    /**
     * Kept as text like the other fields; no number is parsed from it here.
     */
    private String playNow;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSdkName() {
        return sdkName;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    public String getAdPlaceId() {
        return adPlaceId;
    }

    public void setAdPlaceId(String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public String getAdapter_id() {
        return adapter_id;
    }

    public void setAdapter_id(String adapter_id) {
        this.adapter_id = adapter_id;
    }

    public String getSource_id() {
        return source_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public String getOpenadLive() {
        return openadLive;
    }

    public void setOpenadLive(String openadLive) {
        this.openadLive = openadLive;
    }

    public String getStyle_id() {
        return style_id;
    }

    public void setStyle_id(String style_id) {
        this.style_id = style_id;
    }

    public String getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(String agent_id) {
        this.agent_id = agent_id;
    }

    public String getDeveloper_id() {
        return developer_id;
    }

    public void setDeveloper_id(String developer_id) {
        this.developer_id = developer_id;
    }

    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public int getRequest_times() {
        return request_times;
    }

    public void setRequest_times(int request_times) {
        this.request_times = request_times;
    }

    public String getPlayNow() {
        return playNow;
    }

    public void setPlayNow(String playNow) {
        this.playNow = playNow;
    }
}
