package tv.athena.filetransfer.impl.util

import android.os.Messenger

import tv.athena.filetransfer.impl.download.FileTransferCenter
import tv.athena.filetransfer.impl.iface.SendMessageClient

/**
 * Holds an optional Messenger, null at start, and a FileTransferCenter that must be assigned
 * before it is read.
 */
class ServiceMessageManager: SendMessageClient {
    private var messenger: Messenger? =null
    private lateinit var fileTransferCenter: FileTransferCenter

}
