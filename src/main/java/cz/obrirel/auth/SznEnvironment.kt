package cz.obrirel.auth

/**
 * Login service hosts. The system property [HOST_PROPERTY] (e.g. http://127.0.0.1:port) replaces
 * all hosts, so runs and tests talk to a local server.
 */
enum class SznEnvironment(
  private val defaultHost: String,
  val path: String,
  private val defaultRegisterHost: String,
  private val defaultProfileHost: String
) {
  Production("https://login.szn.cz", "/api/v1/oauth/", "https://registrace.szn.cz", "https://profil.szn.cz");

  val host: String get() = System.getProperty(HOST_PROPERTY) ?: defaultHost

  val registerHost: String get() = System.getProperty(HOST_PROPERTY) ?: defaultRegisterHost

  val profileHost: String get() = System.getProperty(HOST_PROPERTY) ?: defaultProfileHost

  companion object {
    const val HOST_PROPERTY = "cz.obrirel.auth.host"
  }
}
