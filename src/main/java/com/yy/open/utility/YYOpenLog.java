/*
 * Declares YYOpenLog as a public class with no fields or methods.
 */
package com.yy.open.utility;

public class YYOpenLog {
}
