package com.midadex.library;

/**
 * One entry of a native-filled menu; new items are enabled.
 */
class LJMenuItem {
	int id;
	String text;
	/**
	 * Items stay enabled until a caller clears this.
	 */
	boolean enabled = true;

	LJMenuItem(int _id, String _text) {
		id = _id;
		text = _text;
	}
}
