/*
 * Wraps any result typed as Object, so one callback shape serves every call; readers must cast
 * getResponseObject to the type they expect.
 */
package com.dranetec.lib.models;

/**
 * The result handed to DraneTecCallback.onSuccess; the object may be null.
 */
public class SuccessResponse {

    private Object responseObject;

    public SuccessResponse(Object responseObject) {
        this.responseObject = responseObject;
    }

    public Object getResponseObject() {
        return responseObject;
    }

    @Override
    public String toString() {
        return "SuccessResponse{" +
                "responseObject=" + responseObject +
                '}';
    }
}
