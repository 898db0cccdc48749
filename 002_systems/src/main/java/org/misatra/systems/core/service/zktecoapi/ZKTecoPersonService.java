/*
 * Contract for ZKTeco person handling, whose push method is what ZKTecoPersonsTaskRunner calls
 * twice daily. Two of its methods report I/O, validation and operation failures as checked
 * exceptions.
 */
package org.misatra.systems.core.service.zktecoapi;

import java.io.IOException;

import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.model.exceptions.ValidationFailedException;

public interface ZKTecoPersonService {
    void addPersonsToZKTeco();

    String getZKTecoPersonResponse(String body) throws IOException, ValidationFailedException, OperationFailedException;

    void pushZKTecoPersonsToMiddleware() throws IOException, ValidationFailedException, OperationFailedException;
}
