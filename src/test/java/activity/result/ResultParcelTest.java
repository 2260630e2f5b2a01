/*
 * Round-trips arrays of ActivityResult and IntentSenderRequest through a Parcel and checks that
 * every field comes back, with the optional Intent both present and null. Writing and reading
 * typed arrays runs each CREATOR's newArray and createFromParcel together. A read order that
 * drifted from the write order therefore shows up as wrong field values.
 */
package activity.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultParcelTest {

    /** Writes the items as a typed array and reads them back through the creator (newArray too). */
    private static <T extends Parcelable> T[] roundTrip(T[] items, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            // setDataPosition(0) below rewinds the parcel after writing; without it the read would
            // start at the end and find nothing.
            parcel.writeTypedArray(items, 0);
            parcel.setDataPosition(0);
            return parcel.createTypedArray(creator);
        } finally {
            // recycle in finally returns the parcel even when a read throws.
            parcel.recycle();
        }
    }

    private static Intent intent() {
        // A fresh Intent on each call. The tests compare toUri(0) strings because Intent does not
        // override equals.
        return new Intent("test.PICK").putExtra("id", 7);
    }

    @Test
    public void activityResultReadsBackWithAndWithoutData() {
        ActivityResult[] back = roundTrip(new ActivityResult[] {
                new ActivityResult(intent(), -1), new ActivityResult(null, 3)}, ActivityResult.CREATOR);
        assertEquals(-1, back[0].resultCode);
        assertEquals(intent().toUri(0), back[0].data.toUri(0));
        assertEquals(3, back[1].resultCode);
        assertNull(back[1].data);
    }

    @Test
    public void intentSenderRequestReadsBackWithAndWithoutFillIn() {
        // Robolectric's PendingIntent has no binder to parcel: the sender wraps a local one.
        IntentSender sender = new IntentSender((IBinder) new Binder());
        IntentSenderRequest[] back = roundTrip(new IntentSenderRequest[] {
                new IntentSenderRequest(sender, intent(), 5, 4), new IntentSenderRequest(sender, null, 0, 9)},
                IntentSenderRequest.CREATOR);
        assertEquals(sender, back[0].sender);
        assertEquals(intent().toUri(0), back[0].fillInIntent.toUri(0));
        assertEquals(5, back[0].flagsMask);
        assertEquals(4, back[0].flagsValues);
        assertEquals(sender, back[1].sender);
        assertNull(back[1].fillInIntent);
        assertEquals(0, back[1].flagsMask);
        assertEquals(9, back[1].flagsValues);
    }
}
