package com.moloco.sdk.internal

/**
 * Result of an operation: a value on success, an optional error code on failure.
 */
public sealed class Outcome<out R, out F> {
    public class Success<R>(public val value: R) : Outcome<R, Nothing>()
    public class Failure<F>(public val errorCode: F?) : Outcome<Nothing, F>()
}
