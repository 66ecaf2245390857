/*
 * Supplies a submenu of four sort choices (name, size, time, type) under folder_mail_sort_group.
 * It has no custom action view, so the framework shows a plain item and fills its submenu through
 * onPrepareSubMenu.
 */
package com.renrara.fjds.compat;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.SubMenu;
import android.view.View;

import com.renrara.fjds.R;

public class FolderMailSortActionProvider extends ActionProvider {

	public FolderMailSortActionProvider(Context context) {
		super(context);
	}

	@Override
	public View onCreateActionView() {
		return null;
	}

	@Override  
    public boolean hasSubMenu() {  
        return true;  
    }  
	
	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		// The framework calls this each time the submenu opens, so without the clear the four
		// items would be added again on every open.
		subMenu.clear();
		// Every item has order 0, so they show in insertion order; the group id lets a click
		// handler tell this menu apart from the other sort menus.
		subMenu.add(R.id.folder_mail_sort_group, R.id.folder_sort_order_name, 0, R.string.content_list_order_by_name);
		subMenu.add(R.id.folder_mail_sort_group, R.id.folder_sort_order_size, 0, R.string.content_list_order_by_size);
		subMenu.add(R.id.folder_mail_sort_group, R.id.folder_sort_order_time, 0, R.string.content_list_order_by_time);
		subMenu.add(R.id.folder_mail_sort_group, R.id.folder_sort_order_type, 0, R.string.content_list_order_by_type);
	}
	

}
