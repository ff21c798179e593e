package dk.telrevel.affaldsportal2.renoweb.model.privacymodels.data_classes

import com.google.gson.annotations.SerializedName

//fra json
data class PrivacyModel(
	@SerializedName("PrivacyFunctionPolicy")
	val privacyFunctionPolicy: PrivacyFunctionPolicy,

	@SerializedName("PolicyTextCombined")
	val policyTextCombined: String = ""
)
