/*
 * Keeps an in-memory index of files grouped by document type, with one list each for Word,
 * Spreadsheet, Presentation, PDF and Txt, and a fallback list of raw entries for any other type.
 * add and addAll route each entry by the docType it carries, while deleteFile routes by the type
 * FileUtil derives from the file name. getAll and getCount read the same lists. Every public
 * method is synchronized on the instance, so the six lists are only touched under that one lock.
 */
package com.renrara.fjds.dao;

import com.renrara.fjds.FileWrapper;
import com.renrara.fjds.office.DocumentFileType;
import com.renrara.fjds.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DocTypeManager {
    private List<FileWrapper> word;
    private List<FileWrapper> spreadsheet;
    private List<FileWrapper> presentation;
    private List<FileWrapper> pdf;
    private List<FileWrapper> txt;
    /**
     * Holds whole entries rather than wrappers so that each one keeps its docType; getAll and
     * getCount filter this list by that docType, because every type outside the five known ones
     * shares it.
     */
    private List<DocTypeEntry> unknows;

    DocTypeManager(DBOpenHelper dbHelper) {
        word = new ArrayList<FileWrapper>();
        spreadsheet = new ArrayList<FileWrapper>();
        presentation = new ArrayList<FileWrapper>();
        pdf = new ArrayList<FileWrapper>();
        txt = new ArrayList<FileWrapper>();
        unknows = new ArrayList<DocTypeEntry>();
    }

    /**
     * 删除一个文件信息
     *
     * @param file 被删除的文件
     * @return true 成功删除，false 未找到该文件信息。
     */
    public synchronized boolean deleteFile(FileWrapper file) {
        // The list is picked from the file name through FileUtil, not from a stored type, and
        // removal relies on FileWrapper equality; false means nothing in the chosen list matched.
        switch (FileUtil.getDocumentType(file.getName())) {
            case Word:
                return word.remove(file);
            case Spreadsheet:
                return spreadsheet.remove(file);
            case Presentation:
                return presentation.remove(file);
            case PDF:
                return pdf.remove(file);
            case Txt:
                return txt.remove(file);
            default:
                // Unknown entries hold plain File objects, so each is wrapped before comparing.
                // Removing inside the for-each works only because the method returns straight
                // after, before the iterator advances again.
                for (DocTypeEntry f : unknows) {
                    if (FileWrapper.create(f.file).equals(file)) {
                        unknows.remove(f);
                        return true;
                    }
                }
                return false;
        }
    }

    /**
     * 清空类型管理器中的所有数据
     */
    public synchronized void clear() {
        word.clear();
        spreadsheet.clear();
        presentation.clear();
        pdf.clear();
        txt.clear();
        unknows.clear();
    }

    /**
     * 添加一个文件信息
     */
    public synchronized void add(DocTypeEntry entry) {
        // Known types are stored as wrappers of the absolute path, so later equality checks
        // compare against absolute files; the unknown branch keeps the entry unchanged, with its
        // File as given.
        File absFile = entry.file.getAbsoluteFile();
        switch (entry.docType) {
            case Word:
                word.add(FileWrapper.create(absFile));
                break;
            case Spreadsheet:
                spreadsheet.add(FileWrapper.create(absFile));
                break;
            case Presentation:
                presentation.add(FileWrapper.create(absFile));
                break;
            case PDF:
                pdf.add(FileWrapper.create(absFile));
                break;
            case Txt:
                txt.add(FileWrapper.create(absFile));
                break;
            default:
                unknows.add(entry);
                break;
        }
    }

    /**
     * Each add call re-enters the monitor this method already holds, which Java allows, so the
     * whole batch goes in without another thread interleaving.
     */
    public synchronized void addAll(Collection<? extends DocTypeEntry> collection) {
        for (DocTypeEntry e : collection) {
            add(e);
        }
    }

    /**
     * 获取指定类型下已经加入的所有文件信息
     */
    public synchronized void getAll(DocumentFileType docType, List<FileWrapper> appendTo) {
        // Appends rather than replaces, so a caller can gather several types into one list; for
        // the known types the same wrapper objects are added, not new ones.
        switch (docType) {
            case Word:
                appendTo.addAll(word);
                break;
            case Spreadsheet:
                appendTo.addAll(spreadsheet);
                break;
            case Presentation:
                appendTo.addAll(presentation);
                break;
            case PDF:
                appendTo.addAll(pdf);
                break;
            case Txt:
                appendTo.addAll(txt);
                break;
            default:
                // Other types get fresh wrappers built from the stored File on every call.
                for (DocTypeEntry e : unknows) {
                    if (e.docType == docType) {
                        appendTo.add(FileWrapper.create(e.file));
                    }
                }
        }
    }

    public synchronized int getCount(DocumentFileType docType) {
        switch (docType) {
            case Word:
                return word.size();
            case Spreadsheet:
                return spreadsheet.size();
            case Presentation:
                return presentation.size();
            case PDF:
                return pdf.size();
            case Txt:
                return txt.size();
            default:
                // Counts only entries of the requested type: with three unknown entries, two of
                // which carry this docType, the result is 2.
                int counter = 0;
                for (DocTypeEntry e : unknows) {
                    if (e.docType == docType) {
                        counter++;
                    }
                }
                return counter;
        }
    }
}
