/*
 * Describes an upload request: the URL, the file parts, optional string params and headers, and a
 * priority. It is parcelled field by field, and the Parcel constructor reads in the same order
 * that writeToParcel writes.
 */
package tv.athena.filetransfer.api

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList
import java.util.HashMap

/**
 * 构建upload 对象
 * url 服务端url
 * multipart 设置上传文件信息
 * params 给服务器传递String 的参数（key,value 对）
 */
data class UploadInfo(
    var url: String,
    var multipart: ArrayList<Multipart> ,
    var params: HashMap<String, String>? = null,
    var header: HashMap<String, String>? = null,
    var priority:Int = Prioritylevel.LOW
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<UploadInfo> {
        override fun createFromParcel(parcel: Parcel): UploadInfo {
            return UploadInfo(parcel)
        }

        override fun newArray(size: Int): Array<UploadInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The Multipart entries are restored through readList with Multipart's class loader. Each map
     * is cast with as?, so a null or non-HashMap result becomes null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        ArrayList<Multipart>().apply { parcel.readList(this, Multipart::class.java.classLoader) },
        parcel.readHashMap(HashMap::class.java.classLoader) as? HashMap<String, String>,
        parcel.readHashMap(HashMap::class.java.classLoader) as? HashMap<String, String>,
        parcel.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeList(multipart)
        // When params or header is null, writeMap writes a null marker, and readHashMap returns
        // null for it on read.
        parcel.writeMap(params)
        parcel.writeMap(header)
        parcel.writeInt(priority)
    }
}
