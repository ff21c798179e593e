/*
 * Packs six privacy values into an Android Parcel and rebuilds them, so the object can pass
 * between components. The Parcel constructor must read fields in the order writeToParcel writes
 * them: id as an int, then five strings.
 */
package dk.telrevel.affaldsportal2.renoweb.model.privacymodels.pojo

import android.os.Parcel
import android.os.Parcelable

data class SimplePrivacyModel(
    val id: Int,
    val version: String?,
    val title: String?,
    val text: String?,
    val changes: String?,
    val muniCode: String?
) : Parcelable {
    /**
     * Swapping any two reads would silently shift strings into the wrong properties.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(version)
        parcel.writeString(title)
        parcel.writeString(text)
        parcel.writeString(changes)
        parcel.writeString(muniCode)
    }

    /**
     * Zero flags that no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds it as the static field that rebuilds instances.
     */
    companion object CREATOR : Parcelable.Creator<SimplePrivacyModel> {
        override fun createFromParcel(parcel: Parcel): SimplePrivacyModel {
            return SimplePrivacyModel(parcel)
        }

        override fun newArray(size: Int): Array<SimplePrivacyModel?> {
            return arrayOfNulls(size)
        }
    }
}
