/*
 * Records one text sticker: its resource id and path, its text, its position and size, its capture
 * size, its colours and its save time. It has Gson names for JSON and a Parcelable form for
 * passing between Android components. Identity rests on stickerId alone, so equals and hashCode
 * match items by id whatever their text or position. The update methods each change one group of
 * fields in place.
 */
package tv.athena.live.beauty.ui.business.effect.repo.history.impl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Description: 文字贴纸的记录信息
 */
@Keep
public class TextStickerItem implements Parcelable {

    /**
     * 云端图片key
     */
    @SerializedName("imgUrl")
    public String imgUrl;
    /**
     * 文字内容
     */
    @SerializedName("text")
    public String text;
    /**
     * 文字贴纸资源id
     */
    @SerializedName("stickerId")
    public int stickerId;
    /**
     * 文字贴纸地址
     */
    @SerializedName("stickerPath")
    public String stickerPath;
    /**
     * 系数 相对载体的位置偏移系数
     */
    @SerializedName("ofx")
    public float ofx;
    /**
     * 系数 相对载体的位置偏移系数
     */
    @SerializedName("ofy")
    public float ofy;
    /**
     * 文字宽度
     */
    @SerializedName("width")
    public float width;
    /**
     * 文字高度
     */
    @SerializedName("height")
    public float height;
    /**
     * 文字距离左上角的坐标
     */
    @SerializedName("x")
    public float x;

    /**
     * 文字距离左上角的坐标
     */
    @SerializedName("y")
    public float y;

    /**
     * 云端图片地址
     */
    @SerializedName("imgServerUrl")
    public String imgServerUrl;
    /**
     * 捕获的大小
     */
    @SerializedName("capture_w")
    public float captureW;
    /**
     * 捕获的大小
     */
    @SerializedName("capture_h")
    public float captureH;
    /**
     * 保存时间戳
     */
    @SerializedName("save_time")
    public long saveMillis;
    /**
     * 文字颜色
     */
    @SerializedName("textColor")
    public String textColor;
    /**
     * 描边颜色
     */
    @SerializedName("outlineColor")
    public String outlineColor;

    /**
     * 当前View的相对于原始载体View的x
     */
    @SerializedName("viewX")
    public int viewX;

    /**
     * 当前View的相对于原始载体View的y
     */
    @SerializedName("viewY")
    public int viewY;

    /**
     * 是否是竖屏
     */
    @SerializedName("isVertical")
    public boolean isVertical = true;

    /**
     * 已有图的宽度,-1代表未从其它设备记录
     */
    @SerializedName("viewWidth")
    public int viewWidth = -1;

    /**
     * 已有图的高度,-1代表未从其它设备记录
     */
    @SerializedName("viewHeight")
    public int viewHeight = -1;
    /**
     * 文字长度限制
     */
    @SerializedName("textLimitCount")
    public int textLimitCount;
    /**
     * 代表曾经使用过
     */
    @SerializedName("versionName")
    public String versionName;
    /**
     * 颜色信息
     */
    @SerializedName("textColors")
    public ArrayList<StickerColorInfo> textColors;


    /**
     * These constructors set only the id, the path and optionally the text; every other field
     * keeps its declared default, such as isVertical true and viewWidth and viewHeight -1.
     */
    public TextStickerItem(int stickerId, String stickerPath, String text) {
        this.stickerId = stickerId;
        this.stickerPath = stickerPath;
        this.text = text;
    }

    public TextStickerItem(int stickerId, String stickerPath) {
        this.stickerId = stickerId;
        this.stickerPath = stickerPath;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, from stickerId to versionName.
     * viewX, viewY, isVertical, viewWidth, viewHeight and imgServerUrl are not in the parcel, so
     * an item rebuilt here has them at 0, 0, true, -1, -1 and null.
     */
    public TextStickerItem(Parcel in) {
        stickerId = in.readInt();
        stickerPath = in.readString();
        text = in.readString();
        ofx = in.readFloat();
        ofy = in.readFloat();
        imgUrl = in.readString();
        width = in.readFloat();
        height = in.readFloat();
        x = in.readFloat();
        y = in.readFloat();
        captureW = in.readFloat();
        captureH = in.readFloat();
        saveMillis = in.readLong();
        textColor = in.readString();
        outlineColor = in.readString();
        // Paired with writeTypedList: each element is rebuilt through StickerColorInfo.CREATOR,
        // and a list written as null comes back as null.
        textColors = in.createTypedArrayList(StickerColorInfo.CREATOR);
        textLimitCount = in.readInt();
        versionName = in.readString();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * 只更新位置
     */
    public void updatePos(float ofx, float ofy) {
        // Changes only the offset factors ofx and ofy; x, y, width and height keep their values.
        this.ofx = ofx;
        this.ofy = ofy;
    }


    public void updateSize(float width, float height) {
        // Leaves ofx, ofy, x and y unchanged, so a resize keeps the recorded position.
        this.width = width;
        this.height = height;
    }

    /**
     * 更新颜色到item中
     */
    public void updateColor(String textColor, String outlineColor) {
        // Only the single textColor and outlineColor fields change; the textColors list and its
        // selected flags are left as they are.
        this.textColor = textColor;
        this.outlineColor = outlineColor;
    }

    @Override
    public boolean equals(Object o) {
        // Uses a getClass comparison, so a subclass instance never equals a TextStickerItem.
        // Example: items with stickerId 7 and texts "A" and "B" are equal, so List.contains or
        // remove matches either one.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TextStickerItem that = (TextStickerItem) o;
        return stickerId == that.stickerId;
    }

    @Override
    public int hashCode() {
        // Uses stickerId itself as the hash, which agrees with equals, so HashSet and HashMap
        // group items by id.
        return stickerId;
    }

    @Override
    public String toString() {
        return "TextStickerItem{" +
                "stickerId=" + stickerId +
                ", stickerPath='" + stickerPath + '\'' +
                ", text='" + text + '\'' +
                ", ofx=" + ofx +
                ", ofy=" + ofy +
                ", imgUrl='" + imgUrl + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", x=" + x +
                ", y=" + y +
                ", captureW=" + captureW +
                ", captureH=" + captureH +
                ", saveMillis=" + saveMillis +
                ", textColor='" + textColor + '\'' +
                ", outlineColor='" + outlineColor + '\'' +
                ", viewX='" + viewX + '\'' +
                ", viewY='" + viewY + '\'' +
                ", isVertical='" + isVertical + '\'' +
                ", viewWidth='" + viewWidth + '\'' +
                ", viewHeight='" + viewHeight + '\'' +
                ", imgServerUrl='" + imgServerUrl + '\'' +
                ", versionName='" + versionName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor; a field added here needs a read at
        // the same position there.
        dest.writeInt(stickerId);
        dest.writeString(stickerPath);
        dest.writeString(text);
        dest.writeFloat(ofx);
        dest.writeFloat(ofy);
        dest.writeString(imgUrl);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(captureW);
        dest.writeFloat(captureH);
        dest.writeLong(saveMillis);
        dest.writeString(textColor);
        dest.writeString(outlineColor);
        dest.writeTypedList(textColors);
        dest.writeInt(textLimitCount);
        dest.writeString(versionName);
    }

    /**
     * Android uses this to rebuild single items and the arrays or typed lists made from parcels.
     */
    public static final Creator<TextStickerItem> CREATOR = new Creator<TextStickerItem>() {
        @Override
        public TextStickerItem createFromParcel(Parcel in) {
            return new TextStickerItem(in);
        }

        @Override
        public TextStickerItem[] newArray(int size) {
            return new TextStickerItem[size];
        }
    };
}
