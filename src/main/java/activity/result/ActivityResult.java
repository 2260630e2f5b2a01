/*
 * Holds an activity's result code and an optional result Intent, and flattens them into a Parcel.
 * The CREATOR built from ParcelCreator is what rebuilds instances from a Parcel.
 */
package activity.result;

import kotlin.jvm.internal.Intrinsics;

import parcel.ParcelCreator;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class ActivityResult implements Parcelable {

    public static final Parcelable.Creator<ActivityResult> CREATOR = new ParcelCreator(1);
    public final Intent data;
    public final int resultCode;

    public ActivityResult(Intent data, int resultCode) {
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Maps -1 to RESULT_OK and 0 to RESULT_CANCELED, and prints any other code as its number:
        // a code of 5 gives "resultCode=5".
        return "ActivityResult{resultCode=" + (resultCode != -1 ? resultCode != 0 ? String.valueOf(resultCode) : "RESULT_CANCELED" : "RESULT_OK") + ", data=" + data + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        dest.writeInt(resultCode);
        // A 0 or 1 marker comes before the Intent, so a reader can tell a null Intent from a
        // written one. The Intent's bytes follow only when the marker is 1.
        dest.writeInt(data == null ? 0 : 1);
        if (data != null) {
            data.writeToParcel(dest, flags);
        }
    }
}
