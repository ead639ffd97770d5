package resource

/** The outcome of loading data: the data, or why it could not be had. */
sealed class Resource<out T> {
    data class Success<T>(val data: T) : Resource<T>()

    data class Error(val exception: Throwable) : Resource<Nothing>()
}
