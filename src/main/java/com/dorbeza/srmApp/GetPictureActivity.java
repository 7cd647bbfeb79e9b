/*
 * Lets a user take a selfie with the camera or pick a gallery image, prepares it and registers it
 * as a face photo with a remote service, in owner mode or visitor mode as chosen by the static
 * m_bCustomFlag. StarCameraCapture and StarSelectPhoto first fix a target file path and then start
 * the external activity. onActivityResult decodes the result at half size, rotates and shrinks it,
 * overwrites the target file, shows it, saves its path in shared preferences and calls
 * uploadImage. uploadImage rereads that path, checks the form, encodes a downsampled JPEG as
 * Base64 and starts a background task. The task runs a quality check, adds or updates the user
 * through ApiDemo, and only then posts the photo to the URL for the current mode, reporting the
 * outcome in a dialog.
 */
package com.dorbeza.srmApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;
import com.dorbeza.srmApp.card.CloudVisionApi;
import com.dorbeza.srmApp.utility.ApiDemo;
import com.dorbeza.srmApp.utility.HttpRequest;
import com.dorbeza.srmApp.utility.define.URLDefine;
import com.dorbeza.srmApp.utility.service.SysUploadUserPhoto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class GetPictureActivity extends Activity {

    /**
     * Holds the activity so the upload task's dialogs and SysUploadUserPhoto.PackageBody can reach
     * a Context from inner code.
     */
    private Context m_context = null;
    private WebView wv_image;
    private Button mBt_Select, mBt_Cancel, mBt_Save, mBt_Exit, mBt_Camara, mBt_Zoom;
    private TextView textView_title;

    private EditText editText_account, editText_name, editText_day;

    private boolean mb_ZoomFlag = true;
    /**
     * Request code for the camera intent. onActivityResult treats this code as a camera result and
     * any other code that has data as a gallery pick, which StarSelectPhoto starts with code 0.
     */
    public static final int SELECT_CAMERA_OK = 101;
    private int m_SelectBntTag;
    private String m_PicPath;
    /**
     * m_strCarmeraPath is set by StarSelectPhoto or StarCameraCapture before the external activity
     * starts. onActivityResult writes the processed JPEG there for camera shots and gallery picks
     * alike, so it is the path later stored in preferences and uploaded.
     */
    private String m_strCarmeraName = "", m_strCarmeraPath = "";
    /**
     * Subdirectory name, under the app's external files dir or the external storage root, that
     * holds the working JPEGs. It is part of every stored path.
     */
    public static final String PICTURE_PATH = "Pictrue";
    /**
     * Shown by uploadImage just before the task starts and dismissed in onPostExecute.
     */
    private ProgressDialog pd;
    private String m_responce = "";

    /**
     * Static visitor-mode switch read by onCreate, uploadImage, the upload task, SetIv_image and
     * both start methods. When true, it selects the visitor title, the timestamped account, the
     * CustomPath key, the *Custom.jpg file names and the visitor upload URL. Because it is static,
     * its value at onCreate decides how the form is set up.
     */
    public static boolean m_bCustomFlag = false;
    private CheckBox mcb_SaveContact;
    private static final String TAG = CloudVisionApi.class.getSimpleName();

    /**
     * PHOTO_MAX_HIGHT caps the longer side in CompressBitmapSize, whichever axis that is.
     * PHOTO_MIN_WIDTH and PHOTO_MIN_HIGHT are the request size for the downsampled decode in
     * uploadImage, and PHOTO_MAX_QUALITY is the JPEG quality used there.
     */
    public int PHOTO_MAX_HIGHT = 1080;
    public int PHOTO_MAX_WIDTH = 640;
    public int PHOTO_MIN_HIGHT = 300;
    public int PHOTO_MIN_WIDTH = 200;
    public int PHOTO_MAX_QUALITY = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which happens near the end of
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.getpicture, null);

        m_context = this;

        textView_title = ((TextView) v.findViewById(R.id.textView_title));

        wv_image = ((WebView) v.findViewById(R.id.wv_image));
        wv_image.getSettings().setSupportZoom(true);
        wv_image.getSettings().setBuiltInZoomControls(true);//顯示放大縮小controler
        wv_image.getSettings().setUseWideViewPort(true);//任意比例縮放
        wv_image.getSettings().setLoadWithOverviewMode(true);//縮放至螢幕大小

        // Button ids do not match their actions: buttonCancel and buttonCamara both start the
        // camera, buttonSave and buttonSelect both open the gallery, and buttonZoom starts the
        // upload.
        mBt_Cancel = (Button) v.findViewById(R.id.buttonCancel);
        mBt_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StarCameraCapture();
            }
        });

        mBt_Save = (Button) v.findViewById(R.id.buttonSave);
        mBt_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StarSelectPhoto();
            }
        });

        mBt_Exit = (Button) v.findViewById(R.id.buttonExit);
        mBt_Exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBt_Select = (Button) v.findViewById(R.id.buttonSelect);
        mBt_Select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StarSelectPhoto();
            }
        });


        mBt_Camara = (Button) v.findViewById(R.id.buttonCamara);
        mBt_Camara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StarCameraCapture();
            }
        });

        mBt_Zoom = (Button) v.findViewById(R.id.buttonZoom);
        mBt_Zoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImage();
            }
        });

        setContentView(v);

        // Chooses the initial preview: the owner's saved photo when one is stored and visitor mode
        // is off, otherwise the bundled placeholder asset. A visitor therefore always starts from
        // the placeholder. If the preference store is null, nothing is loaded.
        String showPhoto = "";
        SharedPreferences sharedPreferences = AppConfig.GetInfo().getSharedPreferences();
        if (sharedPreferences != null) {

            showPhoto = sharedPreferences.getString("OwnerPath", "");

            if (m_bCustomFlag)
                showPhoto = "";

            if (showPhoto.length() > 0) {
                String uriContent = "file://" + showPhoto;
                wv_image.loadUrl(uriContent);
            } else
                wv_image.loadUrl("file:///android_asset/big_man.png");
        }

        editText_account = ((EditText) v.findViewById(R.id.editText_account));
        editText_name = ((EditText) v.findViewById(R.id.editText_name));
        editText_day = ((EditText) v.findViewById(R.id.editText_day));

        String chatName = AppConfig.GetInfo().getSharedPreferences().getString("IMNickname", "");
        String chatAccount = AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", "");
        // Owners get a fixed retention of 9999 days; visitor mode changes it to 7 below, and only
        // visitors can edit it.
        editText_day.setText("9999");

        if (m_bCustomFlag) {
            textView_title.setText("訪客拍照上傳");
            String pattern = "MMddHHmmss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            // Visitor accounts get the owner's IM account plus a timestamp; a time formatted as
            // 0305140709 turns owner1 into owner1-0305140709.
            chatAccount = chatAccount + "-" + simpleDateFormat.format(new Date());
            editText_day.setText("7");

            chatName = "";
        } else {
            // In owner mode, name and days keep the values from preferences and 9999, while the
            // account field stays editable in both modes.
            editText_day.setEnabled(false);
            editText_name.setEnabled(false);
        }

        editText_account.setText(chatAccount);
        editText_name.setText(chatName);
    }

    /**
     * Called from the upload button and at the end of each successful onActivityResult, so a new
     * picture is submitted at once. It takes the path from preferences, not from m_PicPath, so
     * SetIv_image must have stored it first.
     */
    private void uploadImage() {
        SharedPreferences pref = AppConfig.GetInfo().getSharedPreferences();
        String OwnerPath = pref.getString("OwnerPath", "");
        if (m_bCustomFlag)
            OwnerPath = pref.getString("CustomPath", "");

        if (OwnerPath.length() == 0) {
            AlertError("請按先自拍或選擇照片");
            return;
        }

        Bitmap originBitmap = null;
        if (OwnerPath.length() > 0) {

            // Two-pass decode: the bounds-only pass fills outWidth and outHeight for
            // calculateInSampleSize, and the second pass decodes the pixels. For an 810x1080 file
            // and the 200x300 request, both ratios round to 4, so the decoder returns a 202x270
            // bitmap.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(OwnerPath, options);

            // 根據options參數，減少所需要的記憶體
            options.inSampleSize = BitmapUtil.calculateInSampleSize(options, PHOTO_MIN_WIDTH, PHOTO_MIN_HIGHT);
            options.inJustDecodeBounds = false;

            originBitmap = BitmapFactory.decodeFile(OwnerPath, options);
        }

        // A missing or undecodable file ends the upload without a message.
        if (originBitmap == null)
            return;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        originBitmap.compress(Bitmap.CompressFormat.JPEG, PHOTO_MAX_QUALITY, stream);
        byte[] imageInByte = stream.toByteArray();

        String photoBase64 = "";
        // NO_WRAP yields one line with no newline characters.
        if (imageInByte != null)
            photoBase64 = Base64.encodeToString(imageInByte, Base64.NO_WRAP);
        else
            return;

        // OwnerAcct always comes from preferences, while CheckAcct is the editable field. In
        // visitor mode, by default they differ by the timestamp suffix.
        String OwnerAcct = AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", "");
        String CheckAcct = editText_account.getText().toString();
        String CheckName = editText_name.getText().toString();
        String CheckDay = editText_day.getText().toString();

        // Account and name were checked before capture or pick, but the upload button can be
        // pressed directly and the fields stay editable. Only this method checks the days field.
        if (CheckAcct.length() == 0) {
            AlertError("帳號不能空白");
            return;
        }

        if (CheckName.length() == 0) {
            if (m_bCustomFlag)
                AlertError("訪客姓名不能空白");
            else
                AlertError("姓名不能空白");
            return;
        }

        if (CheckDay.length() == 0) {
            AlertError("保留天數不能空白");
            return;
        }

        // The dialog is created before execute, so onPostExecute always has one to dismiss.
        pd = ProgressDialog.show(this, "", "上傳照片進行中，請稍後......");

        ImageUpLoadingTask imageUpLoadingTask = new ImageUpLoadingTask();

        // Parameter order is fixed: the task reads [0] URL, [1] owner account, [2] Base64 photo,
        // [3] file path, [4] account, [5] name, [6] days. Only the URL differs between modes.
        if (m_bCustomFlag)
            imageUpLoadingTask.execute(URLDefine.getUrlCustomPhotoUpload(), OwnerAcct, photoBase64, OwnerPath, CheckAcct, CheckName, CheckDay);
        else
            imageUpLoadingTask.execute(URLDefine.getUrlUserPhotoUpload(), OwnerAcct, photoBase64, OwnerPath, CheckAcct, CheckName, CheckDay);
    }


    /**
     * Runs the whole registration off the UI thread and leaves its outcome in errorCode and
     * errorMsg for onPostExecute. It reads ApiDemo.m_code and m_message as the status of the most
     * recent ApiDemo call, so each check must directly follow the call it refers to.
     */
    private final class ImageUpLoadingTask extends AsyncTask<String, Integer, Boolean> {
        String errorCode = "";
        String errorMsg = "";

        @Override
        protected Boolean doInBackground(String... param) {
            boolean bAdded = false;
            try {
                //check photo data
                String strApi = ApiDemo.checkPictureQuality(param[3]);
                // Expects code and message at the top level and, when code is 200, a data object
                // holding qa_code and qa_msg. A missing key throws JSONException and ends in the
                // catch block.
                JSONObject json = new JSONObject(strApi);
                String code = json.getString("code");
                String message = json.getString("message");
                //code=200, message=success
                if (code.equalsIgnoreCase("200")) {
                    JSONObject data = json.getJSONObject("data");
                    String qa_code = data.getString("qa_code");
                    String qa_msg = data.getString("qa_msg");

                    // Set to true up front: every failing path below clears it and fills errorCode
                    // and errorMsg, so only qa_code "0" can leave it true.
                    bAdded = true;
                    switch (qa_code) {
                        case "0":
                            // First adds with an empty id; a 200 reply goes straight to the photo
                            // post. Only 30001 leads to the lookup and re-add; any other code
                            // fails. Each break leaves the switch and skips the photo post.
                            ApiDemo.addUser(param[3], param[4], param[5], param[6], "");

                            if (!ApiDemo.m_code.equals("200")) {
                                if (!ApiDemo.m_code.equals("30001")) {
                                    bAdded = false;
                                    errorCode = ApiDemo.m_code;
                                    errorMsg = "add error /" + ApiDemo.m_message;
                                    break;
                                }

                                // 帳號已存在時，查詢其id後改為更新
                                String userId = ApiDemo.listUser(param[3], param[4], param[5], param[6]);
                                // Re-adding with the found id stands for an update; a non-200
                                // reply fails.
                                if (ApiDemo.m_code.equals("200") && userId.length() > 0) {
                                    ApiDemo.addUser(param[3], param[4], param[5], param[6], userId);
                                    if (!ApiDemo.m_code.equals("200")) {
                                        bAdded = false;
                                        errorCode = ApiDemo.m_code;
                                        errorMsg = "update error /" + ApiDemo.m_message;
                                        break;
                                    }
                                } else {
                                    // Either the lookup failed or it found nothing. Visitors stop
                                    // here. Owners clear SenseLinkId, fail if an id came back with
                                    // a non-200 code, and otherwise retry a plain add.
                                    if (m_bCustomFlag) {
                                        bAdded = false;
                                        errorCode = ApiDemo.m_code;
                                        errorMsg = "list user /" + ApiDemo.m_message;
                                        break;
                                    }

                                    // commit writes synchronously, on this background thread,
                                    // before the retry.
                                    SharedPreferences.Editor ed = AppConfig.GetInfo().getSharedPreferences().edit();
                                    ed.putString("SenseLinkId", "");
                                    ed.commit();

                                    if (userId.length() != 0) {
                                        bAdded = false;
                                        errorCode = ApiDemo.m_code;
                                        errorMsg = "search id error /" + ApiDemo.m_message + "查不到 update error";
                                        break;
                                    }

                                    ApiDemo.addUser(param[3], param[4], param[5], param[6], "");
                                    if (!ApiDemo.m_code.equals("200")) {
                                        bAdded = false;
                                        errorCode = ApiDemo.m_code;
                                        errorMsg = "add again /" + ApiDemo.m_message;
                                        break;
                                    }
                                }
                            }

                            // Reached only after the add or update succeeded. The body carries
                            // param[1], the Base64 photo and the form values, and is posted over
                            // SSL to the mode's URL. Any decoded result other than
                            // RESP_UPLOAD_USER_PHOTO_SUCCESS fails with the decoder's own code and
                            // message.
                            SysUploadUserPhoto uploadUserPhoto = new SysUploadUserPhoto();
                            JSONObject jsonData = uploadUserPhoto.PackageBody(m_context, param[1], param[2], param[4], param[5], param[6]);
                            if (uploadUserPhoto.DecodeJSON(HttpRequest.sendSSLRequest(param[0], jsonData)) != ServerRespDefine.RESP_UPLOAD_USER_PHOTO_SUCCESS) {
                                bAdded = false;
                                errorCode = uploadUserPhoto.GetErrCode();
                                errorMsg = uploadUserPhoto.GetErrMsg();
                            }
                            break;
                        // The remaining cases only map known quality codes to user text; an
                        // unknown qa_code falls to default and shows the server's qa_msg.
                        case "101":
                            bAdded = false;
                            errorCode = qa_code;
                            errorMsg = "錯誤：人臉數量超過最大數量限制(請避免圖片有超過1張人臉)";
                            break;
                        case "10201":
                            bAdded = false;
                            errorCode = qa_code;
                            errorMsg = "錯誤：圖片太小(請以手機拍照並避免裁切)";
                            break;
                        case "10301":
                            bAdded = false;
                            errorCode = qa_code;
                            errorMsg = "錯誤：檢測評分過低(請在光源良好下的環境拍攝)";
                            break;
                        case "1030201":
                            bAdded = false;
                            errorCode = qa_code;
                            errorMsg = "錯誤：人臉框像素過低(解析度太低，若以前鏡頭拍攝依舊如此，請改用後置鏡頭拍攝再試一次)";
                            break;
                        case "1030301":
                            bAdded = false;
                            errorCode = qa_code;
                            errorMsg = "錯誤：俯仰角過大(請以正面拍攝)";
                            break;
                        case "1030302":
                            bAdded = false;
                            errorCode = qa_code;
                            errorMsg = "錯誤：偏轉角過大(請以正面拍攝)";
                            break;
                        case "1030303":
                            bAdded = false;
                            errorCode = qa_code;
                            errorMsg = "錯誤：側傾角過大(請以正面拍攝)";
                            break;
                        case "10401":
                            bAdded = false;
                            errorCode = qa_code;
                            errorMsg = "錯誤：人臉到中心距離不標準(請將臉部放於中心拍攝)";
                            break;
                        case "10402":
                            bAdded = false;
                            errorCode = qa_code;
                            errorMsg = "錯誤：人臉尺寸占比過低(請站近一點拍攝)";
                            break;
                        case "10403":
                            bAdded = false;
                            errorCode = qa_code;
                            errorMsg = "錯誤：面部遮擋過多";
                            break;
                        case "10404":
                            bAdded = false;
                            errorCode = qa_code;
                            errorMsg = "錯誤：明亮度不達標(請於光線充足的環境拍攝)";
                            break;
                        case "10405":
                            bAdded = false;
                            errorCode = qa_code;
                            errorMsg = "錯誤：模糊度不達標(請清潔鏡頭並於拍攝時，對焦臉部)";
                            break;
                        case "10406":
                            bAdded = false;
                            errorCode = qa_code;
                            errorMsg = "錯誤：嘴部過度張開";
                            break;
                        case "10407":
                            bAdded = false;
                            errorCode = qa_code;
                            errorMsg = "錯誤：面部缺失過多";
                            break;
                        case "30006":
                            bAdded = false;
                            errorCode = qa_code;
                            errorMsg = "錯誤：請上傳包含臉部的照片";
                            break;
                        default:
                            bAdded = false;
                            errorCode = qa_code;
                            errorMsg = qa_msg;
                            break;
                    }
                } else {
                    // The quality service replied with a non-200 top-level code; that code and
                    // message are reported.
                    bAdded = false;
                    errorCode = code;
                    errorMsg = "update error /" + message;
                }
            } catch (Exception e) {
                // Any exception thrown above, including JSON parse errors, is reported as code
                // 8003 with the exception text.
                e.printStackTrace();
                bAdded = false;
                errorCode = "8003";
                errorMsg = e.toString();
            }
            return bAdded;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, so it can dismiss the progress dialog and show the outcome.
            pd.dismiss();
            if (result) {
                new AlertDialog.Builder(m_context).setTitle("上傳結果").setMessage("成功").setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
            } else {
                // A failure reads, for example, "Code:8003 / Message:" followed by the exception
                // text.
                new AlertDialog.Builder(m_context).setTitle("上傳失敗").setMessage("Code:" + errorCode + " / Message:" + errorMsg).setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
            }
        }

    }

    /**
     * Computes a decode sample size from bounds already read into the options.
     */
    static class BitmapUtil
    {
        public static final int REQUEST_WIDTH = 100;
        public static final int REQUEST_HEIGHT = 100;

        /**
         * 根據需求的尺寸，計算inSampleSize尺寸值。<br/>
         * @param options
         * @return
         */
        public static int calculateInSampleSize(BitmapFactory.Options options)
        {
            // Uses a fixed 100x100 request.
            return calculateInSampleSize(options, REQUEST_WIDTH, REQUEST_HEIGHT);
        }

        /**
         * 根據需求的尺寸，計算inSampleSize尺寸值。<br/>
         * @param options <br/>
         * @param reqWidth 需求的寬 <br/>
         * @param reqHeight 需求的高 <br/>
         * @return int inSampleSize尺寸值
         */
        public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
        {
            // Takes the smaller of the rounded height and width ratios, so at least one side stays
            // near its request. For height 3000, width 4000 and a request of 200 wide by 300 high:
            // heightRatio = round(3000/300) = 10 and widthRatio = round(4000/200) = 20, giving 10.
            // If neither side exceeds the request, or a failed bounds decode left -1, the result
            // is 1. A side far below its request rounds to 0, e.g. height 100 against 300, and the
            // decoder treats 0 like 1.
            int inSampleSize = 1;

            final int height = options.outHeight;
            final int width = options.outWidth;
            if ((height > reqHeight) || (width > reqWidth))
            {

                // 计算资源图与目标尺寸的比例
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);

                // 选择最小的比率作为最终的inSampleSize
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            }
            return inSampleSize;
        }
    }
    private float convertDpToPixel(Context mContext, float dp) {
        Resources resources = mContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Multiplies by the display density with no rounding; 16 dp at density 2.0 gives 32 px.
        return dp * metrics.density;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    //----------------------------------------------------------------------------
    // 重寫鍵盤事件 // 重按單鍵事件

    //----------------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                checkQuit();
                return true;
            }
        }
        // Back is consumed and asks for confirmation instead of closing at once. Other keys keep
        // their default handling.
        return super.onKeyDown(keyCode, event);
    }

    //詢問結束
    private void checkQuit()
    {
        // A button press closes the dialog by itself, so the empty negative listener just
        // dismisses; only the positive button finishes the activity.
        new AlertDialog.Builder(this)
                .setMessage("確定要結束自拍照上傳嗎?")
                .setPositiveButton("確定",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int whichButton)
                    {
                        finish();
                    }
                })
                .setNegativeButton("取消",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int whichButton)
                    {
                    }
                })
                .show();
    }

    private void AlertError(String strMsg)
    {
        // Used for every form-validation message; the caller returns right after showing it.
        new AlertDialog.Builder(this)
                .setTitle("資料不足！")
                .setMessage(strMsg)
                .setPositiveButton("確定",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int whichButton)
                    {
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result leaves the preview, preferences and files unchanged, and
        // super is not called on this path.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The camera wrote its full image to m_strCarmeraPath through EXTRA_OUTPUT, and that same
        // file is read, processed and overwritten.
        if (requestCode == SELECT_CAMERA_OK) {

            Log.i("STRING", "Activity Result 80");
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 halves each side, so 4000x3000 decodes to 2000x1500. RGB_565 uses
                // 2 bytes per pixel instead of 4, so that bitmap takes about 6 MB instead of 12.
                options.inTempStorage = new byte[6 * 1024 * 1024];
                options.inSampleSize = 2;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;


                Bitmap bitmap = BitmapFactory.decodeFile(m_strCarmeraPath, options);
                if (bitmap != null) {
                    // CompressBitmapSize reads EXIF from this path before the file is replaced, so
                    // the orientation comes from the camera's original. The re-encoded JPEG
                    // written below carries no EXIF orientation.
                    Bitmap bmp_comp = CompressBitmapSize(bitmap, m_strCarmeraPath);
                    File f = new File(m_strCarmeraPath);
                    if (f.exists()) {
                        f.delete();
                        f = new File(m_strCarmeraPath);
                    } else {
                        f.createNewFile();
                    }
                    OutputStream outStream = new FileOutputStream(f);
                    try {
                        bmp_comp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        outStream.flush();
                    } finally {
                        outStream.close();
                    }

                    // bmp_comp may be the same object as bitmap when no rotation or scaling was
                    // needed; recycling frees its pixels once they are written.
                    if (bmp_comp != null && !bmp_comp.isRecycled()) {
                        bmp_comp.recycle();
                        System.gc();
                    }

                    m_PicPath = m_strCarmeraPath;

                    System.out.println(m_PicPath);
                    Uri uri = Uri.fromFile(new File(m_strCarmeraPath));
                    // SetIv_image must run before uploadImage, because it stores the path under
                    // the key that uploadImage reads.
                    SetIv_image(wv_image, m_strCarmeraPath);

                    uploadImage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("STRING", "Activity Result 81");
            }

        } else {
            // Any other request code with data is treated as a pick from StarSelectPhoto.
            if (data != null) {

                Uri uri = data.getData();
                // Resolves the picked content URI to a file path through the MediaStore DATA
                // column; a null cursor skips processing.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver()
                        .query(uri, filePathColumn, null, null, null);
                if (cursor == null) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    m_PicPath = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }

                System.out.println(m_PicPath);

                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inTempStorage = new byte[6 * 1024 * 1024];
                    options.inSampleSize = 2;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inPurgeable = true;
                    options.inInputShareable = true;

                    Bitmap bitmap = BitmapFactory.decodeFile(m_PicPath, options);

                    if (bitmap != null) {
                        // The picked image is the source, but the output goes to m_strCarmeraPath,
                        // the app's own Select*.jpg copy, so the gallery original is not
                        // rewritten.
                        Bitmap bmp_comp = CompressBitmapSize(bitmap, m_PicPath);
                        File f = new File(m_strCarmeraPath);
                        if (f.exists()) {
                            f.delete();
                            f = new File(m_strCarmeraPath);
                        } else {
                            f.createNewFile();
                        }
                        OutputStream outStream = new FileOutputStream(f);
                        try {
                            bmp_comp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                            outStream.flush();
                        } finally {
                            outStream.close();
                        }

                        if (bmp_comp != null && !bmp_comp.isRecycled()) {
                            bmp_comp.recycle();
                            System.gc();
                        }

                        // From here on the app works with its copy, not the picked file.
                        m_PicPath = m_strCarmeraPath;

                        System.out.println(m_PicPath);
                        Uri uri2 = Uri.fromFile(new File(m_strCarmeraPath));

                        SetIv_image(wv_image, m_strCarmeraPath);

                        uploadImage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("STRING", "Activity Result 81");
                }
            }
        }
        // Reached after both branches and when a gallery result has no data.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows strPath in the activity's wv_image and stores it under OwnerPath or CustomPath for the
     * current mode. commit writes synchronously, so the uploadImage call that follows sees the
     * value. An empty path changes nothing.
     */
    public void SetIv_image(WebView imageView, String strPath) {

        if (strPath.length() > 0) {
            String uriContent = "file://" + strPath;
            wv_image.loadUrl(uriContent);
            SharedPreferences.Editor ed = AppConfig.GetInfo().getSharedPreferences().edit();

            if (!m_bCustomFlag) {
                ed.putString("OwnerPath", strPath);
            } else {
                ed.putString("CustomPath", strPath);
            }
            ed.commit();
        }

    }

    /**
     * Checks account and name before leaving the screen, fixes where the processed copy will go,
     * and opens the image picker with request code 0. The file name is fixed per mode, so each
     * pick overwrites that mode's previous copy.
     */
    private void StarSelectPhoto() {

        String CheckAcct = editText_account.getText().toString();
        String CheckName = editText_name.getText().toString();
        String CheckDay = editText_day.getText().toString();

        if (CheckAcct.length() == 0) {
            AlertError("帳號不能空白");
            return;
        }

        if (CheckName.length() == 0) {
            if (m_bCustomFlag)
                AlertError("訪客姓名不能空白");
            else
                AlertError("姓名不能空白");
            return;
        }

        File filesDir = getExternalFilesDir(null);
        // Prefers the app-specific external directory; when it is null, the path falls back to
        // <external storage root>/Pictrue.
        String capturePhotoPath = filesDir == null ? "" : filesDir.toString() + File.separator + PICTURE_PATH;
        if (capturePhotoPath == null || capturePhotoPath.equals("")) {
            capturePhotoPath = Environment.getExternalStorageDirectory().getPath() + File.separator + PICTURE_PATH;
        }

        //check filePath
        File f = new File(capturePhotoPath);
        // mkdirs also creates any missing parent directories.
        if (!f.exists())
            f.mkdirs();

        if (m_bCustomFlag)
            m_strCarmeraName = "SelectNameCustom.jpg";
        else
            m_strCarmeraName = "SelectName.jpg";

        m_strCarmeraPath = capturePhotoPath + File.separator + m_strCarmeraName;
        Intent it = new Intent();
        it.setAction(Intent.ACTION_PICK);
        it.setType("image/*");
        startActivityForResult(it, 0);
    }

    /**
     * Same checks and directory choice as StarSelectPhoto, but with Carmera* names and request
     * code SELECT_CAMERA_OK, and the camera app writes directly into the target file.
     */
    private void StarCameraCapture()
    {
        String CheckAcct = editText_account.getText().toString();
        String CheckName = editText_name.getText().toString();
        String CheckDay = editText_day.getText().toString();

        if (CheckAcct.length() == 0) {
            AlertError("帳號不能空白");
            return;
        }

        if (CheckName.length() == 0) {
            if (m_bCustomFlag)
                AlertError("訪客姓名不能空白");
            else
                AlertError("姓名不能空白");
            return;
        }

        File filesDir = getExternalFilesDir(null);
        String capturePhotoPath = filesDir == null ? "" : filesDir.toString() + File.separator + PICTURE_PATH;
        if (capturePhotoPath == null || capturePhotoPath.equals("")) {
            capturePhotoPath = Environment.getExternalStorageDirectory().getPath() + File.separator + PICTURE_PATH;
        }

        //check filePath
        File f = new File(capturePhotoPath);
        if (!f.exists())
            f.mkdirs();

        if (m_bCustomFlag)
            m_strCarmeraName = "CarmeraNameCustom.jpg";
        else
            m_strCarmeraName = "CarmeraName.jpg";

        m_strCarmeraPath = capturePhotoPath + File.separator + m_strCarmeraName;


        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(m_strCarmeraPath)));
        } else {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(m_strCarmeraPath)));
        }
        captureIntent.putExtra("return-data", true);
        startActivityForResult(captureIntent, SELECT_CAMERA_OK);
    }

    /**
     * Returns the bitmap rotated by the file's EXIF orientation and scaled down to fit the screen
     * and the long-side cap, or the input object itself when neither applies. It also stores the
     * screen metrics in AppConfig.
     */
    public Bitmap CompressBitmapSize(Bitmap bmp, String bmpPath) {
        int rotate = 90;
        Matrix matrix = new Matrix();
        Boolean isZoom = false;
        float s = 0;



        try {
            ExifInterface exifinterface = new ExifInterface(bmpPath);
            // The fallback 90 equals none of ORIENTATION_ROTATE_90, _180 or _270 (6, 3, 8), so a
            // missing tag falls to default and means no rotation, as do normal and mirrored
            // orientations.
            int Image_Rotation = exifinterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 90);
            Log.d("ImageTool", "Image_Rotation=" + String.valueOf(Image_Rotation));

            switch (Image_Rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    rotate = -1;
                    break;

            }
        } catch (IOException e) {
            e.printStackTrace();
            // If the EXIF block cannot be read, the bitmap is not rotated.
            rotate = -1;
        }

        int h = bmp.getHeight();
        int w = bmp.getWidth();

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screen_h = dm.heightPixels;//螢幕解析度
        int screen_w = dm.widthPixels;
        AppConfig.GetInfo().setScreen(dm.widthPixels, dm.heightPixels, dm.scaledDensity, dm.densityDpi);

        //==========//
        if (h > (screen_h) || w > (screen_w)) {
            isZoom = true;
            s = Math.min(((float) screen_w / bmp.getWidth()), ((float) screen_h / bmp.getHeight()));
        }
        //==========//

        if (Math.max(h, w) > PHOTO_MAX_HIGHT) {
            isZoom = true;
            s = (float) PHOTO_MAX_HIGHT / Math.max(h, w);
        }

        // Returns the input object, not a copy, when nothing is to change.
        if (isZoom != true && rotate == -1)
            return bmp;

        //==========//
        if (rotate != -1)
            matrix.setRotate(rotate);

        if (isZoom)
            matrix.postScale(s, s); //  長和寬放大縮小的比例

        // Rotation is set first and the uniform scale appended, so the order does not change the
        // final size. The output follows the rotated bounds: 2000x1500 rotated 90 and scaled 0.54
        // gives 810x1080, and filter true smooths the scaled pixels.
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        return bmp;  //再次調整  原始圖進行縮放，
    }
}
