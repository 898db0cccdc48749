package org.misatra.systems.core.service.zktecoapi;

import org.json.JSONArray;

// Callback receiving a page of data and its count
public interface CustomConsumer {
    /**
     * The count is passed along with the array, so the implementer does not need to work it out.
     */
    void accept(JSONArray dataArray, int count) throws Exception;
}
