/*
 * Callback that receives the index and text of an item picked from an LJComboBox's list.
 */
package com.midadex.library;

public interface LJComboBoxItemClickedInterfaceListener {
	void ItemClicked(LJComboBoxItemClickedEvent evt);
}
