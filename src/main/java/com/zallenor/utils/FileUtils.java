package com.zallenor.utils;

/**
 * The name the capture screens use for commons-io's FileUtils (copyFile and the other file
 * helpers).
 */
public class FileUtils extends org.apache.commons.io.FileUtils {
}
