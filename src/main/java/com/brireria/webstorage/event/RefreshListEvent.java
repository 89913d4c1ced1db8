/*
 * Fieldless class whose instances carry no data beyond their type.
 */
package com.brireria.webstorage.event;

public class RefreshListEvent {
}
