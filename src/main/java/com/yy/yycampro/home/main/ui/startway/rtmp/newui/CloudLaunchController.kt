/*
 * Keeps at most one cloud session at a time. startSession claims the single activeSession slot
 * under lock, hooks an exit action into the capture run and hands the launch body to the runner.
 * stopSession and releaseSession give the slot back. Any failure while starting completes
 * readyFuture normally and doneFuture with the error, then releases the slot, so waiters do not
 * hang. Stopping waits for readyFuture, and repeated stop calls share one stopFuture.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun
import java.util.concurrent.CompletableFuture
import unnamed.BiFunctionAdapter
import unnamed.CompletionConsumerAdapter
import unnamed.CreatedCloudSession
import unnamed.TextureActionDispatcher
import unnamed.UnitFunction

class CloudLaunchController(
    
    val controller: LaunchRunner,
    
    val activeSessionCount: () -> Long,
    
    val launchAction: () -> Long,
    
    val retryDelayScheduler: UnitFunction
) {
    
    
    class CloudSession(
        val run: ScreenCaptureRun?
    ) {
        
        @Volatile
        var lifetime: CreatedCloudSession? = null

        
        /**
         * The stop chain runs after this future completes. Start failures complete it with null,
         * so a pending stop still proceeds.
         */
        val readyFuture = CompletableFuture<Void?>()

        
        val doneFuture = CompletableFuture<Void?>()

        
        var previousStop: CompletableFuture<*> = CompletableFuture.completedFuture(Unit)

        
        var retryCount: Int = 0

        
        var onFinished: (() -> Unit)? = null

        
        var closeable: AutoCloseable? = null

        
        @Volatile
        var stopped: Boolean = false

        
        /**
         * Set by the first stopSession call. Later calls derive their result from it instead of
         * starting a second stop.
         */
        var stopFuture: CompletableFuture<Any?>? = null
    }

    
    val lock = Any()

    
    @Volatile
    var activeSession: CloudSession? = null

    


    fun startSession(
        run: ScreenCaptureRun?,
        launchBody: (CloudSession) -> Unit
    ): CloudSession {
        val session: CloudSession
        synchronized(lock) {
            // Refuses while a session is still held or the external counter is nonzero. The
            // exception is thrown before any state changes.
            check(activeSession == null && activeSessionCount() == 0L) { "旧云会话尚未归还，拒绝新开播" }
            session = CloudSession(run = run)
            activeSession = session
        }
        try {
            // With a null run, no exit action is registered and closeable stays null.
            val c = run?.registerExitAction { stopSession(session) }
            synchronized(lock) { session.closeable = c }
        } catch (e: Throwable) {
            session.readyFuture.complete(null)
            session.doneFuture.completeExceptionally(e)
            releaseSession(session)
            return session
        }
        try {
            controller.invoke { launchBody(session) }
        } catch (e: Throwable) {
            session.readyFuture.complete(null)
            session.doneFuture.completeExceptionally(e)
            releaseSession(session)
        }
        return session
    }

    
    fun stopSession(session: CloudSession): CompletableFuture<*> {
        val publicFuture: CompletableFuture<Any?>
        synchronized(lock) {
            // A stale or already released session gets an already completed future.
            if (activeSession != session) {
                return CompletableFuture.completedFuture(Unit)
            }
            session.stopped = true
            val existing = session.stopFuture
            if (existing != null) {
                return existing.thenApply(BiFunctionAdapter(TextureActionDispatcher(4), 6))
            }
            publicFuture = CompletableFuture()
            session.stopFuture = publicFuture
        }

        session.readyFuture
            .thenCompose {
                // Once ready, the session's finish action runs (read under lock, invoked outside
                // it) and the stop then waits for the previous one.
                synchronized(lock) { session.onFinished }?.invoke()
                @Suppress("UNCHECKED_CAST")
                (session.previousStop as CompletableFuture<Any?>)
            }
            .whenComplete(
                CompletionConsumerAdapter(
                    1,
                    StopCompletionCallback(this, session, publicFuture),
                ),
            )
        // Callers get a derived future, so completing it cannot complete the internal
        // publicFuture.
        return publicFuture.thenApply(BiFunctionAdapter(TextureActionDispatcher(5), 7))
    }

    
    /**
     * Clears the slot only if this session still holds it. The closeable is taken under lock and
     * closed outside it, so a second release closes nothing.
     */
    fun releaseSession(session: CloudSession) {
        val c: AutoCloseable?
        synchronized(lock) {
            if (activeSession == session) {
                activeSession = null
            }
            c = session.closeable
            session.closeable = null
        }
        c?.close()
    }
}
