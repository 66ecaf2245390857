/*
 * Carries one folder's name, path, icon resource, type and default sort order through a `Parcel`.
 * `FolderContentActivity` reads it from an intent extra.
 */
package com.renrara.fjds;

import android.os.Parcel;
import android.os.Parcelable;

public class FolderItem implements Parcelable {
	public static final Creator<FolderItem> CREATOR = new Creator<FolderItem>() {
		@Override
		public FolderItem createFromParcel(Parcel in) {
			// Reads must follow the same sequence `writeToParcel` writes: name, folder, icon,
			// type, order.
			String name = in.readString();
			String folder = in.readString();
			int icon = in.readInt();
			FolderType type = (FolderType) in.readSerializable();
			int order = in.readInt();

			return new FolderItem(name, folder, icon, type, order);
		}

		@Override
		public FolderItem[] newArray(int size) {
			return new FolderItem[size];
		}
	};

	private String name;
	private String folder;
	private int icon;
	private FolderType type;
	private int order;

	public FolderItem(String name, String folder, int icon, FolderType type, int order) {
		this.name = name;
		this.folder = folder;
		this.icon = icon;
		this.type = type;
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}

	public String getFolder() {
		return folder;
	}

	public FolderType getType() {
		return type;

	}

	/**
	 * Returns the `FolderOrder` bit value that `probeOrder` decodes.
	 */
	public int getDefaultOrder() {
		return order;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(folder);
		dest.writeInt(icon);
		// Written as a `Serializable`, so `FolderType` must be one.
		dest.writeSerializable(type);
		dest.writeInt(order);
	}
}
