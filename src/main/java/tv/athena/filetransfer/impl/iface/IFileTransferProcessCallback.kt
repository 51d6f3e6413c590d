/*
 * Declares an internal interface that has no members of its own.
 */
package tv.athena.filetransfer.impl.iface

internal interface IFileTransferProcessCallback {
}
