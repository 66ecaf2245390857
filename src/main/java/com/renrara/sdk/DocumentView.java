/*
 * This is the type every DocumentViewFactory method returns. The PDF, PPT and Word implementations
 * each pair a View with a controller that they build in their constructors.
 */
package com.renrara.sdk;

import android.view.View;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMemberNames
@KeepPublicClassMembers
public interface DocumentView {
	/**
	 * 返回对应的控制类
	 */
	public DocumentViewController getController();
	
	/**
	 * 返回当前view对象，可以用来添加到你自己的layout中
	 */
	public View asView();
	
	/**
	 * 调用该函数来释放用于显示文档的view中不再需要的资源
	 */
	public void destroy();
}
