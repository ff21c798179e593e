/*
 * Room table row recording, per municipality code, a policy version and whether it was seen; the
 * code is the primary key.
 */
package dk.telrevel.affaldsportal2.renoweb.model.privacymodels.data_classes

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class PolicyMunicipalityRoom(@PrimaryKey val municode: String, val policyVersion: String, val seen: Boolean)
