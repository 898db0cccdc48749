/*
 * Jackson mix-in hiding isSaved and isNew from JSON mapping.
 */
package org.misatra.systems.utils;

import com.fasterxml.jackson.annotation.JsonIgnore;

public abstract class IgnoreMethodsMixin {

    @JsonIgnore
    public abstract boolean isSaved();

    @JsonIgnore
    public abstract boolean isNew();
}
