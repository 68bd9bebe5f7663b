// Stand-in for the Facebook SDK 3.x Graph API Response: carries the error, if any.
package com.facebook;

public class Response {
    private final String error;

    Response(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: error: " + error + "}";
    }
}
