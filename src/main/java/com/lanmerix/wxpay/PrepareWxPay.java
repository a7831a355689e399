/*
 * Builds and sends a WeChat Pay app payment in two signed rounds. Pay collects the order fields
 * into a sorted map, signs them, and posts them as XML to the unified-order endpoint through the
 * shared TenpayHttpClient. The parsed reply's prepay_id and nonce_str then feed a second signed
 * map that becomes a PayReq, sent through the IWXAPI made in the constructor. Network failures
 * report -1 to RomeActivity.ResPurchase. Every signing step needs a "key" entry in the map, which
 * is appended last rather than listed among the pairs.
 */
package com.lanmerix.wxpay;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lanmerix.lib.ecLogUtil;
import com.lanmerix.rome.RomeActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class PrepareWxPay {
	private PayReq req;
	public IWXAPI api;
	
	/**
	 * Static, so one client serves every instance and every call.
	 */
	private static TenpayHttpClient client = new TenpayHttpClient();
	
	public PrepareWxPay(Context con){
		api = WXAPIFactory.createWXAPI(con, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
	/**
	 * Joins a ten-digit month-to-second stamp with a random int's decimal text and keeps 15
	 * characters, e.g. "0315142530" + "-123456789" gives "0315142530-1234".
	 */
	private static String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.CHINESE);
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		Log.d("outTradeNo", "outTradeNo: " + key);
		return key;
	}

	/**
	 * money goes into total_fee unchanged, and orderNo becomes out_trade_no.
	 */
	public void Pay(final String orderNo,final String productName,final String money){

		ecLogUtil.ecLogInfo("ProductInfo", "name:"+productName+",money:"+money+",order:"+orderNo);
		// TreeMap keeps keys in ascending order, and createSign hashes the pairs in that order.
		SortedMap<String, String> parameters = new TreeMap<String, String>();  
		String appid = "YOUR_WECHAT_APP_ID";
		String mch_id = "YOUR_MCH_ID";
		String nonce_str = getNonceStr();
		parameters.put("appid", appid);						//appid
		parameters.put("body", productName);
		parameters.put("mch_id", mch_id);					//parner id
		parameters.put("nonce_str", nonce_str);				//number used for once
		parameters.put("notify_url", "http://notify.example/wxpaytoalipay/");
		parameters.put("out_trade_no",orderNo);			//merchant trde no
		parameters.put("spbill_create_ip","8.8.8.8");
		parameters.put("total_fee", money);
		parameters.put("trade_type", "APP");
		parameters.put("key", "YOUR_API_KEY");
		// createSign skips "sign", so when getXml signs this map again it gets the same value;
		// "key" must still be present at that point.
		String sign = createSign(parameters);
		parameters.put("sign", sign);
		// Runs only when the reply parsed to a non-null map.
		getPrepayApp(parameters,new PostSuccess.MapResult()
			{
				@Override
				public void getResultSuccess(Map map){
					
					// A second set of parameters under the client-side field names, again sorted:
					// appid, noncestr, package, partnerid, prepayid, timestamp.
					SortedMap<String,String> signparams = new TreeMap<String,String>();
					signparams.put("key", "YOUR_API_KEY");
					signparams.put("timestamp", getTimeStamp());
					signparams.put("package", "Sign=WXPay");
					signparams.put("noncestr", (String) map.get("nonce_str"));
					signparams.put("partnerid", "YOUR_MCH_ID");
					signparams.put("appid", "YOUR_WECHAT_APP_ID");
					signparams.put("prepayid", (String) map.get("prepay_id"));
					String gensign = createSign(signparams);				
					signparams.put("sign", gensign);
					req = new PayReq();
					req.appId			= signparams.get("appid");
					req.partnerId		= signparams.get("partnerid");
					req.prepayId		= signparams.get("prepayid");
					req.nonceStr		= signparams.get("noncestr");
					req.timeStamp		= signparams.get("timestamp");
					// Must equal the "package" value that was signed above.
					req.packageValue	= "Sign=WXPay";
					req.sign			= signparams.get("sign");
					api.sendReq(req);
				}
			});
	}
	/**
	 * Joins the non-empty pairs other than sign and key as k=v&, appends key=, and upper-cases
	 * MD5Util's UTF-8 digest. For example, {appid=a, body=b, key=K} is hashed as
	 * "appid=a&body=b&key=K".
	 */
	private static String createSign(SortedMap<String, String> params){
		StringBuffer sb	= new StringBuffer();

		Set<Map.Entry<String, String>> entries	= params.entrySet();
		Iterator<Map.Entry<String, String>> iter	= entries.iterator();

		while(iter.hasNext()){
			Map.Entry<String, String> en = iter.next();
			String k	= en.getKey();
			String v	= en.getValue();
			if(null!=v&&!"".equals(v)&&!"sign".equals(k)&&!"key".equals(k)){
				sb.append(k+"="+v+"&");
			}
		}

		String stringA	= sb.toString();
		String stringSignTemp= stringA+"key="+params.get("key");		/*appkey is absolutely neccessary*/
		return MD5Util.MD5Encode(stringSignTemp,"utf-8").toUpperCase();
	}

	/**
	 * Chain: post, then read the body on success, then parse the XML, then hand the map to
	 * mapResult. A null parsed map ends the chain silently.
	 */
	private static void getPrepayApp(final SortedMap<String,String> map,final PostSuccess.MapResult mapResult){
		try{
			client.callHttpPost("https://api.mch.weixin.qq.com/pay/unifiedorder", getXml(map),new PostSuccess()
				{
					@Override
					public void onSuccess()
					{
						client.getResContent(new PostSuccess.Response(){
								@Override
								public void responseSuccess(String response){
									XMLUtil.doXMLParseM(response,new PostSuccess.XMLback(){
											@Override
											public void xmlSuccess(Map returnMap){
												if(null!=returnMap){
													mapResult.getResultSuccess(returnMap);
												}
											}
										});
								}
							});
					}
					@Override
					public void onFailed()
					{
						// Toast needs a Looper on this thread; Looper.loop then keeps this thread
						// blocked in the loop.
						Looper.prepare();
						Toast.makeText(RomeActivity.GetContext(), "请检查网络是否畅通，再进行支付!", Toast.LENGTH_LONG).show();
						RomeActivity.ResPurchase(-1,RomeActivity.ORDERNO);
						Looper.loop();
					}
				});
		}catch(Exception e){
			e.printStackTrace();
			RomeActivity.ResPurchase(-1,RomeActivity.ORDERNO);
		}
	}

	/**
	 * Whole seconds since the epoch, e.g. 1234567890123 ms gives "1234567890".
	 */
	private String getTimeStamp(){
		return String.valueOf(new Date().getTime()/1000);
	}
	/**
	 * Hashes a random number from 0 to 9999; its digits encode the same in GBK as in ASCII.
	 */
	private String getNonceStr(){
		return MD5Util.MD5Encode(String.valueOf(new Random().nextInt(10000)),"GBK");		//nonce_str 为随机字符串
	}
	/**
	 * Changes the caller's map: it removes "key" so the key is not sent, and it sets "sign".
	 */
	private static String getXml(SortedMap<String,String> params){
		String sign	= createSign(params);
		params.remove("key");
		params.put("sign", sign);
		StringBuffer sb = new StringBuffer();
		sb.append("<xml>");
		Set<Map.Entry<String, String>> es	= params.entrySet();
		Iterator<Map.Entry<String, String>> it	= es.iterator();
		while(it.hasNext()){
			Map.Entry<String, String> entry	= it.next();
			String k		= entry.getKey();
			String v		= entry.getValue();
			// body, attach and sign are wrapped in CDATA so that characters such as < or & in them
			// stay literal. Other values are inserted raw.
			if (("attach".equalsIgnoreCase(k) || "body".equalsIgnoreCase(k) || "sign".equalsIgnoreCase(k))){
					sb.append("<"+k+">"+"<![CDATA["+v+"]]></"+k+">");
			}else sb.append("<"+k+">"+v+"</"+k+">");
		}
		sb.append("</xml>");
		return sb.toString();
	}
	
	
}
