package unnamed

/** Marks the beauty UI's dialog service (confirm and edit dialogs). */
interface DialogServiceContract
