/*
 * Pair of flags, updateHikPersons and updateHikOrgs, both true on construction, so either one
 * stays on until it is set to false.
 */
package org.misatra.systems.core.model;

public class UserPrompts {
    private boolean updateHikPersons;
    private boolean updateHikOrgs;
    public UserPrompts(){
        this.updateHikPersons = true;
        this.updateHikOrgs = true;
    }

    public boolean isUpdateHikPersons() {
        return updateHikPersons;
    }

    public void setUpdateHikPersons(boolean updateHikPersons) {
        this.updateHikPersons = updateHikPersons;
    }

    public boolean isUpdateHikOrgs() {
        return updateHikOrgs;
    }

    public void setUpdateHikOrgs(boolean updateHikOrgs) {
        this.updateHikOrgs = updateHikOrgs;
    }
}
