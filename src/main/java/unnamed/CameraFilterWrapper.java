/*
 * CameraFilter whose constructor type code picks the routine: 0 passes the camera list to
 * CameraFilters.ANY, any other value to CameraFilters.NONE, returning that call's result.
 */
package unnamed;

import androidx.camera.core.CameraFilter;
import androidx.camera.core.impl.CameraFilters;

import java.util.List;

public final class CameraFilterWrapper implements CameraFilter {
    public final int type;

    public CameraFilterWrapper(int i) {
        this.type = i;
    }

    @Override
    public final List filter(List list) {
        switch (this.type) {
            case 0:
                return CameraFilters.ANY.filter(list);
            default:
                return CameraFilters.NONE.filter(list);
        }
    }
}
