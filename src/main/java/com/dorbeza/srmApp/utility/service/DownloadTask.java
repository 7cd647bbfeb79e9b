/*
 * Downloads one file over HTTP on a background thread into a folder under the app's external files
 * directory, then records it and offers it for sharing on the UI thread. Callers configure the
 * task through the setters before execute: setContent supplies the context that onPreExecute,
 * doInBackground and onPostExecute all use, and the other setters fill values read later. The URL
 * passed to execute is both the download source and the record's message id. doInBackground
 * returns true only after the whole body has been written and moved into place. onPostExecute then
 * dismisses the progress dialog and either saves the record and opens the share dialog or shows an
 * error toast.
 */
package com.dorbeza.srmApp.utility.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.manager.DownloadAlertDialogManager;
import com.dorbeza.srmApp.utility.define.DownloadMessageItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

    public ProgressDialog progressDialog;

    private Context mContext;
    private Activity m_activity;
    /**
     * Target file name; when left null, doInBackground derives it from the URL.
     */
    private String m_strFileName;
    private String m_strFolderName;
    private DownloadAlertDialogManager adManager;
    private String m_strCookie;
    private String strURL;
    private Activity pContext;
    private String m_strPDFPushActivityName;
    private String m_strPopActivityName;


    public void setActivity(Activity activity) {
        m_activity = activity;
    }

    public void setPDFPushActivityName( String strPDFPushActivityName, String strPopActivityName )
    {
        m_strPDFPushActivityName = strPDFPushActivityName;
        m_strPopActivityName     = strPopActivityName;
    }

    public void setContent(Context context, String strPdfPath, Activity parentContext) {
        mContext = context;
        pContext = parentContext;
        adManager = new DownloadAlertDialogManager();
        m_strFileName = strPdfPath;
    }

    public void setFolder(String strFolderName)
    {
        m_strFolderName = strFolderName;
    }

    public void setCookie(String strCookie)
    {
        m_strCookie = strCookie;
    }

    /**
     * Compares canonical paths, so '..' segments and links are resolved first. The separator is
     * appended so that a folder /x/docs does not accept /x/docs2/f, and a target equal to the
     * folder itself, as with an empty file name, is rejected.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException
    {
        String strBase = folder.getCanonicalPath();
        String strTarget = file.getCanonicalPath();
        return strTarget.startsWith(strBase.endsWith(File.separator) ? strBase : strBase + File.separator);
    }

    /**
     * Works on the text after the last '/'. For .../report.pdf?v=1 the '=' split gives two pieces
     * and the result is empty. For .../report.pdf?v the '?' split yields report.pdf, and for
     * .../report.pdf the segment is returned whole.
     */
    private String refineFileNameFromURL( String strURL )
    {
        String strFileName = "";

        if (strURL == null)
            return "";

        String[] strSplit = strURL.split("/");
        if (0 < strSplit.length)
        {
            String[] strParams = strSplit[strSplit.length-1].split("=");
            if (1 == strParams.length)
            {
                String[] strQuery = strParams[0].split("\\?");
                if (1 < strQuery.length)
                {
                    strFileName = strQuery[0];
                }
                else
                {
                    strFileName = strSplit[strSplit.length-1];
                }
            }
        }
        return strFileName;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        InputStream inputStream =null;
        FileOutputStream outputStream=null;
        HttpURLConnection conn=null;
        File partFile = null;
        try {
            strURL = params[0];
            // Only spaces are escaped; the raw params[0] is kept in strURL for the record and the
            // dialog.
            URL url = new URL(params[0].replace(" ", "%20"));

            if( m_strFileName == null )
            {
                m_strFileName = refineFileNameFromURL(params[0]);
            }
            conn = (HttpURLConnection) url.openConnection();
            // The five-second limit applies to connecting only.
            conn.setConnectTimeout(5*1000);
            conn.setRequestProperty("Cookie", m_strCookie);
            conn.setRequestMethod("GET");   //設置傳方式

            conn.connect();// 連接伺服器

            File soundFile = new File(mContext.getExternalFilesDir(null)+File.separator+m_strFolderName+File.separator+m_strFileName);
            File folder = new File(mContext.getExternalFilesDir(null)+File.separator+m_strFolderName);
            // A name such as ../other.pdf resolves outside the folder and ends the task with false
            // before anything is written.
            if (!isInsideFolder(folder, soundFile)) {
                return false;
            }
            // The download goes to a part file, which replaces an existing file of the same name
            // only when it is complete.
            partFile = new File(soundFile.getPath() + ".part");
            outputStream = new FileOutputStream(partFile);//檔案存放路徑

            inputStream = conn.getInputStream();//獲取伺服器輸入流

            byte[] bytes = new byte[1024];
            int read = 0;
            while ((read = inputStream.read(bytes)) > 0) {
                outputStream.write(bytes, 0, read);
                // Each call reports the size of the latest chunk, at most 1024 bytes, not a
                // running total; onProgressUpdate only passes it to the superclass.
                publishProgress(read);
            }
            // Closing before renameTo flushes the whole file; closing it again in finally has no
            // further effect.
            outputStream.close();
            // A failed rename leaves any earlier file of that name untouched and returns false.
            if (!partFile.renameTo(soundFile)) {
                return false;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (SocketException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null)
                conn.disconnect();
            // After a successful rename the part file no longer exists, so this delete only clears
            // what a failed download left behind.
            if (partFile != null)
                partFile.delete();
        }
        return true;
    }

    @Override
    protected void onPreExecute() {
        // mContext must already be set through setContent, because the dialog is shown on it.
        progressDialog = ProgressDialog.show(mContext, "", AppConfig.GetInfo().getString(R.string.downloading));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        ArrayList<DownloadMessageItem> nDownloadMessageItems = new ArrayList<DownloadMessageItem>();
        DownloadMessageItem nDownloadMessageItem = new DownloadMessageItem();

        // The dialog is dismissed on both the success and the failure path.
        progressDialog.dismiss();
        if(true==result) {

            File filePDF = new File(mContext.getExternalFilesDir(null) + File.separator + m_strFolderName + File.separator + m_strFileName);

            // Creation time in the form yyyyMMddHHmmss
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

            Date date = new Date();
            String strCreateTime = dateFormat.format(date);

            nDownloadMessageItem.m_strFileName = m_strFileName;
            nDownloadMessageItem.m_strFilePath = filePDF.getPath();
            // Type is the text after the last dot, lower-cased: Report.PDF gives pdf. A name with
            // no dot makes lastIndexOf return -1, so the whole name is used.
            nDownloadMessageItem.m_strFileType = m_strFileName.substring(m_strFileName.lastIndexOf(".")+1, m_strFileName.length()).toLowerCase();
            nDownloadMessageItem.m_strMessageId = strURL;
            nDownloadMessageItem.m_strFolder = m_strFolderName;
            nDownloadMessageItem.m_strCreateTime = strCreateTime;
            nDownloadMessageItems.add(nDownloadMessageItem);

            // Hands the single new record to the DownloadManager singleton.
            DownloadManager.getInstance().refreshArDownloadMessageItems(nDownloadMessageItems);

            Uri email_uri = Uri.fromFile(filePDF);
            String strPdfType = DownloadManager.getInstance().getType();
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[]{""});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            emailIntent.putExtra(Intent.EXTRA_STREAM, email_uri);
            emailIntent.setType(strPdfType);

            adManager.setAlertDialogContent(mContext,"",pContext,strURL);
            adManager.setActivity(m_activity);
            adManager.setPDFPushActivityName(m_strPDFPushActivityName, m_strPopActivityName);
            adManager.showShareDownloadAlertDialog();
        } else {
            // Every failure in doInBackground, including a rejected path or a failed rename, ends
            // here with the same message.
            Toast toast = Toast.makeText(mContext, "Connect error! Please try again later!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.e("PdfDownloadTask","onCancel");
    }


}
