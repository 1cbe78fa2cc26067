/*
 * Runs a login and registration sequence against a remote account service through one lazily
 * created shared instance. Each start method records a loginMode. It then either reuses an open
 * session or calls init2. init2 sends an init request when the key sequence check fails, and
 * otherwise calls begSession2 directly. Once the session is granted, onBegSessionSuccess stores
 * the token and resets the cached fee data. It also starts a config refresh when the versions
 * differ, then dispatches by loginMode to userRegister2, registerByPhone or userAuth2. The
 * callbacks are handed this instance, and its fields (credentials, loginMode, session flags) carry
 * state across the steps.
 */
package com.fentenix.openid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.fentenix.mpay.ifmgr.IAccountCallback;
import com.fentenix.openid.http.OpenIdManager;
import com.fentenix.openid.utils.LogUtil;
import com.fentenix.pay.mobile.iapppaysecservice.activity.handler.BaseRequestHandler;
import com.fentenix.pay.mobile.iapppaysecservice.callback.ResponseCallback;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.fenteNixSecSerImpl;
import com.fentenix.pay.mobile.iapppaysecservice.res2jar.ResourceHelper;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ConfigManager;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DeviceUtils;
import com.fentenix.pay.mobile.iapppaysecservice.utils.KeyGenerator;
import com.fentenix.pay.mobile.iapppaysecservice.utils.KeySeqChecker;
import com.fentenix.pay.mobile.iapppaysecservice.utils.SpHelper;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.protocol.bean.ActiveUserInfo;
import com.fentenix.pay.mobile.protocol.bean.BegSessionExtra;
import com.fentenix.pay.mobile.protocol.bean.RegisterUserInfo;
import com.fentenix.pay.mobile.protocol.request.ActiveRequest;
import com.fentenix.pay.mobile.protocol.request.AuthRequest;
import com.fentenix.pay.mobile.protocol.request.BegSessionRequest;
import com.fentenix.pay.mobile.protocol.request.EndSessionRequest;
import com.fentenix.pay.mobile.protocol.request.GetConfigRequest;
import com.fentenix.pay.mobile.protocol.request.InitRequest;
import com.fentenix.pay.mobile.protocol.request.RegisterRequest;
import com.fentenix.pay.mobile.protocol.response.AccountResponse;
import com.fentenix.pay.mobile.protocol.response.BegSessionResponse;

import java.util.ArrayList;
import java.util.List;

public class OpenIdSTask
{
    /**
     * Created lazily by getInstance. endSession2 sets it back to null, so the next getInstance
     * call builds a fresh object with default fields.
     */
    private static OpenIdSTask instance = null;
    String configVersion;
    String certDc = "";
    /**
     * Static, and overwritten with the server's user id in onBegSessionSuccess. If it is non-empty
     * while no certificate, name or password is set, the flow goes to silent login (mode 6). If it
     * is empty in that case, the flow goes to silent registration.
     */
    public static String userId = "";
    String userName = "";
    String password = "";
    public static int userID;
    public SendSMSHandler sendSMSHandler;
    static int pendingCount = 0;
    public static boolean isLoginForUser = false;

    //1:用户名登陆 2、5:证书登陆 3:注册指定用户 4:手机号注册登陆 6:静默登陆 7:静默注册
    int loginMode = 0;
    Activity activity;
    /**
     * Read by registerByPhone for user_id. It is assigned only in startPhoneRegister, which also
     * sets loginMode 4, the only mode that onBegSessionSuccess routes to registerByPhone.
     */
    SpHelper prefs;
    public boolean IFACTIVE = false;
    public String userNamePhone = "";//手机号码
    EditText phoneEditText = null;
    /**
     * Each setAmount call appends to this list, and nothing in this class clears it, so repeated
     * logins accumulate entries.
     */
    List<AccountAmountBean> accountAmountList = new ArrayList<AccountAmountBean>();

    public boolean isFactive = false;

    public String LoginName = "";

    public int balance=0;

    /**
     * One handler reused for every activation. activeUser replaces its request and callback each
     * time before sending message 1.
     */
    BaseRequestHandler activeHandler = new ActiveRequestHandler(this);




    /**
     * Sends code 34950 to the listener first, then builds the SMS body from the service prefix,
     * "#REG#", the session token and the stored user_id (default "0"). For example, prefix P,
     * token T and user 12 give "P#REG#T#12". RegisterSmsHandler sends it to the service's SMS
     * number along with the trimmed phone number.
     */
    private void registerByPhone(SessionCallback listener,
            Activity activity, EditText phoneEditText) {
        Log.e("---", "tokenId set:" + !TextUtils.isEmpty(OpenIdManager.getInstance().getTOKEN_ID()));
        listener.onAfterBegSession(34950, null, null);
        // The token read here was stored by onBegSessionSuccess, so this must run after a session
        // has been started.
        String smsContent = fenteNixSecSerImpl.getInstance(activity)
                .getSmsPrefix()
                + "#REG#"
                + OpenIdManager.getInstance().getTOKEN_ID() + "#"
                + prefs.getString("user_id", "0");
        // phoneEditText must be non-null. It is the field saved by startPhoneRegister.
        String phoneNum = phoneEditText.getEditableText().toString().trim();
        sendSMSHandler = new RegisterSmsHandler(this,
                activity,
                fenteNixSecSerImpl.getInstance(activity)
                        .getSmsNumber(),
                smsContent,
                listener,
                activity,
                phoneNum);
        sendSMSHandler.handler();
    }

    /**
     * Sends the locally known configVersion so the server can compare it. GetConfigCallback
     * receives the task, the default preferences and the activity.
     */
    static void requestConfig(OpenIdSTask task, Activity activity) {
        SpHelper prefs = new SpHelper(activity);
        LogUtil.e("StartTask", "getConfig()", "getConfig start");
        GetConfigRequest request = new GetConfigRequest();
        request.setCfgVersion(task.configVersion);
        OpenIdManager.getInstance().getConfig(activity, request, new GetConfigCallback(task, prefs, activity));
    }

    static void userActive(OpenIdSTask task, Activity activity, ActiveRequest request,
            ResponseCallback callback) {
        // The activity is stored on the shared task before the request, so callbacks that read
        // task.activity see this one.
        task.activity = activity;
        OpenIdManager.getInstance().userActive(activity, request, callback);
    }

    /**
     * 会话建立成功后：保存token，检查本地计费策略和配置版本，再按登录方式注册或认证
     */
    static void onBegSessionSuccess(OpenIdSTask task, Activity activity, BegSessionResponse response,
            SessionCallback connectListener, IAccountCallback userListener) {
        // prefs is the default preference file. feePrefs points at "pay_feefile", which holds the
        // fee cache marker and the per-user key.
        SpHelper prefs = new SpHelper(activity);
        SpHelper feePrefs = new SpHelper(activity, "pay_feefile");
        userId = response.getUserId();
        String tokenId = response.getTokenId();
        // The token is stored globally before any follow-up request, and registerByPhone and later
        // requests read it from the manager.
        OpenIdManager.getInstance().setTOKEN_ID(tokenId);
        LogUtil.e("建立会话成功  tokenid " + userId);
        boolean feeChanged;
        // The cache counts as changed unless "pay_feefile" holds the key "local_cache_flag" with
        // that same string as its value. The reset below writes that pair, so a later session
        // finds it and skips the reset.
        if (!"local_cache_flag"
                .equals(new SpHelper(activity, "pay_feefile")
                .getRawString("local_cache_flag", ""))) {
            feeChanged = true;
        } else {
            feeChanged = false;
        }
        LogUtil.e("检查本地计费策略是否发生变化  " + feeChanged);
        if (feeChanged) {
            LogUtil.e("清空本地计费策略 ");
            feePrefs.clear();
            SpHelper feeFile = new SpHelper(activity, "pay_feefile");
            LogUtil.e("检查本地计费策略");
            String userKey = task.userName;
            // TextUtils.isEmpty also accepts null, which covers the null userName set by
            // startStaticRegister. userKey is therefore never empty: it is at least "nul".
            if (TextUtils.isEmpty(userKey)) {
                userKey = "nul";
            }
            LogUtil.e("本地计费策略用户key: " + userKey);
            String userValue = feeFile.getRawString(userKey, "");
            LogUtil.e("本地计费策略用户value: " + userValue);
            // A user is recorded by storing their key as its own value. When the stored value
            // differs, the file is cleared and the marker and the current user key are written
            // back.
            if (!userKey.equals(userValue)) {
                LogUtil.e("用户已经换了, 清空");
                feeFile.clear();
                feeFile.putRawString("local_cache_flag", "local_cache_flag");
                feeFile.putRawString(userKey, userKey);
                LogUtil.e("复位标志位,复位用户");
            }
        }
        String serverCfgVersion = response.getCfgVersion();
        // Defaults to "1.0" if reading the preference throws, and a null read becomes "0.0". For
        // example, local "1.0" and server "1.2" start ConfigUpdateThread, while an empty server
        // version never does. The thread runs alongside the dispatch below.
        String localCfgVersion = "1.0";
        try {
            localCfgVersion = prefs.getString("CfgVersion", "1.0");
        } catch (Exception e) {}
        task.configVersion = localCfgVersion == null ? "0.0" : localCfgVersion;
        if (!task.configVersion.equals(serverCfgVersion) && !TextUtils.isEmpty(serverCfgVersion)) {
            new ConfigUpdateThread(task, response, activity).start();
        }
        // Dispatch order: mode 3 registers, and mode 4 registers by phone. With no certificate,
        // name or password, an empty userId registers silently, and a non-empty one forces mode 6
        // before authenticating. Everything else authenticates. For example, startStaticRegister
        // (mode 7) with a returned userId becomes mode 6 and goes to userAuth2.
        if (task.loginMode == 3) {
            LogUtil.e("用户注册");
            task.userRegister2(activity, connectListener, userListener);
        } else if (task.loginMode == 4) {
            LogUtil.e("手机注册");
            task.registerByPhone(connectListener, activity, task.phoneEditText);
        } else if (TextUtils.isEmpty(task.certDc) && TextUtils.isEmpty(task.userName) && TextUtils.isEmpty(task.password)
                && TextUtils.isEmpty(userId)) {
            LogUtil.e("静默注册 ");
            task.userRegister2(activity, connectListener, userListener);
        } else {
            if (TextUtils.isEmpty(task.certDc) && TextUtils.isEmpty(task.userName) && TextUtils.isEmpty(task.password)
                    && !TextUtils.isEmpty(userId)) {
                LogUtil.e("静默登录");
                task.loginMode = 6;
            }
            LogUtil.e("用户登录     两种登录方式");
            task.userAuth2(activity, connectListener, userListener);
        }
    }

    static void activeUser(OpenIdSTask task, SessionCallback connectListener, Activity activity,
            String loginName, String password) {
        ActiveRequest request = new ActiveRequest();
        request.prepare();
        ActiveUserInfo info = new ActiveUserInfo();
        info.setLoginName(loginName);
        // The password is encrypted with the session random key that begSession2 generated, so
        // activation must follow a started session.
        info.setPassword(DesProxy.encrypt(password, OpenIdManager.getInstance().getRANDOM_KEY()));
        request.setActiveInfo(info);
        ResourceHelper.getInstance(activity);
        String message = ResourceHelper.getString("pay_active_reging", new Object[0]);
        ActiveUserCallback callback = new ActiveUserCallback(task, activity, message, activity, connectListener);
        task.activeHandler.setRequest(request);
        task.activeHandler.setCallback(callback);
        // Message 1 makes the handler act on the request and callback set just above. Both must be
        // set before this send.
        task.activeHandler.sendEmptyMessage(1);
    }

    /**
     * Always returns 0 after clearing the static counter.
     */
    static int resetPendingCount() {
        pendingCount = 0;
        return 0;
    }

    void startPhoneRegister(Activity activity, EditText phoneEditText,
            SessionCallback connectListener,
            IAccountCallback userListener) {
        // prefs is switched to "pay_tmpkeyfile" so that registerByPhone reads user_id from that
        // file.
        loginMode = 4;
        prefs = new SpHelper(activity, "pay_tmpkeyfile");
        this.phoneEditText = phoneEditText;
        // Without a session, init2 leads to onBegSessionSuccess, which sees mode 4 and calls
        // registerByPhone. With a session, it is called directly.
        if (!hasBegSession) {
            //beg session then sendphone
            init2(activity, connectListener, userListener);
        } else {
            registerByPhone(connectListener, activity, this.phoneEditText);
        }
    }

    void startRegister(Activity activity,
            SessionCallback connectListener,
            IAccountCallback userListener) {
        // Mode 3 makes userRegister2 send the name and encrypted password with register type 1.
        loginMode = 3;
        if (hasBegSession) {
            userRegister2(activity, connectListener, userListener);
        } else {
            //beg session then register
            init2(activity, connectListener, userListener);
        }
    }

    void startAuth(Activity activity,
                   SessionCallback connectListener,
                   IAccountCallback userListener, int loginMode,
                   boolean showIndicator) {
        // The showIndicator argument is stored in isEndSession.
        this.isEndSession = showIndicator;
        this.loginMode = loginMode;

        //如果session有效，调用认证方法
        if (payHubHasBegSession) {
            userAuth2(activity, connectListener, userListener);
        } else {
            init2(activity, connectListener, userListener);
        }

    }

    /**
     * Session flags. endSession2 checks hasBegSession first and clears only whichever flag it
     * ends.
     */
    public boolean hasBegSession = false;
    public boolean payHubHasBegSession = false;

    void startAuthWithSession(Activity activity,
            SessionCallback connectListener, IAccountCallback userListener, int loginMode,
            boolean hasSession,boolean isEndSession) {

        this.isEndSession = isEndSession;
        // hasBegSession is taken from the caller's hasSession. This decides between authenticating
        // at once and running the full init2 chain.
        if (!hasSession) {
            hasBegSession = false;
        } else {
            hasBegSession = true;
        }
        this.loginMode = loginMode;

        //如果session有效，调用认证方法
        if (hasBegSession) {
            userAuth2(activity, connectListener, userListener);
        } else {
            init2(activity, connectListener, userListener);
        }

    }

    /**
     * 证书登陆
     */
    void startCertAuth(Activity activity, String certDc,
            SessionCallback connectListener, IAccountCallback userListener) {
        // Always runs init2, even with an open session. The stored certDc makes begSession2 use
        // session type 3 and userAuth2 send it encrypted with auth type 4.
        loginMode = 5;
        this.certDc = certDc;
        init2(activity, connectListener, userListener);
    }

    private OpenIdSTask()
    {
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized OpenIdSTask getInstance()
    {
        if (null == instance)
        {
            instance = new OpenIdSTask();
        }
        return instance;
    }


    /**
     * Returns the live list, so callers see entries that setAmount adds later.
     */
    final List getAccountAmountList()
    {
        Log.e("---", "accountAmountList.size():" + accountAmountList.size());
        return accountAmountList;
    }

    public boolean isEndSession = false;

    final void endSession2(final Activity activity)
    {
        LogUtil.e("StartTask", "endSession()", "endSession...");

        if(hasBegSession)
        {
            // The static instance is cleared before the request. getInstance then returns a new
            // object, while this one is kept by the end-session callback.
            instance = null;
            hasBegSession = false;
            EndSessionRequest request = new EndSessionRequest();
            OpenIdManager.getInstance().endSession(activity, request, new EndSessionCallback(this));

        }
        else if(payHubHasBegSession ==true){
              instance = null;
              payHubHasBegSession = false;
              EndSessionRequest request = new EndSessionRequest();
              OpenIdManager.getInstance().endSession(activity, request, new PayHubEndSessionCallback(this));
        }
    }

    /**
     * 初始化：密钥序列不合法时发送init请求，否则直接请求会话
     */
    void init2(final Activity activity,
            final SessionCallback connectListener,
            final IAccountCallback userListener)
    {
        LogUtil.e("StartTask", "init()", "init start");

        // When the key sequence is legal, init is skipped and begSession2 runs directly. Otherwise
        // the init request carries the IMEI, cid, key positions and seeds, and InitCallback
        // receives the listeners and random seed to continue from there.
        final boolean isLegal = KeySeqChecker.isLegal();
        LogUtil.e("StartTask", "init()", "key seq is lelagal = " + isLegal);
        LogUtil.e("init start key seq is lelagal = " + isLegal);
        if (!isLegal)
        {
            int cid = DesProxy.getCid();
            String imei = DeviceUtils.getImei(activity);

            DesProxy.KeySeq seq = DesProxy.getKeySeq();
            int fp = seq.getFirstPos();
            int lp = seq.getLastPos();

            DesProxy.RandomSeed randomSeed = DesProxy.getRandomSeed();
            String checkOldRandomSeed = randomSeed.getCheckOldRandomSeed();
            String rsaRandomSeedEnc = randomSeed.getRsaRandomSeedEnc();

            try
            {
                InitRequest initRequest = new InitRequest(imei, cid, fp, lp, checkOldRandomSeed, rsaRandomSeedEnc,
                        "AndroidPlug_3.2.72");

                OpenIdManager.getInstance()
                        .init(activity, initRequest, new InitCallback(this, activity, randomSeed, connectListener, userListener));
                LogUtil.e("StartTask", "init()", "init end");

            } catch (Exception e)
            {
                // If building or sending the init request throws, it is only logged, and no
                // listener is called on this path.
                LogUtil.e("StartTask", "init()", "NameNotFoundException" + toString());
            }
        } else
        {
            LogUtil.e("StartTask", "init()", "init end");
            begSession2(activity, connectListener, userListener);
        }

    }

    /**
     * 会话请求
     */
    void begSession2(final Activity activity, final SessionCallback connectListener,
            final IAccountCallback userListener)
    {
        LogUtil.e("StartTask", "begSession()", "begSession start");
        // Each session gets a fresh random key. It is sent encrypted with the merchant id and key,
        // and every later encrypt call in this class uses it.
        OpenIdManager.getInstance()
                .setRANDOM_KEY(KeyGenerator.generate());
        BegSessionRequest req = new BegSessionRequest();
        req.setImei(DeviceUtils.getImei(activity));
        String merId = ConfigManager.getInstance()
                .getMerId();
        String merKey = ConfigManager.getInstance()
                .getMerKey();
        req.setEncryptedKey(DesProxy.encryptRandomKey(OpenIdManager.getInstance()
                .getRANDOM_KEY(), merId, merKey));

        BegSessionExtra extra = new BegSessionExtra();
        // Null counts as empty, so startStaticRegister yields session type 4 with the IMSI
        // encrypted (or "NOIMSI" when none is available). Any certificate, name or password
        // selects type 3 without an IMSI.
        if (TextUtils.isEmpty(certDc) && TextUtils.isEmpty(userName) && TextUtils.isEmpty(password))
        {
            req.setSessionType(4); //imsi类型
            LogUtil.e("begsession 无账户需传imsi");
            extra.setImsi(DesProxy.encrypt(TextUtils.isEmpty(DeviceUtils.getImsi(activity)) ? "NOIMSI"
                    : DeviceUtils.getImsi(activity), OpenIdManager.getInstance()
                    .getRANDOM_KEY()));
        } else
        {
            req.setSessionType(3);
            LogUtil.e("begsession 有账户不用传imsi");
        }
        extra.setPlatform("2");
        extra.setFlag("0");

        try
        {
            // apiVersion is set only when the package lookup does not throw.
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            String packageName = info.packageName;
            extra.setApiVersion("AndroidPlug_3.2.72");
        } catch (PackageManager.NameNotFoundException e)
        {
            LogUtil.e("StartTask", "begSession()", "NameNotFoundException = " + e.toString());
        }

        req.setExtra(extra);

        OpenIdManager.getInstance()
                .begSession(activity, req,
                        new BegSessionCallback(
        this, activity,
        connectListener, userListener)
        );
    }
    /**
     * 用户认证：证书登录、用户名密码登录或静默登录
     */
    void userAuth2(final Activity activity,
            final SessionCallback connectListener,
            final IAccountCallback userListener)
    {
        LogUtil.e("StartTask", "userAuth()", "userAuth start");

        AuthRequest authReq = new AuthRequest();
        // Modes 2 and 5 send the encrypted certificate as auth type 4. Mode 1 sends the name with
        // the encrypted password as type 3. Mode 6 sends userId as type 2. Other modes send the
        // request without setting an auth type.
        if (loginMode == 2 || loginMode == 5)
        {
            authReq.setAuthType(4);
            authReq.setAccount(DesProxy.encrypt(certDc,
                    OpenIdManager.getInstance()
                            .getRANDOM_KEY()));
            LogUtil.e("证书登陆userDc");
        } else if (loginMode == 1)
        {
            authReq.setAuthType(3);
            authReq.setAccount(userName);
            authReq.setPassword(DesProxy.encrypt(
                    password,
                    OpenIdManager.getInstance()
                            .getRANDOM_KEY()));
            LogUtil.e("用户名登陆userName: " + userName);
        } else if(loginMode == 6){
        	authReq.setAuthType(2);
        	authReq.setAccount(userId);
        	LogUtil.e("静默登陆 userId:"+userId);
        }

        OpenIdManager.getInstance()
                .userAuth(activity, authReq,
                        new UserAuthCallback(this,
                                activity,
                                connectListener,
                                userListener));

    }

    /**
     *  开始注册
     */
    void userRegister2(final Activity activity,
            final SessionCallback connectListener,
            final IAccountCallback userListener)
    {
        LogUtil.e("StartTask", "userRegisterByExampay()", "userRegister start");

        RegisterRequest regReq = new RegisterRequest();
        LogUtil.e("Exampay注册：" + regReq);
        regReq.initHeader();
        // Mode 3 sends register type 1 with the name and encrypted password, and mode 7 sends type
        // 0 with no user info. Any other mode reaching here, such as the silent path in
        // onBegSessionSuccess, leaves the type unset.
        if (loginMode == 3)
        {
            RegisterUserInfo userInfo = new RegisterUserInfo();
            userInfo.userName = userName;
            userInfo.password = DesProxy.encrypt(password, OpenIdManager.getInstance()
                    .getRANDOM_KEY());
            regReq.setUserInfo(userInfo);
            regReq.setRegisterType(1);
        }
        else if (loginMode == 7) {
            regReq.setRegisterType(0);
        }

        OpenIdManager.getInstance()
                .userRegister(
                        activity,
                        regReq,
                        new UserRegisterCallback(this, activity, connectListener, userListener));

    }

    /**
     * 静默注册并登录
     */
    void startStaticRegister(Activity activity , SessionCallback connectListener , IAccountCallback userListener){
    	LogUtil.e("静默注册, 登录");

    	// The credentials are nulled so begSession2 picks the IMSI session type and
    	// onBegSessionSuccess takes a silent branch.
    	loginMode = 7;
    	certDc = null;
    	userName = null;
    	password = null;

    	init2(activity, connectListener, userListener);
    }

    public void setAmount(Context context, AccountResponse accountResp) {
        if (accountResp != null) {
            AccountAmountBean amount = new AccountAmountBean(context);
            // A negative balance is not copied and keeps the bean's default. Every non-null
            // response appends one bean.
            if (accountResp.balance >= 0) {
                amount.setBlance(accountResp.balance);
            }
            amount.setIsActive(accountResp.isActive);
            amount.setLoginName(accountResp.loginName);
            accountAmountList.add(amount);
            Log.e("---", "登录界面账户余额：用户鉴权成功 是否激活 " + accountResp.isActive
                    + " 用户名 " + accountResp.loginName + " 金额 " + accountResp.balance);
        }
    }

    /**
     * Shows a non-cancellable progress dialog as soon as it is constructed, unless the activity is
     * finishing. A null activity creates no dialog. The dialog is dismissed when the session
     * result arrives.
     */
    public static class ProgessOnBegSessionListener implements SessionCallback
    {
        private ProgressDialog pd;
        private Activity activity;

        public ProgessOnBegSessionListener(Activity activity,String msg)
        {
            if (activity != null)
            {
                this.activity = activity;
                pd = new ProgressDialog(this.activity);
                pd.setCancelable(false);
                pd.setMessage(msg);
                if (!this.activity.isFinishing())
                {
                    pd.show();
                }
            }
        }

        public ProgessOnBegSessionListener(Activity activity,int resId)
        {
            if (activity != null)
            {
                this.activity = activity;
                pd = new ProgressDialog(this.activity);
                pd.setCancelable(false);
                pd.setMessage(activity.getString(resId));
                if (!this.activity.isFinishing())
                {
                    pd.show();
                }
            }
        }

        public void dismiss()
        {
            if (pd != null && pd.isShowing())
            {
                pd.dismiss();
            }
        }

        public void onAfterBegSession(int result, String message, String session)
        {
            // Skips dismissing when the activity is already finishing.
            if (!activity.isFinishing())
            {
                dismiss();
            }
        }

    }

    /**
     * Called with the result code, message and session after a session step; registerByPhone
     * passes 34950 with null message and session.
     */
    interface SessionCallback
    {
        void onAfterBegSession(int result, String message, String session);

    }

}
