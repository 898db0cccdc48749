/*
 * Contract for pushing ZKTeco organizations to the middleware, called by ZKTecoOrgsTaskRunner.
 */
package org.misatra.systems.core.service.zktecoapi;

public interface ZKTecoOrgService {
    void pushZKTecoOrgsToMiddleware();
}
