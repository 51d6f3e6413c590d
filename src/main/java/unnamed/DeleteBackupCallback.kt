package unnamed

/** The history repository's callback for deleting a backed-up beauty config. */
typealias DeleteBackupCallback = BeautyHistoryDeleteCallback
