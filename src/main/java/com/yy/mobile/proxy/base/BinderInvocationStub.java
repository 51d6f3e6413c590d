/*
 * Abstract base that is both an InvocationHandler, through ClassInvocationStub, and an IBinder, so
 * one object can be passed wherever an IBinder is expected. Each IBinder method it implements is
 * final, so subclasses cannot change the binder behaviour. queryLocalInterface always returns
 * null, so a caller asking this binder for a local interface never gets one.
 */
package com.yy.mobile.proxy.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import java.io.FileDescriptor;

public abstract class BinderInvocationStub extends ClassInvocationStub implements IBinder {
    public final IInterface queryLocalInterface(String descriptor) {
        return null;
    }

    public final String getInterfaceDescriptor() {
        throw null;
    }

    public final boolean pingBinder() {
        throw null;
    }

    public final boolean isBinderAlive() {
        throw null;
    }

    public final void dump(FileDescriptor fd, String[] args) {
        throw null;
    }

    public final void dumpAsync(FileDescriptor fd, String[] args) {
        throw null;
    }

    public final boolean transact(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }

    public final void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
        throw null;
    }

    public final boolean unlinkToDeath(IBinder.DeathRecipient recipient, int flags) {
        throw null;
    }
}
