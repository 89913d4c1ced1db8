// Stand-in for the Go2Reach SDK base library (com.sdkbase), not served anywhere: a service the SDK's locator hands out.
package com.sdkbase.service;

public interface FileStore {
}
