/*
 * Saved view state that carries, besides its parent's state, a map of named Bundles that callers
 * fill through the public states field. writeToParcel writes the parent state, the entry count,
 * all keys as a string array and all Bundles as a typed array, in matching index order. The
 * private Parcel constructor reads them back in exactly that order and pairs keys[i] with
 * states[i]. CREATOR passes the class loader, or null, on to the parent state.
 */
package savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel source, ClassLoader loader) {
            return new ExtendableSavedState(source, loader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
            return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };
    public final SimpleArrayMap<String, Bundle> states;

    private ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // The count read first sizes both arrays, which readStringArray and readTypedArray then
        // fill in place; it has to equal the count that was written.
        int N = source.readInt();
        String[] keys = new String[N];
        source.readStringArray(keys);
        Bundle[] states = new Bundle[N];
        source.readTypedArray(states, Bundle.CREATOR);
        this.states = new SimpleArrayMap<>(N);
        for (int i = 0; i < N; i++) {
            // A repeated key overwrites the earlier entry.
            this.states.put(keys[i], states[i]);
        }
    }

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        this.states = new SimpleArrayMap<>();
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.states + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // An empty map writes 0 and two empty arrays, which read back as an empty map.
        int N = this.states.size();
        dest.writeInt(N);
        String[] keys = new String[N];
        Bundle[] states = new Bundle[N];
        for (int i = 0; i < N; i++) {
            keys[i] = this.states.keyAt(i);
            states[i] = this.states.valueAt(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(states, 0);
    }
}
