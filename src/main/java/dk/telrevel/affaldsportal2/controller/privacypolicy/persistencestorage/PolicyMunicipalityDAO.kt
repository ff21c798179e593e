/*
 * Room data access for the per-municipality policy records: insert a row, read or delete the row
 * matching a municipality code, or clear the table.
 */
package dk.telrevel.affaldsportal2.controller.privacypolicy.persistencestorage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import dk.telrevel.affaldsportal2.renoweb.model.privacymodels.data_classes.PolicyMunicipalityRoom

@Dao
interface PolicyMunicipalityDAO {

    @Insert
    fun insertPolicy(policy: PolicyMunicipalityRoom)

    /**
     * LIKE instead of = ignores ASCII case and treats % and _ in muniCode as wildcards; with no
     * match the result is null.
     */
    @Query("SELECT * FROM PolicyMunicipalityRoom WHERE municode LIKE :muniCode")
    fun getPolicyForMunicipality(muniCode: String): PolicyMunicipalityRoom?

    @Query("DELETE FROM PolicyMunicipalityRoom")
    fun deleteAll()

    @Query("DELETE FROM PolicyMunicipalityRoom WHERE municode LIKE :muniCode")
    fun delete(muniCode: String)
}
