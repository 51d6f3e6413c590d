/*
 * Holds one push message's id, channel type, payload text and image data as an immutable Android
 * Parcelable, so it can be passed in a Bundle or Intent. writeToParcel writes the six fields in a
 * fixed order, and CREATOR reads them back in that same order into the six-argument constructor.
 * The three-argument constructor is for messages without images.
 */
package com.yy.pushsvc.base;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.CommonHelpers;

public class NoticationInfo implements Parcelable {
    public final int bigImgId;
    public final long msgId;
    public final String channelType;
    public final String payloadStr;
    public final String bigImgPath;
    public final int smallImgId;

    /**
     * Image ids become 0 and bigImgPath becomes an empty string rather than null, so parcelling
     * and toString always have a value to write.
     */
    public NoticationInfo(long msgId, String channelType, String payStr){
        this.bigImgId = 0;
        this.smallImgId = 0;
        this.msgId = msgId;
        this.channelType = channelType;
        this.payloadStr = payStr;
        this.bigImgPath = "";
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public NoticationInfo createFromParcel(Parcel parcel) {
            // The reads must match writeToParcel exactly: int bigImgId, int smallImgId, long
            // msgId, then channelType, payloadStr and bigImgPath. Reordering one side without the
            // other would put values into the wrong fields.
            return new NoticationInfo(parcel.readInt(), parcel.readInt(), parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public Object[] newArray(int size) {
            return new NoticationInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("NoticationInfo{msgId=");
        builder.append(this.msgId);
        builder.append(", bigImgId=");
        builder.append(this.bigImgId);
        builder.append(", smallImgId=");
        builder.append(this.smallImgId);
        builder.append(", channelType=");
        builder.append(this.channelType);
        builder.append(", payloadStr=");
        builder.append(this.payloadStr);
        builder.append(", bigImgPath=");
        return CommonHelpers.appendCharAndGet(builder, this.bigImgPath, '}');
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This write order is the wire format that CREATOR relies on when it reads the parcel
        // back.
        parcel.writeInt(this.bigImgId);
        parcel.writeInt(this.smallImgId);
        parcel.writeLong(this.msgId);
        parcel.writeString(this.channelType);
        parcel.writeString(this.payloadStr);
        parcel.writeString(this.bigImgPath);
    }

    public NoticationInfo(int bigImgId, int smallImgId, long msgId, String channelType, String payloadStr, String bigImgPath) {
        this.bigImgId = bigImgId;
        this.smallImgId = smallImgId;
        this.msgId = msgId;
        this.channelType = channelType;
        this.payloadStr = payloadStr;
        this.bigImgPath = bigImgPath;
    }

}
