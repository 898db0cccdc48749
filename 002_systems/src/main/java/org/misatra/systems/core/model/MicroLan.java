/*
 * Data holder for a service entry described by serviceName, uniqueIdentifier, domainName and
 * email, shaped for Jackson deserialization.
 */
package org.misatra.systems.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * JSON properties without a matching setter are skipped instead of making deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MicroLan {
    /**
     * Jackson builds instances through this no-argument constructor; every field starts null.
     */
    public MicroLan() {

    }
    private String serviceName;
    private String uniqueIdentifier;
    private String domainName;
    private String email;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }
}
