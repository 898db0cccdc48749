/*
 * Checked exception carrying only a message, for a failed check.
 */
package org.misatra.systems.core.model.exceptions;

public class ValidationFailedException extends Exception {
    public ValidationFailedException(String message) {
        super(message);
    }
}
