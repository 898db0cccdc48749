/*
 * Data holder for one access event record: who (personId, personName, personType, cardNo), where
 * (doorName, doorIndexCode, readerName, readerIndexCode), when (eventTime and the raw deviceTime
 * string) and extra readings such as temperature and mask status, tagged with the
 * microLanIdentifier it came from. Instances are filled either through the six-argument
 * constructor or field by field through setters. Identity rests on eventId plus
 * microLanIdentifier, so the same eventId seen from two sources yields two distinct events.
 */
package org.misatra.systems.core.model.api;

import java.util.Date;
import java.util.Objects;

public class CardSwipingEvent {

    private String eventId;
    /**
     * Held as java.util.Date, while deviceTime stays a plain string; nothing in this class
     * converts between the two.
     */
    private Date eventTime;
    private int eventType;
    private String personId;

    private String personName;
    private String doorName;
    private String doorIndexCode;

    private String checkInAndOutType;
    private String cardNo;
    private String picUri;
    private String personType;
    private String readerName;
    private String readerIndexCode;
    private int temperatureStatus;
    private String temperatureData;
    private String deviceTime;
    private int wearMaskStatus;

    private String microLanIdentifier;

    /**
     * Leaves every field at its default: null for references and 0 for eventType,
     * temperatureStatus and wearMaskStatus.
     */
    public CardSwipingEvent(){}

    /**
     * Sets only these six fields; eventType, cardNo, the reader and door codes, picUri,
     * personType, the temperature and mask fields, deviceTime and microLanIdentifier stay at their
     * defaults until their setters are called.
     */
    public CardSwipingEvent(String eventId, Date eventTime, String personId, String personName, String doorName,
                            String checkInAndOutType) {
        this.eventId = eventId;
        this.eventTime = eventTime;
        this.personId = personId;
        this.personName = personName;
        this.doorName = doorName;
        this.checkInAndOutType = checkInAndOutType;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public void setEventTime(Date eventTime) {
        this.eventTime = eventTime;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getDoorName() {
        return doorName;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public String getCheckInAndOutType() {
        return checkInAndOutType;
    }

    public void setCheckInAndOutType(String checkInAndOutType) {
        this.checkInAndOutType = checkInAndOutType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }


    public int getEventType() {
        return eventType;
    }

    public String getDoorIndexCode() {
        return doorIndexCode;
    }

    public String getPicUri() {
        return picUri;
    }

    public String getPersonType() {
        return personType;
    }

    public String getReaderName() {
        return readerName;
    }

    public String getReaderIndexCode() {
        return readerIndexCode;
    }

    public int getTemperatureStatus() {
        return temperatureStatus;
    }

    public String getTemperatureData() {
        return temperatureData;
    }

    public String getDeviceTime() {
        return deviceTime;
    }

    public int getWearMaskStatus() {
        return wearMaskStatus;
    }

    public String getMicroLanIdentifier() {
        return microLanIdentifier;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setDoorIndexCode(String doorIndexCode) {
        this.doorIndexCode = doorIndexCode;
    }

    public void setPicUri(String picUri) {
        this.picUri = picUri;
    }

    public void setPersonType(String personType) {
        this.personType = personType;
    }

    public void setReaderName(String readerName) {
        this.readerName = readerName;
    }

    public void setReaderIndexCode(String readerIndexCode) {
        this.readerIndexCode = readerIndexCode;
    }

    public void setTemperatureStatus(int temperatureStatus) {
        this.temperatureStatus = temperatureStatus;
    }

    public void setTemperatureData(String temperatureData) {
        this.temperatureData = temperatureData;
    }

    public void setDeviceTime(String deviceTime) {
        this.deviceTime = deviceTime;
    }

    public void setWearMaskStatus(int wearMaskStatus) {
        this.wearMaskStatus = wearMaskStatus;
    }

    public void setMicroLanIdentifier(String microLanIdentifier) {
        this.microLanIdentifier = microLanIdentifier;
    }

    /**
     * Matches on eventId and microLanIdentifier; for example eventId "E1" arriving from sources
     * "A" and "B" gives two unequal events.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        CardSwipingEvent event = (CardSwipingEvent) object;
        return java.util.Objects.equals(eventId, event.eventId) &&
                java.util.Objects.equals(microLanIdentifier, event.microLanIdentifier);
    }

    /**
     * Hashes eventId alone, a subset of the equality fields, so equal events always share a hash;
     * events with the same eventId from different sources land in one bucket but stay unequal.
     */
    @Override
    public int hashCode() {
        return java.util.Objects.hash(eventId);
    }

    /**
     * Relies on Date.toString for the time and prints null for any unset part, so an event built
     * with the no-argument constructor prints "null : null : null -> null".
     */
    @Override
    public String toString() {
        return this.eventTime + " : " + this.personName + " : " + this.checkInAndOutType + " -> " + this.microLanIdentifier;
    }
}
