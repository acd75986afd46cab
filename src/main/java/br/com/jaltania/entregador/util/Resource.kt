package br.com.jaltania.entregador.util

/**
 * Result of a repository call as its Flow emits it: Loading first, then Success with the body or
 * Error with the server's message.
 */
sealed class Resource<T>(val data: T? = null, val message: String? = null) {
    /**
     * data is non-null here, but readers see it as T? through the base class.
     */
    class Success<T>(data: T) : Resource<T>(data)
    /**
     * An Error may also carry data alongside the message.
     */
    class Error<T>(message: String, data: T? = null) : Resource<T>(data, message)
    class Loading<T>(data: T? = null) : Resource<T>(data)
}
