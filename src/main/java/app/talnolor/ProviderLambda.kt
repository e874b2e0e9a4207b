/*
 * Each call gets a fresh factory and wraps its created value.
 */
package app.talnolor

class ProviderLambda(val function: () -> ProvidedValue.Factory) : () -> Any {
    override fun invoke(): Any {
        return ProvidedValue(function().create())
    }
}
