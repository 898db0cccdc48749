/*
 * Declares the one operation that pushes card swiping events to the middleware.
 */
package org.misatra.systems.core.service.intermediate;

public interface CardSwipingService {
    void pushToMiddleWare();
}
