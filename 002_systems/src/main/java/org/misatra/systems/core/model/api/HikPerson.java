/*
 * Data holder for a person record: personCode and personId, an orgIndexCode, name parts, an
 * integer gender, contact details, a remark and the microLanIdentifier of the source. Equality
 * spans every field, while the hash covers only personCode, personId and microLanIdentifier, so
 * changed details break equality without moving the record to another hash bucket.
 */
package org.misatra.systems.core.model.api;

import java.util.Objects;

public class HikPerson {
    private String personCode;
    private String personId;
    private String orgIndexCode;
    private String personName;
    private String personFamilyName;
    private String personGivenName;
    /**
     * Primitive int, so an unset gender reads as 0 rather than null, and 0 takes part in equality
     * like any other value.
     */
    private int gender;
    private String email;
    private String phoneNo;
    private String remark;
    private String microLanIdentifier;

    /**
     * All reference fields start null and gender starts at 0.
     */
    public HikPerson() {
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

    public void setEmail(String email){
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

    /**
     * Compares all eleven fields, including gender and microLanIdentifier, so any edited detail
     * such as a new phoneNo makes the updated record unequal to the stored one.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        HikPerson hikPerson = (HikPerson) object;
        return gender == hikPerson.gender && java.util.Objects.equals(personCode, hikPerson.personCode) &&
                java.util.Objects.equals(personId, hikPerson.personId) &&
                java.util.Objects.equals(orgIndexCode, hikPerson.orgIndexCode) &&
                java.util.Objects.equals(personName, hikPerson.personName) &&
                java.util.Objects.equals(personFamilyName, hikPerson.personFamilyName) &&
                java.util.Objects.equals(personGivenName, hikPerson.personGivenName) &&
                java.util.Objects.equals(email, hikPerson.email) &&
                java.util.Objects.equals(phoneNo, hikPerson.phoneNo) &&
                java.util.Objects.equals(remark, hikPerson.remark) &&
                java.util.Objects.equals(microLanIdentifier, hikPerson.microLanIdentifier);
    }


    /**
     * Hashes personCode, personId and microLanIdentifier, all of which equals also compares, so
     * equal persons always share a hash while records differing only in contact details collide.
     */
    @Override
    public int hashCode() {
        return java.util.Objects.hash(personCode, personId, microLanIdentifier);
    }

    @Override
    public String toString() {
        return personName + " -> " + microLanIdentifier;
    }
}
