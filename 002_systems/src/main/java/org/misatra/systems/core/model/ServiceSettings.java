/*
 * Mutable settings holding an app key and secret, a base path, a middleware URL, a micro LAN name
 * and an email. The no-arg constructor fills every field, but the six-argument constructor and the
 * setters store whatever they receive, nulls included. Equality and hashing rest on key and secret
 * alone, so the other four fields never affect comparisons or hash lookups.
 */
package org.misatra.systems.core.model;

import java.util.Objects;

public class ServiceSettings {
    private String appKey;
    private String appSecret;
    private String basePath;
    private String middlewareUrl;
    private String microLanName;
    private String email;


    /**
     * Both URL fields start non-empty and the other four start as empty strings, so getters on a
     * fresh instance never return null.
     */
    public ServiceSettings() {
        appKey = "";
        appSecret = "";
        basePath = "http://127.0.0.1:9016";
        middlewareUrl = "https://middleware.example";
        microLanName = "";
        email = "";
    }

    /**
     * The fourth argument fills middlewareUrl; values are assigned without checks.
     */
    public ServiceSettings(String appKey, String appSecret, String basePath, String middleware, String microLanName, String email) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.basePath = basePath;
        this.middlewareUrl = middleware;
        this.microLanName  = microLanName;
        this.email = email;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public String getMiddlewareUrl() {
        return middlewareUrl;
    }

    public void setMiddlewareUrl(String middlewareUrl) {
        this.middlewareUrl = middlewareUrl;
    }

    public String getMicroLanName() {
        return microLanName;
    }

    public void setMicroLanName(String microLanName) {
        this.microLanName = microLanName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ServiceSettings that = (ServiceSettings) o;
        // Two instances with the same key and secret but different base paths, for example,
        // compare equal.
        return Objects.equals(appKey, that.appKey) && Objects.equals(appSecret, that.appSecret);
    }

    @Override
    public int hashCode() {
        return Objects.hash(appKey, appSecret);
    }

    @Override
    public String toString() {
        // Base path, middleware URL and email are left out of the text.
        return String.format("API AUTH -> App Key: %s \t App Secret: %s \t Micro Lan Name: %s", appKey, appSecret, microLanName);
    }
}
