/*
 * Wraps a binder so calls to RemoteAuthenticator reach another process. The single call,
 * authenticate, writes the interface token and an optional bundle, sends a synchronous
 * transaction, then reads a thrown exception or an optional bundle back.
 */
package jp.oblato.android;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The caller's side of a RemoteAuthenticator in another process: each call is sent through the
 * binder in the layout RemoteAuthenticatorStub.onTransact reads.
 */
final class RemoteAuthenticatorProxy implements RemoteAuthenticator
{
    /**
     * The binder of the other process; asBinder hands it out unchanged.
     */
    private final IBinder remote;

    RemoteAuthenticatorProxy(IBinder remote)
    {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder()
    {
        return remote;
    }

    @Override
    public Bundle authenticate(Bundle bundle) throws RemoteException
    {
        // Both parcels come from the platform pool and go back to it in the finally block, even
        // when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The stub checks this token before it reads anything else.
            data.writeInterfaceToken(RemoteAuthenticatorStub.DESCRIPTOR);
            // A 1 or 0 flag comes before the bundle so that the other side can tell null from an
            // empty bundle.
            if (bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Flag 0 makes the call wait for the reply.
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // Rethrows here any exception the other side wrote into the reply.
            reply.readException();
            return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
