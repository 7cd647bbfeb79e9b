/*
 * Loads icon bitmaps by file name through a cache kept in GlobalValue, falling back to decoding
 * the file in the icon folder under the storage path. The extended lookup adds a third step: when
 * the file does not decode, it asks WebServiceApi to preload the image and then retries the plain
 * lookup. The photo preload is used when a byte array is given. A separate helper downloads and
 * decodes a bitmap from a URL.
 */
package com.dorbeza.srmApp.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.service.WebServiceApi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class UIUtil {

    static String TAG = "UIUtil";



    // return the icon from the cache, otherwise read it from the icon folder in storage
    public static Bitmap getMsgIconBitmapByImgName(String strIconImg) {
        Bitmap bitmapIcon = null;
        if (GlobalValue.getCacheIconBitmap(strIconImg) != null) {
            bitmapIcon = GlobalValue.getCacheIconBitmap(strIconImg);
        } else {
            String strIconPath = GlobalValue.getStorageFilePath().getPath()
                    + "/icon";
            File fIcon = new File(strIconPath + "/" + strIconImg);
            bitmapIcon = BitmapFactory.decodeFile(fIcon.getAbsolutePath());
            // Only a successful decode is cached, so a missing or unreadable file is read from
            // storage again on the next call.
            if (bitmapIcon != null) {
                GlobalValue.addCacheIconBitmap(strIconImg, bitmapIcon);
            }
        }
        return bitmapIcon;
    }


    // check the cache, then the stored image; if the image is missing,
    // preload it and read it again
    public static Bitmap getMsgIconBitmapByImgNameEx(String strImgName,
                                                     Context context, byte[] bs) {
        Bitmap bitmapIcon = null;
        if (GlobalValue.getCacheIconBitmap(strImgName) != null) {
            bitmapIcon = GlobalValue.getCacheIconBitmap(strImgName);
        } else {
            String strIconPath = GlobalValue.getStorageFilePath().getPath()
                    + "/icon";
            File dir = new File(GlobalValue.getStorageFilePath().getPath());
            File fIcon = new File(strIconPath + "/" + strImgName);

            bitmapIcon = BitmapFactory.decodeFile(fIcon.getAbsolutePath());

            if (bitmapIcon == null) {
                ArrayList<String> dataList = new ArrayList<String>();

                dataList.add(strImgName); // fetch the missing image through the web service

                // A null byte array selects the drawer image preload; otherwise the bytes go with
                // the request to the photo preload.
                if (bs == null)
                    WebServiceApi.GetApi().PreloadLeftDrawerImage(context,
                            dataList);
                else
                    WebServiceApi.GetApi().PreloadLeftDrawerPhoto(context,
                            dataList, bs);

                // Re-reads the file through the plain lookup after the preload call; the result
                // stays null unless the file is readable by then.
                bitmapIcon = UIUtil.getMsgIconBitmapByImgName(strImgName);
            }
            GlobalValue.addCacheIconBitmap(strImgName, bitmapIcon);
        }
        return bitmapIcon;

    }


    public static Bitmap getBitmapFromURL(String src) throws MalformedURLException, IOException {
        // new URL throws MalformedURLException for a bad address; connection and read failures
        // surface as IOException.
        URL url = new URL(src);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The nested finally blocks close the input stream and disconnect even when decoding
        // throws.
        try {
            connection.setRequestProperty("User-agent","Mozilla/4.0");
            connection.connect();
            // decodeStream returns null rather than throwing when the response is not an image.
            InputStream input = connection.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                return bitmap;
            } finally {
                input.close();
            }
        } finally {
            connection.disconnect();
        }
    }


}
