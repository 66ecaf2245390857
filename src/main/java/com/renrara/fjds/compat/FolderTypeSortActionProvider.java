/*
 * Supplies a submenu with only three sort choices (name, size, time) under folder_type_sort_group.
 * It has no type option, unlike the other two sort providers.
 */
package com.renrara.fjds.compat;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.SubMenu;
import android.view.View;

import com.renrara.fjds.R;

public class FolderTypeSortActionProvider extends ActionProvider {

	public FolderTypeSortActionProvider(Context context) {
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
		// This runs on each opening of the submenu, so the clear keeps the three items from being
		// added again.
		subMenu.clear();
		// Shared item ids with the other sort menus; the group id is what sets this one apart.
		subMenu.add(R.id.folder_type_sort_group, R.id.folder_sort_order_name, 0, R.string.content_list_order_by_name);
		subMenu.add(R.id.folder_type_sort_group, R.id.folder_sort_order_size, 0, R.string.content_list_order_by_size);
		subMenu.add(R.id.folder_type_sort_group, R.id.folder_sort_order_time, 0, R.string.content_list_order_by_time);
	}
	

}
