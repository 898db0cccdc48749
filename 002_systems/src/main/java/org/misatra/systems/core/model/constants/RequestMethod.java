/*
 * Four HTTP request method constants: POST, GET, PUT, DELETE.
 */
package org.misatra.systems.core.model.constants;

public enum RequestMethod {
    POST,
    GET,
    PUT,
    DELETE;

}
