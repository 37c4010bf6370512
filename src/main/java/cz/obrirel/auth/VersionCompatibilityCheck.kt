package cz.obrirel.auth

/**
 * Versions of the library API the application acknowledges, see [CheckedVersions].
 */
object VersionCompatibilityCheck {
  object V917

  @get:JvmName("currentCheckValue")
  val currentCheck: CheckedVersions = CheckedVersions(V917)

  @JvmStatic
  fun getCurrentCheck(): CheckedVersions = currentCheck
}
