/*
 * Holds a computed signature together with the full Authorization header text built from it.
 * Values are set only through the nested builder, because the constructor is private.
 */
package com.zallenor.asuswebstorage.auth;

public class Aws4Signature {
    private String signature;
    private String authHeader;

    private Aws4Signature() {
        // do nothing
    }

    public String getSignature() {
        return signature;
    }

    public String getAuthHeader() {
        return authHeader;
    }

    @Override
    public String toString() {
        return "Aws4Signature{" +
                "signature='" + signature + '\'' +
                ", authHeader='" + authHeader + '\'' +
                '}';
    }

    public static Aws4SignatureBuilder builder() {
        return new Aws4SignatureBuilder();
    }
    /**
     * Mutable, chainable collector for the two values. It can be obtained from either
     * Aws4Signature.builder() or anAws4Signature(), and both return a new empty builder.
     */
    public static final class Aws4SignatureBuilder {
        private String signature;
        private String authHeader;

        private Aws4SignatureBuilder() {
            // default constructor
        }

        public static Aws4SignatureBuilder anAws4Signature() {
            return new Aws4SignatureBuilder();
        }

        public Aws4SignatureBuilder signature(String signature) {
            this.signature = signature;
            return this;
        }

        public Aws4SignatureBuilder authHeader(String authHeader) {
            this.authHeader = authHeader;
            return this;
        }

        /**
         * Each call creates a separate Aws4Signature holding the builder's current values, with
         * null for any value that was never set.
         */
        public Aws4Signature build() {
            Aws4Signature aws4Signature = new Aws4Signature();
            aws4Signature.signature = this.signature;
            aws4Signature.authHeader = this.authHeader;
            return aws4Signature;
        }
    }
}
