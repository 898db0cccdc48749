/*
 * Mutable holder for an organisation record with an index code, a name, a parent index code and a
 * micro LAN identifier, all null until set. Equality compares all four fields, while the hash uses
 * only the index code, so equal objects always hash alike.
 */
package org.misatra.systems.core.model.api;

import java.util.Objects;

public class ZKTecoOrg {
    private String orgIndexCode;
    private String orgName;
    private String parentOrgIndexCode;
    private String microLanIdentifier;

    public ZKTecoOrg() {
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ZKTecoOrg that = (ZKTecoOrg) o;
        return Objects.equals(orgIndexCode, that.orgIndexCode) && Objects.equals(orgName, that.orgName) && Objects.equals(parentOrgIndexCode, that.parentOrgIndexCode) && Objects.equals(microLanIdentifier, that.microLanIdentifier);
    }

    @Override
    public int hashCode() {
        // Hashing a subset of the fields compared in equals keeps the contract: orgs sharing an
        // index code but differing in name are unequal yet share a hash.
        return Objects.hash(orgIndexCode);
    }

    @Override
    public String toString() {
        // Null fields print as "null", giving "null -> null" for a fresh instance.
        return orgName + " -> " + microLanIdentifier;
    }
}
