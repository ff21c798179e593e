/*
 * Gson model of a privacy function read from JSON with capitalised keys; since every parameter has
 * a default, fields missing from the JSON take those defaults.
 */
package dk.telrevel.affaldsportal2.renoweb.model.privacymodels.data_classes

import com.google.gson.annotations.SerializedName

data class PrivacyFunction (
    @SerializedName("Description") val description: String = "",
    @SerializedName("Id") val id: Int = 0,
    @SerializedName("Deleted") val deleted: Boolean = false,
    @SerializedName("Name") val name: String = "",
    @SerializedName("IsValid") val isValid: Boolean = false
)
