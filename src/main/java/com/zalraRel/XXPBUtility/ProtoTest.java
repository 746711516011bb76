/*
 * Debug helpers that write the fields of update request and response protobuf messages to the
 * Android log, grouped under one tag per message part. The two log methods take messages that are
 * already built. The two parse methods take a byte buffer, Base64-decode it, XXTEA-decrypt the
 * result with a string key through XXTea, and only then parse the plain bytes into a message whose
 * fields are logged the same way. The methods are static and share no state, so they can be called
 * in any order.
 */
package com.zalraRel.XXPBUtility;

import android.util.Base64;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zalraRel.XXPB.XXPBBase;

import java.util.List;

/**
 * Holds only static methods, so it is used without creating an instance.
 */
public class ProtoTest {

    //序列化后没有base64和xxtea加密
    public static void logRequestUpdate(XXPBBase.RequestUpdate requestUpdate) {

        XXPBBase.UserInfo g_UserInfo=null;
        XXPBBase.RequestBase g_RequestBase=null;
        XXPBBase.RequestType g_RequestType=null;

        // Only the message itself is checked for null; a missing sub-message still reaches the
        // logging below.
        if(requestUpdate==null){
            Log.d("logRequestUpdate","RequestUpdate  NULLPointer");
            return;
        }

        // Protobuf getters for message fields return a default instance when the field is unset,
        // so these are never null and the lines below log default values such as 0, an empty
        // string or false instead of failing.
        g_UserInfo=requestUpdate.getUserInfo();
        g_RequestBase=requestUpdate.getRequestBase();
        g_RequestType=requestUpdate.getRequestType();

        Log.d("logRequestUpdate", "logRequestUpdate without XXTEA and Serialization start");

        Log.d("RequestBase", "requestID:" + g_RequestBase.getRequestID());
        Log.d("RequestBase", "serverID:" + g_RequestBase.getServerID());
        Log.d("RequestBase", "requestFunction:" + g_RequestBase.getRequestFunction());

        Log.d("UserInfo", "uuid:" + g_UserInfo.getUuid());
        // The enum's name() logs the constant's identifier rather than its numeric wire value.
        Log.d("UserInfo", "productID:" + g_UserInfo.getProductID().name());
        Log.d("UserInfo", "version:" + g_UserInfo.getVersion());
        Log.d("UserInfo", "buildNo:" + g_UserInfo.getBuildNo());
        Log.d("UserInfo", "channelID:" + g_UserInfo.getChannelID());
        Log.d("UserInfo", "platformType:" + g_UserInfo.getPlatformType().name());
        Log.d("UserInfo", "subPlatform:" + g_UserInfo.getSubPlatform().name());
        Log.d("UserInfo", "sysVersion:" + g_UserInfo.getSysVersion());
        Log.d("UserInfo", "imei:" + g_UserInfo.getImei());
        Log.d("UserInfo", "macAddress:" + g_UserInfo.getMacAddress());
        Log.d("UserInfo", "imsi:" + g_UserInfo.getImsi());
        Log.d("UserInfo", "isRoot:" + g_UserInfo.getIsRoot());

        // Concatenation goes through the enum's toString(), unlike the name() calls used for the
        // other enums.
        Log.d("RequestType","requestType:"+g_RequestType);

        Log.d("logRequestUpdate", "logRequestUpdate without XXTEA and Serialization end");

    }

    /*
       反序列化
       参数1：Base64编码、xxtea加密的PB序列化数据
       参数2：xxtea加密密钥
    */
    public static void parseRequestUpdate(byte[] buffer,String xxtea_key) {

        XXPBBase.RequestUpdate g_RequestUpdate=null;
        XXPBBase.UserInfo g_UserInfo=null;
        XXPBBase.RequestBase g_RequestBase=null;
        XXPBBase.RequestType g_RequestType=null;

        // Only the buffer is guarded; a null key reaches getBytes() below and throws
        // NullPointerException.
        if(buffer==null){
            Log.d("parseRequestUpdate","parseRequestUpdate  NULLPointer");
            return;
        }

        // The input is Base64 text as bytes; for example 12 Base64 characters without padding
        // decode to 9 bytes. A malformed buffer makes the decode throw IllegalArgumentException,
        // which is not caught here.
        byte[] decode_buffer=Base64.decode(buffer, Base64.DEFAULT);

        // The decoded length is passed along with the array, and the key string becomes bytes in
        // the platform default charset. Decryption must follow the decode, because the cipher
        // works on the raw bytes and not on their Base64 text.
        byte[] decrypt_buffer=XXTea.XXTeaDecrypt(decode_buffer,decode_buffer.length,xxtea_key.getBytes());

        try {
            // Parsing is the only step inside the try, so InvalidProtocolBufferException is the
            // only failure handled here.
            g_RequestUpdate=XXPBBase.RequestUpdate.parseFrom(decrypt_buffer);

            g_UserInfo=g_RequestUpdate.getUserInfo();
            g_RequestBase=g_RequestUpdate.getRequestBase();
            g_RequestType=g_RequestUpdate.getRequestType();

            Log.d("parseRequestUpdate","parseRequestUpdateMsg with Base64,XXTEA and Serialization start");

            Log.d("RequestBase","requestID:"+g_RequestBase.getRequestID());
            Log.d("RequestBase","serverID:"+g_RequestBase.getServerID());
            Log.d("RequestBase","requestFunction:"+g_RequestBase.getRequestFunction());

            Log.d("UserInfo","uuid:"+g_UserInfo.getUuid());
            Log.d("UserInfo","productID:"+g_UserInfo.getProductID().name());
            Log.d("UserInfo","version:"+g_UserInfo.getVersion());
            Log.d("UserInfo","buildNo:"+g_UserInfo.getBuildNo());
            Log.d("UserInfo","channelID:"+g_UserInfo.getChannelID());
            Log.d("UserInfo","platformType:"+g_UserInfo.getPlatformType().name());
            Log.d("UserInfo","subPlatform:"+g_UserInfo.getSubPlatform().name());
            Log.d("UserInfo","sysVersion:"+g_UserInfo.getSysVersion());
            Log.d("UserInfo","imei:"+g_UserInfo.getImei());
            Log.d("UserInfo","macAddress:"+g_UserInfo.getMacAddress());
            Log.d("UserInfo","imsi:"+g_UserInfo.getImsi());
            Log.d("UserInfo","isRoot:"+g_UserInfo.getIsRoot());

            Log.d("RequestType","requestType:"+g_RequestType);

            Log.d("parseRequestUpdate","parseRequestUpdateMsg with Base64,XXTEA and Serialization end");

        } catch (InvalidProtocolBufferException e) {
            // On a parse failure nothing is logged after the start marker, the stack trace is
            // printed, and the method returns normally without telling the caller.
            e.printStackTrace();
        }

    }
    //序列化后没有base64和xxtea加密
    public static void logResponseUpdate(XXPBBase.ResponseUpdate responseUpdate) {

        XXPBBase.ResponseResultType g_ResponseResultType=null;
        List<XXPBBase.UpdateInfo> g_UpdateInfoList=null;
        List<XXPBBase.TipsInfo> g_TipsInfoList=null;
        XXPBBase.TimeControl g_TimeControl=null;

        // As in logRequestUpdate, only the top-level message is checked before its fields are
        // read.
        if(responseUpdate==null){
            Log.d("logResponseUpdate","logResponseUpdate  NULLPointer");
            return;
        }

        // The repeated fields come back as lists that are empty, not null, when the message holds
        // no entries, so the loops below simply run zero times.
        g_ResponseResultType=responseUpdate.getResponseResultType();
        g_UpdateInfoList=responseUpdate.getUpdateInfoList();
        g_TipsInfoList=responseUpdate.getTipsInfoList();
        g_TimeControl=responseUpdate.getTimeControl();

        Log.d("logResponseUpdate","logResponseUpdate without XXTEA and Serialization start");
        Log.d("ResponseResultType","responseResultType:"+g_ResponseResultType.name());
        // Each update entry logs five lines in list order, so two entries give ten UpdateInfo
        // lines.
        for (XXPBBase.UpdateInfo updateInfo:g_UpdateInfoList ){

            Log.d("UpdateInfo","updateControl:"+updateInfo.getUpdateControl());
            Log.d("UpdateInfo","packageAddress:"+updateInfo.getPackageAddress());
            Log.d("UpdateInfo","packageMd5:"+updateInfo.getPackageMd5());
            Log.d("UpdateInfo","packageType:"+updateInfo.getPackageType());
            Log.d("UpdateInfo","packageSize:"+updateInfo.getPackageSize());

        }
        // The tips loop runs after all update entries, so every UpdateInfo line comes before the
        // first TipsInfo line.
        for (XXPBBase.TipsInfo tipsInfo:g_TipsInfoList
             ) {
            Log.d("TipsInfo","tipsControl:"+tipsInfo.getTipsControl().name());
            Log.d("TipsInfo","title:"+tipsInfo.getTitle());
            Log.d("TipsInfo","detail:"+tipsInfo.getDetail());
            Log.d("TipsInfo","imageAddr:"+tipsInfo.getImageAddr());
            Log.d("TipsInfo","imageMd5:"+tipsInfo.getImageMd5());
            Log.d("TipsInfo","imageType:"+tipsInfo.getImageType().name());
        }
        // An unset TimeControl is a default instance, so these lines log 0 rather than throwing.
        Log.d("TimeControl","startTime:"+g_TimeControl.getStartTime());
        Log.d("TimeControl","endTime:"+g_TimeControl.getEndTime());
        Log.d("TimeControl","lastTime:"+g_TimeControl.getLastTime());
        Log.d("logResponseUpdate","logResponseUpdate without XXTEA and Serialization end");

    }
    /**
     * 反序列化
     *
     * @param buffer Base64编码、xxtea加密的PB序列化数据
     * @param xxTea  xxtea加密密钥
     */
    public static void parseResponseUpdate(byte[] buffer, String xxTea) {

        XXPBBase.ResponseUpdate g_ResponseUpdate = null;
        XXPBBase.ResponseResultType g_ResponseResultType = null;
        List<XXPBBase.UpdateInfo> g_UpdateInfoList = null;
        List<XXPBBase.TipsInfo> g_TipsInfoList = null;
        XXPBBase.TimeControl g_TimeControl = null;

        // The key is not checked; a null xxTea makes the getBytes() call below throw.
        if (buffer == null) {
            Log.d("parseResponseUpdate", "parseResponseUpdate  NULLPointer");
            return;
        }


        // Base64 decoding sits outside the try block, so bad Base64 input is not caught by this
        // method.
        byte[] decode_buffer = Base64.decode(buffer, Base64.DEFAULT);

        // The key becomes bytes in the platform default charset, so the sender must encode it the
        // same way for the decrypted bytes to match.
        byte[] decrypt_buffer = XXTea.XXTeaDecrypt(decode_buffer, decode_buffer.length, xxTea.getBytes());

        try {
            //注意：必须解析解密后的byte数组，否则无法把byte数组解码为protobuffer对应的类。
            g_ResponseUpdate = XXPBBase.ResponseUpdate.parseFrom(decrypt_buffer);

            //打印从后台接收到的信息
            g_ResponseResultType = g_ResponseUpdate.getResponseResultType();
            // Read from the freshly parsed message, these lists are empty rather than null when
            // the response carries no entries.
            g_UpdateInfoList = g_ResponseUpdate.getUpdateInfoList();
            g_TipsInfoList = g_ResponseUpdate.getTipsInfoList();
            g_TimeControl = g_ResponseUpdate.getTimeControl();
            // The start and end markers reuse the logResponseUpdate tag, so filtering the log on
            // that tag shows the markers of both response methods.
            Log.d("logResponseUpdate","logResponseUpdate with Base64,XXTEA and Serialization start");
            Log.d("ResponseResultType","responseResultType:"+g_ResponseResultType.name());
            for (XXPBBase.UpdateInfo updateInfo:g_UpdateInfoList ){

                Log.d("UpdateInfo","updateControl:"+updateInfo.getUpdateControl());
                Log.d("UpdateInfo","packageAddress:"+updateInfo.getPackageAddress());
                Log.d("UpdateInfo","packageMd5:"+updateInfo.getPackageMd5());
                Log.d("UpdateInfo","packageType:"+updateInfo.getPackageType());
                Log.d("UpdateInfo","packageSize:"+updateInfo.getPackageSize());

            }
            for (XXPBBase.TipsInfo tipsInfo:g_TipsInfoList
                    ) {
                Log.d("TipsInfo","tipsControl:"+tipsInfo.getTipsControl().name());
                Log.d("TipsInfo","title:"+tipsInfo.getTitle());
                Log.d("TipsInfo","detail:"+tipsInfo.getDetail());
                Log.d("TipsInfo","imageAddr:"+tipsInfo.getImageAddr());
                Log.d("TipsInfo","imageMd5:"+tipsInfo.getImageMd5());
                Log.d("TipsInfo","imageType:"+tipsInfo.getImageType().name());
            }
            Log.d("TimeControl","startTime:"+g_TimeControl.getStartTime());
            Log.d("TimeControl","endTime:"+g_TimeControl.getEndTime());
            Log.d("TimeControl","lastTime:"+g_TimeControl.getLastTime());
            Log.d("logResponseUpdate","logResponseUpdate with Base64,XXTEA and Serialization end");

        } catch (InvalidProtocolBufferException e) {
            // Any failure while parsing skips all logging after it; the caller gets no error and
            // no result.
            e.printStackTrace();
        }
    }
}
