/*
 * Defines a binder interface with three boolean calls (warmup, newSession, newSessionWithExtras)
 * and the client-side plumbing to reach it. Stub.asInterface turns an IBinder into a usable
 * object. It returns the same-process implementation when queryLocalInterface finds one of this
 * type, and otherwise a Proxy that writes each call into a Parcel and transacts it to the remote
 * binder. Each Proxy call writes the interface token first, then its arguments, and reads an
 * exception slot before an int result where zero means false. When transact returns false and a
 * default implementation is set, the call is handed to that instead.
 */
package customtabs;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICustomTabsService extends IInterface {
    abstract class Stub extends Binder implements ICustomTabsService {

        /**
         * Forwards each call across the binder. Argument order in data, and the transaction code,
         * must match what the receiving side reads: 2 for warmup, 3 for newSession, 10 for
         * newSessionWithExtras.
         */
        private static class Proxy implements ICustomTabsService {
            /**
             * Fallback read through Stub.getDefaultImpl when transact returns false; while it is
             * null, the Proxy goes on to read the reply as usual.
             */
            public static ICustomTabsService defaultImpl;
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean newSessionWithExtras(ICustomTabsCallback iCustomTabsCallback, Bundle bundle) throws RemoteException {
                // Result starts true and only a zero reply int turns it false, so any nonzero
                // value counts as true.
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token lets the receiving side check the interface descriptor before
                    // reading arguments; it must match the descriptor queried in asInterface.
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is sent as a null binder rather than failing here.
                    data.writeStrongBinder(iCustomTabsCallback != null ? iCustomTabsCallback.asBinder() : null);
                    // The Bundle is preceded by a presence flag: 1 followed by its contents, or 0
                    // alone for null, so the reader knows whether one follows.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A false return means the transaction was not handled; the default
                    // implementation then gets the same arguments, and the finally block still
                    // recycles both parcels.
                    if (!remote.transact(10, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().newSessionWithExtras(iCustomTabsCallback, bundle);
                    }
                    // Rethrows any exception the remote side wrote into the reply; it must be read
                    // before the result int because that is the order the reply is written in.
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    // Parcels taken from the pool go back on every path, including the early
                    // return and thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean newSession(ICustomTabsCallback iCustomTabsCallback) throws RemoteException {
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(iCustomTabsCallback != null ? iCustomTabsCallback.asBinder() : null);
                    // Code 3 carries only the callback binder after the token, with no Bundle
                    // flag.
                    if (!remote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().newSession(iCustomTabsCallback);
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean warmup(long value) throws RemoteException {
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // The long is warmup's only argument and goes out under code 2.
                    data.writeLong(value);
                    if (!remote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().warmup(value);
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static ICustomTabsService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A local implementation registered under this descriptor is returned directly, so
            // same-process calls skip parceling.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            // Anything else, including a local interface of another type, is wrapped in a new
            // Proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof ICustomTabsService)) ? new Proxy(iBinder) : (ICustomTabsService) queryLocalInterface;
        }

        public static ICustomTabsService getDefaultImpl() {
            return Proxy.defaultImpl;
        }
    }

    boolean warmup(long value) throws RemoteException;

    boolean newSession(ICustomTabsCallback iCustomTabsCallback) throws RemoteException;

    boolean newSessionWithExtras(ICustomTabsCallback iCustomTabsCallback, Bundle bundle) throws RemoteException;
}
