/*
 * Binder interface with one call that takes a Bundle and returns a Bundle.
 */
package jp.oblato.android;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteAuthenticator extends IInterface
{

    public abstract Bundle authenticate(Bundle bundle)
        throws RemoteException;
}
