/*
 * Performs one small action, chosen by kind, on the object held in target, and returns its result
 * as Any?. The actions are unrelated: inflating view bindings, resetting view-model or fragment
 * state, building log text, looking up services, releasing a capture session, classifying a
 * screen-capture run, and listing classpath roots. Kind 0 does the heaviest work. It turns
 * classpath directory URLs into file-system paths and reads each manifest-bearing jar's central
 * directory into an index of its entries. target is cast to whatever type its kind expects, so a
 * wrong pairing fails only when invoke runs.
 */
package unnamed

import android.content.Context
import android.hardware.camera2.CameraManager
import android.opengl.EGL14
import android.opengl.EGLSurface
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import com.yy.yycampro.baselib.api.home.platformauth.data.PlatformAuthInfo
import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService
import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun
import com.yy.yycampro.baselib.databinding.ActivityLabBinding
import com.yy.yycampro.baselib.framework.webview.UiJsParam
import com.yy.yycampro.baselib.utils.env.lab.LabActivity
import com.yy.yycampro.camera.impl.capture.PreviewWindow
import com.yy.yycampro.camera.integration.beauty.CameraBeautyDelegate
import com.yy.yycampro.home.impl.camera.ThunderCameraRoot
import com.yy.yycampro.home.main.HomeViewModel
import com.yy.yycampro.home.main.beauty.BeautyManager
import com.yy.yycampro.home.main.beauty.history.BeautyHistoryManager
import com.yy.yycampro.home.main.beauty.user.UserScreenShotAnalyzer
import com.yy.yycampro.home.main.resourcelibrary.gestureevent.GestureEventCenter
import com.yy.yycampro.home.main.resourcelibrary.gestureevent.GestureFrameListener
import com.yy.yycampro.home.main.resourcelibrary.workspace.AllWidgetsPreviewFragment
import com.yy.yycampro.home.main.resourcelibrary.workspace.NoTouchWebView
import com.yy.yycampro.home.main.resourcelibrary.workspace.`NoTouchWebView$initJsInterface$1$1$2`
import com.yy.yycampro.home.main.ui.displayset.DisplaySettingDialogFragment
import com.yy.yycampro.home.main.ui.startway.StartModeChooseViewModel
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveHomeFragment
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveManager
import com.yy.yycampro.home.main.ui.startway.pc.ScreenScanReadyStep
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpSelectionViewModel
import com.yy.yycampro.home.main.ui.view.MediaRecordTimerView
import com.yy.yycampro.person.databinding.ActivityAboutBinding
import com.yy.yycampro.person.main.person.AboutActivity
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.URI
import java.util.Collections
import kotlin.time.AbstractLongTimeSource
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.component.history.api.IHistoryComponentApi
import okio.ZipFileSystem

/**
 * Both fields are set once and read only by invoke. Each call redoes its work from scratch,
 * because nothing is cached between calls.
 */
class ZipScanTask(@JvmField val target: Any?, @JvmField val kind: Int) : () -> Any? {

    // The manager is not kept; only the run is checked when invoked.
    constructor(manager: PcLiveManager, run: ScreenCaptureRun) : this(run, 29)

    /**
     * Results differ by kind: a binding, a String, Unit, a Result, a Boolean, a descriptor or a
     * looked-up object. Several kinds return null to mean that nothing was done.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> scanClassPath(target as ClasspathFileSystem)
            1 -> ActivityAboutBinding.inflate((target as AboutActivity).layoutInflater, null, false)
            2 -> AbstractLongTimeSource.a(target as AbstractLongTimeSource)
            3 -> {
                // Returns Unit only when the account has an id and the auth service is available;
                // otherwise it returns null without unbinding.
                val id = (target as PlatformAuthInfo).id
                var result: Unit? = null
                if (id != null) {
                    val service = ServiceLocator.platformAuthService()
                    if (service != null) {
                        service.unbindPlatform(id)
                        result = Unit
                    }
                }
                result
            }
            4 -> {
                val fragment = target as AllWidgetsPreviewFragment
                val binding = fragment.binding
                // The loadingShown flag is cleared together with hiding the view. A second
                // invocation therefore changes nothing, and a fragment without a binding is left
                // untouched.
                if (binding != null && fragment.loadingShown) {
                    fragment.loadingShown = false
                    binding.loadingView.visibility = View.GONE
                }
                Unit
            }
            5 -> (target as ThunderCameraRoot).cameraHolder
            // Yields null when no beauty service is available; otherwise it yields whatever
            // history component the service returns.
            6 -> (target as BeautyHistoryManager).beautyService()
                ?.getBeautyComponentApi(IHistoryComponentApi::class.java)
            7 -> BeautyPanelBinder(target as BeautyManager)
            8 -> {
                val enumerator = target as CameraEnumerator
                val front = enumerator.frontCameraId
                val back = enumerator.backCameraId
                // Switching counts as supported only when both ids are non-null. For example,
                // front "1" and back null gives switchSupported=false.
                val switchSupported = enumerator.frontCameraId != null && enumerator.backCameraId != null
                "\u6444\u50cf\u5934\u679a\u4e3e\u5b8c\u6210 front=$front back=$back switchSupported=$switchSupported"
            }
            // The literal is the platform's camera service name, so the result is cast straight to
            // CameraManager.
            9 -> (target as Context).getSystemService("camera") as CameraManager
            // Null when the delegate has no current state; otherwise it is the state's enabled
            // value.
            10 -> (target as CameraBeautyDelegate).currentState()?.enabled
            11 -> {
                val error = target as CameraError
                "\u6444\u50cf\u5934\u9519\u8bef reason=${error.reason} recoverable=${error.recoverable}" +
                    " cameraId=${error.cameraId} message=${error.message}"
            }
            12 -> {
                val holder = target as CaptureSessionHolder
                // The session is released first. A failure there is only reported, so the release
                // callback below still gets its chance to run.
                runCatching { holder.session.release() }.exceptionOrNull()?.let { holder.reportError(it) }
                val result = runCatching {
                    // The flag is cleared before the callback runs, so the callback fires at most
                    // once, even if it throws.
                    if (holder.pendingCallback) {
                        holder.pendingCallback = false
                        try {
                            holder.onReleased.invoke()
                        } catch (e: Throwable) {
                            holder.reportError(e)
                            throw e
                        }
                    }
                }
                result.exceptionOrNull()?.let { holder.reportError(it) }
                // The Result is returned so the caller can see whether the callback failed; a
                // release failure alone still yields success.
                result
            }
            13 -> {
                // A missing window counts as inactive, so null gives false instead of throwing.
                val window = target as PreviewWindow?
                window != null && window.active.get()
            }
            14 -> ComponentActivity.r(target as ComponentActivity)
            15 -> (target as DefaultVideoSession).source.current()
            16 -> {
                val fragment = target as DisplaySettingDialogFragment
                // The statistics and tracking events are sent before any reset, and they are sent
                // even if there is no display manager.
                StatReporter.report("60142175", null)
                EventTracker.track(6, "disp/parameter/reset", 0L, null, hashMapOf("scope" to "all"))
                val manager = fragment.settingViewModel().displaySetManager
                if (manager != null) {
                    KLog.i("DisplaySetManager", "resetEffectParam: ")
                    // Each item's progress and its applied effect both go back to their defaults.
                    // The slider state and the rendered effect stay in step.
                    for (data in manager.items.value) {
                        data.updateProgress(data.progressDefault)
                        manager.applyEffect(data.effectParamName, data.defaultEffectValue)
                    }
                }
                var result: Unit? = null
                val selected = fragment.selectedItem
                // Re-selecting the current item refreshes the panel after the reset. With no
                // selection the result is null instead of Unit.
                if (selected != null) {
                    fragment.selectItem(selected, false)
                    result = Unit
                }
                result
            }
            17 -> {
                // Success means the surface is not equal to EGL_NO_SURFACE.
                val surface = target as EGLSurface?
                "\u521b\u5efa\u7a97\u53e3 EGLSurface success=" + (surface != EGL14.EGL_NO_SURFACE)
            }
            18 -> GestureFrameListener(target as GestureEventCenter)
            19 -> "\u91ca\u653e\u7740\u8272\u5668\u7a0b\u5e8f id=" + (target as ShaderProgram).programId
            20 -> UserScreenShotAnalyzer((target as HomeViewModel).viewModelScope)
            // Returns target itself unchanged.
            21 -> target
            22 -> ActivityLabBinding.inflate((target as LabActivity).layoutInflater, null, false)
            23 -> (target as MediaRecordTimerView).findViewById<TextView>(2131363981)
            24 -> {
                val model = target as NewRtmpSelectionViewModel
                // Selection, options and loading state are all cleared together, so the view model
                // returns to an empty, idle selection.
                model.selectedAccount = null
                model.selectedPlatform = null
                model.platformOptions = emptyList()
                model.isLoading.value = false
                Unit
            }
            25 -> {
                val view = target as NoTouchWebView
                val param = UiJsParam()
                val activity = ActivityTracker.currentActivity
                // The activity is attached only if one is currently tracked. Both it and the web
                // view are held through WeakReference, so the param does not keep them from being
                // collected.
                if (activity != null) {
                    param.setContextHolder(WeakReference(activity))
                }
                param.setJsMethodDelegate(`NoTouchWebView$initJsInterface$1$1$2`())
                param.setWebViewHolder(WeakReference(view))
                param
            }
            // Builds an object-kind descriptor named kotlin.Unit with no type parameters. Its
            // element setup is deferred to the given initializer.
            26 -> DescriptorBuilders.build(
                "kotlin.Unit",
                DescriptorKind.ObjectKind.instance,
                emptyArray<TypeDescriptor>(),
                SerializerDescriptorInit(target as ObjectTypeSerializer, 25)
            )
            27 -> (target as io.ktor.http.content.f.e).e()
            // The view model is scoped to the parent fragment, not to this one.
            // requireParentFragment throws IllegalStateException when there is no parent.
            28 -> (target as PcLiveHomeFragment).requireParentFragment()
                .viewModels<StartModeChooseViewModel>().value
            else -> {
                val run = target as ScreenCaptureRun
                // The record service is consulted only while screen capture is active. Otherwise
                // current stays null and the run is treated as abandoned.
                val current: ScreenCaptureRun? = if (PcLiveManager.isScreenCaptureActive()) {
                    (ServiceRegistry.instance.getService(IScreenRecordService::class.java) as IScreenRecordService?)
                        ?.currentScreenCaptureRun()
                } else {
                    null
                }
                val id = run.id
                val ready = current != null && current.ready
                // A run that no longer matches the current run is Abandoned. For example, run id 7
                // against current id 8 gives Abandoned, and against id 7 with ready=true gives
                // Ready.
                if (current == null || current.id != id) {
                    ScreenScanReadyStep.Abandoned
                } else if (ready) {
                    ScreenScanReadyStep.Ready
                } else {
                    ScreenScanReadyStep.Waiting
                }
            }
        }
    }

    /**
     * Returns directory roots first, then jar roots, each in the order the class loader reports
     * them. Every entry pairs the file system to read with the root path inside it.
     */
    private fun scanClassPath(fileSystem: ClasspathFileSystem): List<Pair<FileSystemProvider, OkioPath>> {
        val classLoader = fileSystem.classLoader
        val systemFileSystem = fileSystem.systemFileSystem
        val fileRoots = ArrayList<Pair<FileSystemProvider, OkioPath>>()
        // Resources for the empty name are the classpath directories; URLs with any protocol other
        // than file are skipped.
        for (url in Collections.list(classLoader.getResources(""))) {
            val pair: Pair<FileSystemProvider, OkioPath>? = if (url.protocol == "file") {
                systemFileSystem to OkioPath.Companion.get(File(url.toURI()).toString())
            } else null
            if (pair != null) {
                fileRoots.add(pair)
            }
        }
        val jarRoots = ArrayList<Pair<FileSystemProvider, OkioPath>>()
        // Jars are found through their manifest, so a jar without META-INF/MANIFEST.MF is never
        // listed.
        for (url in Collections.list(classLoader.getResources("META-INF/MANIFEST.MF"))) {
            val file = url.toString()
            var pair: Pair<FileSystemProvider, OkioPath>? = null
            if (file.startsWith("jar:file:")) {
                val separator = file.indexOf("!")
                if (separator != -1) {
                    // The slice drops the "jar:" prefix and everything from "!" onward. For
                    // example, "jar:file:/a/b.jar!/META-INF/MANIFEST.MF" becomes "file:/a/b.jar",
                    // which yields the path /a/b.jar.
                    val zipPath = OkioPath.Companion.get(File(URI.create(file.substring(4, separator))).toString())
                    // The opened handle is passed on to readZipEntries, which closes it on both
                    // success and failure.
                    val handle = systemFileSystem.openRandomAccess(zipPath)
                    pair = readZipEntries(handle, zipPath, systemFileSystem)
                }
            }
            if (pair != null) {
                jarRoots.add(pair)
            }
        }
        return fileRoots + jarRoots
    }

    /**
     * Locates the end-of-central-directory record by scanning backwards, switches to zip64 offsets
     * when a locator precedes it, then reads every central directory entry. It returns a zip file
     * system over the kept entries, paired with the classpath root path.
     */
    private fun readZipEntries(
        handle: RandomAccessSource,
        zipPath: OkioPath,
        fileSystem: FileSystemProvider
    ): Pair<ZipFileSystem, OkioPath> {
        val zipFileSystem = try {
            val size = handle.size()
            // The end record is at least 22 bytes long, so the scan begins where a record with an
            // empty comment would start. A file shorter than 22 bytes is rejected at once.
            var scanOffset = size - 22L
            if (scanOffset < 0L) {
                throw IOException("not a zip: size=" + handle.size())
            }
            // 65558 is 22 plus the largest comment length of 65535, so no record can start
            // earlier. For example, a 100-byte file is scanned from 78 down to 0.
            val stopOffset = Math.max(size - 65558L, 0L)
            lateinit var record: CentralDirectoryEnd
            var commentByteCount = 0
            // Scan backwards for the end of central directory signature.
            while (true) {
                // A fresh source is opened at every candidate offset and closed after each check,
                // whether or not it matches.
                val source = BufferedSource(handle.newSource(scanOffset))
                var found: CentralDirectoryEnd? = null
                try {
                    if (source.readIntLe() == 101010256) {
                        val diskNumber = source.readShortLe().toInt() and 0xffff
                        val diskWithCentralDir = source.readShortLe().toInt() and 0xffff
                        val entryCount = (source.readShortLe().toInt() and 0xffff).toLong()
                        // Only single-disk archives are accepted: the entry count on this disk
                        // must equal the total, and both disk numbers must be 0.
                        if (entryCount != (source.readShortLe().toInt() and 0xffff).toLong() ||
                            diskNumber != 0 || diskWithCentralDir != 0
                        ) {
                            throw IOException("unsupported zip: spanned")
                        }
                        // Skips the 4-byte central directory size, which is not needed here.
                        source.skip(4L)
                        // Masking reads the 32-bit offset as unsigned, so offsets above 2 GB stay
                        // positive.
                        val centralDirectoryOffset = source.readIntLe().toLong() and 0xffffffffL
                        commentByteCount = source.readShortLe().toInt() and 0xffff
                        found = CentralDirectoryEnd(entryCount, centralDirectoryOffset, commentByteCount)
                        source.readUtf8(commentByteCount)
                    }
                } catch (e: Throwable) {
                    source.close()
                    throw e
                }
                source.close()
                if (found != null) {
                    record = found
                    break
                }
                // When the scan stops, scanOffset holds the start of the end record, and the zip64
                // locator check below relies on that.
                scanOffset--
                if (scanOffset < stopOffset) {
                    throw IOException("not a zip: end of central directory signature not found")
                }
            }
            // A zip64 locator, if present, sits right before the end record.
            val locatorOffset = scanOffset - 20L
            // The locator is 20 bytes long, so it can only exist if there is room for it before
            // the end record.
            if (locatorOffset > 0L) {
                BufferedSource(handle.newSource(locatorOffset)).use { locator ->
                    if (locator.readIntLe() == 117853008) {
                        val diskWithZip64Record = locator.readIntLe()
                        val zip64RecordOffset = locator.readLongLe()
                        // Besides the disk number, the locator's total disk count must be exactly
                        // 1 for a single-file archive.
                        if (locator.readIntLe() != 1 || diskWithZip64Record != 0) {
                            throw IOException("unsupported zip: spanned")
                        }
                        BufferedSource(handle.newSource(zip64RecordOffset)).use { zip64 ->
                            val signature = zip64.readIntLe()
                            if (signature != 101075792) {
                                throw IOException(
                                    "bad zip: expected " + ZipFiles.hex(101075792) +
                                        " but was " + ZipFiles.hex(signature)
                                )
                            }
                            // Skips the 8-byte record size and the two 2-byte version fields.
                            zip64.skip(12L)
                            val diskNumber = zip64.readIntLe()
                            val diskWithCentralDir = zip64.readIntLe()
                            val entryCount = zip64.readLongLe()
                            if (entryCount != zip64.readLongLe() || diskNumber != 0 || diskWithCentralDir != 0) {
                                throw IOException("unsupported zip: spanned")
                            }
                            // Skips the 8-byte central directory size before reading the 64-bit
                            // offset.
                            zip64.skip(8L)
                            val centralDirectoryOffset = zip64.readLongLe()
                            // The zip64 values replace the 32-bit ones, while the comment length
                            // found earlier is kept.
                            record = CentralDirectoryEnd(entryCount, centralDirectoryOffset, commentByteCount)
                        }
                    }
                }
            }
            val entries = ArrayList<ZipEntry>()
            BufferedSource(handle.newSource(record.centralDirectoryOffset)).use { source ->
                var index = 0L
                // Every entry is read, even ones that will be dropped, because each read advances
                // the source to the next entry.
                while (index < record.entryCount) {
                    val entry = ZipFiles.readEntry(source)
                    // An entry whose local header would lie at or past the central directory makes
                    // the whole archive fail.
                    if (entry.offset >= record.centralDirectoryOffset) {
                        throw IOException("bad zip: local file header offset >= central directory offset")
                    }
                    // Only entries whose paths keepPath accepts go into the index; the rest are
                    // discarded.
                    if (ClasspathFileSystem.Companion.keepPath(entry.canonicalPath)) {
                        entries.add(entry)
                    }
                    index++
                }
            }
            ZipFileSystem(zipPath, fileSystem, ZipFiles.buildIndex(entries))
        } catch (e: Throwable) {
            try {
                handle.close()
            } catch (closeError: Throwable) {
                e.addSuppressed(closeError)
            }
            throw e
        }
        try {
            // Closing happens only after the index is fully built, so the returned file system
            // does not depend on this handle staying open.
            handle.close()
        } catch (e: Throwable) {
            // A failed close after a complete read is ignored.
        }
        return zipFileSystem to ClasspathFileSystem.ROOT
    }
}
