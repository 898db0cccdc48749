/*
 * Records how far a push run has progressed for one microLanIdentifier: the successTimeStamp, the
 * pageNo reached, whether the record is the current one, a syncFrequency and an eventTypes string.
 * New instances start at page 1 with a frequency of 30 and currentLog true, and unknown JSON
 * properties are ignored on deserialization.
 */
package org.misatra.systems.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SuccessfulPushLog {

    private String successTimeStamp;
    /**
     * Boxed so that the Long setter can store null, but getPageNo unboxes it, so it must hold a
     * non-null value whenever it is read.
     */
    private Long pageNo;
    private boolean currentLog = true;
    private String microLanIdentifier;

    private int syncFrequency;

    private String eventTypes;

    public SuccessfulPushLog() {
        this.pageNo =1L;
        this.syncFrequency = 30;
    }

    public String getSuccessTimeStamp() {
        return successTimeStamp;
    }

    public void setSuccessTimeStamp(String successTimeStamp) {
        this.successTimeStamp = successTimeStamp;
    }

    public long getPageNo() {
        return pageNo;
    }

    public void setPageNo(long pageNo) {
        this.pageNo = pageNo;
    }

    public boolean isCurrentLog() {
        return currentLog;
    }

    public void setCurrentLog(boolean currentLog) {
        this.currentLog = currentLog;
    }

    public String getMicroLanIdentifier() {
        return microLanIdentifier;
    }

    public void setMicroLanIdentifier(String microLanIdentifier) {
        this.microLanIdentifier = microLanIdentifier;
    }

    public int getSyncFrequency() {
        return syncFrequency;
    }

    public void setSyncFrequency(int syncFrequency) {
        this.syncFrequency = syncFrequency;
    }

    public void setPageNo(Long pageNo) {
        this.pageNo = pageNo;
    }

    public String getEventTypes() {
        return eventTypes;
    }

    public void setEventTypes(String eventTypes) {
        this.eventTypes = eventTypes;
    }

    /**
     * Only successTimeStamp and microLanIdentifier take part; pageNo, currentLog, syncFrequency
     * and eventTypes do not, so a record advanced to a later page still equals its earlier state.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        SuccessfulPushLog that = (SuccessfulPushLog) object;
        return java.util.Objects.equals(successTimeStamp, that.successTimeStamp) &&
                java.util.Objects.equals(microLanIdentifier, that.microLanIdentifier);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(successTimeStamp, microLanIdentifier);
    }

    @Override
    public String toString() {

        return String.format("Successful Push Log:: timeStamp: %s currentLog: %s microLanId: %s",
                this.successTimeStamp, this.currentLog, this.microLanIdentifier);
    }
}
