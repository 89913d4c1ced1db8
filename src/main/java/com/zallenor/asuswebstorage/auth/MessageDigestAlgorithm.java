/*
 * Maps digest algorithm names and aliases to shared instances, whose name() returns the standard
 * name. Creating SHA_256 during class initialization registers it under "SHA-256" and "SHA256" in
 * a concurrent map. The public lookup uppercases its input before reading that map, so lookups
 * ignore case, while keys must be stored in upper case to be found.
 */
package com.zallenor.asuswebstorage.auth;

import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MessageDigestAlgorithm {

    public final static MessageDigestAlgorithm SHA_256 = of("SHA-256", "SHA256");

    private String standardName;

    private MessageDigestAlgorithm(String standardName) {
        this.standardName = standardName;
    }

    public String name() {
        return standardName;
    }

    @Override
    public String toString() {
        return standardName;
    }

    /**
     * Each name put here replaces any earlier entry under the same key.
     */
    private static MessageDigestAlgorithm of(String standardName, String... nameAlias) {
        MessageDigestAlgorithm algorithm = new MessageDigestAlgorithm(standardName);
        AlgorithmCache.put(standardName, algorithm);
        for (String alias : nameAlias) {
            AlgorithmCache.put(alias, algorithm);
        }
        return algorithm;
    }

    /**
     * For example, "sha256" becomes "SHA256" and resolves to SHA_256, and a null name throws
     * NullPointerException before the lookup.
     */
    public static MessageDigestAlgorithm of(String name) throws NoSuchAlgorithmException {
        MessageDigestAlgorithm algorithm = AlgorithmCache.get(name.toUpperCase());
        if (algorithm == null) {
            throw new NoSuchAlgorithmException("Algorithm " + name + " is not supported.");
        }
        return algorithm;
    }

    private static class AlgorithmCache {
        private static final Map<String, MessageDigestAlgorithm> ALIAS_MAP = new ConcurrentHashMap<>();

        public static void put(String name, MessageDigestAlgorithm algorithm) {
            ALIAS_MAP.put(name, algorithm);
        }

        public static MessageDigestAlgorithm get(String name) {
            return ALIAS_MAP.get(name);
        }
    }
}
