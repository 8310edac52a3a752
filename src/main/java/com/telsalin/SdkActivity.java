/*
 * Bridges the game engine activity to the QuickSDK channel SDK. onCreate loads the "gameinfo"
 * asset JSON, replaces values that the SDK extras config overrides, and hands the result to
 * MateMgr. SDK setup starts only once privacy is agreed, either from a saved preference flag at
 * creation or after the privacy dialog shown in onSplashFinish succeeds. onPrivacyAgreed registers
 * every notifier and then calls doSdkInit, which sets _isInited; that flag gates sign-in, sign-out
 * and most lifecycle forwarding. Game requests arriving through the Delegate methods (sign-in,
 * role events, purchases) become SDK calls, and SDK results return to the game through MateMgr.
 */
package com.telsalin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.altaren.base.utils.FileUtils;
import com.altaren.base.utils.Helper;
import com.altaren.engine.EngineActivity;
import com.altaren.mate.Delegate;
import com.altaren.mate.Field;
import com.altaren.mate.MateMgr;
import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkActivity extends EngineActivity
    implements Delegate, Field {
  private static final String TAG = SdkActivity.class.getSimpleName();
  /**
   * Preference key for the privacy flag; any non-empty stored value counts as agreed, and the
   * dialog path stores "1".
   */
  private static final String kPrivacyAgreed = "privace_agreed";
  /**
   * Account from a successful account switch, held until the next sign-in consumes it;
   * onSdkLoginSuccess clears it.
   */
  private UserInfo _userInfo = null;
  /**
   * Last non-empty role creation time seen by makeRoleInfo, reused when later role or payment data
   * lacks one; empty until the first role event supplies it.
   */
  private String _roleCTime = "";
  /**
   * Set when init is requested, not when it succeeds, so it stays true across init failures and
   * retries.
   */
  private boolean _isInited = false;
  
  /**
   * Notifiers are registered before Sdk.onCreate and init so the init result reaches them; callers
   * reach this on the UI thread, either from onCreate or via runOnUiThread.
   */
  protected void onPrivacyAgreed() {
    // 初始化SDK
    QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
      @Override
      public void onFailed(String code, String msg) {
        Log.e(TAG, "init failed");
        // Init failure retries on the UI thread with no limit, so it repeats for as long as init
        // keeps failing.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            doSdkInit();
          }
        });
      }

      @Override
      public void onSuccess() {
        Log.i(TAG, "init success");
        MateMgr.getInst().onSdkInit();
      }
    });
    
    // 登录回调
    QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
      @Override
      public void onCancel() {
        Log.i(TAG, "login cancel");
        // Every login outcome calls freeRenderer, releasing the hold taken by keepRenderer in
        // doSdkLogin.
        freeRenderer();
      }
      
      @Override
      public void onFailed(String code, String msg) {
        Log.e(TAG, "login failed");
        freeRenderer();
      }

      @Override
      public void onSuccess(UserInfo ui) {
        Log.i(TAG, "login success");
        freeRenderer();
        onSdkLoginSuccess(ui);
      }
    });
    
    // 切换登出回调
    QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
      @Override
      public void onFailed(String code, String msg) {
        Log.e(TAG, "logout failed");
      }

      @Override
      public void onSuccess() {
        Log.i(TAG, "logout success");
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            MateMgr.getInst().onSdkLogout();
          }
        });
      }
    });
    
    QuickSDK.getInstance().setSwitchAccountNotifier(
      new SwitchAccountNotifier() {
      @Override
      public void onCancel() {
        Log.i(TAG, "switch cancel");
      }
      
      @Override
      public void onFailed(String code, String msg) {
        Log.e(TAG, "switch failed");
      }

      @Override
      public void onSuccess(UserInfo ui) {
        Log.i(TAG, "switch success");
        // The new account is cached and the game is told to log out; the game's next onSignIn then
        // finds _userInfo and logs in with it without opening the login UI.
        _userInfo = ui;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            MateMgr.getInst().onSdkLogout();
          }
        });
      }
    });

    // 支付回调
    QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
      @Override
      public void onCancel(String orderID) {
        Log.i(TAG, "pay cancel");
        // Every payment outcome restores orientation 500 ms later via delayResetOrientation.
        delayResetOrientation();
      }
      
      @Override
      public void onFailed(String orderID, String code, String msg) {
        Log.e(TAG, "pay failed");
        delayResetOrientation();
      }
      
      @Override
      public void onSuccess(String orderID, String channelNumber, String msg) {
        Log.i(TAG, "pay success");
        delayResetOrientation();
      }
    });
    
    // 退出SDK回调
    QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
      @Override
      public void onFailed(String code, String msg) {
        Log.e(TAG, "exit failed");
      }

      @Override
      public void onSuccess() {
        Log.i(TAG, "exit success");
        // Exit confirmed by the SDK closes this activity.
        finish();
      }
    });
    
    Sdk.getInstance().onCreate(this);
    doSdkInit();
  }
  
  /**
   * The code and key come from MateMgr parameters, that is, gameinfo values after any
   * extras-config override applied in onCreate.
   */
  private void doSdkInit() {
    String quickCode = (String)
        MateMgr.getInst().getParameter("QUICK_CODE");
    String quickKey = (String)
        MateMgr.getInst().getParameter("QUICK_KEY");
    _isInited = true;
    Sdk.getInstance().init(this, quickCode, quickKey);
  }
  
  @Override
  protected void onSplashFinish() {
    // Already agreed means onCreate has started the SDK, so the dialog is skipped.
    if (!TextUtils.isEmpty(Helper.getSharedPrefs(this, kPrivacyAgreed))) {
      return;
    }
    
    // onFailed does nothing, so refusal leaves the SDK uninitialised and onSignIn ignored.
    Sdk.getInstance().showPrivace(this, new BaseCallBack() {
      @Override
      public void onFailed(Object... arg0) {
      }

      @Override
      public void onSuccess(Object... arg0) {
        // The flag is stored first so the next launch starts the SDK directly from onCreate.
        Helper.setSharedPrefs(SdkActivity.this, kPrivacyAgreed, "1");
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            onPrivacyAgreed();
          }
        });
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // onResume and onStart forward without checking _isInited, unlike the other lifecycle hooks.
    Sdk.getInstance().onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (_isInited) {
      Sdk.getInstance().onPause(this);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    Sdk.getInstance().onStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (_isInited) {
      Sdk.getInstance().onStop(this);
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    if (_isInited) {
      Sdk.getInstance().onRestart(this);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (_isInited) {
      Sdk.getInstance().onDestroy(this);
    }
  }

  @Override
  protected void onBackDown() {
    // When the SDK supplies its own exit dialog, exit goes through it and the exit notifier
    // finishes the activity; otherwise the engine handles the back key.
    if (QuickSDK.getInstance().isShowExitDialog()) {
      Sdk.getInstance().exit(this);
    }
    else {
      super.onBackDown();
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode
    , Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (_isInited) {
      Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
  }
  
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (_isInited) {
      Sdk.getInstance().onNewIntent(intent);
    }
  }
  
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      // Any failure here, such as a missing asset or bad JSON, is caught and printed; MateMgr.init
      // is then skipped, but the privacy check below still runs.
      String info = FileUtils.loadAssetString(getAssets(), "gameinfo");
      JSONObject params = new JSONObject(info);
      Extend ext = Extend.getInstance();
      // 以数据中的回调参数进行映射
      Iterator<String> keys = params.keys();
      // Only keys already in the asset are checked; for example, an asset value "a" for QUICK_CODE
      // with extras config "b" becomes "b", while an empty extras value keeps "a".
      while (keys.hasNext()) {
          String k = keys.next();
          String v = ext.getExtrasConfig(k);
          if (TextUtils.isEmpty(v)) {
              continue;
          }
          params.put(k, v);
      }
      MateMgr.getInst().init(this, params, this);
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
    // Starts the SDK at creation when privacy was agreed on an earlier launch.
    if (!TextUtils.isEmpty(Helper.getSharedPrefs(this, kPrivacyAgreed))) {
      onPrivacyAgreed();
    }
  }
  
  private void delayResetOrientation() {
    // Runs fixOrientation on the main handler 500 ms after the payment UI reports back.
    Helper.mainHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        fixOrientation();
      }
    }, 500);
  }
  
  @Override
  public void onSignIn() {
    // Sign-in requests before doSdkInit are dropped.
    if (_isInited) {
      doSdkLogin();
    }
  }
  
   private void doSdkLogin() {
     // A cached switched account logs in directly, without showing the login UI.
     if (_userInfo != null) {
       onSdkLoginSuccess(_userInfo);
     }
     else {
       // The renderer is held while the login UI is up and released by each login notifier
       // callback.
       keepRenderer();
       //在需要登录的地方打开登录界面
       User.getInstance().login(this);
     }
   }
   
   @Override
   public void onSignOut() {
     if (_isInited) {
       User.getInstance().logout(this);
     }
   }

   private void onSdkLoginSuccess(UserInfo ui) {
     // Clearing first makes a cached switched account usable once; a null user restarts login
     // through doSdkLogin, which then opens the login UI because the cache is empty.
     _userInfo = null;
     if (ui == null) {
       doSdkLogin();
     }
     else {
       // Login extras sent to the game are a JSON string holding "username" and "channel_code",
       // the channel type converted to text.
       String code = "" + Extend.getInstance().getChannelType();
       String name = ui.getUserName();
       JSONObject data = new JSONObject();
       try {
         data.put("username", name);
         data.put("channel_code", code);
       } catch (JSONException e) {
         e.printStackTrace();
       }
       // 通知游戏登录成功
       MateMgr.getInst().onSdkLogin(ui.getUID(), ui.getToken(), data.toString());
     }
   }
   
   /**
    * Maps game role JSON to GameRoleInfo; missing keys become empty strings from optString or the
    * defaults given ("0", "unknow", "").
    */
   private GameRoleInfo makeRoleInfo(JSONObject data) {
     GameRoleInfo roleInfo = new GameRoleInfo();
     roleInfo.setServerID(data.optString("serverID"));
     roleInfo.setServerName(data.optString("serverName"));
     roleInfo.setGameRoleName(data.optString("role_name"));
     
     String cTime = data.optString("createRoleTime");
     // Example: a role event with createRoleTime "123" stores it, and a later update without it
     // reuses "123".
     if (TextUtils.isEmpty(cTime)) {
       cTime = _roleCTime;
     }
     else {
       _roleCTime = cTime;
     }
     roleInfo.setRoleCreateTime(cTime);
     
     roleInfo.setGameRoleID(data.optString("role_id"));
     roleInfo.setGameBalance(data.optString("playerBalance"));
     roleInfo.setGameUserLevel(data.optString("role_level"));
     // VIP level is at least 1: missing or 0 gives "1", 5 gives "5".
     roleInfo.setVipLevel("" +
         Math.max(data.optInt("vipLevel", 0), 1));
     roleInfo.setPartyName(data.optString("corps", "0"));
     roleInfo.setPartyId(data.optString("corpsId", "0"));
     roleInfo.setPartyRoleId(data.optString("corpsInsideId", "0"));
     roleInfo.setPartyRoleName(
         data.optString("corpsInsideName", "unknow"));
     roleInfo.setProfessionId(data.optString("professionId", "0"));
     roleInfo.setProfession(data.optString("profession", "unknow"));
     roleInfo.setGameRoleGender(
         data.optString("gender", "unknow"));
     roleInfo.setGameRolePower(data.optString("rolePower", "0"));
     roleInfo.setFriendlist(data.optString("friendlist", ""));
     return roleInfo;
   }

   @Override
   public void onRoleEnter(JSONObject data) {
     // Enter and update pass false, while onRoleCreate passes true, to mark the role as newly
     // created.
     User.getInstance().setGameRoleInfo(this, makeRoleInfo(data), false);
   }
   
   @Override
   public void onRoleUpdate(JSONObject data) {
     User.getInstance().setGameRoleInfo(this, makeRoleInfo(data), false);
   }
   
   @Override
   public void onRoleCreate(JSONObject data) {
     User.getInstance().setGameRoleInfo(this, makeRoleInfo(data), true);
   }
   
   @Override
   public void onExpend(JSONObject data) {
     // Order fields come from the top level, with orderId defaulting to "0" and count to 1; the
     // goods name also serves as its description.
     String order = data.optString("orderId", "0");
     OrderInfo orderInfo = new OrderInfo();
     orderInfo.setAmount(data.optDouble("payNum"));
     orderInfo.setGoodsID(data.optString("storeID")); 
     orderInfo.setGoodsName(data.optString("name"));
     orderInfo.setGoodsDesc(data.optString("name"));
     orderInfo.setCount(data.optInt("count", 1));
     
     GameRoleInfo roleInfo = new GameRoleInfo();
     roleInfo.setServerID(data.optString("serverID"));
     roleInfo.setServerName(data.optString("serverName"));
     
     // Role fields come from the nested userData object, while server fields come from the top
     // level.
     JSONObject u = data.optJSONObject("userData");
     roleInfo.setGameRoleName(u.optString("role_name"));
     roleInfo.setGameRoleID(u.optString("role_id"));
     roleInfo.setGameUserLevel(u.optString("role_level"));
     roleInfo.setVipLevel("" + Math.max(u.optInt("vipLevel", 0), 1));
     roleInfo.setGameBalance(u.optString("playerBalance"));
     roleInfo.setPartyName(u.optString("corps", "0"));
     // Payment data has no creation time, so the one cached from role events is used, or empty if
     // none arrived.
     roleInfo.setRoleCreateTime(_roleCTime);
     
     orderInfo.setCpOrderID(order);
     // The extras default to the order id when order_extras is absent.
     orderInfo.setExtrasParams(data.optString("order_extras", order));
     Log.i(TAG, String.format("payment - order:%s", order));
     Payment.getInstance().pay(this, orderInfo, roleInfo);
   }
   
   @Override
   public void onExtendEvent(String event, JSONObject args) {
     // do nothings.
   }
   
   /**
    * 本地特殊处理通知，具体的SDK需要自己增加动作。
    */
   @Override
   public void setLocalNotify(JSONObject data){
   }

   @Override
   public int onPerform(String event, String args) {
     // Forwards to doMethod and returns 0 regardless of outcome.
     doMethod(event, args);
     return 0;
   }
}
