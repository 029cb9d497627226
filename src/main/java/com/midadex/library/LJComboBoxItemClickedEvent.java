package com.midadex.library;

import java.util.EventObject;

/**
 * An item picked from an LJComboBox's list: its index and text.
 */
public class LJComboBoxItemClickedEvent extends EventObject {
	private final int iIndexClicked;
	private final String szStringClicked;

	/**
	 * The combo box becomes the event source, which getSource() returns as an Object.
	 */
	public LJComboBoxItemClickedEvent(LJComboBox source, int _iIndexClicked, String _szStringClicked) {
		super(source);
		iIndexClicked = _iIndexClicked;
		szStringClicked = _szStringClicked;
	}

	public int getIndexClicked() {
		return iIndexClicked;
	}

	public String getStringClicked() {
		return szStringClicked;
	}
}
