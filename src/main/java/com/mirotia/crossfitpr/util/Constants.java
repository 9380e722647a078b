/*
 * Holds fixed maximum lengths, both 100, for personal record and movement values.
 */
package com.mirotia.crossfitpr.util;

public class Constants {
    public static class MaxLength {
        public static final int PERSONAL_RECORD_VALUE = 100;
        public static final int MOVEMENT_VALUE = 100;
    }
}
