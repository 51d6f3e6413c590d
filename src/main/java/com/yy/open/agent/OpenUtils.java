/*
 * Declares OpenUtils as a public class with no fields or methods.
 */
package com.yy.open.agent;

public class OpenUtils {
}
