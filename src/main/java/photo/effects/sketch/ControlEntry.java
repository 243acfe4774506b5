package photo.effects.sketch;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Parcelable control description built either from a list of items or from an icon resource,
 * each with a name and a value.
 */
public class ControlEntry implements Parcelable
{
    public int icon;
    public int value;
    public String name;
    public ArrayList<String>items;

    /**
     * The icon field is left at 0.
     */
    public ControlEntry(ArrayList<String> items, String name, int value)
    {
        this.items = items;
        this.name = name;
        this.value = value;
    }

    /**
     * The items field is left null.
     */
    public ControlEntry(int icon, String name, int value)
    {
        this.icon = icon;
        this.name = name;
        this.value = value;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @NonNull
    @Override
    public String toString()
    {
        return "{name: " + name + "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // The write order must match the read order in the Parcel constructor: icon, value, name,
        // items.
        parcel.writeInt(icon);
        parcel.writeInt(value);
        parcel.writeString(name);
        // A null list is written as a marker that createStringArrayList reads back as null.
        parcel.writeStringList(items);
    }

    public final static Creator CREATOR = new Creator() {
        @Override
        public ControlEntry createFromParcel(Parcel source) {
            return new ControlEntry(source);
        }

        @Override
        public ControlEntry[] newArray(int size) {
            return new ControlEntry[size];
        }
    };

    public ControlEntry(Parcel source)
    {
        this.icon = source.readInt();
        this.value = source.readInt();
        this.name = source.readString();
        this.items = source.createStringArrayList();
    }
}
