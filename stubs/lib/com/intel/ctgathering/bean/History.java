// Stand-in for the Intel CrashTool client library (com.intel.ctgathering), which is not served anywhere: a history record.
package com.intel.ctgathering.bean;

public class History {
}
