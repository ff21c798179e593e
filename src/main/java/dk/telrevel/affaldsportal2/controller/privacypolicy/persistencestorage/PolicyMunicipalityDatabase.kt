/*
 * Room database storing the policy records in the file PolicyDB.db, handed out as one shared
 * instance whose DAO reads and writes PolicyMunicipalityRoom rows.
 */
package dk.telrevel.affaldsportal2.controller.privacypolicy.persistencestorage

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import dk.telrevel.affaldsportal2.renoweb.model.privacymodels.data_classes.PolicyMunicipalityRoom

@Database(entities = [PolicyMunicipalityRoom::class], version = 1)
abstract class PolicyMunicipalityDatabase: RoomDatabase() {
    companion object {


        // For Singleton instantiation
        @Volatile private var INSTANCE: PolicyMunicipalityDatabase? = null

        fun getInstance(context: Context): PolicyMunicipalityDatabase {
            // The volatile field is read first without a lock, then checked again inside
            // synchronized, so two threads racing here build only one database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context): PolicyMunicipalityDatabase {
            // The application context is used so the database does not keep an activity alive.
            return Room.databaseBuilder(context.applicationContext,
                    PolicyMunicipalityDatabase::class.java, "PolicyDB.db")
                .build()
        }

    }

    abstract fun policyMunicipalityDAO(): PolicyMunicipalityDAO
}
