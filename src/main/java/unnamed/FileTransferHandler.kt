package unnamed

/**
 * Marks the object the file transfer service hands its commands to (the transfer center).
 */
interface FileTransferHandler
