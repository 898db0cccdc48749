/*
 * Data holder for an organization identified by orgIndexCode, with its orgName, a
 * parentOrgIndexCode and the microLanIdentifier it belongs to.
 */
package org.misatra.systems.core.model.api;

import java.util.Objects;

public class HikOrganization {
    private String orgIndexCode;
    private String orgName;
    private String parentOrgIndexCode;

    private String microLanIdentifier;

    public HikOrganization() {
    }

    public String getOrgIndexCode() {
        return orgIndexCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getParentOrgIndexCode() {
        return parentOrgIndexCode;
    }

    public String getMicroLanIdentifier() {
        return microLanIdentifier;
    }

    public void setOrgIndexCode(String orgIndexCode) {
        this.orgIndexCode = orgIndexCode;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setParentOrgIndexCode(String parentOrgIndexCode) {
        this.parentOrgIndexCode = parentOrgIndexCode;
    }

    public void setMicroLanIdentifier(String microLanIdentifier) {
        this.microLanIdentifier = microLanIdentifier;
    }

    /**
     * All four fields must match, so a renamed organization, or one with a different
     * parentOrgIndexCode, no longer equals its earlier copy.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        HikOrganization that = (HikOrganization) object;
        return java.util.Objects.equals(orgIndexCode, that.orgIndexCode) &&
                java.util.Objects.equals(orgName, that.orgName) &&
                java.util.Objects.equals(parentOrgIndexCode, that.parentOrgIndexCode) &&
                java.util.Objects.equals(microLanIdentifier, that.microLanIdentifier);
    }

    /**
     * Hashes orgIndexCode only; equal objects always share it, and differing versions of one
     * organization land in the same bucket.
     */
    @Override
    public int hashCode() {
        return java.util.Objects.hash(orgIndexCode);
    }

    /**
     * Prints, for example, "Sales -> L1"; any unset part prints as null.
     */
    @Override
    public String toString() {
        return orgName + " -> " + microLanIdentifier;
    }
}
