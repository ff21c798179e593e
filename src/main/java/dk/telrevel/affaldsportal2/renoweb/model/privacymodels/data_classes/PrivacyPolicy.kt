/*
 * Holds one privacy policy record as Gson reads it, mapping each capitalised JSON key to a Kotlin
 * property. Every parameter has a default, so Kotlin emits a no-argument constructor and keys
 * missing from the JSON keep these defaults.
 */
package dk.telrevel.affaldsportal2.renoweb.model.privacymodels.data_classes

import com.google.gson.annotations.SerializedName

/**
 * Dates and the version stay raw strings. Only Published, Id and Deleted are typed, and only Owner
 * and Creator are nullable.
 */
data class PrivacyPolicy(
    @SerializedName("Changes") val changes: String = "",
    @SerializedName("Owner") val owner: String? = null,
    @SerializedName("CreatorId") val creatorId: String = "",
    @SerializedName("Title") val title: String = "",
    @SerializedName("Text") val text: String = "",
    @SerializedName("Creator") val creator: String? = null,
    @SerializedName("Created") val created: String = "",
    @SerializedName("VersionDate") val versionDate: String = "",
    @SerializedName("OwnerId") val ownerId: String = "",
    @SerializedName("Version") val version: String = "",
    @SerializedName("Published") val published: Boolean = false,
    @SerializedName("Id") val id: Int = 0,
    @SerializedName("Deleted") val deleted: Boolean = false,
    @SerializedName("Inserted") val inserted: String = "",
    @SerializedName("LastChanged") val lastChanged: String = ""
)
