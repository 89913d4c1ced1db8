/*
 * Parses the text of an AWS4-HMAC Authorization header into a value object. parse scans the text
 * with one regex, routes each matched token to a builder by its prefix, and build copies the
 * builder's fields into a new instance. The constructor is private, so instances come only from
 * the builder. Getters return the stored fields as they are.
 */
package com.zallenor.asuswebstorage.auth;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Aws4AuthorizationHeader {
    private static final String ALGORITHM_PREFIX = "AWS4-HMAC-";
    private static final String CREDENTIAL_PREFIX = "Credential=";
    private static final String SIGNED_HEADERS_PREFIX = "SignedHeaders=";
    private static final String SIGNATURE_PREFIX = "Signature=";
    /**
     * Four alternatives, one per token. An algorithm name is AWS4-HMAC-SHA followed by one to
     * three digits 1-9. A credential is five slash-separated parts: the second is exactly eight
     * digits and the last is the literal aws4_request. SignedHeaders is printable text split by
     * semicolons, stopping at a comma. Signature takes only lowercase letters and digits, so the
     * match ends at the first other character.
     */
    private static final Pattern authHeaderPattern = Pattern.compile("(AWS4-HMAC-SHA[1-9]{1,3})|(Credential=[\\p{Graph}&&[^\\/]]+\\/\\d{8}\\/[\\p{Graph}&&[^\\/]]+\\/[\\p{Graph}&&[^\\/]]+\\/aws4_request)|(SignedHeaders=[[\\p{Print}&&[^;,]]+;?]+)|(Signature=[a-z0-9]+)");//NOSONAR

    private MessageDigestAlgorithm digestAlgorithm;
    private String accessKey;
    private String requestDateStamp;
    private String regionName;
    private String serviceName;
    private List<String> signedHeaders;
    private String signature;

    private Aws4AuthorizationHeader() {
        // do nothing
    }

    public MessageDigestAlgorithm getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getRequestDateStamp() {
        return requestDateStamp;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public List<String> getSignedHeaders() {
        return signedHeaders;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Aws4AuthorizationHeader{" +
                "digestAlgorithm=" + digestAlgorithm +
                ", accessKey='" + accessKey + '\'' +
                ", requestDateStamp='" + requestDateStamp + '\'' +
                ", regionName='" + regionName + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", signedHeaders=" + signedHeaders +
                ", signature='" + signature + '\'' +
                '}';
    }

    /**
     * Tokens may appear in any order, and text between them is ignored. Any token that is absent
     * leaves its fields null in the result rather than causing an error.
     */
    public static Aws4AuthorizationHeader parse(String httpAuthorizationHeader) throws IllegalArgumentException, NoSuchAlgorithmException {

        Matcher matcher = authHeaderPattern.matcher(httpAuthorizationHeader);
        if ((matcher.groupCount()) != 4) {
            throw new IllegalArgumentException("Invalid httpAuthorizationHeader.");
        }

        Aws4AuthorizationHeaderBuilder builder = Aws4AuthorizationHeader.builder();

        // Each find yields one whole token, so the prefix tests pick the branch. If a token occurs
        // twice, the later one overwrites the earlier values in the builder.
        while (matcher.find()) {
            String matched = matcher.group();
            if (matched.startsWith(ALGORITHM_PREFIX)) {
                builder.digestAlgorithm(MessageDigestAlgorithm.of(matched.substring(ALGORITHM_PREFIX.length())));
            } else if (matched.startsWith(CREDENTIAL_PREFIX)) {
                // The limit of 5 keeps the trailing aws4_request as a fifth element, which is then
                // dropped. For example, "Credential=key/12345678/region/svc/aws4_request" gives
                // accessKey key, date stamp 12345678, region region and service svc.
                String[] credential = matched.substring(CREDENTIAL_PREFIX.length()).split("/", 5);
                builder.accessKey(credential[0]);
                builder.requestDateStamp(credential[1]);
                builder.regionName(credential[2]);
                builder.serviceName(credential[3]);
            } else if (matched.startsWith(SIGNED_HEADERS_PREFIX)) {
                // "SignedHeaders=host;x-amz-date" becomes [host, x-amz-date]. A trailing semicolon
                // adds no empty entry, because split drops trailing empty strings. Arrays.asList
                // returns a fixed-size list.
                builder.signedHeaders(Arrays.asList(matched.substring(SIGNED_HEADERS_PREFIX.length()).split(";")));
            } else if (matched.startsWith(SIGNATURE_PREFIX)) {
                builder.signature(matched.substring(SIGNATURE_PREFIX.length()));
            }
        }

        return builder.build();
    }

    public static Aws4AuthorizationHeaderBuilder builder() {
        return new Aws4AuthorizationHeaderBuilder();
    }

    /**
     * Each setter stores its value and returns the same builder so calls can be chained; calling a
     * setter again replaces the value.
     */
    public static final class Aws4AuthorizationHeaderBuilder {
        private MessageDigestAlgorithm digestAlgorithm;
        private String accessKey;
        private String requestDateStamp;
        private String regionName;
        private String serviceName;
        private List<String> signedHeaders;
        private String signature;

        private Aws4AuthorizationHeaderBuilder() {
            // do nothing
        }

        public Aws4AuthorizationHeaderBuilder digestAlgorithm(MessageDigestAlgorithm digestAlgorithm) {
            this.digestAlgorithm = digestAlgorithm;
            return this;
        }

        public Aws4AuthorizationHeaderBuilder accessKey(String accessKey) {
            this.accessKey = accessKey;
            return this;
        }

        public Aws4AuthorizationHeaderBuilder requestDateStamp(String requestDateStamp) {
            this.requestDateStamp = requestDateStamp;
            return this;
        }

        public Aws4AuthorizationHeaderBuilder regionName(String regionName) {
            this.regionName = regionName;
            return this;
        }

        public Aws4AuthorizationHeaderBuilder serviceName(String serviceName) {
            this.serviceName = serviceName;
            return this;
        }

        public Aws4AuthorizationHeaderBuilder signedHeaders(List<String> signedHeaders) {
            this.signedHeaders = signedHeaders;
            return this;
        }

        public Aws4AuthorizationHeaderBuilder signature(String signature) {
            this.signature = signature;
            return this;
        }

        /**
         * Fields that were never set are copied as null, and the signedHeaders list reference is
         * shared with the new instance.
         */
        public Aws4AuthorizationHeader build() {
            Aws4AuthorizationHeader aws4AuthorizationHeader = new Aws4AuthorizationHeader();
            aws4AuthorizationHeader.accessKey = this.accessKey;
            aws4AuthorizationHeader.signature = this.signature;
            aws4AuthorizationHeader.digestAlgorithm = this.digestAlgorithm;
            aws4AuthorizationHeader.serviceName = this.serviceName;
            aws4AuthorizationHeader.signedHeaders = this.signedHeaders;
            aws4AuthorizationHeader.requestDateStamp = this.requestDateStamp;
            aws4AuthorizationHeader.regionName = this.regionName;
            return aws4AuthorizationHeader;
        }
    }

}
