/*
 * Callbacks for a network request; each one gets the action that identifies the request, and
 * outcomes also get a value.
 */
package com.obnetia.juer.NetworkRequests;

public interface CommonListener {
    void onSuccess(Object action, Object value);

    void onFaile(Object action, Object value);

    void onException(Object action, Object value);

    void onStart(Object action);

    void onFinish(Object action);
}
