/*
 * Click listener for one tile in the RTMP selection list that forwards the tile's
 * NewRtmpTileUiState to one of the adapter's two callbacks. The constructor used decides the mode:
 * the adapter-first one sets mode 0, the state-first one sets mode 1.
 */
package unnamed;

import android.view.View;

import com.yy.yycampro.home.main.ui.startway.rtmp.newui.RtmpSelectionAdapter;

import kotlin.jvm.functions.Function1;

public final class PresetClickDispatcher implements View.OnClickListener {
    /**
     * Mode 0 forwards every click to onItemClick; any other mode forwards to onActionClick, and
     * only for enabled tiles.
     */
    public final /* synthetic */ int mode;

    public final /* synthetic */ NewRtmpTileUiState item;

    public final /* synthetic */ RtmpSelectionAdapter host;

    public /* synthetic */ PresetClickDispatcher(RtmpSelectionAdapter adapter, NewRtmpTileUiState uiState) {
        super();
        this.mode = 0;
        this.host = adapter;
        this.item = uiState;
    }

    @Override
    public void onClick(View view) {
        int m = this.mode;
        NewRtmpTileUiState preset = this.item;
        RtmpSelectionAdapter adapter = this.host;
        switch (m) {
            case 0: {
                int flags = 0;
                Function1 onItemClick = adapter.getOnItemClick();
                // Callbacks are read from the adapter at click time, so one set or cleared after
                // binding takes effect; a null callback makes the click do nothing.
                if (onItemClick != null) {
                    onItemClick.invoke(preset);
                }
                return;
            }

            default: {
                int flags = 0;
                // only enabled tiles forward the click
                if (preset.getEditEnabled()) {
                    Function1 onActionClick = adapter.getOnTargetSelected();
                    if (onActionClick != null) {
                        onActionClick.invoke(preset);
                    }
                }
                return;
            }
        }
    }

    public PresetClickDispatcher(NewRtmpTileUiState uiState, RtmpSelectionAdapter outer) {
        super();
        this.mode = 1;
        this.item = uiState;
        this.host = outer;
    }
}
