/*
 * Holds five user strings, an id, a name and three other codes, in a plain mutable object that can
 * be filled once through the constructor and changed later through its setters.
 */
package com.dorbeza.srmApp.utility.define;

public class UserChangeItem {
    private String strUserEmpid;
    private String strUserBi;
    private String strUserBu;
    private String strUserLob;
    private String strUserName;

    /**
     * Each non-null argument is stored through its setter. A null one is skipped, so that field
     * keeps Java's default of null and the getter returns null for it.
     */
    public UserChangeItem(String strEmpid, String strBi, String strBu, String strLob, String strName) {
        if (strEmpid != null) {
            this.setStrUserEmpid(strEmpid);
        }

        if (strBi != null) {
            this.setStrUserBi(strBi);
        }

        if (strBu != null) {
            this.setStrUserBu(strBu);
        }

        if (strLob != null) {
            this.setStrUserLob(strLob);
        }

        if (strName != null) {
            this.setStrUserName(strName);
        }

    }

    public String getStrUserEmpid() {
        return strUserEmpid;
    }

    public void setStrUserEmpid(String strUserEmpid) {
        this.strUserEmpid = strUserEmpid;
    }

    public String getStrUserBi() {
        return strUserBi;
    }

    public void setStrUserBi(String strUserBi) {
        this.strUserBi = strUserBi;
    }

    public String getStrUserBu() {
        return strUserBu;
    }

    public void setStrUserBu(String strUserBu) {
        this.strUserBu = strUserBu;
    }

    public String getStrUserLob() {
        return strUserLob;
    }

    public void setStrUserLob(String strUserLob) {
        this.strUserLob = strUserLob;
    }

    public String getStrUserName() {
        return strUserName;
    }

    public void setStrUserName(String strUserName) {
        this.strUserName = strUserName;
    }
}
