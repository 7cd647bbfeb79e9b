package com.dorbeza.srmApp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dorbeza.srmApp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product_srm";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "1.0.9";
  public static final String ENVIRONMENT = "SRM";
  public static final String FILE_DOWN_LOAD_CONNECT_SITE = "https://im.vendor.example/String_srm/FileTransfer/FileDownload.ashx";
  public static final String FILE_UP_LOAD_CONNECT_SITE = "https://im.vendor.example/String_srm/FileTransfer/FileUpLoad.ashx";
  public static final String MSGSERVICE_CONNECT_SITE = "https://im.vendor.example/String_srm/CustMsgService/";
}
