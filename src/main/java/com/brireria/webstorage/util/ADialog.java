package com.brireria.webstorage.util;

import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;

/**
 * The older name of AlertDialogComponent (message and progress dialogs).
 */
public class ADialog extends AlertDialogComponent {
}
