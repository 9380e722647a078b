/*
 * Four distinct integer codes, 1 to 4, one for each create action: PR, movement, WOD and log.
 */
package com.mirotia.crossfitpr.util;

public class RequestCode {
    public static final int CREATE_PR = 1;
    public static final int CREATE_MOVEMENT = 2;
    public static final int CREATE_WOD = 3;
    public static final int CREATE_LOG = 4;
}
