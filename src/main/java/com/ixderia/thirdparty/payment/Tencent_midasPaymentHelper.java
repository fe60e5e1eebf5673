/*
 * Runs a Tencent Midas purchase. It builds an APMidasGoodsRequest from a JSON params string on the
 * UI thread, launches the SDK pay flow and turns its response into a BridgeHelper.luaCallback
 * call. getGoodsInfo builds the signed product string the request carries, using mapToString to
 * join the fields. getResId supplies the drawable id shown with the goods. Each outcome (bad JSON,
 * login needed, success, failure) ends in a callback that carries the "tencent_midas" tag, product
 * id and order id.
 */
package com.ixderia.thirdparty.payment;

import android.app.Activity;
import android.app.AlertDialog;

import com.ixderia.thirdparty.SGThirdPartyHelper;
import com.ixderia.thirdparty.bridge.BridgeHelper;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGoodsRequest;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent_midasPaymentHelper implements IPaymentHelper{
	/**
	 * Holds the signing key; filled with a fixed value on the first getGoodsInfo call if null or
	 * empty, and kept for later calls on this instance.
	 */
	String midasAppKey = null;
	public void pay(final String productid, final String orderid, final String params, final int callback) {
    	Activity activity = SGThirdPartyHelper.getInstance().getActivity();
		// Request building and launchPay both run inside this Runnable, so pay returns before any
		// callback is made.
		activity.runOnUiThread(new Runnable() {        
			@Override
			public void run() {
				
				final APMidasGoodsRequest request = new APMidasGoodsRequest();
				try {
					// params must contain price, goodsName, goodsDes, userId, userKey, sessionId,
					// sessionType, pf, pfKey, zoneId and acctType; any missing key throws
					// JSONException and ends in the error callback below.
					JSONObject jobj = new JSONObject(params);
					request.tokenType = 3;
					 if(jobj.has("saveValue")){
						request.prodcutId = getGoodsInfo(productid,jobj.getString("price"),jobj.getString("saveValue"),jobj.getString("goodsName"),jobj.getString("goodsDes"));
					}else{
						// Without saveValue the quantity passed to getGoodsInfo is "1".
						request.prodcutId = getGoodsInfo(productid,jobj.getString("price"),"1",jobj.getString("goodsName"),jobj.getString("goodsDes"));
					}
					request.offerId = "YOUR_MIDAS_OFFER_ID";
					request.openId = jobj.getString("userId");
					request.openKey = jobj.getString("userKey");
					request.sessionId = jobj.getString("sessionId");
					request.sessionType = jobj.getString("sessionType");
					request.pf = jobj.getString("pf");
					request.pfKey = jobj.getString("pfKey");
					request.zoneId = jobj.getString("zoneId");
					request.acctType = jobj.getString("acctType");
					request.saveValue = "";
					// Only the key's presence counts: {"isCanChange": false} still sets true.
					if(jobj.has("isCanChange")){
						request.isCanChange = true;
					}else{
						request.isCanChange = false;
					}
					
					// Gets 0 when the app has no drawable of that name.
					request.resId = getResId("drawable", "ixderia_face_diamond");
				} catch (JSONException e) {
					e.printStackTrace();
					BridgeHelper.luaCallback(callback, 1, e.getLocalizedMessage(), "tencent_midas", productid, orderid, "");
					// Returning here keeps a half-built request from reaching launchPay.
					return;
				}
				APMidasPayAPI.launchPay(activity, request, new IAPMidasPayCallBack() {			
					@Override
					public void MidasPayNeedLogin() {				
						BridgeHelper.luaCallback(callback, 1, "need login", "tencent_midas", productid, orderid, "");
					}
					@Override
					public void MidasPayCallBack(APMidasResponse response) {
						int resultCode = response.resultCode;
						int resultInerCode = response.resultInerCode;
						int realSaveNum = response.realSaveNum;
						int payChannel = response.payChannel;
						int payState = response.payState;
						int provideState = response.provideState;
						final String resultMsg = response.resultMsg;
						String extendInfo = response.extendInfo;
						String payReserve1 = response.payReserve1;
						String payReserve2 = response.payReserve2;
						String payReserve3 = response.payReserve3;
						 
						// Every numeric response field is copied as is; the string fields are
						// added only when non-null, so absent keys mean null in the response.
						JSONObject jret = new JSONObject();
						try {
							jret.put("resultCode", resultCode);
							jret.put("resultInerCode", resultInerCode);
							jret.put("realSaveNum", realSaveNum);
							jret.put("payChannel", payChannel);
							jret.put("payState", payState);
							jret.put("provideState", provideState);
							if(resultMsg != null)jret.put("resultMsg", resultMsg);
							if(extendInfo != null)jret.put("extendInfo", extendInfo);
							if(payReserve1 != null)jret.put("payReserve1", payReserve1);
							if(payReserve2 != null)jret.put("payReserve2", payReserve2);
							if(payReserve3 != null)jret.put("payReserve3", payReserve3);
							
							// resultCode 0 is the only success case, reported as status 0 with an
							// empty message and the full JSON.
							if(response.resultCode == 0 ){		
								BridgeHelper.luaCallback(callback, 0, "", "tencent_midas", productid, orderid, jret.toString());
							}else if(resultMsg != null && resultMsg.length() != 0) {
									// Show the SDK's error message to the user before reporting it
									final Activity activity = SGThirdPartyHelper.getInstance().getActivity();
									// The dialog is posted to the UI thread; the callback below is
									// sent at once and does not wait for it to be dismissed.
									activity.runOnUiThread(new Runnable() {        
										@Override
										public void run() {
											new AlertDialog.Builder(activity).setMessage(resultMsg).setTitle("Error").setPositiveButton("OK", null).show();  
										}
									});
									
									// On failure the SDK's own resultCode becomes the status, so
									// callers see codes other than 0 and 1.
									BridgeHelper.luaCallback(callback, response.resultCode, resultMsg, "tencent_midas", productid, orderid, jret.toString());
							}else{
								BridgeHelper.luaCallback(callback, response.resultCode, "", "tencent_midas", productid, orderid, jret.toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							BridgeHelper.luaCallback(callback, 1, e.getLocalizedMessage(), "tencent_midas", productid, orderid, "");
						}
					}
				});
			}
    	});
    }
	
	
	// Looks up a resource id in the app's generated R class by reflection; returns 0 if not found
	private int getResId(String resType, String resName) {
    	try {
    		Activity activity = SGThirdPartyHelper.getInstance().getActivity();
			// Builds the name of the generated nested class, e.g. package com.example plus
			// "drawable" gives "com.example.R$drawable".
			Class<?> cls = Class.forName(activity.getPackageName() + ".R$" + resType);
			Field f = cls.getField(resName);
			// The field is read as a static field and its value parsed from its string form; any
			// lookup or parse failure falls through to return 0.
			return Integer.parseInt(f.get(f.getName()).toString());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return 0;
    }
	
	/**
	 * Joins entries as key=value with '&' and drops the trailing '&'; values are not URL-encoded,
	 * the order follows HashMap iteration, and an empty map gives "".
	 */
	private String mapToString(HashMap<String, String> encodeMap) {
		StringBuffer strBuff = new StringBuffer();
		for (Map.Entry<String, String> entry:encodeMap.entrySet()){
			strBuff.append(entry.getKey());
			strBuff.append("=");
			strBuff.append(entry.getValue());
			strBuff.append("&");
		}
		if (strBuff.length()>0) {
			strBuff.deleteCharAt(strBuff.length()-1);
		}
		return strBuff.toString();
	}
	
	// Builds the goods info query string, signed with SHA over the sorted parameters and the app key
	private String getGoodsInfo(String pid,String price,String num,String goodsName,String goodsDes){
		if(null == midasAppKey || midasAppKey.length() == 0){
			midasAppKey = "YOUR_MIDAS_APP_KEY";
		}                                                   
		String appTransferData = "12346jjjjjjj";
		String appKey = midasAppKey;
		String saveNum = "1";
		// A null or empty num falls back to quantity "1".
		if(null != num && num.length() > 0){
			saveNum = num;
		}
		String productId = pid;
		HashMap<String,String> urlEncodeParams = new HashMap<String, String>();
		// Fields are joined with '*', e.g. pid "gem1", price "10", quantity "2" gives "gem1*10*2";
		// goodsMeta is built the same way from name and description.
		String payItem = productId+"*"+price+"*"+saveNum;
		String appMode = "1";
		String goodsMeta = goodsName + "*" + goodsDes;
		
		String []tmpStr = {payItem,appMode,goodsMeta,appTransferData,appKey};
		// Sorting the five values lexicographically fixes the concatenation order for the
		// signature, whatever order they were declared in.
		Arrays.sort(tmpStr);
		String signSource = tmpStr[0]+tmpStr[1]+tmpStr[2]+tmpStr[3]+tmpStr[4];
		
		// The app key goes only into the signature source, never into the returned parameters.
		urlEncodeParams.put("payitem", payItem);
		urlEncodeParams.put("appmode", appMode); 
		urlEncodeParams.put("goodsmeta", goodsMeta);
		urlEncodeParams.put("app_metadata", appTransferData);
		SHA sha1 = new SHA();
		// The digest of the sorted concatenation becomes the sig parameter next to the four signed
		// values.
		String strEncode = sha1.Digest(signSource);
		urlEncodeParams.put("sig", strEncode);  
		return mapToString(urlEncodeParams);
	}
}
