// Stand-in for the maker's HyperLog library (com.dranetec.hyperlog), written from its callers: why a log upload failed.
package com.dranetec.hyperlog.error;

public class HLErrorResponse {
    private final int mErrorCode;
    private final String mErrorMessage;

    /**
     * @param errorCode the HTTP status, or -1 when there was no reply
     */
    public HLErrorResponse(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
