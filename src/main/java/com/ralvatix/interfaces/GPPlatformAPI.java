/*
 * Sends the SDK's account, purchase, banner, push and permission requests to the platform server
 * as JSON POST bodies, and turns the replies into listener callbacks and changes to the shared
 * user state. Each public method reads the current user, device and game key from RALVATIX, adds
 * only non-empty fields to a JSONObject, logs the URL and body through GPLog, and hands the body
 * to GPNetwork.sendAsyncRequestJSON, whose callbacks run later. Login stores the platform user key
 * and link token on the GPUser, and logout, purchase verification, IAP logging, link status and
 * banner calls read those same fields back, so login is expected to have succeeded first. When the
 * user or device is null, most methods return without sending anything and without calling the
 * listener.
 */
package com.ralvatix.interfaces;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvatix.R;
import com.ralvatix.core.GPDevice;
import com.ralvatix.core.GPNetwork;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.iap.GPBilling;
import com.ralvatix.layout.AccountInfoActivity;
import com.ralvatix.support.GPSupport;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no request state of its own: every request method is static and reads its shared data from
 * RALVATIX, GPBilling and GPSupport, so results land on those objects rather than on an instance.
 */
public class GPPlatformAPI
{
	private static String TAG = "GPPlatformAPI";
	/**
	 * Built lazily by getInstance; the static request methods never go through it.
	 */
	private static GPPlatformAPI instance = null;
	
	/**
	 * Synchronized so that two threads calling this at the same time cannot both see null and each
	 * build a separate instance.
	 */
	public static synchronized GPPlatformAPI getInstance()
	{
		if ( instance == null )
		{
			instance = new GPPlatformAPI();
		}
		
		return instance;
	}
	
	private static void clearCachePlatformInfo()
	{		
	}
	
	/**
	 * Registers or re-authenticates the current user and, on a reply whose code is 200, copies the
	 * user key, link token and both push-agreement flags onto the shared GPUser.
	 * RALVATIX.isCheckLinked takes priority over isLoginLink, so at most one of pCheckAcc or
	 * pIsLink is sent. GPManager.excuteLoginEvent is told about every reply: it gets the raw data
	 * when the reply parses as JSON, and an empty string on a parse error or a network failure.
	 */
	public static void login(final RALVATIX.GPCommonListener listener)
	{
		String baseUrl = RALVATIX.getPlatformBaseUrl();					
		// The trailing question mark stays on the URL even though every parameter travels in the
		// POST body.
		final String urlSTR 	= String.format("%s%s%s", baseUrl, "/v1", "/login.aspx?");
		
		final GPUser user = RALVATIX.getUser();
		
		if ( user != null )
		{										
			GPDevice device = RALVATIX.getDevice();		
			
			if ( device != null )
			{				
				JSONObject jData = new JSONObject();
				
				try 
				{		
					// Runs before any device field is read below, so whatever setDevice stores on
					// the device is what goes into the body.
					device.setDevice(RALVATIX.getContext());
					// The game key is also kept on the user, and the night-push flag held in
					// GPSupport is copied in; the server's value replaces it once a 200 reply
					// arrives.
					user.gameID = RALVATIX.getGameKey();
					
					user.isAgreedNightPush = GPSupport.isAgreedNightPush;
					
					jData.put( "pOS", 			"2"					 		 );		
					if ( RALVATIX.getGameKey().length() > 0 ) jData.put( "pGameIdx", RALVATIX.getGameKey() );
					
					// market: 2 = Google Play, 3 = ONE store
					if ( RALVATIX.isGoogleStore() )
					{
						jData.put( "pMarket", "2" );
					}
					else
					{
						jData.put( "pMarket", "3" );
					}
										
					jData.put( "pGP_Ver", 	RALVATIX.getSdkVersion()		);							
						
					// Each field is added only when it is non-empty, so the server sees a missing
					// key rather than an empty string; length() is called directly, so these
					// fields have to be non-null.
					if ( user.uid.length() > 0 )			jData.put( "pUserId", 			user.uid							);							
					if ( user.email.length() > 0 )				jData.put( "pEmail", 			user.email		 						);							
					if ( device.mobileID.length() > 0 )			jData.put( "pDeviceId", 		device.mobileID							);
					if ( user.provider.length() > 0 )			jData.put( "pIDP", 				user.provider							);								
					if ( device.osVersion.length() > 0 ) 		jData.put( "pOS_Ver", 		device.osVersion			            );	
					if ( device.locale.length() > 0 ) 			jData.put( "pLanguage", 			device.locale			                );													
					if ( device.country.length() > 0 ) 			jData.put( "pCountry", 			device.country 			                );													
					if ( device.carrierName.length() > 0 ) 		jData.put( "pCarrier", 			device.carrierName 			            );
					if ( user.pushToken.length() > 0 ) 			jData.put( "pPushKey", 			user.pushToken 			                );
					if ( device.mobileModel.length() > 0 ) 		jData.put( "pDeviceType", 		device.mobileModel 			            );
					
					String gameVersion = GPUtil.getVersionName(RALVATIX.getContext());
					// pGMT is sent on every login, while the game version is left out when the
					// version lookup returns null or an empty string.
					jData.put( "pGMT",				GPUtil.getCurrnetGMTRegion()				);
					if ( gameVersion != null && gameVersion.length() > 0 )		jData.put( "pGame_Ver", 	gameVersion                	);												
						
					// A link check sends only pCheckAcc. Otherwise a login-link request sends
					// pIsLink, plus the cached platform key as pCurrUserKey when one exists.
					if ( RALVATIX.isCheckLinked == true )
					{
						jData.put( "pCheckAcc", "1" );
					}
					else if ( RALVATIX.isLoginLink == true )
					{
						jData.put( "pIsLink", "1" 	);					
						
						if ( user.cachedPlatformUID.length() > 0 ) jData.put( "pCurrUserKey", user.cachedPlatformUID );
					} 										
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					
					if ( listener != null )
					{
						listener.didFailed();
					}
				}
				
				// The full body, including the email and push token, goes to the log before
				// sending.
				GPLog.pushLog("[login] url : " + urlSTR + " body : " + jData.toString());
				
				GPNetwork.sendAsyncRequestJSON(urlSTR, "POST", jData.toString(), new GPNetwork.GPNetworkListener() 
				{					
					@Override
					public void didFinished(HttpResponse response, String data)
					{
						GPLog.pushLog("[login] result : " + data + " response : " + response);
						
						try 
						{
							JSONObject jsonObj = new JSONObject(data);
							
							if ( jsonObj != null )
							{
								// The code arrives as a string and is parsed to an int. Only 200
								// leads to the success branch; any other number calls didFailed
								// without touching the user.
								int nCode 		= Integer.parseInt(jsonObj.getString("code")); // 200 성공 나머지 실패
								
								if ( nCode == 200)
								{																
									user.platformUID  	= jsonObj.getString("userkey");
									user.gameToken 		= jsonObj.getString("linktoken");
									
									// Any value other than "0" or "false" counts as agreement, so
									// "1", "true" and any unexpected string all set the flag to
									// true.
									user.isAgreedPush		= jsonObj.getString("isnoticepush").equals("0") == true || jsonObj.getString("isnoticepush").equals("false") == true ? false : true;
									user.isAgreedNightPush 	= jsonObj.getString("isnightpush").equals("0") == true || jsonObj.getString("isnightpush").equals("false") == true ? false : true;
									
									// The user counts as linked whenever the server returned a
									// non-empty user key.
									user.isLinked = user.platformUID.length() > 0 ? true : false;
									
									// The cached key is filled only while it is empty, so later
									// logins keep the earlier key; the link branch above sends
									// that key back as pCurrUserKey.
									if ( user.cachedPlatformUID.length() <= 0 )
									{
										user.cachedPlatformUID = user.platformUID;
									}
									
									// A copy() snapshot is stored only for a real login, not for a
									// link check, so RALVATIX.userInfoBefore reflects the last
									// login that was not a check.
									if ( RALVATIX.isCheckLinked == false )
									{
										if ( user != null )
										{
											RALVATIX.userInfoBefore = user.copy();
											GPLog.pushLog("[login] User(Before) : " + RALVATIX.userInfoBefore.toString());
										}
									}
	
									if ( listener != null )
									{
										listener.didSuccessed();
									}
									
									GPLog.pushLog("[login] successed" + " - platformUID " + user.platformUID);
								}
								else
								{
									if ( listener != null )
									{
										listener.didFailed();
									}
								}
							}
							
							// Runs after the listener for every reply that parses as a JSON
							// object, whether or not the code was 200, and receives the raw
							// response text.
							GPManager.excuteLoginEvent(data);
						} 
						catch (JSONException e) 
						{
							GPLog.pushLog("[login] exception : " + e);
							
							if ( listener != null )
							{
								listener.didFailed();
							}
							
							GPManager.excuteLoginEvent("");
							
							e.printStackTrace();
						}						
					}
					
					// A transport failure is handled like a bad reply: the listener is told of the
					// failure and the login event gets an empty string.
					@Override
					public void didFailed(String errData) 
					{
						if ( listener != null )
						{
							listener.didFailed();
						}
						
						GPManager.excuteLoginEvent("");
						
						GPLog.pushLog("[login] error : " + errData);																
					}
				});				
			}			
		}		
	}
	
	/**
	 * Ends the platform session for the current user. On code 200 it clears the token and profile,
	 * resets the platform type, notifies the listener, refreshes AccountInfoActivity if it is
	 * showing, and then calls the main listener's didFinishedLogout. Every failure path, whether a
	 * non-200 code, a parse error or a network error, calls both the listener's didFailed and the
	 * main listener's didFailedLogout.
	 */
	public static void logout(final RALVATIX.GPCommonListener listener)
	{
		String baseUrl = RALVATIX.getPlatformBaseUrl();					
    	final String urlSTR = String.format("%s%s%s", baseUrl, "/v1", "/logout.aspx?");
		
		final GPUser user = RALVATIX.getUser();
		
		if ( user != null )
		{										
			JSONObject jData = new JSONObject();
			
			try 
			{		
				if ( RALVATIX.getGameKey().length() > 0 ) jData.put("pGameIdx", RALVATIX.getGameKey());						
				if ( user.platformUID.length() > 0 ) 	jData.put("pUserKey", user.platformUID );
				if ( user.gameToken.length() > 0 ) 		jData.put("pLinkToken", user.gameToken );				
				jData.put( "pGP_Ver", RALVATIX.getSdkVersion() );		
				
				String version = GPUtil.getVersionName(RALVATIX.getContext());
					
				if ( version.length() > 0 ) jData.put("pGame_Ver", version);
				
				
				GPDevice device = RALVATIX.getDevice();
				
				// Unlike login, this call still sends when no device exists; the device id is
				// simply left out.
				if ( device != null && device.mobileID.length() > 0 )
				{
					jData.put( "pDeviceId", device.mobileID );							
				}								
				
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
			GPLog.pushLog("[logout] url : " + urlSTR + " body : " + jData.toString());
			
			GPNetwork.sendAsyncRequestJSON(urlSTR, "POST", jData.toString(), new GPNetwork.GPNetworkListener() 
			{					
				@Override
				public void didFinished(HttpResponse response, String data)
				{
					GPLog.pushLog("[logout] result : " + data + " response : " + response);
					
					try 
					{
						JSONObject jsonObj = new JSONObject(data);
						
						if ( jsonObj != null )
						{
							int nCode = Integer.parseInt(jsonObj.getString("code")); // 200  정상 처리						
						
							if ( nCode == 200 )
							{									
								// The user is fetched again when the reply arrives instead of
								// reusing the one captured at send time, so the session cleared is
								// the one current at that moment.
								GPUser user = RALVATIX.getUser();
								
								if ( user != null )
								{
									// clear session
									user.updateToken("");							
									user.clearUserProfile();
									
									// The in-memory platform type and the cached value under
									// "platformtype" are both set to -1, so the two agree after
									// logout.
									RALVATIX.setPlatformType(-1);
									GPUtil.setCacheDataInt("platformtype", -1);										
									
									GPLog.pushLog("[logout] successed");
									
									if ( listener != null )
									{
										listener.didSuccessed();
									}
									
									// The account screen is refreshed only while RALVATIX says it
									// is on display.
									if ( RALVATIX.isShowAccountInfoActivity == true )
									{
										AccountInfoActivity.updateControls();
									}
									
									RALVATIX.getMainListener().didFinishedLogout();
								}
							}
							else
							{
								if ( listener != null )
								{
									listener.didFailed();
								}
								
								RALVATIX.getMainListener().didFailedLogout();
							}
						}
					} 
					catch (JSONException e) 
					{
						GPLog.pushLog("[logout] exception : " + e);
						e.printStackTrace();
						
						if ( listener != null )
						{
							listener.didFailed();
						}
						
						RALVATIX.getMainListener().didFailedLogout();
					}						
				}
				
				@Override
				public void didFailed(String errData) 
				{
					GPLog.pushLog("[logout] error : " + errData);
																	
					if ( listener != null )
					{
						listener.didFailed();
					}
					
					RALVATIX.getMainListener().didFailedLogout();
				}
			});			
		}		
	}
	
	/**
	 * Sends the purchase data held in GPBilling's static fields to the receipt check. Nothing
	 * about the purchase is passed in, so GPBilling has to hold the purchase being verified before
	 * this is called. The listener gets didSuccessed only for code 200; any other code, a parse
	 * error or a network failure gives didFailed.
	 */
	public static void verifyItem(final RALVATIX.GPCommonListener listener)
	{
		String baseUrl = RALVATIX.getPlatformBaseUrl();					
    	final String urlSTR = String.format("%s%s", baseUrl, "/Pay/chkReceipt.aspx?");

		//user
		GPUser user = RALVATIX.getUser();
		
		if ( user != null )
		{						
			//GPDevice
			GPDevice device = RALVATIX.getDevice();
			
			if ( device != null )
			{				
				JSONObject jData = new JSONObject();
				
				try 
				{
					if ( RALVATIX.getGameKey().length() > 0 )  jData.put("pGameIdx", 			RALVATIX.getGameKey()		  );					
					if ( user.platformUID.length() > 0 )	jData.put("pUserKey", 			user.platformUID   		  );							
					if ( user.gameToken.length() > 0 )		jData.put("pLinkToken", 		user.gameToken   		  );
					// Google Play builds send market "2", and every other build sends "3",
					// following the market mapping noted in login.
					if ( RALVATIX.isGoogleStore() )			jData.put("pMarket",				"2");
					else jData.put("pMarket",		"3");
					
					// Token, receipt and transaction id come from GPBilling as-is, and each is
					// skipped when empty.
					if ( GPBilling.purchaseToken.length() > 0 )				jData.put("pPurchaseToken", 	GPBilling.purchaseToken   );
					if ( GPBilling.purchaseReceipt.length() > 0 )			jData.put("pReceipt", 			GPBilling.purchaseReceipt );
					if ( GPBilling.packageName.length() > 0 )				jData.put("pPackageName", 		GPBilling.packageName 	  );
					if ( GPBilling.productID.length() > 0 )   				jData.put("pProductId", 		GPBilling.productID   	  );
					if ( GPBilling.productPrice.length() > 0 )	 			jData.put("pAmount", 			GPBilling.productPrice    );
					if ( GPBilling.productCurrency.length() > 0 )			jData.put("pCurrency", 			GPBilling.productCurrency );
					if ( GPBilling.purchaseTransactionID.length() > 0 )		jData.put("pTx_Id", 				GPBilling.purchaseTransactionID );
					// The ONE store app id is sent only when isGoogleStore is false and an id has
					// been set.
					if ( RALVATIX.isGoogleStore() == false && RALVATIX.getOnestoreID().length() > 0 )  	jData.put("pApp_Id", 				RALVATIX.getOnestoreID() );
					if ( device.mobileID.length() > 0 )							jData.put("pDeviceId", 			device.mobileID 		  );
					
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				GPLog.pushLog("[verifyItem] url : " + urlSTR + " body : " + jData.toString());
				
				GPNetwork.sendAsyncRequestJSON(urlSTR, "POST", jData.toString(), new GPNetwork.GPNetworkListener() 
				{					
					@Override
					public void didFinished(HttpResponse response, String data)
					{
						GPLog.pushLog("[verifyItem] result : " + data + " response : " + response);
						
						try 
						{
							JSONObject jsonObj = new JSONObject(data);
							
							if ( jsonObj != null )
							{
								int nCode = Integer.parseInt(jsonObj.getString("code")); // 200  정상 처리						
							
								if ( nCode == 200 )
								{								
									// 정상 결제 완료						
									if ( listener != null )
									{
										listener.didSuccessed();
									}
								}
								else
								{
									if ( listener != null )
									{
										listener.didFailed();
									}
								}
							}
						} 
						catch (JSONException e) 
						{
							GPLog.pushLog("[verifyItem] exception : " + e);
							e.printStackTrace();
							
							if ( listener != null )
							{
								listener.didFailed();
							}
						}						
					}
					
					@Override
					public void didFailed(String errData) 
					{
						GPLog.pushLog("[verifyItem] error : " + errData);
																		
						if ( listener != null )
						{
							listener.didFailed();
						}
					}
				});
			} 
		}		
	}
	
	/**
	 * Reports a cancelled or failed purchase, combining the caller's error code and message with
	 * the product fields in GPBilling. errCode and errMsg must be non-null because their length is
	 * read. The reply is handled the same way as in verifyItem: code 200 is success, and anything
	 * else, including a parse or network error, is failure.
	 */
	public static void logIAP(final String errCode, final String errMsg, final RALVATIX.GPCommonListener listener) 
	{
		String baseUrl = RALVATIX.getPlatformBaseUrl();					
    	final String urlSTR = String.format("%s%s", baseUrl, "/Pay/logIAPCancel.aspx?");

		//user
		GPUser user = RALVATIX.getUser();
		
		if ( user != null )
		{						
			//GPDevice
			GPDevice device = RALVATIX.getDevice();
			
			if ( device != null )
			{				
				JSONObject jData = new JSONObject();
				
				try 
				{
					if ( RALVATIX.getGameKey().length() > 0 ) 	jData.put("pGameIdx", 		RALVATIX.getGameKey()		  );					
					if ( user.platformUID.length() > 0 )		jData.put("pUserKey", 		user.platformUID   		  );							
					if ( user.gameToken.length() > 0 )			jData.put("pLinkToken", 	user.gameToken   		  );
					if ( RALVATIX.isGoogleStore() )				jData.put("pMarket",			"2");
					else jData.put("pMarket",		"3");
					if ( GPBilling.packageName.length() > 0 )	jData.put("pPackageName", 	GPBilling.packageName 	  );
					if ( GPBilling.productID.length() > 0 )   	jData.put("pProductId", 	GPBilling.productID   	  );
					if ( GPBilling.productPrice.length() > 0 ) 	jData.put("pAmount", 		GPBilling.productPrice    );
					if ( GPBilling.productCurrency.length() > 0 )jData.put("pCurrency", 		GPBilling.productCurrency );					
					// The caller's code and message become pResponse and pReason, and each is
					// skipped when empty.
					if ( errCode.length() > 0 )                	jData.put("pResponse", 		errCode  								  );
					if ( errMsg.length() > 0 )                	jData.put("pReason", 		errMsg    								  );
					if ( device.mobileID.length() > 0 )			jData.put("pDeviceId", 		device.mobileID 		  				  );
					
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				GPLog.pushLog("[logIAP] url : " + urlSTR + " body : " + jData.toString());
				
				GPNetwork.sendAsyncRequestJSON(urlSTR, "POST", jData.toString(), new GPNetwork.GPNetworkListener() 
				{					
					@Override
					public void didFinished(HttpResponse response, String data)
					{
						GPLog.pushLog("[logIAP] result : " + data + " response : " + response);
						
						try 
						{
							JSONObject jsonObj = new JSONObject(data);
							
							if ( jsonObj != null )
							{
								int nCode = Integer.parseInt(jsonObj.getString("code")); // 200  정상 처리						
							
								if ( nCode == 200 )
								{								
									if ( listener != null )
									{
										listener.didSuccessed();
									}
								}
								else
								{
									if ( listener != null )
									{
										listener.didFailed();
									}
								}
							}
						} 
						catch (JSONException e) 
						{
							GPLog.pushLog("[logIAP] exception : " + e);
							e.printStackTrace();
							
							if ( listener != null )
							{
								listener.didFailed();
							}
						}						
					}
					
					@Override
					public void didFailed(String errData) 
					{
						GPLog.pushLog("[logIAP] error : " + errData);
																		
						if ( listener != null )
						{
							listener.didFailed();
						}
					}
				});
			} 
		}		
	}	
		
	/**
	 * Fetches the identity providers linked to the user's key and rewrites the per-provider id and
	 * email fields on GPUser. The reply is a JSON array rather than an object, so no code field is
	 * checked; a reply that is not an array fails in the JSONArray constructor and reaches
	 * didFailed.
	 */
	public static void GetAccountLinkStatus(final RALVATIX.GPCommonListener listener)
	{
		String baseUrl = RALVATIX.getPlatformBaseUrl();					
    	final String urlSTR = String.format("%s%s", baseUrl, "/data/auth/authState.aspx?");

		//GPUser
		final GPUser user = RALVATIX.getUser();
		
		if ( user != null )
		{						
			JSONObject jData = new JSONObject();
			
			try 
			{
				if ( RALVATIX.getGameKey().length() > 0 )  jData.put("pGameIdx", 			RALVATIX.getGameKey() );					
				if ( user.platformUID.length() > 0 )	jData.put("pUserKey", 			user.platformUID   );							
				
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
			GPLog.pushLog("[getAccountStatus] url : " + urlSTR + " body : " + jData.toString());
			
			GPNetwork.sendAsyncRequestJSON(urlSTR, "POST", jData.toString(), new GPNetwork.GPNetworkListener() 
			{					
				@Override
				public void didFinished(HttpResponse response, String data)
				{
					GPLog.pushLog("[getAccountStatus] result : " + data + " response : " + response);
					
					try 
					{
						JSONArray jsonArray = new JSONArray(data);
										
						// All six fields are cleared before the loop, so a provider missing from
						// the reply ends up empty instead of keeping an older id. For a reply of
						// [{"cIdp":"3","cUserId":"abc","cEmail":null}], only facebookID becomes
						// "abc" and every email stays empty.
						user.facebookID   	= ""; 
						user.googlePlusID 	= "";
						user.googlePlayID 	= "";
						
						user.facebookEmail 	= ""; 
						user.googlePlusEmail= "";
						user.googlePlayEmail= "";
						
						for ( int i=0; i<jsonArray.length(); ++i )
						{
							JSONObject jsonObj = jsonArray.getJSONObject( i );
							
							final String idp 		= jsonObj.getString("cIdp");
							final String userId 	= jsonObj.getString("cUserId");
							// A JSON null email becomes an empty string, and an empty email never
							// overwrites a field, which was just cleared anyway.
							final String email 		= jsonObj.isNull("cEmail") ? "" : jsonObj.getString("cEmail");
							
							// Entries with an empty provider or user id are skipped. Provider
							// codes other than the three below change no field but are still
							// logged.
							if ( idp.length() > 0 && userId.length() > 0 )
							{
								// idp: 3 = Facebook, 5 = Google+, 4 = Google Play
								if ( idp.equals("3"))
								{
									user.facebookID = userId;
									
									if (email.length() > 0 )
									{
										user.facebookEmail = email;
									}
								}
								else if ( idp.equals("5"))
								{
									user.googlePlusID = userId;
									
									if (email.length() > 0)
									{
										user.googlePlusEmail = email;
									}
								}
								else if ( idp.equals("4"))
								{
									user.googlePlayID = userId;
									
									if (email.length() > 0 )
									{
										user.googlePlayEmail = email;
									}
								}
								
								GPLog.pushLog("[getAccountStatus] idp : " + idp + " userID : " + userId + " email : " + email);								
							}	
						}
						
						// The main listener is told before the caller's listener.
						RALVATIX.getMainListener().didFinishedGetAccountLinkStatus();
	
						if ( listener != null )
						{
							listener.didSuccessed();
						}
					}	 
					catch (JSONException e) 
					{
						GPLog.pushLog("[GetAccountLinkStatus] exception : " + e);
						e.printStackTrace();
						
						if ( listener != null )
						{
							listener.didFailed();
						}
					}
				}
				
				@Override
				public void didFailed(String errData) 
				{
					GPLog.pushLog("[GetAccountLinkStatus] error : " + errData);
																	
					if ( listener != null )
					{
						listener.didFailed();
					}
				}
			});			
		}				   
	}
	
	/**
	 * Asks for promotion data of the given bannerType and passes the raw reply, unparsed, to the
	 * listener together with that type. On network failure the listener gets two empty strings, so
	 * the empty type is what tells a failure apart from a reply.
	 */
	public static void requestBanner(final String bannerType, final RALVATIX.GPCommonResopnseMessageListener listener)
	{
		String baseUrl = RALVATIX.getPlatformBaseUrl();					
    	final String urlSTR = String.format("%s%s", baseUrl, "/Promotion/Info.aspx?");									
		
		final GPUser user = RALVATIX.getUser();
		
		if ( user != null )
		{		
			GPDevice device = RALVATIX.getDevice();
			
			if ( device != null )
			{
				JSONObject jData = new JSONObject();
				
				try 
				{		
					if ( RALVATIX.getGameKey().length() > 0 ) 	jData.put("pGameIdx", 		RALVATIX.getGameKey()		);				
					if ( user.platformUID.length() > 0 ) 	jData.put("pUserKey", 		user.platformUID   		);							
					if ( user.gameToken.length() > 0 ) 		jData.put("pLinkToken", 	user.gameToken   		);
					if ( user.provider.length() > 0 )  		jData.put("pIDP",			user.provider 			);
					
					// pCode is added without the emptiness check used for the fields above.
					jData.put("pCode",			bannerType);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					
					if ( listener != null )
					{
						// Building the body failed, but the request below is still sent, so the
						// listener may be called twice.
						listener.didReceivedResponse("", "");
					}
				}
				
				GPLog.pushLog("[requestBanner] url : " + urlSTR + " body : " + jData.toString());
				
				GPNetwork.sendAsyncRequestJSON(urlSTR, "POST", jData.toString(), new GPNetwork.GPNetworkListener() 
				{					
					@Override
					public void didFinished(HttpResponse response, String data)
					{
						GPLog.pushLog("[requestBanner] result : " + data + " response : " + response);						
	
						if ( listener != null )
						{
							listener.didReceivedResponse(data, bannerType);
						}
					}
					
					@Override
					public void didFailed(String errData) 
					{
						GPLog.pushLog("[requestBanner] error : " + errData);																
						
						if ( listener != null )
						{
							listener.didReceivedResponse("", "");
						}
					}
				});
			}
		}
	}
	
	/**
	 * Reports an action on one banner, with bannerStatus sent as the integer pStage. Nothing is
	 * sent when bannerID is null or empty. The listener receives the raw reply text, or an empty
	 * string on network failure.
	 */
	public static void sendBannerAction(final int bannerStatus, final String bannerID, final RALVATIX.GPCommonResopnseListener listener)
	{
		String baseUrl = RALVATIX.getPlatformBaseUrl();					
    	final String urlSTR = String.format("%s%s", baseUrl, "/Promotion/Action.aspx?");									
		
		final GPUser user = RALVATIX.getUser();
		
		if ( user != null )
		{		
			GPDevice device = RALVATIX.getDevice();
			
			if ( device != null && bannerID != null && bannerID.length() > 0 )
			{
				JSONObject jData = new JSONObject();
				
				try 
				{		
					if ( RALVATIX.getGameKey().length() > 0 ) 	jData.put("pGameIdx", 		RALVATIX.getGameKey()		);				
					if ( user.platformUID.length() > 0 ) 	jData.put("pUserKey", 		user.platformUID   		);							
					if ( user.gameToken.length() > 0 ) 		jData.put("pLinkToken", 	user.gameToken   		);
					if ( user.provider.length() > 0 )  		jData.put("pIDP",			user.provider 			);
					
					if ( bannerID.length() > 0 ) jData.put("pPMIdx",			bannerID);
					
					jData.put("pStage",	bannerStatus);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					
					if ( listener != null )
					{
						listener.didReceivedResponse("");
					}
				}
				
				GPLog.pushLog("[sendBannerAction] url : " + urlSTR + " body : " + jData.toString());
				
				GPNetwork.sendAsyncRequestJSON(urlSTR, "POST", jData.toString(), new GPNetwork.GPNetworkListener() 
				{					
					@Override
					public void didFinished(HttpResponse response, String data)
					{
						GPLog.pushLog("[sendBannerAction] result : " + data + " response : " + response);						
	
						if ( listener != null )
						{
							listener.didReceivedResponse(data);
						}
					}
					
					@Override
					public void didFailed(String errData) 
					{
						GPLog.pushLog("[sendBannerAction] error : " + errData);																
						
						if ( listener != null )
						{
							listener.didReceivedResponse("");
						}
					}
				});
			}
		}
	}
	
	/**
	 * Sends the night-push choice as pIsNightPush. The local user.isAgreedNightPush takes the new
	 * value on any reply the network layer delivers, without reading a result code, and stays
	 * unchanged on a network failure.
	 */
	public static void agreeTerms(final boolean isAgree, final RALVATIX.GPCommonResopnseListener listener)
	{
		String baseUrl = RALVATIX.getPlatformBaseUrl();					
    	final String urlSTR = String.format("%s%s", baseUrl, "/agreement.aspx");									
		
		final GPUser user = RALVATIX.getUser();
		
		if ( user != null )
		{		
			GPDevice device = RALVATIX.getDevice();
			
			if ( device != null )
			{				
				JSONObject jData = new JSONObject();
				
				try 
				{	
					if ( RALVATIX.getGameKey().length() > 0 )  jData.put("pGameIdx", RALVATIX.getGameKey() );		
					if ( user.platformUID.length() > 0 ) 	jData.put("pUserKey", user.platformUID);
					if ( user.provider.length() > 0 ) 		jData.put("pIDP", user.provider);
					if ( device.mobileID.length() > 0 ) 	jData.put("pDeviceId", device.mobileID);				
					if ( user.pushToken.length() > 0 ) 		jData.put("pPushKey", user.pushToken);				
					
					// Stored as a JSON boolean; login reads isnightpush back as a string and
					// treats both "0" and "false" as off.
					jData.put("pIsNightPush", isAgree);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					
					if ( listener != null )
					{
						listener.didReceivedResponse("");
					}
				}
				
				GPLog.pushLog("[agreeTerms] url : " + urlSTR + " body : " + jData.toString());
				
				GPNetwork.sendAsyncRequestJSON(urlSTR, "POST", jData.toString(), new GPNetwork.GPNetworkListener() 
				{					
					@Override
					public void didFinished(HttpResponse response, String data)
					{
						GPLog.pushLog("[agreeTerms] result : " + data + " response : " + response);						
						
						// Set only inside the reply callback, so between the call and the reply
						// the user still holds the old value.
						user.isAgreedNightPush = isAgree;
						
						if ( listener != null )
						{
							listener.didReceivedResponse(data);
						}
					}
					
					@Override
					public void didFailed(String errData) 
					{
						GPLog.pushLog("[agreeTerms] error : " + errData);																
						
						if ( listener != null )
						{
							listener.didReceivedResponse("");
						}
					}
				});
			}
		}
	}
	
	/**
	 * Reports that the push with the given index was opened. It needs no user or device, and with
	 * a null or empty index it sends an empty JSON object.
	 */
	public static void openPushNotification(final String pushIndex, final RALVATIX.GPCommonResopnseListener listener)
	{
		String baseUrl = RALVATIX.getPlatformBaseUrl();					
    	final String urlSTR = String.format("%s%s", baseUrl, "/data/push/openPush.aspx?");									
				
		JSONObject jData = new JSONObject();
		
		try 
		{				
			if ( pushIndex != null && pushIndex.length() > 0 )  jData.put("pPushIdx",	pushIndex);				
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			
			if ( listener != null )
			{
				listener.didReceivedResponse("");
			}
		}
		
		GPLog.pushLog("[openPushNotification] url : " + urlSTR + " body : " + jData.toString());
		
		GPNetwork.sendAsyncRequestJSON(urlSTR, "POST", jData.toString(), new GPNetwork.GPNetworkListener() 
		{					
			@Override
			public void didFinished(HttpResponse response, String data)
			{
				GPLog.pushLog("[openPushNotification] result : " + data + " response : " + response);			
				
				if ( listener != null )
				{
					listener.didReceivedResponse(data);
				}
			}
			
			@Override
			public void didFailed(String errData) 
			{
				GPLog.pushLog("[openPushNotification] error : " + errData);																
								
				if ( listener != null )
				{
					listener.didReceivedResponse("");
				}
			}
		});		
	}
	
	/**
	 * Sends the general push choice. user.isAgreedPush changes only when a reply is delivered. The
	 * main listener's didFinishedAgreedPush is called from both the reply and the failure
	 * callback, so it does not show whether the change was accepted.
	 */
	public static void agreePushNotification(final boolean isAgree, final RALVATIX.GPCommonResopnseListener listener)
	{
		String baseUrl = RALVATIX.getPlatformBaseUrl();					
    	final String urlSTR = String.format("%s%s", baseUrl, "/data/push/pushAgree.aspx?");									

    	final GPUser user = RALVATIX.getUser();
		
		if ( user != null )
		{		
			GPDevice device = RALVATIX.getDevice();
			
			if ( device != null )
			{	
				JSONObject jData = new JSONObject();
				
				try 
				{	
					if ( RALVATIX.getGameKey().length() > 0 )  jData.put("pGameIdx", 	RALVATIX.getGameKey() );						
					if ( device.mobileID.length() > 0 ) 	jData.put("pDeviceId", 	device.mobileID);				
					if ( user.pushToken.length() > 0 ) 		jData.put("pPushKey", 	user.pushToken);				
					
					// Sent as a JSON boolean, like pIsNightPush in agreeTerms.
					jData.put("pIsAgree", isAgree);			
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					
					if ( listener != null )
					{
						listener.didReceivedResponse("");
					}
				}
				
				GPLog.pushLog("[agreePushNotification] url : " + urlSTR + " body : " + jData.toString());
				
				GPNetwork.sendAsyncRequestJSON(urlSTR, "POST", jData.toString(), new GPNetwork.GPNetworkListener() 
				{					
					@Override
					public void didFinished(HttpResponse response, String data)
					{
						GPLog.pushLog("[agreePushNotification] result : " + data + " response : " + response);						
						
						user.isAgreedPush = isAgree;
						
						if ( listener != null )
						{
							listener.didReceivedResponse(data);
						}
						
						RALVATIX.getMainListener().didFinishedAgreedPush();
					}
					
					@Override
					public void didFailed(String errData) 
					{
						GPLog.pushLog("[agreeTerms] error : " + errData);																
						
						if ( listener != null )
						{
							listener.didReceivedResponse("");
						}
						
						RALVATIX.getMainListener().didFinishedAgreedPush();
					}
				});
			}			
		}
	}
	
	/**
	 * Checks with a fixed endpoint whether this build may run on this device, keyed by buildID and
	 * the device UUID from GPDevice. Nothing is sent when buildID is null or empty or when no
	 * device exists. A reply code other than 0 shows a blocking message dialog that ends the
	 * process.
	 */
	public static void checkAppPermission(final String buildID, final RALVATIX.GPCommonResopnseListener listener)
	{
		{
			if ( buildID != null && buildID.length() > 0 )
			{
				GPDevice device = RALVATIX.getDevice();

				if ( device != null )
				{
					// This base is fixed here, not taken from RALVATIX.getPlatformBaseUrl, so the
					// platform base setting does not affect this check.
					String baseUrl = "https://gapps.example";
					final String urlSTR = baseUrl + "/api/appPermission.aspx";										
					
			    	JSONObject jData = new JSONObject();
			    	
			    	try
			    	{
			    		jData.put("build_id", buildID);   	
			    		// The device UUID is read from GPDevice with the current context at send
			    		// time, not from the mobileID field the other requests use.
			    		jData.put("device_token", device.getDeviceUuid(RALVATIX.getContext()));   
			    	}
			    	catch (JSONException e) 
			    	{
			    		e.printStackTrace();
			    		
			    		if ( listener != null )
						{
							listener.didReceivedResponse("");
						}
					}
			    	
			    	GPLog.pushLog("[checkAppPermission] url : " + urlSTR + " body : " + jData.toString());
			    	
			    	GPNetwork.sendAsyncRequestJSON(urlSTR, "POST", jData.toString(), new GPNetwork.GPNetworkListener() 
					{					
						@Override
						public void didFinished(HttpResponse response, String data)
						{
							GPLog.pushLog("[checkAppPermission] result : " + data + " response : " + response);																		
							
							try
							{
								JSONObject jsonObj = new JSONObject(data);
								
								// Called before the code is checked, so the listener receives the
								// reply even when the dialog below is about to shut the app down.
								if ( listener != null )
								{
									listener.didReceivedResponse(data);
								}
								
								if ( jsonObj != null )
								{
									int nCode = Integer.parseInt(jsonObj.getString("code")); // 0 정상 나머지 실패								
									
									if ( nCode != 0) 
									{
										// 실패
																			
										String msg = jsonObj.getString("message");
										
										Context context = RALVATIX.getContext();
										
										if ( context != null )
										{
											AlertDialog.Builder alert = new AlertDialog.Builder(context);
											
											TextView textView = new TextView(context);
											
											// Reserves one line more than GPUtil.getLines reports,
											// for example 3 lines for a count of 2.
											int realLines = GPUtil.getLines(msg) + 1;
											textView.setLines(realLines);
											textView.setText(msg);
											textView.setGravity(Gravity.CENTER);
											
											alert.setView(textView);
											// The confirm button and cancelling the dialog with
											// back or an outside tap both end the process, so
											// there is no path back into the app from this dialog.
											alert.setPositiveButton(R.string.string_confirm, new DialogInterface.OnClickListener() 
											{		
												
												@Override
												public void onClick(DialogInterface dialog, int which) 
												{
													// 종료
													System.exit(0);
												}
											});
											
											alert.setOnCancelListener(new DialogInterface.OnCancelListener() 
											{

												@Override
												public void onCancel(DialogInterface dialog) 
												{
													// 종료
													System.exit(0);
												}
												
											});
											
											// With a null context no dialog is shown, and the
											// method still returns here without any further
											// action.
											alert.show(); 
										}
										
										return;
									}
								}
							}
							catch (JSONException e) 
							{
								GPLog.pushLog("[logIAP] exception : " + e);
								
								if ( listener != null )
								{
									listener.didReceivedResponse("");
								}							
								
								e.printStackTrace();		
							}
						}
						
						@Override
						public void didFailed(String errData) 
						{
							// A network failure only reports an empty response; no dialog is shown
							// and the app keeps running.
							GPLog.pushLog("[checkAppPermission] error : " + errData);																
							
							if ( listener != null )
							{
								listener.didReceivedResponse("");
							}
						}
					});				
				}
			}
		}
	}		
}
