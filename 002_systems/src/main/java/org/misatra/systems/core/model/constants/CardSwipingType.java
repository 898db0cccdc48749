/*
 * Lists card-swipe event kinds, each tied to a numeric code, 1 to 6 or 0 for Unknown, that
 * getStatus returns as a decimal string.
 */
package org.misatra.systems.core.model.constants;

public enum CardSwipingType {
    Check_in(1),
    Check_out(2),
    Break_in(3),
    Break_out(4),
    Overtime_in(5),
    Overtime_out(6),
    Unknown(0);

    private final int status;

    CardSwipingType(int status) {
        this.status = status;
    }

    public String getStatus() {
        return String.valueOf(status);
    }

}
