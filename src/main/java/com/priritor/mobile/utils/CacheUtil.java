/*
 * Declares an empty class that holds no state and has no methods.
 */
package com.priritor.mobile.utils;

public class CacheUtil {
}
