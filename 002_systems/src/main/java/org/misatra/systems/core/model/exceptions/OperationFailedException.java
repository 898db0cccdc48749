/*
 * Checked exception carrying only a message, for a failed operation.
 */
package org.misatra.systems.core.model.exceptions;

public class OperationFailedException extends Exception {
    public OperationFailedException(String message) {
        super(message);
    }
}
