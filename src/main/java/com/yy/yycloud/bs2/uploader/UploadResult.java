/*
 * Empty upload result type; it declares no fields or methods.
 */
package com.yy.yycloud.bs2.uploader;

public class UploadResult {
}
