/*
 * Holds one custom field value attached to a person: the field's customId, customFiledName, an
 * integer customFieldType and its value, plus the hikPersonId and personMicroLanIdentifier of the
 * owner. When hikPersonId is unset, toString prints only the field name.
 */
package org.misatra.systems.core.model.api;

import java.util.Objects;

public class CustomPersonField {

    private String customId;
    private String customFiledName;

    private int customFieldType;
    private String customFieldValue;

    private String hikPersonId;
    private String personMicroLanIdentifier;

    public CustomPersonField() {
    }

    public String getCustomId() {
        return customId;
    }

    public String getCustomFiledName() {
        return customFiledName;
    }

    public int getCustomFieldType() {
        return customFieldType;
    }

    public String getCustomFieldValue() {
        return customFieldValue;
    }

    public String getHikPersonId() {
        return hikPersonId;
    }

    public String getPersonMicroLanIdentifier() {
        return personMicroLanIdentifier;
    }

    public void setPersonMicroLanIdentifier(String personMicroLanIdentifier) {
        this.personMicroLanIdentifier = personMicroLanIdentifier;
    }

    public void setHikPersonId(String hikPersonId) {
        this.hikPersonId = hikPersonId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public void setCustomFiledName(String customFiledName) {
        this.customFiledName = customFiledName;
    }

    public void setCustomFieldType(int customFieldType) {
        this.customFieldType = customFieldType;
    }

    public void setCustomFieldValue(String customFieldValue) {
        this.customFieldValue = customFieldValue;
    }

    /**
     * Compares type, id, name, value and hikPersonId but not personMicroLanIdentifier, so the same
     * field for the same person id from two sources counts as equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        CustomPersonField that = (CustomPersonField) object;
        return customFieldType == that.customFieldType && java.util.Objects.equals(customId, that.customId) &&
                java.util.Objects.equals(customFiledName, that.customFiledName) &&
                java.util.Objects.equals(customFieldValue, that.customFieldValue) &&
                java.util.Objects.equals(hikPersonId, that.hikPersonId);
    }

    /**
     * Hashes customId alone, which equals also compares, so equal fields always share a hash; a
     * null customId hashes to 0.
     */
    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(customId);
    }

    /**
     * With hikPersonId null this returns just customFiledName; otherwise, for example, name
     * "Dept", person "P7" and source "L1" give "Dept : P7 -> L1".
     */
    @Override
    public String toString() {
        return this.hikPersonId == null ? this.customFiledName : String.format("%s : %s -> %s", this.customFiledName, this.hikPersonId,
                this.personMicroLanIdentifier);
    }
}
