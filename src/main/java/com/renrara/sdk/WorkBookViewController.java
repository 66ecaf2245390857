/*
 * Spreadsheet controller combining the common and page-navigation contracts with sheet-level
 * operations. It can list sheet names, switch sheets by index, scroll by offsets, return the
 * selected text and accept a copy listener.
 */
package com.renrara.sdk;

import android.graphics.Rect;

import java.util.ArrayList;

import javax.annotation.Nullable;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMemberNames
@KeepPublicClassMembers
public interface WorkBookViewController extends DocumentViewController, PageViewController {
	
	/**
	 * 获取工作簿中所有sheet的名字
	 */
	ArrayList<String> getSheetsName();
	
	/**
	 * 用来滚动此视图
	 * @param dx 水平方向滚动的累加偏移量
	 * @param dy 垂直方向滚动的累加偏移量
	 */
	void scrollBy(int dx, int dy);
	
	/**
	 * 设置内部拷贝监听器
	 */
	@Nullable
	public InternalCopyListener setInternalCopyListener(@Nullable InternalCopyListener listener);
	
	
	void changeSheet(int index);

	String getSelectionText();
	
	/**
	 * Takes a sheet-level index, an id and a Rect describing the print cut. How they are applied
	 * is left to the implementing controller.
	 */
	public void setPrintCut(int index, int id, Rect cut);
}
