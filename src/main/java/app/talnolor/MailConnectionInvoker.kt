/*
 * A two-argument function object that wraps the given connection in MailConnectionData and passes
 * it, with the context, to TripResultParser.exportTrip.
 */
package app.talnolor

import android.content.Context
import kotlin.jvm.internal.FunctionReferenceImpl

object MailConnectionInvoker : FunctionReferenceImpl(
    2,
    TripResultParser::class.java,
    "forMail",
    "forMail(Landroid/content/Context;Lde/talnolor/data/Connection;)V",
    0
), Function2<Context, Connection, Any?>
{
    override fun invoke(context: Context, connection: Connection)
    {
        TripResultParser.exportTrip(context, MailConnectionData(connection))
    }
}
