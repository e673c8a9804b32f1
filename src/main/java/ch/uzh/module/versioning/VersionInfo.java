/*
 * Holds one entry of a page's history: a name, a date, the user, an id and an optional comment
 * that stays null with the four-argument constructor. toString returns the name, and
 * VersionSelectorView passes value.toString() to PageHistory.setCurrentVersion. So the name is the
 * value stored as a page's current version.
 */
package ch.uzh.module.versioning;

import java.util.Date;

public class VersionInfo {
    private String name;
    private Date date;
    private String user;
    private String comment;
    private String id;
    
    public VersionInfo(String name, Date date, String user, String id) {
        this.name = name;
        this.date = date;
        this.user = user;
        this.id = id;
    }

    public VersionInfo(String name, Date date, String user, String id, String comment) {
        this(name, date, user, id);
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date aDate) {
        date = aDate;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String aUser) {
        user = aUser;
    }
    
    public String getComment() {
        return comment;
    }

    public void setComment(String aComment) {
        comment = aComment;
    }
    
    public String getId() {
        return id;
    }

    public void setVersionID(String aId) {
        id = aId;
    }

    @Override
    public String toString() {
        return name;
    }

}
