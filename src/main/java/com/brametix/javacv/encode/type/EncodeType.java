package com.brametix.javacv.encode.type;

/**
 * None (stream copy) must stay first: the dialog selects combo index 0 and starts on its panel.
 */
public enum EncodeType {
	/**
	 * Add new types after None; reordering shifts the combo indexes.
	 */
	None, MP4
}
