/*
 * Applies a binary patch on IntentService's background worker thread. startPatch packs the old,
 * new and patch paths into an intent, and onHandleIntent receives it. onHandleIntent checks that
 * the old and patch files exist, deletes any existing output file, calls YYPatch.patch and
 * broadcasts the result code. The broadcast carries 0 on success and -1 on any failure. No
 * broadcast is sent when either input file is missing.
 */
package com.yy.patch;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

import unnamed.TextUtils2;

/**
 *	Patch service: applies a patch file to the old file to produce the new file.
 */
public class YYPatchService extends IntentService {

	/**
	 * onHandleIntent acts only on intents with this action and ignores all others.
	 */
	private static final String ACTION_PATCH_SERVICE = "action_patch_service";
	private static final String ACTION_PATCH_BROADCAST = "action_patch_broadcast";
	/**
	 * Only receivers holding this permission get the result broadcast.
	 */
	private static final String PATCH_PERMISSION= "com.yy.appupdate.permission.PATCH";

	private static final String ARGUMENT_OLD = "argument_old";
	private static final String ARGUMENT_NEW = "argument_new";
	private static final String ARGUMENT_PATCH = "argument_patch";
	private static final String ARGUMENT_RESULT = "argument_result";

	/**
	 * The service only ever sends this value or -1 in ARGUMENT_RESULT.
	 */
	public static final int RESULT_SUCCESS = 0;

	private static final String TAG = "YYPatchService";

	public YYPatchService() {
		super(TAG);
	}

	/**
	 * A null context returns before anything is started, so no broadcast follows. The paths are
	 * not checked here; that happens later on the worker thread.
	 */
	public static void startPatch(Context context, String oldFilePath,
			String newFilePath, String patchFilePatch) {
		Log.i(TAG, "patch():" + context + " oldFilePath:" + oldFilePath
				+ " newFilePath:" + newFilePath + " patchFilePatch:"
				+ patchFilePatch);
		if (null == context)
			return;
		Intent intent = new Intent(context, YYPatchService.class);
		intent.setAction(ACTION_PATCH_SERVICE);
		intent.putExtra(ARGUMENT_OLD, oldFilePath);
		intent.putExtra(ARGUMENT_NEW, newFilePath);
		intent.putExtra(ARGUMENT_PATCH, patchFilePatch);
		Log.i(TAG, "patch():" + oldFilePath);
		context.startService(intent);
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		if (null != intent && ACTION_PATCH_SERVICE.equals(intent.getAction())) {
			String oldFilePath = intent.getStringExtra(ARGUMENT_OLD);
			String newFilePath = intent.getStringExtra(ARGUMENT_NEW);
			String patchFilePatch = intent.getStringExtra(ARGUMENT_PATCH);
			// Stays -1 unless YYPatch.patch returns exactly 0.
			int result = -1;
            // A null, empty or whitespace-only path such as "  " counts as missing without
            // touching the file system.
            boolean oldFileExist = oldFilePath != null && !"".equals(oldFilePath) && !"".equals(oldFilePath.trim())
                    ? TextUtils2.fileExists(oldFilePath) : false;
            // The patch path is only checked when the old file exists.
            boolean patchFileExist = oldFileExist && (patchFilePatch != null && !"".equals(patchFilePatch) && !"".equals(patchFilePatch.trim())
                    ? TextUtils2.fileExists(patchFilePatch) : false);
            boolean successed = false;
            if (oldFileExist && patchFileExist) {
				boolean newFileExist = newFilePath != null && !"".equals(newFilePath) && !"".equals(newFilePath.trim())
                        ? TextUtils2.fileExists(newFilePath) : false;
                // True only when the new path is null or blank, so the deletion below is skipped
                // for such a path.
                boolean newFileIsDir = newFilePath != null && !"".equals(newFilePath) && !"".equals(newFilePath.trim())
                        ? false : true;
                // An existing output file is removed before patching, while a directory at that
                // path is left untouched.
                if (newFileExist && !newFileIsDir) {
					File file = new File(newFilePath);
					if(!file.isDirectory()){
					file.delete();	
					}
				}
				try {
					long t0 = System.currentTimeMillis();
					int bspatchRet = YYPatch.patch(oldFilePath, newFilePath,
							patchFilePatch);
					// Any non-zero return, or any exception caught below, counts as failure.
					successed = bspatchRet == 0;
					Log.i("Xeo","time of patch(bsdiff):"+(System.currentTimeMillis()-t0));

				} catch (Exception e) {
					e.printStackTrace();
					successed = false;
				}
			} else {
				// Returning here sends no broadcast, so a listener for the result hears nothing in
				// this case.
				Log.i(TAG, "oldFilePath or patchFilePatch not exit");
				return;
			}

			if (successed){
				result = 0;
			}
			Log.i(TAG, "notifyPatchResult: code: " + result);

			Intent i = new Intent(ACTION_PATCH_BROADCAST);
			i.putExtra(ARGUMENT_RESULT, result);
			this.sendBroadcast(i, PATCH_PERMISSION);
			System.gc();
		}
	}
}
