/*
 * Presents a dialog listing found PCs, with controls routed to a PcLiveManager. The manager must
 * be assigned before the view is created; otherwise setup stops early and the layout shows with no
 * behavior. Setup starts observing the found list and connect state, wires the title, subtitle,
 * icon and row taps through launchInFind, then starts a search.
 */
package com.yy.yycampro.home.main.ui.startway.pc.findlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.recyclerview.widget.LinearLayoutManager

import com.yy.yycampro.home.databinding.DialogFindPcManagerBinding
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveManager

import kotlinx.coroutines.launch

import unnamed.TaggedDialogFragment
import unnamed.FragmentScopeHelper
import unnamed.FragmentUtils
import unnamed.onClick

class FindPcManagerDialog: TaggedDialogFragment(){
    class EmptyState { }
    /**
     * Assigned by the caller before the dialog's view is created.
     */
    var viewModel: PcLiveManager? = null
    var binding: DialogFindPcManagerBinding? = null
    var listAdapter: FindListAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogFindPcManagerBinding.inflate(inflater, container, false)
        return binding?.rootLayout
    }

    override fun onStart() {
        super.onStart()
        FragmentUtils.initDialogWindow(this) { }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no manager, no observers, clicks or list are set up.
        val viewModel = viewModel ?: return
        // Each observation gets its own coroutine, so one that keeps suspending does not hold up
        // the other.
        FragmentScopeHelper.getScope(this).launch {
            viewModel.observeFindList(this@FindPcManagerDialog)
        }
        FragmentScopeHelper.getScope(this).launch {
            viewModel.observeConnectState(this@FindPcManagerDialog)
        }

        // Shows the selected item's ip, or an empty string when any link in the chain is null.
        binding?.footerText?.text = viewModel.pcLincParam?.selectedItem?.ip?:""
        binding?.titleText?.onClick {
            viewModel.launchInFind {
                viewModel.linkCurSelectedFindPc()
            }
        }
        binding?.subtitleText?.onClick {
            viewModel.launchInFind {
                viewModel.exitFindList()
            }
        }
        binding?.firstIcon?.onClick {
            viewModel.launchInFind {
                // Passes true here, while the search started at the end of setup passes false.
                viewModel.startFindPc(true)
            }
        }


        // Highlighted rows use the smaller third_color titles.
        listAdapter = FindListAdapter(FragmentScopeHelper.getScope(this),true)
        binding?.listView?.let {
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.VERTICAL, false)
            it.adapter = listAdapter
        }
        // listAdapter was assigned just above, so the !! cannot fail here.
        listAdapter!!.onItemClick = {
            viewModel.launchInFind {
                viewModel.connect1Pc(it)
            }
        }

        // Collects only while the dialog is at least STARTED; the collected values are discarded.
        FragmentScopeHelper.getScope(this).launch {
            viewModel.findPcState
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect {  }
        }

        // Runs last, after the observers, click handlers and list are wired.
        viewModel.startFindPc(false)
    }



}
