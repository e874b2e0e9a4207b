package app.talnolor

import android.os.RemoteException

/** A map service's RemoteException as an unchecked one (play-services-maps' RuntimeRemoteException). */
class WrappedRemoteException(cause: RemoteException) : RuntimeException(cause)
