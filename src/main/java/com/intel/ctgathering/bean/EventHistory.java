/*
 * Event-specific subtype of History that adds no fields or behavior of its own.
 */
package com.intel.ctgathering.bean;

public class EventHistory extends History {
}
