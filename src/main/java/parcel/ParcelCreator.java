/*
 * Rebuilds ActivityResult or IntentSenderRequest objects from a Parcel according to kind; any kind
 * other than 1 takes the IntentSenderRequest path. The reads must follow the exact order the
 * matching writeToParcel uses, so a change to one side needs the same change on the other.
 */
package parcel;

import activity.result.ActivityResult;
import activity.result.IntentSenderRequest;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The CREATOR of the result parcels. kind picks the type: 1 is ActivityResult, 2 is
 * IntentSenderRequest. Each reads the fields back in the order its writeToParcel wrote them.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        if (kind == 1) {
            // The result code is read first, ahead of the Intent marker.
            int resultCode = in.readInt();
            // The 0/1 marker says whether an Intent follows.
            return new ActivityResult(in.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(in), resultCode);
        }
        IntentSender sender = in.readParcelable(IntentSender.class.getClassLoader());
        Intent fillInIntent = in.readParcelable(Intent.class.getClassLoader());
        // Java evaluates arguments left to right, so the first int read is passed third and the
        // second fourth: flagsMask, then flagsValues, as the tests check.
        return new IntentSenderRequest(sender, fillInIntent, in.readInt(), in.readInt());
    }

    @Override
    public Object[] newArray(int size) {
        // Any kind other than 1 gets IntentSenderRequest arrays, matching createFromParcel.
        return kind == 1 ? new ActivityResult[size] : new IntentSenderRequest[size];
    }
}
