/*
 * Carries one user's contact details as eight independent strings, with a getter and setter for
 * each and no checks or derived values. It can be built all at once with the full constructor, or
 * built empty and filled field by field through the setters.
 */
package com.dorbeza.srmApp.utility.define;

public class UserItem {
    private String strUserId;
    private String strUserName;
    private String strOfficeTel;
    private String strMobilePhone;
    private String strTelephone;
    private String strPhoto;
    private String strDeptName;
    private String strUserAlias;

    /**
     * Leaves every field null; callers fill only the values they have through the setters, and
     * getters return null for the rest.
     */
    public UserItem() {

    }

    /**
     * All eight parameters are strings and are stored in the order given with no null checks, so
     * passing two values in the wrong position still compiles and silently stores each under the
     * wrong field.
     */
    public UserItem(String strUserId,String strUserName,String strOfficeTel,String strMobilePhone,String strTelephone,String strPhoto,String strDeptName,String strUserAlias) {
        this.strUserId = strUserId;
        this.strUserName = strUserName;
        this.strOfficeTel = strOfficeTel;
        this.strMobilePhone = strMobilePhone;
        this.strTelephone = strTelephone;
        this.strPhoto = strPhoto;
        this.strDeptName = strDeptName;
        this.strUserAlias = strUserAlias;
    }

    public String getStrUserId() {
        return strUserId;
    }

    public void setStrUserId(String strUserId) {
        this.strUserId = strUserId;
    }

    public String getStrUserName() {
        return strUserName;
    }

    public void setStrUserName(String strUserName) {
        this.strUserName = strUserName;
    }

    public String getStrOfficeTel() {
        return strOfficeTel;
    }

    public void setStrOfficeTel(String strOfficeTel) {
        this.strOfficeTel = strOfficeTel;
    }

    public String getStrMobilePhone() {
        return strMobilePhone;
    }

    public void setStrMobilePhone(String strMobilePhone) {
        this.strMobilePhone = strMobilePhone;
    }

    public String getStrTelephone() {
        return strTelephone;
    }

    public void setStrTelephone(String strTelephone) {
        this.strTelephone = strTelephone;
    }

    public String getStrPhoto() {
        return strPhoto;
    }

    public void setStrPhoto(String strPhoto) {
        this.strPhoto = strPhoto;
    }

    public String getStrDeptName() {
        return strDeptName;
    }

    public void setStrDeptName(String strDeptName) {
        this.strDeptName = strDeptName;
    }

    public String getStrUserAlias() {
        return strUserAlias;
    }

    public void setStrUserAlias(String strUserAlias) {
        this.strUserAlias = strUserAlias;
    }
}
