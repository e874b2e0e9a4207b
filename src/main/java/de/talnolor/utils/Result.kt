package de.talnolor.utils

/** The outcome of a lookup: [Success] with its data, or [Failure] with the exception that ended it. */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Failure(val exception: Exception) : Result<Nothing>()
}

/** The data of a [Result.Success], null for a [Result.Failure]. */
fun <T> Result<T>.getOrNull(): T? = (this as? Result.Success<T>)?.data

/** The data of a [Result.Success]; a [Result.Failure] throws its exception. */
fun <T> Result<T>.getOrThrow(): T = when (this) {
    is Result.Success -> data
    is Result.Failure -> throw exception
}
