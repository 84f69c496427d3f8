package org.belbevio.WifiManager;

import android.os.Parcel;
import android.os.Parcelable;

import org.belbevio.WifiManager.APList.Item;

/**
 * Rebuilds list items kept in saved instance state.
 */
final class ItemCreator implements Parcelable.Creator<Item>
{
	public Item createFromParcel(Parcel source)
	{
		// Item's Parcel constructor must read the fields in the order the item writes them.
		return new Item(source);
	}

	public Item[] newArray(int size)
	{
		return new Item[size];
	}
}
