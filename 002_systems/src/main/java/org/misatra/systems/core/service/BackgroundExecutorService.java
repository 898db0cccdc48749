package org.misatra.systems.core.service;

public interface BackgroundExecutorService {
    /**
     * Runs one round of background work, pausing a quarter of the given delay between its steps.
     */
    void startBackground(int delayInSeconds);
}
