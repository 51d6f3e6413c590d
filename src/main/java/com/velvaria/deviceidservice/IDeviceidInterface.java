/*
 * Binder IPC contract for asking a service for a device id, an OAID and a support flag. Stub
 * answers incoming transactions and Proxy sends them. asInterface hands back the in-process object
 * when one is registered, and otherwise wraps the binder in a Proxy. On the Stub side, transaction
 * codes 1, 2 and 3 run getDeviceId, getOaid and isSupported. The Proxy only transacts code 1; it
 * answers getOaid with null and isSupported with false without calling the remote side. Both sides
 * use the same descriptor string as the interface token.
 */
package com.velvaria.deviceidservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceidInterface extends IInterface
{
    boolean isSupported() ;

    String getDeviceId() throws RemoteException;

    String getOaid();

    public abstract static class Stub extends Binder implements IDeviceidInterface
    {

        public static IDeviceidInterface asInterface(IBinder iBinder)
        {
            if (iBinder == null) {
                return null;
            }
            // A non-null result means the binder lives in this process under this descriptor, so
            // its methods are called directly without parceling.
            IInterface iInterface = iBinder.queryLocalInterface("com.velvaria.deviceidservice.IDeviceidInterface");
            if (iInterface != null && iInterface instanceof IDeviceidInterface) {
                return (IDeviceidInterface) iInterface;
            }
            // Proxy has no binder-taking constructor, so remote must be assigned before asBinder
            // or getDeviceId is used.
            IDeviceidInterface.Stub.Proxy proxy = new Proxy();
            proxy.remote = iBinder;
            return proxy;
        }

        @Override
        public final IBinder asBinder()
        {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            String des = "com.velvaria.deviceidservice.IDeviceidInterface";
            switch (code) {
                // Answers a descriptor query by writing the interface name into the reply.
                case INTERFACE_TRANSACTION:
                    reply.writeString(des);
                    return true;
                case 1:
                    // enforceInterface throws SecurityException unless the caller wrote this exact
                    // token first. writeNoException must precede the result because the Proxy
                    // calls readException before reading it.
                    data.enforceInterface(des);
                    String result = this.getDeviceId();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case 2:
                    data.enforceInterface(des);
                    result = this.getOaid();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case 3:
                    data.enforceInterface(des);
                    boolean supported = this.isSupported();
                    reply.writeNoException();
                    // Booleans cross the boundary as an int: 1 for true, 0 for false.
                    reply.writeInt(supported ? 1 : 0);
                    return true;


            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IDeviceidInterface
        {

            public IBinder remote;

            @Override
            public final IBinder asBinder()
            {
                return this.remote;
            }

            @Override
            public final String getDeviceId() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    // The token must come first so that the Stub's enforceInterface check passes.
                    data.writeInterfaceToken("com.velvaria.deviceidservice.IDeviceidInterface");
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side wrote before the string is read.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public String getOaid()
            {
                return null;
            }

            @Override
            public boolean isSupported() {
                return false;
            }
        }

    }

}
