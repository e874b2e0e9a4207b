package app.talnolor

/** The code's name of lifecycle's ViewModelLazy (a view model from a given store and factory). */
typealias ScopedViewModelLazy<VM> = androidx.lifecycle.ViewModelLazy<VM>
