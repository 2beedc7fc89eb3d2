/*
 * Carries init settings: the app id and channel are fixed at construction, while the app name and
 * collector URL stay null until their setters run.
 */
package com.bytedance.applog;

/**
 * What init needs: the app id and channel, the app name, and the collector URL events are sent to.
 */
public class AppConfig {
    private final String appId;
    private final String channel;
    private String appName;
    private String collectorUrl;

    public AppConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * AppLogImpl opens a connection to this value for every request, so it must hold a valid URL
     * before any send or flush.
     */
    public String getCollectorUrl() {
        return collectorUrl;
    }

    public void setCollectorUrl(String collectorUrl) {
        this.collectorUrl = collectorUrl;
    }
}
