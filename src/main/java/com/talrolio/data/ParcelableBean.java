/*
 * A subclass gets Parcelable support by adding a CREATOR built from creator. The whole object,
 * subclass fields included, goes into the Parcel in one writeSerializable call.
 */
package com.talrolio.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * Beans passed in Parcelable lists travel as their Serializable form.
 */
public abstract class ParcelableBean implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	public int describeContents() { return 0; }

	public void writeToParcel(Parcel dest, int flags) { dest.writeSerializable(this); }

	/**
	 * type.cast throws ClassCastException if the parcel holds an object of another class. newArray
	 * uses reflection so the array's runtime type is the real T[].
	 */
	static <T> Creator<T> creator(final Class<T> type) {
		return new Creator<T>() {
			public T createFromParcel(Parcel source) { return type.cast(source.readSerializable()); }
			@SuppressWarnings("unchecked")
			public T[] newArray(int size) { return (T[]) Array.newInstance(type, size); }
		};
	}
}
