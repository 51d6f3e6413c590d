/*
 * A transparent relay activity for login requests from other apps. It reads an action, a request
 * code and a bundle from the launching intent. It adds the caller's package name and an MD5 of its
 * signing certificates to the bundle, then forwards it to the activity named by this activity's
 * "target" meta-data. The target's result is passed straight back to the caller, and the activity
 * then finishes. Requests it cannot handle finish at once with distinct numeric result codes.
 */
package com.yy.udbauth.open.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.yy.sec.yyprivacysdk.lib.DisplayHelper;
import com.yy.udbauth.log.ALog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class AgentActivity extends Activity {

    private final static String FLAG_RESTART = "isRestart";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 透明窗口背景
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Intent intent = getIntent();
        if (intent == null) {
            setResult(444222000);
            finish();
            return;
        }
        ALog.d(this, "onCreate");
        // A recreated instance carrying the restart flag does not forward again, so the target is
        // not launched a second time.
        if (savedInstanceState != null && savedInstanceState.getBoolean(FLAG_RESTART)) {
            return;
        }

        String action = getIntent().getStringExtra("action");
        int requestCode = getIntent().getIntExtra("request_code", 0);
        Bundle bundle = getIntent().getBundleExtra("bundle");

        // Only "action_login" is handled; any other or missing action ends with 444222001.
        if ("action_login".equals(action)) {
            handleLoginRequest(bundle, requestCode);
        } else {
            setResult(444222001);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ALog.d(this, "onActivityResult");
        // Whatever code and data the target returns are relayed to the caller unchanged.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets onCreate tell a recreation apart from a fresh launch.
        outState.putBoolean(FLAG_RESTART, true);
        super.onSaveInstanceState(outState);
        ALog.d(this, "onSaveInstanceState");
    }

    @Override
    public void onBackPressed() {
        // Set before super because the default back handling finishes the activity, and the caller
        // should see 444111002.
        setResult(444111002);
        super.onBackPressed();
        ALog.d(this, "onBackPressed");
    }

    private void handleLoginRequest(Bundle loginUrlParam, int requestCode) {
        // getCallingPackage returns a package only when this activity was started for a result;
        // otherwise it returns null.
        String packageName = this.getCallingPackage();
        String signatureMd5 = getAppSignatureMD5(packageName);
        loginUrlParam.putString("calling_package", packageName);
        loginUrlParam.putString("calling_sign", signatureMd5);

        ComponentName componentName = getTargetComponent();
        if (componentName != null) {
            Intent startIntent = new Intent();
            startIntent.setComponent(componentName);
            startIntent.putExtra("bundle", loginUrlParam);
            this.startActivityForResult(startIntent, requestCode);
        } else {
            // With no "target" meta-data there is no destination, so the caller gets 444222104.
            setResult(444222104);
            finish();
        }
    }

    private String getAppSignatureMD5(String packageName) {
        ByteArrayOutputStream outputStream = null;
        try {
            PackageInfo packageInfo = DisplayHelper.getPackageInfo(this.getPackageManager(), packageName, PackageManager.GET_SIGNATURES);
            // get all signature.
            Signature[] sig = packageInfo.signatures;
            outputStream = new ByteArrayOutputStream();
            // Non-null certificates are concatenated in array order before hashing, so an app with
            // several signers yields one digest over all their bytes.
            for (Signature integer : sig) {
                if (integer != null) {
                    outputStream.write(integer.toByteArray());
                }
            }
            outputStream.flush();
            String md5 = getMD5(outputStream.toByteArray());
            outputStream.close();
            return md5;
        } catch (Exception e) {
            e.printStackTrace();
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
            return "";
        }
    }

    private String getMD5(byte[] source) {
        String s = null;
        char hexDigits[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F' };
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source);
            byte tmp[] = md.digest();
            char str[] = new char[16 * 2];
            int k = 0;
            // Each of the 16 digest bytes becomes two uppercase hex characters, high nibble first,
            // giving 32 characters. For byte -1, sign extension gives 0xFFFFFFFF; >>> 4 then & 0xf
            // leaves 15, so 'F' is written twice.
            for (int i = 0; i < 16; i++) {
                byte byte0 = tmp[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            s = new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return s;
    }

    private ComponentName getTargetComponent() {
        try {
            // Reads meta-data from this activity's own manifest entry. The target class is then
            // resolved inside this app's package.
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);

            if (info.metaData != null) {
                String targetClass = info.metaData.getString("target");
                ComponentName componentName = new ComponentName(getPackageName(), targetClass);
                return componentName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
