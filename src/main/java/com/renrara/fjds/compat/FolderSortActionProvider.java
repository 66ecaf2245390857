/*
 * Supplies a submenu of four sort choices (name, size, time, type) under folder_sort_group. With
 * no custom action view and hasSubMenu true, the framework shows a plain item and fills its
 * submenu through onPrepareSubMenu.
 */
package com.renrara.fjds.compat;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.SubMenu;
import android.view.View;

import com.renrara.fjds.R;

public class FolderSortActionProvider extends ActionProvider {

	public FolderSortActionProvider(Context context) {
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
		// Cleared first because this runs on every opening of the submenu; otherwise the items
		// would pile up.
		subMenu.clear();
		// The same item ids as the other sort menus; only folder_sort_group marks where a click
		// came from.
		subMenu.add(R.id.folder_sort_group, R.id.folder_sort_order_name, 0, R.string.content_list_order_by_name);
		subMenu.add(R.id.folder_sort_group, R.id.folder_sort_order_size, 0, R.string.content_list_order_by_size);
		subMenu.add(R.id.folder_sort_group, R.id.folder_sort_order_time, 0, R.string.content_list_order_by_time);
		subMenu.add(R.id.folder_sort_group, R.id.folder_sort_order_type, 0, R.string.content_list_order_by_type);
	}
	

}
