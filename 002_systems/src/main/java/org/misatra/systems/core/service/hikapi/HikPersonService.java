/*
 * Declares person operations: syncing persons to the middleware, fetching a person-list response
 * for a JSON body, building a query body from a CardSwipingEvent, and adding persons to Hik.
 */
package org.misatra.systems.core.service.hikapi;

import java.io.IOException;

import org.json.JSONException;
import org.misatra.systems.core.model.api.CardSwipingEvent;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.model.exceptions.ValidationFailedException;

public interface HikPersonService {
    void pushHikPersonsToMiddleware() throws IOException, ValidationFailedException, OperationFailedException;
    String getHikPersonResponse(String bodyString) throws IOException, ValidationFailedException, OperationFailedException;
    String generateBody(CardSwipingEvent event) throws JSONException;
    void addPersonsToHik();
}
