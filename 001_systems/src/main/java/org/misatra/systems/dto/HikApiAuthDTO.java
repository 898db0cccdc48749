/*
 * Holds the connection settings for an API: an app key, a secret, the API base path, a middleware
 * URL, a micro LAN name and an email. Instances are mutable beans with getters and setters for
 * every field. Identity depends only on the key and secret pair, so two objects with different
 * paths or URLs still compare equal.
 */
package org.misatra.systems.dto;

import java.util.Objects;

public class HikApiAuthDTO {
    private String appKey;
    private String appSecret;
    private String basePath;
    private String middlewareUrl;
    private String microLanName;
    private String email;

    /**
     * A new object starts with empty key, secret, name and email, a local base path on port 9016,
     * and a preset middleware URL, so none of the getters returns null.
     */
    public HikApiAuthDTO() {
        this.appKey = "";
        this.appSecret = "";
        this.basePath = "http://127.0.0.1:9016";
        this.middlewareUrl = "https://biometrics.service.northwind.example";
        this.microLanName = "";
        this.email = "";
    }

    public HikApiAuthDTO(String appKey, String appSecret, String basePath, String middlewareUrl, String microLanName, String email) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.basePath = basePath;
        this.middlewareUrl = middlewareUrl;
        this.microLanName = microLanName;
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
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null || getClass() != object.getClass())
            return false;
        HikApiAuthDTO that = (HikApiAuthDTO) object;
        // Only appKey and appSecret are compared; basePath, middlewareUrl, microLanName and email
        // are ignored, so objects differing only there count as equal.
        return Objects.equals(appKey, that.appKey) && Objects.equals(appSecret, that.appSecret);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects always share a hash
        // code in hash-based collections.
        return Objects.hash(appKey, appSecret);
    }

    @Override
    public String toString() {
        // Prints the key, the secret and the micro LAN name, tab separated; the base path,
        // middleware URL and email are left out.
        return String.format("API AUTH -> App Key: %s \t App Secret: %s \t Micro Lan Name: %s", appKey, appSecret, microLanName);
    }
}
