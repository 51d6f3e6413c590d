package unnamed

/**
 * WebSocket capability.
 */
public data object WebSocketCapability : jy1<Unit>
