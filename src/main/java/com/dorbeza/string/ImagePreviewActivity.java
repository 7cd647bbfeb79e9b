/*
 * Displays one image full-screen with drag and pinch-zoom, in one of three modes read from the
 * launching Intent: local read-only preview, preview of a received image that is downloaded
 * through UtilityMagnager unless a cached copy exists, and a pre-send preview that writes a JPEG
 * and returns its path to the caller. onCreate only binds views and reads extras, while onResume
 * picks the mode, loads or requests the bitmap and fits it. Download results arrive through the
 * OnProgressStatusListener callbacks and are forwarded to m_handler, which decodes, caches and
 * fits the image. m_CurrMatrix, m_SaveMatrix, minScaleR and m_DisMetrics are shared by the fitting
 * code and the touch listener, and every fitting site resets the matrix, then calls minZoom, then
 * center.
 */
package com.dorbeza.string;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrarex.utility.define.AppConfig;
import com.zalrarex.utility.define.ServerRespDefine;
import com.zalrarex.utility.listener.OnProgressStatusListener;
import com.dorbeza.string.define.IMUiDefine;
import com.dorbeza.string.ui.manager.UtilityMagnager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *<pre>
 * 檔案說明：圖片預覽畫面<br>
 * 功能：傳送圖片前的預覽功能與收到圖片的預覽功能<br>
 * 主要接收端傳過來的參數：<br>
 * 1.PREVIEW_MODE_READ_ONLY - 只做本機預覽，不能使用下載功能<br>
 * 2.PREVIEW_MODE_DOWNLOAD - 只做收到的圖片預覽，要有下載功能<br>
 * 3.PREVIEW_MODE_SEND - 傳送圖片前的預覽畫面，送出會回傳檔案路徑<br>
 *</pre>
 */
public class ImagePreviewActivity extends ImBaseActivity implements View.OnClickListener, OnProgressStatusListener {

    /**
     * Resolved once, when the activity instance is constructed, through AppConfig; each is later
     * passed as "Dlg_msg" to m_BaseHandler or shown in m_tvImageMsg.
     */
    private final String FILE_SAVE_SUCCESS = AppConfig.GetInfo().getString(R.string.save_success);                      //檔案已經存檔
    private final String FILE_SAVE_FAIL = AppConfig.GetInfo().getString(R.string.save_fail);                            //檔案存檔失敗
    private final String FILE_DOWNLOAD_FAIL = AppConfig.GetInfo().getString(R.string.error_reload_click);               //伺服器異常請稍後再試；點擊重新載入
    private final String FILE_ERROR = AppConfig.GetInfo().getString(R.string.file_error_reselect_picture);              //檔案有誤，請重新選取圖片

    /**
     * Message codes understood only by m_handler; the numeric codes 105, 106 and 204 used
     * elsewhere go to the inherited m_BaseHandler instead.
     */
    private final static int DOWNLOAD_IMAGE_SUCCESS = 200;          //下載圖片成功
    private final static int DOWNLOAD_IMAGE_ERROR = 201;            //下載圖片失敗
    private final static int PROGRESS_DIALOG_TEXT_UPDATE = 202;     //Progress Dialog 文字更新

    private Button      m_btnSave   = null;              //「儲存」按鈕
    private Button      m_btnCancel = null;               //「返回」按鈕
    private ImageView   m_imImageView = null;        //顯示圖片的ImageView控制項
    private TextView    m_tvImageMsg = null;         //圖片預覽的訊息內容，目前只應用在, 檔案下載失敗, 請點擊訊息內容, 重新下載
    /**
     * Bitmap currently shown; set by onResume or by the download handler, read by minZoom, center
     * and both save paths, and recycled in onDestroy. Stays null while a download is pending or
     * when loading failed.
     */
    private Bitmap      m_Bitmap = null;
    private TextView    m_tvTitle = null;         //圖片title

    /**
     * Stays PREVIEW_MODE_READ_ONLY when the Intent carries no extras or no "ImagePreview" byte.
     */
    private Byte        m_byPreViewMode = IMUiDefine.PREVIEW_MODE_READ_ONLY;    //接收端傳過來的參數模式，只做本機預覽設定成PREVIEW_MODE_READ_ONLY
    /**
     * Holds the source path from the Intent in send and read-only mode; after a successful save it
     * is overwritten with the path that was written.
     */
    private String      m_strFilePath = "";        //本機端圖片的絕對路徑路徑
    private String      m_strFileName = "";        //圖片名稱
    /**
     * Fallback image data for send mode, decoded only when the file at m_strFilePath cannot be
     * read.
     */
    private byte[]      m_byteArray = null;        //傳送端丟過來的圖片資料
    private String      m_strChatId = "";          //會話代碼

    /**
     * Non-null only between ShowProgressDialog and DismissProgressDialog; the progress callbacks
     * test it, so they do nothing when no download dialog is up.
     */
    private ProgressDialog m_prProgressDialog = null;


    //----- 控制變數 ----------------------------------------------------------------------------------
    //================================================================================================
    private final float SCALE_MAX = 4.0f;
    /**
     * CheckView uses min(SCALE_MIN, minScaleR) as the zoom floor, so a large image that fits only
     * below scale 1 can still be zoomed out to its fitted size.
     */
    private final float SCALE_MIN=1.0f;
    private final int MODE_NONE = 0;                                                        //圖片移動模式
    private final int MODE_ZOOM = 1;                                                        //圖片放大縮小模式
    private final int MODE_DRAG = 2;                                                        //圖片拖曳模式
    /**
     * Set by the touch listener on each gesture event; CheckView clamps the scale only while it is
     * MODE_ZOOM.
     */
    private int m_nTouchMode = MODE_NONE;                                                   //圖片移動放大縮小模式

    private Matrix  m_CurrMatrix = new Matrix();                                            //目前圖片縮放比例與圖片在ImageView的位置
    /**
     * Snapshot of m_CurrMatrix taken when a drag or pinch starts; each move rebuilds the current
     * matrix from it, so per-event changes do not accumulate rounding or drift.
     */
    private Matrix  m_SaveMatrix = new Matrix();                                            //上一個圖片縮放比例與圖片在ImageView的位置
    private DisplayMetrics m_DisMetrics = null;                                             //裝置物理解析度
    /**
     * First-finger position at ACTION_DOWN; drag translation is measured from this point, not from
     * the previous move.
     */
    private PointF  m_prev = new PointF();
    /**
     * Pinch pivot, fixed at the midpoint of the two fingers when the second one went down.
     */
    private PointF  m_mid = new PointF();
    /**
     * Finger distance at ACTION_POINTER_DOWN; the zoom factor is the current distance divided by
     * this value.
     */
    private float   dist = 1f;
    /**
     * Size of the bitmap after the fit scale, as computed by minZoom from the mapped bitmap
     * rectangle.
     */
    private float   m_OriHeight = 0, m_OriWidth = 0;
    /**
     * Fit scale from minZoom: the smaller of display width / bitmap width and display height /
     * bitmap height. For a 1080x1920 display and a 4000x3000 bitmap it is min(0.27, 0.64) = 0.27;
     * it is also the zoom floor in CheckView and the downscale factor when sending.
     */
    private float   minScaleR;
    //================================================================================================




    //----- Handler -----------------------------------------------------------------------------------
    //================================================================================================
    protected Handler m_handler = new Handler(){
        // For DOWNLOAD_IMAGE_SUCCESS this decodes the downloaded bytes, shows them, writes a
        // cached JPEG and fits the image to the display; for PROGRESS_DIALOG_TEXT_UPDATE it only
        // changes the dialog text. Unknown codes are ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case DOWNLOAD_IMAGE_SUCCESS:
                    m_strFileName = msg.getData().getString("FileName");
                    byte byFileContent[] = msg.getData().getByteArray("FileContent");
                    // Empty or missing content leaves the screen unchanged; the progress dialog
                    // was already dismissed by OnDownloadFileResponse.
                    if(byFileContent != null && byFileContent.length > 0){
                        m_Bitmap = BitmapFactory.decodeByteArray(byFileContent, 0, byFileContent.length);
                        // Set before the null check, so an undecodable payload clears the view
                        // instead of leaving an older image.
                        m_imImageView.setImageBitmap(m_Bitmap);

                        if(m_Bitmap != null){
                            String filePic = null;
                            // Prefers the app-specific external folder; getExternalFilesDir
                            // returns null when shared storage is unavailable, and then the public
                            // external storage root is used.
                            File filesDir = getExternalFilesDir(null);
                            if(filesDir != null){
                                filePic = filesDir.toString() + File.separator + "Pictrue";
                            }

                            if(filePic == null || filePic.equals(""))
                            {
                                filePic = Environment.getExternalStorageDirectory().getPath() +
                                        File.separator + "Pictrue";
                            }
                            // Writes to the same "Pictrue" folder and name that onResume checks in
                            // download mode, so reopening this image loads the cached file instead
                            // of downloading again. The result is null if the save failed.
                            m_strFilePath = SavePictureToSDCard(m_Bitmap, m_strFileName, filePic);

                            // Reset first because minZoom post-multiplies its scale; without it a
                            // second fit would compound, e.g. 0.5 twice giving 0.25.
                            m_CurrMatrix.reset();
                            // 縮放至最小
                            minZoom();
                            center();
                            m_imImageView.setImageMatrix(m_CurrMatrix);
                        }
                    }
                    break;
                case PROGRESS_DIALOG_TEXT_UPDATE:
                    String strMsg = msg.getData().getString("Msg");
                    // The text changes only while the dialog is still showing, so a late message
                    // after dismissal is dropped.
                    if(strMsg != null && strMsg.length() > 0 && m_prProgressDialog != null && m_prProgressDialog.isShowing()){
                        m_prProgressDialog.setMessage(strMsg);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onNewIntent(Intent intent) {
        // Only logs and delegates; the mode and path fields read in onCreate are not refreshed
        // here.
        Log.d("SampleIm", "onTouch-onNewIntent");
        super.onNewIntent(intent);
    }

    /**
     *<pre>
     *  Method Name: onCreate
     *  Description: 附在生命週期的onCreate方法，設定元件與參數接收等功能
     *  @param savedInstanceState
     * </pre>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SampleIm", "onTouch-onResume");
        // m_View is inherited; the inflated layout is stored there as well as being set as the
        // content view.
        m_View = LayoutInflater.from(this).inflate(R.layout.image_preview, null);

        setContentView(m_View);

        m_tvTitle = (TextView) findViewById(R.id.textView1);

        m_btnSave = (Button) findViewById(R.id.button_save);
        m_btnSave.setOnClickListener(this);

        m_btnCancel = (Button) findViewById(R.id.Button_cancel);
        m_btnCancel.setOnClickListener(this);

        m_tvImageMsg = (TextView) findViewById(R.id.ImageMsg);
        m_tvImageMsg.setText("");
        m_tvImageMsg.setVisibility(View.INVISIBLE);
        m_tvImageMsg.setOnClickListener(this);

        m_imImageView = (ImageView) findViewById(R.id.imageView_pic);
        // The listener field is initialised with the instance, before onCreate runs, so it is
        // already non-null here even though it is declared further down.
        m_imImageView.setOnTouchListener(m_ZoomImageOnTouchListener);

        // These metrics serve as the screen size for minZoom and center; onConfigurationChanged
        // refreshes them on rotation.
        m_DisMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(m_DisMetrics);

        // A missing "FilePath" leaves a null path; the ExifInterface constructor then throws, and
        // transImageOrientationToBitmap turns that into a null bitmap.
        if(getIntent().getExtras() != null){
            m_byPreViewMode = getIntent().getExtras().getByte("ImagePreview", IMUiDefine.PREVIEW_MODE_READ_ONLY);
            m_strFilePath = getIntent().getExtras().getString("FilePath");
            m_byteArray = getIntent().getExtras().getByteArray("FileContent");
            m_strFileName = getIntent().getExtras().getString("FileName");
            m_strChatId = getIntent().getExtras().getString("ChatId");
        }

    }//onCreate

    /**
     * Runs only when the activity handles a configuration change itself rather than being
     * recreated; it re-reads the display size and refits, e.g. after turning from 1080x1920 to
     * 1920x1080 the fit scale is recomputed for the new width and height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("SampleIm", "onTouch-onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // Metrics must be refreshed before minZoom, which divides the display size by the bitmap
        // size.
        getWindowManager().getDefaultDisplay().getMetrics(m_DisMetrics);

        if(m_Bitmap != null){
            m_imImageView.setImageBitmap(m_Bitmap);
            m_CurrMatrix = null;
            m_CurrMatrix = new Matrix();
            // 縮放至最小
            minZoom();
            center();

            m_imImageView.setImageMatrix(m_CurrMatrix);
        }
    }

    /**
     *<pre>
     *  Method Name: onResume
     *  Description: 附在生命週期的onResume方法，載入圖片資訊進行預覽，或下載圖片，並丟出圖片名稱、內容、與檔案絕對路徑
     * </pre>
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("SampleIm", "onTouch-onResume");
        // The listener is registered here and cleared in onPause; the allow flag is set back to
        // true because cancelling the progress dialog sets it to false.
        UtilityMagnager.GetApi(this).SetDownLoadStatusListener(this);
        UtilityMagnager.GetApi(m_Context).SetIsAllowDownlaod(true);

        if(m_byPreViewMode == IMUiDefine.PREVIEW_MODE_SEND){
            //設定成預覽模式，預覽傳送方圖片
            m_Bitmap = transImageOrientationToBitmap(m_strFilePath);
            if(m_Bitmap == null && m_byteArray != null){
                m_Bitmap = BitmapFactory.decodeByteArray(m_byteArray, 0, m_byteArray.length);
            }
            m_tvTitle.setText(AppConfig.GetInfo().getString(R.string.preview));
            m_btnSave.setVisibility(View.VISIBLE);
            m_btnSave.setBackgroundResource(R.drawable.button_bg_send_image_pressed);

            // With no image there is nothing to send: a 105 message carrying FILE_ERROR goes to
            // the base handler, and onBackPressed closes the screen with RESULT_CANCELED.
            if(m_Bitmap == null){
                //檔案有誤, 跳出dialog 提示
                Message msg = m_BaseHandler.obtainMessage();
                msg.what = 105;
                Bundle bundle = new Bundle();
                bundle.putString("Dlg_msg", FILE_ERROR);
                msg.setData(bundle);
                m_BaseHandler.sendMessage(msg);
                onBackPressed();
            }
        }else if(m_byPreViewMode == IMUiDefine.PREVIEW_MODE_DOWNLOAD){
            //設定成下載模式，針對收到的圖片做下載預覽
            m_btnSave.setVisibility(View.VISIBLE);
            m_btnSave.setBackgroundResource(R.drawable.button_bg_save_image_pressed);
            // With no file name nothing is loaded, m_Bitmap stays null and the view is cleared
            // below.
            if(m_strFileName != null && m_strFileName.length() > 0){
                File filesDir = getExternalFilesDir(null);
                // Builds the same cache path that the m_handler success branch writes to.
                String strFilePath = (filesDir != null ? filesDir.toString() : Environment.getExternalStorageDirectory().getPath()) + File.separator + "Pictrue" + File.separator + m_strFileName;
                File file = new File(strFilePath);
                // While downloading, m_Bitmap is still null here; the image arrives later through
                // OnDownloadFileResponse and m_handler.
                if(file.exists() == false){
                    //檔案不存在
                    ShowProgressDialog();
                    UtilityMagnager.GetApi(m_Context).DownloadImageFromWS(m_strChatId, m_strFileName);
                }else{
                    //檔案已存在
                    m_Bitmap = transImageOrientationToBitmap(strFilePath);
                }
            }
        }else{
            //設定成只做本機預覽
            m_Bitmap = transImageOrientationToBitmap(m_strFilePath);
            m_btnCancel.setBackgroundResource(R.drawable.button_bg_back_image_pressed);
            m_btnSave.setVisibility(View.INVISIBLE);
            m_tvImageMsg.setVisibility(View.INVISIBLE);
        }

        // Called even with null, which clears any image left from an earlier resume.
        m_imImageView.setImageBitmap(m_Bitmap);
        if(m_Bitmap != null){
            // onResume can run many times over the activity's life, so the matrix is reset before
            // each fit to avoid shrinking the image on every return to the screen.
            m_CurrMatrix.reset();
            // 縮放至最小
            minZoom();
            center();
            m_imImageView.setImageMatrix(m_CurrMatrix);
        }
    }//onResume

    @Override
    protected void onPause() {
        Log.d("SampleIm", "onTouch-onResume");
        super.onPause();
        // Undoes the listener registration made in onResume.
        UtilityMagnager.GetApi(this).SetDownLoadStatusListener(null);
    }

    /**
     *<pre>
     *  Method Name: transImageOrientationToBitmap
     *  Description: 將图片的方向纠正为原始方向，然后处理成Bitmap
     *  @param strImageFullPath
     *  @return
     * </pre>
     */
    public Bitmap transImageOrientationToBitmap(String strImageFullPath){
        // -1 means no rotation is needed; only the three rotate orientations change it, so flipped
        // or transposed EXIF values are shown unrotated.
        int angle = -1;
        try{
            ExifInterface exifInterface = new ExifInterface(strImageFullPath);
            // The default 90 matches none of the ORIENTATION_ROTATE_* constants, so a file without
            // the tag falls through to no rotation.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 90);
            Log.d("Sample_App", "Image_Rotation=" + String.valueOf(orientation));
            switch (orientation){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four and drops alpha; the purgeable and
        // input-shareable flags are ignored on newer platform versions.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;      /*16位RGB565，Alpha byte为0*/
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        Bitmap originalBm = BitmapFactory.decodeFile(strImageFullPath, opt);

        if(angle == -1){
            return originalBm;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(angle);

        Log.d("Sample_App", "Image_SIZE=" + String.valueOf(originalBm.getHeight()) + "*" + String.valueOf(originalBm.getWidth()));
        // Rotating by 90 or 270 swaps the dimensions, e.g. a 4000x3000 decode becomes 3000x4000;
        // filtering smooths the resampled pixels.
        Bitmap rotationBm = Bitmap.createBitmap(originalBm, 0, 0, originalBm.getWidth(), originalBm.getHeight(), matrix, true);
        return rotationBm;
    }


    /**
     *<pre>
     * Method Name: onClick
     * Description: 實現View.OnClickListener Interface 裡頭的方法，設定按下「儲存」或「返回」後的動作
     * @param v 被點擊的元件控制項
     *</pre>
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id: back, save/send, or the retry message.
        if(v.getId() == m_btnCancel.getId()){
            //按下「返回」動作
            BackTo(Activity.RESULT_CANCELED, new Intent());
        }else if(v.getId() == m_btnSave.getId()){
            //按下「儲存」動作
            if(m_byPreViewMode == IMUiDefine.PREVIEW_MODE_DOWNLOAD){
                //若預覽模式為下載模式，進行圖片存檔等動作
                try {
                    if(m_Bitmap == null){
                        // When no bitmap is loaded this falls back to the view's drawing cache;
                        // any exception here, including a null cache, ends the click with only a
                        // log line.
                        m_Bitmap = Bitmap.createBitmap(m_imImageView.getDrawingCache());        //圖片縮放後, 重新取得bit map
                    }
                }catch (Exception e){
                    Log.i(getClass().getName(), "onClick() Exception=" + e);
                    return;
                }

                // An empty string marks that no mounted external storage exists; the target is an
                // "IM" folder under the public DCIM directory.
                String filePic = "";
                //檢查目前是否有外接儲存設備(SD Card)
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    filePic = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() +
                            File.separator + "IM";
                }

                if(filePic.length() > 0){
                    String filePicture = filePic + File.separator + m_strFileName;
                    File file = new File(filePicture);
                    boolean bSaved = true;
                    // A file already present under this name counts as saved without being
                    // rewritten, so saving the same image twice reports success both times.
                    if(file.exists() == false){
                        //檔案不存在; 存至資料夾
                        m_strFilePath = SavePictureToAlbum(m_Bitmap, m_strFileName, filePic);
                        bSaved = m_strFilePath != null;
                    }
                    Message msg = m_BaseHandler.obtainMessage();
                    // The base handler gets 106 with FILE_SAVE_SUCCESS, or 105 with
                    // FILE_SAVE_FAIL.
                    msg.what = bSaved ? 106 : 105;
                    Bundle bundle = new Bundle();
                    bundle.putString("Dlg_msg", bSaved ? FILE_SAVE_SUCCESS : FILE_SAVE_FAIL);
                    msg.setData(bundle);
                    m_BaseHandler.sendMessage(msg);
                }else{
                    //檔案儲存失敗, 跳出dialog 提示
                    Message msg = m_BaseHandler.obtainMessage();
                    msg.what = 105;
                    Bundle bundle = new Bundle();
                    bundle.putString("Dlg_msg", FILE_SAVE_FAIL);
                    msg.setData(bundle);
                    m_BaseHandler.sendMessage(msg);
                }

            }else if(m_byPreViewMode == IMUiDefine.PREVIEW_MODE_SEND){
                //若預覽模式為傳送圖片前預覽圖片模式; 轉出jpg檔，取得檔案名稱與絕對路徑，回傳呼叫此Activity的來源端
                //縮放圖片
                String strDateTime = "";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                strDateTime = sdf.format(new Date());
                // The name is the current time to the second in 14 digits plus ".jpg".
                m_strFileName = strDateTime + ".jpg";

                String filePic = "";
                File filesDir = getExternalFilesDir(null);
                filePic = filesDir != null ? filesDir.toString() + File.separator + "Pictrue" : null;
                if(filePic == null || filePic.equals(""))
                {
                    filePic = Environment.getExternalStorageDirectory().getPath() +
                            File.separator + "Pictrue";
                }

                // Depends on onResume having loaded m_Bitmap; when it could not, onResume already
                // closed the screen.
                int height = m_Bitmap.getHeight();
                int width =  m_Bitmap.getWidth();

                //檢查若原始圖片比螢幕還大; 圖片會縮放
                int nMaxWidth = AppConfig.GetInfo().getScreenHigh();
                int nMaxHigh =  AppConfig.GetInfo().getScreenWith();

                // An oversized image is shrunk by minScaleR, the fit factor minZoom derived from
                // the display, so the sent JPEG matches the fitted on-screen size: 4000x3000 on a
                // 1080x1920 display with factor 0.27 becomes about 1080x810.
                if(height > nMaxWidth || width > nMaxHigh)
                {
                    //圖片縮放至螢幕大小
                    Matrix mtxVal = new Matrix();
                    mtxVal.postScale(minScaleR, minScaleR);
                    m_Bitmap = Bitmap.createBitmap(m_Bitmap, 0, 0, m_Bitmap.getWidth(), m_Bitmap.getHeight(),mtxVal,true);
                }

                // Written to the same "Pictrue" folder used for the download cache.
                m_strFilePath = SavePictureToSDCard(m_Bitmap, m_strFileName, filePic);
                // On failure the screen stays open after a 105 message, so the user can try again.
                if(m_strFilePath == null){
                    Message failMsg = m_BaseHandler.obtainMessage();
                    failMsg.what = 105;
                    Bundle failBundle = new Bundle();
                    failBundle.putString("Dlg_msg", FILE_SAVE_FAIL);
                    failMsg.setData(failBundle);
                    m_BaseHandler.sendMessage(failMsg);
                    return;
                }
                Intent posIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("FilePath", m_strFilePath);
                bundle.putString("FileName", m_strFileName);
                posIntent.putExtras(bundle);
                // The caller receives "FilePath" and "FileName" in the result extras with
                // RESULT_OK.
                BackTo(Activity.RESULT_OK, posIntent);
            }
        }else if(m_tvImageMsg.getId() == v.getId()) {
            // Retry path: the message is shown by UpdateView after a failed download, and tapping
            // it hides it and requests the same file again.
            m_tvImageMsg.setVisibility(View.INVISIBLE);
            ShowProgressDialog();
            UtilityMagnager.GetApi(m_Context).DownloadImageFromWS(m_strChatId, m_strFileName);
        }
    }

    /**
     *<pre>
     *  Method Name: onDestroy
     *  Description: 附在生命週期的onDestroy方法，將控制項若有圖片的部分進行recycle資源回收
     * </pre>
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
         // The view is detached from the bitmap before recycling so it never draws a recycled
         // bitmap; System.gc is only a hint to the runtime.
         m_imImageView.setImageBitmap(null);
        Log.d("Sample_App", "Bitmap recycle!");
        if(m_Bitmap != null && !m_Bitmap.isRecycled()){
            m_Bitmap.recycle();
            System.gc();
        }
    }

    /**
     *<pre>
     *  Method Name: SavePictureToAlbum
     *  Description: 將Bitmap轉換成jpg並加入相簿，轉檔時可以指定資料夾；FileName：檔案名稱；FilePath：資料夾
     *  @param bitmap
     *  @param FileName
     *  @param FilePath
     *  @return
     * </pre>
     */
    public String SavePictureToAlbum(Bitmap bitmap,String FileName,String FilePath){
        // The result of mkdirs is not checked; a folder that could not be created shows up as a
        // FileOutputStream failure that returns null.
        File path = new File(FilePath);
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(FilePath,FileName);
        // Rejects names that resolve outside FilePath, e.g. "../x.jpg", returning null before
        // anything is written.
        if (!isInsideFolder(path, file)) {
            Log.i(getClass().getName(), "SavePictureToAlbum() invalid file name");
            return null;
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 80; the stream is closed on success here and on failure in the catch
            // block.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            System.out.println(e.toString());
            if (out != null) try { out.close(); } catch (IOException ignored) { }
            return null;
        }

        // The returned path is the folder and name joined as given, not the canonical path checked
        // above.
        String uri = FilePath + File.separator + FileName;
        try {
            // Registers the saved file with MediaStore as an extra gallery entry; a
            // FileNotFoundException is only logged and the path is still returned.
            MediaStore.Images.Media.insertImage(m_Context.getContentResolver(), uri, new File(uri).getName(), new File(uri).getName());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 通知图库更新
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Broadcasts a media scan for the written file so gallery apps pick it up.
        Uri localUrl = Uri.fromFile(new File(uri));
        scannerIntent.setData(localUrl);
        m_Context.sendBroadcast(scannerIntent);


        return uri;
    }

    /**
     *<pre>
     *  Method Name: SavePictureToSDCard
     *  Description: 將Bitmap轉換成jpg，轉檔時可以指定資料夾；FileName：檔案名稱；FilePath：資料夾
     *  @param bitmap
     *  @param FileName
     *  @param FilePath
     *  @return
     * </pre>
     */
    public String SavePictureToSDCard(Bitmap bitmap,String FileName,String FilePath){
        // Same folder creation, containment check and JPEG writing as SavePictureToAlbum, without
        // any MediaStore registration or scan broadcast.
        File path = new File(FilePath);
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(FilePath,FileName);
        if (!isInsideFolder(path, file)) {
            Log.i(getClass().getName(), "SavePictureToSDCard() invalid file name");
            return null;
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            System.out.println(e.toString());
            if (out != null) try { out.close(); } catch (IOException ignored) { }
            return null;
        }

        return FilePath + File.separator + FileName;
    }

    //檢查檔案是否位於指定資料夾內
    private static boolean isInsideFolder(File folder, File file) {
        // Canonical paths resolve ".." and symbolic links before comparing. A separator is
        // appended to the base so that a sibling such as /a/Pictrue2/x.jpg does not match base
        // /a/Pictrue. Any IOException counts as outside.
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     *<pre>
     *  Method Name: onBackPressed
     *  Description: 若在預覽畫面，狀態回傳cancel, 然後關閉activity
     * </pre>
     */
    @Override
    public void onBackPressed() {
        // Also reached from the dialog cancel listener and from the send-mode failure in onResume;
        // the dialog is dismissed first so it is not left attached to a finishing activity.
        DismissProgressDialog();
        BackTo(Activity.RESULT_CANCELED, new Intent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only delegates; back handling is done in onBackPressed.
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Called when a download fails: shows the tappable retry text and closes the progress dialog.
     */
    @Override
    public void UpdateView() {
        //伺服器異常請稍後再試；點擊重新載入
        m_tvImageMsg.setText(FILE_DOWNLOAD_FAIL);
        m_tvImageMsg.setVisibility(View.VISIBLE);
        DismissProgressDialog();
    }

    //顯示下載進度的Progress dialog
    public void ShowProgressDialog(){
        // Creates a dialog only when none exists, so repeated calls show at most one. The max
        // starts at 100 and is replaced with the byte count by setPostDataSize.
        if(m_prProgressDialog == null) {
            m_prProgressDialog = new ProgressDialog(this);
            m_prProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            m_prProgressDialog.setTitle(AppConfig.GetInfo().getString(R.string.please_wait));
            m_prProgressDialog.setMessage(AppConfig.GetInfo().getString(R.string.connect_server));
            m_prProgressDialog.setIndeterminate(false);
            m_prProgressDialog.setCancelable(true);
            // Back cancels the dialog but an outside touch does not; cancelling turns off
            // downloads and closes the screen.
            m_prProgressDialog.setCanceledOnTouchOutside(false);
            m_prProgressDialog.setMax(100);
            m_prProgressDialog.setProgress(0);
            m_prProgressDialog.show();
            m_prProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    UtilityMagnager.GetApi(m_Context).SetIsAllowDownlaod(false);
                    onBackPressed();
                }
            });
        }
    }

    //關閉Progress dialog
    public void DismissProgressDialog(){
        // Nulling the field lets the next ShowProgressDialog build a new dialog and makes the
        // progress callbacks skip their updates.
        if(m_prProgressDialog != null){
            m_prProgressDialog.dismiss();
            m_prProgressDialog = null;
        }
    }

    @Override
    public void OnDownloadFileResponse(Byte byRespCode, String strFileName, byte[] byFileContent, String strCreateDate, String strDownloadDate) {
        // The dialog is closed for every response code; success forwards the name and bytes to
        // m_handler, error posts 204 to the base handler, and other codes do nothing further.
        DismissProgressDialog();
        if(byRespCode == ServerRespDefine.RESP_DOWNLOAD_IMAGE_SUCCESS){
            Message msg = m_handler.obtainMessage();
            msg.what = DOWNLOAD_IMAGE_SUCCESS;
            Bundle bundle = new Bundle();
            bundle.putString("FileName", strFileName);
            bundle.putByteArray("FileContent", byFileContent);
            msg.setData(bundle);
            m_handler.sendMessage(msg);
        }else if(byRespCode == ServerRespDefine.RESP_DOWNLOAD_IMAGE_ERROR){
            Message msg = m_BaseHandler.obtainMessage();
            msg.what = 204;
            m_BaseHandler.sendMessage(msg);
        }
    }


    @Override
    public void setPostDataSize(long l) {

        // The new text goes through m_handler while the max is set directly; the (int) cast makes
        // sizes above Integer.MAX_VALUE wrap.
        if(m_prProgressDialog != null && m_prProgressDialog.isShowing()) {
            //Progress Dialog 文字更新
            Message msg = m_handler.obtainMessage();
            msg.what = PROGRESS_DIALOG_TEXT_UPDATE;
            Bundle bundle = new Bundle();
            bundle.putString("Msg", AppConfig.GetInfo().getString(R.string.picture_loading));
            msg.setData(bundle);
            m_handler.sendMessage(msg);

            //設定Progress Dialog 最大值
            m_prProgressDialog.setMax((int) l);
        }
    }

    //更新Progress Dialog
    @Override
    public void postStatusReport(long l) {
        // Progress uses the same units as the max from setPostDataSize, e.g. 50000 of 200000 shows
        // 25%.
        if(m_prProgressDialog != null && m_prProgressDialog.isShowing()) {
            m_prProgressDialog.setProgress((int) l);
        }
    }

    //先不使用--
    @Override
    public void postStatusReport(String fileName, int type, long postSize) {
    }

    //----------------------------------------------------------------------------------------------
    //圖片縮放控制設定相關method

    //圖片縮放與拖曳控制OnTouch
    @SuppressLint("ClickableViewAccessibility")
    View.OnTouchListener m_ZoomImageOnTouchListener = new View.OnTouchListener() {


        // Runs on every touch event of the image; it updates the matrix by gesture mode, then
        // clamps and recentres it.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_MASK strips the pointer-index bits, so the second finger's down and up events
            // match ACTION_POINTER_DOWN and ACTION_POINTER_UP.
            switch (event.getAction() & event.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    m_SaveMatrix.set(m_CurrMatrix);
                    m_prev.set(event.getX(), event.getY());
                    m_nTouchMode = MODE_DRAG;
                    break;
                case MotionEvent.ACTION_UP:
                // Lifting any finger ends the gesture, so after a pinch the remaining finger does
                // not drag until a new ACTION_DOWN.
                case MotionEvent.ACTION_POINTER_UP:
                    m_nTouchMode = MODE_NONE;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Fingers closer than 10 pixels do not start a zoom, which avoids dividing by
                    // a tiny distance later.
                    dist = DistanceBetweenFingers(event);
                    if (dist > 10f) {
                        m_SaveMatrix.set(m_CurrMatrix);
                        m_mid = CenterPointBetweenFingers(event);
                        m_nTouchMode = MODE_ZOOM;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (m_nTouchMode == MODE_DRAG) {
                        //若Drag模式
                        m_CurrMatrix.set(m_SaveMatrix);
                        // Offset is measured from the touch-down point and applied to the
                        // snapshot: down at (100,200) and now at (130,180) moves the image by
                        // (30,-20) from where it started.
                        float fTransX = event.getX() - m_prev.x;
                        float fTransY = event.getY() - m_prev.y;
                        m_CurrMatrix.postTranslate(fTransX, fTransY);
                    } else if (m_nTouchMode == MODE_ZOOM) {
                        //若Zoom模式
                        float fDistanceBetweenFingers = DistanceBetweenFingers(event);
                        if (fDistanceBetweenFingers > 10f) {
                            // Fingers 200 pixels apart at start and 300 now give a factor of 1.5,
                            // applied about the starting midpoint.
                            float fScale = fDistanceBetweenFingers / dist;
                            m_CurrMatrix.set(m_SaveMatrix);
                            m_CurrMatrix.postScale(fScale, fScale, m_mid.x, m_mid.y);
                            Log.d("SampleIm", "onTouch-MODE_ZOOM");
                        }
                    }
                    break;
            }

            m_imImageView.setImageMatrix(m_CurrMatrix);

            //做最後的檢查, 圖畫是否在view的範圍內
            CheckView();
            // Runs after every event: an image smaller than the display stays centred, and a
            // larger one is pulled so no gap shows at its edges.
            center();

            // Returning true consumes the event, so the listener keeps receiving the gesture's
            // later move and up events.
            return true;
        }

        /** 兩指間的距離 */
        private float DistanceBetweenFingers(MotionEvent event) {
            // Needs two pointers; it is called only at ACTION_POINTER_DOWN and in MODE_ZOOM, which
            // ACTION_POINTER_UP leaves. Fingers at (0,0) and (30,40) give 50.
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        }

        /** 兩指間的中點 */
        private PointF CenterPointBetweenFingers(MotionEvent event) {
            // Fingers at (100,100) and (300,500) give the midpoint (200,300).
            float x = event.getX(1) + event.getX(0);
            float y = event.getY(1) + event.getY(0);
            return new PointF(x / 2, y / 2);
        }

    };//OnTouch

    /**
     * Method Name: CheckView
     * Description: 檢查圖片，範圍是否超過螢幕上下左右，進行尺寸的縮放調整
     */
    public void CheckView()
    {
        // Reads the horizontal scale before any correction; drag mode is never clamped here.
        float p[] = new float[9];
        m_CurrMatrix.getValues(p);
        if(m_nTouchMode == MODE_ZOOM)
        {
            //若Zoom模式

            if(p[Matrix.MSCALE_X] < Math.min(SCALE_MIN, minScaleR)) //p[0]
            {
                //若圖片比原本的ImageView還要小，進行縮放圖片至原始大小
                m_CurrMatrix.setScale(minScaleR, minScaleR);
            }
            // Above SCALE_MAX the whole pinch reverts to the snapshot from its start, not just the
            // last step.
            if(p[Matrix.MSCALE_X] > SCALE_MAX) //p[0]
            {
                //若放大圖片超過最大設定，還原至上一個縮放狀態
                m_CurrMatrix.set(m_SaveMatrix);
            }

            Log.d("SampleIm", "onTouch-CheckView" + String.valueOf(p[Matrix.MSCALE_X]));
        }
    }


    /**
     * Method Name: minZoom
     * Description: 圖片縮放至最小
     */
    public void minZoom() {
        // Post-multiplies onto m_CurrMatrix, so callers reset the matrix first. For a 1080x1920
        // display and a 2000x1000 bitmap the factor is min(0.54, 1.92) = 0.54.
        minScaleR = Math.min(
                (float) m_DisMetrics.widthPixels / (float) m_Bitmap.getWidth(),
                (float) m_DisMetrics.heightPixels / (float) m_Bitmap.getHeight());
        m_CurrMatrix.postScale(minScaleR, minScaleR);

        Matrix m_matrix = new Matrix();
        m_matrix.set(m_CurrMatrix);
        RectF r = new RectF(0, 0, m_Bitmap.getWidth(), m_Bitmap.getHeight());
        // Maps the bitmap bounds through the fitted matrix to get the displayed size: 2000x1000 at
        // 0.54 gives 1080x540.
        m_matrix.mapRect(r);
        m_OriHeight = r.height();
        m_OriWidth = r.width();
    }

    protected void center() {
        center(true, true);
    }

    public void center(boolean horizontal, boolean vertical) {
        // Called from the touch listener before any image may be loaded, so a null bitmap ends it.
        if(m_Bitmap == null){
            return;
        }

        Matrix m = new Matrix();
        m.set(m_CurrMatrix);

        RectF rect;
        try {
            // Any exception while reading the bitmap size ends centring with only a log line.
            rect = new RectF(0, 0, m_Bitmap.getWidth(), m_Bitmap.getHeight());
        }catch (Exception e){
            Log.i(getClass().getName(), "center() Exception=" + e);
            return;
        }
        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();

        float deltaX = 0, deltaY = 0;

        // Smaller than the display: centre it. Larger: shift down or up to close a gap at the top
        // or bottom. A height of 540 with top 0 on a 1920 display gives deltaY = (1920 - 540) / 2
        // = 690.
        if (vertical) {
            int screenHeight = m_DisMetrics.heightPixels;
            if (height < screenHeight) {
                deltaY = (screenHeight - height) / 2 - rect.top;
            }else if (rect.top > 0) {
                deltaY = -rect.top;
            }else if (rect.bottom < screenHeight) {
                deltaY = m_imImageView.getHeight() - rect.bottom;
            }
        }

        if (horizontal) {
            int screenWidth = m_DisMetrics.widthPixels;
            // Same rule horizontally: a fitted width of 1200 with left at 50 on a 1080 display
            // gives deltaX = -50, so the left edge sits at 0.
            if (width < screenWidth) {
                deltaX = (screenWidth - width) / 2 - rect.left;
            }else if (rect.left > 0) {
                deltaX = -rect.left;
            }else if (rect.right < screenWidth) {
                deltaX = screenWidth - rect.right;
            }
        }

        // Translation is post-applied, so it moves the already scaled image in screen pixels.
        m_CurrMatrix.postTranslate(deltaX, deltaY);
    }




}
