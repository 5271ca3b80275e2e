/*
 * Exception for database failures, optionally wrapping the underlying cause.
 */
package guru.core.analytics.data.db.utils

class DatabaseException(message: String, e: Throwable? = null) : Exception(message, e)
