/*
 * Keeps a record of downloaded files and decides, from a URL or file name, what type a file is and
 * which folder under the app's external files directory it belongs in. One shared instance holds
 * the Context, a SQLite helper and an in-memory list of records that mirrors the database;
 * setContextForSQLite loads that list, refreshArDownloadMessageItems adds new records to both, and
 * getArSearchItem and deleteDownloadMessageItems work on it. The type checks do not return the
 * folder and type only; they write them into fields (strFileFolder, strFileType, m_strFileName)
 * that later calls such as checkFile, CheckFolder, getType and DeleteTag read. So the order of
 * calls matters: a type or tag check must run before the folder-based calls for the same URL.
 */
package com.dorbeza.srmApp.utility.service;

import android.content.Context;
import android.util.Log;

import com.dorbeza.srmApp.utility.define.DownloadMessageItem;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DownloadManager
 * 處理一些與Download相關的事情
 * 因為要回顧下載檔案的列表，所以利用SQLite
 *
 */
public class DownloadManager {

    /**
     * Static, so the mode set by setSearchState holds for every later getArSearchItem call until
     * changed.
     */
    private static int Search_State;
    public static final int Search_All = 0;
    public static final int Search_Name = 1;
    public static final int Search_Folder = 2;
    public static final int Search_Type = 3;
    public static final int Search_Date = 4;
    public static final int Search_Time = 5;
    public static final int SearchImg = 6;
    public static final int SearchDoc = 7;
    /**
     * The three modes in the order All, images, documents.
     */
    public static final int state[] = {Search_All,SearchImg,SearchDoc};

    private Context m_context;
    private static DownloadManager m_instance = null;
    /**
     * Tried in this order by hasDownloadTag; each tag picks the folder by whether it contains
     * "Doc" or "Img".
     */
    private String[] strUrlTag = {"dorbezaActionDoc","dorbezaActionImg"};
    private String strUrlTextTag = "dorbezaActionLink";
    private String[] strUrlAction = {"dorbezaAction="};
    /**
     * Null until the first setContextForSQLite call; refreshArDownloadMessageItems checks for
     * that, while deleteDatabase and deleteDownloadMessageItems use it directly.
     */
    private DownloadSQLiteOpenHelper m_sqliteDownload;
    private ArrayList<DownloadMessageItem> m_arDownloadMessageItems = new ArrayList<DownloadMessageItem>();	// 此變數用來存放下載資料的結構，目的就是要用於搜尋下載過的檔案所用
    /**
     * Written by checkFile(String), hasExtensionFileName and checkExtensionFileName(String); read
     * by checkFile() and getFileName, so it always refers to the last URL or name checked.
     */
    private String m_strFileName;
    private String strFileType;
    /**
     * Subfolder name under getExternalFilesDir(null), set by the type and tag checks; null until
     * first set, "" for unsupported types and text links.
     */
    private String strFileFolder;
    private int m_iDownloadCount = 0;	// 目前下載的檔案數量
    private boolean IsFileExist = false;  	// False: 此檔案尚未存在於某目錄(檔案已刪除、尚未下載)、True:此檔案已存在於某目錄(尚未刪除且已下載完畢)
    private List<Boolean> listCheckBox;
    /**
     * Used by both checkExtensionFileName overloads; the image list is also used by bIsIMG and
     * bCanBeOpen.
     */
    final String[] strDocExtensionFileNames = {"pdf","doc","docx","xls","xlsx","ppt","pptx","7z","zip","rar"};
    final String[] strVideoExtensionFileNames = {"mp3","mp2","wav","mid","midi","mp4","mpg4","3gp"};
    final String[] strImgExtensionFileNames = {"jpg","jpeg","gif","png","pnz","bmp"};


    /**
     * Private so that getInstance is the only way to get an object.
     */
    private DownloadManager() {

    }

    /**
     * Sets the Context only; unlike setContextForSQLite it neither opens the database nor reloads
     * the list.
     */
    public void setContext(Context context){
        m_context = context;
    }

    /**
     * Created on the first call; every later call returns the same object, so all callers share
     * its fields.
     */
    public static DownloadManager getInstance() {
        if (m_instance == null) {
            m_instance = new DownloadManager();
        }
        return m_instance;
    }

    public List<Boolean> getCheckBoxList() {
        return listCheckBox;
    }

    public void setCheckBoxList(List<Boolean> listCheckBox) {
        this.listCheckBox = listCheckBox;
    }

    /**
     * Call this before refreshing, deleting or searching: the first call creates the helper, later
     * calls reopen its database, and either way the in-memory list is replaced by what the
     * database holds.
     */
    public void setContextForSQLite(Context context) {
        m_context = context;
        if (m_sqliteDownload == null) {
            m_sqliteDownload = new DownloadSQLiteOpenHelper(m_context);
        }else {
            m_sqliteDownload.openDatabase();
        }
        initDownloadMessageItems();
    }


    private void initDownloadMessageItems() {
        // The list is replaced, not merged, so in-memory entries are only kept if they are in the
        // database.
        m_arDownloadMessageItems = m_sqliteDownload.selectDownloadMessageItem();
        setDownloadCount();
    }

    private void setDownloadCount() {
        m_iDownloadCount = m_arDownloadMessageItems.size();
    }

    public void closeSQLite(){
        if (m_sqliteDownload != null) {
            m_sqliteDownload.close();
        }
    }

    /**
     * 取得目前檔案的下載數量
     * @return 目前檔案的下載數量
     */
    public int getDownloadCount() {
        // Recounted from the list on each call, so the value tracks any changes made to the list
        // since the last count.
        setDownloadCount();
        return m_iDownloadCount;
    }

    /**
     * 刪除所有資料並刪除資料庫檔
     */
    public void deleteDatabase() {
        // Only the database is affected; the in-memory list and count keep their entries until the
        // next setContextForSQLite.
        m_sqliteDownload.deleteDatabase();
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it show up in searches and
     * counts.
     */
    public ArrayList<DownloadMessageItem> getArDownloadMessageItems() {
        return m_arDownloadMessageItems;
    }

    /**
     * 由來源得到的ArlList資訊是否有存在SQLite，沒存在新增至SQLite並回傳ArrayList結構資訊給搜尋利用
     *
     * @param downloadMessageItems 從收到的傳送清單得到的ArrayList資訊
     */
    public void refreshArDownloadMessageItems(ArrayList<DownloadMessageItem> downloadMessageItems) {
        // Does nothing when no database has been opened yet or it has been closed, so incoming
        // items are then dropped.
        if(m_sqliteDownload != null ){
            if( m_sqliteDownload.bIsOpen() ) {
                addArDownloadMessageItems(downloadMessageItems);

                setDownloadCount();
            }
        }
    }
    /**
     * 判斷相同MessageID及FileName是否不存在，如果存在就回傳ArrayList結構資訊給搜尋利用
     *
     * @param downloadMessageItems
     */
    private void addArDownloadMessageItems(ArrayList<DownloadMessageItem> downloadMessageItems) {
        // Collects only the records not yet known; each is also inserted into SQLite as soon as it
        // is found to be new.
        ArrayList<DownloadMessageItem> newDownloadMessageItems = new ArrayList<DownloadMessageItem>();
        int i, j;
        // With records already present, each incoming item is compared against the records that
        // existed before this call, since new ones are only added after both loops.
        if (m_arDownloadMessageItems.size() > 0) {
            for (i = 0; i < downloadMessageItems.size(); i++ ) {
                for (j = 0; j < m_arDownloadMessageItems.size(); j++) {
                    // A record counts as known only when both message id and file name match; the
                    // same file name under another message id is new.
                    if (downloadMessageItems.get(i).m_strMessageId.equals(m_arDownloadMessageItems.get(j).m_strMessageId) &&
                            downloadMessageItems.get(i).m_strFileName.equals(m_arDownloadMessageItems.get(j).m_strFileName)) {
                        break;
                    }
                    // Reached only when no earlier record matched: with 3 known records, an item
                    // that matches none reaches j == 2 and is added, while one that matches record
                    // 2 breaks first.
                    if (j == (m_arDownloadMessageItems.size()-1)) {
                        newDownloadMessageItems.add(downloadMessageItems.get(i));
                        m_sqliteDownload.insertDownloadMessageItem(downloadMessageItems.get(i));
                    }
                }
            }
            // Prepended at index 0, so newly seen files come first while keeping their incoming
            // order.
            m_arDownloadMessageItems.addAll(0, newDownloadMessageItems);
        } else {
            // With an empty list every incoming item is inserted with no duplicate check.
            for (DownloadMessageItem downloadMessageItem : downloadMessageItems) {
                newDownloadMessageItems.add(downloadMessageItem);
                m_sqliteDownload.insertDownloadMessageItem(downloadMessageItem);
            }

            m_arDownloadMessageItems.addAll(newDownloadMessageItems);
        }
    }

    /**
     * 搜尋
     *
     * @param	str 所輸入搜尋的關鍵字
     * @return 依目前搜尋類型比對關鍵字後，找到的檔案於一個新的ArrayList
     */
    public ArrayList<DownloadMessageItem> getArSearchItem(String str) {
        // A new list is built, so the stored list is not changed by searching.
        ArrayList<DownloadMessageItem> arSearchedItems = new ArrayList<DownloadMessageItem>();
        Iterator<DownloadMessageItem> iterator = m_arDownloadMessageItems.iterator();

        while (iterator.hasNext()) {
            DownloadMessageItem downloadMessageItem = iterator.next();

            // The mode is read once per item from the shared state; a mode without a case adds
            // nothing.
            switch (getSearchState()) {
                case Search_All:
                    // Case-insensitive substring match on name or type; an empty keyword is
                    // contained in every string, so it returns all records.
                    if (downloadMessageItem.m_strFileName
                            .toUpperCase().contains(str.toUpperCase())	// 檔案名稱部份去做比對，模糊比對用contains()的方式
                            || downloadMessageItem.m_strFileType
                            .toUpperCase().contains(str.toUpperCase()))	// 檔案類型部份去做比對，模糊比對用contains()的方式
                        arSearchedItems.add(downloadMessageItem);	// 把關鍵字的資料加入到另一個ArrayList裡面等待使用
                    break;
                case Search_Name:
                    // Matches against the name with its extension removed, so searching "pdf" does
                    // not hit "a.pdf" in this mode.
                    if (getName(downloadMessageItem)
                            .toUpperCase().contains(str.toUpperCase()))	// 依照檔案名稱部份去做比對，模糊比對用contains()的方式
                        arSearchedItems.add(downloadMessageItem);	// 把關鍵字的資料加入到另一個ArrayList裡面等待使用
                    break;
                case Search_Folder:
                    if (getFolder(downloadMessageItem).toUpperCase()
                            .contains(str.toUpperCase()))	// 依照檔案目錄部份去做比對，模糊比對用contains()的方式
                        arSearchedItems.add(downloadMessageItem);	// 把關鍵字的資料加入到另一個ArrayList裡面等待使用
                    break;
                case Search_Type:
                    // Unlike the other modes, this comparison is case-sensitive: "PDF" does not
                    // match a stored "pdf".
                    if (downloadMessageItem.m_strFileType.contains(str) )
                        arSearchedItems.add(downloadMessageItem);
                    break;
                case SearchImg:
                    // Both conditions must hold: the folder must contain DorbezaImg (any case) and
                    // the name must contain the keyword.
                    if ((getFolder(downloadMessageItem).toUpperCase().contains("DORBEZAIMG")) &&
                            (downloadMessageItem.m_strFileName.toUpperCase().contains(str.toUpperCase())) )
                        arSearchedItems.add(downloadMessageItem);
                    break;
                case SearchDoc:
                    // Same as the image mode but for the DorbezaDoc folder.
                    if ((getFolder(downloadMessageItem).toUpperCase().contains("DORBEZADOC") )&&
                            (downloadMessageItem.m_strFileName.toUpperCase().contains(str.toUpperCase())) )
                        arSearchedItems.add(downloadMessageItem);
                    break;
            }
        }
        return arSearchedItems;	// 回傳這個找到的關鍵字資料想同的ArrayList
    }

    /**
     * 獲得檔案路徑的名稱
     *
     * @param item
     *            ArrayList裡面的物件資料
     * @return 檔案所在目錄名稱
     */
    public String getFolder(DownloadMessageItem item) {
        // Reads the folder stored in the record, not the strFileFolder field used by the
        // no-argument getFolder.
        return item.m_strFolder;
    }

    /**
     * 獲得檔案實際的名稱
     *
     * @param item
     *            ArrayList裡面的物件資料
     * @return 不含副檔名的檔案名稱
     */
    public String getName(DownloadMessageItem item) {
        // Cuts at the last dot, so "a.b.pdf" gives "a.b". A name with no dot is returned whole.
        int iDot = item.m_strFileName.lastIndexOf(".");
        return iDot < 0 ? item.m_strFileName : item.m_strFileName.substring(0, iDot);
    }

    /**
     * 刪除此檔案資料
     *
     * @param downloadMessageItem 此檔案所需要進行刪除的ArrayList資訊
     */
    public void deleteDownloadMessageItems(DownloadMessageItem downloadMessageItem) {
        // The record is found by message id alone, the first match in list order; the file name is
        // not compared.
        int i = 0;
        // The file path comes from the passed item, not from the matched record.
        File file = new File(downloadMessageItem.m_strFilePath);
        while (i < m_arDownloadMessageItems.size()
                && !downloadMessageItem.m_strMessageId
                .equals(m_arDownloadMessageItems.get(i).m_strMessageId))
            i++;

        if (i < m_arDownloadMessageItems.size()) {
            // The file and database row are removed only when a matching record exists; a failed
            // file delete is not reported.
            if (file.exists())
                file.delete();
            m_sqliteDownload.deleteDownloadMessageItem(downloadMessageItem);	// 刪除資料庫中的紀錄
            m_arDownloadMessageItems.remove(i);
        }
        // Recounted even when nothing was removed.
        setDownloadCount();
    }

    /**
     * 找到檔案的類型
     *
     * @param file
     *            此檔案的資訊物件
     * @return 此檔案的類型
     */
    public String getFileType(File file) {
        // Matches on absolute path; the stored type is an extension such as "pdf", which
        // getShareDataType turns into a MIME type.
        String strFilePath = file.getAbsolutePath();
        for (int i = 0; i < m_arDownloadMessageItems.size(); i++) {
            if (strFilePath.equals(m_arDownloadMessageItems.get(i).m_strFilePath)) {
                Log.i("getFileType", "getFileType:" + m_arDownloadMessageItems.get(i).m_strFileType);
                return getShareDataType(m_arDownloadMessageItems.get(i).m_strFileType);
            }
        }

        // Returned when no record has this path, as well as for unsupported extensions.
        return "*/*";
    }

    /**
     * 支援開啟多種檔案類型
     *
     * @param file
     *            此檔案的副檔名
     * @return 此檔案的類型所要去開啟的類型
     */
    public String getShareDataType(String file) {
        if (file.equals("pdf")) {
            return "application/" + file;
        } else if (file.equals("doc") || file.equals("docx")) {
            return "application/msword";
        } else if (file.equals("xls") || file.equals("xlsx")) {
            return "application/vnd.ms-excel";
        } else if (file.equals("ppt") || file.equals("pptx")) {
            return "application/vnd.ms-powerpoint";
        } else if (file.equals("7z") || file.equals("zip")) {
            return "application/" + file;
        } else if (file.equals("rar")) {
            return "application/x-rar-compressed";
        } else if (file.equals("mp3") || file.equals("mp2")) {
            return "audio/x-mpeg";
        } else if (file.equals("wav")) {
            return "audio/x-wav";
        } else if (file.equals("mid") || file.equals("midi")) {
            return "audio/" + file;
        } else if (file.equals("mp4") || file.equals("mpg4")) {
            return "video/" + file;
        } else if (file.equals("3gp")) {
            return "video/3gpp";
        } else if (file.equals("jpg") || file.equals("gif") || file.equals("png")||file.equals("pnz") || file.equals("jpeg")||file.equals("bmp")) {
            return "image/" + file;
        } else {
            return "*/*";
        }
    }

    /**
     * 設定搜尋的類型
     */
    public void setSearchState(int isearchState){
        // Writes the static field, so the mode is shared by every caller.
        this.Search_State = isearchState;
    }

    public int getSearchState(){
        return this.Search_State;
    }

    public String getType(){
        return this.strFileType;
    }
    /**
     * Runs checkType for its side effects, which also change the folder, then returns the type it
     * chose.
     */
    public String getType(String strUrl){
        checkType(strUrl);
        return this.strFileType;
    }
    public void setType(String strType){
        this.strFileType = strType;
    }

    /**
     * 用連結的結尾字串判斷檔案類型和URL路徑
     *
     * @param strUrl 需要判斷類型的網址讓webclient handle
     * @return 此url是否有屬於可在Systex內部開啟之類型
     *   Type(此Object)、Folder(此Object)
     */
    public boolean checkType(String strUrl) {

        // Takes everything after the last dot, lowercased; with no dot, lastIndexOf gives -1, so
        // the whole URL is used. A query string stays attached: "a.pdf?v=1" gives "pdf?v=1", which
        // the first branch still accepts through contains("pdf"), giving type
        // "application/pdf?v=1".
        String strExName = strUrl.substring(strUrl.lastIndexOf(".") + 1, strUrl.length()).toLowerCase();

        // 常見PDF、Microsoft Office類型檔案，後面常帶其版本的編號(2007、2010等)
        if (strExName.equals("pdf") || strExName.contains("pdf")) {
            strFileType = "application/" + strExName;
            // All supported types except images, audio and video included, are filed under
            // DorbezaDoc.
            setFolder("DorbezaDoc");
            return true;
        } else if (strExName.equals("doc") || strExName.equals("docx")) {	// PDF都前面都只有判斷完字串頭，後面就沒判斷了
            strFileType = "application/msword";
            setFolder("DorbezaDoc");
            return true;
        } else if (strExName.equals("xls") || strExName.equals("xlsx")) {
            strFileType = "application/vnd.ms-excel";
            setFolder("DorbezaDoc");
            return true;
        } else if (strExName.equals("ppt") || strExName.equals("pptx")) {
            strFileType = "application/vnd.ms-powerpoint";
            setFolder("DorbezaDoc");
            return true;
        } else if (strExName.equals("7z") || strExName.equals("zip")) {
            strFileType = "application/" + strExName;
            setFolder("DorbezaDoc");
            return true;
        } else if (strExName.equals("rar")) {
            strFileType = "application/x-rar-compressed";
            setFolder("DorbezaDoc");
            return true;
        }

        // 常見外部音訊、影像檔案
        else if (strExName.equals("mp3") || strExName.equals("mp2")) {
            strFileType = "audio/x-mpeg";
            setFolder("DorbezaDoc");
            return true;
        } else if (strExName.equals("wav")) {
            strFileType = "audio/x-wav";
            setFolder("DorbezaDoc");
            return true;
        } else if (strExName.equals("mid") || strExName.equals("midi")) {
            strFileType = "audio/" + strExName;
            setFolder("DorbezaDoc");
            return true;
        } else if (strExName.equals("mp4") || strExName.equals("mpg4")) {
            strFileType = "video/" + strExName;
            setFolder("DorbezaDoc");
            return true;
        } else if (strExName.equals("3gp")) {
            strFileType = "video/3gpp";
            setFolder("DorbezaDoc");
            return true;
        } else if (strExName.equals("jpg") || strExName.equals("gif") || strExName.equals("png") ||strExName.equals("pnz")
                || strExName.equals("jpeg")||strExName.equals("bmp")) {
            strFileType = "image/" + strExName;
            setFolder("DorbezaImg");
            return true;
        } else {	// 內部系統開啟的檔案
            // For unsupported types the folder is left as the previous call set it.
            strFileType = "*/*";
            return false;
        }
    }

    /**
     * Set File Path For Dorbeza App Internal Place
     * @param strFolder
     */
    private void setFolder(String strFolder){
        strFileFolder = strFolder;
    }

    /**
     * Return File Path For Dorbeza App Internal Place
     * @return folder name, or "" if not set
     */
    public String getFolder(){
        // Null is turned into "" so callers never have to test for null.
        return strFileFolder == null ? "":strFileFolder;
    }

    /**
     * Double Check File Exist
     * @param strUrl
     * @return isFileExist
     */
    public boolean checkFile(String strUrl) {
        // Needs setContext or setContextForSQLite first, since the path is built from m_context.
        m_strFileName = refineFileNameFromURL(strUrl);
        // Runs before the path is built: it creates the folder if missing and updates the flag
        // returned by bIsFileExist.
        CheckFolder();
        File file = new File(m_context.getExternalFilesDir(null)+ File.separator + strFileFolder +File.separator + m_strFileName);
        // True only when the file exists inside the folder; CheckFolder may already have deleted a
        // file that has no record.
        if (isInsideFolder(file) && file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Compares canonical paths, so names that resolve elsewhere, such as through "..", fail. The
     * added separator keeps a sibling like "DorbezaDocX" from passing the prefix test. An
     * IOException counts as outside.
     */
    private boolean isInsideFolder(File file) {
        try {
            String strBase = new File(m_context.getExternalFilesDir(null) + File.separator + strFileFolder).getCanonicalPath();
            return file.getCanonicalPath().startsWith(strBase + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public String getFileName(){
        return m_strFileName;
    }
    /**
     * Refine File Name And Remove URL String File Name Parameters.
     * @param strUrl
     * @return file name, or "" if none can be taken from the url
     */
    private String refineFileNameFromURL(String strUrl){
        if(strUrl == null)
            return "";
        String strTmp[] = strUrl.split("/");
        if( 0 < strTmp.length ){
            String str1[] = strTmp[strTmp.length - 1].split("=");
            if( 1 == str1.length ){
                String str2[] = str1[0].split("\\?");
                if( 1 < str2.length ){
                    return str2[0];
                } else {
                    return strTmp[strTmp.length - 1];
                }
            }
        }
        return "";
    }

    /**
     * Relies on strFileFolder having been set by a type or tag check for the current URL and on
     * m_strFileName for checkFile().
     */
    public  void CheckFolder(){
        Log.i("BaseWebViewFragment","strFileFolder: " +strFileFolder);
        Log.i("BaseWebViewFragment","m_context.getExternalFilesDir(null): " +m_context.getExternalFilesDir(null));
        File fShare = new File(m_context.getExternalFilesDir(null)+ File.separator + strFileFolder);
        // With an empty folder name the path is the external files directory itself, so this
        // branch is taken.
        if(fShare.exists()){
            if(checkFile()){
                IsFileExist = true;
                return;	// 檔案已經存在 有Link
            }
        } else {
            // Creates one level only; a new folder cannot hold the file, so the flag is set to
            // false.
            fShare.mkdir();		// 創立新目錄
        }
        IsFileExist = false;
    }

    // 確認檔案是否存在
    public boolean checkFile() {

        // Reads the shared instance's list, which is this object's own list.
        ArrayList<DownloadMessageItem> downloadMessageItems = DownloadManager.getInstance().getArDownloadMessageItems();
        int iItemLength = downloadMessageItems.size();

        Log.i("BaseWebViewFragment","checkFile(): iItemLength: " +iItemLength);
        File file = new File(m_context.getExternalFilesDir(null) + File.separator + strFileFolder + File.separator + m_strFileName);
        Log.i("BaseWebViewFragment","checkFile(): m_context.getExternalFilesDir(null): " +m_context.getExternalFilesDir(null));
        Log.i("BaseWebViewFragment","checkFile(): strFileFolder: " +strFileFolder);
        Log.i("BaseWebViewFragment","checkFile(): m_strFileName: " +m_strFileName);

        // A name that resolves outside the folder returns false before anything is deleted.
        if (!isInsideFolder(file)) {
            return false;
        }

        // A file counts as present only if it is on disk and a record with the same file name
        // exists, in any folder.
        if (file.exists()) {
            for (int i = 0; i < iItemLength; i++) {
                if (downloadMessageItems.get(i).m_strFileName.equals(m_strFileName)) {
                    Log.i("BaseWebViewFragment","checkFile(): sqlite m_strFileName: " + downloadMessageItems.get(i).m_strFileName);
                    return true;
                }
            }
        }
        // Reached when the file is missing or is on disk without a matching record; in the second
        // case the file is deleted.
        file.delete();
        return false;
    }
    /**
     * Check Url String, Return Have Or No Have
     * @param str
     * @return Dorbeza Action Url
     */
    public boolean hasDownloadTag(String str){
        // Tags are tried in array order, so "dorbezaActionDoc" wins when both appear.
        for( String strUrl : strUrlTag ){
            // Sets the folder as a side effect, which DeleteTag and the file checks later use.
            if(str.contains(strUrl)){
                if(strUrl.contains("Doc")){
                    setFolder("DorbezaDoc");
                } else if (strUrl.contains("Img")){
                    setFolder("DorbezaImg");
                }
                return true;
            }
        }
        return false;
    }

    public boolean hasTextTag(String str){
        // Clears the folder so DeleteTag takes its text-link branch.
        if(str.contains(strUrlTextTag)){
            setFolder("");
            return true;
        }
        return false;
    }

    /**
     * Check Url String, Return Have Or No Have
     * @param str
     * @return Dorbeza Action Url
     */
    public boolean hasDorbezaAction(String str){
        // Plain substring test; no folder or type is changed.
        for( String strUrl : strUrlAction ){
            if(str.contains(strUrl)){
                return true;
            }
        }
        return false;
    }

    /**
     * check is Extension Filename from strUrl
     * @param strUrl
     * */
    public boolean hasExtensionFileName(String strUrl){
        try {
            // The raw name is stored first, so if decoding throws the name keeps its undecoded
            // value.
            m_strFileName = refineFileNameFromURL(strUrl);
            // Percent escapes are decoded, so "a%20b.pdf" becomes "a b.pdf".
            m_strFileName = URLDecoder.decode(m_strFileName, "UTF-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Must run before CheckFolder, because it sets the folder that CheckFolder creates and
        // searches.
        boolean temp = checkExtensionFileName();
        CheckFolder();
        return temp;
    }

    public boolean bIsFileExist(){
        return IsFileExist;
    }

    /**
     * *副檔名為支援的類型回傳 True 否則回傳 False
     * @return 副檔名是否支援
     */
    private boolean checkExtensionFileName(){
        // With no dot the whole name is used; spaces are stripped, so "report.PD F" gives "pdf".
        String strTemp = m_strFileName.substring(m_strFileName.lastIndexOf(".") + 1, m_strFileName.length()).toLowerCase();
        if(-1 != strTemp.lastIndexOf(" ")){
            strTemp = strTemp.replaceAll(" ","");
        }
        // An empty name leaves strTemp empty too, so it is handled before the lists are tried.
        if(m_strFileName.equals("")){
            strFileType = "*/*";
            setFolder("");
            return false;
        }
        // 常見PDF、Microsoft Office類型檔案，後面常帶其版本的編號(2007、2010等)
        for( String strExtensionFileName : strDocExtensionFileNames){
            // Only the exact extension matches, since a contained string of the same length is the
            // string itself.
            if(strTemp.equals(strExtensionFileName) || (strTemp.contains(strExtensionFileName) && (strTemp.length() == strExtensionFileName.length())) ){
                strFileType = "application/"+strTemp;
                setFolder("DorbezaDoc");
                return true;
            }
        }

        for( String strExtensionFileName : strVideoExtensionFileNames){
            if(strTemp.equals(strExtensionFileName) ){
                // Every match in this method, audio, video or image, gives "application/" plus the
                // extension, e.g. "jpg" gives "application/jpg", unlike checkType.
                strFileType = "application/"+strTemp;
                setFolder("DorbezaDoc");
                return true;
            }
        }

        for( String strExtensionFileName : strImgExtensionFileNames){
            if(strTemp.equals(strExtensionFileName) ){
                strFileType = "application/"+strTemp;
                setFolder("DorbezaImg");
                return true;
            }
        }
        strFileType = "*/*";
        setFolder("");
        return false;
    }

    /**
     * *依副檔名決定檔案類型與存放目錄
     * @return 存放目錄名稱，不支援的類型回傳 ""
     */

    public String checkExtensionFileName(String strUrl){
        // Takes a file name, not a URL: it is stored as m_strFileName unchanged, with no query cut
        // or decoding.
        m_strFileName = strUrl;
        // A name without a dot is tested whole, so "document" contains "doc" and goes to
        // DorbezaDoc with type "application/document".
        String strTemp = m_strFileName.substring(m_strFileName.lastIndexOf(".") + 1, m_strFileName.length()).toLowerCase();
        if(m_strFileName.equals("")){
            strFileType = "*/*";
            setFolder("");
            return getFolder();
        }
        // 常見PDF、Microsoft Office類型檔案，後面常帶其版本的編號(2007、2010等)
        for( String strExtensionFileName : strDocExtensionFileNames){
            // Matching is by substring, in list order. "pptx" contains "ppt", so it goes to
            // DorbezaDoc with type "application/pptx", and any extension containing a listed one
            // also matches.
            if(strTemp.contains(strExtensionFileName)){
                strFileType = "application/"+strTemp;
                setFolder("DorbezaDoc");
                return getFolder();
            }
        }

        for( String strExtensionFileName : strVideoExtensionFileNames){
            // Substring matching here too: "midi" matches at "mid", the first listed entry it
            // contains.
            if(strTemp.contains(strExtensionFileName) ){
                strFileType = "application/"+strTemp;
                setFolder("DorbezaDoc");
                return getFolder();
            }
        }

        for( String strExtensionFileName : strImgExtensionFileNames){
            if(strTemp.contains(strExtensionFileName) ){
                strFileType = "application/"+strTemp;
                setFolder("DorbezaImg");
                return getFolder();
            }
        }
        strFileType = "*/*";
        setFolder("");
        return getFolder();
    }

    /**
     * Check is PDF File ,PDF File show return true
     */
    public boolean bIsPDF(String strUrl){
        // Exact "pdf" only; the folder is set only when true, otherwise it keeps its earlier
        // value.
        String strExtensionFileName = strUrl.substring(strUrl.lastIndexOf(".") + 1, strUrl.length()).toLowerCase();
        if( strExtensionFileName.equals("pdf")){
            setFolder("DorbezaDoc");
            return true;
        }
        return false;
    }

    /**
     * Check is Image File ,Image File show return true
     */
    public boolean bIsIMG(String strUrl){
        // The folder is changed only on a match.
        String strExtensionFileName = strUrl.substring(strUrl.lastIndexOf(".") + 1, strUrl.length()).toLowerCase();
        for( String strFileName : strImgExtensionFileNames){
            if( strExtensionFileName.equals(strFileName) ){
                setFolder("DorbezaImg");
                return true;
            }
        }
        return false;
    }

    /**
     * Check File Can Be Open Or Not
     * @param strUrl
     * @return true for image and pdf files
     */
    public boolean bCanBeOpen(String strUrl){
        // Changes no fields, unlike bIsPDF and bIsIMG.
        String strExtensionFileName = strUrl.substring(strUrl.lastIndexOf(".") + 1, strUrl.length()).toLowerCase();
        for( String strFileName : strImgExtensionFileNames){
            if( strExtensionFileName.equals(strFileName) ){
                return true;
            }
        }
        if( strExtensionFileName.equals("pdf")){
            return true;
        }
        return false;
    }

    /**
     * The branch is chosen by strFileFolder, so call hasDownloadTag or hasTextTag on the same URL
     * first; a folder that was never set is null and throws here.
     */
    public String DeleteTag(String strUrl){
        if ( strFileFolder.equals("DorbezaDoc")){
            // 15 is the length of "dorbezaActionDoc" and "dorbezaActionImg", plus 2 more characters.
            // A URL shorter than the cut throws.
            return strUrl.substring(0, strUrl.length() - 15 - 2);	// 去掉字串結尾附加的字元
        } else if ( strFileFolder.equals("DorbezaImg") ) {
            return strUrl.substring(0, strUrl.length() - 15 - 2);	// 去掉字串結尾附加的字元
        }else {	// 內部系統開啟的檔案
            // 16 is the length of "dorbezaActionLink", plus the same 2 characters.
            return strUrl.substring(0, strUrl.length() - 16 - 2);	// 去掉字串結尾附加的字元
        }

    }


}
