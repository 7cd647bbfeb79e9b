/*
 * Shows alert dialogs for a file that can be downloaded or has already been downloaded, and
 * carries out the user's choice: open, share, download or download again. Callers first call
 * setActivity and setPDFPushActivityName, then setAlertDialogContent, then one of the three show
 * methods. Each show method stores its dialog in mDialog and wires it to one of the click
 * listeners. The listeners read the shared fields mTitle, mFolder, url, mContext, pContext and
 * m_activity, and build file paths as external-files-dir/mFolder/mTitle. Those paths are checked
 * to lie inside that folder before any file is opened or shared, and downloads go to a new
 * DownloadTask set up from the same fields.
 */
package com.dorbeza.srmApp.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.artifex.mupdf.mini.DocumentActivity;
import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.fragment.BaseWebViewFragment;
import com.dorbeza.srmApp.utility.adapter.DownloadAlertDialogAdapter;
import com.dorbeza.srmApp.utility.service.DownloadManager;
import com.dorbeza.srmApp.utility.service.DownloadTask;
import com.dorbeza.srmApp.version.VersionControlManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DownloadAlertDialogManager {
    private static final String TAG = "DownloadAlertDialogManager";
    /**
     * Used by the list listener to find the external files dir, start activities, swap fragments
     * and build FileProvider URIs, so setActivity must run before any list item is clicked.
     */
    Activity m_activity;
    private String m_strPDFPushActivityName;
    private String m_strPopActivityName ;
    private Context mContext;
    private String mTitle;
    private String mFolder;
    private String url;
    private AlertDialog mDialog;
    private Activity pContext;
    /**
     * Its indices match the list positions 0 to 3 that listDialogListener switches on. Here it
     * only feeds the debug toast text. The strings are resolved through AppConfig once, when the
     * manager is constructed.
     */
    final String strItems[] = {
            AppConfig.GetInfo().getString(R.string.open),
            AppConfig.GetInfo().getString(R.string.share),
            AppConfig.GetInfo().getString(R.string.redownload),
            AppConfig.GetInfo().getString(R.string.button_cancel)
    };
    boolean DialogState;
    boolean FileExist;

    public void setActivity(Activity activity)
    {
        m_activity = activity;
    }

    /**
     * Canonical paths resolve ".." segments and symlinks, so a title such as "../x.pdf" resolves
     * outside the folder and gives false. An IOException also gives false, and the callers then do
     * nothing.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator stops a sibling folder from passing as a match: with folder
            // "/f/pdf", the file "/f/pdf2/a.pdf" does not match "/f/pdf/", while "/f/pdf/a.pdf"
            // does.
            return filePath.startsWith(folderPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /* set PDF or Form Activity Name*/
    public void setPDFPushActivityName(String strPDFPushActivityName,String strPopActivityName)
    {
        m_strPDFPushActivityName = strPDFPushActivityName;
        m_strPopActivityName = strPopActivityName;

    }


    /**
     * Must run before any show method, since every dialog and listener reads these fields. The
     * title is compared with equals, so a null title throws here. An empty title falls back to the
     * file name held by DownloadManager.
     */
    public void setAlertDialogContent(Context context, String title, Activity pContext, String url) {
        mContext = context;
        this.pContext = pContext;
        this.url = url;
        if (title.equals(""))
            mTitle = DownloadManager.getInstance().getFileName();
        else
            mTitle = title;
        mFolder = DownloadManager.getInstance().getFolder();
        // An empty folder is derived from mTitle's extension.
        if (mFolder.equals(""))
            mFolder = DownloadManager.getInstance().checkExtensionFileName(mTitle);
    }

    /**
     * Offers only Cancel and Share. Share passes mTitle to other apps as text through the
     * neutral-button branch of listener.
     */
    public void showShareAlertDiaglod() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Only the shown title drops the "dorbezaActionLink" marker. The text that is shared still
        // carries mTitle unchanged.
        builder.setTitle(mTitle.replaceAll("dorbezaActionLink", ""));
        builder.setNegativeButton(AppConfig.GetInfo().getString(R.string.button_cancel), listener);
        builder.setNeutralButton(AppConfig.GetInfo().getString(R.string.share), listener);

        mDialog = builder.create();
        // The dialog is shown before getButton is called, because an AlertDialog's buttons are
        // only looked up once the dialog has been created and shown.
        mDialog.show();

        Button btnCancel = mDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        Button btnDownload = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnCancel.setEnabled(true);
        btnDownload.setEnabled(true);
    }

    /**
     * The positive button starts a download of url through listener's BUTTON_POSITIVE branch, and
     * the negative button only dismisses the dialog.
     */
    public void showDownloadAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mTitle);
        builder.setNegativeButton(AppConfig.GetInfo().getString(R.string.button_cancel), listener);
        builder.setPositiveButton(AppConfig.GetInfo().getString(R.string.download), listener);

        mDialog = builder.create();
        mDialog.show();

        Button btnCancel = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button btnDownload = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnCancel.setEnabled(true);
        btnDownload.setEnabled(true);
    }

    public void showShareDownloadAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mTitle);
        // The adapter receives whether mTitle can be opened, and the position of a tapped row
        // reaches listDialogListener as i.
        builder.setAdapter(new DownloadAlertDialogAdapter(mContext, DownloadManager.getInstance().bCanBeOpen(mTitle)), listDialogListener);

        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Handles rows of the list dialog by position: 0 opens, 1 shares the local file, 2 downloads
     * it again and 3 does nothing.
     */
    DialogInterface.OnClickListener listDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if (VersionControlManager.getInstance().bIsDebug()) {
                Toast.makeText(mContext, AppConfig.GetInfo().getString(R.string.you_select_is) + strItems[i], Toast.LENGTH_SHORT).show();
            }
            // getFolder is read after checkType(mTitle), and its result replaces the mFolder
            // chosen in setAlertDialogContent. Unlike there, an empty result is not re-derived
            // from the extension.
            DownloadManager.getInstance().checkType(mTitle);
            mFolder = DownloadManager.getInstance().getFolder();

            switch (i) {
                //Open
                case 0:
                    // Only PDFs and images are opened. A file that passes bCanBeOpen but is
                    // neither ends this case with no action.
                    if (DownloadManager.getInstance().bCanBeOpen(mTitle)) {
                        if (DownloadManager.getInstance().bIsPDF(mTitle)) {
                            // For example, with files dir "/sd/files", mFolder "pdf" and mTitle
                            // "a.pdf", this is "/sd/files/pdf/a.pdf".
                            File file = new File(String.valueOf(m_activity.getExternalFilesDir(null)) + File.separator + mFolder + File.separator + mTitle);
                            if (!isInsideFolder(new File(String.valueOf(m_activity.getExternalFilesDir(null)) + File.separator + mFolder), file)) {
                                break;
                            }
                            Log.i(TAG, "file dir:" + file);

                            Intent intentPDF = new Intent(m_activity, DocumentActivity.class);
                            // FLAG_ACTIVITY_NEW_DOCUMENT makes the viewer open as its own entry in
                            // the recents list instead of inside this task.
                            intentPDF.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            intentPDF.setAction(Intent.ACTION_VIEW);
                            intentPDF.setData(Uri.fromFile(file));

                            m_activity.startActivity(intentPDF);
                        }
                        else if (DownloadManager.getInstance().bIsIMG(mTitle)) {
                            Log.i(TAG, "DownloadAlertDialog: Image");
                            Log.i("FILE", "FileName = "+ mTitle);
                            File file = new File(String.valueOf(m_activity.getExternalFilesDir(null)) + File.separator +mFolder+ File.separator + mTitle);
                            if (!isInsideFolder(new File(String.valueOf(m_activity.getExternalFilesDir(null)) + File.separator + mFolder), file)) {
                                break;
                            }
                            Log.i("FILE", "file dir:" + file);
                            String url= Uri.fromFile(file).getPath();
                            String url1= "file://"+url;
                            Bundle bundle = new Bundle();
                            bundle.putBoolean ("SHOW_HEADER", true);
                            bundle.putBoolean ("LAST_WEBVIEW", true);
                            bundle.putString("PROTOCOL", "file");
                            bundle.putString("WEBVIEW_URL", url1);
                            Fragment fragment = new BaseWebViewFragment();
                            fragment.setArguments(bundle);
                            FragmentTransaction fragmentTransaction = m_activity.getFragmentManager().beginTransaction();
                            // The image view replaces the main content frame, and addToBackStack
                            // lets Back return to the previous fragment.
                            fragmentTransaction.replace(R.id.content_frame, fragment, "imageView");
                            fragmentTransaction.addToBackStack("imageView");
                            fragmentTransaction.commit();
                        }
                    }
                    break;
                //Share
                case 1:
                    Log.i("BaseWebViewFragment","DownloadAlertDialog: mContext.getExternalFilesDir(null) = "+mContext.getExternalFilesDir(null));
                    Log.i("BaseWebViewFragment","DownloadAlertDialog: mFolder = "+mFolder);
                    Log.i("BaseWebViewFragment","DownloadAlertDialog: mTitle = "+mTitle);
                    // Sharing uses the same folder check as opening, so a title that escapes
                    // mFolder ends the case before any intent is built.
                    File file = new File(String.valueOf(mContext.getExternalFilesDir(null)) + File.separator + mFolder + File.separator +mTitle);
                    if (!isInsideFolder(new File(String.valueOf(mContext.getExternalFilesDir(null)) + File.separator + mFolder), file)) {
                        break;
                    }
                    Uri uri = Uri.fromFile(file);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(m_activity, m_activity.getPackageName() + ".fileprovider", file);
                    }

                    String mimeType = DownloadManager.getInstance().getFileType(file);
                    PackageManager packageManager = mContext.getPackageManager();

                    // The chooser itself lists apps that can VIEW the file. Apps that accept SEND
                    // are added to it as initial intents, so one chooser offers both viewing and
                    // sending.
                    Intent sharePdfIntent = new Intent(Intent.ACTION_VIEW);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sharePdfIntent.setDataAndType(uri, mimeType);
                    sharePdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sendIntent.setType(mimeType);
                    Intent chooser = Intent.createChooser(sharePdfIntent, "Open in...");

                    Spannable htmlString = new SpannableString(" (for send)");
                    htmlString.setSpan(new ForegroundColorSpan(Color.CYAN), 0, htmlString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    List<ResolveInfo> resInfo = packageManager.queryIntentActivities(sendIntent, 0);
                    // With no SEND handlers the array is empty and the chooser shows only the
                    // viewers.
                    Intent[] extraIntents = new Intent[resInfo.size()];
                    for (int f = 0; f < resInfo.size(); f++) {
                        ResolveInfo ri = resInfo.get(f);
                        String packageName = ri.activityInfo.packageName;
                        Intent intent2 = new Intent();
                        // Each extra intent names its target component directly and carries its
                        // own read grant, so the chosen app can read the content URI.
                        intent2.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                        intent2.setAction(Intent.ACTION_SEND);
                        intent2.putExtra(Intent.EXTRA_STREAM, uri);
                        intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent2.setType(mimeType);
                        // The cyan " (for send)" suffix tells the send entries apart from the view
                        // entries of the same app in the chooser.
                        CharSequence label = TextUtils.concat(ri.loadLabel(packageManager), htmlString);
                        LabeledIntent li = new LabeledIntent(intent2, packageName, label, ri.icon);
                        extraIntents[f] = li;
                    }
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                    // setFlags replaces every flag set on the chooser before, rather than adding
                    // to them.
                    chooser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (chooser != null) {
                        mContext.startActivity(chooser);
                    }
                    break;
                case 2:
                    // A new task is built for every tap, copying the fields set earlier. It
                    // downloads url, the link given to setAlertDialogContent, into mFolder.
                    final DownloadTask downloadTask = new DownloadTask();
                    downloadTask.setContent(mContext, mTitle, pContext);
                    downloadTask.setActivity(m_activity);
                    downloadTask.setPDFPushActivityName(m_strPDFPushActivityName,m_strPopActivityName);
                    downloadTask.setFolder(mFolder);
                    downloadTask.execute(url);
                    mDialog.dismiss();
                    break;
                case 3:
                    break;
            }
        }
    };


    /**
     * Handles the dialog buttons, so i is a DialogInterface.BUTTON_* constant here and not a list
     * position.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            //Determine whether have File Folder
            if (mFolder == null)
                mFolder = DownloadManager.getInstance().getFolder();
            //Determine Client Click Which Button
            switch (i) {
                //Back
                case DialogInterface.BUTTON_NEGATIVE:
                    mDialog.dismiss();
                    break;
                //Share
                case DialogInterface.BUTTON_NEUTRAL:
                    // In this branch mTitle is used as the content being shared, both as a URI for
                    // viewers and as plain text for senders.
                    Uri uriForShare = Uri.parse(mTitle);

                    PackageManager packageManager = mContext.getPackageManager();

                    Intent sharePdfIntent = new Intent(Intent.ACTION_VIEW);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sharePdfIntent.setDataAndType(uriForShare, "text/*");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, mTitle);
                    sendIntent.setType("text/*");
                    Intent chooser = Intent.createChooser(sharePdfIntent, "Open in...");

                    Spannable htmlString = new SpannableString(" (for send)");
                    htmlString.setSpan(new ForegroundColorSpan(Color.CYAN), 0, htmlString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    List<ResolveInfo> resInfo = packageManager.queryIntentActivities(sendIntent, 0);
                    Intent[] extraIntents = new Intent[resInfo.size()];
                    for (int f = 0; f < resInfo.size(); f++) {
                        ResolveInfo ri = resInfo.get(f);
                        String packageName = ri.activityInfo.packageName;
                        Intent intent2 = new Intent();
                        intent2.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                        intent2.setAction(Intent.ACTION_SEND);
                        intent2.putExtra(Intent.EXTRA_TEXT, mTitle);
                        intent2.setType("text/*");
                        CharSequence label = TextUtils.concat(ri.loadLabel(packageManager), htmlString);
                        LabeledIntent li = new LabeledIntent(intent2, packageName, label, ri.icon);
                        extraIntents[f] = li;
                    }
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                    // No read-permission flag is set here because only text is passed, not a file.
                    chooser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    if (chooser != null) {
                        mContext.startActivity(chooser);
                    }
                    break;
                //Download
                case DialogInterface.BUTTON_POSITIVE:
                    // Same download setup as row 2 of the list dialog, started from the Download
                    // button of showDownloadAlertDialog.
                    final DownloadTask downloadTask = new DownloadTask();
                    downloadTask.setContent(mContext, mTitle, pContext);
                    downloadTask.setActivity(m_activity);
                    downloadTask.setPDFPushActivityName(m_strPDFPushActivityName,m_strPopActivityName);
                    downloadTask.setFolder(mFolder);
                    downloadTask.execute(url);

                    mDialog.dismiss();
                    break;
            }
        }
    };


    DialogInterface.OnClickListener ChooserDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(mTitle));
                    mContext.startActivity(Intent.createChooser(viewIntent, "Send Data"));
                    break;
                case 1:
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, mTitle);
                    intent.setType("*/*");
                    mContext.startActivity(Intent.createChooser(intent, "Send Data"));
                    break;
            }
        }
    };

}
