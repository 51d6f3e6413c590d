/*
 * Implements both the public and inner beauty APIs as thin adapters over one
 * BeautyComponentViewModel, and keeps no state of its own. The debug methods build text from the
 * view model's face, filter and data source flows. The control methods forward to the render
 * managers. The panel methods build fragments with the owning BeautyComponent's manager, reached
 * by casting viewModel.component. The hold-on calls for style-up reuse the view model's
 * dataReadyFlag, so every release has to follow a hold.
 */
package tv.athena.live.beauty.component.beauty

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.beauty.api.IBeautyComponentApi
import tv.athena.live.beauty.component.beauty.api.inner.IInnerBeautyComponentApi
import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageDialogFragment
import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageFragment
import tv.athena.live.beauty.utils.FlowUtils
import unnamed.BeautyLog
import unnamed.ConnectionMode
import unnamed.EffectStatisticsUtils
import tv.athena.live.beauty.core.api.bean.EffectType
import unnamed.BeautyDataType
import unnamed.Event
import unnamed.PanelShowParams
import unnamed.ResourceUtils

class BeautyComponentApiImpl(val viewModel: BeautyComponentViewModel) :
	IInnerBeautyComponentApi, IBeautyComponentApi {

	/**
	 * Each section is added only when its state flow holds a value at that moment, so with no
	 * effects selected the result is just the header line.
	 */
	override val curBeautyRenderDevInfo: String
        get() {
		val filterState = viewModel.filterEffectState

		val sb = StringBuilder()
		sb.append("\n~~~~~~美颜渲染信息~~~~~~")
		viewModel.faceEffectState.value?.curFaceEffect?.value?.let {
			val effectId = it.effectId
			var isDefaultData = "否"
			// As the comment below notes, an effectId of -10086 marks the default fallback face
			// effect and switches the label from "否" to "是".
			if (effectId == -10086) {
				isDefaultData = "是"
				// 默认兜底数据
			}
			sb.append(
				"\n当前脸型特效：id=" + effectId + " , " +
						"名字=" + it.effectName
			)
			sb.append(
				"\n包路径：" + it.effectFile.filePath
			)
			sb.append(
				"\n是否兜底特效：" + isDefaultData
			)
		}
		filterState.value?.commonEffectState?.value?.let {
			sb.append(
				"\n当前普通滤镜特效：id=${it.effectId} , 名字=${it.name}"
			)

		}
		filterState.value?.styleEffectState?.value?.let {
			sb.append(
				"\n当前风格妆滤镜特效：id=${it.effectId} , 名字=${it.name}"
			)
		}

		return sb.toString()
	}

	/**
	 * Each line shows the data source's status (where the list came from) for one effect type and a list size. When dataSource or a list
	 * is null, the string shows "null" and no exception is thrown.
	 */
	override val curBeautyDevConfig: String
        get() {
		val sb = StringBuilder()

		sb.append(
			"\n整形列表来自：${
				viewModel.dataSource?.getEffectStatus(BeautyDataType.SimpleFaceEffect)
			}" +
					", " + "数量：${viewModel.faceEffectState.value?.getServerEffectList()?.size}"
		)

		sb.append(
			"\n磨皮组来自：${
				viewModel.dataSource?.getEffectStatus(BeautyDataType.SkinEffect)
			}" +
					", " + "数量：${viewModel.dataSource?.getBuffingFlow()?.value?.size}"
		)
		sb.append(
			"\n精修组来自: ${
				viewModel.dataSource?.getEffectStatus(BeautyDataType.DetailFaceEffect)
			}" + "数量：${viewModel.dataSource?.getGroupFlow()?.value?.size}"
		)

		sb.append(
			"\n滤镜组来自: ${
				viewModel.dataSource?.getEffectStatus(BeautyDataType.FilterEffect)
			}" + "数量：${viewModel.dataSource?.getFilterFlow()?.value?.size}"
		)

		return sb.toString()
	}

	override val serverLightTopicValue: StateFlow<Float>?
        get() {
		return viewModel.skinEffectState.value?.brightnessValueFlow
	}
	/**
	 * True only when the filter repository exists and its style slot holds an effect. A missing
	 * repository counts as false.
	 */
	override fun hasStyleUpEffect(): Boolean {
		return viewModel.filterEffectState.value?.styleEffectState?.value !== null
	}
	/**
	 * The selected effect of the kind chosen by isStyle is passed to updateEffectStatistics with
	 * false before the state is set to null, so the report still sees it. Nothing happens when there is no filter
	 * repository.
	 */
	override fun clearFilterEffect(isStyle: Boolean) {
		BeautyLog.logInfo("BeautyComponentViewModel", "[clearFilterEffect] isStyle:$isStyle")
		viewModel.filterEffectState.value?.let { repository ->
			val styleEffectState = if (isStyle) repository.styleEffectState else repository.commonEffectState
			BeautyLog.logInfo("FilterEffectRepository", "[clearFilterEffect] isStyle=$isStyle")
			styleEffectState.value?.let { effect ->
				EffectStatisticsUtils.updateEffectStatistics(effect, repository.statistics, false)
			}
			if (isStyle) repository.styleEffectState.value = null else repository.commonEffectState.value = null
		}
	}
	override val combinedEffectStateFlow: StateFlow<List<Any>>
        get() {
		return viewModel.effectDataListAlias
	}

	/**
	 * 检查风格妆是否在黑名单中
	 */
	override fun isStylishMakeUpInBlackList(): Boolean {
		return viewModel.isStylishMakeUpInBlackList()
	}

	/**
	 * The nullable cast allows a null component, which gives a null manager. The fragment is
	 * always built in Outer connection mode.
	 */
	override val beautyEffectFragment: Fragment
		get() {
			val manager = (viewModel.component as BeautyComponent?)?.manager
			return BeautyEffectViewPageFragment(ConnectionMode.Outer, manager, viewModel)
		}

	override suspend fun updateUserConfig(key: String, value: Boolean) {
		viewModel.updateUserConfig(key, value)
	}

	override fun resetStatistics() {
		viewModel.resetStatistics()
	}

	override suspend fun resetEffect() {
		viewModel.resetEffect()
	}

	override suspend fun parseUserConfig() {
		viewModel.userConfigManager?.parseUserConfig()
	}

	/**
	 * Always reports the event as not handled.
	 */
	override fun dispatchEvent(event: Event): Boolean {
		return false
	}

	/**
	 * The first click is reported with the localized item name before anything is shown. Without a
	 * fragmentManager no dialog is shown, but true is still returned.
	 */
	override fun showPanel(params: PanelShowParams): Boolean {
		val manager = (viewModel.component as BeautyComponent?)?.manager
		manager?.store?.getEffectSelector()?.reportFirstBeautyModuleClick(ResourceUtils.getString(R.string.beauty_item_name))
		params.fragmentManager?.let {
			BeautyEffectViewPageDialogFragment(
				manager,
				viewModel,
				params.reloadIfNecessary
			).show(it, "BeautyEffectViewPageDialogFragment")
		}
		return true
	}

	/**
	 * Applies the same hold-on flag to each render manager that is present (face, filter, skin,
	 * part light and body) and skips any that are null.
	 */
	override fun holdOnComponentAllRender(holdOn: Boolean) {
		val svm = viewModel
		BeautyLog.logInfo("BeautyComponentViewModel", "[holdOnAllRender] holdOn:$holdOn")
		svm.faceRenderManage?.holdOn(holdOn)
		svm.filterRenderManage?.holdOn(holdOn)
		svm.skinRenderManage?.let {
			BeautyLog.logInfo("BeautyEffectRender", "[holdOnRender] holdOn:$holdOn")
			it.effectRender?.holdOn(holdOn)
		}
		svm.partLightRenderManage?.effectRender?.holdOn(holdOn)
		svm.bodyEffectState.value?.holdOn(holdOn)
	}

	/**
	 * dataReadyFlag records that style-up rendering is held. Holding sets it, and a release is
	 * ignored unless it is set, so a release with no earlier hold never reaches
	 * holdOnStyleUp(false).
	 */
	override fun holdOnStyleUpEffectRender(holdOn: Boolean) {
		val svm = viewModel
		BeautyLog.logInfo("BeautyComponentViewModel", "[holdOnStyleUpEffectRender] holdOn:$holdOn mHoldOnStyleUpByLockedEffect:${svm.dataReadyFlag}")
		if (holdOn) {
			svm.filterRenderManage?.holdOnStyleUp(true)
			svm.dataReadyFlag = true
		}else {
			if (!svm.dataReadyFlag) {
				return
			}
			svm.filterRenderManage?.holdOnStyleUp(false)
			svm.dataReadyFlag = false
		}
	}

	override val switchNewBeautyStateFlow: StateFlow<Boolean>
        get() {
		return viewModel.getSwitchNewBeautyStateFlow()
	}

	/**
	 * Emits true on newBeautyState, then stores the caller's fragment manager and lifecycle scope
	 * on the view model.
	 */
	override fun noticeBizNewGuideFinish(fragmentManager: FragmentManager, lifecycleScope: LifecycleCoroutineScope) {
		val svm = viewModel
		BeautyLog.logInfo("BeautyComponentViewModel", "[noticeBizNewGuideFinish] receive, fragmentManager@${fragmentManager.hashCode()}, lifecycleScope@${lifecycleScope.hashCode()}")
		svm.newBeautyState.tryEmit(true)
		svm.lifecycleFragmentManager = fragmentManager
		svm.lifecycleScope = lifecycleScope
	}

	/**
	 * Maps intelligentEffectState to "is non-null" inside userScope. If there is no scope, or the
	 * mapping returns null, it logs a warning and returns a new false flow that is not linked to
	 * the view model.
	 */
	override fun isIntelligentShapingChecking(): StateFlow<Boolean> {
		val svm = viewModel
		val useScope = svm.userScope
		if (useScope != null) {
			val flow = FlowUtils.mapStateFlow(svm.intelligentEffectState, useScope) { it != null }
			if (flow != null) {
				return flow
			}
		}
		BeautyLog.logWarn("BeautyComponentViewModel", "get isIntelligentShapingChecking error, no userScope")
		return MutableStateFlow(false)
	}
}
