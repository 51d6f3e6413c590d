/*
 * Fetches an open identifier string from a bound system service over Binder. The ServiceConnection
 * stores the service when it connects and wakes one thread waiting on lock. getOpenId needs that
 * service. It fills in the package name and a SHA-1 signature digest on first use and caches them
 * in fields. It then sends a raw transaction with the interface token, the package, the digest and
 * the "OUID" key. OpenID_FUNC holds one shared instance.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OpenIdClient {

    public IOpenId service = null;
    public String packageName = null;
    public String appSignature = null;
    public final Object lock = new Object();

    public final String getOpenId(Context ctx) throws RemoteException {
        if (TextUtils.isEmpty(packageName))
            packageName = ctx.getPackageName();

        // A missing package or failed digest leaves appSignature null, so the lookup is tried
        // again on the next call.
        if (TextUtils.isEmpty(appSignature)) {
            Signature[] signatures;
            try {
                signatures = ctx.getPackageManager().getPackageInfo(packageName,
                        PackageManager.GET_SIGNATURES).signatures;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                signatures = null;
            }
            String md5 = null;
            if (signatures != null && signatures.length > 0) {

                byte[] signature = signatures[0].toByteArray();
                try {
                    MessageDigest md = MessageDigest.getInstance("SHA1");
                    if (md != null) {
                        byte[] md5Bytes = md.digest(signature);
                        StringBuilder sb = new StringBuilder();
                        for (byte b : md5Bytes) {
                            // OR-ing 0x100 forces three hex digits so substring(1, 3) keeps a
                            // leading zero: byte 0x0A gives "10a", then "0a".
                            sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
                        }
                        md5 = sb.toString();
                    }
                } catch (NoSuchAlgorithmException ex) {
                    ex.printStackTrace();
                }
            }
            appSignature = md5;
        }

        // service must already be a Proxy set by onServiceConnected; a null service throws
        // NullPointerException at getClass.
        IOpenId.Stub.Proxy proxy = (IOpenId.Stub.Proxy) service;
        proxy.getClass();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String str;
        try {
            data.writeInterfaceToken("com.heytap.openid.IOpenID");
            data.writeString(packageName);
            data.writeString(appSignature);
            data.writeString("OUID");
            // Flags 0 make a two-way call that blocks until the service replies; readException
            // rethrows any exception the service wrote back.
            proxy.remote.transact(1, data, reply, 0);
            reply.readException();
            str = reply.readString();
        } finally {
            // Both parcels are recycled even when the call or read fails.
            reply.recycle();
            data.recycle();
        }

        // A null or empty reply comes back as "", never null.
        if (TextUtils.isEmpty(str))
            str = "";
        return str;
    }

    public final ServiceConnection connection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            int transactionCode = IOpenId.Stub.TRANSACTION_CODE;
            IOpenId openId;
            if (binder == null) {
                openId = null;
            } else {
                // A binder from the same process yields its local object directly; otherwise a
                // Proxy wraps the remote binder.
                IInterface local = binder.queryLocalInterface("com.heytap.openid.IOpenID");
                if (local != null && local instanceof IOpenId) {
                    openId = (IOpenId) local;
                } else {
                    IOpenId.Stub.Proxy proxy = new IOpenId.Stub.Proxy();
                    proxy.remote = binder;
                    openId = proxy;
                }
            }
            service = openId;
            // notify must hold the monitor, and it wakes one waiter only after service is
            // assigned.
            synchronized (lock) {
                lock.notify();
            }

        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public static class OpenID_FUNC {
        public static final OpenIdClient INSTANCE = new OpenIdClient();
    }
}
