/*
 * Redeclares Parcelable's writeToParcel and describeContents as abstract members for implementers.
 */
package tv.athena.util

import android.os.Parcel
import android.os.Parcelable

interface KotlinParcelable : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int)

    override fun describeContents(): Int

}
