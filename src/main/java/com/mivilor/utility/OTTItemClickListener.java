/*
 * Callback for a click on an item, which is handed over as a plain Object.
 */
package com.mivilor.utility;

public interface OTTItemClickListener {
	/**
	 * The implementation must know the item's real type in order to cast it.
	 */
	void onItemClick(Object object);
}
