/*
 * Shows rows of named string columns in an Android list or grid and reports user actions to native
 * code through JNI callbacks. Columns are declared with insertColumn; rows are added as string
 * lists mapped onto those column names and kept as Row objects, which also hold selection, check,
 * image and item-data state. getView builds a row layout only when no recycled view is passed and
 * keeps its child views in a ViewHolder; binding runs on every call. Per-row styles sit in maps
 * keyed by row position, which sortColumn and deleteItem remap. Native code drives drop-down
 * columns through currSelectedView.
 */
package com.midadex.library;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.midadex.R;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Implements ListAdapter directly, so it owns its DataSetObservable. Most mutators call
 * notifyDataSetChanged themselves. Others, such as setImage, showCheckBox and
 * setRowBackgroundColor, only change state, which shows on the next bind.
 */
public class LJListAdapter implements ListAdapter {

	/**
	 * Multiplier for the minimum height of text cells: textSize * 3 * fScaledDensity, rounded. For
	 * example, 14 * 3 * 2.0 + 0.5 = 84.5, which truncates to 84 pixels.
	 */
	private static final int AN_ROW_HEIGHT_CU = 3;
	/**
	 * Used for grid-style images and as the fallback when setImageSize gets a size that is zero or
	 * less.
	 */
	private static final int DEFAULT_IMAGE_HEIGHT = 85;
	private static final int DEFAULT_IMAGE_WIDTH = 85;
	private static final float DEFAULT_TEXT_SIZE = 14f;
	
	/**
	 * Returned by findString when no row matches; findString also accepts it as a start position
	 * meaning "from the beginning".
	 */
	private static final int INVALID_POSITION = -1;

	/**
	 * textColor is applied only while bTextColorSet is true, so its initial zero is never drawn.
	 */
	private int textColor;
	private boolean bTextColorSet;
	/**
	 * List order is the column index used everywhere else. Each sName is the key under which a row
	 * stores its value.
	 */
	private ArrayList <LVColDynamic> columnsList;
	
	/**
	 * Left buttons are laid out before the data columns and right buttons after them;
	 * viewSetButtons relies on the left list coming first in the holder.
	 */
	private ArrayList <LVButton> leftButtonList, rightButtonList;
	/**
	 * Keyed first by button command, then by row position; the value is a background resource, and
	 * 0 hides that row's button.
	 */
	private HashMap <Integer, HashMap<Integer, Integer> > buttonImages;
	
	// First key is column id.  Second key is row id, then the resourceid
	private HashMap <Integer, HashMap <Integer, Integer> > cellImages;
	
	/**
	 * List order is display position. Every position-keyed map must follow it, which is why
	 * sortColumn and deleteItem call moveRowStyles.
	 */
	private ArrayList <Row> rowList;
	/**
	 * Per-row text color, keyed by row position. setTextColor clears it.
	 */
	private HashMap<Integer, Integer> rowTextColor;
	/**
	 * Holder of the row view built for each position, recorded only when getView creates a new
	 * view. setColumnString uses it to update the cell on screen directly.
	 */
	private HashMap<Integer, ViewHolder> rowViewHolder = new HashMap<Integer, ViewHolder>();

	/**
	 * Column index to the special column type. Columns without an entry are plain text views.
	 */
	private HashMap <Integer, LVExtColumnType> extCols;

	private android.content.Context ctx;

	/**
	 * Both widths are subtracted from the parent width when viewBuildHorizontalView works out how
	 * much room the columns have.
	 */
	private int iLeadingPadWidth, iCheckboxColumnWidth;
	private boolean bStyleWithCheckBox, bStyleSubImages, bStyleHeaderText;
	private float textSize;
	private int iTextViewHeight;
	private int iSelectedBackground;
	private boolean bSelectedBackgroundColor;
	/**
	 * A command id of -1 turns off the matching native callback in setCheck or setSelect.
	 */
	private int iCheckChangedCommand, iSelectChangedCommand;

	/**
	 * One width serves several purposes: each button wrapper (square), the sub-image slot in the
	 * width budget, and the checkbox minimum width. insertLeftButton and insertRightButton
	 * overwrite it, so the last call wins.
	 */
	private int iButtonWidth;
	/**
	 * Converts textSize into pixels for the minimum row height.
	 */
	private float fScaledDensity;

	/**
	 * It allows drawing Grid
	 */
	private boolean bHasGridView;
	// Default image size
	private int imageWidth;
	private int imageHeight;
	/**
	 * It allows selecting only one line or none.
	 */
	private boolean bHasSingleSel;
	/**
	 * Whether clicking an item also checks it.
	 */
	private boolean bHasCheckedWhenClicked;
	/**
	 * You can decide wather to select onTap of checkBox
	 */
	private boolean bHasSelectedWhenCheckBoxIsTapped;

	/**
	 * Decide to give the possibility to unselect the selected row
	 */
	private boolean bNoDeselectSelectedRow;

	/**
	 * Only stored and returned by its accessors here.
	 */
	private boolean bHasTouchListener;
	
	/**
	 * Cleared while text is set from code, so the edit-text focus listener does not write back or
	 * call native code.
	 */
	private boolean bLVListenersEnabled = true;
	/**
	 * Item layout resource for the adapters of drop-down and combo-box columns.
	 */
	private int iCBDropDownStyle = 0;
	/**
	 * Layout inflated for each combo-box cell; its root must be an LJComboBox, because the result
	 * is cast to that type.
	 */
	private int iCBResource = 0;
	
	/**
	 * The drop-down, combo box or edit text the user last touched or focused. LVDropDownAddString,
	 * LVSetSelection and LVClearDropDown act on it.
	 */
	private View currSelectedView = null;
	private int lastFocussedPosition = -1;

	/**
	 * Every collection is created here, so no method has to check for null. -1 commands leave
	 * native selection and check callbacks off until they are set.
	 */
	public LJListAdapter(Context _ctx, long _pWindow) {
		ctx = _ctx;

		iCheckChangedCommand = -1;
		iSelectChangedCommand = -1;
		
		iLeadingPadWidth = 0;
		iCheckboxColumnWidth = 50;

		// Window handle passed as the first argument of every native callback.
		pWindow = _pWindow;

		mDataSetObservable = new DataSetObservable();
		
		gestureListener = new TextViewGestureListener();

		bTextColorSet = false;
		
		columnsList = new ArrayList <LVColDynamic>();
		leftButtonList = new ArrayList <LVButton>();
		rightButtonList = new ArrayList <LVButton>();
		buttonImages = new HashMap <Integer, HashMap <Integer, Integer> >();
		cellImages = new HashMap <Integer, HashMap <Integer, Integer> >();
		rowList = new ArrayList <Row>();
		rowTextColor = new HashMap <Integer, Integer>();
		rowViewHolder = new HashMap <Integer, ViewHolder>();
		
		extCols = new HashMap <Integer, LVExtColumnType>();
		colTextColor = new HashMap <Integer, Integer>();
		colTextBold = new HashMap <Integer, Boolean>();
		colTextItalic = new HashMap <Integer, Boolean>();
		colTextSize = new HashMap <Integer, Float>();
		
		bStyleWithCheckBox = false;
		bStyleSubImages = false;
		bStyleHeaderText = false;

		textSize = DEFAULT_TEXT_SIZE;
		iTextViewHeight = 14; // arbitrary - support getting default texview height based on textSize members ?
		iSelectedBackground = R.drawable.list_selected;

		iButtonWidth = 60;
		// Read once from the display metrics; used only for the minimum text-cell height.
		fScaledDensity = _ctx.getResources().getDisplayMetrics().scaledDensity;
		bHasGridView = false;

		imageWidth = DEFAULT_IMAGE_WIDTH;
		imageHeight = DEFAULT_IMAGE_HEIGHT;
		bHasSingleSel = false;
		// By default a click also checks the item and tapping a checkbox also selects the row.
		// Deselecting a selected row by clicking it again is allowed.
		bHasCheckedWhenClicked = true;
		bHasSelectedWhenCheckBoxIsTapped = true;
		bNoDeselectSelectedRow = false;

		bHasTouchListener = false;
	}

	public boolean hasTouchListener(){
		return bHasTouchListener;
	}

	public void setHasTouchListener(boolean bHasTouchListener){
		this.bHasTouchListener = bHasTouchListener;
	}

	public void setButtonWidth(int iNewButtonWidth){
		iButtonWidth = iNewButtonWidth;
	}

	private int iControlId;

	public void setControlId(int iId){
		iControlId = iId;
	}

	public int getButtonWidth(){
		return iButtonWidth;
	}

	/**
	 * Setting a global color drops all per-row colors, so setRowTextColor calls must come after
	 * this one.
	 */
	public void setTextColor(int iAlpha, int iRed, int iGreen, int iBlue) {
		bTextColorSet = true;
		textColor = Color.argb(iAlpha, iRed, iGreen, iBlue);
		rowTextColor.clear();
	}

	/**
	 * In viewSetTexts a per-row color wins over the global color but loses to a column color.
	 */
	public void setRowTextColor(int row, int iAlpha, int iRed, int iGreen, int iBlue) {
		rowTextColor.put(row, Color.argb(iAlpha, iRed, iGreen, iBlue));
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside the rows. A color of 0 counts as
	 * unset (see Row.isBackgroundColorSet), so it cannot be used as a visible background.
	 */
	public void setRowBackgroundColor(int iPosition, int iBackgroundColor){
		rowList.get(iPosition).setBackgroundColor(iBackgroundColor);
	}

	public boolean isColumnValid(int iColumn){
		return (iColumn < columnsList.size() && iColumn >= 0);
	}

	/**
	 * True only when every row's value in this column is non-empty and digits only. With no rows
	 * the loop never runs, so the result is true; an invalid column gives false.
	 */
	public boolean isColumnNumeric(int iColumn){

		if(!isColumnValid(iColumn)){
			return false;
		}

		final String sName = columnsList.get(iColumn).sName;

		boolean bNumeric = true;

		for(Row rRow : rowList){
			// A single null, empty or non-digit value makes the whole column sort as strings.
			if(rRow.getColumn(sName) == null || rRow.getColumn(sName).isEmpty() || !TextUtils.isDigitsOnly(rRow.getColumn(sName))){
				bNumeric = false;
				break;
			}
		}

		return bNumeric;
	}

	/**
	 * Sorts rows in place by one column and remaps the position-keyed styles to follow their rows.
	 * The comparison mode is fixed before sorting by isColumnNumeric.
	 */
	public void sortColumn(int iColumn, final boolean bAscending){

		if(!isColumnValid(iColumn)){
			return;
		}

		final String szColumnName = columnsList.get(iColumn).sName;
		final boolean bIsColumnNumeric = isColumnNumeric(iColumn);

		// In string mode values compare by String.compareTo, so "10" sorts before "9". In numeric
		// mode BigInteger compares values, so 9 comes before 10 at any digit length.
		Comparator<Row> rowComparator = new Comparator<Row>(){
			public int compare(Row a, Row b){
				int cmp = 0;

				if(!bIsColumnNumeric){ // if strings
					String sValueA = a.getColumn(szColumnName);
					String sValueB = b.getColumn(szColumnName);

					// A null value sorts before any string in ascending order; two nulls are
					// equal.
					if(sValueA==null)
						cmp = (sValueB==null) ? 0 : -1;
					else if(sValueB==null)
						cmp = 1;
					else
						cmp = sValueA.compareTo(sValueB);
				} 
				else{ // if numbers, of any length
					cmp = new BigInteger(a.getColumn(szColumnName)).compareTo(new BigInteger(b.getColumn(szColumnName)));
				}

				// Descending order negates the result, so nulls end up last.
				return bAscending ? cmp : -1*cmp;
			}  
		};

		// A copy of the order before sorting lets moveRowStyles find each row's old position.
		ArrayList<Row> oldRows = new ArrayList<Row>(rowList);
		Collections.sort(rowList, rowComparator);
		moveRowStyles(oldRows);

		this.notifyDataSetChanged();
	}

	public void setColumnTextColor(int iCol, int iAlpha, int iRed, int iGreen, int iBlue)	{

		colTextColor.put(iCol, Color.argb(iAlpha, iRed, iGreen, iBlue));
	}

	public void setColumnTextSize(int iCol, float fSize) {

		colTextSize.put(iCol, fSize);
	}

	public void setColumnTextBold(int iCol, boolean bBold) {

		colTextBold.put(iCol, bBold);
	}

	public void setColumnTextItalic(int iCol, boolean bItalic) {

		colTextItalic.put(iCol, bItalic);
	}

	/**
	 * Appends a column at the next index. Rows that are already present have no value under the
	 * new name until setColumnString fills one in.
	 */
	public void insertColumn(String _sName, int _iMinWidthPixels, int _iAlign, boolean _bStretch)
	{
		LVColDynamic col = new LVColDynamic();
		col.sName = _sName;
		col.iMinWidthPixels = _iMinWidthPixels;
		col.iAlign = _iAlign;
		col.bStretch = _bStretch;
		col.bHidden = false;
		columnsList.add(col);
	}

	/**
	 * Besides adding the button, it overwrites the shared iButtonWidth with _iButtonWidth.
	 */
	public void insertLeftButton(int _iResource, int _iCommand, boolean _bHideButtonIfItemNotSelected, int _iButtonWidth)
	{
		LVButton bttn = new LVButton();
		bttn.iResource = _iResource;
		bttn.iCommand = _iCommand;
		bttn.bHideButtonIfItemNotSelected = _bHideButtonIfItemNotSelected;
		iButtonWidth = _iButtonWidth;
		leftButtonList.add(bttn);
	}

	public void insertRightButton(int _iResource, int _iCommand, boolean _bHideButtonIfItemNotSelected, int _iButtonWidth)
	{
		LVButton bttn = new LVButton();
		bttn.iResource = _iResource;
		bttn.iCommand = _iCommand;
		bttn.bHideButtonIfItemNotSelected = _bHideButtonIfItemNotSelected;
		iButtonWidth = _iButtonWidth;
		rightButtonList.add(bttn);
	}

	public int getLeftButtonCount()
	{
		return leftButtonList.size();
	}

	public int getRightButtonCount()
	{
		return rightButtonList.size();
	}

	/**
	 * Creates the inner map for a command on first use. A resource of 0 hides that row's button
	 * when bound.
	 */
	public void setButtonImage(int _iCommand, int _idx, int _iResource)
	{
		if (!buttonImages.containsKey(_iCommand))
			buttonImages.put(_iCommand, new HashMap <Integer, Integer>());

		buttonImages.get(_iCommand).put(_idx, _iResource);
	}
	
	/**
	 * Removes every row's image for the command; bound buttons then keep the background they
	 * already had.
	 */
	public void resetButtonImages(int _iCommand)
	{
		buttonImages.remove(_iCommand);
	}

	/**
	 * 
	 * @param _iColumn idx of column with images/buttons
	 * @param _idx item idx in the list
	 * @param _iResource The resource image id
	 */
	public void setCellBkImage(int _iColumn, int _idx, int _iResource)
	{
		// Passing 0 removes the cell image instead of storing it.
		if (_iResource == 0)
		{
			removeCellBkImage(_iColumn, _idx);
			return;
		}

		if (!cellImages.containsKey(_iColumn))
			cellImages.put(_iColumn, new HashMap <Integer, Integer>());
		if (cellImages.containsKey(_iColumn))
			cellImages.get(_iColumn).put(_idx, _iResource);

	}

	/**
	 * Rows already bound keep their background until the view is rebound with an image.
	 */
	public void removeCellBkImage(int _iColumn, int _idx)
	{
		if (cellImages.containsKey(_iColumn))
			cellImages.get(_iColumn).remove(_idx);
	}

	/**
	 * Maps the i-th string to the i-th column name. Strings beyond the column count are ignored,
	 * and columns beyond the list's length get no value, which binds as null text. Item data is 0.
	 */
	public int add(ArrayList<String> rowStringList){
		HashMap<String, String> values = new HashMap<String,String>();
		for(int i=0; i<getColumnCount() && i<rowStringList.size(); i++){
			values.put(columnsList.get(i).sName, rowStringList.get(i));
		}
		Row row = new Row(values, 0);
		rowList.add(row);
		this.notifyDataSetChanged();

		// The new row is last, so its position is the count minus one.
		return getCount() - 1;
	}

	/**
	 * Inserts at the given position; List.add throws IndexOutOfBoundsException when row is
	 * negative or greater than the count. The given position is returned unchanged.
	 */
	public int add(int row, ArrayList<String> rowStringList){
		HashMap<String, String> values = new HashMap<String,String>();
		for(int i=0; i<getColumnCount() && i<rowStringList.size(); i++){
			values.put(columnsList.get(i).sName, rowStringList.get(i));
		}
		Row rowRepresentation = new Row(values, 0);
		rowList.add(row, rowRepresentation);
		this.notifyDataSetChanged();
		return row;
	}

	/**
	 * Stores the text under the first column only and sets item data and image. Returns -1 without
	 * adding when no columns exist.
	 */
	public int addTextWithImage(String text, int imageID, long itemData)
	{
		if(columnsList.size() <=0)
			return -1;
		
		HashMap<String, String> values = new HashMap<String,String>();
		values.put(columnsList.get(0).sName, text);
		Row row = new Row(values, itemData, imageID);
		rowList.add(row);
		
		this.notifyDataSetChanged();
		
		return getCount() - 1;
	}

	/**
	 * Copies the old order before removing, so moveRowStyles can drop the deleted row's styles and
	 * shift the rest.
	 */
	public void deleteItem(int position){
		ArrayList<Row> oldRows = new ArrayList<Row>(rowList);
		rowList.remove(position);
		moveRowStyles(oldRows);
		this.notifyDataSetChanged();
	}

	/**
	 * Row text colors, cell images and button images are keyed by row position, so they move with
	 * their rows after a sort or delete. A deleted row's entries are dropped, and keys past the old
	 * rows shift by the change in the row count.
	 */
	private void moveRowStyles(ArrayList<Row> oldRows){
		// The existing maps are refilled in place rather than replaced, so the outer maps keep
		// pointing at the same inner maps.
		ArrayList<HashMap<Integer, Integer>> maps = new ArrayList<HashMap<Integer, Integer>>(cellImages.values());
		maps.addAll(buttonImages.values());
		maps.add(rowTextColor);
		for(HashMap<Integer, Integer> map : maps){
			HashMap<Integer, Integer> moved = new HashMap<Integer, Integer>();
			for(Integer k : map.keySet()){
				// Rows are found by identity because Row does not override equals. For example,
				// with rows [A,B,C] and B deleted, key 0 stays 0, key 1 gives -1 and is dropped,
				// key 2 becomes 1, and a key of 5 past the old rows becomes 5 + 2 - 3 = 4.
				int iNewRow = (k >= 0 && k < oldRows.size()) ? rowList.indexOf(oldRows.get(k)) : k + rowList.size() - oldRows.size();
				if(iNewRow >= 0)
					moved.put(iNewRow, map.get(k));
			}
			map.clear();
			map.putAll(moved);
		}
	}

	/**
	 * Drops rows and per-row colors. Cell and button image maps keep their entries, keyed by
	 * position.
	 */
	public void clear(){
		rowList.clear();
		rowTextColor.clear();
		this.notifyDataSetChanged();
	}

	public void setTextViewHeight(int _iTextViewHeight)
	{
		iTextViewHeight = _iTextViewHeight;
	}

	public void setStyleCheck(boolean _bStyleWithCheckBox)
	{
		this.bStyleWithCheckBox = _bStyleWithCheckBox;
	}

	public boolean getStyleCheck()
	{
		return this.bStyleWithCheckBox;
	}

	public void setStyleSubImages()
	{
		bStyleSubImages = true;
	}

	public boolean getStyleSubImages()
	{
		return bStyleSubImages;
	}

	public void setStyleHeaderText()
	{
		bStyleHeaderText = true;
	}

	public boolean getStyleHeaderText()
	{
		return bStyleHeaderText;
	}

	/**
	 * Assigns images by position and stops at the shorter of the two lists; no notify follows.
	 */
	public void setImages(ArrayList<Integer>_imagesidList){
		for(int i=0; i<_imagesidList.size() && i<rowList.size(); i++){
			rowList.get(i).imageId = _imagesidList.get(i);
		}
	}

	public void setImage(int rowIdx, int imageResID){
		if(rowIdx>=0 && rowIdx < rowList.size())
			rowList.get(rowIdx).imageId = imageResID;
	}

	/**
	 * Throws IndexOutOfBoundsException outside the rows. Rows added without an image return -1.
	 */
	public int getImage(int rowIdx){
		return rowList.get(rowIdx).imageId;
	}

	public void setCheckChangedCommand(int _iCheckChangedCommand)
	{
		iCheckChangedCommand = _iCheckChangedCommand;
	}

	public void setSelectChangeCommand(int _iSelectChangedCommand)
	{
		iSelectChangedCommand = _iSelectChangedCommand;
	}

	public void setLeadingPadWidth(int _iLeadingPadWidth)
	{
		iLeadingPadWidth = _iLeadingPadWidth;
	}

	public int getLeadingPadWidth()
	{
		return iLeadingPadWidth;
	}

	public void setCheckboxColumnWidth(int _iCheckboxColumnWidth)
	{
		iCheckboxColumnWidth = _iCheckboxColumnWidth;
	}

	public int getCheckboxColumnWidth()
	{
		return iCheckboxColumnWidth;
	}

	public void setTextSize(float _textSize)
	{
		textSize = _textSize;
	}

	public float getTextSize()
	{
		return textSize;
	}

	// Interface Implementations //

	//	Container Manipulation Interface

	@Override
	public int getCount(){
		return rowList.size();
	}

	public int getColumnCount(){
		return columnsList.size();
	}

	//	Selection Interface
	public void selectAll()
	{
		for(Row rowKVP : rowList)
		{
			rowKVP.setSelected(true);
		}
		notifyDataSetChanged();
	}

	public void unSelectAll()
	{
		for (Row rowKVP : rowList)
		{
			rowKVP.setSelected(false);
		}

		notifyDataSetChanged();
	}

	/**
	 * @param iSelPos The position of the selected item to define the representation of the row.
	 */
	public void setOnItemClick(int iSelPos){
		// A click uses the same toggle and single-selection rules as setCurSelected.
		setCurSelected(iSelPos);
	}

	/**
	 * It defines the row selected by itslef.
	 * If setHasGridView or setHasSingleSel are true, all rows are unselected before
	 * 
	 * @param iSelPos
	 */
	public void setCurSelected(int iSelPos){

		if(iSelPos >= 0 && iSelPos < rowList.size())
		{

			// bForceNotify doubles as "deselect": when true, the row is set to unselected and the
			// change is reported even though unSelectAll may already have cleared it.
			boolean bForceNotify = false;
			/* A row that is already selected gets deselected, unless bNoDeselectSelectedRow is set */
			if(getSelect(iSelPos) && !isNoDeselectSelectedRow())
			{
				bForceNotify = true;
			}

			// Grid and single selection styles keep at most one row selected
			if(isStyleGridView() || isStyleSingleSel())
			{
				unSelectAll();
			}

			// Example: with single selection on, clicking unselected row 2 clears all rows and
			// then selects 2. Clicking selected row 2 with deselect allowed clears it and reports
			// a forced change. With deselect blocked, a plain list hits the early return in
			// setSelect and nothing is reported.
			setSelect(iSelPos, !bForceNotify, bForceNotify);
		}
	}

	/**
	 * Out-of-range positions are ignored. Each real change reaches native code, when a command is
	 * set, before the list is notified.
	 */
	private void setSelect(int iSelPos, boolean bSelected, boolean bForceNotify)
	{
		if(iSelPos>=0 && iSelPos<rowList.size())
		{

			// Skips redundant changes, so native code hears only real transitions unless forced.
			if(!bForceNotify && getSelect(iSelPos) == bSelected)
				return;

			rowList.get(iSelPos).setSelected(bSelected);

			if(iSelectChangedCommand != -1)
			{
				nativeOnSelectChanged(pWindow, iSelectChangedCommand, iSelPos);
			}

			notifyDataSetChanged();
		}
	}

	/**
	 * Returns false, not an exception, for an invalid position.
	 */
	public boolean getSelect(int iSelPos){
		if(iSelPos>=0 && iSelPos<rowList.size()){
			return rowList.get(iSelPos).isSelected();
		}
		return false;
	}

	public int getSelectedCount(){
		int selectedCount = 0;

		for(Row rowKVP : rowList){
			if(rowKVP.isSelected()){
				selectedCount++;
			}
		}

		return selectedCount;
	}

	/**
	 * First selected position, or -1 when none; with multiple selection the later selected rows
	 * are not reported.
	 */
	public int getCurSelected(){
		int iSelectedPos = -1;
		for(int i=0; i<rowList.size(); i++){
			if(rowList.get(i).isSelected()){
				iSelectedPos = i;
				break;
			}
		}

		return iSelectedPos;
	}

	/**
	 * Handle visibility of the check box of one row
	 * @param iRow
	 * @param bShow
	 */
	public void showCheckBox(int iRow , boolean bShow){
		// Ignored unless the checkbox style is on. The hidden checkbox becomes INVISIBLE at the
		// next bind, so the row keeps its space.
		if(bStyleWithCheckBox)
			rowList.get(iRow).setVisible(bShow);
	}

	//	Check Interface
	public void checkAll()
	{
		for(Row rowKVP : rowList)
		{
			rowKVP.setChecked(true);
		}
		notifyDataSetChanged();
	}

	public void unCheckAll()
	{
		for (Row rowKVP : rowList)
		{
			rowKVP.setChecked(false);
		}

		notifyDataSetChanged();
	}

	public int getCheckedCount()
	{
		int checkedCount = 0;

		for(Row rowKVP : rowList)
		{
			if (rowKVP.isChecked())
				checkedCount++;
		}

		return checkedCount;
	}

	/**
	 * Ignores invalid positions and unchanged values, so the native check callback fires only on a
	 * real change.
	 */
	public void setCheck(int position, boolean bChecked)
	{
		if (position>=0 && position<rowList.size())
		{
			if(getCheck(position)== bChecked)
				return;

			rowList.get(position).setChecked(bChecked);

			if(iCheckChangedCommand != -1)
			{
				nativeOnCheckedChanged(pWindow, iCheckChangedCommand, position);
			}

			notifyDataSetChanged();
		}
	}

	public boolean getCheck(int position)
	{
		if (position>=0 && position<rowList.size())
		{
			return rowList.get(position).isChecked();
		}

		return false;
	}

	/**
	 * First checked position, or -1 when none.
	 */
	public int getCurChecked()
	{
		int iCheckedPos = -1;
		for(int i=0; i<rowList.size(); i++)
		{
			if (rowList.get(i).isChecked())
			{
				iCheckedPos = i;
				break;
			}
		}

		return iCheckedPos;
	}

	//Interaction Interface
	// handle internal click listener
	public void handleButtonClick(int iPosition, int iCommand){
		// Reports the button's own command and row through the check-changed native callback, then
		// refreshes the list.
		nativeOnCheckedChanged(pWindow, iCommand, iPosition);
		notifyDataSetChanged();
	}

	//	Content Interface
	@Override
	public boolean areAllItemsEnabled(){
		return true;
	}

	@Override
	public Object getItem(int position){
		// Returns the row's live value map: writes through it change the row without any notify.
		return rowList.get(position).getValues();
	}

	@Override
	public long getItemId(int position){

		return 1;
	}

	@Override
	public boolean hasStableIds(){
		return true;
	}

	/* Behavior Interface */

	public void setSelectedBackgroundColor(int _iSelectedBackground)
	{
		// From now on iSelectedBackground is treated as a color value instead of a drawable
		// resource.
		iSelectedBackground = _iSelectedBackground;
		bSelectedBackgroundColor = true;
	}

	@Override
	public int getItemViewType(int position){
		return -1;
	}

	@Override
	public int getViewTypeCount(){
		return 1;
	}

	@Override
	public boolean isEmpty(){
		return getCount() == 0;
	}

	@Override
	public boolean isEnabled(int position){
		return true;
	}

	//	Adapter Interface
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		final int iCurrentRow = position;
		ViewHolder holder;

		// Structure is built only here, so style flags and button lists changed later apply only
		// to newly built views; recycled views keep their old layout.
		if (convertView == null) // If it's not recycled, initialize
		{
			convertView = new LinearLayout(ctx);
			LinearLayout.LayoutParams subImageLayout;
			AbsListView.LayoutParams dataWrapperLayout;

			((LinearLayout) convertView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

			// Grid items stack image and text vertically; list rows lay everything out side by
			// side.
			if (isStyleGridView())
			{
				((LinearLayout) convertView).setOrientation(LinearLayout.VERTICAL);
				((LinearLayout) convertView).setGravity(Gravity.CENTER);
				convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
			else
			{
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				((LinearLayout) convertView).setOrientation(LinearLayout.HORIZONTAL);
				((LinearLayout) convertView).setGravity(Gravity.CENTER);
				convertView.setLayoutParams(lp);
			}
			//	Vertical container holding the lines of data columns
			View dataWrapper = new LinearLayout(ctx);
			((LinearLayout) dataWrapper).setOrientation(LinearLayout.VERTICAL);
			((LinearLayout) dataWrapper).setGravity(Gravity.LEFT);
			dataWrapperLayout = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			dataWrapper.setLayoutParams(dataWrapperLayout);

			// rowViewList order is checkbox (if styled), image (if styled), then one view per
			// column, hidden ones included. Binding depends on this order.
			holder = new ViewHolder();
			holder.rowViewList = new ArrayList<View>();
			holder.buttonViewList = new ArrayList<View>();

			subImageLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);

			// Prepare leading pad view if configured that way
			if (iLeadingPadWidth > 0)
				viewAddLeadingPad(convertView);

			// Prepare check box item view if in "Check Box Style"
			if (bStyleWithCheckBox)
				viewAddLeadingCheckbox(convertView, holder);

			// Prepare image item view if in "Sub Images Style"
			if (bStyleSubImages)
				viewAddImages(convertView, holder, subImageLayout);
				
			//	First horizontal line of data columns
			View blockWrapper = new LinearLayout(ctx);
			LinearLayout.LayoutParams blockLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
			blockLayout.gravity = Gravity.CENTER_VERTICAL;
			blockWrapper.setLayoutParams(blockLayout);
			((LinearLayout) blockWrapper).setGravity(Gravity.CENTER_VERTICAL);
			// Fills dataWrapper with one or more horizontal lines of column views; the returned
			// line is not used further here.
			blockWrapper = viewBuildHorizontalView(parent, blockWrapper, dataWrapper, holder, iCurrentRow);
			
			// Adds left buttons, then the data block, then right buttons, after the pad, checkbox
			// and image already added.
			viewAddButtons(convertView, holder, dataWrapper);

			// Store holder with view.
			convertView.setTag(holder);

			// Recorded under the position this view was first built for; later reuse of the view
			// for other positions does not update the entry.
			rowViewHolder.put(iCurrentRow, holder);
					
		} 
		else // The view is recycled. Get the holder instead
		{
			// Recycled views carry their holder as the view tag set above.
			holder = (ViewHolder) convertView.getTag();
		}
		// Bind data to controls
		HashMap <String, String> entry = (HashMap <String, String>)getItem(position);

		// Skips the leading checkbox and image entries so that column i binds to holder entry
		// offset + i.
		int iFirstBindColumnIdx = 0;

		if (bStyleWithCheckBox)
		{
			viewSetLeadingCheckBoxStyle(holder,position);
			iFirstBindColumnIdx++;
		}
		if (bStyleSubImages)
		{
			((ImageView) holder.rowViewList.get(iFirstBindColumnIdx)).setImageResource(rowList.get(position).imageId);
			iFirstBindColumnIdx++;
		}

		// populate columns
		viewSetTexts(
			getColumnCount(),
			holder,
			iFirstBindColumnIdx,
			position,
			entry,
			rowList.get(position).isSelected());
		
		// Button images and visibility are bound per row, because recycled buttons may hold
		// another row's state.
		viewSetButtons(holder, position);

		// Selected rows use the selected background color if one is set, else the selection
		// drawable; others their own background color if one is set
		if (rowList.get(position).isSelected())
		{
			if (bSelectedBackgroundColor)
				convertView.setBackgroundColor(iSelectedBackground);
			else
				convertView.setBackgroundResource(iSelectedBackground);
		}
		else 
		{
			if(rowList.get(position).isBackgroundColorSet()){
				convertView.setBackgroundColor(rowList.get(position).getBackgroundColor());
			}
			else{
				// Resource 0 clears the background, so a recycled view does not keep a previous
				// row's selection or color.
				convertView.setBackgroundResource(0);
			}
		}

			
		return convertView;
	}

	/**
	 * Buttons sit in the same horizontal row as the data block, on either side of it.
	 */
	private void viewAddButtons(View convertView, ViewHolder holder, View dataWrapper)
	{
		for (int i = 0; i < leftButtonList.size(); i++)
			addButtonToItem(convertView, leftButtonList.get(i), holder);

		((LinearLayout)convertView).addView(dataWrapper);
		
		for (int i = 0; i < rightButtonList.size(); i++)
			addButtonToItem(convertView, rightButtonList.get(i), holder);
	}

	// Creates the column views of a row, starting a new line whenever the available width is used up
	private View viewBuildHorizontalView(
		ViewGroup parent, 
		View blockWrapper, 
		View dataWrapper, 
		ViewHolder holder, 
		int iCurrentRow)
	{
	
		int iTotalWidth = 0;
		
		int iSubImageCount = getStyleSubImages() ? 1 : 0;
		
		int iButtonsCount = getLeftButtonCount() + getRightButtonCount();

		// Room for columns is the parent width minus the buttons, image slot, checkbox and pad.
		// Example: width 480, two buttons, an image and a 50 px checkbox give 480 - (3 * 60 + 50 +
		// 0) = 250. Parent width is zero until the list has been laid out.
		int iAvailableWidth = parent.getWidth() - ((iButtonsCount + iSubImageCount) * iButtonWidth + (bStyleWithCheckBox?1:0)*iCheckboxColumnWidth + iLeadingPadWidth);

		blockWrapper.setLayoutParams(new AbsListView.LayoutParams(iAvailableWidth, LayoutParams.WRAP_CONTENT));
		
		for (int i = 0; i < getColumnCount(); i++)
		{
			int iColDescIdx = i;
			
			LVColDynamic col = columnsList.get(i);
			int iMinWidthPixels = col.iMinWidthPixels;

			// Hidden columns take no width on the line
			if (!this.isColumnHidden(iColDescIdx))
			{
				// A column starts a new line when two thirds of its minimum width no longer fits.
				// Example: total 200, width 90, room 250 gives 90 - 30 + 200 = 260 >= 250, so it
				// wraps. The first column never wraps.
				if (i != 0 && iMinWidthPixels - iMinWidthPixels / 3 + iTotalWidth >= iAvailableWidth)
				{
					// put on new line
					((LinearLayout)dataWrapper).addView(blockWrapper);

					blockWrapper = new LinearLayout(ctx);
					((LinearLayout) blockWrapper).setOrientation(LinearLayout.HORIZONTAL);
					((LinearLayout) blockWrapper).setGravity(Gravity.CENTER);
					
					blockWrapper.setLayoutParams(new AbsListView.LayoutParams(iAvailableWidth, LayoutParams.WRAP_CONTENT));
			
					// The new line starts out holding this column's width.
					iTotalWidth = iMinWidthPixels;
				}
				else
				{
					iTotalWidth += iMinWidthPixels;
				}
			}

			// A view is created for every column, hidden or not, so holder positions always match
			// column indexes.
			View textView;
			if (this.extCols.containsKey(iColDescIdx) && this.extCols.get(iColDescIdx) == LVExtColumnType.LVExtColumnEdit) {
				textView = viewPrepareEditText(iColDescIdx, iCurrentRow);
			} else if (this.extCols.containsKey(iColDescIdx) && this.extCols.get(iColDescIdx) == LVExtColumnType.LVExtColumnDropDown) {
				textView = viewPrepareSpinner(iColDescIdx, iCurrentRow);
			} else if (this.extCols.containsKey(iColDescIdx) && this.extCols.get(iColDescIdx) == LVExtColumnType.LVExtColumnDropDownEdit) {
				textView = viewPrepareComboBox(iColDescIdx, iCurrentRow);
			} else {
				textView = viewPrepareTextView(iColDescIdx, iCurrentRow);
			}

			// Drop-down columns only get a minimum width and no vertical padding. Combo-box and
			// click columns get no styling here. Plain, edit and unregistered columns get color,
			// gravity and minimum size.
			if (this.extCols.containsKey(iColDescIdx) && this.extCols.get(iColDescIdx) != LVExtColumnType.LVExtColumnEdit && this.extCols.get(iColDescIdx) != LVExtColumnType.LVExtColumnNormal)
			{
				if (this.extCols.containsKey(iColDescIdx) && this.extCols.get(iColDescIdx) == LVExtColumnType.LVExtColumnDropDown)
				{
					((Spinner)textView).setMinimumWidth(iMinWidthPixels);
					((Spinner)textView).setPadding(((Spinner)textView).getPaddingLeft(), 0, ((Spinner)textView).getPaddingRight(), 0);
				}
			} else { // Plain text and edit columns
				// A row color wins over the global color, as in viewSetTexts, which applies the
				// same rules again on every bind.
				if (this.rowTextColor.containsKey(iCurrentRow)) {
					((TextView)textView).setTextColor(this.rowTextColor.get(iCurrentRow));
				} else if (bTextColorSet) {
					((TextView)textView).setTextColor(textColor);
				}

				// Grid items center text horizontally; list cells use the column's own alignment,
				// vertically centered, and the minimum height shown in AN_ROW_HEIGHT_CU.
				if (isStyleGridView())
				{
					((TextView)textView).setGravity(Gravity.CENTER_HORIZONTAL);
				}
				
				((TextView)textView).setMinWidth(iMinWidthPixels);
				((TextView)textView).setMinHeight((int)(textSize * AN_ROW_HEIGHT_CU * fScaledDensity + 0.5));
				((TextView)textView).setGravity(Gravity.CENTER_VERTICAL | (isStyleGridView() ? Gravity.CENTER_HORIZONTAL : col.iAlign));
			}

			((LinearLayout)blockWrapper).addView(textView);
			// Holder entries are added in column order, which setColumnString and viewSetTexts
			// index by offset plus column.
			holder.rowViewList.add(textView);
			
			LinearLayout.LayoutParams txtViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);

			txtViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			
			textView.setLayoutParams(txtViewLayoutParams);
			
		}
		
		
		((LinearLayout)dataWrapper).addView(blockWrapper);
		
		
		return blockWrapper;
	}
	
	/**
	 * Refreshes the shared first holder entry for this position: check state, visibility and
	 * width.
	 */
	private void viewSetLeadingCheckBoxStyle(ViewHolder holder, int position)
	{
		CheckBox cbBox = ((CheckBox)holder.rowViewList.get(0));
		// The tag tells the shared checkbox listener which row it currently belongs to.
		cbBox.setTag(position);
		cbBox.setChecked(rowList.get(position).isChecked());
		// INVISIBLE keeps the column's space, so rows stay aligned when one checkbox is hidden.
		cbBox.setVisibility(rowList.get(position).isVisible() ? View.VISIBLE : View.INVISIBLE);
		cbBox.setWidth(iCheckboxColumnWidth);
	}

	/**
	 * In a grid the image gets the configured fixed size and fits inside it; in a list it wraps
	 * its content.
	 */
	private void viewAddImages(View convertView, ViewHolder holder, LinearLayout.LayoutParams layoutParams)
	{
		ImageView imageView = new ImageView(ctx);
							
							
		if (isStyleGridView())
		{
			imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		else
		{
			imageView.setLayoutParams(layoutParams);
		}

		((LinearLayout)convertView).addView(imageView);
		holder.rowViewList.add(imageView);
	}

	private void viewAddLeadingCheckbox(View convertView, ViewHolder holder)
	{
		CheckBox checkBox = new CheckBox(ctx);
		LinearLayout.LayoutParams chkBoxParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		checkBox.setLayoutParams(chkBoxParams);

		// A non-focusable checkbox leaves the list row able to take item clicks.
		checkBox.setFocusable(false);
		checkBox.setMinWidth(iButtonWidth);
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
				// Only presses by the user count, so setChecked during binding does not loop back
				// into setCheck.
				if (buttonView.isPressed())
				{
					Integer row = (Integer)buttonView.getTag();
					// Selection happens before the check, so native code sees the select callback
					// first.
					if(isStyleSelectWhenCheckBoxIsTapped())
						setOnItemClick(row);

					setCheck(row, isChecked);
				}
			}
		});

		holder.rowViewList.add(checkBox);
		((LinearLayout)convertView).addView(checkBox);
	}

	private void viewAddLeadingPad(View convertView)
	{
		// A blank text view used only to reserve the leading pad width.
		TextView tView = new TextView(ctx);
		tView.setWidth(iLeadingPadWidth);
		((LinearLayout)convertView).addView(tView);
	}

		private View viewPrepareTextView(int iCurrentCol, final int iCurrentRow) 
		{
			TextView textView = new TextView(ctx);
			LinearLayout.LayoutParams txtViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
			txtViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			textView.setLayoutParams(txtViewLayoutParams);

			return textView;
		}

		/**
		 * Builds a combo-box cell whose item list starts empty. Native code fills the list after
		 * the drop-down-clicked callback, through the LV* methods.
		 */
		private View viewPrepareComboBox(final int iCurrentCol, final int iCurrentRow) 
		{
			LJComboBoxAdapter<String> adapter = new LJComboBoxAdapter<String>(ctx,iCBDropDownStyle,new ArrayList<String>());
			
			LJComboBox oView = null;
			LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent; the root of iCBResource must be an LJComboBox.
			oView = (LJComboBox)layoutInflater.inflate(iCBResource, null);
			oView.setAdapter(adapter);
			
			oView.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					
					LJComboBox box = (LJComboBox)v;
					// Recorded before the native call, so LV* methods called back from native code
					// reach this box.
					currSelectedView = box;
					
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						nativeOnDropDownClicked(
								pWindow,
								pLVExtColumnHandler,
								iControlId,
								iCurrentRow,
								iCurrentCol);
					}

					// The touch is still passed on to the box's own handler.
					return box.onTouch(v, event);
				}
			});

			oView.addCBItemClickedListener(new LJComboBoxItemClickedInterfaceListener() {
				public void ItemClicked(LJComboBoxItemClickedEvent evt)
				{
					// The picked string is written into the row's values before native code hears
					// of it, so getColumnString already returns it.
					rowList.get(iCurrentRow).getValues().put(columnsList.get(iCurrentCol).sName, evt.getStringClicked());
					
					nativeOnDropDownItemClicked(
						pWindow,
						pLVExtColumnHandler,
						iControlId,
						iCurrentRow,
						iCurrentCol,
						evt.getIndexClicked(),
						evt.getStringClicked());
				}
			});

			return oView;
		}

		/**
		 * Builds a drop-down cell. The spinner's tag holds the position it last showed, which
		 * separates user picks from selection changes made by code.
		 */
		private View viewPrepareSpinner(final int iCurrentCol, final int iCurrentRow) 
		{
			Spinner spinner = new Spinner(ctx);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,iCBDropDownStyle,new ArrayList<String>());
		
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				public void onItemSelected(
					AdapterView<?> parent,
					View view,
					int position,
					long id)
				{
					// No tag yet counts as position -1, so the first real pick always goes
					// through.
					Integer iSelectedValue = (Integer)spinner.getTag(R.id.LIST_VIEW_DROP_DOWN_SPINNER_POS);
					
					int iOldSelection = -1;
					if(iSelectedValue != null){
						iOldSelection = iSelectedValue.intValue();
					}
					if(iOldSelection == position){
						return;
					}
					
					// Only an enabled item view reports; the tag is then updated so the same
					// position is not reported twice.
					if(view != null && view.isEnabled()){
						nativeOnDropDownItemClicked(
							pWindow,
							pLVExtColumnHandler,
							iControlId,
							iCurrentRow,
							iCurrentCol,
							position,
							parent.getItemAtPosition(position).toString());

						// Store selection to avoid a loop of events
						spinner.setTag(R.id.LIST_VIEW_DROP_DOWN_SPINNER_POS, position);
					}
					
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			spinner.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					// On touch-down native code is asked to refill the list, after which the
					// spinner reselects the row's stored value. Returning false lets the spinner
					// open normally.
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						currSelectedView = v;
						Spinner currSpin = (Spinner) currSelectedView;
						// Read before the native call, because the refill can change item
						// positions.
						String oldValue = getColumnString(iCurrentRow, iCurrentCol);
						
						nativeOnDropDownClicked(
								pWindow,
								pLVExtColumnHandler,
								iControlId,
								iCurrentRow,
								iCurrentCol);
						
						// Locate the string selection in case it has been modified
						int index = -1;
						// getPosition gives -1 when the old value is not in the refilled list.
						index = adapter.getPosition(oldValue);
						currSpin.setTag(R.id.LIST_VIEW_DROP_DOWN_SPINNER_POS, index);
						currSpin.setSelection(index);
					}
					return false;
				}
			});
		
			return spinner;
		}


		/**
		 * Builds an edit cell that reports only when focus leaves with changed text, storing the
		 * new text into the row first.
		 */
		private View viewPrepareEditText(final int iCurrentCol, final int iCurrentRow) 
		{
			EditText editView = new EditText(ctx);
			LinearLayout.LayoutParams editViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
			editView.setLayoutParams(editViewLayoutParams);
			editView.setFocusable(true);

			editView.getText().toString();

			editView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				// Text at the time of focus gain, kept per view, so leaving without an edit is not
				// reported.
				String prevString = "";
				public void onFocusChange(View v, boolean hasFocus){
					if (bLVListenersEnabled)
					{
						String newText = ((EditText)v).getText().toString();

						if (hasFocus){
							currSelectedView = v;
							prevString = newText;
						}
						else if (!prevString.equals(newText)) // Doesn't trigger the call if the string is the same
						{
							prevString = newText;

							// The row's value map is updated directly, without notifying the list.
							rowList.get(iCurrentRow).getValues().put(columnsList.get(iCurrentCol).sName, newText);

							nativeOnEditTextLostFocus(
									pWindow,
									pLVExtColumnHandler,
									iControlId,
									iCurrentRow,
									iCurrentCol,
									newText);
						}
					}
				}
			});

			return editView;
		}

	/**
	 * Binds each column's value and styles to the holder views starting at iStartIdx. Hidden
	 * columns are collapsed rather than bound.
	 */
	private void viewSetTexts(
		int iColumnCount,
		ViewHolder holder,
		int iStartIdx,
		int position,
		HashMap <String, String> entry,
		boolean bSelected) 
	{
		for (int i = 0; i < iColumnCount; i++)
		{
			LVColDynamic col = columnsList.get(i);

			if (!col.bHidden)
			{
				// Drop-down cells select the stored value, adding it to the list first when it is
				// missing.
				if (extCols.containsKey(i)&& extCols.get(i) == LVExtColumnType.LVExtColumnDropDown){
					final Spinner spinner = (Spinner) holder.rowViewList.get(iStartIdx+i);

					ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();

					if (entry.containsKey(col.sName))
					{
						final String value = entry.get(col.sName);
		
						int ind = adapter.getPosition(value);
						
						// A value not yet in the list is appended, so the cell can still show it.
						if(ind == -1)
						{
							adapter.add(value);
							ind = adapter.getPosition(value);
						}
						
						// Get selection before modifying it
						spinner.setTag(R.id.LIST_VIEW_DROP_DOWN_SPINNER_POS, ind);
						
						spinner.setSelection(ind);
					}

					// The cell image for this column and row becomes the spinner background.
					if (cellImages.containsKey(i) && cellImages.get(i).containsKey(position))
						spinner.setBackgroundResource(cellImages.get(i).get(position));
				}
				else{
					TextView txtView = (TextView) holder.rowViewList.get(iStartIdx+i);
					// Selected rows start with white text; any column, row or global color below
					// overrides it.
					if(bSelected){
						txtView.setTextColor(Color.WHITE);
					}

					// Plain text columns get the global text size; registered edit and combo
					// columns keep their own size.
					if (!extCols.containsKey(i))
					{
						txtView = (TextView) holder.rowViewList.get(iStartIdx+i);
						txtView.setTextSize(textSize);
					}
					else
					{
						switch(extCols.get(i))
						{
							case LVExtColumnEdit:
								txtView = (EditText) holder.rowViewList.get(iStartIdx+i);
								break;

							case LVExtColumnDropDownEdit:
								txtView = (LJComboBox) holder.rowViewList.get(iStartIdx+i);
								break;

							case LVExtColumnDropDown:
								txtView = (TextView) holder.rowViewList.get(iStartIdx+i);
								break;

							default:
								txtView.setTextSize(textSize);
								break;
						}
					}

					// Apply column based styles
					if (colTextSize.containsKey(i))
						txtView.setTextSize(colTextSize.get(i));

					// Color precedence is column, then row, then global; with none set, the
					// earlier color stays.
					if (colTextColor.containsKey(i))
						txtView.setTextColor(colTextColor.get(i));
					else
					{
						// Apply Row color style
						if(rowTextColor.containsKey(position)){
							txtView.setTextColor(rowTextColor.get(position));
						}
						// Apply Global text color
						else if (bTextColorSet){
							txtView.setTextColor(textColor);
						}
					}

					// Columns without a bold or italic entry are reset to normal, so a recycled
					// view does not keep an old style.
					boolean bBold, bItalic;
					if (colTextBold.containsKey(i))
						bBold = colTextBold.get(i);
					else
						bBold = false;

					if (colTextItalic.containsKey(i))
						bItalic = colTextItalic.get(i);
					else
						bItalic = false;

					if (bBold && bItalic)
						txtView.setTypeface(null, Typeface.BOLD_ITALIC);
					else if (bBold)
						txtView.setTypeface(null, Typeface.BOLD);
					else if (bItalic)
						txtView.setTypeface(null, Typeface.ITALIC);
					else
						txtView.setTypeface(null, Typeface.NORMAL);

					// Rows without a cell image keep whatever background the view already has.
					if (cellImages.containsKey(i) && cellImages.get(i).containsKey(position))
						txtView.setBackgroundResource(cellImages.get(i).get(position));

					// List cells are fixed to their minimum width and cut to two lines with an
					// ellipsis; grid cells are not limited.
					if (!isStyleGridView())
					{
						txtView.setEllipsize(TextUtils.TruncateAt.END); 
						txtView.setMaxLines(2);
						
						txtView.setWidth(col.iMinWidthPixels);
					}

					// Keep the edit listeners quiet while the text is set programmatically
					bLVListenersEnabled = false;
					txtView.setText(entry.get(col.sName));
					bLVListenersEnabled = true;
				}
			}
			else
			{
				// GONE removes the hidden column's view from the layout while keeping its holder
				// entry.
				holder.rowViewList.get(iStartIdx+i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Binds each button to the row through its tag and applies per-row images. The pressed tint is
	 * cleared because a recycled button may still carry it.
	 */
	private void viewSetButtons(ViewHolder holder ,int iPosition)
	{

		for (int i = 0; i < holder.buttonViewList.size(); ++i)
		{
			final Button bttnView = (Button)holder.buttonViewList.get(i);
			Integer row = iPosition;
			bttnView.setTag(row);

			LVButton bttnParams;
			// Holder buttons run left first, then right. Example: with two left and one right,
			// index 2 maps to rightButtonList[0].
			if (i < leftButtonList.size())
				bttnParams = leftButtonList.get(i);
			else
				bttnParams = rightButtonList.get(i - leftButtonList.size());

			if (buttonImages.containsKey(bttnParams.iCommand))
			{
				if (buttonImages.get(bttnParams.iCommand).containsKey(row))
				{
					View parent = (View)bttnView.getParent();
					// A row image of 0 hides the whole wrapper; any other value shows it with that
					// image. Rows without an entry are left as they were.
					if(buttonImages.get(bttnParams.iCommand).get(row) == 0)
					{
						parent.setVisibility(View.GONE);
					}
					else
					{
						parent.setVisibility(View.VISIBLE);
						bttnView.setBackgroundResource(buttonImages.get(bttnParams.iCommand).get(row));
					}
				}
			}
			
			// Clear the pressed-state color filter
			setColorFilter(bttnView,null);
		}


	}

	/**
	 * Adds one button, wrapped in a square container iButtonWidth wide, and records it in the
	 * holder. The button is sized from its image's pixel size.
	 */
	private void addButtonToItem(View convertView, final LVButton bttnParams, ViewHolder holder)
	{
		LinearLayout.LayoutParams btnViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
		LinearLayout.LayoutParams btnWrapperViewLayoutParams = new LinearLayout.LayoutParams(iButtonWidth, iButtonWidth, 0);

		LinearLayout bttnWrapper = new LinearLayout(ctx);
		bttnWrapper.setOrientation(LinearLayout.HORIZONTAL);
		bttnWrapper.setGravity(Gravity.CENTER);
		bttnWrapper.setLayoutParams(btnWrapperViewLayoutParams);

		Button bttnView = new Button(ctx);
		bttnView.setLayoutParams(btnViewLayoutParams);
		bttnView.setFocusable(false);

		bttnView.setBackgroundResource(bttnParams.iResource);

		// inJustDecodeBounds reads only the image's width and height, without loading its pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(convertView.getResources(), bttnParams.iResource, options);

		bttnView.setHeight(options.outHeight);
		bttnView.setWidth(options.outWidth);
		
		// Tints the button while pressed and fires the click on release, using the row from its
		// tag.
		bttnView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
					
				// LightingColorFilter multiplies the background's colors by this value to show the
				// pressed state.
				case MotionEvent.ACTION_DOWN:
					setColorFilter(v,0x6D6D6D);
					break;
				// Returning true consumes the release, which ends the gesture for this button.
				case MotionEvent.ACTION_UP:
					setColorFilter(v,null);
					
					Integer row = (Integer)v.getTag();
					handleButtonClick(row, bttnParams.iCommand);
					return true;
				// Sliding off the button removes the tint; the release still counts as a click.
				case MotionEvent.ACTION_MOVE:
					Rect r = new Rect(); 
					v.getLocalVisibleRect(r); 
					boolean contains = r.contains( (int)event.getX(), (int)event.getY() ); 
					
					if(!contains)
					{
						setColorFilter(v,null);
					}
					break;
				}
				return false;
			}
		});
		
		// The wrapper consumes every touch, so taps on it near the button do not reach the list
		// row.
		bttnWrapper.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Clearing the platform minimum size lets the button shrink to the image size set above.
		bttnView.setMinimumWidth(0);
		bttnView.setMinimumHeight(0);
		
		holder.buttonViewList.add(bttnView);
		bttnWrapper.addView(bttnView);
		((LinearLayout)convertView).addView(bttnWrapper);
	}
	
	/**
	 * null removes the tint; any other value sets a lighting filter. The background must not be
	 * null.
	 */
	private void setColorFilter(View v,Integer filter)
	{
		if(filter == null)
		{
			v.getBackground().clearColorFilter();
		}
		else
		{
		LightingColorFilter lcf = new LightingColorFilter(filter, 0);
		v.getBackground().setColorFilter(lcf); 
		}
		v.getBackground().invalidateSelf(); 
		
	}

	/**
	 * Settings for one left or right button column; iCommand is the id reported to native code and
	 * keys buttonImages.
	 */
	private class LVButton
	{
		int iResource;
		int iCommand;
		boolean bHideButtonIfItemNotSelected;
	}

	private HashMap <Integer, Integer> colTextColor;
	private HashMap <Integer, Float> colTextSize;

	
	/**
	 * Child views of a row: rowViewList in the order described in getView, buttonViewList left
	 * then right.
	 */
	private class ViewHolder {
		ArrayList <View> rowViewList;
		ArrayList <View> buttonViewList;
	}
	private TextViewGestureListener gestureListener;
	
	/**
	 * Turns touches on an item into check toggles. onTouch records which item the gesture belongs
	 * to before feeding the detector.
	 */
	private class TextViewGestureListener extends GestureDetector.SimpleOnGestureListener {
		private GestureDetector gestureDetector;
		int iItemIndex = -1;
		
		public TextViewGestureListener() {
	        super();
	        
	        gestureDetector = new GestureDetector(ctx,this);
	     
	    }
		
		public boolean onTouch(int iIndex, MotionEvent event)
		{
			iItemIndex = iIndex;
			return gestureDetector.onTouchEvent(event);
		}
		
	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent event) 
	    {
	    	// A confirmed single tap flips the check through setCheck, so native code is notified.
	    	setCheck(iItemIndex, !getCheck(iItemIndex));
	        return true;
	    }
		
	    /**
	     * Returning true on touch-down tells the caller the gesture is being handled.
	     */
	    public boolean onDown(MotionEvent event) { 
	        return true;
	    }
	}
	
	/**
	 * One column's settings: sName keys the row values, iMinWidthPixels drives width and wrapping,
	 * iAlign is a horizontal gravity, and bHidden collapses the column.
	 */
	public class LVColDynamic
	{
		String	sName;
		int		iMinWidthPixels;
		int		iAlign;
		boolean	bStretch;
		boolean	bHidden;
	}
	

	/**
	 * A row's values keyed by column name, plus its check, selection, checkbox visibility, item
	 * data, image and background state.
	 */
	public class Row{

		private HashMap<String, String> values;
		private boolean bChecked;
		private boolean bSelected;
		private boolean bCheckBoxVisible; 
		public long itemData;
		public int imageId;
		private int iBackgroundColor;

		public Row(HashMap<String, String> values, long itemData){
			this.values = values;
			this.bChecked = false;
			// The checkbox starts visible and the row unselected and unchecked.
			this.bCheckBoxVisible = true;
			this.bSelected = false;
			this.itemData = itemData;
			// -1 marks a row with no image.
			imageId = -1;
			iBackgroundColor = 0;
		}

		public Row(HashMap<String, String> values, long itemData, int imageId){
			this(values, itemData);
			this.imageId = imageId;
		}

		public String getColumn(String column){
			return this.values.get(column);
		}

		/**
		 * The live map, shared with getItem, edit and combo listeners, and setColumnString.
		 */
		public HashMap<String, String> getValues(){
			return values;
		}
		public boolean isChecked(){
			return bChecked;
		}

		public boolean isVisible(){
			return bCheckBoxVisible;
		}

		public void setChecked(boolean checked){
			this.bChecked= checked;
		}

		public void setVisible(boolean _bVisible){
			this.bCheckBoxVisible = _bVisible;
		}

		public boolean isSelected(){
			return bSelected;
		}

		public void setSelected(boolean selected){
			this.bSelected = selected;
		}

		public void setBackgroundColor(int color){
			iBackgroundColor = color;
		}

		public int getBackgroundColor(){
			return iBackgroundColor;
		}

		/**
		 * Color 0 doubles as "not set", so getView clears the background instead of painting it.
		 */
		public boolean isBackgroundColorSet(){
			return iBackgroundColor != 0;
		}
	}

	private HashMap <Integer, Boolean> colTextBold, colTextItalic;

	/**
	 * setExtColumn(int, int) takes the ordinal, which matches value because the constants are
	 * declared in value order.
	 */
	enum LVExtColumnType
	{
		LVExtColumnNormal(0),
		LVExtColumnClick(1),
		LVExtColumnDropDown(2),
		LVExtColumnDropDownEdit(3),
		LVExtColumnEdit(4);

		private final int value;
		private LVExtColumnType(int _value)
		{
			this.value = _value;
		}

		public int getValue(){
			return value;
		}
	};

	/**
	 * Native callbacks for special columns; treeHandle receives pLVExtColumnHandler and controlID
	 * receives iControlId.
	 */
	public native void nativeOnDropDownClicked(long hWnd, long treeHandle, int controlID, int row, int column);

	public native void nativeOnDropDownItemClicked(long hWnd, long treeHandle, int controlID, int rowID, int column,
			int iIndex, String sItem) ;


	public native void nativeOnEditTextLostFocus(long hWnd, long treeHandle, int controlID, int rowID, int column, String sValue);

	public native void nativeOnEditTextChanged(long hWnd, int iCommand, int row, int col, String newString);
	private long pWindow;
	/**
	 * Handle for special-column callbacks, set through setLVExtColumnHandlerPtr.
	 */
	private long pLVExtColumnHandler;

	
	
	
	private DataSetObservable mDataSetObservable;
	public void registerDataSetObserver (DataSetObserver observer)
	{
		mDataSetObservable.registerObserver(observer);
	}
	public void unregisterDataSetObserver (DataSetObserver observer)
	{
		mDataSetObservable.unregisterObserver(observer);
	}

	/**
	 * Observers such as the owning list re-request their views when notified.
	 */
	public void notifyDataSetChanged ()
	{
		mDataSetObservable.notifyChanged();
	}

	public void notifyDataSetInvalidated ()
	{
		mDataSetObservable.notifyInvalidated();		
	}	
	
	/**
	 * Grid and single-selection styles can only be turned on; once either is on, setCurSelected
	 * clears the other rows before selecting.
	 */
	public void setStyleGridView()
	{
		bHasGridView = true;
	}
	
	public void setStyleSingleSel()
	{
		bHasSingleSel = true;
	}
	
	/**
	 * When true, clicking a selected row keeps it selected instead of toggling it off.
	 */
	public void setNoDeselectSelectedRow(boolean bNoDeselectSelectedRow)
	{
		this.bNoDeselectSelectedRow = bNoDeselectSelectedRow;
	}
	
	public void setStyleSelectedWhenCheckBoxIsTapped(boolean bStyleSelectedWhenCheckBoxIsTapped)
	{
		this.bHasSelectedWhenCheckBoxIsTapped = bStyleSelectedWhenCheckBoxIsTapped;
	}
	
	public boolean isStyleSelectWhenCheckBoxIsTapped()
	{
		return this.bHasSelectedWhenCheckBoxIsTapped;
	}
	
	public void setStyleCheckWhenItemClicked(boolean bStyleCheckWhenItemClicked)
	{
		this.bHasCheckedWhenClicked = bStyleCheckWhenItemClicked;
	}	

	public boolean isStyleGridView()
	{
		return bHasGridView;
	}
	
	public boolean isStyleSingleSel()
	{
		return bHasSingleSel;
	}
	
	public boolean isNoDeselectSelectedRow()
	{
		return bNoDeselectSelectedRow;
	}
	
	public boolean isStyleCheckWhenItemClicked()
	{
		return bHasCheckedWhenClicked;
	}
	
	public boolean isStyleCheck()
	{
		return bStyleWithCheckBox;
	}

	// this method allows to change the size of image;
	// these values are used only for the grid view style
	public void setImageSize(int _imageWidth, int _imageHeight)
	{
		// A value of zero or less for either side falls back to the 85-pixel default.
		if(_imageWidth > 0){
			imageWidth = _imageWidth;
		}
		else{
			imageWidth = DEFAULT_IMAGE_WIDTH;
		}
		
		if(_imageHeight > 0){
			imageHeight = _imageHeight;
		}
		else{
			imageHeight = DEFAULT_IMAGE_HEIGHT;
		}
	}
	  
	public int getImageWidth()
	{
		return imageWidth;
	}

	/**
	 * An invalid index counts as hidden, so width bookkeeping skips it.
	 */
	public boolean isColumnHidden(int iColumn){
		if (columnsList.size() == 0 || iColumn >= columnsList.size() || iColumn < 0)
			return true;
		return columnsList.get(iColumn).bHidden;
	}

	/**
	 * Invalid indexes are ignored. Views built earlier pick up the change at their next bind.
	 */
	public void setColumnHidden(int iColumn, boolean bHidden){		
		if (columnsList.size() == 0 || iColumn >= columnsList.size() || iColumn < 0)
			return;

		columnsList.get(iColumn).bHidden = bHidden;
		notifyDataSetChanged();
	}

	public void setColumnMinWidth(int iColumn, int iMinWidthPixels){
		if (columnsList.size() == 0 || iColumn >= columnsList.size() || iColumn < 0)
			return;

		columnsList.get(iColumn).iMinWidthPixels = iMinWidthPixels;
		notifyDataSetChanged();
	}	

	/**
	 * Returns the first row at or after startPosition whose values, in any column, equal the given
	 * string exactly.
	 */
	public int findString(String value, int startPosition){
		if (startPosition==INVALID_POSITION)
			startPosition = 0;		
		for(int i=startPosition; i<rowList.size(); i++){
			if(rowList.get(i).getValues().containsValue(value)){
				return i; 
			}
		}
		// When no row holds the value, INVALID_POSITION (-1) is returned. A start of -1 searches
		// from the beginning.
		return INVALID_POSITION;
	}

	/**
	 * Returns "" for an invalid row or column, but null when a valid row has no value for that
	 * column.
	 */
	public String getColumnString(int iRow, int iColumn){
		if (rowList.size() == 0 || columnsList.size() == 0 || iRow >= rowList.size() || iColumn >= columnsList.size() || iRow < 0 || iColumn < 0)
			return "";

		return rowList.get(iRow).getValues().get(columnsList.get(iColumn).sName);
	}

	/**
	 * Writes the value into the row, then updates the cell directly when a view holder was
	 * recorded for this position.
	 */
	public void setColumnString(int iRow, int iColumn, String sValue){
		if (rowList.size() == 0 || columnsList.size() == 0 || iRow >= rowList.size() || iColumn >= columnsList.size() || iRow < 0 || iColumn < 0)
			return;

		rowList.get(iRow).getValues().put(columnsList.get(iColumn).sName, sValue);

		// Get view to process if we've finished rendering it
		if (rowViewHolder.containsKey(iRow))
			{
				// The checkbox and the sub-image come before the column views, as in binding
				int iNavigationCol =(bStyleWithCheckBox?1:0) + (bStyleSubImages?1:0) + iColumn; 
				// The view is updated only when the index falls inside the holder's list.
				if(iNavigationCol < rowViewHolder.get(iRow).rowViewList.size())
				{
					View v = rowViewHolder.get(iRow).rowViewList.get(iNavigationCol);

					// Listeners are muted while the view's text or selection is changed from code.
					bLVListenersEnabled = false;

					// Only registered, non-plain column types take the switch; plain and
					// unregistered columns are set as text.
					if (extCols.containsKey(iColumn) && (!extCols.containsKey(iColumn) || extCols.get(iColumn) != LVExtColumnType.LVExtColumnNormal))
					{
						switch(extCols.get(iColumn))
						{
						case LVExtColumnEdit:
							EditText editText = (EditText) v;
							editText.setText(sValue);
							break;
	
						case LVExtColumnDropDownEdit:
							LJComboBox view = (LJComboBox)v;
									
							@SuppressWarnings("unchecked")
							LJComboBoxAdapter<String> adapter = (LJComboBoxAdapter<String>) view.getAdapter();
	
							// A value not in the combo box's list is added before it is shown.
							if(!adapter.contains(sValue))
							{
							adapter.add(sValue);
							}
							view.setText(sValue);
							break;
	
						case LVExtColumnDropDown:
							Spinner spinner = (Spinner) v;

							@SuppressWarnings("unchecked")
							ArrayAdapter<String> spinnerArrayAdapter = (ArrayAdapter<String>) spinner.getAdapter();
	
							int ind = spinnerArrayAdapter.getPosition(sValue);
							// Missing values are appended; the tag is set before selecting, so the
							// spinner listener treats this as no change.
							if(ind == -1)
							{
								spinnerArrayAdapter.add(sValue);
								ind = spinnerArrayAdapter.getPosition(sValue);
							}
							spinner.setTag(R.id.LIST_VIEW_DROP_DOWN_SPINNER_POS, ind);
							spinner.setSelection(ind);
							break;
						}
					}
					else
					{
						TextView textView = (TextView) v;
						textView.setText(sValue);
					}
					// The notify runs while listeners are still muted, then they are turned back
					// on.
					notifyDataSetChanged();
					bLVListenersEnabled = true;
				}
			}
	}

	/**
	 * Takes effect only for row views built afterwards, because the cell view type is chosen when
	 * the row layout is built.
	 */
	public void setExtColumn(int iColumn, LVExtColumnType type){
		extCols.put(iColumn, type);
	}

	public void setLVExtColumnHandlerPtr(long ptr){
		pLVExtColumnHandler = ptr;
	}

	/**
	 * iType is an ordinal; values outside 0 to 4 throw ArrayIndexOutOfBoundsException.
	 */
	public void setExtColumn(int iColumn, int iType){
		setExtColumn(iColumn, LVExtColumnType.values()[iType]);
	}
	
	/**
	 * First row whose item data equals the value, or -1.
	 */
	public int findItemData(long lItemData)
	{
		for(int i=0; i < rowList.size(); i++) {
			if(lItemData == rowList.get(i).itemData)
				return i;
		}
		
		return -1;
	}
	
	/**
	 * Returns 0 for an invalid index, the same as a row whose item data is 0.
	 */
	public long getItemData(int idx)
	{
		if (idx >= 0 && idx < rowList.size())
			return rowList.get(idx).itemData;
		
		return 0;
	}
	
	public void setItemData(int idx, long lItemData)
	{
		if (idx >= 0 && idx < rowList.size())
			rowList.get(idx).itemData = lItemData;
	}
	
	public void SetCBDropDownStyle(int iStyle)
	{
		iCBDropDownStyle = iStyle;
	}
	
	public void SetCBRes(int iResource)
	{
		iCBResource = iResource;
	}
	
	/**
	 * Appends to the drop-down or combo box last touched; with no such view nothing happens.
	 * Listeners are muted during the change.
	 */
	public void LVDropDownAddString(String sValue) {
		bLVListenersEnabled = false;
		if(currSelectedView instanceof Spinner)
		{
			Spinner currSpin = (Spinner) currSelectedView;
			@SuppressWarnings("unchecked")
			ArrayAdapter<String> spinnerArrayAdapter = (ArrayAdapter<String>) currSpin.getAdapter();
			spinnerArrayAdapter.add(sValue);
		}
		else if(currSelectedView instanceof LJComboBox)
		{
			LJComboBox oView = (LJComboBox) currSelectedView;
			@SuppressWarnings("unchecked")
			LJComboBoxAdapter<String> adapter = (LJComboBoxAdapter<String>) oView.getAdapter();
			adapter.add(sValue);
		}
		bLVListenersEnabled = true;
	}
	
	/**
	 * Spinners get the tag and selection of the value's position, which is -1 when the value is
	 * missing. Combo boxes show the value as their text.
	 */
	public void LVSetSelection(String sValue) {
		
		if(currSelectedView instanceof Spinner)
		{
			Spinner currSpin = (Spinner) currSelectedView;
			@SuppressWarnings("unchecked")
			ArrayAdapter<String> spinnerArrayAdapter = (ArrayAdapter<String>) currSpin.getAdapter();
			int ind = spinnerArrayAdapter.getPosition(sValue);
			currSpin.setTag(R.id.LIST_VIEW_DROP_DOWN_SPINNER_POS, ind);
			currSpin.setSelection(ind);
		}
		else if(currSelectedView instanceof LJComboBox)
		{
			LJComboBox oView = (LJComboBox) currSelectedView;
			@SuppressWarnings("unchecked")
			LJComboBoxAdapter<String> adapter = (LJComboBoxAdapter<String>) oView.getAdapter();

			int ind = adapter.getPosition(sValue);
			
			oView.setTag(R.id.LIST_VIEW_DROP_DOWN_SPINNER_POS, ind);
			// The combo box shows the value as its text, as setColumnString sets it
			oView.setText(sValue);
		}
	}
	
	/**
	 * Empties the list of the drop-down or combo box last touched, typically before native code
	 * adds fresh items.
	 */
	public void LVClearDropDown() {
		bLVListenersEnabled = false;
		if(currSelectedView instanceof Spinner)
		{
			Spinner currSpin = (Spinner) currSelectedView;
			@SuppressWarnings("unchecked")
			ArrayAdapter<String> spinnerArrayAdapter = (ArrayAdapter<String>) currSpin.getAdapter();
			spinnerArrayAdapter.clear();
		}
		else if(currSelectedView instanceof LJComboBox)
		{
			LJComboBox oView = (LJComboBox) currSelectedView;
			@SuppressWarnings("unchecked")
			LJComboBoxAdapter<String> adapter = (LJComboBoxAdapter<String>) oView.getAdapter();
			adapter.clear();
		}
		bLVListenersEnabled = true;
	}
	
	
	/*Native Call Back */
	
	public native void nativeOnSelectChanged(long windowHandle, int command, int row);
	/**
	 * Called by setCheck with iCheckChangedCommand and by handleButtonClick with a button's
	 * command.
	 */
	public native void nativeOnCheckedChanged(long windowHandle, int command, int row);
}
