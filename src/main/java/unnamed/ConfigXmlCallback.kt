/*
 * Handles the response to a configuration XML request made during an update check. A transport
 * failure or any result code other than 200 goes to DefaultConfigXmlChecker.retryOrFail. An empty
 * body, a parse exception or a document without an apk element is reported once through
 * callback.onCheckError, with no retry. On success it fills updateEntity with the root version,
 * the first apk url and a value derived from the hash, then resets the checker exposed by callback
 * and asks it to show the update.
 */
package unnamed

import android.text.TextUtils
import com.duowan.appupdatelib.bean.UpdateEntity
import java.io.IOException
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import okhttp3.o
import okhttp3.t
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.NodeList
import org.xml.sax.InputSource

private class ConfigXmlCallback(
    private val checker: DefaultConfigXmlChecker,
    private val updateEntity: UpdateEntity,
    private val callback: UpdateCheckErrorListener,
    private val request: o
) : xu {
    override fun onFailure(call: uu, e: IOException?) {
        DefaultConfigXmlChecker.retryOrFail(
            checker,
            updateEntity, callback,
            "checkConfigPathXml onFailure $e"
        )
    }

    override fun onResponse(call: uu, response: t) {
        val resultCode = response.d
        val apk_url: String
        val apk_hash: String
        if (resultCode == 200) {
            val result = response.g?.y()
            if (TextUtils.isEmpty(result)) {
                callback.onCheckError("checkConfigPathXml response is empty")
                return
            }
            try {
                val dbf = DocumentBuilderFactory.newInstance()
                // Reject DOCTYPE declarations so no external entity is resolved
                try {
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
                } catch (e: ParserConfigurationException) {
                    // Feature unsupported by this parser; its defaults apply
                }
                val db = dbf.newDocumentBuilder()
                val `is` = InputSource(StringReader(result))
                val doc: Document = db.parse(`is`)
                val root: Element = doc.getDocumentElement()
                // getAttribute returns an empty string rather than null when the attribute is
                // absent, so ver can become "" while parsing continues.
                val version = root.getAttribute("version")
                Logger2.sharedLogger
                    .info("DefaultConfigXmlChecker", "xml parse ver = $version")
                updateEntity.ver = version
                // Searches every descendant of root in document order, so item(0) is the first apk
                // element at any depth.
                val apkNodeList: NodeList = root.getElementsByTagName("apk")
                if (apkNodeList.length > 0) {
                    val apkNode = apkNodeList.item(0) as Element
                    apk_url = apkNode.getAttribute("url").toString()
                    apk_hash = apkNode.getAttribute("hash").toString()
                    // md5 is set from lastSegment of the hash attribute, not from the raw hash;
                    // the raw value is only logged.
                    updateEntity.md5 = DefaultConfigXmlChecker.lastSegment(apk_hash)
                    updateEntity.apkUrl = apk_url
                    Logger2.sharedLogger.info(
                        "DefaultConfigXmlChecker",
                        "xml parse apk_url = $apk_url, apk_hash =$apk_hash"
                    )
                    Logger2.sharedLogger
                        .info("DefaultUpdateChecker", " processCheckResult onSuccess")
                    val updateChecker = callback.checker
                    // reset runs before showUpdate, and the checker is passed to its own
                    // showUpdate together with the filled entity.
                    updateChecker.reset()
                    updateChecker.showUpdate(updateChecker, updateEntity)
                } else {
                    Logger2.sharedLogger
                        .warn("DefaultConfigXmlChecker", "xml parse apk node is null")
                    callback.onCheckError("checkConfigPathXml xml parse apk node is null")
                }
            } catch (e: Exception) {
                Logger2.sharedLogger.error("DefaultConfigXmlChecker", "", e)
                callback.onCheckError("checkConfigPathXml xml parse exception $e")
            }
        } else {
            DefaultConfigXmlChecker.retryOrFail(
                checker,
                updateEntity, callback,
                "checkConfigPathXml response code is not 200 req:" + request.a
            )
        }
    }
}
