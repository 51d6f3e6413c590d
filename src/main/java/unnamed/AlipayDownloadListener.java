/*
 * Reacts to a dialog click by logging and building a VIEW intent for a fixed download page.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class AlipayDownloadListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Logger4.e("AlipayH5PayUtils", "invokeAlipayAppByUrl url:" + ((String) null) + " to download app");
        Uri parse = Uri.parse("https://d.alipay.com");
        new Intent("android.intent.action.VIEW", parse);
        throw null;
    }
}
