/*
 * Wraps the Facebook SDK for native code, which receives every result through the native
 * on...Result methods. Most public entry points first call checkToken. If a token and the default
 * permissions are present, they run a Graph request or dialog at once. If not, they queue a
 * TaskInfo in mTasks and start a login, and the login callback from registerLoginCB calls
 * handledTasks to rerun or fail each queued task. Initialize must run first to set msThis, the
 * handlers, the worker thread and the JNI hook. The host activity must pass its results to
 * handleActivityResult, or no SDK callback fires.
 */
package com.seldavex.Sociality;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Initialize stores the instance in the static msThis, and checkToken and fetchPicRunnable reach
 * the instance through that field, so a second Initialize sends their calls to the newer instance.
 */
public class FacebookSoc {

	static FacebookSoc msThis;
	
    /**
     * Picture size codes read by getSizeString, which turns any other value into "small".
     */
    static final int size_small = 0; 
    static final int size_normal = 1; 
    static final int size_large = 2; 
    
    /**
     * A request put off until login finishes: type picks the branch in handledTasks, bundle holds
     * the call's arguments under the keys that branch reads, userCusID is handed back to the
     * native callback, and permissions is checked again by checkToken before the task runs.
     */
    class TaskInfo
    {
    	int userCusID;
    	RuType type;
    	Bundle bundle;
    	List permissions;
    }
    
    /**
     * handledTasks has branches for QueryUserInfo, Feed, PublishFeed, FetchPicture,
     * FetchFriendsList and InviteFriends; a Login task queued by relogin is removed from the queue
     * with no callback.
     */
    enum RuType 
    {
    	EM_RuType_Login,
    	EM_RuType_GetProfile,
    	EM_RuType_PublishFeed,
    	EM_RuType_FetchFriendsList,
    	EM_RuType_InviteFriends,
    	EM_RuType_FetchPicture,
    	EM_RuType_Feed,
    	EM_RuType_QueryUserInfo
    }
    
    
    
    /**
     * Filled by getCurrProfile from the SDK's cached Profile.
     */
    public class FsProfileInfo
    {
    	public String strFBID;
    	public String strFirstName;
    	public String strLastName;
    	public String strMidName;
    	public String strName;    
    }
    
    /**
     * Built from the "id" and "name" fields of Graph JSON and passed to onQueryUserInfo and
     * onRecvFriendsList.
     */
    public class UserInfo
    {
    	public String strFID;
    	public String strName;
    }
    
    /**
     * Created on first use in registerLoginCB and kept for later calls; handleActivityResult drops
     * activity results while it is still null.
     */
    CallbackManager mCallbackManager;
    protected Context mContext;
    protected Activity mActivity;
    protected HandlerThread mThread;
    protected Handler mThreadHandler;
    /**
     * Bound to the looper of the thread that calls Initialize; Graph requests and SetInfo's setup
     * are posted to it, so they start on that thread whichever thread called the entry point.
     */
    protected Handler mMainHandler;
    /**
     * The read permissions that every checkToken(mPermissions) call requires; Arrays.asList makes
     * the list fixed-size.
     */
    protected List mPermissions;
    protected ShareDialog mShareDialog;
    /**
     * Null until registerLoginCB builds it; inviteFriends calls show on it, so a SetInfo or a
     * failed checkToken must come before the first invite.
     */
    protected GameRequestDialog requestDialog;
    /**
     * Set by feed just before the dialog shows and read by the share callback when it succeeds, so
     * a second feed before the first result replaces the value the first callback sees.
     */
    boolean mHaveNative;
    /**
     * FIFO queue of postponed requests; handledTasks always takes index 0 first.
     */
    List<TaskInfo> mTasks;
    /**
     * The GameRequestDialog callback is registered once and carries no request id, so
     * inviteFriends stores the latest id here and every dialog result is reported with it.
     */
    int mIrUserCusID;
    int mTryCount;

    /**
     * The order of steps matters: mTasks and msThis must be set before any callback can fire.
     */
    public void Initialize(Activity act)
    {
    	mActivity = act;
    	mContext = act.getApplicationContext();
    	requestDialog = null;
    	mTasks = new ArrayList<TaskInfo>();
    	msThis = this;
    	// Must run before any other SDK call made below or later.
    	FacebookSdk.sdkInitialize(mContext);
    	
    	mPermissions = Arrays.asList("public_profile", "user_friends", "email");
    	mMainHandler = new Handler();
    	mThread = new HandlerThread("workthread");
    	// The thread must be started before getLooper, which returns null for an unstarted
    	// HandlerThread.
    	mThread.start();
    	mThreadHandler = new Handler(mThread.getLooper());
    	// Called after every field is set, so native code that calls back into this object from
    	// here finds the handlers and queue ready.
    	initJNI();
    }
    protected void SetInfo(String strAppID, String strAppName)
    {
    	final String appID = strAppID;
        Log.w("myLog", "App::SetInfo = " + strAppID + " AppName = " + strAppName);
        // The app id is set before registerLoginCB builds the GameRequestDialog, and both run on
        // the main handler's thread.
        mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				FacebookSdk.setApplicationId(appID);
	            msThis.registerLoginCB();
			}
		});
    }
    /**
     * Returns true when strPermission is already present, matching by identity or equals so a null
     * entry matches null. Otherwise it appends it and returns false; for [public_profile] and
     * "email" the list becomes [public_profile, email]. A fixed-size list such as mPermissions
     * throws UnsupportedOperationException on the add.
     */
    protected boolean addPermission(List srcList, String strPermission)
    {
    	boolean bRet = false;
    	for (int i = 0; i < srcList.size(); i++) {
    		if (srcList.get(i) == strPermission || (strPermission != null && strPermission.equals(srcList.get(i)))) {
    			bRet = true;
    			break;
    		}
    	}
    	if (!bRet) {
    		srcList.add(strPermission);
    	}
    	return bRet;
    }
    protected void obtainPermissions(List permissions, TaskInfo ti)
    {
        Log.w("myLog", "App::obtainPermissions, permissions: " + permissions + " Add Task: " + ti);
        // The permissions are kept on the task so handledTasks can check them again once login
        // returns.
        ti.permissions = permissions;
    	mTasks.add(ti);
        // The login result comes back through the activity result passed to handleActivityResult,
        // which fires the callback that registerLoginCB installed.
        LoginManager.getInstance().logInWithReadPermissions(msThis.mActivity, permissions);
    }
    /**
     * Returns true only when a current token exists and holds every listed permission. A null list
     * checks only that a token exists. For a token with {public_profile, email} and the list
     * [public_profile, user_friends, email], the loop stops at user_friends and the method returns
     * false.
     */
    protected boolean checkToken(List permissions)
    {
    	Log.w("myLog", "App::checkToken, permissions: " + permissions);
    	AccessToken accToken = AccessToken.getCurrentAccessToken();
    	boolean bRet = false;
    	boolean bHasPermissions = true;
    	if (accToken != null && permissions != null) {
    		Set setPermissions = accToken.getPermissions();
    		for (int i = 0; i < permissions.size(); i++) {
    			if (!setPermissions.contains(permissions.get(i))) {
    				Log.w("mylog", "Check token, don't have the permission " +permissions.get(i));
    				bHasPermissions = false;
    				break;
    			}
    		}
    	}
    	
    	Log.w("myLog", "App::checkToken..., token = "+ (accToken == null ? "null" : (accToken+" bHasPermissions = "+bHasPermissions)));
    	if (null == accToken || !bHasPermissions) {
    		// Each failed check registers the login and invite callbacks again and rebuilds
    		// requestDialog before the caller starts a login.
    		msThis.registerLoginCB();
    		Log.w("mylog", "Check token, AccToken is invalid");
    	} else {
    		String strUserName = accToken.getUserId();
    		Log.w("mylog", "Check token, that is correctly UserName = " + strUserName);
    		// The refresh runs in the background; the true result rests on the token as it was
    		// before the refresh.
    		AccessToken.refreshCurrentAccessTokenAsync();
    		bRet = true;
    	}
    	return bRet;
    }
   protected void registerLoginCB()
   {
	   Log.w("myLog", "App::registerLoginCB...");
	   if (null == mCallbackManager) {
		   mCallbackManager = CallbackManager.Factory.create();
	   }
	   LoginManager manager = LoginManager.getInstance();
	   

	   // Every login outcome goes to handledTasks: success passes Ok, cancel passes UserAbort, and
	   // an error passes Unknown with the exception text.
	   manager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
		   @Override
		   public void onSuccess(LoginResult loginResult) {
				Log.w("mylog", "Facebook Soc - Login success Task size: " + mTasks.size());
				// The profile loads in the background, so getCurrProfile may still return null
				// right after login.
				Profile.fetchProfileForCurrentAccessToken();
		        AccessToken accToken = AccessToken.getCurrentAccessToken();
		        accToken.getUserId();
		        accToken.getToken();
		        handledTasks(RwAppResult.EM_RwARes_Ok, "");
				
		   }
		   @Override
		   public void onCancel() {
					Log.w("mylog", "Facebook Soc - Login Cancel");
					handledTasks(RwAppResult.EM_RwARes_UserAbort, "User Abort");
		   }

		   @Override
		   public void onError(FacebookException exception) {
				Log.w("mylog", "Facebook Soc - Login Error: " + exception);
				handledTasks(RwAppResult.EM_RwARes_Unknown, exception.toString());
		        // The logout comes after handledTasks, so queued tasks were judged against the
		        // token that existed before it.
		        if (AccessToken.getCurrentAccessToken() != null) {
		        	LoginManager.getInstance().logOut();
		        }
		   }
	   });
	   requestDialog = new GameRequestDialog(mActivity);
	   // This callback shares the login's callback manager and reports with mIrUserCusID; a dialog
	   // error maps to Failed, not Unknown.
	   requestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
	        public void onSuccess(GameRequestDialog.Result result) {
	        	Log.w("mylog", "GameDlgSuccess");
	        	onInviteFriendsResult(RwAppResult.EM_RwARes_Ok, "", mIrUserCusID);
	        }

	        public void onCancel() {
	        	onInviteFriendsResult(RwAppResult.EM_RwARes_UserAbort, "", mIrUserCusID);
	        }

	        public void onError(FacebookException error) {
	            Log.w("mylog", "Login Error");
	            onInviteFriendsResult(RwAppResult.EM_RwARes_Failed, error.toString(), mIrUserCusID);
	            
	        }
	    });
   }
   // Runs or fails the tasks that were queued while waiting for login
   public void handledTasks(int iResult, String strErr)
   {
	   int iSize = 0;
		// A missing token sets the base result to Failed, but checkToken then fails inside the
		// loop too, so each task ends with the permission error.
		AccessToken token = AccessToken.getCurrentAccessToken();
	   if (null == token) {
		   iResult = RwAppResult.EM_RwARes_Failed;
	   }
	   // The size is read once before the loop. With [A, B], if A's rerun fails checkToken again,
	   // obtainPermissions appends A' to give [B, A']; the second pass takes B, and A' waits for
	   // the next login.
	   iSize = mTasks.size();
	   int iLoginResult = iResult;
	    Log.w("mylog", "App::FacebookSoc, handledTasks Size: " + iSize);
		for (int i = 0; i < iSize; i++) {
		    TaskInfo ti = mTasks.get(0);
		    mTasks.remove(0);
		    // A task that lacks its permissions gets 114; each other task gets the login's result.
		    iResult = iLoginResult;
		    // Besides the check itself, checkToken either starts a token refresh or registers the
		    // callbacks again for each task.
		    if (!checkToken(ti.permissions)) {
		    	iResult = RwAppResult.EM_RwARes_PermissionError;
		    }
		    Log.w("mylog", "App::FacebookSoc, handleing the task, Size: " + mTasks.size());

		    
		    if (ti.type == RuType.EM_RuType_QueryUserInfo) {
		    	String fbid = ti.bundle.getString("fbid");
		    	if (RwAppResult.EM_RwARes_Ok == iResult) {
		    		// A retried queryUserInfo, feed, getFriendsList or inviteFriends call runs its
		    		// own checkToken(mPermissions) again and may queue itself a second time.
		    		queryUserInfo(fbid, ti.userCusID);
		    		
		    	} else {
		    		UserInfo ui = new UserInfo();
		    		ui.strFID = fbid;
		    		// A failed user query gives native code a null UserInfo, with the login's
		    		// error text.
		    		onQueryUserInfo(iResult, strErr, null, ti.userCusID);
		    		
		    	}
		    }
		    if (ti.type == RuType.EM_RuType_Feed) {
		    	if (RwAppResult.EM_RwARes_Ok == iResult) {
		    		String contentTitle = ti.bundle.getString("contentTitle");
		    		String contentDesc = ti.bundle.getString("contentDesc");
		    		String contentUrl = ti.bundle.getString("contentUrl");
		    		String picUrl = ti.bundle.getString("picUrl");
		    		feed(contentTitle, contentDesc, contentUrl, picUrl, ti.userCusID);
		    		
		    	} else {
		    		onFeedResult(iResult, strErr, ti.userCusID);
		    		
		    	}		    	
		    }

		    if (ti.type == RuType.EM_RuType_PublishFeed) {
		    	if (RwAppResult.EM_RwARes_Ok == iResult) {
		    		// The Bundle overload posts to /me/feed with the token read at the top,
		    		// without checking publish_actions again.
		    		publishFeed(ti.bundle, token, ti.userCusID);
		    		
		    	} else {
		    		onPublishFeedResult(iResult, strErr, ti.userCusID);
		    		
		    	}
		    } else if (ti.type == RuType.EM_RuType_FetchPicture) {
		    	if (RwAppResult.EM_RwARes_Ok == iResult) {
		    		// Reads the "FBID" string and the nested "params" Bundle that a FetchPicture
		    		// task must carry.
		    		getPictureImp(ti.bundle.getString("FBID"), ti.bundle.getBundle("params"), ti.userCusID);
		    		
		    	} else {
		    		onFetchPictureResult(iResult, strErr, ti.bundle.getString("FBID"), null, 0, ti.userCusID);
		    		
		    	}		    	
		    } else if (ti.type == RuType.EM_RuType_FetchFriendsList) {
		    	if (RwAppResult.EM_RwARes_Ok == iResult) {
		    		getFriendsList(ti.userCusID);
		    		
		    	} else {
		    		onRecvFriendsList(iResult, strErr, null, ti.userCusID);
		    		
		    	}		    	
		    } else if (ti.type == RuType.EM_RuType_InviteFriends) {
		    	String strMessage = ti.bundle.getString("message");
		    	if (RwAppResult.EM_RwARes_Ok == iResult) {
		    		inviteFriends(strMessage, ti.userCusID);
		    		
		    	} else {
		    		onInviteFriendsResult(iResult, strErr, ti.userCusID);
		    	}
		    	
		    }
		    
		    Log.w("mylog", "App::FacebookSoc, handledTasks End, Size: " + mTasks.size());
		    
		}	   
   }
   protected void registerFeedCB(ShareDialog shareDlg, final int iUserCusID)
   {
	   // Registers on mShareDialog, which feed has just set to shareDlg, and captures the caller's
	   // id for this dialog's result.
	   mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
           @Override
           public void onSuccess(Sharer.Result result) {
		   		final Sharer.Result res = result;
		   		// When the native app handled the share, success is reported at once; otherwise a
		   		// GET on the post id checks that the post exists, and a Graph error is reported as
		   		// UserAbort.
		   		if (mHaveNative) {
		   			Log.w("mylog", "App::Feed success: " + res.getPostId());
		   			onFeedResult(RwAppResult.EM_RwARes_Ok, "", iUserCusID);		   		
		   		} else {
					// A post id of "123_456" gives the path "/123_456".
					String str = "/" +result.getPostId();
					GraphRequest greq = new GraphRequest(AccessToken.getCurrentAccessToken(), str, null, HttpMethod.GET, new GraphRequest.Callback(){

						@Override
						public void onCompleted(GraphResponse response) {
							FacebookRequestError requestErr = response.getError();
							if (null == requestErr) {
				   				Log.w("mylog", "App::Feed success: " + res.getPostId());
			    				onFeedResult(RwAppResult.EM_RwARes_Ok, "", iUserCusID);
							} else {
				            	Log.w("mylog", "App::Feed cancel");
			                	onFeedResult(RwAppResult.EM_RwARes_UserAbort, "User abort", iUserCusID);
							}
						}
					});
					greq.executeAsync();		   		
		   		}
           }

           @Override
           public void onCancel() {
	            Log.w("mylog", "App::Feed cancel");
            	onFeedResult(RwAppResult.EM_RwARes_UserAbort, "User abort", iUserCusID);
           }

           @Override
           public void onError(FacebookException error) {
           	Log.w("mylog", "App::Feed Error" +error.toString());
        	// Uses getMessage for the error text, where the Graph paths use the request error's
        	// message.
        	onFeedResult(RwAppResult.EM_RwARes_Failed, error.getMessage(), iUserCusID);
           }
	   });   
   }
    
    /**
     * Queues the call under the key "fbid" and starts a login when checkToken fails; otherwise
     * sends GET /fbid. On success the parsed id is replaced by the requested fbid. On a Graph
     * error the result code comes from convReqCodeToRwAppRes, and the UserInfo carries only
     * strFID.
     */
    public void queryUserInfo(String fbid, int requestID)
    {
      	Log.w("mylog", "App::queryUserInfo FBID: " + fbid);
    	if (!checkToken(mPermissions)) {
        	TaskInfo ti = new TaskInfo();
        	ti.type = RuType.EM_RuType_QueryUserInfo;
        	ti.bundle = new Bundle();
        	ti.bundle.putString("fbid", fbid);
        	ti.userCusID = requestID;
        	obtainPermissions(mPermissions, ti);    		
    	} else {
         		   		

    		String str = "/"+fbid;
        	Log.w("mylog", "App::queryUserInfo Search str: " + str +" Token: " + AccessToken.getCurrentAccessToken());
    		final int rid = requestID;
    		final String fFbid = fbid;
    		final GraphRequest greq = new GraphRequest(AccessToken.getCurrentAccessToken(), str, null, HttpMethod.GET, new GraphRequest.Callback(){

				@Override
				public void onCompleted(GraphResponse response) {
					FacebookRequestError requestErr = response.getError();
	               	Log.w("mylog", "App::queryUserInfo: " + response);
					if (null == requestErr) {
						Log.w("mylog", "App::queryUserInfo 1");
						UserInfo ui = parseUserJson(response.getJSONObject());						
						ui.strFID = fFbid;
						Log.w("mylog", "App::queryUserInfo 2");
						
	                	onQueryUserInfo(RwAppResult.EM_RwARes_Ok, "Ok", ui, rid);
						Log.w("mylog", "App::queryUserInfo 3");

					} else {
						String strMessage = requestErr.getErrorMessage();
						UserInfo ui = new UserInfo();
						ui.strFID = fFbid;
		            	onQueryUserInfo(convReqCodeToRwAppRes(requestErr), strMessage, ui, rid);
						Log.w("mylog", "App::queryUserInfo 5");

					}
				}});		    	

				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						greq.executeAsync();
					}
				});
			
    		
    	}
    	
    }
    
    public void feed(final String contentTitle, final String contentDesc, final String contentUrl, final String picUrl, final int iUserCusID)
    {
    	if (!checkToken(mPermissions)) {
        	TaskInfo ti = new TaskInfo();
        	ti.type = RuType.EM_RuType_Feed;
        	ti.bundle = new Bundle();
        	ti.bundle.putString("contentTitle", contentTitle);
        	ti.bundle.putString("contentDesc", contentDesc);
        	ti.bundle.putString("contentUrl", contentUrl);
        	ti.bundle.putString("picUrl", picUrl);        	
        	ti.userCusID = iUserCusID;
        	obtainPermissions(mPermissions, ti);
    	} else {

        	// Uri.parse turns the two URL strings into the link's image and target.
        	ShareLinkContent linkContent = new ShareLinkContent.Builder()
        	        .setContentTitle(contentTitle)
        	        .setContentDescription(
        	        		contentDesc)
        	        .setImageUrl(Uri.parse(picUrl))
        	        .setContentUrl(Uri.parse(contentUrl))
        	        .build();	
        	
        	
    		// A new dialog is built for each call, so each call's callback keeps its own
    		// iUserCusID.
    		mShareDialog = new ShareDialog(mActivity);
    		registerFeedCB(mShareDialog, iUserCusID);
    		// Checked before show; the share callback reads it later to decide whether success
    		// needs the Graph check.
    		mHaveNative = mShareDialog.canShow(linkContent, ShareDialog.Mode.NATIVE);
 		    mShareDialog.show(linkContent);
    		
    	}
    }
    
    /**
     * Two gates in order: the read permissions in mPermissions, then publish_actions on the
     * current token. A failure at either gate queues a PublishFeed task that holds the same params
     * Bundle and starts the matching login, read or publish.
     */
    public void publishFeed(final String message, final String name, final String description, final String caption, final String link, final String picUrl, final int iUserCusID) {

        Bundle params = new Bundle();
        params.putString("message", message);
        params.putString("link", link);
        params.putString("description", description);
        params.putString("caption", caption);
        params.putString("name", name);
        params.putString("picture", picUrl);
    	
    	if (!checkToken(mPermissions)) {
        	TaskInfo ti = new TaskInfo();
        	ti.type = RuType.EM_RuType_PublishFeed;
           	ti.bundle = params;
        	ti.userCusID = iUserCusID;
        	obtainPermissions(mPermissions, ti);
    	} else {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token != null && token.getPermissions().contains("publish_actions")) {
            	Log.w("mylog", "starting publishFeed");
                publishFeed(params, token, iUserCusID);
            } else {
            	Log.w("myLog", "No publish permissions");

            	TaskInfo ti = new TaskInfo();
            	ti.type = RuType.EM_RuType_PublishFeed;
               	ti.bundle = params;
            	ti.userCusID = iUserCusID;
            	mTasks.add(ti);
            	// The queued task keeps a null permissions list, which checkToken takes as nothing
            	// to check when handledTasks runs it.
            	LoginManager.getInstance().logInWithPublishPermissions(
                        mActivity,
                        Arrays.asList("publish_actions"));
            }    		
    	}
    }
    /**
     * Sends POST /me/feed with b as form fields; a Graph error is mapped by convReqCodeToRwAppRes
     * and its message is passed on.
     */
    protected void publishFeed(Bundle b, AccessToken token, final int iUserCusID) 
    {
    	Log.w("myLog", "App::publishFeed");
    	final GraphRequest greq = new GraphRequest(token, "/me/feed", b, HttpMethod.POST, new GraphRequest.Callback(){

			@Override
			public void onCompleted(GraphResponse response) {
                Log.w("mylog", "Feed:" +response.toString());
    			FacebookRequestError requestErr = response.getError();
    			if (null == requestErr) {
    				onPublishFeedResult(RwAppResult.EM_RwARes_Ok, "ok", iUserCusID);
    			} else {
                	String errStr = requestErr.getErrorMessage();
                	onPublishFeedResult(convReqCodeToRwAppRes(requestErr), errStr, iUserCusID);
    				
    			}
			   }
		});
    	
	
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				greq.executeAsync();
			}
		});
    }
 
    /**
     * getString throws JSONException when "id" or "name" is missing, and the method then returns
     * null.
     */
    protected UserInfo parseUserJson(JSONObject jsonObj)
    {
        UserInfo ui;
        try 
        {
            ui = new UserInfo();
        
            ui.strFID = jsonObj.getString("id");
            ui.strName = jsonObj.getString("name");
            
        
        
        } catch (JSONException e) {
            e.printStackTrace();
            ui = null;
        }
        return ui;
	    
    }
    /**
     * Reads "summary" before "data", so any JSONException ends parsing and returns the users
     * gathered so far. A reply without "summary" yields an empty list even when "data" has
     * entries.
     */
    protected List<UserInfo> parseUsersJson(JSONObject jsonObj)
    {
        List<UserInfo> oa;
        oa = new ArrayList<UserInfo>();
        try 
        {
       
            JSONObject summaryObj = jsonObj.getJSONObject("summary");
            int cnt = summaryObj.getInt("total_count");
            
            JSONArray jsonArray = jsonObj.getJSONArray("data");
            for (int i=0; i<jsonArray.length(); i++) {
            	JSONObject userInfo = jsonArray.getJSONObject(i);
            	String strID = (String)userInfo.get("id");
            	String strName = (String)userInfo.get("name");
            	UserInfo ui = new UserInfo();
            	ui.strFID = strID;
            	ui.strName = strName;
            	
            	Log.w("mylog", "FID: "+strID + " Name: " + strName);
            	
            	oa.add(ui);
            
            }
        
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oa;   	
    }
    /**
     * Maps OAuth sub-codes to app results; any other code gives Unknown, which
     * convReqCodeToRwAppRes takes as "not handled here".
     */
    public int convAuthErrToRwAppRes(int err)
    {
    	int iRet = RwAppResult.EM_RwARes_Unknown;    	
    	switch(err) {
    		case 463:
    			iRet = RwAppResult.EM_RwARes_Expired;
    			break;
    		case 459:
    			iRet = RwAppResult.EM_RwARes_UserCheckPointed;
    			break;
    		case 460:
    			iRet = RwAppResult.EM_RwARes_PasswordChanged;
    			break;
    		case 464:
    			iRet = RwAppResult.EM_RwARes_UnConfirmedUser;
    			break;
    		case 458:
    			iRet = RwAppResult.EM_RwARes_NotInstalled;
    			break;
    		case 467:
    			iRet = RwAppResult.EM_RwARes_InvalidSession;
    			break;
    		default:
    			break;
    	}
    	return iRet;
    	
    }
    /**
     * A null error gives Ok. For an OAuthException with a known sub-code the mapped value is
     * returned at once; otherwise the main code decides. Code 190 with sub-code 463 gives Expired,
     * while sub-code 999 falls through, and 190 lies in 100..190, giving ParamterErr.
     */
    public int convReqCodeToRwAppRes(FacebookRequestError requestErr)
    {
    	int iRet = RwAppResult.EM_RwARes_Ok;
    	
    	if (null == requestErr) {
    		iRet = RwAppResult.EM_RwARes_Ok;
    	} else {
	    	int errCode = requestErr.getErrorCode();
	    	String type = requestErr.getErrorType();
	    	int subErrCode = 0;
	    	if ("OAuthException".equals(type)) {
	    		subErrCode = requestErr.getSubErrorCode();
	    		iRet = convAuthErrToRwAppRes(subErrCode);
	    		if (iRet != RwAppResult.EM_RwARes_Unknown) {
	    			return iRet;
	    		}
	    	}
	    	
	    	switch(errCode) {
	    	case 4:
	    		iRet = RwAppResult.EM_RwARes_TooManyCalls;
	    		break;
	    	case 17:
	    		iRet = RwAppResult.EM_RwARes_TooManyCalls;
	    		break;
	    	case 2:
	    		iRet = RwAppResult.EM_RwARes_ApiServiceErr;
	    		break;
	    	case 341:
	    		iRet = RwAppResult.EM_RwARes_LimitReached;
	    		break;
	    	case 506:
	    		iRet = RwAppResult.EM_RwARes_DuplicatePost;
	    		break;
	    	case 1609005:
	    		iRet = RwAppResult.EM_RwARes_ErrPostingLink;
	    		break;
	    	case 1:
	    		iRet = RwAppResult.EM_RwARes_Unknown;
	    		break;
	    	default:
	    		if (errCode >= 100 && errCode<=190) {
	    			iRet = RwAppResult.EM_RwARes_ParamterErr;
	    		} else if(errCode >= 200 && errCode <= 299){
	    			iRet = RwAppResult.EM_RwARes_PermissionError;
	    		} else if (errCode >= 400 && errCode <= 403) {
	    			iRet = RwAppResult.EM_RwARes_AuthError;
	    		} else if (10 == subErrCode || (subErrCode >= 200 && subErrCode < 300)) {
	    			iRet = RwAppResult.EM_RwARes_PermissionDenied;
	    		} else {
	    			iRet = RwAppResult.EM_RwARes_Unknown;
	    		}
	    			 
	    		break;
	    	}
    	}
    	return iRet;
    }
    
    /**
     * Implemented in native code; fetchPicRunnable calls onFetchPictureResult from the worker
     * thread, and the other calls come from SDK callbacks or from the thread that called the entry
     * point.
     */
    public native void initJNI();
    public native void onQueryUserInfo(int iResult, String strErr, UserInfo ui, int iUserCusID);
    public native void onFeedResult(int iResult, String strErr, int iUserCusID);
    public native void onRecvFriendsList(int iResult, String strErr, List<UserInfo> ois, int iUserCusID);    
    public native void onAcqCurrProfile(int iResult, String strErr, FsProfileInfo lii, int iUserCusID);
    public native void onInviteFriendsResult(int iResult, String strErr, int iUserCusID);
    public native void onPublishFeedResult(int iResult, String strErr, int iUserCusID);
    public native void onFetchPictureResult(int iResult, String strErr, String fbid, byte[] pictureRawData, int dataSize, int iUserCusID);
    
    
    /**
     * Queues a FetchFriendsList task when checkToken fails; otherwise sends GET /me/friends and
     * passes the parsed list, or a null list with the mapped error code.
     */
    public void getFriendsList(int iUserCusID) {

    	Log.w("myLog", "App::getFriendsList " + AccessToken.getCurrentAccessToken());
    	if (!checkToken(mPermissions)) {
        	TaskInfo ti = new TaskInfo();
        	ti.type = RuType.EM_RuType_FetchFriendsList;
        	ti.userCusID = iUserCusID;
        	Log.w("myLog", "App::getFriendsList reqest permissions.. " + ti);
        	obtainPermissions(mPermissions, ti);    		
    	} else {
    		final int fUserCusID = iUserCusID;
    		final GraphRequest greq = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", null, HttpMethod.GET, new GraphRequest.Callback(){

				@Override
				public void onCompleted(GraphResponse response) {
	                Log.w("mylog", "friend:" +response.toString());
	    			FacebookRequestError requestErr = response.getError();	    			
	    			if (null == requestErr) {
	    				List<UserInfo> uis = parseUsersJson(response.getJSONObject());
	    				onRecvFriendsList(RwAppResult.EM_RwARes_Ok, "ok", uis, fUserCusID);
	    			} else {
	                	String errStr = requestErr.getErrorMessage();
	    				onRecvFriendsList(convReqCodeToRwAppRes(requestErr), errStr, null, fUserCusID);
	    				
	    			}
	    			
				}
	    	});
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					greq.executeAsync();
				}
			});    		
    	}
    }
    
    /**
     * When checkToken passes, the id is stored before the dialog opens, and the dialog offers only
     * people who do not use the app.
     */
    public void inviteFriends(String strMessage, int iUserCusID) {

    	if (!checkToken(mPermissions)) {
        	TaskInfo ti = new TaskInfo();
        	ti.type = RuType.EM_RuType_InviteFriends;
           	Log.w("mylog", "strMessage = " + strMessage);
           	ti.bundle = new Bundle();
        	ti.bundle.putString("message", strMessage);
          	ti.userCusID = iUserCusID;
           	obtainPermissions(mPermissions, ti);
    	} else {
			mIrUserCusID = iUserCusID;
    		GameRequestContent content = new GameRequestContent.Builder()
    				.setMessage(strMessage)
    				.setFilters(GameRequestContent.Filters.APP_NON_USERS)
    				.build();
    			requestDialog.show(content);    		
    	}
    }
    /**
     * Starts a login only when checkToken fails; the queued Login task carries no id, and
     * handledTasks sends no callback for it.
     */
    public void relogin(int iUserCusID)
    {
    	if (!checkToken(mPermissions)) {
        	TaskInfo ti = new TaskInfo();
        	ti.type = RuType.EM_RuType_Login;
        	obtainPermissions(mPermissions, ti);
    	}
    }
    /**
     * 2 gives "large"; 7 falls to the default and gives "small".
     */
    public String getSizeString(int size)
    {
    	String strs;
    	switch (size) {
    		case size_small:
    			strs = "small";
    			break;
    		case size_normal:
    			strs = "normal";
    			break;
    		case size_large:
    			strs = "large";
    			break;
    		default:
    			strs = "small";
    			break;
    	}
    	return strs;
    	
    }

    
    /**
     * redirect=false makes the Graph picture call return JSON with data.url instead of the image
     * itself. No token check is made, so the request goes out with whatever token is current.
     */
    public void getPicture(final String strFID, final int width, final int height, int iUserCusID) {
    	Bundle params = new Bundle();
    	params.putInt("width", width);
    	params.putInt("height", height);
    	params.putBoolean("redirect", false);
    	getPictureImp(strFID, params, iUserCusID);
    	
    }
    /**
     * Returns null when the SDK has no cached profile, for example before the fetch started at
     * login completes.
     */
    public FsProfileInfo getCurrProfile() {
    	Profile profile = Profile.getCurrentProfile(); 
    	FsProfileInfo lii;
    	if (null != profile) {
    		lii  = new FsProfileInfo();
    		lii.strFBID = profile.getId();
    		lii.strFirstName = profile.getFirstName();
    		lii.strMidName = profile.getMiddleName();
    		lii.strLastName = profile.getLastName();
    		lii.strName = profile.getName();
        	Log.w("mylog", "App::getCurrProfile id = " + lii.strFBID);

    	} else {
    		lii = null;
    	}
    	return lii;
    }
    
    /**
     * Sends GET /<id>/picture. On success it reads data.url, builds a URL from it and posts the
     * download to the worker thread, returning so that no second result is sent. A Graph error is
     * mapped and reported. A JSON or URL exception reaches the final report as Unknown with the
     * exception text.
     */
    protected void getPictureImp(final String strFID, Bundle params, final int iUserCusID)
    {
    	String strSection = "/"+strFID+"/picture";
    	
    	final GraphRequest greq = new GraphRequest(AccessToken.getCurrentAccessToken(), strSection, params, HttpMethod.GET, new GraphRequest.Callback(){

			@Override
			public void onCompleted(GraphResponse response) {
				String exception = null;
				try {
					FacebookRequestError requestErr = response.getError();
					if (null == requestErr) {
						JSONObject dataJson = response.getJSONObject().getJSONObject("data");
						String picUrlString = (String)dataJson.get("url");
						
						// Validates the URL before handing it to the worker thread
						URL picURL = new URL(picUrlString);
	    	        	Log.w("mylog", "picUrlString = " + picUrlString);
	    	        	Runnable r = new fetchPicRunnable(picUrlString, strFID, iUserCusID);
	    	        	
	    	        	mThreadHandler.post(r);
	    	        	return;
	    			} else {
	                	String errStr = requestErr.getErrorMessage();
	    				onFetchPictureResult(convReqCodeToRwAppRes(requestErr), errStr, strFID, null, 0, iUserCusID);
	    				return;
	    			}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					exception = e.toString();
				} catch (JSONException e) {
					e.printStackTrace();
					exception = e.toString();
				} 

	    		onFetchPictureResult(RwAppResult.EM_RwARes_Unknown, exception, strFID, null, 0, iUserCusID);
    			
			}			
			});
    	mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				greq.executeAsync();				
			}
		});
    	
    	
    }
    /**
     * Downloads the picture on the worker thread, decodes it to a Bitmap, re-encodes it as JPEG at
     * quality 80, and passes the bytes and their count to native code.
     */
    class fetchPicRunnable implements Runnable
    {
    	String strUrl = null;
    	String mFID = null;
    	int mUserCusID = 0;
    	public fetchPicRunnable(String strUrl, String fid, int iUserCusID) {
    		this.strUrl = strUrl;
    		this.mFID = fid;
    		this.mUserCusID = iUserCusID;
    	}
			GraphResponse response;
			/**
			 * Returns null for a bad URL, an I/O error or data that BitmapFactory cannot decode;
			 * the stream is closed in finally even when decoding throws.
			 */
			public Bitmap getFacebookProfilePicture(String url){
				Log.w("mylog", "getFacebookProfilePicture");
			    Bitmap bitmap = null;
			    URL imageURL;
				try {
					imageURL = new URL(url);
					try {
				        InputStream in = imageURL.openConnection().getInputStream();
				        try {
				        	bitmap = BitmapFactory.decodeStream(in);
				        } finally {
				        	in.close();
				        }
						
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			    return bitmap;
			}
			RwAppResult aa;
			@Override
			public void run() {
				Log.w("mylog", "Ready GetFacebookProfile Picture");
				Bitmap bitmap;
				bitmap = getFacebookProfilePicture(strUrl);
				if (null != bitmap) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
			        // compress returns false when encoding fails, which is reported as Failed with
			        // no data.
			        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)) {
			        	byte[] pictRawData = baos.toByteArray();
			        	Log.w("mylog", "picture bytes:" +baos.toString());
			        	Log.w("mylog", "picture size:" +baos.size());
			        	// dataSize equals pictRawData.length, because both come from the same
			        	// stream.
			        	msThis.onFetchPictureResult(RwAppResult.EM_RwARes_Ok, "ok", mFID, pictRawData, baos.size(), mUserCusID);
			        } else {
			        	msThis.onFetchPictureResult(RwAppResult.EM_RwARes_Failed, "compress picture failed", mFID, null, 0, mUserCusID);
			        }
				} else {
		        	msThis.onFetchPictureResult(RwAppResult.EM_RwARes_Failed, "get picture failed from web", mFID, null, 0, mUserCusID);
				}
				
			}
    }
    /**
     * A null intent is only logged and is still passed to the callback manager.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    	if (null == data) {
    		Log.w("mylog", "handleActivityResult data = null");
    	}
    	if (null == mCallbackManager) {
    		Log.w("mylog", "handleActivityResult mCallbackManager = null");
    		return;
    	}
    	 mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Has the same side effects as checkToken: a token refresh on success, or registering the
     * callbacks again on failure.
     */
    public boolean isTokeValid() {
    	return checkToken(mPermissions);
    }
}
