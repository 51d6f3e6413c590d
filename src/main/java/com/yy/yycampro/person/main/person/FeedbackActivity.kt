/*
 * Shows the feedback form: a question text box, a contact field, a grid of picked images with a
 * counter out of 4, the app version, and a device id that can be copied. The grid is fed by
 * photoUris, where the ADD_URI marker stands for the add tile. PhotoAdapter draws that marker as
 * the add button and every other entry as a thumbnail with a delete button. ImagePickCallback and
 * FeedbackImageOrResourceAction both receive the adapter. Back presses are intercepted so that an
 * open keyboard closes first, and MetricsReportUtils records the page-show and copy events.
 */
package com.yy.yycampro.person.main.person

import com.yy.yycampro.baselib.utils.ext.MessageExt
import android.content.ClipboardManager
import android.content.ClipData
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.yycampro.baselib.framework.baseview.MediaPermissionActivity
import com.yy.yycampro.person.R
import com.yy.yycampro.person.databinding.ActivityFeedbackBinding
import tv.athena.klog.api.KLog
import unnamed.ActionDispatcher2
import unnamed.ActivityUtils
import unnamed.AppContextHolder
import unnamed.DisplayUtils
import unnamed.FeedbackAction
import unnamed.FeedbackImageOrResourceAction
import unnamed.GridSpacingDecoration
import unnamed.ImagePickCallback
import unnamed.InputTextWatcher
import unnamed.MetricsReportUtils
import unnamed.ScreenSize
import unnamed.SwitchDispatcher
import unnamed.VersionUtils
import unnamed.setSingleClickListener

/**
 * @description 用户反馈页面
 *
 */


class FeedbackActivity : MediaPermissionActivity() {
    val binding by lazy { ActivityFeedbackBinding.inflate(layoutInflater) }
    /**
     * The list starts with ADD_URI alone, so an empty form still shows the add tile. Picked images
     * are counted as the list size minus one, which relies on the marker staying in the list.
     */
    val photoUris = mutableListOf(ADD_URI)

    private val adapter = PhotoAdapter()

    inner class PhotoAdapter : RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>() {
        inner class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun getItemCount(): Int {
            return photoUris.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_pick_image, parent, false)
            return PhotoViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
            holder.apply {
                val uri = photoUris[position]

                // Uri equality compares the parsed string form, so any entry parsed from "add" is
                // drawn as the add tile rather than as a photo.
                if (uri == ADD_URI) {
                    //加号
                    itemView.findViewById<View>(R.id.delete).visibility = View.GONE
                    itemView.findViewById<View>(R.id.photo).visibility = View.GONE

                    // The counter excludes the marker: two photos plus the add tile give a size of
                    // 3, shown as 2/4.
                    itemView.findViewById<TextView>(R.id.count).text = "${photoUris.size - 1}/4"
                    itemView.findViewById<View>(R.id.add).visibility = View.VISIBLE

                    itemView.findViewById<View>(R.id.add).setSingleClickListener(
                        ImagePickCallback(
                            this@FeedbackActivity,
                            this@PhotoAdapter,
                            0
                        )
                    )
                } else {
                    itemView.findViewById<View>(R.id.add).visibility = View.GONE

                    itemView.findViewById<ImageView>(R.id.photo).apply {
                        visibility = View.VISIBLE

                        Glide.with(this).load(uri).apply(RequestOptions().centerCrop()).into(this)

                        KLog.i("FeedbackActivity", "Load image from path: ${photoUris[position]}")
                    }

                    itemView.findViewById<View>(R.id.delete).visibility = View.VISIBLE
                    // The delete action captures the position at bind time. After a removal, the
                    // adapter has to rebind the items so that later clicks refer to the right
                    // index.
                    itemView.findViewById<View>(R.id.delete).setSingleClickListener(
                        FeedbackImageOrResourceAction(
                            this@FeedbackActivity,
                            position,
                            this@PhotoAdapter,
                            0
                        )
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // 动态处理状态栏高度
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentLayout, SwitchDispatcher(8))

        binding.titleView.setLeftClick(FeedbackAction(this, 1))
        binding.titleView.setTitleText(getString(R.string.user_feedback))

        binding.questionLabel.setSingleClickListener(ActionDispatcher2(this, 3))

        // The question label starts disabled and dimmed to 60% opacity; its click action is
        // already attached above.
        binding.questionLabel.isEnabled = false
        binding.questionLabel.alpha = 0.6f

        binding.inputEdit.movementMethod = InputMovementMethod()
        binding.contactEdit.movementMethod = InputMovementMethod()

        binding.inputEdit.addTextChangedListener(InputTextWatcher(this))

        binding.imageList.layoutManager =
            GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
        val horizontalShare = DisplayUtils.dpToPx(30)
        val singleWidth = DisplayUtils.dpToPx(76)
        // Spacing takes the width left after 30 dp of side padding and four 76 dp cells, splits it
        // over the three gaps, then halves it. For example, at 1080 px and density 3: (1080 − 90 −
        // 912) / 3 / 2 = 13 px.
        val gridSpace = (((ScreenSize.screenWidth - horizontalShare - singleWidth * 4f) / 3) / 2).toInt()
        binding.imageList.addItemDecoration(GridSpacingDecoration(gridSpace))
        binding.imageList.adapter = adapter

        //Version
        binding.tipLabel.text = "${getString(R.string.version)}: ${
            VersionUtils.getVersionName(AppContextHolder.getAppContext())
        }"

        //contact information
        val hdid = HiidoSDK.instance().getHdidSync(AppContextHolder.getAppContext())
        // The hdid is captured once while the screen is created. The copy button below puts this
        // same value on the clipboard.
        binding.contactLabel.text = "${getString(R.string.device_id)}: $hdid"

        binding.imageView.setSingleClickListener {
            // Copies the device id to the clipboard as unlabelled plain text, reports the copy
            // event, then shows a message chosen by resource id.
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText(null, hdid))
            MetricsReportUtils.reportReturnCodeWithDefaults(14, "feed/device_id/copy", 0L, null, null)
            MessageExt.showMessage(2131886138)
        }

        MetricsReportUtils.reportReturnCodeWithDefaults(
            14,
            "feed/page/show",
            0L,
            null,
            null
        )

        // Registering with this activity as the lifecycle owner means the callback is removed
        // automatically when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backCallback)
    }

    /**
     * Property initializers run at construction, before onCreate, so backCallback already exists
     * when onCreate registers it even though it is declared later in the class.
     */
    val backCallback = object : OnBackPressedCallback((true)) {
        override fun handleOnBackPressed() {
            // While the keyboard is open, back only hides it and the screen stays open.
            if (ActivityUtils.getSoftInputHeight(this@FeedbackActivity) > 0) {
                // 隐藏软键盘
                val imm =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                        ?: return

                imm.hideSoftInputFromWindow(
                    (this@FeedbackActivity.currentFocus ?: View(this@FeedbackActivity))
                        .windowToken, 0
                )
            } else {
                // Disabling itself before re-dispatching lets the next callback or the default
                // handling close the activity instead of looping back here. The callback stays
                // disabled afterwards.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    companion object {
        /**
         * A marker Uri, not a file; its only role is to identify the add tile in photoUris.
         */
        val ADD_URI = Uri.parse("add")
    }
}
