/*
 * Asks an advertising id service that is already bound for the id over raw Binder. It writes the
 * service's interface token, sends transaction code 1, checks the reply for an exception the
 * service wrote and reads the id as a string. Both parcels are recycled whatever the outcome.
 */
package app.ids;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Asks the bound advertising id service for the id in one transaction.
 */
final class AdvertisingIdProxy {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private final IBinder binder;

    AdvertisingIdProxy(IBinder binder) {
        this.binder = binder;
    }

    public String getId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Flags 0 make the call synchronous, so the reply is filled in when transact returns;
            // RulesTest's binder answers code 1 with "bound-id".
            binder.transact(1, data, reply, 0);
            // An exception the service wrote into the reply is rethrown here, before the string is
            // read.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
