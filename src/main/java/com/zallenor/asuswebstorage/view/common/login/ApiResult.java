/*
 * A two-case result type: callers check which subclass they got, then read getData or getError.
 * Each case holds its value in a final field that is set once in the constructor.
 */
package com.zallenor.asuswebstorage.view.common.login;

/**
 * Outcome of a background API call: Success carries the response, Failure the error.
 */
public abstract class ApiResult {

    public static class Success extends ApiResult {
        private final Object data;

        public Success(Object data) {
            this.data = data;
        }

        public Object getData() {
            return data;
        }
    }

    public static class Failure extends ApiResult {
        private final Exception error;

        public Failure(Exception error) {
            this.error = error;
        }

        public Exception getError() {
            return error;
        }
    }
}
