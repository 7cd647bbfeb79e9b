/*
 * Single-screen Android activity that captures or picks a business-card photo, sends it for text
 * recognition and uploads the image plus the recognition result to a CRM server. The photo path is
 * kept in m_PicPath and mirrored to the shared preference "CardNamePath", so the camera, gallery,
 * save and upload steps all read the same image. Pressing Save hands the path and a content URI to
 * ocrReadApi, whose result comes back through DiscernHandler; a non-empty result triggers
 * UploadCRM. UploadCRM posts on a worker thread and reports to mHandler, which closes the progress
 * dialog and either opens a returned http address or shows the message. Drop-down menus fill
 * fields either from recognised lines or from the fixed code tables in m_TypeHead.
 */
package com.dorbeza.srmApp.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.srmApp.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 文字辨識資訊編輯主程式
 */
public class OcrResultEditAcitvity extends Activity {

    /**
     * Request code for the camera capture; the gallery pick uses request code 0, which
     * onActivityResult handles in its non-camera branch.
     */
    public static final int SELECT_CAMERA_OK = 0x65;
    /**
     * Folder name, spelled as it stands, appended to the storage root by StarCameraCapture.
     */
    public static final String PICTURE_PATH = "Pictrue";

    private static final String TAG = CloudVisionApi.class.getSimpleName();

    private RelativeLayout[] mEditLayout;
    private TextView[] mTvType = null;
    private EditText[] mEtData = null;
    private Button[] mBtChange = null;
    private String[] mStrType = null;
    private String[] mStrData = null;
    private Button mBt_Save, mBt_Exit, mBt_Select, mBt_Camara;
    /**
     * Integer tag of the button that last opened a drop-down; the menu listener reads it
     * afterwards to decide which field receives the chosen item.
     */
    private int m_SelectBntTag;

    private Menu_popwindows m_PopupTicketMenu = null;

    /**
     * Items currently shown in the drop-down; the menu listener's position indexes into this list,
     * so it must not change while the menu is open.
     */
    List<String> testList = new ArrayList<String>();
    private Context m_context = null;

    private WebView wv_image;

    /**
     * Current image path used for display, recognition and upload, and written back to the
     * "CardNamePath" preference.
     */
    private String m_Result;
    private String m_PicPath;

    private boolean mb_ZoomFlag = true;
    private String m_strCarmeraName = "";
    /**
     * Target file for the camera app's output, set by StarCameraCapture before the capture intent
     * starts and read back when the result arrives.
     */
    private String m_strCarmeraPath = "";

    /**
     * Last non-empty recognition result, sent as "card_details" by UploadCRM.
     */
    private String m_responce = "";

    /**
     * Created by UploadCRM before its worker thread starts, so mHandler can always dismiss it when
     * the thread's message arrives.
     */
    private ProgressDialog pd;

    /**
     * Built when the activity is constructed on the main thread, so its messages are handled on
     * the UI thread.
     */
    private DiscernHandler discernHandler = new DiscernHandler();
    private CloudVisionApi ocrReadApi = new CloudVisionApi();

    /**
     * Display labels for the card fields; each entry pairs by index with the server field key in
     * m_sTypeNameFeild, both holding 15 entries.
     */
    String m_sTypeName[] = {"公司名稱", "統一編號", "地址",
            "全名", "公司電話", "行動電話", "電子郵件",
            "姓", "名字", "部門", "職位", "分機號", "傳真", "英文姓名", "網頁"};

    String m_sTypeNameFeild[] = {"CompanyName", "CompanyNumber", "Address",
            "FullName", "PhoneWork", "PhoneMobile", "Email",
            "FirstName", "LastName", "Department", "Title", "PhoneWork_Ext", "PhoneFax", "EnglishName", "Website"};

    /**
     * Sized to the 15 labels; the drop-down listener writes into it at index tag minus
     * MUST_START_LOC.
     */
    private EditText[] mEtDataHead = new EditText[m_sTypeName.length];

    int m_sTypeNameLoc[] = {-1, -2, -3, -4, -5, -6, -7, -8, -9, -10, -11, -12, -13, -14};

    /**
     * Button tags start at 100; tags from MUST_INDUSTRY_TYPE (114) up select a code table in
     * m_TypeHead at offset tag minus 114.
     */
    private final int MUST_START_LOC = 100;
    private final int MUST_FIRST_NAME = MUST_START_LOC;
    private final int MUST_LAST_NAME = MUST_START_LOC + 1;
    private final int MUST_COMPAY_NAME = MUST_START_LOC + 2;
    private final int MUST_TEL_NO = MUST_START_LOC + 3;
    private final int MUST_COMPAY_NO = MUST_START_LOC + 4;
    private final int MUST_DEPARTMENT = MUST_START_LOC + 5;
    private final int MUST_TITLE = MUST_START_LOC + 6;
    private final int MUST_PHONE_EX = MUST_START_LOC + 7;
    private final int MUST_PHONE_MOBILE = MUST_START_LOC + 8;
    private final int MUST_PHONE_FAX = MUST_START_LOC + 9;
    private final int MUST_ENGLISH_NAME = MUST_START_LOC + 10;
    private final int MUST_EMAIL = MUST_START_LOC + 11;
    private final int MUST_WEBSITE = MUST_START_LOC + 12;
    private final int MUST_ADDRESS = MUST_START_LOC + 13;

    private final int MUST_INDUSTRY_TYPE = MUST_START_LOC + 14;
    private final int MUST_TITLE_TYPE = MUST_START_LOC + 15;
    private final int MUST_DEPARTMENT_TYPE = MUST_START_LOC + 16;
    private final int MUST_AREA_CODE_TYPE = MUST_START_LOC + 17;
    private final int MUST_MEMO = MUST_START_LOC + 18;

    /**
     * Bound to the main looper because UploadCRM posts here from a background thread and the UI
     * may only be touched on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();

            // 999 is the only code UploadCRM sends; its payload is RETURN_MSG, or an empty string
            // when the post or parsing failed, which then shows as an empty error toast.
            if (msg.what == 999) {
                // A reply starting with "http" is treated as an address and opened with an
                // ACTION_VIEW intent in whatever app handles it.
                if (msg.obj.toString().startsWith("http")) {
                    Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(msg.obj.toString()));
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplication(), "錯誤訊息：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    // 顯示下拉選單：類別欄位列出選項，其他欄位列出辨識結果
    View.OnClickListener m_onClick_menu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes any menu still open so only one drop-down exists at a time.
            if (m_PopupTicketMenu != null && m_PopupTicketMenu.isShowing()) {
                m_PopupTicketMenu.dismiss();
                m_PopupTicketMenu = null;
            }
            // Each button wired to this listener must carry an Integer tag, or the cast throws.
            m_SelectBntTag = (Integer) v.getTag();
            testList.clear();
            // Type buttons list the Chinese labels (index 1) of their code table, for example tag
            // 115 lists job titles from m_TypeHead[1]; other buttons list the recognised lines in
            // mStrData.
            if (m_SelectBntTag >= MUST_INDUSTRY_TYPE) {
                for (int i = 0; i < m_TypeHead[m_SelectBntTag - MUST_INDUSTRY_TYPE].length; i++) {
                    testList.add(m_TypeHead[m_SelectBntTag - MUST_INDUSTRY_TYPE][i][1]);
                }
            } else if (mStrData != null) {
                for (int i = 0; i < mStrData.length; i++) {
                    testList.add(mStrData[i]);
                }
            }
            m_PopupTicketMenu = new Menu_popwindows(m_context, -1, -1, testList, null, m_onMenuListener);
            // Short lists drop below the tapped button, shifted left by the menu width; lists of
            // 15 or more items anchor to the exit button instead.
            if (testList.size() < 15) {
                m_PopupTicketMenu.showAsDropDown(v, -m_PopupTicketMenu.getWidth(), 0);
            } else {
                m_PopupTicketMenu.showAsDropDown(mBt_Exit, -m_PopupTicketMenu.getWidth(), 0);
            }
        }
    };

    // 選單點選後填入對應欄位
    Menu_popwindows.onMenuListener m_onMenuListener = new Menu_popwindows.onMenuListener() {
        @Override
        public void onClick(View v, int position) {
            m_PopupTicketMenu.dismiss();
            m_PopupTicketMenu = null;
            // Type buttons write to mEtDataHead at tag minus 100, so MUST_INDUSTRY_TYPE (114)
            // fills mEtDataHead[14]; other tags index mEtData directly.
            if (m_SelectBntTag >= MUST_INDUSTRY_TYPE) {
                mEtDataHead[m_SelectBntTag - MUST_START_LOC].setText(testList.get(position));
            } else {
                mEtData[m_SelectBntTag].setText(testList.get(position));
            }
        }

        @Override
        public void PopupDismiss() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater factory = LayoutInflater.from(this);

        // 建立畫面
        final View myView = factory.inflate(R.layout.activity_result_edit, null);
        m_context = this;
        wv_image = (WebView) myView.findViewById(R.id.wv_image);
        // Zoom and overview settings let a large photo loaded by SetIv_image fit the view and be
        // pinched larger.
        wv_image.getSettings().setSupportZoom(true);
        wv_image.getSettings().setBuiltInZoomControls(true);
        wv_image.getSettings().setUseWideViewPort(true);
        wv_image.getSettings().setLoadWithOverviewMode(true);

        // 辨識名片
        mBt_Save = (Button) myView.findViewById(R.id.buttonSave);
        mBt_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri;

                    SharedPreferences perSettings = AppConfig.GetInfo().getSharedPreferences();
                    if (perSettings != null) {

                        // The image path is reread from preferences on each press, so the file
                        // last saved by onActivityResult is the one recognised.
                        m_PicPath = perSettings.getString("CardNamePath", "");

                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //參數二:清單檔內容裡面 provider 的 authorities屬性
                        try {
                            uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(m_PicPath));
                        } catch (IllegalArgumentException e) {
                            // getUriForFile throws IllegalArgumentException for a path outside the
                            // provider's configured roots, such as a gallery image, so a plain
                            // file URI is used then.
                            uri = Uri.fromFile(new File(m_PicPath));
                        }
                    } else {
                        uri = Uri.fromFile(new File(m_PicPath));
                    }

                    // The result is delivered asynchronously to discernHandler; any exception here
                    // is only printed, leaving the screen unchanged.
                    ocrReadApi.DecodeMontenApi(OcrResultEditAcitvity.this, m_PicPath, discernHandler, uri);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });

        // 離開
        mBt_Exit = (Button) myView.findViewById(R.id.buttonExit);
        mBt_Exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 選擇圖片
        mBt_Select = (Button) myView.findViewById(R.id.buttonSelect);
        mBt_Select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Gallery result arrives with request code 0 and is handled in the non-camera
                // branch of onActivityResult.
                OcrResultEditAcitvity.this.startActivityForResult(intent, 0);
            }
        });


        // 相機
        mBt_Camara = (Button) myView.findViewById(R.id.buttonCamara);
        mBt_Camara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StarCameraCapture();
            }
        });

        setContentView(myView);

        // Opening the screen starts the camera at once; the lines below show the previously stored
        // image meanwhile.
        mBt_Camara.callOnClick();

        SharedPreferences perSettings = AppConfig.GetInfo().getSharedPreferences();
        if (perSettings != null) {
            m_PicPath = perSettings.getString("CardNamePath", "");

            SetIv_image(wv_image, m_PicPath);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Decodes the file, re-encodes it as JPEG at quality 100 and returns it as Base64 with default
     * flags, which insert line breaks; any failure, including an undecodable file, is caught and
     * null is returned.
     */
    public static String getFileToByte(String filePath) {
        byte[] by = null;
        String pictureString = null;
        try {
            Bitmap bmp = BitmapFactory.decodeFile(filePath);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            by = bos.toByteArray();
            pictureString = Base64.encodeToString(by, Base64.DEFAULT);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return pictureString;
    }


    /**
     * Shows a non-cancellable progress dialog, then posts the image and recognition result from a
     * worker thread; the dialog stays until mHandler receives message 999.
     */
    private void UploadCRM() throws IOException {


        pd = new ProgressDialog(this);
        pd.setMessage("正在將您的名片與資料上傳至CRM...");
        pd.setCancelable(false);
        pd.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = "";

                // Runs off the UI thread because decoding and Base64-encoding a full image can be
                // slow.
                String tmp = getFileToByte(m_PicPath);

                SharedPreferences perSettings = AppConfig.GetInfo().getSharedPreferences();

                // HASH
                Date today = new Date();
                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyyMMdd");
                String today_str = originalFormat.format(today);

                try {
                    JSONObject data = new JSONObject();
                    // The hash embeds today's date as yyyyMMdd between fixed text, so its value
                    // changes each day.
                    data.put("hash", "HASH_PREFIX_" + today_str + "_HASH_SUFFIX");

                    // Employee id comes from the "IMAccount" preference, empty when unset.
                    data.put("empID", perSettings.getString("IMAccount", ""));
                    data.put("img64", tmp);
                    data.put("card_details", m_responce);

                    try {
                        // The endpoint address is passed through
                        // VersionControlManager.getServerURL before posting; postMethod returns an
                        // empty string on failure, which makes the JSON parse throw and leaves
                        // json empty.
                        String strPost = postMethod(com.dorbeza.srmApp.version.VersionControlManager.getInstance().getServerURL("http://crm.example/crm/add_crm_account_contacts.php"), data.toString(), "utf-8");
                        JSONObject obj = new JSONObject(strPost);
                        // Reading RETURN_CODE throws if the key is absent, so a reply without it
                        // falls to the catch and reports an empty message.
                        obj.getString("RETURN_CODE");
                        String cAccountName = obj.getString("RETURN_MSG");

                        json = cAccountName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent whether or not the upload succeeded, so the progress dialog is always
                // dismissed.
                Message msg = new Message();
                msg.what = 999;
                msg.obj = json;
                mHandler.sendMessage(msg);
            }
        }).start();

    }


    /**
     * Posts data as the request body and returns the full response decoded with the given
     * encoding, or an empty string on any exception; the connection is always disconnected in
     * finally.
     */
    public String postMethod(String strUrl, String data, String encoding) {
        String ret = "";
        HttpURLConnection connection = null;
        try {
            URL postUrl = new URL(strUrl);
            connection = (HttpURLConnection) postUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);//允許輸出
            connection.setDoInput(true);//允許輸入
            connection.setUseCaches(false);//不採用緩存
            connection.setAllowUserInteraction(true);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
            connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());//建立輸出資料流
            // The body bytes use the platform default charset; only the response decoding uses the
            // encoding argument.
            out.write(data.getBytes());//寫入資料
            out.flush();
            out.close();

            connection.connect();
            InputStream in = connection.getInputStream();//建立輸入串流
            if (in != null) {
                byte[] buf = new byte[100];
                byte[] rev = new byte[0];
                int len = 0;
                int tot = 0;
                // Grows the result array by copying on each read; for example reads of 100 then 37
                // bytes give a 137-byte array, and the loop ends when read returns -1 or 0.
                while (true) {
                    len = in.read(buf);
                    if (len > 0) {
                        tot += len;
                        byte[] tmp = new byte[tot];
                        System.arraycopy(rev, 0, tmp, 0, rev.length);
                        System.arraycopy(buf, 0, tmp, rev.length, len);
                        rev = tmp;
                    }
                    if (len <= 0) {
                        break;
                    }
                }
                ret = new String(rev, encoding);
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return ret;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    /**
     * 選單按鍵
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The menu key is consumed and does nothing.
            case KeyEvent.KEYCODE_MENU:


                return true;
            case KeyEvent.KEYCODE_BACK:

                // Back asks for confirmation instead of closing immediately.
                checkQuit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void checkQuit() {
        // Only the confirm button finishes the activity; cancel just closes the dialog.
        new AlertDialog.Builder(this).setMessage("確定要結束名片功能嗎?").setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera branch reads the photo from m_strCarmeraPath, since the camera app wrote to the
        // EXTRA_OUTPUT file rather than returning it in data.
        if (requestCode == SELECT_CAMERA_OK) {
            Log.i("STRING", "Activity Result 80");
            try {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 halves each side while decoding, and RGB_565 uses two bytes per
                // pixel, keeping memory low; a 4000x3000 photo decodes to 2000x1500.
                options.inTempStorage = new byte[6 * 1024 * 1024];

                options.inSampleSize = 2;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;

                Bitmap bitmap = BitmapFactory.decodeFile(m_strCarmeraPath, options);

                // A null bitmap, for example when no photo was written, leaves the displayed image
                // and m_PicPath as they were.
                if (bitmap != null) {

                    // Rotates by EXIF and scales the longer side to 800, so the 2000x1500 example
                    // becomes 800x600 before being written back.
                    Bitmap tmpBitmap = CompressBitmapSize(bitmap, m_strCarmeraPath);

                    File image = new File(m_strCarmeraPath);
                    if (image.exists()) {
                        image.delete();
                        image = new File(m_strCarmeraPath);
                    } else {
                        image.createNewFile();
                    }
                    // The reduced JPEG at quality 80 replaces the original photo at the same path,
                    // so later recognition and upload use the smaller file.
                    OutputStream os = new FileOutputStream(image);
                    try {
                        tmpBitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                        os.flush();
                    } finally {
                        os.close();
                    }
                    // Released right after writing because the WebView loads the image from the
                    // file, not from this bitmap.
                    if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                        tmpBitmap.recycle(); // 回收图片所占的内存
                        System.gc(); // 提醒系统及时回收
                    }

                    m_PicPath = m_strCarmeraPath;
                    SetIv_image(wv_image, m_strCarmeraPath);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.i("STRING", "Activity Result 81");
            }
        } else {
            if (data != null) {
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                // Resolves the picked content URI to a file path through the MediaStore DATA
                // column; with no cursor the method returns early and the preference is not
                // updated.
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                if (cursor == null) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                try {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    m_PicPath = cursor.getString(column_index);
                } finally {
                    cursor.close();
                }
                System.out.println(m_PicPath);


                SetIv_image(wv_image, m_PicPath);
            }
        }

        // Runs after either branch, storing the latest m_PicPath so the Save button and later
        // launches read the same image.
        SharedPreferences.Editor perEditor = AppConfig.GetInfo().getSharedPreferences().edit();
        perEditor.putString("CardNamePath", m_PicPath);
        perEditor.apply();

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void SetIv_image(WebView wv_image, String strCarmeraPath) {
        // An empty path is ignored, so nothing loads when no image has been stored yet.
        if (strCarmeraPath.length() > 0) {
            strCarmeraPath = "file://" + strCarmeraPath;
            wv_image.loadUrl(strCarmeraPath);
        }
    }


    /*
     * 照相機抓圖模式
     */
    private void StarCameraCapture() {
        String SD_Path = "";//檔案儲存路徑
        File extDir = OcrResultEditAcitvity.this.getExternalFilesDir(null);
        // Prefers the app's external files folder; when that is unavailable the public external
        // storage root is used instead.
        SD_Path = extDir != null ? extDir.toString() + File.separator + PICTURE_PATH : "";

        if (SD_Path == null || SD_Path.equals("")) {
            SD_Path = Environment.getExternalStorageDirectory().getPath() + File.separator + PICTURE_PATH;
        }
        //如果沒有目錄就建立一個
        File currentFile = new File(SD_Path);
        if (!currentFile.exists()) {
            currentFile.mkdirs();
        }
        //檔案名稱
        m_strCarmeraName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        m_strCarmeraPath = SD_Path + File.separator + m_strCarmeraName;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri uri;
        // Same FileProvider rule as the Save button, because the camera app must write to this
        // file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //參數二:清單檔內容裡面 provider 的 authorities屬性
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(m_strCarmeraPath));
        } else {
            uri = Uri.fromFile(new File(m_strCarmeraPath));
        }

        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, SELECT_CAMERA_OK);
    }

    static class BitmapUtil {
        public static final int REQUEST_WIDTH = 100;
        public static final int REQUEST_HEIGHT = 100;

        /**
         * Uses the default 100x100 request size.
         */
        public static int calculateInSampleSize(BitmapFactory.Options options) {
            return calculateInSampleSize(options, REQUEST_WIDTH, REQUEST_HEIGHT);
        }

        /**
         * Reads outHeight and outWidth, normally filled by a bounds-only decode, and returns the
         * factor for BitmapFactory's inSampleSize.
         */
        public static int calculateInSampleSize(BitmapFactory.Options options,
                                                int reqWidth, int reqHeight) {

            int inSampleSize = 1;

            final int height = options.outHeight;
            final int width = options.outWidth;

            // Only images larger than the request are sampled down; smaller ones keep factor 1.
            if (height > reqHeight || width > reqWidth) {

                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);

                // Takes the smaller rounded ratio, so for 400x300 with 100x100 the ratios are 4
                // and 3 and the result is 3, keeping the tighter side near the requested size.
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            }

            return inSampleSize;
        }
    }

    /**
     * Returns the bitmap rotated by its EXIF orientation and scaled so its longer side is 800, or
     * the same bitmap when neither applies.
     */
    public Bitmap CompressBitmapSize(Bitmap bitmap, String strLocalPath) {

        int imageOrientation = -1;
        Boolean bCompressBitmapSize = false;
        int iBitmapSize;

        try {
            ExifInterface exif = new ExifInterface(strLocalPath);
            // The default 90 is not one of the rotation constants, so a missing orientation tag
            // leaves imageOrientation at -1 and the image unrotated.
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 90);
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    imageOrientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:

                    imageOrientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    imageOrientation = 270;
                    break;
            }

            Log.d("CardImage", "Image_Rotation=" + String.valueOf(exifOrientation));
        } catch (IOException e) {
            e.printStackTrace();
            // If the EXIF block cannot be read, the bitmap is not rotated.
            imageOrientation = -1;
        }


        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        float scale = 0;

        // Only images whose longer side exceeds 800 are scaled; for example 1600x1200 gives scale
        // 0.5 and becomes 800x600.
        if (Math.max(h, w) > 800) {
            iBitmapSize = 800;
            scale = (float) iBitmapSize / Math.max(h, w);

            bCompressBitmapSize = true;
        }

        // A new bitmap is created only when rotation or scaling is needed, so an already upright
        // small image is returned untouched.
        if (bCompressBitmapSize || imageOrientation != -1) {
            Matrix matrix = new Matrix();
            if (imageOrientation != -1)
                matrix.setRotate(imageOrientation);

            if (bCompressBitmapSize) {
                // postScale applies the scaling after the rotation set above, so both transforms
                // go into a single createBitmap call.
                matrix.postScale(scale, scale);

            }

            // Filtering smooths the result when the matrix scales or rotates.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        }
        return bitmap;
    }

    // 接收名片辨識結果，成功則上傳至CRM
    public class DiscernHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The result arrives under the bundle key "responce"; an empty string means
            // recognition failed.
            String strResponce = msg.getData().getString("responce");
            if (strResponce.length() == 0) {
                Toast.makeText(getApplication(), "很抱歉名片辨識失敗", Toast.LENGTH_LONG).show();
            } else {
                // Stores the image path and raw result in preferences and keeps the result in
                // m_responce before the upload reads it.
                SharedPreferences.Editor perEditor = AppConfig.GetInfo().getSharedPreferences().edit();
                perEditor.putString("CardNamePath", m_PicPath);
                perEditor.putString("CardAnalytics", strResponce);
                m_responce = strResponce;
                perEditor.apply();
                try {
                    // Called on the UI thread, which UploadCRM needs because it creates and shows
                    // the progress dialog here.
                    UploadCRM();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Four code tables, in the order industry, job title, department and region, matching tags
     * MUST_INDUSTRY_TYPE to MUST_AREA_CODE_TYPE; each entry is {code, Chinese label} and the
     * drop-down shows only the label.
     */
    String[][][] m_TypeHead = {
            {{"C0101", "銀行"}, {"C0102", "證券"}, {"C0103", "保險"}, {"C0104", "期貨"}, {"C0105", "金融業其他"}, {"C0201", "生技醫療"}, {"C0301", "資訊服務"}, {"C0401", "電信業"},
                    {"C0001", "教育服務"}, {"C0002", "政府機關"}, {"C0501", "半導體業"}, {"C0601", "電腦週邊"}, {"C0701", "光電業"}, {"C0801", "電子零組件"}, {"C0901", "汽車工業"},
                    {"C1001", "製造業其他"}, {"C1101", "鋼鐵工業"}, {"C1201", "造紙工業"}, {"C1301", "塑膠工業"}, {"C1401", "化學工業"}, {"C1501", "水泥工業"}, {"C1601", "紡織纖維"},
                    {"C1701", "電機機械"}, {"C1801", "電器電纜"}, {"C1901", "玻璃陶瓷"}, {"C2001", "橡膠工業"}, {"C2101", "食品工業"}, {"C2201", "運輸"}, {"C2202", "物流"},
                    {"C0003", "不動產服務業"}, {"C2301", "貿易百貨"}, {"C2401", "電子通路"}, {"C2501", "觀光事業"}, {"C2601", "服務業其他"}, {"C2701", "建材營造"},
                    {"C2801", "水電,石油,燃氣供應業及污染整治業"}, {"C0004", "農、林、漁、牧業"}, {"C0005", "礦業及土石採取業"}},

            {{"IT Manager/Director", "IT經理/總監"}, {"IT Project Manager-Applications", "IT專案經理-應用程式"}, {"IT Project Manager-Systems or Network", "IT專案經理-系統或網路"},
                    {"Database Administrator", "資料庫管理員"}, {"Web Administrator/Master", "網站管理員"}, {"Network Administrator", "網路管理員"}, {"System Administrator", "系統管理員"},
                    {"Server Operating System Administrator", "伺服器系統操作管理員"}, {"Messaging Administrator", "訊息管理員"}, {"File/Storage Administrator", "文件儲存管理員"},
                    {"Developer", "開發者"}, {"Analyst", "分析師"}, {"Infrastructure Architect", "基礎結構設計師"}, {"Web Developer/Designer", "網路開發/設計師"}, {"Systems Engineer", "系統工程師"},
                    {"Solutions Architect", "解決方案設計"}, {"Helpdesk Support", "Helpdesk技術人員"}, {"Security TDM", "資訊安全技術決策者"}, {"Security Executive", "資訊安全執行長"},
                    {"Security Administrator", "資訊安全管理員"}, {"IT-Multiple Roles None Primary", "IT-多重角色"}, {"Unofficial IT Person", "非正式的IT人員"}, {"Specialist/Professional", "專員/專業人員"},
                    {"Project Director/Manager", "專案總監/經理"}, {"Owner", "負責人"}, {"President", "總裁"}, {"Vice President1", "副總裁"}, {"General Manager", "總經理"}, {"Vice President", "副總經理"},
                    {"Assistant Vice President", "協理"}, {"Assistant Manager1", "副理"}, {"Assistant Manager2", "襄理"}, {"Chief1", "科長"}, {"Chief2", "課長"}, {"Clerk", "事務員"},
                    {"Specialist", "專員"}, {"Chief3", "主任"}, {"Supervisor", "副科長"}, {"Director", "總監"}, {"Executive", "執行長"}, {"Chief Executive Officer(CEO)", "首席執行長(CEO)"},
                    {"Chief Information Officer(CIO)", "首席資訊長(CIO)"}, {"Chief Operations Officer(COO)", "首席營運長(COO)"}, {"Chief Technology Officer(CTO)", "首席科技長(CTO)"},
                    {"Chief Financial Officer(CFO)", "首席財務長(CFO)"}, {"Chief Knowledge Officer", "首席知識長"}, {"Chief Marketing Officer", "首席行銷長"}, {"Manager", "經理"},
                    {"Sales Representative", "業務代表"}, {"Technical/Business Consultant", "技術/商業顧問"}, {"Technology Evaluator", "科技評估"},
                    {"Desktop Configuration Administrator", "桌面設定管理員"}, {"Contract Specialist", "合約專員"}, {"Applications Administrator", "行政"}, {"Assistant", "助理"},
                    {"Board Member", "委員會"}, {"Controller", "控制者"}, {"Faculty", "教職員"}, {"Strategy Architect", "策略設計師"}, {"Partner/Managing Director", "夥伴/管理者"},
                    {"Emergency Response Lead", "緊急事件回應領導"}, {"Banker", "銀行家"}, {"Agent/Representative", "代表"}, {"Editor", "編輯"}, {"Technology Trainer/Teacher", "講師"},
                    {"Student", "學生"}, {"Producer", "Producer"}, {"Other", "其他"}, {"Superintendent", "院長"}, {"Vice Superintendent", "副院長"}, {"Doctor", "醫師"},
                    {"Attending Physician", "主治醫師"}}, {{"Information Systems/Technology", "資訊系統/技術"}, {"Sales", "銷售"}, {"Marketing", "行銷"}, {"Operations", "營運"},
                    {"E-commerce", "電子商務"}, {"Finance/Accounting", "財務/會計"}, {"Admission/Patient Registration", "門診掛號"}, {"Customer Service/Support", "客戶服務/支援"},
                    {"Manufacturing;Production", "製造;生產"}, {"Research;Development", "研究;開發"}, {"Administration", "管理"}, {"Corporate Planning Group", "企業企劃部"},
                    {"Corporate Strategy Group", "企業策略部"}, {"Merchandising/Buying", "推銷/採購"}, {"Purchasing", "採買"}, {"Logistics", "後勤補給"}, {"Education;Training", "教育;訓練"},
                    {"Product Development", "產品開發"}, {"Patient Relations", "顧客關係"}, {"Provider Relations", "供應商關係"}, {"Public Relations", "公共關係"}, {"Human Resources", "人力資源"},
                    {"Strategic Planning", "策略性企劃"}, {"Distribution", "批發"}, {"Money Markets", "金融市場"}, {"Retail Banking", "零售業銀行"}, {"Corporate Banking", "銀行"},
                    {"Risk Management", "風險管理"}, {"Credit Cards", "信用卡"}, {"Equities Investment Research", "證券投資研究"}, {"Investment Banking", "投資銀行"}, {"Investor Relatiions", "投資者關係"},
                    {"Institutional", "慈善機構"}, {"Social Services", "社會服務"}, {"Engineering", "工程"}, {"RealEstate", "不動產"}, {"Development", "開發"}, {"Auxiliary/Volunteer", "志工"}, {"Consulting Services", "諮詢服務"},
                    {"Corporate Library", "法人圖書館"}, {"Legal;Corporate Affairs", "法律;公司事務"}, {"Fundraising/Foundation", "基金籌措/基金會"}, {"Payments", "付款"}, {"High Net Worth", "高淨值"},
                    {"Health Services", "健康服務"}, {"Medical Records", "健康紀錄"}, {"Ambulatory Services", "巡迴服務"}, {"Compliance", "協調員"}, {"Fixed Income", "固定收入"}, {"Board of Directors", "董事長"},
                    {"Property;Casualty", "資產增加;損失"}, {"Retail Brokerage", "零售業佣金"}, {"Lab Services", "實驗室服務"}, {"Store Systems", "儲存系統"}, {"OSS/BSS", "OSS/BSS"},{"Executive/GeneralManagement","總管理部"}
                    , {"Registrar / Transfer Agency Department","股務代理部"},{"Registrar / Transfer Department","股務部"},{"Bill Payment Dep.","帳務處"},{"Auditing dep.","稽核室"},{"Marketing Dep.","企劃推廣部"},{"Trust Dep.","信託部"},{"Consumer Commercial Dep.","消費金融部"},{"Other","其他"}},
            {{"101", "台灣北區"}, {"102", "台灣中區"}, {"103", "台灣南區"},{"104","台灣離島"},{"201", "中國東北區"},
                    {"202", "中國西南區"}, {"203","中國西北區"}, {"204","中國華東區"},{"205","中國華北區"},{"206","中國中南區"},{"207","香港"},{"208","澳門"},
                    {"310", "新加坡"},{"320","泰國"},{"330","馬來西亞"},{"340","印尼"},{"350", "菲律賓"},{"360","日本"},{"410","美國"},{"999", "其他"}}};


}
