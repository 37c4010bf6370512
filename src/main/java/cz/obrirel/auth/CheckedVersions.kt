/*
 * Groups version compatibility check results; it currently holds one V917 check.
 */
package cz.obrirel.auth

data class CheckedVersions(
    val v917: VersionCompatibilityCheck.V917
)
