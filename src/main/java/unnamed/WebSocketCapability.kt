package unnamed

/**
 * WebSocket capability.
 */
public data object WebSocketCapability : io.ktor.client.engine.HttpClientEngineCapability<Unit>
