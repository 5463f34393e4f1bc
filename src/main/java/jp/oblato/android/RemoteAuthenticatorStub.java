/*
 * Service side of the authenticator binder interface. onTransact unpacks each incoming parcel,
 * calls the subclass's authenticate and writes the result back. asInterface gives callers either
 * the object in their own process or a proxy wrapping a remote binder.
 */
package jp.oblato.android;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class RemoteAuthenticatorStub extends Binder
    implements RemoteAuthenticator
{

    /**
     * Attached under DESCRIPTOR, so asInterface finds this object in its own process.
     */
    public RemoteAuthenticatorStub()
    {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder()
    {
        // The stub is itself the Binder, so it hands out itself.
        return this;
    }

    /**
     * Returns null for a null binder. Returns the same-process object when queryLocalInterface
     * finds one under DESCRIPTOR, so calls skip parceling. Otherwise returns a proxy that sends
     * transactions through the binder.
     */
    public static RemoteAuthenticator asInterface(IBinder iBinder)
    {
    	RemoteAuthenticator remoteAuthenticator = null;
    	if (iBinder != null) {
        IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        if (iInterface != null && (iInterface instanceof RemoteAuthenticator)) {
        	remoteAuthenticator = (RemoteAuthenticator) iInterface;
        } else {
        	remoteAuthenticator = new RemoteAuthenticatorProxy(iBinder);
        	}
    	}
        return remoteAuthenticator;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
        boolean result = true;
        switch(code)
        {
        // Lets a caller ask which interface this binder implements; the reply is just DESCRIPTOR.
        case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            break;

        // FIRST_CALL_TRANSACTION is authenticate. The request is an int flag (0 means null)
        // followed by the Bundle. The reply has the same layout after the no-exception header. The
        // proxy must use this order.
        case FIRST_CALL_TRANSACTION:
            // Rejects the parcel unless the caller first wrote DESCRIPTOR as its interface token.
            data.enforceInterface(DESCRIPTOR);
            Bundle bundle = null;
            if(data.readInt() != 0)
                bundle = Bundle.CREATOR.createFromParcel(data);
            // Runs the subclass's implementation; a null result is sent back as flag 0.
            bundle = authenticate(bundle);
            reply.writeNoException();
            if(bundle != null)
            {
                reply.writeInt(1);
                bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else
            {
                reply.writeInt(0);
            }
             break;
       default:
            // Any code other than these two goes to Binder's own handling.
            result = super.onTransact(code, data, reply, flags);
            break;
        }
        return result;
    }

    /**
     * Both sides must use this exact string as the interface token, or enforceInterface fails.
     */
    static final String DESCRIPTOR = "jp.oblato.android.IRemoteAuthenticator";
}
