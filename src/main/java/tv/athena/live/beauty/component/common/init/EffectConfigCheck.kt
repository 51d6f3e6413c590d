/*
 * Checks whether beauty effect resources are ready before going live and, when they are not, asks
 * the user how to proceed through confirm dialogs. checkBeautyReadyState reads the current config
 * status: an enabled status maps straight to a state, an online failure offers a reload dialog,
 * and offline mode shows a restriction dialog whose answer decides whether going live is allowed.
 * Reloads go through checkAndReloadEffectData, which keeps one reload job and waits for it. Every
 * dialog shown and button pressed is reported to the effect config holder.
 */
package tv.athena.live.beauty.component.common.init

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.common.CommonService
import tv.athena.live.beauty.core.api.IEffectResourceLoadResultCallback
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState
import tv.athena.live.beauty.core.data.CoreDataImpl
import tv.athena.live.beauty.ui.newui.effect.dialog.CommonDialogService

import unnamed.ConfirmDialogConfig
import unnamed.EffectConfigStatus
import unnamed.LogUtil
import unnamed.BeautyLog
import unnamed.BeautyBaseComponent
import unnamed.SynchronizedComponentContext
import unnamed.ComponentManager

class EffectConfigCheck(
    val component: CommonService,
    val scope: CoroutineScope,
    val config: ILiveBeautyConfig,
    val dataSource: CoreDataImpl,

    ) {

    /**
     * Holds the reload in flight, which is cancelled and replaced by each new reload.
     */
    private var reloadJob: Job? = null

    var resultCallback: IEffectResourceLoadResultCallback? = null

    /**
     * Waits for any reload, then judges success only by whether the status read afterwards is
     * enabled; in offline mode no reload runs and the current status decides.
     */
    suspend fun reloadEffectResource(context: SynchronizedComponentContext): BeautyDataReadyState.BeautyDataReadyResult {
        checkAndReloadEffectData(context)
        val result = if (getEffectConfigStatus().isEnable()) {
            BeautyDataReadyState.BeautyDataReadyResult.Readied
        } else BeautyDataReadyState.BeautyDataReadyResult.Failure
        BeautyLog.logInfo("EffectConfigCheck", "[reloadEffectResource] result:$result")
        return result

    }

    suspend fun checkBeautyReadyState(context: SynchronizedComponentContext, manager: FragmentManager, function: () -> Unit): Int {
        val configStatus = component.getEffectConfigStatus().value
        BeautyLog.logInfo("EffectConfigCheck", "[checkBeautyReadyState] configStatus=$configStatus")

        val state = if (configStatus.isEnable()) {
            toReadyState(configStatus)
        } else {
            val isBeautyDataOfflineMode = component.isBeautyDataOfflineMode()
            LogUtil.logBoolean("[checkBeautyReadyState] isBeautyDataOfflineMode:", "EffectConfigCheck", isBeautyDataOfflineMode)
            if (!isBeautyDataOfflineMode) {
                //内置兜底资源也失败，弹窗提示
                component.effectConfigHolder.reportRevealData("兜底美颜")
                val reload = showInnerReloadDialog(manager)
                if (reload) {
                    // This reload starts only when the status is Loaded but not enabled; it runs
                    // on the class scope and is not awaited here.
                    this.reloadEffectDataIfNeed(context)
                    component.effectConfigHolder.reportRevealDataOperator("兜底美颜","重试")
                } else {
                    component.effectConfigHolder.reportRevealDataOperator("兜底美颜","取消")
                }
                // Converts the status read at the top: Loaded but disabled gives Failure, code -2,
                // and an unfinished load gives Preparing, code -1.
                toReadyState(configStatus)
            } else {
                //离线模式，弹窗处理
                val offlineResult = checkBeautyDataMode(manager)
                BeautyLog.logInfo("EffectConfigCheck", "[checkBeautyReadyState] checkBeautyDataMode result:$offlineResult")

                if (!offlineResult.allowLive) {
                    // When the user declines, the caller's action runs before the Offline state is
                    // returned.
                    function.invoke()
                }

                BeautyDataReadyState.Offline(offlineResult.allowLive).also {
                    resultCallback?.onLoadResult(it)
                }
            }
        }

        // For example, an offline dialog answered with cancel gives Offline(false) and -3, while
        // allowing it gives 0, the same as Readied.
        return when (state) {
            BeautyDataReadyState.BeautyDataReadyResult.Readied -> 0
            BeautyDataReadyState.Preparing -> -1
            BeautyDataReadyState.BeautyDataReadyResult.Failure -> -2
            is BeautyDataReadyState.Offline -> if (!state.allowLive) -3 else 0
        }
    }

    private suspend fun checkBeautyDataMode(manager: FragmentManager): BeautyDataReadyState.Offline {
        val adapter = component.getResourceAdapter()
        component.effectConfigHolder.reportRevealData("离线模式")

        // Throws CancellationException if the caller was cancelled, so no dialog appears for an
        // abandoned check.
        coroutineContext.ensureActive()
        val dialogConfig = ConfirmDialogConfig(config.context.getString(R.string.str_common_beauty_restrict_title)).apply {
            this.titleColor = ContextCompat.getColor(config.context, R.color.color_000000)
            this.titleSize = 16f
            this.titleFont = adapter.defaultFont

            this.content = config.context.getString(R.string.str_common_beauty_restrict_content)

            this.positiveText = config.context.getString(R.string.str_common_beauty_open)
            this.positiveFont = adapter.defaultFont

            this.negativeText = config.context.getString(R.string.str_common_cancel)
            this.negativeColor = ContextCompat.getColor(config.context, R.color.color_333333)
        }
        // Suspends until the user answers; the positive button means going live is allowed.
        val allowLive: Boolean = CommonDialogService.showConfirmDialog(manager, dialogConfig)

        LogUtil.logBoolean("[checkBeautyDataMode] Offline.allowLive:", "EffectConfigCheck", allowLive)

        component.effectConfigHolder.reportRevealDataOperator("离线模式",if(allowLive) "确定" else "取消")
        return BeautyDataReadyState.Offline(allowLive)
    }

    private suspend fun showInnerReloadDialog(manager: FragmentManager): Boolean {
        coroutineContext.ensureActive()
        //内置兜底资源也失败，弹窗提示
        val dialogConfig = ConfirmDialogConfig(config.context.getString(R.string.str_common_beauty_inner_reload_dialog_title)).apply {
            this.positiveText = config.context.getString(R.string.str_common_beauty_inner_reload)
            this.positiveFont = component.getResourceAdapter().defaultFont
            this.negativeText = config.context.getString(R.string.str_common_cancel)
            this.negativeColor = ContextCompat.getColor(config.context, R.color.color_333333)
        }
        return CommonDialogService.showConfirmDialog(manager, dialogConfig).also {
            BeautyLog.logInfo("EffectConfigCheck", "[showInnerReloadDialog] reload:$it")
        }
    }

    fun getEffectConfigStatus(): EffectConfigStatus = component.getEffectConfigStatus().value

    fun reloadEffectDataIfNeed(context: ComponentManager) {
        BeautyLog.logInfo("EffectConfigCheck", "[reloadEffectDataIfNeed] mEffectConfigStatus:${getEffectConfigStatus()} start==")

        // A status still Initial or Loading falls to the else branch, leaving the running fetch to
        // finish first.
        if (getEffectConfigStatus() is EffectConfigStatus.Loaded && !getEffectConfigStatus().isEnable()) {
            val isBeautyDataOfflineMode = component.isBeautyDataOfflineMode()
            if (isBeautyDataOfflineMode) {
                BeautyLog.logWarn("EffectConfigCheck", "[reloadEffectDataIfNeed] isBeautyDataOfflineMode, ignore!")
                return
            }
            // The caller returns before the reload ends.
            scope.launch {
                checkAndReloadEffectData(context)
            }
        } else {
            BeautyLog.logWarn("EffectConfigCheck", "[reloadEffectDataIfNeed] wait fetchEffectConfig job finish, ignore end==")
        }
    }

    /**
     * 检查并 reload effect 数据
     */
    private suspend fun checkAndReloadEffectData(context: ComponentManager) {
        // Offline mode never triggers a reload, whichever public method led here.
        val isBeautyDataOfflineMode = component.isBeautyDataOfflineMode()
        if (isBeautyDataOfflineMode) {
            BeautyLog.logWarn("EffectConfigCheck", "[checkAndReloadEffectData] isBeautyDataOfflineMode, ignore!")
            initComponentData(context)
            return
        }

        // Cancelling the previous job keeps a single reload running; a caller waiting on the old
        // job then waits on the newer one.
        reloadJob?.cancel()
        reloadJob = scope.launch {
            dataSource.updateAllOvoData()
        }
        // join suspends rather than blocking the thread; when a newer call cancels this reload,
        // the wait moves on to the newer job until the latest reload finishes.
        var waitJob = reloadJob
        while (waitJob != null) {
            waitJob.join() // 阻塞等待
            val next = reloadJob
            waitJob = if (next !== waitJob) next else null
        }
        coroutineContext.ensureActive()
        initComponentData(context)
    }

    /**
     * 数据加载后各组件初始化自己的数据，再做加载完成后的处理
     */
    private suspend fun initComponentData(context: ComponentManager) {
        val components = context.components.values.filterIsInstance<BeautyBaseComponent<*, *, *>>()
        components.forEach { it.initDataComponent() }
        components.forEach { it.afterReloadInitData() }
    }

    /**
     * 配置状态转换为美颜数据就绪状态，未加载完成时视为准备中
     */
    companion object {
        fun toReadyState(status: EffectConfigStatus?): BeautyDataReadyState = when (status) {
            // A missing or still-loading status is reported as Preparing, not as Failure.
            null, EffectConfigStatus.Initial, EffectConfigStatus.Loading -> BeautyDataReadyState.Preparing
            is EffectConfigStatus.Loaded -> if (status.isEnable()) {
                BeautyDataReadyState.BeautyDataReadyResult.Readied
            } else BeautyDataReadyState.BeautyDataReadyResult.Failure
        }
    }

}
