/*
 * Empty public class with no fields or methods.
 */
package com.zallenor.asuswebstorage;

public class AWSDownloader
{
}
