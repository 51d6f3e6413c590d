package tv.athena.live.beauty.core.api

/**
 * Opens a web page for the beauty panel, such as a tutorial link.
 */
interface IWebLoadProvider {
    fun jumpWebPage(url: String)
}
