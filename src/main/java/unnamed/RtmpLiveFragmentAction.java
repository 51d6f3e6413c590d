/*
 * No-argument UI action bound to a NewRtmpLiveFragment: id 0 runs onCloudLaunchClick and any other
 * id runs showScanView. Both return Unit.
 */
package unnamed;

import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpLiveFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RtmpLiveFragmentAction implements Function0 {
    public final int lambdaId;
    public final NewRtmpLiveFragment fragment;

    public RtmpLiveFragmentAction(NewRtmpLiveFragment newRtmpLiveFragment, int i) {
        this.lambdaId = i;
        this.fragment = newRtmpLiveFragment;
    }

    @Override
    public final Object invoke() {
        int i = this.lambdaId;
        NewRtmpLiveFragment newRtmpLiveFragment = this.fragment;
        // Every id other than 0 falls through to the default, so an unknown id opens the scan view
        // instead of failing.
        switch (i) {
            case 0:
                newRtmpLiveFragment.onCloudLaunchClick();
                return Unit.INSTANCE;
            default:
                newRtmpLiveFragment.showScanView();
                return Unit.INSTANCE;
        }
    }
}
