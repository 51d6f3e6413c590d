/*
 * Binder interface for fetching device identifiers across processes. Stub is the receiving side.
 * asInterface returns a local implementation when the binder lives in this process, and otherwise
 * a Proxy2 that sends transactions. Proxy2 and Stub.onTransact must agree on codes and parcel
 * order: code 1 carries the interface token on the way in, and an exception slot followed by a
 * string on the way back.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceIdService extends IInterface {

    String getDeviceId() throws RemoteException;

    String getSecondaryId();

    String getTertiaryId();

    abstract class Stub extends Binder implements DeviceIdService {

        public static DeviceIdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
            // A null or foreign local interface means the binder is remote, so calls must be
            // marshalled through a proxy.
            if (iin == null || !(iin instanceof DeviceIdService)) {
                Proxy2 proxy = new Proxy2();
                proxy.mRemote = binder;
                return proxy;
            }
            return (DeviceIdService) iin;
        }


        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                // Codes 2 and 3 read one string argument after the token check.
                if (code == 2) {
                    data.enforceInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                    data.readString();
                    getSecondaryId();
                    throw null;
                }
                if (code == 3) {
                    data.enforceInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                    data.readString();
                    getTertiaryId();
                    throw null;
                }
                // Codes not handled here go to Binder's default handling; only 1598968902 is
                // answered with the descriptor string.
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.samsung.android.deviceidservice.IDeviceIdService");
                return true;
            }
            // Rejects data written for another interface by throwing SecurityException.
            data.enforceInterface("com.samsung.android.deviceidservice.IDeviceIdService");
            String deviceId = getDeviceId();
            // Written before the value because Proxy2 calls readException before readString.
            reply.writeNoException();
            reply.writeString(deviceId);
            return true;
        }

        public static class Proxy2 implements DeviceIdService {
            public IBinder mRemote;

            @Override
            public final String getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    // Flags 0 makes this a blocking call that waits for the reply.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                // The proxy side returns the remote binder, whereas Stub returns itself.
                return this.mRemote;
            }

            @Override
            public final String getSecondaryId() {
                throw null;
            }

            @Override
            public final String getTertiaryId() {
                throw null;
            }
        }
    }
}
