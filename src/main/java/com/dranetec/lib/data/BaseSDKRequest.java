/*
 * Base type that gives requests a three-state completion flag.
 */
package com.dranetec.lib.data;

/**
 * One request of a flush. isCompleted is null while pending, then true or false.
 */
class BaseSDKRequest {

    /**
     * Boxed, so that null can mean not finished yet.
     */
    private Boolean completed;

    Boolean isCompleted() {
        return completed;
    }

    void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
