/*
 * Single-method contract to turn a document view's response to user touch on or off, extended by
 * PDFController and PresentationController.
 */
package com.renrara.sdk;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMemberNames
@KeepPublicClassMembers
public interface TouchEventController {
	/**
	 * 设置文档View对象是否响应滑动和点击等用户事件
	 * @param enable <code>true</code>：对用户事件作出反应，<code>
	 *               false</code>：停止响应用户事件 
	 */
	void enableTouchEvent(boolean enable);
}
