/*
 * Holds one received chunk of bytes with a source tag and the local time it was built, and can be
 * passed between Android components as a Parcelable. The constructor copies the first cnt bytes,
 * so the caller may reuse its buffer. The parcel constructor must read fields in the order
 * writeToParcel writes them: data, time, tag.
 */
package app.net.packet;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataPacket implements Parcelable {
    public String time;
    public byte[] data;
    public String tag;

    /**
     * bytes must hold at least cnt elements, or the copy loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public DataPacket(String tag, byte[] bytes, int cnt) {
        this.tag = tag;
        this.data = new byte[cnt];
        for (int i = 0; i < cnt; i++) {
            this.data[i] = bytes[i];
        }
        // The "hh" pattern gives a 12-hour hour with no AM/PM marker, so 13:05:09 is stored as
        // 01:05:09.
        this.time = new SimpleDateFormat("hh:mm:ss").format(new Date());
    }

    public DataPacket(Parcel in) {
        data = in.createByteArray();
        time = in.readString();
        tag = in.readString();
    }

    public static final Creator<DataPacket> CREATOR = new Creator<DataPacket>() {
        @Override
        public DataPacket createFromParcel(Parcel in) {
            return new DataPacket(in);
        }

        @Override
        public DataPacket[] newArray(int size) {
            return new DataPacket[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
        dest.writeString(time);
        dest.writeString(tag);
    }
}
