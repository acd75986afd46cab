package br.com.jaltania.entregador.data.model

import com.google.gson.annotations.SerializedName

/**
 * Login answer: the token every later call sends, the user, and whether the profile still needs
 * completing.
 */
data class AuthResponse(
    @SerializedName("auth_token") val authToken: String,
    @SerializedName("user") val user: User,
    @SerializedName("is_profile_complete") val isProfileComplete: Boolean
)
