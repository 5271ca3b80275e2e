/*
 * Carries a transaction's outcome as an optional value, one ResultBehavior and an optional cause.
 * The companion factories build each of the three cases, so error and ignore results made through
 * them always hold a null value.
 */
package guru.core.analytics.data.db.utils

/**
 * Result object to handle the behavior of transactions.
 *
 * @param behavior [ResultBehavior]
 */
data class TransactionResult<out T>(
    val value: T?,
    val behavior: ResultBehavior,
    val cause: Throwable? = null
) {
    companion object {

        fun <R> obtainSuccessResult(value: R? = null): TransactionResult<R> {
            return TransactionResult(value = value, behavior = ResultBehavior.SUCCESS)
        }

        /**
         * The value is forced to null, and the cause stays null when no throwable is passed.
         */
        fun <R> obtainErrorResult(throwable: Throwable? = null): TransactionResult<R> {
            return TransactionResult(value = null, behavior = ResultBehavior.ERROR, cause = throwable)
        }

        fun <R> obtainIgnoreResult(): TransactionResult<R> {
            return TransactionResult(value = null, behavior = ResultBehavior.IGNORE)
        }
    }
}
