/*
 * Carries one download's URL, target path, file name, resume flag and priority between processes
 * as a Parcelable. The Parcel constructor reads the fields in the same order that writeToParcel
 * writes them, so the two must always change together.
 */
package tv.athena.filetransfer.api

import android.os.Parcel
import android.os.Parcelable

/**
 * 下载的任务信息
 */
data class DownloadInfo(
    var url: String,
    var filePath: String,
    var fileName: String,
    var isContinuing: Boolean? = false,
    var priority: Int = Prioritylevel.LOW
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<DownloadInfo> {
        override fun createFromParcel(parcel: Parcel): DownloadInfo {
            return DownloadInfo(parcel)
        }

        override fun newArray(size: Int): Array<DownloadInfo?> {
            return arrayOfNulls(size)
        }
    }


    /**
     * The three strings are forced non-null with !!, so a null string in the parcel throws here.
     * isContinuing comes back through readValue and may be null.
     */
    constructor(`in`: Parcel) : this(`in`.readString()!!, `in`.readString()!!, `in`.readString()!!, `in`.readValue(Boolean::class.java.classLoader) as? Boolean ,`in`.readInt())

    override fun describeContents() = 0


    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(url)
            writeString(filePath)
            writeString(fileName)
            // writeValue is used because isContinuing is nullable, and it pairs with readValue in
            // the Parcel constructor.
            writeValue(isContinuing)
            writeInt(priority)
        }
    }

    override fun toString(): String {
        return "DownloadInfo(url=$url, filePath=$filePath, fileName=$fileName, isContinuing=$isContinuing, priority=$priority)"
    }

}
