/*
 * Sends HTTP requests and turns the replies into JSONObjects or plain strings, and keeps
 * downloaded images in a disk cache. Form-encoded POSTs go through the Apache HttpClient from
 * HttpClientEx.getNewHttpClient. GET and JSON-body POSTs use HttpURLConnection with 5000 ms
 * timeouts, and read the body through convertStreamToString. The request methods catch their
 * exceptions and return null, or an empty string for sendRequestBackWithString, so callers must
 * check the result. The two image methods reuse a file in the given cache directory until it is
 * older than maxAgeInHour hours, then fetch it again.
 */
package com.dorbeza.srmApp.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.srmApp.MainActivity;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.utility.define.GlobalValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpRequest {
    private static final String	TAG = HttpRequest.class.getSimpleName();

    /**
     * 發送一個網路請求並回傳json物件
     */
    public static JSONObject sendRequest( String strUrl, List<BasicNameValuePair> listNameValuePairs )
    {
        JSONObject jsonResult = null;

        try{
            // Copies the given pairs into a new list, so a null argument sends an empty form
            // instead of failing.
            List <BasicNameValuePair> post = new ArrayList <BasicNameValuePair>();
            if(listNameValuePairs != null)
                post.addAll(listNameValuePairs);

            Log.i( TAG, "strUrl = " + strUrl + ", post = " + post );
            HttpPost request = new HttpPost(strUrl);
            // The parameters are URL-encoded as UTF-8 into the POST body.
            request.setEntity(new UrlEncodedFormEntity(post, org.apache.http.protocol.HTTP.UTF_8));

            HttpClient client = HttpClientEx.getNewHttpClient();
            HttpResponse response = client.execute(request);

            // The whole body is read as UTF-8 text; a body that is not a JSON object makes the
            // constructor throw, and the catch turns that into null.
            String strHtmlOutput = EntityUtils.toString(response.getEntity(), org.apache.http.protocol.HTTP.UTF_8);
            Log.i( TAG, "strHtmlOutput = " + strHtmlOutput );
            jsonResult = new JSONObject(strHtmlOutput);


            // getString throws when returnCode is absent, so such a reply also ends as null
            // through the catch.
            String strReturnCode = jsonResult.getString("returnCode");
            if( ! "success".equals(strReturnCode) ){
                // A non-success code that contains a colon is handed back as-is. "error:timeout"
                // splits into two parts and is returned, while "fail" gives one part, is logged
                // and becomes null.
                String strArray[] = strReturnCode.split(":");
                if( strArray.length > 1){
                    return jsonResult;
                }
                Log.e( TAG, "cannot get http post request. ERROR: " + strArray[0]);
                jsonResult = null;
            }
        } catch (Exception e) {
            jsonResult = null;
            e.printStackTrace();
        }


        return jsonResult;
    }
    /**
     * Sends the same form POST as sendRequest, but returns any parsed JSON object without looking
     * at returnCode; only a transport or parse failure yields null.
     */
    public static JSONObject sendRequestJson( String strUrl, List<BasicNameValuePair> listNameValuePairs )
    {
        JSONObject jsonResult = null;

        try{
            List <BasicNameValuePair> post = new ArrayList <BasicNameValuePair>();
            if(listNameValuePairs != null)
                post.addAll(listNameValuePairs);

            Log.i( TAG, "strUrl = " + strUrl + ", post = " + post );
            HttpPost request = new HttpPost(strUrl);
            request.setEntity(new UrlEncodedFormEntity(post, org.apache.http.protocol.HTTP.UTF_8));

            HttpClient client = HttpClientEx.getNewHttpClient();
            HttpResponse response = client.execute(request);

            String strHtmlOutput = EntityUtils.toString(response.getEntity(), org.apache.http.protocol.HTTP.UTF_8);
            Log.i( TAG, "strHtmlOutput = " + strHtmlOutput );
            jsonResult = new JSONObject(strHtmlOutput);

        } catch (Exception e) {
            jsonResult = null;
            e.printStackTrace();
        }


        return jsonResult;
    }
    /**
     * Returns the raw reply text without parsing it as JSON. Any exception yields an empty string,
     * so an empty body and a failure look the same to the caller.
     */
    public static String sendRequestBackWithString( String strUrl, List<BasicNameValuePair> listNameValuePairs )
    {
        String strHtmlOutput = "";

        try{
            List <BasicNameValuePair> post = new ArrayList <BasicNameValuePair>();
            if(listNameValuePairs != null)
                post.addAll(listNameValuePairs);

            Log.i( TAG, "strUrl = " + strUrl + ", post = " + post );
            HttpPost request = new HttpPost(strUrl);
            request.setEntity(new UrlEncodedFormEntity(post, org.apache.http.protocol.HTTP.UTF_8));

            HttpClient client = HttpClientEx.getNewHttpClient();
            HttpResponse response = client.execute(request);

            strHtmlOutput = EntityUtils.toString(response.getEntity(), org.apache.http.protocol.HTTP.UTF_8);
            Log.i( TAG, "Response = " + strHtmlOutput );

        } catch (Exception e) {
            strHtmlOutput = "";
            e.printStackTrace();
        }


        return strHtmlOutput;
    }

    /**
     * get方式發送一個網路請求
     */
    public static JSONObject sendRequest( String strUrl ) {
        JSONObject jsonResult = null;

        HttpURLConnection conn = null;
        try{
            URL url = new URL(strUrl);
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            // Caching and user interaction are turned off, and connecting and reading each give up
            // after 5000 ms.
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            int code = conn.getResponseCode();
            // Any status other than 200 leaves the result null, and the body is read only on
            // success.
            if(code == 200){
                jsonResult = new JSONObject(convertStreamToString(conn.getInputStream()));
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block disconnects even when connecting or parsing threw.
            if(conn != null)
                conn.disconnect();
        }

        return jsonResult;
    }

    public static JSONObject sendRequest( String strUrl, JSONObject jsonParameter ) {
        JSONObject jsonResult = null;

        HttpURLConnection conn = null;
        try{

            // A null jsonParameter throws here inside the try, so the method returns null.
            Log.i( TAG, "strUrl = " + strUrl + ", post = " + jsonParameter.toString() );
            // Content-Length below is taken from this byte array, so it counts bytes rather than
            // characters.
            byte[] postBytes = jsonParameter.toString().getBytes();

            //creation of connection
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Content-Length", String.valueOf(postBytes.length));
            // Writing to the output stream sends the body, and getResponseCode then waits for the
            // server's status.
            conn.getOutputStream().write(postBytes); //Outputstream内容发出到服务器.
            int code = conn.getResponseCode();
            if(code == 200){
                jsonResult = new JSONObject(convertStreamToString(conn.getInputStream()));
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(conn != null)
                conn.disconnect();
        }

        return jsonResult;
    }

    public static JSONObject sendSSLRequest( String strUrl, JSONObject jsonParameter ) {

        // This log runs before any try, so a null jsonParameter throws NullPointerException to the
        // caller instead of returning null.
        Log.i( TAG, "strUrl = " + strUrl + ", post = " + jsonParameter.toString() );

        /* 不是https就呼叫正常的sendRequest */
        if(strUrl.indexOf("https")<0){
            return sendRequest( strUrl, jsonParameter );
        }

        JSONObject jsonResult = null;
        HttpsURLConnection conn = null;

        // 建立SSL連線
        try {
            // Parse Data
            byte[] postBytes = jsonParameter.toString().getBytes();

            //creation of connection
            URL url = new URL(strUrl);
            // The cast needs an https URL. The body, headers and 200-only parsing match the plain
            // JSON POST.
            conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Content-Length", String.valueOf(postBytes.length));
            conn.getOutputStream().write(postBytes); //Outputstream内容发出到服务器.
            int code = conn.getResponseCode();
            if(code == 200){
                jsonResult = new JSONObject(convertStreamToString(conn.getInputStream()));
            }
            conn.disconnect();

        } catch (MalformedURLException e) {
            // Both catch branches disconnect and leave the result null, which is the same outcome
            // as a non-200 status.
            e.printStackTrace();
            if(conn!=null)
                conn.disconnect();
        } catch(Exception e){
            e.printStackTrace();
            if(conn!=null)
                conn.disconnect();
        }

        return jsonResult;
    }

    /**
     * 發送一個網路請求並回傳json物件
     */
    public static JSONObject sendNullParamRequest( String strUrl )
    {
        JSONObject jsonResult = null;

        try{
            Log.i( TAG, "strUrl = " + strUrl);
            // Posts with no body at all; new URI rejects a malformed string with an exception that
            // ends as null.
            HttpPost request = new HttpPost(new URI(strUrl));
            HttpClient client = HttpClientEx.getNewHttpClient();
            HttpResponse response = client.execute(request);

            String strHtmlOutput = EntityUtils.toString(response.getEntity(), org.apache.http.protocol.HTTP.UTF_8);
            Log.i( TAG, "strHtmlOutput = " + strHtmlOutput );
            jsonResult = new JSONObject(strHtmlOutput);

            String strReturnCode = jsonResult.getString("returnCode");
            // Unlike the form sendRequest, any non-success code becomes null. Only the text after
            // the last colon is logged, e.g. "error:timeout" logs "timeout".
            if( ! "success".equals(strReturnCode) ){
                String strArray[] = strReturnCode.split(":");
                Log.e( TAG, "cannot get http post request. ERROR: " + strArray[strArray.length - 1]);
                jsonResult = null;
            }
        } catch (Exception e) {
            jsonResult = null;
            e.printStackTrace();
        }

        return jsonResult;
    }

    public static Uri getImageURI(String src, File dateCacheDir, int maxAgeInHour) throws Exception {
        File cacheFile = new File(dateCacheDir, (MD5.HashedString(src) + src.substring(src.lastIndexOf("."))));
        Log.i(TAG, "ImageCache file=" + cacheFile.getName());
        boolean cacheExpired = true;
        if (cacheFile.exists()) {
            Calendar cacheExpirationTime = Calendar.getInstance();
            // The cutoff is now minus maxAgeInHour hours. With 24 and a file modified 30 hours
            // ago, the cutoff is later than the file time, so the file counts as expired.
            cacheExpirationTime.add(Calendar.HOUR_OF_DAY, -maxAgeInHour);
            cacheExpired = (cacheExpirationTime.getTimeInMillis() > cacheFile.lastModified());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Log.d(TAG, "ImageCache " + sdf.format(cacheExpirationTime.getTime()) + " " + sdf.format(new Date(cacheFile.lastModified())));
        }
        Log.d(TAG, "ImageCache cacheExpired:" + cacheExpired);

        // A missing file keeps cacheExpired true, so a request is always made for it.
        if (cacheExpired) {
            URL url = new URL(src);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            // Only a 200 reply overwrites the cache file; for any other status an existing file is
            // left in place.
            if(code == 200){
                int len = 0;
                FileOutputStream fos = new FileOutputStream(cacheFile);
                InputStream is = null;
                try {
                    is = conn.getInputStream();
                    byte[] data  = new byte[1024];
                    // Copies the body in chunks of up to 1024 bytes until read returns -1.
                    while((len=is.read(data))!=-1){
                        fos.write(data,0,len);
                    }
                } catch (Exception e) {
                    // A partly written file is not kept as a fresh cache entry.
                    cacheFile.delete();
                    throw e;
                } finally {
                    // The nested finally blocks make the stream close, the file close and the
                    // disconnect each run, even if an earlier one throws.
                    try {
                        if (is != null)
                            is.close();
                    } finally {
                        try {
                            fos.close();
                        } finally {
                            conn.disconnect();
                        }
                    }
                }
            }else{
                BitmapFactory.decodeResource(MainActivity.mMainActivity.getResources(), R.drawable.whitepic);
            }
        }

        // The Uri points at the cache file whether or not this call wrote it, so after a failed
        // download it may name an old file or one that does not exist.
        return Uri.fromFile(cacheFile);
    }

    public static Bitmap getContractSquareImage(String src, File dateCacheDir, int maxAgeInHour, String empId) throws Exception {
        // The cache file is keyed by employee id alone, so a different src for the same id still
        // reuses the file until it expires.
        File cacheFile = new File(dateCacheDir, empId);
        Log.i("MY_PHOTO", "ImageCache file=" + cacheFile.getName());
        boolean cacheExpired = true;
        if (cacheFile.exists()) {
            Calendar cacheExpirationTime = Calendar.getInstance();
            cacheExpirationTime.add(Calendar.HOUR_OF_DAY, -maxAgeInHour);
            cacheExpired = (cacheExpirationTime.getTimeInMillis() > cacheFile.lastModified());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Log.d("MY_PHOTO", "ImageCache " + sdf.format(cacheExpirationTime.getTime()) + " " + sdf.format(new Date(cacheFile.lastModified())));
        }
        Log.d("MY_PHOTO", "ImageCache cacheExpired:" + cacheExpired);

        if (cacheExpired) {
            // 產生HttpPost物件
            HttpPost httppost = new HttpPost(src);
            // 需要一個List，來模擬原本HTML表單中的輸入資料
            List<BasicNameValuePair> post = new ArrayList<BasicNameValuePair>();
            // 將input資料加入在List中
            String strBase64Image = "";
            // The sender's id and hash come from stored preferences, and default to empty strings
            // when unset.
            post.add(new BasicNameValuePair("empId", AppConfig.GetInfo().getSharedPreferences().getString("IMAccount", "")));
            post.add(new BasicNameValuePair("hashCode", AppConfig.GetInfo().getSharedPreferences().getString("IMPassword", "")));
            post.add(new BasicNameValuePair("receiverEmpid", empId ));
            post.add(new BasicNameValuePair("lan", GlobalValue.getShortLanguageCountry()));

            // 指定httppost的輸入資料
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(post);

            Log.i("MY_PHOTO", "url = " + src);
            httppost.setEntity(entity);

            HttpClient client = HttpClientEx.getNewHttpClient();
            HttpResponse response = client.execute(httppost);
            String strHtmlOutput = EntityUtils.toString(response.getEntity(), org.apache.http.protocol.HTTP.UTF_8);

            JSONObject jsonValue = new JSONObject(strHtmlOutput);
            String strReturnCode = jsonValue.getString("returnCode");

            // Only a success reply rewrites the cache. Any other code keeps the existing file, and
            // that file is what gets decoded below.
            if( "success".equals(strReturnCode) ){
                try{
                    strBase64Image = jsonValue.getString("photo");
                } catch(Exception e) {
                    // A success reply with no photo field leads to writing an empty file, which
                    // then fails to decode.
                    strBase64Image = "";
                }

                // Flag 0 is Base64.DEFAULT; malformed Base64 throws IllegalArgumentException out
                // of the method.
                byte[] decodedBytes = Base64.decode(strBase64Image, 0);
                FileOutputStream fos = new FileOutputStream(cacheFile);
                try {
                    fos.write(decodedBytes);
                    fos.flush();
                } finally {
                    fos.close();
                }
            }

        }


        // decodeFile returns null when the file is absent or is not a decodable image, e.g. after
        // a first request that did not succeed.
        return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
    }

    /**
     * Returns an empty string for a null stream. Otherwise it decodes the bytes as UTF-8 in chunks
     * of up to 1024 chars and closes the stream, even when reading fails.
     */
    private static String convertStreamToString(InputStream is) throws Exception {
        String s = "";
        if( is != null ){
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while((n=reader.read(buffer)) != -1){
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            s = writer.toString();
        }
        return s;
    }
}
