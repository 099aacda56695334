/*
 * Describes one share target as an integer action code plus icon, title and optional action URL or
 * bitmap enclosure. Each constructor ends in checkAuthenticationMethod, which reads the configured
 * sign-in method for the service and adds the OAuth or Web flag bit to the action code.
 * credentialsSet, getIntent and configureCredentials then switch on that combined code to check
 * stored credentials, build a cached Intent or start a login activity. Static helpers map an
 * action code to its configured service name, auth base URL and scribe Api class.
 */
package com.calvetro.mpp.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.calvetro.mpp.FBLoginActivity;
import com.calvetro.mpp.GenericDialog;
import com.calvetro.mpp.LoginActivity;
import com.calvetro.mpp.OAuthActivity;
import com.calvetro.mpp.common.ISupportShare;
import com.calvetro.mpp.debug.Diagnostics;
import com.halifaxmediagroup.NewsHerald.R;

import org.scribe.builder.api.Api;
import org.scribe.builder.api.FacebookApi;
import org.scribe.builder.api.TwitterApi;

public class ShareItem implements ISupportShare{

	public static final int EmailAction = 0;
	public static final int SMSAction = 1;
	public static final int TwitterAction = 2;
	public static final int FaceBookAction = 3;
	public static final int SystemAction = 4;
	public static final int DeliciousAction = 5;
	public static final int LinkedInAction = 6;
	public static final int DiscusAction = 7;
	public static final int GooglePlusAction = 8;
	/**
	 * Flag bits sit above the plain service code, so TwitterWebAction is 0x4000 | 2 = 16386 and
	 * TwitterOAuthAction is 0x8000 | 2 = 32770.
	 */
	public static final int TwitterWebAction = ShareItem.WebEnabledService | TwitterAction;	
	public static final int TwitterOAuthAction = ShareItem.OAuthEnabledService | TwitterAction;	
	public static final int FaceBookWebAction = ShareItem.WebEnabledService | FaceBookAction;	
	public static final int FaceBookOAuthAction = ShareItem.OAuthEnabledService | FaceBookAction;
	public static final int CustomAction = 99;
	public static final int WebAction = 100;

	/**
	 * Always overwritten by the constructor before checkAuthenticationMethod runs.
	 */
	private int mAction = -1;
	private boolean mShortenUrl = false;
	/**
	 * Built lazily by getIntent and reused on later calls.
	 */
	private Intent mIntent;
	private int mIcon;
	private String mTitle;
	private String mDescr;
	private String mIconUrl;
	private String mActionUrl;
	private Enclosure mEnclosure = null;
	
	public static final String TitleReplacementToken = "${title}";
	public static final String URLReplacementToken = "${url}";	
	public static final String ShareIconSuffix = "_icon";
	public static final String ShareNameSuffix = "_name";
	public static final String ShareWebSuffix = "_web";
	public static final String ShareMethodSuffix = "_method";
	public static final String ShareOAuthKeySuffix = "_oauth_key";
	public static final String ShareOAuthSecretSuffix = "_oauth_secret";
	public static final String SharePrefix = "share_";
	public static final String ShareServicesKeyName = SharePrefix + "services";
	public static final String ShareMethodOAuth = "oauth";
	public static final String ShareMethodXAuth = "xauth"; // not handled by checkAuthenticationMethod
	public static final String ShareMethodWeb = "web";
	
	/**
	 * Indexed by the plain action code, so index 2 is "twitter" and index 8 is "googleplus";
	 * getServiceName compares these lowercase names against the configured service list.
	 */
	public static final String[] NativeServiceNames = new String[] {"email", "sms", "twitter", "facebook", "system", "delicious", "linkedin", "discus", "googleplus", "custom"};
	/**
	 * The low bits hold the plain service code, so masking these two bits out recovers it, as
	 * getServiceName does.
	 */
	public static final int OAuthEnabledService = 0x8000;
	public static final int WebEnabledService = 0x4000;
	/**
	 * Constructs a new ShareItem
	 * @param title The title of the share item
	 */
	public ShareItem(int icon, String title, int action, boolean shorten) {
		mIcon = icon;
		mTitle = title;
		mAction = action;	
		mShortenUrl = shorten;
		checkAuthenticationMethod();
	}
	
	/**
	 * Chains to the four-argument constructor, so the flag bit is added only once.
	 */
	public ShareItem(int icon, String iconurl, String title, int action, boolean shorten){
		this(icon, title, action, shorten);
		mIconUrl = iconurl;
	}
	
	public ShareItem(Enclosure bitmapEnclosure, String actionurl, String iconurl, String title, int action, boolean shorten) {
		// Uses the built-in thumb drawable as the resource icon; getIconBitmap returns the
		// enclosure's bitmap instead.
		this(R.drawable.thumb, title, action, shorten);
		mEnclosure = bitmapEnclosure;
		mActionUrl = actionurl;
		mIconUrl = iconurl;
	}

	private void checkAuthenticationMethod()
	{
		// Returns "" when the service is not in the configured list, so the lookup key becomes
		// "share__method" and normally matches nothing.
		String key = ShareItem.getServiceName(mAction);
		String method = Configuration.getProperty(SharePrefix + key + ShareMethodSuffix, "G000");

		if(method != null)
		{
			// Only "oauth" and "web" change the code; any other method leaves mAction as the plain
			// service code.
			if(method.equals(ShareMethodOAuth))
			{
				// Adding works like OR here because mAction is still a plain code below 0x4000,
				// e.g. 2 + 0x8000 = 32770.
				mAction += OAuthEnabledService;
			}
			else if(method.equals(ShareMethodWeb))
			{
				mAction += WebEnabledService;
			}
		}
	}

	@Override
	public String getLabel() {
		return mTitle;
	}

	public String getDescription() {
		return mDescr;
	}

	@Override
	public int getAction() {
		return mAction;
	}
	
	public String getActionUrl(){
		return mActionUrl;
	}

	@Override
	public int getIconResourceId() {
		return mIcon;
	}

	@Override
	public Bitmap getIconBitmap() {
		if(mEnclosure != null) {
			return mEnclosure.getBitmap();
		}
		return null;
	}

	@Override
	public Drawable getIconDrawable() {
		return null;
	}

	@Override
	public boolean shortenUrl() {
		return mShortenUrl;
	}
	
	@Override
	public boolean credentialsSet() {
		// Services that need no stored login, such as email, SMS and system share, fall through
		// and report true.
		boolean retVal = true;
		
		switch(mAction)
		{
		case FaceBookAction: case FaceBookWebAction: case FaceBookOAuthAction:
			// if Facebook native sdk is enabled, we do not need to check for authentication
			if(!Configuration.facebookSDKEnabled())
			{
				// OAuth-flagged Facebook needs a stored OAuth token; plain and web Facebook need a
				// stored session string.
				if((mAction & OAuthEnabledService) > 0)
					retVal = !AppSettings.getInstance().getFBOAuthToken().equals("");
				else
					retVal = !AppSettings.getInstance().getFBSession().equals("");
			}
			break;
		case TwitterAction: case TwitterWebAction: case TwitterOAuthAction:
			if((mAction & OAuthEnabledService) > 0) {
				retVal = !AppSettings.getInstance().getTwitterOAuthToken().equals("");
			}
			else {
				retVal = !AppSettings.getInstance().getTwitterUser().equals("");
			}
			break;
		case DeliciousAction:
			retVal = !AppSettings.getInstance().getDUser().equals("");
			break;
		case CustomAction:
			retVal = false;
			break;
		}
		
		return retVal;
	}

	@Override
	public Intent getIntent(Context ctx) {
		// The ctx passed on the first call is the one baked into the cached Intent; later contexts
		// are ignored.
		if(mIntent == null){

			switch(mAction){

			case EmailAction:
				mIntent = new Intent(Intent.ACTION_SEND);	
				mIntent.setType("message/rfc822");
				break;

			case SMSAction:
				mIntent = new Intent(Intent.ACTION_VIEW);
				mIntent.setType("vnd.android-dir/mms-sms");
				break;

			case TwitterAction: case TwitterWebAction: case TwitterOAuthAction:
			{
				mIntent = new Intent(ctx, GenericDialog.class);
				mIntent.putExtra("ACTIVITYCONTROLLER", "com.calvetro.mpp.controller.activity.Twitter");
				mIntent.putExtra("LAYOUT_ID", R.layout.twitter);
				mIntent.setType("text/plain");
				break;
			}
					
			case FaceBookAction: case FaceBookWebAction: case FaceBookOAuthAction:
			{
				mIntent = new Intent(ctx, GenericDialog.class);
				if(Configuration.facebookSDKEnabled())
				{
					mIntent.putExtra("ACTIVITYCONTROLLER", "com.calvetro.facebook.FacebookSimpleController");
					mIntent.putExtra("LAYOUT_ID", -1);
				}
				else
				{
					mIntent.putExtra("ACTIVITYCONTROLLER", "com.calvetro.mpp.controller.activity.Facebook");
					mIntent.putExtra("LAYOUT_ID", R.layout.facebook);
				}
							
				mIntent.setType("text/plain");
				break;
			}
			case DeliciousAction:
				mIntent = new Intent(ctx, GenericDialog.class);
				mIntent.putExtra("ACTIVITYCONTROLLER", "com.calvetro.mpp.controller.activity.Delicious");
				mIntent.putExtra("LAYOUT_ID", R.layout.delicious);
				mIntent.setType("text/plain");
				break;

			// This case is special because it need to leave the application	
			case SystemAction:
				mIntent = new Intent(Intent.ACTION_SEND);	
				mIntent.setType("text/plain");
				break;

			case WebAction:
				mIntent = new Intent(ctx,  GenericDialog.class);
				mIntent.putExtra("ACTIVITYCONTROLLER", "com.calvetro.mpp.controller.activity.Web");
				mIntent.putExtra("LAYOUT_ID", R.layout.webview_dialog);
				break;

			// Codes with no case, such as LinkedIn, Google Plus and CustomAction, leave mIntent
			// null, so null is returned and the switch runs again on the next call.
			default:
				break;
			}

		}
		return mIntent;
	}

	@Override
	public void configureCredentials(Activity ctx) {
		Intent intent;
		
		// Checked before the Facebook test, so FaceBookOAuthAction goes to OAuthActivity; only the
		// unflagged FaceBookAction reaches FBLoginActivity, and FaceBookWebAction falls to
		// LoginActivity.
		if((getAction() & OAuthEnabledService) > 0)
		{
			intent = new Intent(ctx, OAuthActivity.class);
			intent.putExtra("ShareItem", mAction);
		}
		else if(getAction() == FaceBookAction)
			intent = new Intent(ctx, FBLoginActivity.class);
		else
			intent = new Intent(ctx, LoginActivity.class);

		intent.putExtra("action", getAction());
		// Request code 1 is fixed, so the calling activity receives the result under that code.
		ctx.startActivityForResult(intent, 1);
	}
	
	public static String getServiceName(int action)
	{
		String theName = "";
		// Strips both flag bits, e.g. 32770 becomes 2.
		int plainService = action & ~OAuthEnabledService & ~WebEnabledService;
		// Codes above the array length return "", e.g. CustomAction 99 and WebAction 100.
		if(action < 0 || plainService > NativeServiceNames.length)
			return theName;
		
		String[] enabledMethods = Configuration.getProperty(ShareServicesKeyName, "G000").split(","); 
		
		for(int i = 0; i < enabledMethods.length; ++i)
		{
			// The match ignores the case of the configured entry, but the entry is returned with
			// its configured spelling, which then becomes part of the property key built in
			// checkAuthenticationMethod.
			if(enabledMethods[i].toLowerCase().equals(NativeServiceNames[plainService])){
				theName = enabledMethods[i];
				break;
			}
		}
		
		return theName;
	}
	
	static public String getServiceAuthURL(int actionType)
	{
		String theUrl;
		
		// Web-flagged codes have no case here, so they take the default branch, which logs an
		// error and returns null.
		switch(actionType)
		{
		case ShareItem.TwitterAction: case ShareItem.TwitterOAuthAction:
			theUrl = "https://api.twitter.com/";
			break;
		case ShareItem.FaceBookAction: case ShareItem.FaceBookOAuthAction:
			theUrl = "https://facebook.com/";
			break;
		default:
			Diagnostics.e("ShareItem",  "invalid actionType: " + actionType);
			return null;
		}	
		
		return theUrl;
	}
	
	static public Class<? extends Api> getProviderClass(int actionType)
	{
		Class<? extends Api> theClass;
		
		// Like getServiceAuthURL, any unlisted code, including the web variants, yields null, but
		// nothing is logged.
		switch(actionType)
		{
		case ShareItem.TwitterAction: case ShareItem.TwitterOAuthAction:
			theClass = TwitterApi.class;
			break;
		case ShareItem.FaceBookAction: case ShareItem.FaceBookOAuthAction:
			theClass = FacebookApi.class;
			break;
		default:
			theClass = null;
		}
		
		return theClass;
	}

	@Override
	public String getWebAction() {
		return mActionUrl;
	}
	
}
