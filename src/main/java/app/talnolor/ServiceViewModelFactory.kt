/*
 * Builds view models by reflection: subclasses of ApplicationServiceViewModel get the application
 * and booking arguments, others only the arguments. A class lacking the matching public
 * constructor makes getConstructor throw NoSuchMethodException.
 */
package app.talnolor

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ServiceViewModelFactory(val application: Application, val service: TaxiBookingArguments) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return (if (ApplicationServiceViewModel::class.java.isAssignableFrom(modelClass)) {
            modelClass.getConstructor(Application::class.java, TaxiBookingArguments::class.java).newInstance(application, service)
        } else {
            modelClass.getConstructor(TaxiBookingArguments::class.java).newInstance(service)
        }) as T
    }
}
