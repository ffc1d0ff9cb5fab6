/*
 * A callback for the four stages of one asynchronous call, each given the call's name and a
 * payload whose type depends on the stage.
 */
package com.belnonex.gameguider.common;

/**
 * Receives the progress of a DataProvider call. {@code actionName} names the call; errors may also
 * come as "serverError"/"exception" (a message String) or "volleyError" (a VolleyError).
 */
public interface ViewActionHandle {

    void handleActionStart(String actionName, Object object);

    void handleActionSuccess(String actionName, Object object);

    void handleActionError(String actionName, Object object);

    void handleActionFinish(String actionName, Object object);
}
