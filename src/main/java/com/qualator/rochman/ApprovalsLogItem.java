/*
 * Holds one approval log entry as six strings stored as given. The adapter renders message as HTML
 * and treats an empty file name as no attachment, and it calls equals on file, so file must not be
 * null.
 */
package com.qualator.rochman;

public class ApprovalsLogItem {

    String numbering,author,date,state,message,file;

    public ApprovalsLogItem(String numbering, String author, String date, String state,String message,String file) {

        this.numbering=numbering;
        this.author=author;
        this.date=date;
        this.state=state;
        this.message = message;
        this.file = file;

    }

    public String getFileLogs() {
        return file;
    }

    public String getNumberingLogs() {
        return numbering;
    }

    public String getAuthorLogs() {
        return author;
    }

    public String getDateLogs() {
        return date;
    }

    public String getStateLogs() {
        return state;
    }

    public String getMessageLogs() {
        return message;
    }
}
