/*
 * An exception for token storage failures, carrying only its message.
 */
package cz.obrirel.auth.exception


class SznTokenStorageException(message: String) : Exception(message)
