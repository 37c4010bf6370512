package cz.obrirel.auth.profile

import cz.obrirel.auth.SznUser
import org.json.JSONObject

/**
 * Model that represents user information
 */
public data class UserInfo(

    /**
     * User ID
     * */
    public val userId: Long,
    /**
     * username
     * */
    public val username: String,
    public val domain: String,
    /**
     * User first name
     * */
    public val firstname: String,
    /**
     * User last name
     * */
    public val lastname: String,
    public val accountDisplayName: String,
    /**
     * User gender
     *
     * @see Gender
     * */
    public val gender: Gender,
    /**
     * Year of birth
     * */
    public val year: Int,
    /**
     * User avatar URL
     * */
    public val avatarUrl: String,
    /**
     * User address
     * */
    public val address: String,
    /**
     * User city
     * */
    public val city: String,
    /**
     * User ZIP code
     * */
    public val zipCode: String,
    /**
     * E-mail address of user in the process of verification
     * */
    public val proposedVerifyEmail: String,
    /**
     * Phone number of user in the process of verification
     * */
    public val proposedVerifyPhone: String,
    /**
     * Verified user's e-mail address
     * */
    public val verifiedEmail: String,
    /**
     * Verified user's phone number
     * */
    public val verifiedPhone: String,
    /**
     * True if user has social login
     * */
    public val isSocial: Boolean,
    /**
     * True if user is premium
     * */
    public val isPremium: Boolean,
    /**
     * User ID for ads
     * */
    public val advertUserId: String,
    /**
     * Indicates if user has MX added
     */
    public val isEmailSupported: Boolean,
    /**
     * Indicates if user is BankID verified
     */
    public val isBankIdVerified: Boolean,
    /**
     * E-mail of the user
     */
    public val email: String,
    public val hasWarning: Boolean,

) {
    /**
     * Same value as [advertUserId]
     */
    public val said: String = advertUserId

    public companion object {

        /**
         * Parses user info from json
         *
         * @param json json containing user info
         * @return parsed user info
         */
        public fun fromJson(user: SznUser, json: JSONObject): UserInfo {
            // user_id, username and domain are required; get* throws JSONException if any is
            // missing, so a payload without them fails to parse.
            val userId = json.getLong("user_id")
            val username = json.getString("username")
            val domain = json.getString("domain")
            // optString gives "" for a missing key, so absent text fields become empty strings,
            // not null.
            val firstname = json.optString("firstname")
            val lastname = json.optString("lastname")
            val accountDisplayName = json.optString(
                "accountDisplayName",
                user.accountName.split("@").first()
            )
            val gender = Gender.resolveGender(json.optString("gender"))
            // A missing year becomes 0.
            val year = json.optInt("year")
            val avatarUrl = json.optString("avatar_url")
            val address = json.optString("address")
            val city = json.optString("city")
            val zipCode = json.optString("zip_code")
            val proposedVerifyEmail = json.optString("proposed_verify_email")
            val proposedVerifyPhone = json.optString("proposed_verify_phone")
            val verifiedEmail = json.optString("verified_email")
            val verifiedPhone = json.optString("verified_phone")
            val isSocial = json.optBoolean("isSocial")
            val isPremium = json.optBoolean("premium")
            val advertUserId = json.optString("advert_user_id")
            // Without domainFlags this defaults to true; if domainFlags is present but "mx" is
            // missing or not a boolean, getBoolean throws.
            val isEmailSupported = json.optJSONObject("domainFlags")?.getBoolean("mx") ?: true
            val isBankIdVerified = json.optBoolean("bankid", false)
            // An explicit JSON null for email becomes "" rather than text derived from the null
            // value.
            val email = json.optNullableString("email", "")
            val hasWarning = json.optBoolean("show_warning", false)

            // Arguments are positional, so this order must match the constructor's parameter
            // order.
            return UserInfo(
                userId,
                username,
                domain,
                firstname,
                lastname,
                accountDisplayName,
                gender,
                year,
                avatarUrl,
                address,
                city,
                zipCode,
                proposedVerifyEmail,
                proposedVerifyPhone,
                verifiedEmail,
                verifiedPhone,
                isSocial,
                isPremium,
                advertUserId,
                isEmailSupported,
                isBankIdVerified,
                email,
                hasWarning,
            )
        }

        /**
         * Parses user info from json string
         *
         * @param jsonData json containing user info
         * @return parsed user info
         */
        public fun fromJson(user: SznUser, jsonData: String): UserInfo {
            // A malformed string throws JSONException here.
            return fromJson(user, JSONObject(jsonData))
        }

    }
}

internal fun JSONObject.optNullableString(key: String, fallback: String): String {
    // isNull is true for both a missing key and a JSON null, so both give fallback.
    return if (isNull(key)) fallback else optString(key, fallback)
}
