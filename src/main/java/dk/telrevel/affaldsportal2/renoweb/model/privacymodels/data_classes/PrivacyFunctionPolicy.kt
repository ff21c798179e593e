package dk.telrevel.affaldsportal2.renoweb.model.privacymodels.data_classes

import com.google.gson.annotations.SerializedName

//fra json
data class PrivacyFunctionPolicy(
	@SerializedName("FunctionId")
	val functionId: Int = 0,

	@SerializedName("Changes")
	val changes: Boolean? = null,

	@SerializedName("Owner")
	val owner: String? = null,

	@SerializedName("PrivacyFunction")
	val privacyFunction: PrivacyFunction,

	@SerializedName("CreatorId")
	val creatorId: String = "",

	@SerializedName("PrivacyPolicy")
	val privacyPolicy: PrivacyPolicy,

	@SerializedName("Creator")
	val creator: String? = null,

	@SerializedName("DataUsageText")
	val dataUsageText: String = "",

	@SerializedName("VersionDate")
	val versionDate: String = "",

	@SerializedName("OwnerId")
	val ownerId: String = "",

	@SerializedName("Version")
	val version: String = "",

	@SerializedName("Id")
	val id: Int = 0,

	@SerializedName("Deleted")
	val deleted: Boolean = false,

	@SerializedName("Inserted")
	val inserted: String = "",

	@SerializedName("LastChanged")
	val lastChanged: String = "",

	@SerializedName("PolicyId")
	val policyId: Int = 0
)
