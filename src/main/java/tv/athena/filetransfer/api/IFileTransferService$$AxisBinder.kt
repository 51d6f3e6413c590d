/*
 * Builds the IFileTransferService implementation: every buildAxisPoint call returns a new
 * FileTransferService and ignores the class argument.
 */
package tv.athena.filetransfer.api

import tv.athena.filetransfer.impl.FileTransferService

import unnamed.AxisPointBuilder

class `IFileTransferService$$AxisBinder` : AxisPointBuilder<IFileTransferService> {
    override fun buildAxisPoint(clazz: Class<IFileTransferService>): IFileTransferService {
        return FileTransferService()
    }
}
