/*
 * Holds the connection settings and credentials used to call an API: an appKey and appSecret pair,
 * a basePath, a middlewareUrl, a microLanName and an email. The no-argument constructor fills
 * every field with a default, while the six-argument constructor stores whatever it is given.
 * Identity rests on the key and secret alone, so other settings never affect equality or hashing.
 */
package org.misatra.systems.core.model;

import java.util.Objects;

public class HikApiAuth {
    private String appKey;
    private String appSecret;
    private String basePath;
    private String middlewareUrl;
    private String microLanName;

    private String email;

    /**
     * Defaults keep every field non-null: appKey, appSecret, microLanName and email start empty,
     * while basePath and middlewareUrl point at fixed endpoints.
     */
    public HikApiAuth() {
        this.appKey = "";
        this.appSecret = "";
        this.basePath =  "http://127.0.0.1:9016";
        this.middlewareUrl = "https://biometrics.service.example";
        this.microLanName = "";
        this.email = "";
    }

    /**
     * Stores the arguments as given with no checks, so null values can end up in any field.
     */
    public HikApiAuth(String appKey, String appSecret, String basePath, String middlewareUrl, String microLanName, String email) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.basePath = basePath;
        this.middlewareUrl = middlewareUrl;
        this.microLanName = microLanName;
        this.email = email;
    }

    public String getAppKey()
    {
        return this.appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret()
    {
        return this.appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getBasePath()
    {
        return this.basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public String getMiddlewareUrl()
    {
        return this.middlewareUrl;
    }

    public void setMiddlewareUrl(String middlewareUrl) {
        this.middlewareUrl = middlewareUrl;
    }

    public String getMicroLanName()
    {
        return this.microLanName;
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

    /**
     * Compares only appKey and appSecret, so two instances with different basePath, middlewareUrl,
     * microLanName or email still count as equal and collapse to one entry in a set.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        HikApiAuth that = (HikApiAuth) object;
        return Objects.equals(appKey, that.appKey) && Objects.equals(appSecret, that.appSecret);
    }

    /**
     * Hashes the same two fields that equals compares, so equal instances always share a hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(appKey, appSecret);
    }

    @Override
    public String toString() {
        return String.format("API AUTH -> App Key: %s \t App Secret: %s \t Micro Lan Name: %s", this.appKey, this.appSecret,
                this.microLanName);
    }
}
