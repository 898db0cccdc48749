/*
 * Mutable holder for a person record: code and id, organisation index code, full, family and given
 * names, gender, email, phone, remark and micro LAN identifier. String fields stay null and gender
 * stays 0 until their setters run. Equality compares every field, while the hash mixes only
 * personCode, personId and microLanIdentifier, a subset of those compared, so equal persons always
 * hash alike.
 */
package org.misatra.systems.core.model.api;

import java.util.Objects;

public class ZKTecoPerson {
    private String personCode;
    private String personId;
    /**
     * Stored as given; nothing here checks it against any organisation object.
     */
    private String orgIndexCode;
    private String personName;
    private String personFamilyName;
    private String personGivenName;
    /**
     * Being a primitive int, an unset gender reads as 0 rather than null, and equals compares it
     * with ==.
     */
    private int gender;
    private String email;
    private String phoneNo;
    private String remark;
    private String microLanIdentifier;

    public ZKTecoPerson() {

    }

    public String getPersonCode() {
        return personCode;
    }

    public String getPersonId() {
        return personId;
    }

    public String getOrgIndexCode() {
        return orgIndexCode;
    }

    public String getPersonName() {
        return personName;
    }

    public String getPersonFamilyName() {
        return personFamilyName;
    }

    public String getPersonGivenName() {
        return personGivenName;
    }

    public int getGender() {
        return gender;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setPersonCode(String personCode) {
        this.personCode = personCode;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setOrgIndexCode(String orgIndexCode) {
        this.orgIndexCode = orgIndexCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setPersonFamilyName(String personFamilyName) {
        this.personFamilyName = personFamilyName;
    }

    public void setPersonGivenName(String personGivenName) {
        this.personGivenName = personGivenName;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMicroLanIdentifier() {
        return microLanIdentifier;
    }

    public void setMicroLanIdentifier(String microLanIdentifier) {
        this.microLanIdentifier = microLanIdentifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ZKTecoPerson zkTecoPerson = (ZKTecoPerson) o;
        // Any single differing field, remark or phone number included, makes two persons unequal.
        return gender == zkTecoPerson.gender && Objects.equals(personCode, zkTecoPerson.personCode) && Objects.equals(personId, zkTecoPerson.personId) && Objects.equals(orgIndexCode, zkTecoPerson.orgIndexCode) && Objects.equals(personName, zkTecoPerson.personName) && Objects.equals(personFamilyName, zkTecoPerson.personFamilyName) && Objects.equals(personGivenName, zkTecoPerson.personGivenName) && Objects.equals(email, zkTecoPerson.email) && Objects.equals(phoneNo, zkTecoPerson.phoneNo) && Objects.equals(remark, zkTecoPerson.remark) && Objects.equals(microLanIdentifier, zkTecoPerson.microLanIdentifier);
    }

    @Override
    public int hashCode() {
        // Changing personCode, personId or microLanIdentifier after adding a person to a
        // hash-based set or map changes its hash, so the entry can no longer be found; the other
        // setters leave the hash unchanged.
        return Objects.hash(personCode, personId, microLanIdentifier);
    }

    @Override
    public String toString() {
        // Only the full name and micro LAN identifier appear; family and given names are left out,
        // and nulls print as "null".
        return personName + " -> " + microLanIdentifier;
    }


}
