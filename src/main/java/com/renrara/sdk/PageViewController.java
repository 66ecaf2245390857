/*
 * Page navigation contract shared by the PDF, presentation and workbook controllers: jump to a
 * page, step forward or back, and query the current page and the page count.
 */
package com.renrara.sdk;

import javax.annotation.Nullable;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMemberNames
@KeepPublicClassMembers
public interface PageViewController {

    @Nullable
    public PageChangedListener setPageChangedListener(@Nullable PageChangedListener listener);

	public boolean gotoPage(int index);

	public boolean nextPage();

	public boolean prevPage();

	public int getCurrentPage();

	public int getPageCount();

    @Keep
    @KeepPublicClassMemberNames
    @KeepPublicClassMembers
    public interface PageChangedListener {
        /**
         * Declared to throw Exception, so any code that invokes this listener must handle checked
         * exceptions.
         */
        public void onPageChanged(int index) throws Exception;
    }
}
