/*
 * Keeps a registry of attached USB devices that expose the video class, keyed by device name and
 * stamped with a generation from a shared counter, and publishes a sorted list as a StateFlow. One
 * receiver handles attach, detach and permission-result broadcasts, and each broadcast is followed
 * by a rescan. An attachment found gone fails its pending permission futures with
 * SOURCE_DISCONNECTED and is passed to the detach listeners. requestPermission checks the
 * connection and its generation, returns at once if permission is held, and otherwise registers a
 * pending entry and asks permissionRequester.
 */
package com.yy.yycampro.video.source.usb

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import unnamed.UsbPermissionRequester
import unnamed.CompletionAction
import unnamed.CompletionDispatcher
import unnamed.UsbDeviceNameComparator
import unnamed.UsbAttachment
import unnamed.UsbVideoDevice
import unnamed.VideoUsbPermissionRequest
import unnamed.concatIntPair

class UsbDeviceRegistry(
    context: Context,
    private val permissionRequester: UsbPermissionRequester
) {

    private val context =
        context.applicationContext

    private val usbManager =
        this.context.getSystemService(
            Context.USB_SERVICE
        ) as UsbManager

    /**
     * The random suffix makes the action unique to this registry instance, so its receiver only
     * answers permission intents built by this same instance.
     */
    private val permissionAction =
        "${this.context.packageName}.VIDEO_USB_PERMISSION." +
            UUID.randomUUID()

    /**
     * One counter feeds both attachment generations and permission request ids, starting at 1, so
     * no value is reused by either; for example, a first device gets generation 1 and a later
     * permission request gets id 2.
     */
    private val requestIds =
        AtomicLong()

    /**
     * Guards closed, attachments and pendingPermissions; devicesState is also written only while
     * it is held.
     */
    private val lock =
        Any()

    private var closed =
        false

    /**
     * Maps a device name to its current connection; a name whose deviceId changes is treated as a
     * new connection.
     */
    private val attachments =
        linkedMapOf<String, UsbAttachment>()

    /**
     * Ties one permission request to the connection it was made for, the PendingIntent carrying
     * its id, and the future handed to the caller.
     */
    data class Permission(
        val attachment: UsbAttachment,
        val intent: PendingIntent,
        val result: CompletableFuture<UsbAttachment>
    )

    /**
     * Keyed by request id; an entry leaves when its broadcast arrives, when its future completes,
     * or on close.
     */
    private val pendingPermissions =
        linkedMapOf<Long, Permission>()

    val detachListeners =
        CopyOnWriteArrayList<(
            UsbAttachment
        ) -> Unit>()

    private val devicesState =
        MutableStateFlow(
            emptyList<UsbVideoDevice>()
        )

    val devices: StateFlow<List<UsbVideoDevice>> =
        devicesState.asStateFlow()

    /**
     * Runs for all three registered actions; only detach and the permission action have their own
     * branches, and every action ends in refreshDevices.
     */
    private val receiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent
            ) {
                if (
                    intent.action ==
                    UsbManager.ACTION_USB_DEVICE_DETACHED
                ) {
                    val device =
                        intent.getParcelableExtra<
                            UsbDevice
                            >(UsbManager.EXTRA_DEVICE)

                    if (device != null) {
                        val zombie =
                            synchronized(lock) {
                                val attachment =
                                    attachments[
                                        device.deviceName
                                    ]

                                // The entry is removed only when the deviceId also matches, so a
                                // broadcast naming a device already replaced by a new connection
                                // under the same name leaves the new one alone.
                                val validZombie =
                                    if (
                                        attachment != null &&
                                        attachment.device.deviceId ==
                                        device.deviceId
                                    ) {
                                        attachments.remove(
                                            device.deviceName
                                        )

                                        publishDevices()

                                        attachment
                                    } else {
                                        null
                                    }

                                validZombie
                            }

                        if (zombie != null) {
                            // Called after leaving lock, so listeners and future callbacks do not
                            // run while lock is held.
                            notifyDetached(zombie)
                        }
                    }
                }

                // The detached entry was already removed above, so this rescan does not report it
                // a second time.
                refreshDevices()

                if (
                    intent.action != permissionAction
                ) return

                // -1 is never a real id, since the counter starts at 1, so an intent without the
                // extra finds no entry.
                val requestId =
                    intent.getLongExtra(
                        "videoUsbRequest",
                        -1
                    )

                val pending =
                    synchronized(lock) {
                        // Removing the entry claims it: a repeated broadcast for the same id finds
                        // nothing and stops at the next check.
                        pendingPermissions.remove(requestId)
                    }

                if (pending == null) return

                val attachment =
                    synchronized(lock) {
                        attachments[
                            pending.attachment
                                .device.deviceName
                        ]
                    }

                // The request is granted only if the registry still holds this same connection and
                // UsbManager now reports permission; a replug and a refusal both fail with
                // SecurityException.
                if (
                    attachment == pending.attachment &&
                    usbManager.hasPermission(
                        attachment.device
                    )
                ) {
                    pending.result.complete(attachment)
                } else {
                    pending.result
                        .completeExceptionally(
                            SecurityException(
                                "USB 权限被拒绝或本次连接已失效"
                            )
                        )
                }

                // Cancelled once handled, so the PendingIntent cannot be sent again.
                pending.intent.cancel()
            }
        }

    class Placeholder

    /**
     * Registers for the per-instance permission action plus the system attach and detach
     * broadcasts, then scans once so devices already plugged in appear before any broadcast.
     */
    init {
        val filter =
            IntentFilter(permissionAction).apply {
                addAction(
                    UsbManager.ACTION_USB_DEVICE_ATTACHED
                )

                addAction(
                    UsbManager.ACTION_USB_DEVICE_DETACHED
                )
            }

        // From API 33 the receiver is registered as not exported, so only this app and the system
        // can send to it.
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(
                receiver,
                filter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            this.context.registerReceiver(
                receiver,
                filter
            )
        }

        refreshDevices()
    }

    /**
     * Only the first call passes the closed check. State is cleared and pending entries copied out
     * under lock, and the receiver is unregistered outside it. The finally block still cancels
     * pending futures and their intents, and drops listeners, if unregisterReceiver throws.
     */
    fun close() {
        val pendingList =
            synchronized(lock) {
                if (closed) return

                closed = true

                val temp =
                    pendingPermissions.values.toList()

                pendingPermissions.clear()
                attachments.clear()

                devicesState.value =
                    emptyList()

                temp
            }

        try {
            context.unregisterReceiver(
                receiver
            )
        } finally {
            // cancel(false) completes each future, which runs requestPermission's cleanup handler;
            // that handler takes lock, which is not held here.
            pendingList.forEach { pending ->
                pending.result.cancel(false)

                pending.intent.cancel()
            }

            detachListeners.clear()
        }
    }

    /**
     * True only while the registry maps the name to this exact connection and UsbManager lists a
     * device under that name with the same deviceId; after close it is always false.
     */
    fun isStillAttached(
        attachment: UsbAttachment
    ): Boolean {
        synchronized(lock) {
            if (
                closed ||
                attachments[
                    attachment.device.deviceName
                ] != attachment
            ) return false

            val device =
                usbManager.deviceList[
                    attachment.device.deviceName
                ]

            return device != null &&
                device.deviceId ==
                attachment.device.deviceId
        }
    }

    /**
     * Fails every pending permission for this connection with SOURCE_DISCONNECTED, then calls each
     * detach listener. Matching entries are copied under lock and completed outside it. Each
     * completion triggers requestPermission's cleanup, which removes the entry and cancels its
     * intent.
     */
    fun notifyDetached(
        attachment: UsbAttachment
    ) {
        synchronized(lock) {
            pendingPermissions.values
                .filter {
                    it.attachment == attachment
                }
        }.forEach { pending ->
            pending.result
                .completeExceptionally(
                    VideoSessionException(
                        VideoFailureReason
                            .SOURCE_DISCONNECTED,
                        "等待 USB 权限时设备被拔出"
                    )
                )
        }

        detachListeners.forEach { listener ->
            listener(attachment)
        }
    }

    /**
     * Rebuilds the published list from attachments; both callers hold lock. Permission state is
     * read at publish time, so the list shows a grant only at the next publish, which the rescan
     * after a permission broadcast provides.
     */
    private fun publishDevices() {
        val list =
            attachments.values.map { attachment ->
                val device = attachment.device

                UsbVideoDevice(
                    deviceName = device.deviceName,
                    productName =
                        runCatching {
                            // A throwing or null productName falls back to a label built by
                            // concatIntPair from the vendor and product ids.
                            device.productName
                        }.getOrNull()
                            ?: concatIntPair(
                                device.vendorId,
                                device.productId,
                                "USB ",
                                ":"
                            ),
                    vendorId = device.vendorId,
                    productId = device.productId,
                    hasPermission =
                        usbManager.hasPermission(
                            device
                        ),
                    connectionGeneration =
                        attachment.generation
                )
            }.sortedWith(UsbDeviceNameComparator<UsbVideoDevice>())

        devicesState.value = list
    }

    /**
     * Rescans UsbManager and reconciles attachments with it, reporting removed connections after
     * leaving lock; it does nothing once closed.
     */
    private fun refreshDevices() {
        val removedList =
            synchronized(lock) {
                if (closed) return

                val currentList: ArrayList<android.hardware.usb.UsbDevice> =
                    ArrayList<android.hardware.usb.UsbDevice>()

                // Keep devices that are, or expose an interface of, the USB video class.
                usbManager.deviceList.values.forEach { device: android.hardware.usb.UsbDevice ->
                    val hasVideoInterface: Boolean =
                        device.deviceClass == UsbConstants.USB_CLASS_VIDEO ||
                            (0 until device.interfaceCount).any { index ->
                                device.getInterface(index)
                                    .interfaceClass ==
                                    UsbConstants.USB_CLASS_VIDEO
                            }

                    if (
                        hasVideoInterface
                    ) {
                        currentList.add(device)
                    }
                }

                val currentMap: Map<String, android.hardware.usb.UsbDevice> =
                    currentList.associateBy {
                        it.deviceName
                    }

                val removed: ArrayList<UsbAttachment> = arrayListOf()

                // A connection is dropped when its name is gone or now carries another deviceId.
                // For example, name A held as deviceId 5 but now seen with deviceId 6 is removed
                // here and re-added below as a new attachment with the next counter value.
                attachments.values.filter { attachment: UsbAttachment ->
                    val current: android.hardware.usb.UsbDevice? = currentMap[attachment.device.deviceName]

                    current == null ||
                        current.deviceId !=
                        attachment.device.deviceId
                }.toList().forEach { attachment: UsbAttachment ->
                    attachments.remove(attachment.device.deviceName)
                    removed.add(attachment)
                }

                currentMap.forEach { entry: Map.Entry<String, android.hardware.usb.UsbDevice> ->
                    if (
                        !attachments.containsKey(
                            entry.key
                        )
                    ) {
                        // Only names not already mapped get a new attachment, so an unchanged
                        // device keeps its generation across rescans.
                        attachments[entry.key] =
                            UsbAttachment(
                                entry.value,
                                requestIds.incrementAndGet()
                            )
                    }
                }

                publishDevices()

                removed
            }

        removedList.forEach { attachment: UsbAttachment ->
            notifyDetached(attachment)
        }
    }

    /**
     * The generation must equal the one currently mapped to deviceKey, so a caller holding a
     * generation from before a replug is refused; a null generation never equals one.
     */
    fun requestPermission(
        deviceKey: String,
        generation: Long?
    ): CompletableFuture<UsbAttachment> {
        // The rescan runs first so the lookup below sees devices as UsbManager reports them now.
        refreshDevices()

        val result =
            CompletableFuture<UsbAttachment>()

        // The Ref holders let the id and the pending entry set inside the synchronized block be
        // read by the completion handler and by the grant callback below.
        val requestIdRef =
            Ref.LongRef()

        val pendingRef =
            Ref.ObjectRef<Permission>()

        val pendingOrAttachment =
            synchronized(lock) {
                val attachment =
                    attachments[deviceKey]

                if (
                    closed ||
                    attachment == null
                ) {
                    // This return leaves the function from inside the inline synchronized block.
                    // Early-exit futures get no cleanup handler, since no pending entry exists for
                    // them.
                    return result.apply {
                        completeExceptionally(
                            VideoSessionException(
                                VideoFailureReason
                                    .SOURCE_DISCONNECTED,
                                "USB 设备已断开或源工厂已释放"
                            )
                        )
                    }
                } else if (
                    attachment.generation != generation
                ) {
                    return result.apply {
                        completeExceptionally(
                            VideoSessionException(
                                VideoFailureReason
                                    .SOURCE_DISCONNECTED,
                                "USB 请求对应的连接代次已失效"
                            )
                        )
                    }
                } else if (
                    usbManager.hasPermission(
                        attachment.device
                    )
                ) {
                    // Permission is already held, so a new completed future is returned and no
                    // request is made.
                    return CompletableFuture
                        .completedFuture(attachment)
                } else {
                    requestIdRef.element =
                        requestIds.incrementAndGet()

                    // From API 31 a PendingIntent must state its mutability; this one is created
                    // mutable.
                    val mutable =
                        if (
                            Build.VERSION.SDK_INT >=
                            31
                        ) {
                            PendingIntent
                                .FLAG_MUTABLE
                        } else {
                            0
                        }

                    // Using the request id as the request code gives each request its own
                    // PendingIntent, so FLAG_UPDATE_CURRENT cannot overwrite another pending
                    // request's id extra. The explicit package keeps the broadcast within this
                    // app.
                    val intent =
                        PendingIntent.getBroadcast(
                            context,
                            requestIdRef.element
                                .toInt(),
                            Intent(
                                permissionAction
                            )
                                .setPackage(
                                    context
                                        .packageName
                                )
                                .putExtra(
                                    "videoUsbRequest",
                                    requestIdRef
                                        .element
                                ),
                            PendingIntent
                                .FLAG_UPDATE_CURRENT or
                                mutable
                        )

                    val permission =
                        Permission(
                            attachment,
                            intent,
                            result
                        )

                    pendingRef.element =
                        permission

                    pendingPermissions[
                        requestIdRef.element
                    ] = permission

                    permission
                }
            }

        // Whatever ends the request (grant, refusal, detach, close or a failing requester) removes
        // its entry and cancels its PendingIntent.
        result.whenComplete { _, _ ->
            synchronized(lock) {
                pendingPermissions.remove(
                    requestIdRef.element
                )
            }

            pendingRef.element
                .intent
                .cancel()
        }

        // The generation sent out is the one captured under lock, which equals the caller's
        // argument after the check above.
        val request =
            VideoUsbPermissionRequest(
                deviceName = deviceKey,
                connectionGeneration =
                    pendingOrAttachment
                        .attachment
                        .generation
            )

        // Once the host grants, the system dialog is asked for the same connection, unless the
        // request has ended meanwhile; its answer arrives as the permission broadcast.
        val zombie: () -> Unit = {
            val pending = synchronized(lock) { pendingPermissions[requestIdRef.element] }
            if (pending != null) usbManager.requestPermission(pending.attachment.device, pending.intent)
        }

        // A synchronous throw fails result, which runs the cleanup above, and result is returned
        // without linking any futures.
        val platformRequest =
            try {
                permissionRequester.request(
                    request
                )
            } catch (
                error: Throwable
            ) {
                result.completeExceptionally(
                    error
                )

                return result
            }

        // Links the futures both ways: result's completion cancels a still pending platformRequest,
        // and platformRequest's completion goes to one wrapping result and the callback.
        result.whenComplete { _, _ -> platformRequest.cancel(false) }

        platformRequest.whenComplete(
            CompletionAction(
                27,
                CompletionDispatcher(
                    26,
                    result,
                    zombie
                )
            )
        )

        return result
    }
}
