package com.brireria.webstorage.console;

public class ConsoleType {
    public static final int TYPE_CLOSE = 0;
    public static final int TYPE_OPEN = 1;
}
