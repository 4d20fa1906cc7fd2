/*
 * Four process-wide mutable strings starting empty; readers see whatever was assigned last.
 */
package com.elvenor.advlib.__remote__.core.coreutils;

/**
 * Ids of this device and install that the host app sets once it knows them; empty until then.
 */
public class CoreConstant {

    public static String QUKANTKID = "";
    public static String DEVIMEI = "";
    public static String QKDTUID = "";
    public static String QUKANTUID = "";
}
