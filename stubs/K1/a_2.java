// Stand-in for a Mobile Ads internal: the request that an offline ad click be buffered, sent to
// the work-manager utility service (its uri, the query id and the image shown).
package K1;

import android.os.Parcel;
import android.os.Parcelable;

public final class a_2 implements Parcelable {
    public final String uri;
    public final String gwsQueryId;
    public final String imageUrl;

    public a_2(String uri, String gwsQueryId, String imageUrl) {
        this.uri = uri;
        this.gwsQueryId = gwsQueryId;
        this.imageUrl = imageUrl;
    }

    public static final Creator<a_2> CREATOR = new Creator<a_2>() {
        @Override
        public a_2 createFromParcel(Parcel in) {
            return new a_2(in.readString(), in.readString(), in.readString());
        }

        @Override
        public a_2[] newArray(int size) {
            return new a_2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(gwsQueryId);
        out.writeString(imageUrl);
    }
}
