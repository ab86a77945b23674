/*
 * A DetailsObject that Android can pass inside a Parcel, carrying only its name and id; other
 * fields do not travel.
 */
package pl.bramevex.smartzoo.model.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 
 * 
 * 
 *         Obiekt DetailsObject rozszerzony o interfejs Parcelable
 * 
 * 
 */
public class ParcelableDetailsObject extends DetailsObject implements
		Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The write order must match the read order in the Parcel constructor: name first, then
		// id.
		dest.writeString(getName());
		dest.writeInt(getId());

	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances, and it delegates to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<ParcelableDetailsObject>() {

		@Override
		public ParcelableDetailsObject createFromParcel(Parcel source) {
			return new ParcelableDetailsObject(source);
		}

		@Override
		public ParcelableDetailsObject[] newArray(int size) {
			return new ParcelableDetailsObject[size];
		}
	};

	public ParcelableDetailsObject() {

	}

	public ParcelableDetailsObject(DetailsObject detailsObject) {

		setName(detailsObject.getName());
		setId(detailsObject.getId());
	}

	public ParcelableDetailsObject(Parcel parcel) {

		setName(parcel.readString());
		setId(parcel.readInt());

	}

}
