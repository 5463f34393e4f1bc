package jp.oblato.android;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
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
        return this;
    }

    /**
     * Returns null for a null binder. An object in the same process is used directly. Any other
     * binder is wrapped in a proxy.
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
    public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
        throws RemoteException
    {
        boolean result = true;
        switch(i)
        {
        case INTERFACE_TRANSACTION:
            parcel1.writeString(DESCRIPTOR);
            break;

        // Code 1 is authenticate. The request is an int flag (0 means null) followed by the
        // Bundle. The reply has the same layout after the no-exception header. The proxy must use
        // this order.
        case 1: // '\001'
            parcel.enforceInterface(DESCRIPTOR);
            Bundle bundle = null;
            if(parcel.readInt() != 0)
                bundle = Bundle.CREATOR.createFromParcel(parcel);
            bundle = authenticate(bundle);
            parcel1.writeNoException();
            if(bundle != null)
            {
                parcel1.writeInt(1);
                // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking the Bundle as a return value.
                bundle.writeToParcel(parcel1, 1);
            } else
            {
                parcel1.writeInt(0);
            }
             break;
       default:
            result = super.onTransact(i, parcel, parcel1, j);
            break;
        }
        return result;
    }

    /**
     * The request's interface token must match this string, or enforceInterface throws.
     */
    static final String DESCRIPTOR = "jp.oblato.android.IRemoteAuthenticator";
}
