/*
 * Download state of one official material.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

enum class DownloadState { NOT_DOWNLOADED, DOWNLOADING, DOWNLOADED, FAILED }
