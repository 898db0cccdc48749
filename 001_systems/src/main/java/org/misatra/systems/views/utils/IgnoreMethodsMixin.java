package org.misatra.systems.views.utils;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * IgnoreMethodsMixin is a Jackson mixin that makes Jackson ignore
 * the `isSaved()` and `isNew()` properties of the class it is applied to.
 */
public abstract class IgnoreMethodsMixin {
    @JsonIgnore
    public abstract boolean isSaved();
    @JsonIgnore
    public abstract boolean isNew();
}
