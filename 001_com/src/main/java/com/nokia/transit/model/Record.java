/*
 * Holds four strings (code, title, kind and note), all null until set. There is no equals
 * override, so RecordSet's duplicate check compares identity, and two Records with the same fields
 * are both kept.
 */
package com.nokia.transit.model;

public final class Record {
    private String code;
    private String title;
    private String kind;
    private String note;

    public final String getCode() {
        return this.code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getKind() {
        return this.kind;
    }

    public final void setKind(String kind) {
        this.kind = kind;
    }

    public final String getNote() {
        return this.note;
    }

    public final void setNote(String note) {
        this.note = note;
    }
}
