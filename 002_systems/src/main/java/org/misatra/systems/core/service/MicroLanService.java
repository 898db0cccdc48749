/*
 * Declares an initialisation step and a lookup of the existing MicroLan, both able to throw
 * OperationFailedException or IOException.
 */
package org.misatra.systems.core.service;

import java.io.IOException;

import org.misatra.systems.core.model.MicroLan;
import org.misatra.systems.core.model.exceptions.OperationFailedException;

public interface MicroLanService {

    void initMicroLan() throws OperationFailedException, IOException;
    MicroLan getExistingMicroLan() throws OperationFailedException, IOException;

}
