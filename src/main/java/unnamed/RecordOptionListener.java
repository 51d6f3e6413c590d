/*
 * Check-change listener shared by two radio groups of RecordPanelFragment. Kind 0 sets
 * recordFormat and any other kind sets bitrate, each after logging the checked id under the
 * owner's TAG.
 */
package unnamed;

import android.widget.RadioGroup;

import com.yy.yycampro.home.main.ui.bottom.RecordFormat;
import com.yy.yycampro.home.main.ui.bottom.RecordPanelFragment;

public final class RecordOptionListener implements RadioGroup.OnCheckedChangeListener {
   public final int kind;
   public final RecordPanelFragment owner;

   public RecordOptionListener(RecordPanelFragment owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public void onCheckedChanged(RadioGroup group, int checkedId) {
      int kind = this.kind;
      RecordPanelFragment owner = this.owner;
      String tag;
      if (kind != 0) {
         // The getClass calls throw NullPointerException on a null group or TAG before anything is
         // logged or set.
         group.getClass();
         tag = owner.getTAG();
         tag.getClass();
         // Any id other than the two listed, including -1 when the group is cleared, falls back to
         // 20000000.
         LogUtil.debugValue(checkedId, "initView: videoBitCheckedId=", tag);
         // Maps the checked bitrate button to a bitrate in bits per second.
         owner.setBitrate(checkedId == 2131363947 ? 28000000 : checkedId == 2131363948 ? 40000000 : 20000000);
      } else {
         group.getClass();
         tag = owner.getTAG();
         tag.getClass();
         // Only one id selects HEVC; every other id, listed or not, gives H264.
         LogUtil.debugValue(checkedId, "initView: videoFormatCheckedId=", tag);
         // Maps the checked format button to a record format.
         owner.setRecordFormat(checkedId == 2131363952 ? RecordFormat.HEVC : checkedId == 2131363951 ? RecordFormat.H264 : RecordFormat.H264);
      }

   }
}
