/*
 * Declares one operation that pushes Hik organizations to the middleware.
 */
package org.misatra.systems.core.service.hikapi;

public interface HikOrganizationService {
    void pushHikOrgsToMiddleware();
}
