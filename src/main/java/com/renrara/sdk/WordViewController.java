/*
 * Word controller that extends the common document contract with editing features: revision
 * display, dirty tracking and saving, text and selection access, undo and redo, bookmarks and
 * character styling. The copy, selection and document-change listener setters each take a nullable
 * listener and return a nullable one. Save progress and outcome arrive through the nested
 * SaveListener.
 */
package com.renrara.sdk;

import java.util.List;

import javax.annotation.Nullable;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMemberNames
@KeepPublicClassMembers
public interface WordViewController extends DocumentViewController {
    /**
     * Callbacks passed to save: integer progress updates, then an error with its message and
     * cause, completion, or cancellation.
     */
    @Keep
    @KeepPublicClassMemberNames
    @KeepPublicClassMembers
    public interface SaveListener {
        void onSaveProgressChanged(int progress);
        void onSaveError(String message, Throwable exception);
        void onSaveFinished();
        void onSaveCancelled();
    }

    /**
     * The three revision display states that setRevisingStyle accepts, with names kept as they
     * stand.
     */
    @Keep
    @KeepPublicClassMemberNames
    @KeepPublicClassMembers
    public enum RevisingStyle {
        FinalStat, OriginalStat, OriginalShowReviStat;
    }

    /**
     * A plain holder passed to setSpanStyle and returned from getSpanStyle. All its fields are
     * boxed Boolean or Integer, so each one can be null as well as hold a value.
     */
    @Keep
    @KeepPublicClassMemberNames
    @KeepPublicClassMembers
    public final static class SpanStyle {
        public Boolean bold;
        public Boolean italic;
        public Boolean strikethrough;
        public Boolean underline;
        public Integer fontSize;
        public Integer textColor;
    }

    /**
     * 设置修订状态
     * @param style 修订状态
     */
    void setRevisingStyle(RevisingStyle style);

    /**
     * 获取该文档是否曾经被修改过（不管是否已经保存）
     * @return 如果该文档曾经被修改过，返回<code>true</code>，否则返回<code>false</code>
     * @throws UnsupportedOperationException 此文档不支持修订
     */
    boolean isDocumentDirty() throws UnsupportedOperationException;

    /**
     * 保存文档
     * @param saveListener 保存监听，用于显示保存进度，出错处理，取消订阅等
     * @throws UnsupportedOperationException 此文档不支持修订
     */
    void save(SaveListener saveListener) throws UnsupportedOperationException;

    /**
     * 设置内部拷贝监听器
     */
    @Nullable
    InternalCopyListener setInternalCopyListener(@Nullable InternalCopyListener listener);
    
    /**
     * 获取纯文本文本
     */
    String getPlainText(int start, int end);

    /**
     * 设置选区
     */
    boolean setSelection(int start, int end);

    /**
     * 获取选区开始位置
     */
    int getSelectionStart();

    /**
     * 获取选区结束位置
     */
    int getSelectionEnd();

    /**
     * 设置选区监听器
     */
    @Nullable
    SelectionListener setSelectionListener(@Nullable SelectionListener listener);

    /**
     * 设置文档修改监听器
     */
    @Nullable
    DocumentChangeListener setDocumentChangeListener(@Nullable DocumentChangeListener listener);

    /**
     * 撤销
     */
    boolean undo();

    /**
     * 返回是否可以撤销操作
     */
    boolean canUndo();

    /**
     * 重做
     */
    boolean redo();

    /**
     * 返回是否可以重做操作
     */
    boolean canRedo();


    /**
     * 获取文档的书签列表
     */
    List<String> listBookmarks();

    /**
     * 跳转到书签处
     */
    void goToBookmark(String name);

    /**
     * 设置文档样式
     */
    public void setSpanStyle(int start, int end, SpanStyle style) throws UnsupportedOperationException;

    /**
     * 返回当前选区的文档样式
     */
    public SpanStyle getSpanStyle(int start, int end);
}
