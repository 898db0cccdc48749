/*
 * Holds two flags that the home window reads from and writes back to a JSON file. Both start true,
 * so an object built without stored values has both set.
 */
package org.misatra.systems.dto;

public class UserPromptsDTO {
    private boolean updateHikPersons = true;
    private boolean updateHikOrgs = true;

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
