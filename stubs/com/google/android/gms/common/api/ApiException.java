// Stand-in for Google Play services' ApiException (com.google.android.gms.common.api), a sign-in
// service: a failed call with its message.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /**
     * This stub takes a bare message, while Play services builds an ApiException from a Status and
     * carries its status code.
     */
    public ApiException(String message) {
        super(message);
    }
}
