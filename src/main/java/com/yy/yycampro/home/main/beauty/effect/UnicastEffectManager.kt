/*
 * Listens for unicast material notifications and, depending on the message action, either
 * downloads and unzips orientation-specific material packages or plays them through pooled
 * video-effect renders with optional Thunder audio. init starts two collectors: one keeps
 * widgetEffect (render cap, duration limits) current, and the other passes each notification to
 * dispatch, which routes materials to ensureDownloaded or handlePlay. handlePlay drops rapid
 * repeats, waits for the unpacked directory, then under renderLock restarts or evicts active
 * renders, takes a pooled or new render and arms a timeout. stopInternalLocked tears a render down
 * and parks it with its audio player in renderPool for reuse.
 */
package com.yy.yycampro.home.main.beauty.effect

import androidx.annotation.Keep

import com.pelmezo.livesdk.ThunderAudioFilePlayer
import com.yy.AiWorldCupSrv.domain.pb.nano.WorldCupMaterialPb
import com.yy.yfile.YFileImpl
import com.yy.yycampro.baselib.api.worldcup.IWorldCupMaterialService
import com.yy.yycampro.baselib.utils.publessconfig.PublessConfigUtils
import com.yy.yycampro.home.impl.thunder.IThunderApi

import java.io.File
import java.io.FileInputStream
import java.security.DigestInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections

import kotlin.collections.ArrayDeque
import kotlin.io.walkTopDown

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import tv.athena.klog.api.KLog
import tv.athena.live.beauty.core.api.IFileDownloadProvider
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.render.IVideoEffectRender

import unnamed.ActivityTracker
import unnamed.AxisCenter
import unnamed.CoroutineScopes
import unnamed.EffectFile
import unnamed.EffectPaths
import unnamed.HexUtils
import unnamed.RenderParams
import unnamed.ServiceFactory
import unnamed.FileDownloadInfo
import unnamed.unzipFile

/**
 * 单播物料渲染管理器：订阅 unicast 通道，按 action 下载物料或播放视频特效。
 *
 *  - 渲染器名称：[effectRenderName]
 *  - 资源根目录：[UNICAST_RES_FOLDER]
 *  - 视角：横屏取 landscape、竖屏取 portrait
 *  - bitrate：1300（render.setRenderParams）
 */
class UnicastEffectManager {
	companion object {
		private const val DEFAULT_BITRATE = 1300
		private const val UNICAST_RES_FOLDER = "unicast_play_material"
		/**
		 * Fallbacks used when no widget config is present: 60 s becomes a 60000 ms timeout, and at
		 * most 5 renders may be active and 5 may be pooled.
		 */
		private const val DEFAULT_PLAY_MAX_DURATION_SECONDS = 60
		private const val DEFAULT_PLAY_MAX_RENDERS = 5
		/**
		 * Compared against notify.action in dispatch; any other value is only logged.
		 */
		private const val ACTION_DOWNLOAD = 1
		private const val ACTION_PLAY = 2
		/**
		 * 同 materialId 的 handlePlay 去重窗口（毫秒）。
		 */
		private const val PLAY_DEDUP_WINDOW_MS = 500L
		private const val TAG = "UnicastEffectManager"
	}

	/**
	 * Only the latest key is remembered, so a repeat is caught only when it arrives back-to-back;
	 * the sequence A, B, A processes A twice.
	 */
	private var lastIdempotencyKey:String? = null
	private val effectRenderName = "unicastEffect"
	val scope:CoroutineScope = CoroutineScopes.ioScope
	/**
	 * Resolved on the first download, not at construction.
	 */
	internal val downloadProvider:IFileDownloadProvider by lazy {
		ServiceFactory.makeService(IFileDownloadProvider::class.java)
	}

	/** 活动渲染：render + 播放期间关联的 Thunder 音频播放器。 */
	class ActiveRender(
			val render:IVideoEffectRender,
			var audioPlayer:ThunderAudioFilePlayer?,
	) {
		/**
		 * Holds the timeout job started in handlePlay, if the timeout is positive.
		 */
		var job:Job? = null
		/**
		 * The effect created on the render, kept so a draw result of 7 can replay it.
		 */
		var effect:EffectFile? = null
	}

	/** 停止后放回池中以便复用的 render。 */
	class RenderPoolEntry(
			val render:IVideoEffectRender,
			val audioPlayer:ThunderAudioFilePlayer?,
	) {
		/**
		 * Background job that stops the parked audio player; handlePlay cancels it when it takes
		 * the entry back.
		 */
		var job:Job? = null
	}

	/** 互斥锁：保护 [pendingMaterials]、[activeRenders]、[renderPool]、[lastPlayTimes] 的并发访问。 */
	val renderLock = Mutex()
	/**
	 * Keyed by unpacked directory path; while an entry exists, a second request for the same
	 * directory returns null instead of downloading twice.
	 */
	internal val pendingMaterials = LinkedHashMap<String, WorldCupMaterialPb.WorldCupMaterialData>()
	/**
	 * Insertion order matters: the first key is the oldest render and is evicted first when the
	 * cap is reached. A restart removes and re-adds a material, which moves it to the end.
	 */
	val activeRenders = LinkedHashMap<String, ActiveRender>()
	private val renderPool = ArrayDeque<RenderPoolEntry>()
	/**
	 * materialId -> last accepted play time in ms, used for the dedup window.
	 */
	private val lastPlayTimes = LinkedHashMap<String, Long>()

	/** 已解包目录 -> 文件快照（"相对路径#文件长度"）。 */
	private val extractedDirSnapshots:MutableMap<String, Set<String>> =
			Collections.synchronizedMap(object : LinkedHashMap<String, Set<String>>() {})

	/**
	 * Replaced as a whole by the config collector and read on the dispatch path, so it is volatile
	 * rather than guarded by the lock.
	 */
	@Volatile
	var widgetEffect:WidgetEffect = WidgetEffect()

	/**
	 * A configured max of 0 or below still allows one render. Without this, the eviction loop in
	 * handlePlay would call first() on an empty map.
	 */
	private val maxRenders:Int
		get() = widgetEffect.max.coerceAtLeast(1)

	/**
	 * 入口：处理一条单播消息。按 idempotencyKey 去重后依次处理每个 material。
	 */
	private suspend fun dispatch(notify:WorldCupMaterialPb.PWorldCupMaterialNotify) {
		// Null or empty keys are never deduplicated, but they still overwrite the remembered key.
		val key = notify.idempotencyKey
		if (!key.isNullOrEmpty() && key == lastIdempotencyKey) {
			KLog.i(TAG, "dispatch: duplicate idempotencyKey=$key, ignore")
			return
		}
		lastIdempotencyKey = key
		val action = notify.action
		KLog.i(TAG, "dispatch: action=$action, materials=${notify.materials ?. size ?: 0}, key=$key")
		val materials = notify.materials ?: return
		when (action) {
			ACTION_DOWNLOAD -> {
				// Materials are awaited one after another, so one slow download delays the rest of
				// this message and any later messages.
				for (material in materials) {
					ensureDownloaded(material)
				}
			}

			ACTION_PLAY -> {
				for (material in materials) {
					handlePlay(material)
				}
			}

			else -> KLog.w(TAG, "dispatch: unknown action=$action")
		}
	}

	/**
	 * 按横竖屏选出对应视角资源；横屏取 landscape，竖屏取 portrait，无资源地址时返回 null。
	 */
	private fun pickOrientedMaterial(material:WorldCupMaterialPb.WorldCupMaterial):PickedMaterial? {
		// A missing device-support object counts as portrait.
		val isLandscape = ActivityTracker.deviceSupport ?. isLandscape() == true
		val selected:WorldCupMaterialPb.WorldCupMaterialData?
		val orientation:String
		if (isLandscape) {
			selected = material.landscape
			orientation = "land"
		} else {
			selected = material.portrait
			orientation = "port"
		}
		// A missing side or an empty URL gives null, and both download and play then skip the
		// material.
		if (selected == null || selected.resourceUrl.isNullOrEmpty()) {
			return null
		}
		return PickedMaterial(selected, orientation)
	}

	private fun resourceRootDir():String {
		return "${EffectPaths.getEffectRootDir()}${File.separator}$UNICAST_RES_FOLDER"
	}

	/**
	 * 确保物料已下载并解包到本地目录，返回目录路径；失败返回 null。
	 */
	private suspend fun ensureDownloaded(material:WorldCupMaterialPb.WorldCupMaterial):String? =
			withContext(Dispatchers.IO) {
				val picked = pickOrientedMaterial(material) ?: return@withContext null
				val data = picked.data
				// Example: materialId m1 in landscape unpacks to
				// <baseDir>/unicast_play_material/m1_land, and the archive is saved next to it as
				// m1_land.zip, so the two orientations are stored separately.
				val dir = "${resourceRootDir()}${File.separator}${data.materialId}_${picked.orientation}"
				// The ready check and the pending registration happen under one lock, so two
				// callers cannot both start the same download. The lock is released before the
				// network work begins.
				renderLock.withLock {
					if (isDirReady(dir)) {
						return@withContext dir
					}
					// Another coroutine is already fetching this directory; the caller gets null
					// instead of waiting, so a play that races a download is dropped.
					if (pendingMaterials.containsKey(dir)) {
						return@withContext null
					}
					pendingMaterials[dir] = data
				}
				try {
					val zipFile = File("$dir.zip")
					if (!downloadProvider.download(data.resourceUrl, zipFile.absolutePath)) {
						return@withContext null
					}
					val md5 = data.md5
					// An empty md5 field skips verification; otherwise the hex comparison ignores
					// case.
					if (!md5.isNullOrEmpty() && !md5.equals(fileMd5(zipFile), ignoreCase = true)) {
						return@withContext null
					}
					if (runCatching { unzipFile(zipFile.absolutePath, dir) }.isFailure) {
						return@withContext null
					}
					// Recorded only after a successful unzip, because isDirReady treats a
					// directory without a snapshot as not ready.
					rememberDirSnapshot(dir)
					dir
				} finally {
					// Runs on every exit path, including the early null returns and cancellation,
					// so a failed attempt does not block later retries.
					renderLock.withLock {
						pendingMaterials.remove(dir)
					}
				}
			}

	/**
	 * 播放（ACTION_PLAY）：若 500ms 内同 materialId 已播放过则直接忽略（去重）；
	 * 否则下载/解包并创建渲染。
	 */
	private suspend fun handlePlay(material:WorldCupMaterialPb.WorldCupMaterial) {
		val picked = pickOrientedMaterial(material) ?: return
		val data = picked.data
		val materialId = data.materialId ?: return

		val now = System.currentTimeMillis()
		// Checks and claims the window atomically. Example: plays of m1 at t=1000 and t=1300 give
		// delta 300, so the second is ignored. A play at t=1500 sees 500 >= 500, the old entry is
		// purged and 1500 becomes the new mark. The mark is set before the download, so a play
		// that later fails still blocks repeats.
		val duplicateDeltaMs = renderLock.withLock {
			// 惰性清理过期条目
			lastPlayTimes.entries.removeAll {
				now - it.value >= PLAY_DEDUP_WINDOW_MS
			}
			val last = lastPlayTimes[materialId]
			if (last != null && now - last < PLAY_DEDUP_WINDOW_MS) {
				now - last
			} else {
				lastPlayTimes[materialId] = now
				null
			}
		}
		if (duplicateDeltaMs != null) {
			KLog.i(
					TAG,
					"handlePlay: dedup within ${PLAY_DEDUP_WINDOW_MS}ms, ignore materialId=$materialId, deltaMs=$duplicateDeltaMs",
			)
			return
		}

		// May suspend for the whole download, and returns null if the same directory is already
		// being fetched.
		val dir = ensureDownloaded(material) ?: run {
			KLog.e(TAG, "handlePlay: resource not ready, materialId=$materialId")
			return
		}
		val videoEffectApi =
				AxisCenter.serviceLookup.getService(IVideoEffectService::class.java) ?: run {
					KLog.e(TAG, "handlePlay: videoEffectApi null")
					return
				}
		// Only the first parsed effect of the directory is played.
		val effect =
				videoEffectApi.parseEffectConfig(dir) ?. getOrNull(0) ?: run {
					KLog.e(TAG, "handlePlay: parseEffectConfig null, dir=$dir")
					return
				}
		// The return inside withLock below leaves handlePlay and releases the lock.
		val activeRender = renderLock.withLock {
			if (activeRenders.containsKey(materialId)) {
				stopInternalLocked(materialId, "restart")
			}
			// Evicts oldest-first until there is room. Example: with cap 5 and 5 active, the
			// first-inserted material is stopped and its render goes to the pool, where it is
			// taken right below.
			while (activeRenders.size >= maxRenders) {
				val oldestMaterialId = activeRenders.keys.first()
				stopInternalLocked(oldestMaterialId, "exceed max")
			}
			val poolEntry = renderPool.removeFirstOrNull()
			// Cancels the pooled entry's pending audio-stop job so it cannot stop the player after
			// reuse.
			poolEntry ?. job ?. cancel()
			val render = poolEntry ?. render ?: videoEffectApi.createEffectRender(effectRenderName)
			if (render == null) {
				KLog.e(TAG, "handlePlay: createEffectRender null, materialId=$materialId")
				return
			}
			KLog.i(
					TAG,
					"renderPool: take ${if (poolEntry != null) "reuse" else "new"}, materialId=$materialId, poolSize=${renderPool.size}/$maxRenders, activeSize=${activeRenders.size}",
			)
			ActiveRender(render, poolEntry ?. audioPlayer).also {
				activeRenders[materialId] = it
				// 超时保护：到达 maxDuration 后停止渲染，防止渲染永不销毁
				val timeoutMs = computeTimeoutMillis(materialId, null)
				if (timeoutMs > 0) {
					it.job = scope.launch {
						delay(timeoutMs)
						stopInternal(materialId, "timeout")
					}
				}
			}
		}
		val render = activeRender.render

		// The event handler and the creation callback receive this manager and the materialId.
		render.setEventHandler(UnicastEffectCallback(this, materialId))
		render.setRenderParams(RenderParams(DEFAULT_BITRATE, true))
		activeRender.effect = effect
		render.createEffect(effect, CreateEffectCallback(materialId, this, activeRender))
	}

	/**
	 * Draw result 7 from the material's render: its effect is created again on the same render,
	 * if the material is still active.
	 */
	internal suspend fun replayOnDrawResult(materialId:String) = renderLock.withLock {
		val activeRender = activeRenders[materialId]
		val effect = activeRender ?. effect
		if (activeRender == null || effect == null) {
			KLog.i(TAG, "replayOnDrawResult: no active render, materialId=$materialId")
			return@withLock
		}
		KLog.i(TAG, "replayOnDrawResult: materialId=$materialId")
		runCatching { activeRender.render.destroyEffect() }
		activeRender.render.createEffect(effect, CreateEffectCallback(materialId, this, activeRender))
	}

	/**
	 * Downloads url into path through the download provider; true once the file is saved.
	 */
	private suspend fun IFileDownloadProvider.download(url:String, path:String):Boolean {
		val file = File(path)
		return suspendCancellableCoroutine { continuation ->
			downloadFile(FileDownloadInfo(file.name, file.parent ?: "", url), DownloadCallback(url, continuation))
		}
	}

	/**
	 * 启动：监听 widgetEffect 配置与 unicast 消息。
	 */
	fun init() {
		KLog.i(TAG, "init")
		observeWidgetConfig()
		observeUnicast()
	}

	private fun observeWidgetConfig() {
		scope.launch {
			// The widgets section of the publess config carries the widgetEffect root.
			PublessConfigUtils.configFlow.collect(WidgetConfigCollector(this@UnicastEffectManager))
		}
	}

	private fun observeUnicast() {
		val worldCupMaterialService = AxisCenter.serviceLookup.getService(
				IWorldCupMaterialService::class.java,
		)
		// Without the service, no messages are ever received; only an error is logged.
		if (worldCupMaterialService == null) {
			KLog.e(TAG, "observeUnicast: IWorldCupMaterialService is null")
			return
		}
		scope.launch {
			// collect handles one notification at a time, so dispatch calls from this collector
			// never overlap.
			worldCupMaterialService.materialNotifyFlow.filterNotNull().collect { notify ->
				dispatch(notify)
			}
		}
	}

	private fun fileMd5(file:File):String {
		// A missing file, or a missing MD5 algorithm, gives an empty string instead of throwing.
		if (!file.exists() || !file.isFile) {
			return ""
		}
		var md5:String? = null
		var input:FileInputStream? = null
		var digestInput:DigestInputStream? = null
		try {
			val digest = MessageDigest.getInstance("MD5")
			input = FileInputStream(file)
			digestInput = DigestInputStream(input, digest)
			val buffer = ByteArray(4096)
			// 读完整个文件，摘要在读取过程中累积
			while (digestInput.read(buffer) > 0) {
			}
			// The digest already covers every byte read through the stream; HexUtils formats it
			// for comparison with the md5 field.
			md5 = HexUtils.bytesToHex(digestInput.messageDigest.digest())
		} catch (e:NoSuchAlgorithmException) {
			e.printStackTrace()
		} finally {
			input ?. close()
			digestInput ?. close()
		}
		return md5 ?: ""
	}

	internal fun isDirReady(dir:String):Boolean {
		val root = File(dir)
		if (!root.exists() || !root.isDirectory) {
			KLog.i(TAG, "isDirReady: dir not exists or not directory, dir=$dir")
			return false
		}

		// Snapshots exist only in memory, so after the process restarts every directory counts as
		// not ready and is downloaded again.
		val recordedFiles = extractedDirSnapshots[dir]
		if (recordedFiles.isNullOrEmpty()) {
			KLog.i(TAG, "isDirReady: no snapshot in memory, dir=$dir")
			return false
		}

		val driftToken = recordedFiles.firstNotNullOfOrNull { token ->
			val separator = token.indexOf('#')
			// Tokens split at the first '#': 'a/b.png#2048' gives path a/b.png and length 2048.
			// Drift is reported when there is no '#', the path is empty, nothing follows '#', or
			// the length is not numeric, as with 'x#y.png#10'.
			if (separator <= 0 || separator >= token.lastIndex) {
				return@firstNotNullOfOrNull token
			}
			val relativePath = token.substring(0, separator)
			val recordedLength = token.substring(separator + 1).toLongOrNull()
					?: return@firstNotNullOfOrNull token
			val targetFile = File(root, relativePath)
			val fullPath = "$dir${File.separator}$relativePath"
			// A file passes only if it is found through YFileImpl.exitFile and its length still
			// matches; the first failing token ends the scan and is logged.
			val verified = YFileImpl.exitFile(fullPath) && targetFile.length() == recordedLength
			if (verified) null else token
		}

		return if (driftToken == null) {
			KLog.i(TAG, "isDirReady: snapshot check passed, dir=$dir, fileCount=${recordedFiles.size}")
			true
		} else {
			KLog.w(TAG, "isDirReady: snapshot check failed, dir=$dir, token=$driftToken")
			false
		}
	}

	/** 为目录生成文件快照："相对路径#文件长度"。 */
	private fun buildDirSnapshot(root:File):Set<String> {
		if (!root.exists() || !root.isDirectory) {
			KLog.i(TAG, "buildDirSnapshot: root invalid, path=${root.absolutePath}")
			return emptySet()
		}
		// Removing the root and separator leaves paths relative to the directory, nested folders
		// included, which isDirReady rejoins with the same separator.
		val prefix = root.absolutePath + File.separator
		val snapshot = root.walkTopDown()
				.filter { it.isFile }
				.map { "${it.absolutePath.removePrefix(prefix)}#${it.length()}" }
				.toSet()
		KLog.i(TAG, "buildDirSnapshot: built snapshot, dir=${root.absolutePath}, fileCount=${snapshot.size}")
		return snapshot
	}

	internal fun rememberDirSnapshot(dir:String) {
		val snapshot = buildDirSnapshot(File(dir))
		// An empty snapshot is not stored, so the directory keeps failing isDirReady and is
		// downloaded again next time.
		if (snapshot.isNotEmpty()) {
			extractedDirSnapshots[dir] = snapshot
			KLog.i(TAG, "rememberDirSnapshot: saved snapshot, dir=$dir, fileCount=${snapshot.size}")
			return
		}
		KLog.w(TAG, "rememberDirSnapshot: snapshot empty, dir=$dir")
	}

	internal fun startAudio(activeRender:ActiveRender, materialId:String, audioPath:String, loop:Boolean) {
		// A player inherited from the pool is stopped, closed and reopened with the new file
		// instead of creating another one.
		val existingPlayer = activeRender.audioPlayer
		if (existingPlayer != null) {
			runCatching {
				existingPlayer.stop()
				existingPlayer.close()
			}.exceptionOrNull() ?. let {
				KLog.w(TAG, "startAudio: stop/close existing error: ${it.message}, materialId=$materialId")
			}
		}
		val thunderApi = AxisCenter.serviceLookup.getService(IThunderApi::class.java)
		if (thunderApi == null) {
			KLog.e(TAG, "startAudio skipped: IThunderApi=null, materialId=$materialId")
			return
		}
		// createAudioFilePlayer is reached only when there is no existing player.
		val audioPlayer = existingPlayer ?: thunderApi.createAudioFilePlayer() ?: run {
			KLog.e(TAG, "startAudio skipped: createAudioFilePlayer null, materialId=$materialId")
			return
		}
		val error = runCatching {
			audioPlayer.open(audioPath)
			audioPlayer.setPlayVolume(100)
			// -1 is passed when looping is requested, 0 otherwise.
			audioPlayer.setLooping(if (loop) -1 else 0)
			audioPlayer.enablePublish(true)
			audioPlayer.play()
			thunderApi.setAudioSourceType(2)
		}.exceptionOrNull()
		// On any failure the player is destroyed and detached, so the render is never pooled with
		// a broken player.
		if (error != null) {
			KLog.e(TAG, "startAudio error: ${error.message}, materialId=$materialId, audioPath=$audioPath")
			destroyAudioPlayer(audioPlayer)
			activeRender.audioPlayer = null
		} else {
			activeRender.audioPlayer = audioPlayer
		}
	}

	internal suspend fun stopInternal(materialId:String, reason:String) {
		// Locking entry point for the timeout job and other callers. Never call it while holding
		// renderLock, because Mutex is not reentrant.
		renderLock.withLock {
			stopInternalLocked(materialId, reason)
		}
	}

	private fun destroyAudioPlayer(player:ThunderAudioFilePlayer) {
		// All steps share one runCatching, so an exception in stop skips close and destroy; the
		// error is only logged.
		runCatching {
			player.stop()
			player.close()
			player.destroyAudioFilePlayer()
		}.exceptionOrNull() ?. let {
			KLog.w(TAG, "destroyAudioPlayer error: ${it.message}")
		}
	}

	/** 须在持有 [renderLock] 时调用：停止渲染，并把 render 放回池中（池满则销毁）。 */
	private fun stopInternalLocked(materialId:String, reason:String) {
		// Removing first makes a second stop of the same material a logged no-op.
		val activeRender = activeRenders.remove(materialId)
		if (activeRender == null) {
			KLog.i(TAG, "stopInternal: no active render, materialId=$materialId, reason=$reason")
			return
		}
		val render = activeRender.render
		KLog.i(TAG, "stopInternal: materialId=$materialId, reason=$reason")
		// Cancelling here keeps an old timer from stopping a later render of the same material.
		activeRender.job ?. cancel()
		runCatching { render.setEventHandler(null) }
		runCatching { render.destroyEffect() }
		// Pool capacity follows the current maxRenders; with cap 5, a sixth stopped render is
		// released together with its audio player.
		if (renderPool.size >= maxRenders) {
			KLog.i(
					TAG,
					"stopInternal: renderPool full(${renderPool.size}/$maxRenders), destroy instead of pooling, materialId=$materialId",
			)
			activeRender.audioPlayer ?. let { destroyAudioPlayer(it) }
			runCatching { render.release() }
			return
		}
		val poolEntry = RenderPoolEntry(render, activeRender.audioPlayer)
		// The audio stop runs on the IO scope, so the locked section does not wait on the player.
		poolEntry.job = scope.launch {
			poolEntry.audioPlayer ?. let { player ->
				runCatching { player.stop() }
			}
		}
		renderPool.addLast(poolEntry)
		KLog.i(
				TAG,
				"renderPool: return, materialId=$materialId, poolSize=${renderPool.size}/$maxRenders, activeSize=${activeRenders.size}",
		)
	}

	/** 选中的视角资源及其方向（land/port）。 */
	data class PickedMaterial(
			val data:WorldCupMaterialPb.WorldCupMaterialData,
			val orientation:String,
	)

	/** 超时时长 = maxDuration（秒，按 materialId 的 special 配置优先）换算毫秒 + 特效时长（若有）。 */
	fun computeTimeoutMillis(materialId:String, effect:EffectInfo?):Long {
		/**
		 * handlePlay always passes null here, so its result is maxDuration alone.
		 */
		val effectDuration = effect ?. duration
		/**
		 * A special entry for this materialId overrides the global value. Example: special m1 = 10
		 * gives 10000 ms; with a positive effect value of 500 it would give 10500 ms.
		 */
		val maxDurationSeconds = widgetEffect.special ?. get(
				materialId,
		) ?. maxDuration ?: widgetEffect.maxDuration
		if (effectDuration != null && effectDuration > 0L) {
			return maxDurationSeconds * 1000L + effectDuration
		}
		return maxDurationSeconds * 1000L
	}

	@Keep
	data class EffectMessagePayload(
			val msgtype:String? = null,
			val params:EffectMessageParams? = null,
			val effectId:Int? = null,
	)

	@Keep
	data class EffectMessageParams(
			val play:Boolean? = null,
			val audioPath:String? = null,
			val subeffectId:Int? = null,
			val loop:Boolean? = null,
	)

	@Keep
	data class WidgetEffectRoot(
			val widgetEffect:WidgetEffect? = null,
	)

	/**
	 * These defaults are what observeWidgetConfig installs when the config is absent.
	 */
	@Keep
	data class WidgetEffect(
			val max:Int = DEFAULT_PLAY_MAX_RENDERS,
			val maxDuration:Long = DEFAULT_PLAY_MAX_DURATION_SECONDS.toLong(),
			val special:Map<String, WidgetSpecial>? = null,
	)

	@Keep
	data class WidgetSpecial(
			val maxDuration:Long? = null,
	)
}
