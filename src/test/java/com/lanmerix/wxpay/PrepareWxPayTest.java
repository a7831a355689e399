/*
 * Tests the WeChat Pay order path. Against the local server under stubs it expects a signed PayReq
 * handed to the API. With no server it expects a failed result and a network toast, and a third
 * test checks the signing rule directly. The first test starts and stops its server itself, so the
 * second runs with nothing listening on port 443.
 */
package com.lanmerix.wxpay;

import com.lanmerix.rome.RomeActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The pay server is stubs/WxPayServer.java, started here as its own process; none may be running before. */
@RunWith(RobolectricTestRunner.class)
public class PrepareWxPayTest {

    @Test
    public void unifiedOrderThroughTheStandInSendsASignedPayReq() throws Exception {
        // The JDK's java launcher runs the single source file as a separate process, with its
        // output going to a log under target. Paths under stubs resolve from the working
        // directory, so tests must run from the project root.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WxPayServer.java")
                .redirectErrorStream(true).redirectOutput(new File("target/wxpay-stand-in.log")).start();
        try {
            // Tries port 443 every 200 ms and fails after 100 tries, about 20 seconds, before any
            // order is sent.
            for (int i = 0; ; i++) {
                try (Socket ignored = new Socket("127.0.0.1", 443)) {
                    break;
                } catch (Exception e) {
                    assertTrue("stand-in did not start", i < 100);
                    Thread.sleep(200);
                }
            }
            PrepareWxPay pay = new PrepareWxPay(Robolectric.setupActivity(RomeActivity.class));
            BlockingQueue<Object> sent = new LinkedBlockingQueue<>();
            // The proxy replaces the API and puts the request given to sendReq into the queue.
            pay.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                    (proxy, method, args) -> method.getName().equals("sendReq") && sent.add(args[0]));
            pay.Pay("order-1", "金币", "100");

            // The post runs on a background thread, so the test waits up to 30 seconds for the
            // request.
            PayReq req = (PayReq) sent.poll(30, TimeUnit.SECONDS);
            // The server builds prepay_id from wx, the time in milliseconds and out_trade_no, so a
            // match shows that order-1 reached it as the order number.
            assertTrue(req.prepayId, req.prepayId.matches("wx\\d+_order-1"));
            assertTrue(req.nonceStr.matches("[0-9a-f]{32}"));
            assertEquals("YOUR_MCH_ID", req.partnerId);
            assertEquals("Sign=WXPay", req.packageValue);
            // The expected sign is the upper-case MD5 of the fields sorted by name and joined as
            // name=value with &, with the key appended last.
            assertEquals(MD5Util.MD5Encode("appid=YOUR_WECHAT_APP_ID&noncestr=" + req.nonceStr
                    + "&package=Sign=WXPay&partnerid=YOUR_MCH_ID&prepayid=" + req.prepayId
                    + "&timestamp=" + req.timeStamp + "&key=YOUR_API_KEY", "utf-8").toUpperCase(), req.sign);
        } finally {
            // Destroying the process and waiting for it frees port 443 for the next test, which
            // needs no server, and for later runs.
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void unreachableServerToastsAndReportsFailure() throws Exception {
        Robolectric.setupActivity(RomeActivity.class);
        RomeActivity.Purchase("order-2", "金币", "100");
        // Waits up to 150 tries of 200 ms, 30 seconds in all, for the ResPurchase log line that
        // follows the failed connection.
        for (int i = 0; ShadowLog.getLogsForTag("RomeActivity").isEmpty(); i++) {
            assertTrue("no purchase result", i < 150);
            Thread.sleep(200);
        }
        assertEquals("ResPurchase:-1,order:order-2", ShadowLog.getLogsForTag("RomeActivity").get(0).msg);
        assertEquals("请检查网络是否畅通，再进行支付!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signSkipsEmptyKeyAndSignThenAppendsTheKey() throws Exception {
        // createSign is private and static, so it is reached by reflection and invoked with a null
        // target.
        Method createSign = PrepareWxPay.class.getDeclaredMethod("createSign", SortedMap.class);
        createSign.setAccessible(true);
        // TreeMap orders the keys as a, body, empty, key, sign. The expected digest covers only a,
        // body and key, so the empty value and the sign entry must be dropped, and the hex must be
        // in upper case.
        SortedMap<String, String> params = new TreeMap<>();
        params.put("sign", "OLD");
        params.put("body", "金币");
        params.put("key", "K");
        params.put("empty", "");
        params.put("a", "1");
        // MD5 of "a=1&body=金币&key=K" in UTF-8
        assertEquals("5FA6DA0A5FDFA056C8F3C5B3D4E637BF", createSign.invoke(null, params));
    }
}
