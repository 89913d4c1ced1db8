package com.zallenor.asuswebstorage.auth;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;

public final class Aws4Signer {

    private static final String AWS4_TERMINATION = "aws4_request";

    private static final String HOST = "host";

    private static final String SCHEME = "AWS4";

    private static final String X_AMZ_DATE = "x-amz-date";

    private static final String X_ASC_DATE = "x-asc-date";

    private static final String X_ASC_SID = "x-asc-sid";

    private static final List<String> HTTP_METHODS = Arrays.asList("GET", "HEAD", "POST", "PUT", "DELETE", "PATCH");

    private static final SimpleDateFormat utcDttmFmt = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");

    static {
        utcDttmFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private static final String[] ENCODED_CHARACTERS_WITH_SLASHES = new String[] { "+", "*", "%7E", "%2F" };

    private static final String[] ENCODED_CHARACTERS_WITH_SLASHES_REPLACEMENTS = new String[] { "%20", "%2A", "~", "/" };

    private static final String[] ENCODED_CHARACTERS_WITHOUT_SLASHES = new String[] { "+", "*", "%7E" };

    private static final String[] ENCODED_CHARACTERS_WITHOUT_SLASHES_REPLACEMENTS = new String[] { "%20", "%2A", "~" };

    private Aws4Signer() {
    }

    public static Aws4Signature sign(MessageDigestAlgorithm digestAlgorithm,
            String httpMethod, URI requestUri, String regionName, String serviceName,
            Map<String, List<String>> params, Map<String, List<String>> headers, String payload,
            String xascsid, String signingKey) throws IllegalArgumentException, NoSuchAlgorithmException, InvalidKeyException {
        if (digestAlgorithm == null) {
            throw new IllegalArgumentException("Invalid digestAlgorithm.");
        }
        checkHttpMethod(httpMethod);
        if (StringUtils.isBlank(regionName)) {
            throw new IllegalArgumentException("Invalid regionName.");
        }
        if (StringUtils.isBlank(serviceName)) {
            throw new IllegalArgumentException("Invalid serviceName.");
        }
        Map<String, List<String>> signingHeaders = filterSigningHeaders(headers);
        String utcDttmStr = getDateTimeStamp(signingHeaders);
        checkAccessKey(xascsid);
        checkSecretAccessKey(signingKey);
        String canonicalURI = getCanonicalURI(requestUri);
        String canonicalQueryString = getCanonicalQueryString(params);
        String canonicalHeaders = getCanonicalHeaders(signingHeaders);
        String signedHeaders = getSignedHeaders(signingHeaders);
        byte[] hashedRequestPayload = hash(payload == null ? "".getBytes() : payload.getBytes(Charset.forName("UTF-8")), digestAlgorithm.name());
        String requestPayload = new String(Hex.encodeHex(hashedRequestPayload));
        // 1. canonical request
        String canonicalRequest = getCanonicalRequest(httpMethod, canonicalURI, canonicalQueryString,
                        canonicalHeaders, signedHeaders, requestPayload);
        // 2. string to sign
        String dateTimeStamp = utcDttmStr.substring(0, 8);
        String credentialScope = getCredentialScope(dateTimeStamp, regionName, serviceName);
        String stringToSign = getStringToSign(digestAlgorithm.name(), utcDttmStr, credentialScope, canonicalRequest);
        // 3. signing key
        String macAlgorithm = toMacAlgorithm(digestAlgorithm.name());
        byte[] signingKeyBytes = getSigningKey(macAlgorithm, signingKey, dateTimeStamp, regionName, serviceName);
        // 4. signature
        byte[] signatureBytes = hmac(macAlgorithm, signingKeyBytes, stringToSign);
        String signature = new String(Hex.encodeHex(signatureBytes));
        return Aws4Signature.builder()
                .signature(signature)
                .authHeader(getAuthHeader(digestAlgorithm.name(),
                                          xascsid, credentialScope, signedHeaders, signature))
                .build();
    }

    private static String getCanonicalURI(URI requestUri) {
        return getCanonicalURI(requestUri, true);
    }

    private static String getCanonicalURI(URI requestUri, boolean doubleEncode) {
        if (requestUri == null) {
            return "/";
        }
        return getCanonicalURI(requestUri.getRawPath(), doubleEncode);
    }

    private static String getCanonicalURI(String requestPath, boolean doubleEncode) {
        if (StringUtils.isEmpty(requestPath)) {
            return "/";
        }
        if (doubleEncode) {
            requestPath = urlEncodeKeepSlash(requestPath);
        }
        if (requestPath.startsWith("/")) {
            return requestPath;
        }
        return "/".concat(requestPath);
    }

    private static String urlEncodeKeepSlash(String value) {
        return urlEncode(value, true);
    }

    private static String urlEncode(String value) {
        return urlEncode(value, false);
    }

    private static String urlEncode(String value, boolean keepSlash) {
        if (value == null)
            return null;
        try {
            String encoded = URLEncoder.encode(value, Charset.forName("UTF-8").name());
            if (keepSlash)
                return StringUtils.replaceEach(encoded, ENCODED_CHARACTERS_WITH_SLASHES, ENCODED_CHARACTERS_WITH_SLASHES_REPLACEMENTS);
            else
                return StringUtils.replaceEach(encoded, ENCODED_CHARACTERS_WITHOUT_SLASHES, ENCODED_CHARACTERS_WITHOUT_SLASHES_REPLACEMENTS);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(Charset.forName("UTF-8") + " encoding is not supported.", e);
        }
    }

    private static String getCanonicalQueryString(Map<String, List<String>> parameters) {
        if (parameters != null && !parameters.isEmpty()) {
            Map<String, List<String>> sorted = new TreeMap<String, List<String>>();
            for (Map.Entry<String, List<String>> e : parameters.entrySet()) {
                List<String> v = e.getValue();
                if ((v == null) || v.isEmpty()) {
                    v = Arrays.asList("");
                }
                List<String> encoded = new ArrayList<String>(v.size());
                for (String value : v) {
                    if (value == null) {
                        value = "";
                    }
                    encoded.add(urlEncode(value));
                }
                if (encoded.size() > 1) {
                    Collections.sort(encoded);
                }
                sorted.put(urlEncode(e.getKey()), encoded);
            }

            StringBuilder buf = new StringBuilder();
            for (Map.Entry<String, List<String>> e : sorted.entrySet()) {
                List<String> values = e.getValue();
                for (String s : values) {
                    if (buf.length() > 1) {
                        buf.append('&');
                    }
                    buf.append(e.getKey()).append('=').append(s);
                }
            }
            return buf.toString();
        }
        return "";
    }

    private static Map<String, List<String>> filterSigningHeaders(
            Map<String, List<String>> headers) {
        return filterSigningHeaders(headers, null);
    }

    private static Map<String, List<String>> filterSigningHeaders(
            Map<String, List<String>> headers, List<String> signingHeaderNames) {
        if ((headers == null) || headers.isEmpty()) {
            throw new IllegalArgumentException("Invalid headers");
        }
        // All header fields are signed, merged under their lower-case names
        Map<String, List<String>> result = new TreeMap<String, List<String>>();
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            String key = e.getKey();
            key = key.toLowerCase();
            List<String> v = result.get(key);
            if (v == null) {
                v = new ArrayList<String>();
                result.put(key, v);
            }
            v.addAll(e.getValue());
        }
        return result;
    }

    private static String getCanonicalHeaders(Map<String, List<String>> headers) {
        if (headers != null && !headers.isEmpty()) {
            StringBuilder buf = new StringBuilder();
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                String key = e.getKey();
                for (String v : e.getValue()) {
                    appendCompactedString(buf, key);
                    buf.append(":");
                    if (v != null) {
                        appendCompactedString(buf, v);
                    }
                    buf.append("\n");
                }
            }
            return buf.toString();
        }
        return "";
    }

    private static void appendCompactedString(StringBuilder buf, String s) {
        int len = s.length();
        boolean prevWasSpace = false;
        for (int i = 0; i < len; i++) {
            final char c = s.charAt(i);
            if (isWhiteSpace(c)) {
                if (!prevWasSpace) {
                    buf.append(' ');
                    prevWasSpace = true;
                }
            } else {
                buf.append(c);
                prevWasSpace = false;
            }
        }
    }

    private static boolean isWhiteSpace(char c) {
        return (c == ' ') || (c == '\t') || (c == '\n') || (c == '\u000b')
                || (c == '\r') || (c == '\f');
    }

    private static String getSignedHeaders(Map<String, List<String>> headers) {
        if (headers != null && !headers.isEmpty()) {
            return StringUtils.join(headers.keySet(), ";");
        }
        return "";
    }

    protected static byte[] hash(byte[] buf, String digestAlgorithm) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);
        messageDigest.update(buf);
        return messageDigest.digest();
    }

    private static String getCanonicalRequest(String httpMethod,
                                              String canonicalURI,
                                              String canonicalQueryString,
                                              String canonicalHeaders,
                                              String signedHeaders,
                                              String requestPayload) {
        return httpMethod + "\n"
                + canonicalURI + "\n"
                + canonicalQueryString + "\n"
                + canonicalHeaders + "\n"
                + signedHeaders + "\n"
                + requestPayload;
    }

    private static String getCredentialScope(String dateStamp, String regionName, String serviceName) {
        return dateStamp + "/" + regionName + "/" + serviceName + "/" + AWS4_TERMINATION;
    }

    public static String toUTCDateTimeStamp(Instant instant) {
        synchronized (utcDttmFmt) {
            return utcDttmFmt.format(Date.from(instant));
        }
    }

    private static String getStringToSign(String digestAlgorithm,
            String dateTimeStamp, String credentialScope, String canonicalRequest) throws NoSuchAlgorithmException {
        String digestName = digestAlgorithm.replace("-", "");
        byte[] bytes = hash(canonicalRequest.getBytes(Charset.forName("UTF-8")), digestAlgorithm);
        return SCHEME + "-HMAC-" + digestName + "\n"
                + dateTimeStamp + "\n"
                + credentialScope + "\n"
                + new String(Hex.encodeHex(bytes));
    }

    private static String toMacAlgorithm(String sigingAlgAlias) {
        return "Hmac" + sigingAlgAlias.replace("-", "");
    }

    private static byte[] getSigningKey(String macAlgorithm,
            String secretAccessKey, String dateStamp, String regionName, String serviceName)
            throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] kSecret = (SCHEME + secretAccessKey).getBytes(Charset.forName("UTF-8"));
        byte[] kDate = hmac(macAlgorithm, kSecret, dateStamp);
        byte[] kRegion = hmac(macAlgorithm, kDate, regionName);
        byte[] kService = hmac(macAlgorithm, kRegion, serviceName);
        byte[] kSigning = hmac(macAlgorithm, kService, AWS4_TERMINATION);
        return kSigning;
    }

    private static byte[] hmac(String macAlgorithm, byte[] key, String data)
            throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance(macAlgorithm);
        mac.init(new SecretKeySpec(key, macAlgorithm));
        return mac.doFinal(data.getBytes(Charset.forName("UTF-8")));
    }

    private static String getAuthHeader(String digestAlgorithm, String accessKey,
            String credentialScope, String signedHeaders, String signatureHex) {
       return new StringBuilder(512).append(SCHEME).append("-HMAC-")
                       .append(digestAlgorithm.replace("-", "")).append(" Credential=")
                       .append(accessKey).append('/').append(credentialScope)
                       .append(", SignedHeaders=").append(signedHeaders)
                       .append(", Signature=").append(signatureHex)
                       .toString();
    }

    private static void checkHttpMethod(String httpMethod) throws IllegalArgumentException {
        if (StringUtils.isBlank(httpMethod)
                || !HTTP_METHODS.contains(httpMethod)) {
            throw new IllegalArgumentException("Invalid httpMethod.");
        }
    }

    private static void checkAccessKey(String accessKey) throws IllegalArgumentException {
        if (StringUtils.isBlank(accessKey)) {
            throw new IllegalArgumentException("Invalid accessKey.");
        }
    }

    private static void checkSecretAccessKey(String signingKey) throws IllegalArgumentException {
        if (StringUtils.isBlank(signingKey)) {
            throw new IllegalArgumentException("Invalid secretAccessKey.");
        }
    }

    private static void checkHostHeader(List<String> headerHosts) throws IllegalArgumentException {
        if ((headerHosts == null) || headerHosts.isEmpty()
                || StringUtils.isBlank(headerHosts.get(0))) {
            throw new IllegalArgumentException("Invalid '" + HOST + "' header.");
        }
    }

    private static String getDateTimeStamp(Map<String, List<String>> signHeaders) throws IllegalArgumentException {
        if (signHeaders.get(X_ASC_DATE) == null || signHeaders.get(X_ASC_DATE).isEmpty()) {
            return signHeaders.get(X_AMZ_DATE).get(0);
        } else {
            return signHeaders.get(X_ASC_DATE).get(0);
        }
    }

    private static void checkSid(List<String> sid, String signingSid) throws IllegalArgumentException {
        if (sid == null || sid.isEmpty()
                || StringUtils.isBlank(sid.get(0)) || !StringUtils.isNumeric(sid.get(0))) {
            throw new IllegalArgumentException("Invalid '" + X_ASC_SID
                    + "' in SignHeaders (value=" + sid + ").");
        } else if (!sid.get(0).equals(signingSid)) {
            throw new IllegalArgumentException("Value mismatched between '" + X_ASC_SID + "' signed header and accessKey.");
        }
    }
}
