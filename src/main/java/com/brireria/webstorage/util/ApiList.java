/*
 * Holds the string key "changePassword", usable as an ApiCall key.
 */
package com.brireria.webstorage.util;

public class ApiList {
    public final static String changepassword = "changePassword";
}
