/*
 * Holds one message record as plain data: version, message, record and language ids, an optional
 * date window, a link and a path. Each value is exposed both as a public field and through a
 * getter/setter pair. Nothing is validated, and the date setters store the given Date reference as
 * is.
 */
package skf.catalogue;

import java.util.Date;

public class WebServiceData {
    public int VersionId;
    public int MessageId;
    public int RecordId;
    public Date StartDate;
    public Date EndDate;
    public String Link;
    public int LanguageId;
    public String Path;

    public int getVersionId() {
        return VersionId;
    }

    public void setVersionId(int versionId) {
        VersionId = versionId;
    }

    public int getMessageId() {
        return MessageId;
    }

    public void setMessageId(int messageId) {
        MessageId = messageId;
    }

    public int getRecordId() {
        return RecordId;
    }

    public void setRecordId(int recordId) {
        RecordId = recordId;
    }

    public Date getStartDate() {
        return StartDate;
    }

    public void setStartDate(Date startDate) {
        StartDate = startDate;
    }

    public Date getEndDate() {
        return EndDate;
    }

    public void setEndDate(Date endDate) {
        EndDate = endDate;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }

    public int getLanguageId() {
        return LanguageId;
    }

    public void setLanguageId(int languageId) {
        LanguageId = languageId;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }
}
