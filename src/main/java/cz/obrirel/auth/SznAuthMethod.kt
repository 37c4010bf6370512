package cz.obrirel.auth

/**
 * How the access token goes with an authorized request: Authorization header, ds or lsds cookie.
 */
enum class SznAuthMethod {
  Bearer,
  DsCookie,
  LsdsCookie
}
