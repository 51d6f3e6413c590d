/*
 * Hosts the resource library screen: it inflates a binding, builds one ViewPager page and one tab
 * per resource type in a shared order, and wires tab, page, click and back-press listeners plus an
 * optional config popup. Two coroutines on the view lifecycle scope react to a manage-status flow
 * and to navigation events. State lives in the binding, which exists only between onCreateView and
 * onDestroyView, and in a companion flag shared by every instance.
 */
package com.yy.yycampro.home.main.resourcelibrary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.FragmentResourceLibraryBinding
import com.yy.yycampro.home.main.HomeViewModel
import com.yy.yycampro.home.main.resourcelibrary.config.ResourceConfigView
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.BackPressCallback
import unnamed.BaseFragment
import unnamed.EventViewModel
import unnamed.FragmentScopeHelper
import unnamed.LogUtil
import unnamed.PaddingInsetsListener
import unnamed.ResourceClickListener
import unnamed.ResourceListHolder
import unnamed.ResourceTabAdapter
import unnamed.ResourceTabListener
import unnamed.TabPageChangeListener

class ResourceLibraryFragment : BaseFragment() {

  companion object {
    private const val TAG = "ResourceLibraryFragment"

    /**
     * Shared by every instance: set true in onResume and cleared only in onDestroyView, so it
     * stays true while the fragment is paused.
     */
    var resumed = false
  }

  /**
   * Non-null only from onCreateView until onDestroyView; every use goes through a safe call.
   */
  private var binding: FragmentResourceLibraryBinding? = null
  /**
   * Scoped to the host activity, so its state outlives this fragment; onDestroyView resets the
   * beauty panel flag on it.
   */
  private val homeViewModel by activityViewModels<HomeViewModel>()
  private val officialNavViewModel by viewModels<EventViewModel>() // 官方跳转viewModel
  private var configController: ResourceConfigView? = null
  /**
   * Overwritten in onViewCreated with the first resource type.
   */
  var currentType: ResourceType = ResourceType.TextType // 设置默认值

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    binding = FragmentResourceLibraryBinding.inflate(inflater, container, false)
    return binding?.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    homeViewModel.updateBeautyPanelShow(false)
    configController?.hide(false)
    configController = null

    resumed = false
    backPressCallback = null
    binding = null
  }

  override fun onResume() {
    super.onResume()
    resumed = true
    KLog.i(TAG, "on Resume ")
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    ViewCompat.setOnApplyWindowInsetsListener(view, PaddingInsetsListener(24))

    binding?.run {
      val tabLayout = tabLayout
      val viewPager = viewPager

      backIcon.setOnClickListener(ResourceClickListener(this@ResourceLibraryFragment, 0));
      titleText.setOnClickListener(ResourceClickListener(this@ResourceLibraryFragment, 1))

      // 初始化viewPager
      viewPager.offscreenPageLimit = 3
      // Page state is not restored; the current item is set explicitly to 0 below.
      viewPager.isSaveEnabled = false // 禁用状态保存
      viewPager.isUserInputEnabled = true // 允许用户滑动切换页面
      // This one list feeds both the adapter and the tab loop, so tab i and page i refer to the
      // same type.
      val resourceTypes = ResourceListHolder.resourceTypes()
      viewPager.adapter = ResourceTabAdapter(this@ResourceLibraryFragment, resourceTypes)

      // 设置 TabLayout
      tabLayout.removeAllTabs()
      // The when has no else branch, so a new ResourceType value must get a title here.
      resourceTypes.forEach { type ->
        val resId = when (type) {
          ResourceType.TextType -> R.string.resource_lib_text_tab_title
          ResourceType.ImageType -> R.string.resource_lib_image_tab_title
          ResourceType.VideoType -> R.string.resource_lib_video_tab_title
          ResourceType.AudioType -> R.string.resource_lib_audio_tab_title
          ResourceType.WidgetType -> R.string.resource_lib_component_tab_title
        }
        tabLayout.newTab().apply {
          text = getString(resId)
        }.also {
          tabLayout.addTab(it)
        }
      }

      // 设置默认选中第一个tab
      currentType = resourceTypes[0] // 直接在设置tab之前设置currentType
      KLog.i(TAG, "set tabLayout $currentType")
      // Both selections happen before the tab and page listeners are attached below, so neither
      // listener is told about this initial state.
      tabLayout.selectTab(tabLayout.getTabAt(0), true)
      viewPager.setCurrentItem(0, false)

      // 确保tab显示
      tabLayout.post {
        tabLayout.requestLayout()
      }

      // 设置监听器
      tabLayout.addOnTabSelectedListener(
        ResourceTabListener(this, this@ResourceLibraryFragment, resourceTypes)
      )

      viewPager.registerOnPageChangeCallback(
        TabPageChangeListener(this, this@ResourceLibraryFragment, resourceTypes)
      )

      // 设置界面配置弹移弹出层
      this.configBinding?.let {
        // Only created when the layout provides configBinding; otherwise configController stays
        // null and the dismiss in onDestroyView does nothing.
        val controller = ResourceConfigView(FragmentScopeHelper.scopeOf(this@ResourceLibraryFragment), it)
        controller.bind(childFragmentManager)
        configController = controller
      }
    }

    viewLifecycleOwner.lifecycleScope.launch {
      // If the service or its flow is null, the coroutine ends without collecting; otherwise
      // collection stops when the view lifecycle ends.
      AxisCenter.service<IResourceLibraryService>()?.manageStatusFlow?.collect { isStatus ->
        LogUtil.verbose("observeManageStatusChanged: ", TAG, isStatus)
        // True hides the content and tabs and blocks swiping; false restores all three.
        if (isStatus) {
          binding?.contentLayout?.visibility = View.GONE

          binding?.tabLayout?.visibility = View.GONE
          binding?.viewPager?.isUserInputEnabled = false
          // 禁止viewPager的滑动手势

        } else {
          binding?.contentLayout?.visibility = View.VISIBLE

          binding?.tabLayout?.visibility = View.VISIBLE
          binding?.viewPager?.isUserInputEnabled = true
          // 允许viewPager的滑动手势
        }
      }
    }

    viewLifecycleOwner.lifecycleScope.launch {
      officialNavViewModel.eventFlow.collect(OfficialNavCollector(this@ResourceLibraryFragment))
    }

    backPressCallback = BackPressCallback(this@ResourceLibraryFragment)
    // Tied to viewLifecycleOwner, so the dispatcher drops the callback when the view is destroyed;
    // the !! cannot fail because the field was just assigned.
    requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressCallback!!)
  }

  var backPressCallback: BackPressCallback? = null

  /** Opens the trigger config panel for one resource; without a config panel nothing happens. */
  fun showResourceConfig(type: ResourceType?, item: ResourceItem) {
    configController?.show(type, item)
  }
}
