/*
 * A Spinner whose shown entries and int values come from two parallel array resources, chosen by
 * premium icons and by blue or grey. setStyleMode must run before any value lookup, because
 * mValueList is set only there. Lookups return the value at the same index as the position, or a
 * fallback when the position is out of range.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import nweo.enis.fxmd.R;

public class ValueSpinner extends Spinner {
	/**
	 * Value for each adapter entry, by matching index.
	 */
	private int[] mValueList;

	public ValueSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ValueSpinner(Context context) {
		this(context, null);
	}
	
	public void setStyleMode(boolean hasPremiumIcons, boolean isBlue) {
		int arrayEntries;
		int arrayValues;
		
		if (hasPremiumIcons) {
			if (isBlue) {
				arrayEntries = R.array.style_entries_premium_blue;
				arrayValues = R.array.style_values_premium_blue;
			}
			else {
				arrayEntries = R.array.style_entries_premium_grey;
				arrayValues = R.array.style_values_premium_grey;
			}
		}
		else {
			if (isBlue) {
				arrayEntries = R.array.style_entries_free_blue;
				arrayValues = R.array.style_values_free_blue;
			}
			else {
				arrayEntries = R.array.style_entries_free_grey;
				arrayValues = R.array.style_values_free_grey;
			}
		}
		
		Context context = getContext();
		Resources res = getResources();
		
		CharSequence[] entryList = res.getTextArray(arrayEntries);
		int[] valueList = res.getIntArray(arrayValues);
		
    	ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, entryList);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	this.setAdapter(adapter);
    	
    	// Entry i and value i form a pair, so the two arrays are expected to have the same length.
    	mValueList = valueList;
	}
	
	public int getValueAt(int position) {
		if (position >= 0 && position < mValueList.length) {
			return mValueList[position];
		}
		// -1 marks a position with no value.
		return -1;
	}
	
	/**
	 * Return true if the item 'position' is the last item
	 * and its value is above 100 (the purchase promo item).
	 */
	public boolean isPurchasePromoItem(int position) {
		// For example, values {1, 2, 200} make position 2 the promo item, while {1, 2, 50} have
		// none.
		return position == mValueList.length - 1 && mValueList[position] > 100;
	}
	
	public int getSelectedValue() {
		// Yields -1 when nothing is selected, since the selected position is then -1.
		return getSelectedValue(-1);
	}
	
	private int getSelectedValue(int defValue) {
		int position = super.getSelectedItemPosition();
		if (position >= 0 && position < mValueList.length) {
			return mValueList[position];
		}
		return defValue;
	}
}
