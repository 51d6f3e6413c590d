/*
 * Offers a dialog of fixed streaming platform entries, each a display name paired with an RTMP
 * server address. The list view gets an adapter that starts empty. Its click callback
 * (DispatchFunction kind 6) forwards the chosen name and server to onServerSelected and dismisses
 * the dialog. The full entry list is then loaded at the end of view setup. The close image
 * dismisses the dialog too.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager

import com.yy.yycampro.home.databinding.FragmentRtmpQuickFillBinding

import unnamed.TaggedDialogFragment
import unnamed.ClickHandler
import unnamed.DispatchFunction
import unnamed.FragmentUtils
import unnamed.RtmpPlatforms
import unnamed.RtmpQuickFillAdapter
import unnamed.RtmpQuickFillData

class RtmpQuickFileDialogFragment : TaggedDialogFragment() {

    class EmptyState { }

    private var binding: FragmentRtmpQuickFillBinding? = null
    /**
     * Scoped to the hosting activity, so it is the same instance that other fragments of that
     * activity obtain.
     */
    private val viewModel: RtmpLiveViewModel by activityViewModels()
    private var adapter: RtmpQuickFillAdapter? = null

    /**
     * Set by the caller to receive the picked entry's name and server. While it is null, a pick is
     * ignored.
     */
    var onServerSelected: ((name: String, server: String) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRtmpQuickFillBinding.inflate(inflater, container, false)
        return binding?.rootLayout
    }

    override fun onStart() {
        super.onStart()
        // Called after super.onStart, once the dialog has been shown.
        FragmentUtils.initDialogLayout(this, null)
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts with an empty list so the adapter has items before it is attached.
        adapter = RtmpQuickFillAdapter()
            .apply {
                setItems(ArrayList<RtmpQuickFillData>())

            }
        binding?.listView?.apply {
            layoutManager = LinearLayoutManager(context)
            // The qualified this is required because inside apply a bare adapter would name the
            // RecyclerView's own property.
            adapter = this@RtmpQuickFileDialogFragment.adapter
        }
        // Passes the pick through unchanged, then closes the dialog.
        adapter?.onItemClick = DispatchFunction(this, 6)
        binding?.closeImage?.setOnClickListener(ClickHandler(this, 4))
        val iconIds = RtmpPlatforms.platformIconIds
        // Entries appear in this order. Some different names share the same server address.
        val entries = arrayListOf(
            RtmpQuickFillData("Demo Stream", "rtmp://push.demo.example/live"),
            RtmpQuickFillData("YouTube", "rtmp://a.rtmp.youtube.com/live2"),
            RtmpQuickFillData("Facebook", "rtmps://live-api-s.facebook.com:443/rtmp"),
            RtmpQuickFillData("Twitch", "rtmp://live.twitch.tv/app/"),
            RtmpQuickFillData("Kick", "rtmps://fa723fc1b171.global-contribute.live-video.net:443/app"),
            RtmpQuickFillData("Shopee (Indonesia)", "rtmp://push-spe.lvb.shopee.co.id/live/"),
            RtmpQuickFillData("Shopee (Thailand)", "rtmp://push-spe.lvb.shopee.co.th/live/"),
            RtmpQuickFillData("微信视频号", "rtmp://wxalivepush.weixin.qq.com/live/"),
            RtmpQuickFillData("小红书", "rtmp://live-push.xhscdn.com/live"),
            RtmpQuickFillData("哔哩哔哩", "rtmp://live-push.bilivideo.com/live"),
            RtmpQuickFillData("LoolaTV (US)", "rtmp://rtmp.loola.tv/push/"),
            RtmpQuickFillData("LoolaTV (South America)", "rtmp://rtmp-sa.loola.tv/push/"),
            RtmpQuickFillData("Instagram", "rtmps://live-upload.instagram.com:443/rtmp/"),
            RtmpQuickFillData("Trovo", "rtmp://livepush.trovo.live/live/"),
            RtmpQuickFillData("rooter.io", "rtmps://rtmp-live.rooter.io/show/"),
            RtmpQuickFillData("CHZZK", "rtmp://global-rtmp.lip2.navercorp.com:8080/relay/"),
            RtmpQuickFillData("BAND", "rtmp://global-rtmp.lip2.navercorp.com:8080/relay/"),
            RtmpQuickFillData("NAVER Cloud Platform", "rtmp://rtmp-ls2-k1video.media.ntruss.com:8080/relay/"),
            RtmpQuickFillData("NAVER TV", "rtmp://global-rtmp.livecloud.naver.com:8080/relay"),
            RtmpQuickFillData("NOW", "rtmp://global-rtmp.lip2.navercorp.com:8080/relay"),
            RtmpQuickFillData("SOOP", "rtmp://stream.soop.live/app/")
        )
        // Replaces the empty starting list with the entries and redraws every row.
        adapter?.apply {
            setItems(entries)
            notifyDataSetChanged()
        }
    }
}
