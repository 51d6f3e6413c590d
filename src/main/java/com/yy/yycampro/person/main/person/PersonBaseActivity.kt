/*
 * Builds the personal center page. The final onCreate inflates the layout, applies insets to the
 * profile layout, calls the overridable setupViews and reports a page-show metric. setupViews
 * wires the row, name and back click handlers, shows the version label, embeds the profile web
 * fragment once and starts config observation on the lifecycle scope. activityLauncher recreates
 * the page when a launched activity returns RESULT_OK, which runs onCreate and setupViews again
 * with fresh data.
 */
package com.yy.yycampro.person.main.person

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.api.person.IPersonService
import com.yy.yycampro.baselib.framework.baseview.MediaPermissionActivity
import com.yy.yycampro.baselib.framework.webview.WebViewActivity
import com.yy.yycampro.baselib.framework.webview.WebViewFragment
import com.yy.yycampro.baselib.utils.publessconfig.MeConfig
import com.yy.yycampro.baselib.utils.publessconfig.PublessConfigUtils
import com.yy.yycampro.person.R
import com.yy.yycampro.person.databinding.ActivityPersonBinding
import com.yy.yycampro.person.main.person.view.SettingRowView
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import unnamed.AccountManageClickHandler
import unnamed.ActionClickListener
import unnamed.AxisCenter
import unnamed.ClickBinder
import unnamed.MetricsReportUtils
import unnamed.PaddingInsetsListener
import unnamed.PersonClickListener
import unnamed.UrlConfigHolder
import unnamed.VersionUtils

open class PersonBaseActivity : MediaPermissionActivity() {

    val binding: ActivityPersonBinding by lazy {
        ActivityPersonBinding.inflate(layoutInflater)
    }

    /**
     * Resolved on first use, in setupViews. If the service lookup fails it throws
     * IllegalStateException, so the page cannot be created without a login service.
     */
    val loginService: ILoginService by lazy {
        (AxisCenter.lookup.getService(ILoginService::class.java)
            ?: throw IllegalStateException(
                "获取 ILoginService 实例失败"
            )) as ILoginService
    }

    internal var settingRow: SettingRowView? = null

    var job: Job? = null

    open fun setupViews() {
        binding.arrowIcon.setOnClickListener(PersonClickListener(this, 1))
        binding.nameText.text = loginService.getDisplayUserName()
        binding.nameText.setOnClickListener(PersonClickListener(this, 2))
        // The web fragment is added only when the container is empty. After a recreation the
        // restored fragment is kept rather than duplicated. commitAllowingStateLoss avoids an
        // exception if state has already been saved.
        if (supportFragmentManager.findFragmentById(binding.fragmentContainer.id) == null) {
            val fragment = WebViewFragment.getInstance(
                UrlConfigHolder.instance.personPageUrl(),
                0
            )
            supportFragmentManager.beginTransaction()
                .replace(binding.fragmentContainer.id, fragment)
                .commitAllowingStateLoss()
        }
        binding.fifthRow.setOnClickListener(PersonClickListener(this, 3))
        binding.tenthRow.setOnClickListener(PersonClickListener(this, 4))
        binding.fourthRow.setOnClickListener(PersonClickListener(this, 5))
        binding.sixthRow.setOnClickListener(PersonClickListener(this, 6))
        ClickBinder.bind(binding.ninthRow, AccountManageClickHandler(this, 0))
        binding.backButton.setOnClickListener(PersonClickListener(this, 0))
        // For example, a version name of 1.2.0 displays as "v 1.2.0".
        binding.idText.text =
            "v " + VersionUtils.from(this).versionName(this)
        ClickBinder.bind(binding.secondRow, AccountManageClickHandler(this, 1))
        // Runs on lifecycleScope, so the observation is cancelled when the activity is destroyed.
        lifecycleScope.launch { observeConfig(this@PersonBaseActivity) }
        // The seventh row is hidden unconditionally.
        binding.seventhRow.visibility = View.GONE
    }

    /**
     * Follows the config's "me" section (one row per additional link, ActionClickListener kind 19, and the customer-service
     * row in llContent) and shows the customer-service red dot on that row while the page lives.
     */
    private suspend fun observeConfig(activity: PersonBaseActivity) = coroutineScope {
        launch { PublessConfigUtils.meFlow.collect { activity.showMeConfig(it) } }
        val personService = AxisCenter.serviceLookup.getService(IPersonService::class.java) ?: return@coroutineScope
        personService.queryCustomerServiceRedDot()
        personService.getHasCustomerServiceRedDot().collect { activity.settingRow?.setRedDotShow(it) }
    }

    private fun showMeConfig(me: MeConfig?) {
        // The binding checks llContent but keeps no field for it.
        val llContent = binding.root.findViewById<LinearLayout>(R.id.llContent)
        llContent.removeAllViews()
        settingRow = null
        me?.additionList?.forEach { link ->
            llContent.addView(SettingRowView(this).apply {
                setTitle(link.name)
                setOnClickListener(ActionClickListener(19, this@PersonBaseActivity, link))
            })
        }
        val service = me?.customerService?.takeIf { it.enable } ?: return
        val personService = AxisCenter.serviceLookup.getService(IPersonService::class.java)
        settingRow = SettingRowView(this).apply {
            setTitle(service.override_name ?: getString(R.string.customer_service))
            setRedDotShow(personService?.getHasCustomerServiceRedDot()?.value == true)
            setOnClickListener {
                personService?.deleteCustomerServiceRedDot()
                WebViewActivity.open(this@PersonBaseActivity, service.override_url ?: UrlConfigHolder.instance.customerServiceUrl)
            }
        }
        llContent.addView(settingRow)
    }

    /**
     * Final so that subclasses customize the page only through setupViews, while layout, insets
     * and the page-show metric always run in this order.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(binding.profileLayout, PaddingInsetsListener(12))
        setupViews()
        MetricsReportUtils.reportReturnCodeWithDefaults(14, "user/page/show", 0L, null, null)
    }

    /**
     * Registered in a property initializer, before the activity starts, as the Activity Result API
     * requires.
     */
    val activityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            recreate()
        }
    }

    companion object {
        /**
         * The tag is sent both as the event tag and as actionID in the extras, with itemKey
         * alongside it.
         */
        fun reportReplacementEvent(tag: String, itemKey: String) {
            MetricsReportUtils.reportReturnCodeWithDefaults(
                    code = 6,
                    api = tag,
                    costTime = 0L,
                    returnCode = null,
                extraInfo = hashMapOf(
                    "actionID" to tag,
                    "itemKey" to itemKey
                )
            )
        }
    }
}
