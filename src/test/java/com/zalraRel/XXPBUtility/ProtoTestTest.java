package com.zalraRel.XXPBUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.google.protobuf.MessageLite;
import com.zalraRel.XXPB.XXPBBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.xxtea.XXTEA;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtoTestTest {
    private static final String KEY = "update-key";

    private static final XXPBBase.RequestUpdate REQUEST = XXPBBase.RequestUpdate.newBuilder()
            .setRequestBase(XXPBBase.RequestBase.newBuilder().setRequestID(7).setServerID(3).setRequestFunction("checkUpdate"))
            .setUserInfo(XXPBBase.UserInfo.newBuilder().setUuid("u-1").setProductID(XXPBBase.ProductID.PRODUCT_ID_MT)
                    .setPlatformType(XXPBBase.PlatformType.PLATFORM_TYPE_ANDROID).setImei("8600").setIsRoot(true))
            .setRequestType(XXPBBase.RequestType.REQUEST_TYPE_UPDATE)
            .build();

    private static final XXPBBase.ResponseUpdate RESPONSE = XXPBBase.ResponseUpdate.newBuilder()
            .setResponseResultType(XXPBBase.ResponseResultType.RESPONSE_RESULT_FAILED)
            .addUpdateInfo(XXPBBase.UpdateInfo.newBuilder().setPackageAddress("pkg.apk").setPackageSize(1234))
            .addTipsInfo(XXPBBase.TipsInfo.newBuilder().setTipsControl(XXPBBase.TipsControl.TIPS_CONTROL_SHOW).setTitle("hello"))
            .setTimeControl(XXPBBase.TimeControl.newBuilder().setEndTime(99))
            .build();

    private static byte[] wire(byte[] plain) {
        return Base64.encode(XXTEA.encrypt(plain, KEY.getBytes()), Base64.DEFAULT);
    }

    private static byte[] wire(MessageLite message) {
        return wire(message.toByteArray());
    }

    private static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static void assertRequestLogged() {
        assertTrue(log("RequestBase").containsAll(List.of("requestID:7", "serverID:3", "requestFunction:checkUpdate")));
        assertTrue(log("UserInfo").containsAll(List.of("uuid:u-1", "productID:PRODUCT_ID_MT",
                "platformType:PLATFORM_TYPE_ANDROID", "imei:8600", "isRoot:true")));
        assertEquals(List.of("requestType:REQUEST_TYPE_UPDATE"), log("RequestType"));
    }

    private static void assertResponseLogged() {
        assertEquals(List.of("responseResultType:RESPONSE_RESULT_FAILED"), log("ResponseResultType"));
        assertTrue(log("UpdateInfo").containsAll(List.of("packageAddress:pkg.apk", "packageSize:1234")));
        assertTrue(log("TipsInfo").containsAll(List.of("tipsControl:TIPS_CONTROL_SHOW", "title:hello")));
        assertTrue(log("TimeControl").contains("endTime:99"));
    }

    @Test
    public void parsesWireRequest() {
        ProtoTest.parseRequestUpdate(wire(REQUEST), KEY);
        assertRequestLogged();
        assertTrue(log("parseRequestUpdate").get(1).endsWith("end"));
    }

    @Test
    public void parsesWireResponse() {
        ProtoTest.parseResponseUpdate(wire(RESPONSE), KEY);
        assertResponseLogged();
        assertTrue(log("logResponseUpdate").get(1).startsWith("logResponseUpdate with Base64,XXTEA"));
    }

    @Test
    public void logsMessageObjects() {
        ProtoTest.logRequestUpdate(REQUEST);
        ProtoTest.logResponseUpdate(RESPONSE);
        assertRequestLogged();
        assertResponseLogged();
    }

    @Test
    public void nullBufferLogsItsLine() {
        ProtoTest.parseRequestUpdate(null, KEY);
        ProtoTest.parseResponseUpdate(null, KEY);
        assertEquals(List.of("parseRequestUpdate  NULLPointer"), log("parseRequestUpdate"));
        assertEquals(List.of("parseResponseUpdate  NULLPointer"), log("parseResponseUpdate"));
    }

    @Test
    public void bytesThatAreNoMessageEndInTheCaughtFailure() {
        byte[] garbage = wire(new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff});
        ProtoTest.parseRequestUpdate(garbage, KEY);
        ProtoTest.parseResponseUpdate(garbage, KEY);
        assertTrue(log("parseRequestUpdate").isEmpty());
        assertTrue(log("logResponseUpdate").isEmpty());
    }
}
