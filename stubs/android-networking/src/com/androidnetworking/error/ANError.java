// Small stand-in for the Fast Android Networking library, written for this app: the error handed
// to JSONObjectRequestListener.onError.
package com.androidnetworking.error;

public class ANError extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorDetail;
    private final int errorCode;
    private final String errorBody;

    /**
     * @param errorDetail what went wrong, in a few words
     * @param errorCode   the HTTP status, or 0 when no response arrived
     * @param errorBody   the response body, or null
     * @param cause       the underlying exception, or null
     */
    public ANError(String errorDetail, int errorCode, String errorBody, Throwable cause) {
        super(errorDetail, cause);
        this.errorDetail = errorDetail;
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("ANError{detail=").append(errorDetail);
        if (errorCode != 0) {
            s.append(", code=").append(errorCode);
        }
        if (errorBody != null) {
            s.append(", body=").append(errorBody.length() > 500 ? errorBody.substring(0, 500) + "..." : errorBody);
        }
        if (getCause() != null) {
            s.append(", cause=").append(getCause());
        }
        return s.append('}').toString();
    }
}
