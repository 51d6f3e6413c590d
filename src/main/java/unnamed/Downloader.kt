/*
 * The update downloader the download service hands each download event to, on the main thread:
 * a download listener.
 */
package unnamed

typealias Downloader = DownloadCallback
