/*
 * A result holder with a status code and either data or an error text. The private constructor
 * forces callers to use success, loading or error, so a LOADING value carries neither data nor
 * error.
 */
package com.mitania.bases.states

class CommonStatusImp<T> private constructor(
    private val status: Int,
    private val data: T? = null,
    private val error: String? = null
) {
    fun whichStatus() = status

    fun fetchData() = data

    fun fetchError() = error

    companion object {
        const val SUCCESS = 0
        const val LOADING = 1
        const val ERROR = 2

        fun <T> success(data: T) = CommonStatusImp(SUCCESS, data)
        fun <T> loading() = CommonStatusImp<T>(LOADING)
        fun <T> error(message: String) = CommonStatusImp<T>(ERROR, error = message)
    }
}
