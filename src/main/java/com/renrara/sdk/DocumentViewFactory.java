/*
 * Builds format-specific DocumentView instances without linking to their classes at compile time.
 * A static initializer looks up each implementation class by name once, leaving its slot null if
 * the class is not in the build. Each public factory method passes its slot to createView, which
 * calls the (Context, AttributeSet) constructor reflectively with null attributes. So a viewer
 * whose class is absent yields null instead of failing, while a failure inside a constructor
 * surfaces as a RuntimeException.
 */
package com.renrara.sdk;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.InvocationTargetException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

/**
 * The ProGuard keep annotations preserve this class and its public member names through shrinking,
 * so callers can rely on them.
 */
@Keep
@KeepPublicClassMemberNames
@KeepPublicClassMembers
public abstract class DocumentViewFactory {
	
	/**
	 * Null when the named class could not be loaded. It is assigned only in the static initializer
	 * and only read after that, which holds for all four slots.
	 */
	@Nullable
	private static Class<?> wordViewClass;
	@Nullable
	private static Class<?> spreadsheetViewClass;
	@Nullable
	private static Class<?> presentationViewClass;
    @Nullable
    private static Class<?> pdfViewClass;
	
	static {
		try {
            wordViewClass = Class.forName("com.renrara.office.word.DocumentViewDelegate");
		} catch (ClassNotFoundException e) {
			wordViewClass = null;
		}
		try {
            spreadsheetViewClass = Class.forName("com.lanrobex.sdk.view.excel.view.TableView");
		} catch (ClassNotFoundException e) {
			spreadsheetViewClass = null;
		}
		try {
            presentationViewClass = Class.forName("com.renrara.office.powerpoint.extension.impl.PPTDocumentView");
		} catch (ClassNotFoundException e) {
			presentationViewClass = null;
		}
        try {
            pdfViewClass = Class.forName("com.renrara.office.pdf.PDFDocumentView");
        } catch (ClassNotFoundException e) {
            pdfViewClass = null;
        }
	}
	
	/**
	 * The private constructor stops instantiation and subclassing, so all access goes through the
	 * static methods.
	 */
	private DocumentViewFactory() {}

	/**
	 * 创建Word文档显示view
	 * @param context 创建view使用的Context
	 * @return 用于显示Word文档的view
	 */
	public static DocumentView newWordView(Context context) {
		return createView(context, wordViewClass);
	}
	
	/**
	 * 创建Excel文档显示view
	 * @param context 创建view使用的Context
	 * @return 用于显示电子表格的view
	 */
	public static DocumentView newSpreadsheetView(Context context) {
		return createView(context, spreadsheetViewClass);
	}
	
	/**
	 * 创建Excel文档显示view
	 * @param context 创建view使用的Context
	 * @return 用于显示电子表格的view
	 */
	public static DocumentView newExcelView(Context context) {
		// Same result as newSpreadsheetView.
		return newSpreadsheetView(context);
	}
	
	/**
	 * 创建演示文稿（PPT）显示view
	 * @param context 创建view使用的Context
	 * @return 用于显示PPT文档的view
	 */
	public static DocumentView newPresentationView(Context context) {
		return createView(context, presentationViewClass);
	}
	
	/**
	 * 创建演示文稿（PPT）显示view
	 * @param context 创建view使用的Context
	 * @return 用于显示PPT文档的view
	 */
	public static DocumentView newPPTView(Context context) {
		// Same result as newPresentationView.
		return newPresentationView(context);
	}

    /**
     * 创建PDF文档显示view
     * @param context 创建view使用的Context
     * @return 用于显示PDF文档的view
     */
    public static DocumentView newPDFView(Context context) {
        return createView(context, pdfViewClass);
    }

	/**
	 * Returns null when viewClass is null. An InvocationTargetException is unwrapped so the
	 * RuntimeException carries what the constructor itself threw. Any other failure inside the
	 * try, such as a missing public constructor or a class that is not a DocumentView, is wrapped
	 * unchanged.
	 */
	private static DocumentView createView(@Nonnull Context context, @Nullable Class<?> viewClass) {
		DocumentView view = null;
		if(viewClass != null) {
			try {
				view = (DocumentView) viewClass.getConstructor(Context.class, AttributeSet.class).newInstance(context, null);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getTargetException());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return view;
	}
}
