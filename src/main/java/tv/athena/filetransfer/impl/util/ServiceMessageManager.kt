package tv.athena.filetransfer.impl.util

import android.os.Messenger

import tv.athena.filetransfer.impl.iface.SendMessageClient
import unnamed.FileTransferCenter

/**
 * Holds the Messenger of the client that sent last (replyTo), null at start, and the
 * FileTransferCenter the service hands commands to, null until the service has set it.
 */
class ServiceMessageManager: SendMessageClient {
    var replyTo: Messenger? =null
    var center: FileTransferCenter? = null

}
