/*
 * Holds a text colour, an outline colour and a selected flag for a sticker. The two colours are
 * read from JSON under the annotated names, and the whole object can be passed between Android
 * components as a Parcelable through CREATOR.
 */
package tv.athena.live.beauty.ui.business.effect.repo.history.impl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 文字颜色信息
 */
@Keep
public class StickerColorInfo implements Parcelable {

    public static final Creator<StickerColorInfo> CREATOR = new Creator<StickerColorInfo>() {
        @Override
        public StickerColorInfo createFromParcel(Parcel in) {
            return new StickerColorInfo(in);
        }

        @Override
        public StickerColorInfo[] newArray(int size) {
            return new StickerColorInfo[size];
        }
    };
    /**
     * 文字颜色
     */
    @SerializedName("text")
    public String text;
    /**
     * 描边颜色
     */
    @SerializedName("outline")
    public String outline;
    /**
     * 是否被选中
     */
    public boolean selected;

    /**
     * Reads in the order writeToParcel writes: text, then outline, then one byte for selected,
     * where any nonzero byte gives true. Changing one order without the other puts values in the
     * wrong fields.
     */
    public StickerColorInfo(Parcel in) {
        text = in.readString();
        outline = in.readString();
        selected = in.readByte() != 0;
    }

    public StickerColorInfo() {

    }

    public StickerColorInfo(String text, String outline, boolean selected) {
        this.text = text;
        this.outline = outline;
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(outline);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
