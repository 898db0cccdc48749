package org.misatra.systems.core.service;

public interface BackgroundExecutorService {
    /**
     * Implementations receive a day of the month to start background work for.
     */
    void startBackground(int dayOfMonth);
}
