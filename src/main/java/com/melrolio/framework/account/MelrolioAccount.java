/*
 * Routes social login, share and friend-invite requests from native client code to per-service
 * handler objects, and sends the results back through native methods. onCreate builds one handler
 * for each service that PlatformType reports as enabled. It also always builds an SMS handler and,
 * when addAccount ran earlier, one DynamicAccount. The static entry points (login, shareImage,
 * shareLink, inviteFriends) go through the instance held in the static accounts field, check the
 * type again and post the handler call to the UI thread. Handlers reply through the notifyClient
 * methods, which post each native call onto the GL thread.
 */
package com.melrolio.framework.account;

import android.content.Intent;

import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.platform.PlatformType;

import java.util.ArrayList;

public class MelrolioAccount {
	// Account type codes: 112 Facebook, 35 Twitter, 5 WeChat, 6 QQ, 99999 SMS share.

    private Facebook facebook = null;
	private TwitterFabric twitter = null;
	private Wechat wechat = null;
	private QQ qq = null;
	private SMSShare smsShare = null;
	/**
	 * Built only when addAccount supplied a non-empty class name before onCreate and its type is
	 * enabled. Otherwise it stays null, which is why every dispatch below checks it for null.
	 */
	private DynamicAccount dynamicAccount = null;
	/**
	 * Set by setUseFriendFunc, where 1 makes it true and any other value makes it false.
	 */
	public static boolean useFriendFunc = false;

	/**
	 * Written by addAccount and read only in onCreate, so addAccount must run before onCreate for
	 * the dynamic account to be built. The empty default class name means no dynamic account is
	 * built.
	 */
	private static int dynamicAccountType = 0;
	private static String dynamicAccountClass = "";

	private AppActivity appActivity;
	/**
	 * Holds the most recently constructed instance. While it is null, the static entry points do
	 * nothing and isEnabled returns false.
	 */
	public static MelrolioAccount accounts;

	public MelrolioAccount(){
		accounts = this;
	}
	
	/**
	 * Must run before any request, lifecycle call or onDestroy, because those use appActivity
	 * without a null check. A disabled service keeps a null handler, so later calls re-check
	 * typeEnabled before touching one.
	 */
	public void onCreate(AppActivity mainActivity)
	{
		appActivity = mainActivity;

		if( PlatformType.typeEnabled(PlatformType.Facebook,appActivity.getApplicationContext()) )
		{
			facebook = new Facebook();
			facebook.onCreate(mainActivity);
		}

		if( PlatformType.typeEnabled(PlatformType.Twitter,appActivity.getApplicationContext()) )
		{
			twitter = new TwitterFabric();
			twitter.onCreate(mainActivity);
		}

		if (PlatformType.typeEnabled(PlatformType.WeChat,appActivity.getApplicationContext()))
		{
			wechat = new Wechat();
			wechat.onCreate(mainActivity);
		}

		if(PlatformType.typeEnabled(PlatformType.QQ,appActivity.getApplicationContext()))
		{
			qq = new QQ();
			qq.onCreate(mainActivity);
		}

		{
			// Built unconditionally, unlike the other handlers, so SMS needs no enabled check
			// before dispatch.
			smsShare = new SMSShare();
			smsShare.onCreate(mainActivity);
		}

		// The length check comes first, so an unset dynamic class never reaches typeEnabled.
		if( (dynamicAccountClass.length() > 0) && PlatformType.typeEnabled(dynamicAccountType,appActivity.getApplicationContext()) )
		{
			dynamicAccount = new DynamicAccount(dynamicAccountType,dynamicAccountClass);
			dynamicAccount.onCreate(mainActivity);
		}
	}

	/**
	 * Only one dynamic account is kept, so a second call overwrites the first type and class name.
	 */
	public static void addAccount(int type, final String accountInstance)
	{
		dynamicAccountType = type;
		dynamicAccountClass = accountInstance;
	}

	/**
	 * Repeats the typeEnabled checks from onCreate and relies on them giving the same answers, so
	 * that only handlers created there are destroyed. The SMS handler gets no destroy call. The
	 * dynamic account is dropped afterwards so that a later onResume or onPause skips it.
	 */
	public void onDestroy()
	{
		if( PlatformType.typeEnabled(PlatformType.Facebook,appActivity.getApplicationContext()) )
		{
			facebook.onDestroy();
		}

		if( PlatformType.typeEnabled(PlatformType.Twitter,appActivity.getApplicationContext()) )
		{
			twitter.onDestroy();
		}

		if( PlatformType.typeEnabled(PlatformType.WeChat,appActivity.getApplicationContext()) )
		{
			wechat.onDestroy();
		}

		if(PlatformType.typeEnabled(PlatformType.QQ,appActivity.getApplicationContext()))
		{
			qq.onDestroy();
		}
		if(dynamicAccount != null)
		{
		    dynamicAccount.onDestroy();
		}

		dynamicAccount = null;
	}

	public static MelrolioAccount getInstance()
	{
		return accounts;
	}

	/**
	 * Each notifyClient method captures its arguments and posts the matching native call to the GL
	 * thread. Handlers can therefore call it from UI-thread or SDK callbacks, and the native call
	 * runs later, after this method returns.
	 */
	public void notifyClientGCAccount(final int type, final String gcAccount, final String gcToken, final String nickName, final String headImgUrl)
	{
		appActivity.runOnGLThread(new Runnable() {
			public void run() {
				nativeGetGCAccount(type,gcAccount,gcToken,nickName,headImgUrl);
			}
		});
	}

	public void notifyClientMySocialInfo(final int type, final String gcId, final String gcName, final String picture)
	{
		appActivity.runOnGLThread(new Runnable() {
			public void run() {
				nativeSetMySocialInfo(type,gcId,gcName,picture);
			}
		});
	}

	public void notifyClientFriendsSocialInfo(final int type, final ArrayList<String> params)
	{
		appActivity.runOnGLThread(new Runnable() {
			public void run() {
				nativeSetFriendsSocialInfo(type, params);
			}
		});
	}

	public void notifyClientSentInvitationToFriends(final int type, final ArrayList<String> params)
	{
		appActivity.runOnGLThread(new Runnable() {
			public void run() {
				nativeSentInvitationToFriends(type,params);
			}
		});
	}

	public void notifyClientLoginFailed(final int type)
	{
		appActivity.runOnGLThread(new Runnable() {
			public void run() {
				nativeLoginFailed(type);
			}
		});
	}

	public void notifyClientShareResult(final int type, final boolean result)
	{
		appActivity.runOnGLThread(new Runnable() {
			public void run() {
				nativeShareResult(type, result);
			}
		});
	}

	public void notifyClientInitFinished(final boolean result)
	{
		appActivity.runOnGLThread(new Runnable() {
			public void run() {
				nativeInitFinished(result);
			}
		});
	}

	/**
	 * A disabled type fails at once through notifyClientLoginFailed. Otherwise the handler is
	 * chosen on the UI thread by comparing the type with each PlatformType constant in turn and
	 * then with the dynamic account's type. A type that matches none of them gets no callback at
	 * all.
	 */
	public void requestLogin(int GCType, final boolean start)
	{
		if (!PlatformType.typeEnabled(GCType, appActivity.getApplicationContext()))
		{
			notifyClientLoginFailed(GCType);
		}
		else
		{
			// Copied into finals so the anonymous Runnable can capture them.
			final int gcType = GCType;
			final boolean freshStart = start;
			appActivity.runOnUiThread( new Runnable(){
				public void run()
				{
					if(gcType == PlatformType.Facebook)
					{
						facebook.login(freshStart);
					}
					else if(gcType == PlatformType.Twitter)
					{
						twitter.login(freshStart);
					}
					else if(gcType == PlatformType.WeChat)
					{
						wechat.login(freshStart);
					}
					else if(gcType == PlatformType.QQ)
					{
						qq.login(freshStart);
					}
					else if(gcType == PlatformType.SMS)
					{
						 smsShare.login(freshStart);
					}
					else if(dynamicAccount != null && gcType == dynamicAccount.type())
					{
					    dynamicAccount.login(freshStart);
					}
				}
			});
		}
	}

	/**
	 * Unlike requestLogin, this asks each service class's own static isEnabled instead of
	 * PlatformType.typeEnabled. For QQ, for example, it reports whether a QQ app was found when
	 * the QQ handler was constructed. SMS, and a type that matches the dynamic account, always
	 * report true.
	 */
	public static boolean isEnabled(int GCType)
	{
	    return accounts == null ? false : accounts.requestIsEnabled(GCType);
	}

	private boolean requestIsEnabled(int GCType)
    {
        boolean ret = false;
        if( PlatformType.Facebook == GCType )
        {
            ret = Facebook.isEnabled();
        }
        else if( PlatformType.Twitter == GCType )
        {
            ret = TwitterFabric.isEnabled();
        }
        else if(PlatformType.WeChat == GCType)
        {
            ret = Wechat.isEnabled();
        }
        else if(PlatformType.QQ == GCType)
        {
            ret = QQ.isEnabled();
        }
        else if(PlatformType.SMS == GCType)
        {
            ret = true;
        }
        else if(dynamicAccount != null && GCType == dynamicAccount.type())
        {
            ret = true;
        }
        return ret;
    }

	// login request from client
	public static void login(int gcType, boolean freshStart)
	{
		if (null != accounts)
		{
			accounts.requestLogin(gcType, freshStart);
		}
	}

	// share request from client
	public static void shareImage(final int gcType, final String imagePath, final String desc)
	{
		if (null != accounts)
		{
			accounts.requestShareImage(gcType, imagePath, desc);
		}
	}
	
	public static void shareLink(final int GCType, final String url, final String title, final String description)
	{
		if (null != accounts)
		{
			accounts.requestShareUrl(GCType, url, title, description);
		}
	}
	
	/**
	 * Uses the same dispatch as requestLogin, but a disabled type reports a false share result
	 * instead of a login failure. A type that matches no handler gets no result.
	 */
	private void requestShareImage(int GCType, final String imagePath, final String desc)
	{
	if (!PlatformType.typeEnabled(GCType, appActivity.getApplicationContext()))
		{
			notifyClientShareResult(GCType, false);
		}
		else
		{
			final int gcType = GCType;
			appActivity.runOnUiThread( new Runnable(){
				public void run()
				{
					if(PlatformType.Facebook == gcType)
					{
						facebook.share(imagePath, desc);
					}
					else if(PlatformType.Twitter == gcType)
					{
						twitter.share(imagePath, desc);
					}
					else if(PlatformType.WeChat == gcType)
					{
						wechat.share(imagePath, desc);
					}
					else if(PlatformType.QQ == gcType)
					{
						qq.share(imagePath,desc);
					}
					else if(PlatformType.SMS == gcType)
					{
						smsShare.share(imagePath, desc);
					}
					else if(dynamicAccount != null && gcType == dynamicAccount.type())
					{
						dynamicAccount.share(imagePath, desc);
					}
				}
			});
		}
	}
	
	/**
	 * Calls each handler's three-argument share overload, which carries a link. The two-argument
	 * overload in requestShareImage carries an image path instead.
	 */
	private void requestShareUrl(final int GCType, final String url, final String title, final String description)
	{
		if (!PlatformType.typeEnabled(GCType, appActivity.getApplicationContext()))
		{
			notifyClientShareResult(GCType, false);
		}
		else
		{
			final int gcType = GCType;
			appActivity.runOnUiThread( new Runnable(){
				public void run()
				{
					if(PlatformType.Facebook == gcType)
					{
						facebook.share(url, title, description);

					}
					else if(PlatformType.Twitter == gcType)
					{
						twitter.share(url, title, description);
					}
					else if(PlatformType.WeChat == gcType)
					{
						wechat.share(url, title, description);
					}
					else if(PlatformType.QQ == gcType)
					{
						qq.share(url, title, description);
					}
					else if(PlatformType.SMS == gcType)
					{
					    smsShare.share(url, title, description);
    				}
					else if(dynamicAccount != null && gcType == dynamicAccount.type()) 
					{
						dynamicAccount.share(url, title, description);
					}
				}
			});
		}		
	}

	public static void inviteFriends(int GCType, final String title)
	{
		if (null != accounts)
		{
			accounts.requestInviteFriends(GCType,title);
		}
	}

	public static void setUseFriendFunc(int isUse)
	{
		useFriendFunc = (isUse == 1);
	}

	/**
	 * A disabled type is ignored without any callback, unlike login and share.
	 */
	private void requestInviteFriends(int GCType, final String title)
	{
		if (PlatformType.typeEnabled(GCType,appActivity.getApplicationContext()))
		{
			final int gcType = GCType;
			appActivity.runOnUiThread( new Runnable(){
				public void run()
				{
					if(PlatformType.Facebook == gcType)
					{
						facebook.inviteFriends(title);
					}
					else if(PlatformType.Twitter == gcType)
					{
						twitter.inviteFriends(title);
					}
					else if(PlatformType.WeChat == gcType)
					{
						wechat.inviteFriends(title);
					}
					else if(PlatformType.QQ == gcType)
					{
						qq.inviteFriends(title);
					}
					else if(PlatformType.SMS == gcType)
					{
						smsShare.inviteFriends(title);
					}
					else if(dynamicAccount != null && gcType == dynamicAccount.type())
					{
						dynamicAccount.inviteFriends(title);
					}
				}
			});
		}
	}

	/**
	 * Offers an activity result to the handlers in a fixed order: dynamic account, Twitter,
	 * WeChat, QQ, Facebook. A handler is tried only if its type is enabled and its
	 * validRequestCode accepts the code. The chain stops at the first handler whose
	 * authorizeCallback returns true; if it returns false, the next handler is tried. So where
	 * request-code ranges overlap, the earlier handler wins, and a result that nobody claims is
	 * ignored.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
		if( dynamicAccount != null && PlatformType.typeEnabled(dynamicAccount.type(),appActivity.getApplicationContext()) &&
		    dynamicAccount.validRequestCode(requestCode) && dynamicAccount.authorizeCallback(requestCode, resultCode, data) )
		{
		}
		else if( PlatformType.typeEnabled(PlatformType.Twitter,appActivity.getApplicationContext()) &&
		         twitter.validRequestCode(requestCode) && twitter.authorizeCallback(requestCode, resultCode, data) )
		{
		}
		else if( PlatformType.typeEnabled(PlatformType.WeChat,appActivity.getApplicationContext()) &&
		         wechat.validRequestCode(requestCode) && wechat.authorizeCallback(requestCode, resultCode, data) )
		{
		}
		else if( PlatformType.typeEnabled(PlatformType.QQ,appActivity.getApplicationContext()) &&
		         qq.validRequestCode(requestCode) && qq.authorizeCallback(requestCode, resultCode, data) )
		{
		}
		else if( PlatformType.typeEnabled(PlatformType.Facebook,appActivity.getApplicationContext()) &&
		         facebook.validRequestCode(requestCode) && facebook.authorizeCallback(requestCode, resultCode, data) )
		{
		}	
	}
	
	/**
	 * Null when WeChat is disabled, or before onCreate has run.
	 */
	public Wechat getWechat()
	{
	    return wechat;
	}
	
	/**
	 * Only the dynamic account is told about resume and pause; the built-in handlers are not.
	 */
	public void onResume()
	{
		if (dynamicAccount != null && PlatformType.typeEnabled(dynamicAccount.type(), appActivity.getApplicationContext()))
		{
			dynamicAccount.onResume();
		}
	}
	
	public void onPause()
	{
		if (dynamicAccount != null && PlatformType.typeEnabled(dynamicAccount.type(), appActivity.getApplicationContext()))
		{
			dynamicAccount.onPause();
		}
	}
	
	/**
	 * Implemented in native code; within this class they are called only from the GL-thread
	 * Runnables above.
	 */
	public static native void nativeGetGCAccount(final int type, final String gcAccount, final String gcToken, final String nickName, final String headImgUrl);
	public static native void nativeSetMySocialInfo(final int type, final String gcId, final String gcName, final String picture);
	public static native void nativeSetFriendsSocialInfo(int type, final ArrayList<String> params);
	public static native void nativeSentInvitationToFriends(int type, final ArrayList<String> params);
	public static native void nativeLoginFailed(int type);
	public static native void nativeShareResult(final int type, final boolean result);
	public static native void nativeInitFinished(final boolean result);
}
