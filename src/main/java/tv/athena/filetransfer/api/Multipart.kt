/*
 * Describes one file part of an upload: a file path plus an optional file name, content type and
 * field name. All four are parcelled as strings in constructor order.
 */
package tv.athena.filetransfer.api

import android.os.Parcel
import android.os.Parcelable

/**
 * 设置请求的体数据
 *
 * mFile 文件路径
 * mFileName 文件名
 * mContentType 服务端文件Content-Type
 * mName key 名称
 */
data class Multipart(
        val mFile: String,
        var mFileName: String? = null,
        var mContentType: String? = null,
        var mName: String? = null
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Multipart> {
        override fun createFromParcel(parcel: Parcel): Multipart {
            return Multipart(parcel)
        }

        override fun newArray(size: Int): Array<Multipart?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Only mFile is forced non-null with !!, and the other three may be read back as null. The
     * read order must match writeToParcel.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString(), parcel.readString(), parcel.readString())

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mFile)
        parcel.writeString(mFileName)
        parcel.writeString(mContentType)
        parcel.writeString(mName)
    }
}
