/*
 * Download state of an app update as the upgrade dialog and strategy track it.
 */
package com.yy.yycampro.person.main.appupdate

enum class DownStatus {
    NONE,
    DOWNLOADING,
    DOWNLOAD_FAILED,
    DOWNLOAD_FINISH
}
