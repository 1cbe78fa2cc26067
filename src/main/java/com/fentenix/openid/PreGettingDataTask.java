/*
 * Pre-reads payment data before a cashier opens. initPreGettingData checks the date, a stored
 * switch, the network type and the first saved account, then calls init; init either sends an
 * InitRequest or goes straight to begSession, and the session response reaches
 * onBegSessionSuccess, which picks silent registration, silent login or certificate login. Pricing
 * results are written to a "waresinfo" file, and an MD5 digest of that file is kept, encrypted by
 * key sequence, in the "encode_waresinfo" preferences; checkWaresInfo verifies that digest before
 * saveAllFee or showMainDialog trusts the file. The static pInitStatus and pPayStatus fields carry
 * progress between these steps and are polled by enterPayHubPGettingData and waitPricingFinish.
 * initPreGettingData must run first, because it sets the activity and the SpHelper fields the
 * other methods use.
 */
package com.fentenix.openid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.fentenix.codec.EncodeUtil;
import com.fentenix.mpay.ifmgr.IAccountCallback;
import com.fentenix.openid.http.OpenIdManager;
import com.fentenix.openid.utils.LogUtil;
import com.fentenix.pay.mobile.iapppaysecservice.PayManager;
import com.fentenix.pay.mobile.iapppaysecservice.activity.PayActivityState;
import com.fentenix.pay.mobile.iapppaysecservice.pay.PayExecutor;
import com.fentenix.pay.mobile.iapppaysecservice.ui.TipDialogBuilder;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ConfigManager;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DeviceUtils;
import com.fentenix.pay.mobile.iapppaysecservice.utils.KeyGenerator;
import com.fentenix.pay.mobile.iapppaysecservice.utils.KeySeqChecker;
import com.fentenix.pay.mobile.iapppaysecservice.utils.SpHelper;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;
import com.fentenix.pay.mobile.protocol.bean.BegSessionExtra;
import com.fentenix.pay.mobile.protocol.bean.PayType;
import com.fentenix.pay.mobile.protocol.bean.PriceItem;
import com.fentenix.pay.mobile.protocol.bean.ServiceItem;
import com.fentenix.pay.mobile.protocol.bean.WaresInfo;
import com.fentenix.pay.mobile.protocol.request.AuthRequest;
import com.fentenix.pay.mobile.protocol.request.BaseRequest;
import com.fentenix.pay.mobile.protocol.request.BegSessionRequest;
import com.fentenix.pay.mobile.protocol.request.ConfigRequest;
import com.fentenix.pay.mobile.protocol.request.EndSessionRequest;
import com.fentenix.pay.mobile.protocol.request.InitRequest;
import com.fentenix.pay.mobile.protocol.request.OrderRequest;
import com.fentenix.pay.mobile.protocol.request.PrePayRequest;
import com.fentenix.pay.mobile.protocol.request.PricingRequest;
import com.fentenix.pay.mobile.protocol.request.QueryRequest;
import com.fentenix.pay.mobile.protocol.request.RegisterRequest;
import com.fentenix.pay.mobile.protocol.request.SubmitRequest;
import com.fentenix.pay.mobile.protocol.response.PayResponse;
import com.fentenix.pay.mobile.protocol.response.SessionResponse;
import com.fentenix.pay.mobile.protocol.response.WaresParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预读任务
 *
 *         依次为初始化sdk，无密登录，拉取计费策略
 */
public class PreGettingDataTask {
    /**
     * Lazily created by getInstance; endSession sets it back to null, so the next getInstance call
     * builds a fresh object while the old one finishes ending its session.
     */
    private static PreGettingDataTask instance;
    /**
     * Static pre-read stage that outlives a reset of instance: initPreGettingData moves it from
     * STATUS_INIT to STATUS_READY_EXECUTE or STATUS_READY_FAIL, and enterPayHubPGettingData
     * branches on it.
     */
    public static PGettingDataInitStatus pInitStatus = PGettingDataInitStatus.STATUS_INIT;
    /**
     * Static pricing stage: reset to STATUS_PAY_INIT on each cashier entry, set to
     * STATUS_PAY_EXECUTE when the pre-read account still matches, and set to success or fail by
     * pricing; waitPricingFinish polls it.
     */
    public static PGettingDataPayStatus pPayStatus = PGettingDataPayStatus.STATUS_PAY_INIT;

    /**
     * Local configuration version chosen in onBegSessionSuccess and sent by getConfig, so
     * getConfig only has a meaningful value after a session has begun.
     */
    String cfgVersion;
    /**
     * Price version taken from the cached waresinfo file in getAllFee; it is 0 when the file is
     * empty, lacks the field or cannot be parsed.
     */
    int priceVersion;

    /**
     * Set only by initPreGettingData; init, begSession, pricing and getAllFee all read it, so they
     * need that call first.
     */
    Activity activity;

    /**
     * Credential of the first saved account; a non-empty value leads to certificate login
     * (authType 4), where it is DES-encrypted with the session random key.
     */
    String userDc = "";
    /**
     * Compared with the first saved account in enterPayHubPGettingData and used as the fee-cache
     * user key; it can be null or "", and TextUtils.isEmpty treats both the same.
     */
    String userName = "";
    String loginTicket = "";
    /**
     * Balance in memory, changed by handAccount and setAccount and copied into PayActivityState by
     * showMainDialog.
     */
    public int balance = 0;//余额
    /**
     * Token from the session response; with no account data, a non-empty token selects silent
     * login and an empty one selects silent registration.
     */
    String tokenId = "";

    // 初始化session状态
    boolean sessionOpen = false;

    /**
     * Local login mode: 4 for certificate login, 5 for silent login, 6 for silent registration;
     * any other value sends an AuthRequest with neither type nor credential set.
     */
    int authType = 0;

    /**
     * Never null once initPreGettingData has run, because a null result from
     * PayActivityState.getAcid is replaced by "".
     */
    public String acid = "";

    /**
     * Built once for the activity current at the first cashier entry and then reused; payClear
     * drops it so the next entry builds one for the new activity.
     */
    ProgressDialog progressDialog;

    PayActivityState activityState;

    /**
     * Date string compared with today; while the two are equal, initPreGettingData skips the
     * pre-read. Failure paths in enterPayHubPGettingData set it to null so the next attempt runs
     * again.
     */
    String cachedDate = null;
    String today = null;

    /**
     * Most recent pre-pay worker; startPrePay tries to stop it before starting a new one.
     */
    private Thread prePayThread;

    /**
     * Preference keys in "encode_waresinfo": the key sequence used for encryption and the
     * lower-cased ciphertext of the waresinfo digest.
     */
    public static final String WARESINFO_KEYSEQ = "waresinfo_keyseq";
    public static final String WARESINFO_ENCVALUE = "waresinfo_encvalue";

    public SpHelper mWaresInfoHelper, mTmpHelper;

    SpHelper spHelper, feeHelper;

    /**
     * Takes the activity state current at construction; initPreGettingData and
     * enterPayHubPGettingData replace it later.
     */
    private PreGettingDataTask() {
        activityState = PayManager.getInstance().getActivityState();

    }

    /**
     * 更新内存中用户余额数据
     */
    public static void handAccount(int amount) {
        // Adds a signed amount to the singleton's balance, for example 500 plus -200 leaves 300;
        // the log shows the value before the change.
        Log.e("yyy", "hamount " + PreGettingDataTask.getInstance().balance);
        PreGettingDataTask.getInstance().balance += amount;
    }

    /**
     * 设置账户余额
     */
    public static void setAccount(int amount) {
        // Overwrites the balance instead of adjusting it, unlike handAccount.
        PreGettingDataTask.getInstance().balance = amount;
        Log.e("yyy", " amount " + PreGettingDataTask.getInstance().balance);
    }

    /**
     * 设置帐户用户名
     */
    public static void setUserName(String userName) {
        // Writes to the singleton, creating it if needed, not to a particular instance.
        PreGettingDataTask.getInstance().userName = userName;
    }

    /**
     * Synchronized so that two threads calling it at once cannot each build an instance.
     */
    public synchronized static PreGettingDataTask getInstance() {
        if (instance == null)
            instance = new PreGettingDataTask();
        return instance;
    }

    /**
     * 初始化mpay sdk
     * @param listener 触发完成通知
     * @param onlyCert 仅验证证书，否则登陆预读
     */
    final void init(final IAccountCallback listener, boolean onlyCert) {
        // When the stored key sequence is not legal, device, key-sequence and certificate data are
        // sent in an InitRequest, and InitRspHandler gets certInfo, onlyCert and the listener so
        // it can continue the chain. Otherwise onlyCert either reports success at once or opens a
        // session.
        LogUtil.e("StartTask", "init()", "init start");
        boolean isLegal = KeySeqChecker.isKeySeqLegal();
        LogUtil.e("StartTask", "init()", "key seq is lelagal = " + isLegal);
        LogUtil.e("init start key seq is lelagal = " + isLegal);
        if (!isLegal) {
            // The current key sequence plus the high and low bounds from DesProxy are sent so the
            // server can check or renew the local key state.
            int seq = DesProxy.getKeySeq();
            String guid = DeviceUtils.getTerminalId(activity);
            DesProxy.KeySeqInfo keySeqRsp = DesProxy.getKeySeqInfo();
            int eSeq = keySeqRsp.getHighSeq();
            int mSeq = keySeqRsp.getLowSeq();
            DesProxy.CertInfo certInfo = DesProxy.getCertInfo();
            String cVal = certInfo.getCertValue();
            String exp = certInfo.getExpire();
            try {
                InitRequest request = new InitRequest(
                        guid,
                        seq,
                        eSeq,
                        mSeq,
                        cVal,
                        exp,
                        "AndroidPlug_3.2.72");
                OpenIdManager.getInstance().init(activity, request, new InitRspHandler(this, certInfo, onlyCert, listener));
            } catch (Exception e) {
                LogUtil.e(e.toString());
            }
        } else {//密钥时序正常
            if (onlyCert) {//仅验证证书，不做无密登陆
                // 34950 is the same code enterPayHubPGettingData passes when the pre-read result
                // can be used.
                listener.onCallBack(34950, null);
            } else {//无密登陆
                begSession(listener);
            }

        }
    }

    void begSession(final IAccountCallback callback) {
        LogUtil.e("StartTask", "begSession()", "begSession start");
        // A new random key for each session; later steps encrypt the IMSI and credentials and
        // decrypt pricing keys with it, so begSession must come before them.
        OpenIdManager.getInstance().setRANDOM_KEY(KeyGenerator.generateKey());

        BegSessionRequest request = new BegSessionRequest();
        request.setTerminalId(DeviceUtils.getTerminalId(activity));

        String ukey = ConfigManager.getInstance().getUKey();
        String kVal = ConfigManager.getInstance().getKVal();
        // The random key is wrapped with the ukey and kVal from ConfigManager, so ConfigManager
        // must be initialised first, as initPreGettingData does.
        request.setEncryptedKey(DesProxy.encryptRandomKey(OpenIdManager.getInstance().getRANDOM_KEY(),ukey, kVal));

        BegSessionExtra extra = new BegSessionExtra();

        // With no account data the session is type 4 and carries the encrypted IMSI, or an
        // encrypted placeholder when the IMSI is empty; with any account field set it is type 3
        // and sends no IMSI.
        if (TextUtils.isEmpty(userDc) && TextUtils.isEmpty(userName) && TextUtils.isEmpty(loginTicket)) {
            //如果无帐户
            LogUtil.e("begsession 无账户需传imsi");
            if(TextUtils.isEmpty(DeviceUtils.getImsi(activity))) {
                extra.setImsi(DesProxy.desEncrypt("NOIMSI", OpenIdManager.getInstance().getRANDOM_KEY()));//没有imsi，设置NOIMSI字符串加密上传
            }else {
                extra.setImsi(DesProxy.desEncrypt(DeviceUtils.getImsi(activity), OpenIdManager.getInstance().getRANDOM_KEY()));//传imsi
            }
            request.setSessionType(4);
        } else {
            LogUtil.e("begsession 有账户不用传imsi");
            request.setSessionType(3);
        }
        extra.setUserType("2");
        extra.setRemoteLogin("0");
        extra.setSdkVersion("AndroidPlug_3.2.72");

        request.setExtra(extra);
        OpenIdManager.getInstance().begSession(activity, request,
                new BegSessionRspHandler(this, callback));
    }

    /**
     * 会话建立后，检查本地计费策略与配置版本，再静默注册或登录
     */
    void onBegSessionSuccess(SessionResponse response, IAccountCallback callback) {
        // Runs after a session opens: resets the fee cache when its marker is missing, starts a
        // background config update when versions differ, then sends a register or auth request.
        // Note that the manager's token id is set from the response's user id, and
        // freshJsonPackage later copies that value into requests.
        tokenId = response.getTokenId();
        String userId = response.getUserId();
        OpenIdManager.getInstance().setTOKEN_ID(userId);
        LogUtil.e("建立会话成功  userid " + userId);
        // The fee cache counts as unchanged only while "pay_feefile" holds the marker entry; when
        // it is missing the cache is cleared and the marker and the current user key ("nul" when
        // userName is empty) are written back.
        boolean feeChanged = !"local_cache_flag".equals(feeHelper.load("local_cache_flag", ""));
        LogUtil.e("检查本地计费策略是否发生变化  " + feeChanged);
        if (feeChanged) {
            LogUtil.e("清空本地计费策略 ");
            feeHelper.clear();
            LogUtil.e("检查本地计费策略");
            String userKey = userName;
            if (TextUtils.isEmpty(userKey)) {
                userKey = "nul";
            }
            LogUtil.e("本地计费策略用户key: " + userKey);
            String userValue = feeHelper.load(userKey, "");
            LogUtil.e("本地计费策略用户value: " + userValue);
            if (!userKey.equals(userValue)) {
                LogUtil.e("用户已经换了, 清空");
                feeHelper.clear();
                feeHelper.save("local_cache_flag", "local_cache_flag");
                feeHelper.save(userKey, userKey);
                LogUtil.e("复位标志位,复位用户");
            }
        }
        String serverCfgVersion = response.getCfgVersion();
        String localCfgVersion = "1.0";
        try {
            localCfgVersion = spHelper.getString("CfgVersion", "1.0");
        } catch (Exception e) {
            // 读取失败时沿用默认版本
        }
        // A null stored version becomes "0.0", which differs from any non-empty server version and
        // so triggers the update.
        cfgVersion = localCfgVersion == null ? "0.0" : localCfgVersion;
        // 配置版本变化时后台更新配置
        if (!cfgVersion.equals(serverCfgVersion) && !TextUtils.isEmpty(serverCfgVersion)) {
            new ConfigUpdateThread(this, response).start();
        }
        // No account data and no token: silent registration with register type 0.
        if (TextUtils.isEmpty(userDc) && TextUtils.isEmpty(userName) && TextUtils.isEmpty(loginTicket)
                && TextUtils.isEmpty(tokenId)) {
            LogUtil.e("静默注册 ");
            authType = 6;
            LogUtil.e("StartTask", "userRegisterByFenteNix()", "userRegister start");
            RegisterRequest request = new RegisterRequest();
            request.setDefaults();
            if (authType == 6) {
                request.setRegisterType(0);
            }
            OpenIdManager.getInstance().userRegister(activity, request, new UserRegisterRspHandler(this, callback));
        } else {
            // An existing token without account data switches to silent login; when account fields
            // are set, authType keeps the value set by startPreGettingData.
            if (TextUtils.isEmpty(userDc) && TextUtils.isEmpty(userName) && TextUtils.isEmpty(loginTicket)
                    && !TextUtils.isEmpty(tokenId)) {
                LogUtil.e("静默登录");
                authType = 5;
            }
            LogUtil.e("用户登录     两种登录方式");
            LogUtil.e("StartTask", "userAuth()", "userAuth start");
            AuthRequest request = new AuthRequest();
            // Local mode 4 goes out as auth type 4 with the encrypted credential; local mode 5
            // goes out as type 2 with the plain token.
            if (authType == 4) {
                request.setAuthType(4);
                request.setCredential(DesProxy.desEncrypt(userDc, OpenIdManager.getInstance().getRANDOM_KEY()));
                LogUtil.e("证书登陆 ");
            } else if (authType == 5) {
                request.setAuthType(2);
                request.setCredential(tokenId);
                LogUtil.e("静默登陆 ");
            }
            OpenIdManager.getInstance().userAuth(activity, request, new UserAuthRspHandler(this, callback));
        }
    }

    /**
     * Sends cfgVersion, which is only set in onBegSessionSuccess, so this belongs after the
     * session step.
     */
    void getConfig(IAccountCallback callback) {
        LogUtil.e("StartTask", "getConfig()", "getConfig start");
        ConfigRequest request = new ConfigRequest();
        request.setCfgVersion(cfgVersion);
        OpenIdManager.getInstance().getConfig(activity, request, new GetConfigRspHandler(this, callback));
    }

    /**
     * 有证书的最近账户走证书登录，否则静默注册或登录
     */
    void startPreGettingData(IAccountCallback callback) {
        // Only the first entry of the account list is used: with a credential it goes to
        // certificate login; otherwise the account fields are cleared and silent registration or
        // login follows; with no list it uses the no-account callback.
        IpayAccountApi.getInstance();
        ArrayList<AccountBean> datas = IpayAccountApi.getAccountList(activityState.activity);
        if (datas != null && datas.size() > 0) {
            userDc = datas.get(0).getUserDc();
            userName = datas.get(0).getusername();
            if (!TextUtils.isEmpty(userDc)) {
                LogUtil.e("自动登录");
                AutoLoginCallback listener = new AutoLoginCallback(this, callback);
                authType = 4;
                init(listener, false);
            } else {
                LogUtil.e("预读 静默注册, 静默登录");
                clearAccountAndInit(new SilentLoginCallback(this, callback));
            }
        } else {
            clearAccountAndInit(new NoAccountLoginCallback(this, callback));
        }
    }

    /**
     * Sets the three account fields to null so begSession and onBegSessionSuccess see "no account"
     * and choose session type 4 and silent login or registration.
     */
    private void clearAccountAndInit(IAccountCallback listener) {
        this.userDc = null;
        this.userName = null;
        this.loginTicket = null;
        init(listener, false);
    }

    /**
     * Acts only while sessionOpen is true and clears it first, so repeated calls send a single
     * EndSessionRequest; clearing instance makes getInstance create a new object afterwards.
     */
    final void endSession() {
        LogUtil.e("StartTask", "endSession()", "endSession...");
        if (sessionOpen) {
            sessionOpen = false;
            instance = null;
            EndSessionRequest request = new EndSessionRequest();
            OpenIdManager.getInstance().endSession(activity, request,
                    new EndSessionRspHandler(this));
        }
    }

    /**
     * Decides whether to pre-read and, if so, starts init in certificate-only mode. The gates run
     * in order: same-day cache, stored switch, network type, and the first account's credential;
     * failing any one of them sets STATUS_READY_FAIL.
     */
    public void initPreGettingData(final String apWaresInfo, final Activity _activity) {
        this.activity = _activity;
        this.activityState = PayManager.getInstance().getActivityState();
        spHelper = new SpHelper(_activity);
        feeHelper = new SpHelper(_activity, "pay_feefile");
        mWaresInfoHelper = new SpHelper(_activity, "encode_waresinfo");

        // An earlier success is kept for the rest of the same day; on a new day the status goes
        // back to STATUS_INIT and the checks run again.
        if (pInitStatus == PGettingDataInitStatus.STATUS_READY_SUCCESS) {
            today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            LogUtil.e("更新预读 判断时间  当前时间:" + today + " 缓存:" + cachedDate);
            if (today.equalsIgnoreCase(cachedDate)) {
                LogUtil.e("不更新预读");
                return;
            }
            pInitStatus = PGettingDataInitStatus.STATUS_INIT;
            LogUtil.e("更新预读, 修改状态");
        }
        // Account fields are cleared before the checks so a failed run leaves no stale account
        // behind.
        this.userDc = null;
        this.userName = null;
        today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        boolean pre = true;
        LogUtil.e("判断时间  当前时间:" + today + " 缓存:" + cachedDate);
        // Case-insensitive comparison of "yyyy-MM-dd" strings; a null cachedDate never matches, so
        // the pre-read can continue.
        if (today.equalsIgnoreCase(cachedDate)) {
            pre = false;
            LogUtil.e("时间问题, 不执行预读");
        }
        if (pre) {
            // A missing switch counts as "true"; any other stored value turns the pre-read off.
            String preReadSwitch = spHelper.getString("prereading_switch", "true");
            LogUtil.e("判断开关 :" + preReadSwitch);
            if (!"true".equalsIgnoreCase(preReadSwitch)) {
                pre = false;
                LogUtil.e("开关问题, 不执行预读");
            }
        }
        if (pre) {
            String network = DeviceUtils.getNetworkType(_activity);
            LogUtil.e("判断网络 :" + network);
            // Continues only when the reported network type equals "2g", ignoring case; every
            // other value stops the pre-read.
            if (!"2g".equalsIgnoreCase(network)) {
                pre = false;
                LogUtil.e("网络问题, 不执行预读");
            }
        }
        if (pre) {
            IpayAccountApi.getInstance();
            ArrayList<AccountBean> datas = IpayAccountApi.getAccountList(_activity);
            LogUtil.e("判断账户");
            // An empty or null account list lets the pre-read go on with no account; a first
            // account with an empty credential stops it.
            if (datas != null && datas.size() > 0) {
                LogUtil.e("账户个数" + datas.size());
                userDc = datas.get(0).getUserDc();
                if (TextUtils.isEmpty(userDc)) {
                    pre = false;
                    LogUtil.e("最近账号证书没空, 不执行为");
                } else {
                    userName = datas.get(0).getusername();
                    LogUtil.e("有效账户" + userName);
                }

            }
        }

        // Marks the pre-read as executing, clears login state, reloads configuration and the acid,
        // then calls init with onlyCert true, so PreReadInitCallback receives the result.
        if (pre) {
            //预读状态改为准备执行
            pInitStatus = PGettingDataInitStatus.STATUS_READY_EXECUTE;
            LogUtil.e("执行预读当前init状态 " + pInitStatus);
            activityState.logined = false;
            activityState.loginName = "";
            activityState.balance = 0;
            ConfigManager.getInstance().clear();//清空Config信息

            ConfigManager.getInstance().init(_activity);
            acid = PayActivityState.getAcid(_activity);
            if (acid == null) {
                acid = "";
            }
            PayManager.getInstance().setAcid(acid);

            init(new PreReadInitCallback(this, apWaresInfo), true);
        }
        // Every gate failure ends here, and enterPayHubPGettingData treats STATUS_READY_FAIL as
        // "pre-read not usable".
        if (!pre) {
            pInitStatus = PGettingDataInitStatus.STATUS_READY_FAIL;
        }
    }


    /**
     * Converts PayType entries to JSON, leaving out fields that are -1 or empty; for example
     * payAccount 3 with amount -1 gives {"PayAccount":3}. A null entry becomes an empty object,
     * and any exception stops the loop, so the array keeps only the entries written so far.
     */
    private static JSONArray payTypesToJson(ArrayList payTypes) {

        JSONArray array = new JSONArray();

        if (payTypes == null || payTypes.isEmpty()){
            return array;
        }

        for (int i = 0; i < payTypes.size(); i++) {
            try {
                PayType p = (PayType) payTypes.get(i);
                JSONObject json = new JSONObject();
                if (p != null) {
                    if (p.payAccount != -1) {
                        json.put("PayAccount", p.payAccount);
                    }
                    if (!TextUtils.isEmpty(p.payAccountDesc)) {
                        json.put("PayAccountDesc", p.payAccountDesc);
                    }
                    if (p.amount != -1) {
                        json.put("Amount", p.amount);
                    }
                    if (p.discount != -1) {
                        json.put("Discount", p.discount);
                    }
                    if (p.ifSplit != -1) {
                        json.put("IfSplit", p.ifSplit);
                    }
                    if (p.ifPrimary != -1) {
                        json.put("IfPrimary", p.ifPrimary);
                    }
                    if (!TextUtils.isEmpty(p.payAccountInfo)) {
                        json.put("PayAccountInfo", p.payAccountInfo);
                    }
                }
                // Writing at index i keeps each JSON entry in the same position as its source
                // entry.
                array.put(i, json);
            } catch (Exception e) {
                break;
            }
        }
        return array;

    }


    /**
     * 保存所有支付方式信息到本地
     */
    public void saveAllFee(ArrayList payType, Activity activity) {

        // Rewrites the PaytypeList and PaytypeNum of the first Waresinfo entry in the cached file,
        // but only when the file is non-empty and its MD5 matches the stored digest. The file is
        // read through the activity parameter and written through the activity field.
        if (payType == null || payType.isEmpty()){
            LogUtil.e("paytype schema");
            return;
        }
        String temp = DeviceUtils.readFile(activity, "waresinfo");
        if (!TextUtils.isEmpty(temp) && checkWaresInfo(DesProxy.md5(temp))) {
            String jsonPackage = EncodeUtil.decodeWithCharset(temp, "UTF-8");
            try {
                JSONObject mainJson = new JSONObject(jsonPackage);
                if (mainJson.has("Waresinfo")) {
                    JSONArray waresinfo = mainJson.getJSONArray("Waresinfo");
                    JSONObject itemJson = waresinfo.getJSONObject(0);
                    ArrayList tmpType = new ArrayList();
                    for (int i = 0; i < payType.size(); i++) {
                        PayType p = (PayType) payType.get(i);

                        // Only account type 15 with non-null info is copied, with the info
                        // encrypted under the fixed key literal that showMainDialog decrypts with;
                        // the source PayType is left unchanged. Other entries are added as they
                        // are.
                        if (p.getAccountType() == 15 && (p.payAccountInfo != null)) {
                            String userToken = DesProxy.desEncrypt(((PayType) payType
                                    .get(i)).payAccountInfo, "abcdefghijklmnopqrstuvwx");
                            PayType record = new PayType();
                            record.productContainer = p.productContainer;
                            record.amount = p.amount;
                            record.discount = p.discount;
                            record.ifPrimary = p.ifPrimary;
                            record.ifSplit = p.ifSplit;
                            record.payAccount = p.payAccount;
                            record.payAccountDesc = p.payAccountDesc;
                            record.payAccountInfo = userToken;
                            tmpType.add(record);
                        } else {
                            tmpType.add(p);
                        }
                    }

                    itemJson.put("PaytypeList", payTypesToJson(tmpType));
                    itemJson.put("PaytypeNum", tmpType.size());
                    waresinfo.put(0, itemJson);
                    mainJson.put("Waresinfo", waresinfo);
                    String main = EncodeUtil.encode(mainJson.toString(), "UTF-8");
                    // Line breaks are removed before writing, so the digest below is taken over
                    // exactly the text stored in the file.
                    String newtemp = main.replace("\r\n", "");
                    DeviceUtils.writeFile(newtemp, "waresinfo", this.activity);
                    // cacheWaresInfo clears the stored digest first, so if it fails checkWaresInfo
                    // will reject this file later.
                    if (!cacheWaresInfo(DesProxy.md5(newtemp))) {
                        LogUtil.e("预读payty替换保存失败");
                    }
                    LogUtil.e("预读payty替换保存成功");
                }
            } catch (Exception e) {
                LogUtil.e("预读payty替换保存失败, e = " + e.toString());
            }
        }
    }


    /**
     * 收银台进入时刷新状态
     *
     * @param listener 接收预读完成通知
     */
    public void enterPayHubPGettingData(IAccountCallback listener, PayActivityState activityState) {
        // Called when the cashier opens. STATUS_INIT answers 2183 at once without a dialog;
        // otherwise a progress dialog is shown and the result depends on the pre-read stage:
        // success with the same account answers 34950, while a changed account, failure or timeout
        // answers 2183.
        this.activityState = activityState;
        pPayStatus = PGettingDataPayStatus.STATUS_PAY_INIT;

        if (PGettingDataInitStatus.STATUS_INIT == pInitStatus) {//预读没执行
            LogUtil.e("不做预读");

            listener.onCallBack(2183, null);
            cachedDate = null;
        } else {
            LogUtil.e("进入收银台预读状态 " + pInitStatus);

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activityState.activity);
                progressDialog.setMessage("正在连接支付中心，请稍候...");
                progressDialog.setCancelable(false);
            }
            progressDialog.show();


            if (pInitStatus == PGettingDataInitStatus.STATUS_READY_SUCCESS) {//预读成功
                LogUtil.e("预读成功了");
                //看账户是否一致
                IpayAccountApi.getInstance();

                ArrayList<AccountBean> datas = IpayAccountApi.getAccountList(activityState.activity);
                boolean isSameAccount = false;
                // The account counts as unchanged when the first account's name is null or equals
                // userName ignoring case (for example "abc" and "ABC"); with no saved accounts it
                // counts as unchanged only when userName is empty.
                if (datas != null && datas.size() > 0) {
                    LogUtil.e("有账户");
                    String lastUserName = datas.get(0).getusername();
                    LogUtil.e("最近账户 "+ lastUserName);
                    if(lastUserName == null || lastUserName.equalsIgnoreCase(userName)){
                        isSameAccount = true;
                    }
                } else if (TextUtils.isEmpty(userName)) {
                    isSameAccount = true;//都没有账户
                } else {
                    LogUtil.e("没账户");
                }
                LogUtil.e("是相同用户么 "
                        + isSameAccount + " loginName " + userName + " 账户数量 "
                        + (datas == null ? 0 : datas.size()));

                if (isSameAccount) {
                    // Resets the polling budget and marks pricing as running, so waitPricingFinish
                    // will wait for the pricing result.
                    retryCount = 10;
                    pPayStatus = PGettingDataPayStatus.STATUS_PAY_EXECUTE;
                    progressDialog.dismiss();
                    listener.onCallBack(34950, null);
                } else {
                    progressDialog.dismiss();
                    LogUtil.e("用户已经变了");
                    // feeHelper is null when initPreGettingData never ran on this instance, so it
                    // is created here before clearing.
                    if (feeHelper == null) {
                        feeHelper = new SpHelper(activity, "pay_feefile");
                    }
                    feeHelper.clear();
                    feeHelper.save("local_cache_flag", "local_cache_flag");
                    LogUtil.e("清空本地计费策略");

                    listener.onCallBack(2183, null);
                }
            } else if (pInitStatus == PGettingDataInitStatus.STATUS_READY_EXECUTE) {//预读执行状态
                LogUtil.e("预读正在执行中");
                // Each call made while the pre-read is running uses up one retry; with a budget of
                // 10, the eleventh such call since the last reset falls below zero and fails the
                // pre-read.
                retryCount--;
                if(retryCount < 0) {
                    LogUtil.e("预读超时");
                    retryCount = 10;
                    pInitStatus = PGettingDataInitStatus.STATUS_READY_FAIL;
                    cachedDate = null;
                    progressDialog.dismiss();
                    listener.onCallBack(2183, null);
                    return;
                }

                // Posts the listener on message 1 with a 3000 ms delay; the dialog stays visible
                // while waiting.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = listener;
                handler.sendMessageDelayed(msg, 3000);
                LogUtil.e("延迟三秒发送");
            } else {
                LogUtil.e("预读是失败的");
                pInitStatus = PGettingDataInitStatus.STATUS_READY_FAIL;
                cachedDate = null;
                progressDialog.dismiss();
                listener.onCallBack(2183, null);
            }
        }
    }


    private int retryCount = 10;

    /**
     * Created together with the instance and given this object, so delayed messages refer to it.
     */
    private Handler handler = new PreGettingDataHandler(this);

    public void payClear() {
        progressDialog = null;
    }

    /**
     * Sends a pre-pay pricing request built from the PayActivityState singleton, with the IMSI, or
     * else the device id, encrypted under the session random key. It then stores the decrypted
     * response keys, caches the pay types and sets pPayStatus, which releases waitPricingFinish.
     */
    public void pricing(PayActivityState activityState) {
        mTmpHelper = new SpHelper(activity, "pay_tmpkeyfile");
        PrePayRequest waresinfo = new PrePayRequest();
        waresinfo.setAppId(PayActivityState.getInstance().appId);
        waresinfo.setWaresId(PayActivityState.getInstance().waresId);
        waresinfo.setQuantity(PayActivityState.getInstance().quantity);
        waresinfo.setPrice(PayActivityState.getInstance().price);
        waresinfo.setExOrderNo(PayActivityState.getInstance().exOrderNo);
        waresinfo.setPrivateInfo(PayActivityState.getInstance().privateInfo);
        waresinfo.setPayMode(PayActivityState.getInstance().payMode);
        waresinfo.setChannelId(PayActivityState.getInstance().channelId);
        if(!TextUtils.isEmpty(PayActivityState.getInstance().notifyUrl)){
            waresinfo.setNotifyUrl(PayActivityState.getInstance().notifyUrl);
        }
        if(!TextUtils.isEmpty(PayActivityState.getInstance().extInfo)){
            waresinfo.setExtInfo(PayActivityState.getInstance().extInfo);
        }
        if (!TextUtils.isEmpty(DeviceUtils.getImsi(activity))) { //有imsi传加密的imsi，否则传加密的设备号
            waresinfo.setEncryptedImsi(DesProxy.desEncrypt(DeviceUtils.getImsi(activity), OpenIdManager.getInstance().getRANDOM_KEY()));
        } else if(!TextUtils.isEmpty(DeviceUtils.getDeviceId(activity))) {
            waresinfo.setEncryptedImsi(DesProxy.desEncrypt(DeviceUtils.getDeviceId(activity), OpenIdManager.getInstance().getRANDOM_KEY()));
        }
        PayExecutor.getInstance();

        PayResponse rsp = PayExecutor.requestPricing(activity, waresinfo);
        // A null response only sets the fail status; the tip dialog below appears only when a
        // response arrived.
        if (rsp == null) {
            pPayStatus = PGettingDataPayStatus.STATUS_PAY_FAIL;
        } else {
            if (rsp.getRetCode() == 0) {
                String respKey = rsp.getAppRespKey();
                String modKey = rsp.getAppModKey();
                // Response keys arrive encrypted with the session random key and are stored in
                // plain form in "pay_tmpkeyfile".
                if (!TextUtils.isEmpty(respKey)) {
                    respKey = DesProxy.desDecrypt(respKey, OpenIdManager.getInstance()
                            .getRANDOM_KEY());
                    mTmpHelper.save("AppRespKey", respKey);
                }
                if (!TextUtils.isEmpty(modKey)) {
                    modKey = DesProxy.desDecrypt(modKey, OpenIdManager.getInstance()
                            .getRANDOM_KEY());
                    mTmpHelper.save("AppModKey", modKey);
                }
                PayActivityState.getInstance().payResponse.payParams = rsp.payParams;
                PayActivityState.getInstance().payResponse.transId = rsp.transId;
                ArrayList payTypes = rsp.getPayTypes();
                Iterator iterator = payTypes.iterator();

                // Only the first type-15 entry is decrypted, or set to "" when null, and the loop
                // then stops; setPayTypes runs once for each entry before it.
                while (iterator.hasNext()) {
                    PayType p = (PayType) iterator.next();
                    if (p.getAccountType() == 15) {
                        if (p.payAccountInfo != null) {
                            String userToken = p.payAccountInfo;
                            userToken = DesProxy.desDecrypt(userToken, OpenIdManager.getInstance()
                                    .getRANDOM_KEY());
                            p.payAccountInfo = userToken;
                        } else {
                            p.payAccountInfo = "";
                        }
                        break;
                    }
                    rsp.setPayTypes(payTypes);
                }

                // saveAllFee receives the decrypted info and encrypts it again under the fixed key
                // before writing the file.
                saveAllFee(payTypes,activityState.activity);
                pPayStatus = PGettingDataPayStatus.STATUS_PAY_SUCCESS;
            } else {
                pPayStatus = PGettingDataPayStatus.STATUS_PAY_FAIL;
            }
            if (pPayStatus != PGettingDataPayStatus.STATUS_PAY_SUCCESS) {
                TipDialogBuilder builder = new TipDialogBuilder(activityState.activity);
                builder.setMessage("系统忙,请稍后再试.")
                        .setSingleButton()
                        .setOnConfirmListener(new PricingFailListener(this, activityState)).show();
            }
        }
    }


    /**
     * Stores an encrypted copy of a waresinfo digest. The helper is cleared first, so any failure
     * leaves no digest. It refuses when the request sequence lies strictly between the low and
     * high bounds, for example low 2 and high 8 reject 5 but accept 8 or 1, and it also refuses
     * when reading the bounds throws or encryption returns an empty string.
     */
    boolean cacheWaresInfo(String waresInfo) {
        mWaresInfoHelper.clear();
        int requestSeq = DesProxy.getRequestSeq();
        int lastHighSeq = 0;
        int lastLowSeq = 0;
        try {
            DesProxy.KeySeqInfo keySeqRsp = DesProxy.getKeySeqInfo();
            lastHighSeq = keySeqRsp.getHighSeq();
            lastLowSeq = keySeqRsp.getLowSeq();
            if (requestSeq < lastHighSeq && requestSeq > lastLowSeq) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        String desKey = DesProxy.encryptBySeq(waresInfo, requestSeq);
        if (!StringUtils.isEmpty(desKey)) {
            mWaresInfoHelper.putInt(WARESINFO_KEYSEQ, requestSeq);
            mWaresInfoHelper.putString(WARESINFO_ENCVALUE, desKey.toLowerCase());
            return true;
        }
        return false;
    }

    /**
     * True only when a sequence was stored, decryption with it gives a non-empty string, and that
     * string equals the given digest ignoring case; -1 means nothing was stored.
     */
    private boolean checkWaresInfo(String waresinfo) {
        int userToken = mWaresInfoHelper.getInt(WARESINFO_KEYSEQ, -1);
        String warinfoStr = mWaresInfoHelper.getString(WARESINFO_ENCVALUE, "");
        if (userToken == -1) {
            return false;
        }

        String decryptStr = DesProxy.decryptBySeq(warinfoStr, userToken);
        if (StringUtils.isEmpty(decryptStr)) {
            return false;
        }
        if (decryptStr.equalsIgnoreCase(waresinfo)) {
            return true;
        }

        return false;
    }

    /**
     * Any exception from stopping the old thread is only logged, and a new PrePayThread is started
     * regardless.
     */
    public void startPrePay() {
        if (prePayThread != null) {
            try {
                prePayThread.stop();
            } catch (Exception e) {
                LogUtil.e(e.toString());
            }
        }
        prePayThread = new PrePayThread(this);
        prePayThread.start();
    }

    /**
     * Blocks only while pricing is running: it sleeps in 1 s steps for up to 20 counted steps,
     * then returns true after a 100 ms pause on success and false on any other status or when the
     * steps run out. An interrupted sleep does not count as a step, and any status other than
     * running at entry returns true at once.
     */
    public boolean waitPricingFinish() {
        if (pPayStatus == PGettingDataPayStatus.STATUS_PAY_EXECUTE) {
            for (int t = 0; t < 20; ) {
                if (pPayStatus == PGettingDataPayStatus.STATUS_PAY_EXECUTE) {
                    try {
                        Thread.sleep(1000);
                        t++;
                    } catch (InterruptedException e) {
                        continue;
                    }
                    continue;
                }
                // 延时100毫秒
                if (pPayStatus == PGettingDataPayStatus.STATUS_PAY_SUCCESS) {
                    try {
                        Thread.sleep(100);
                        return true;
                    } catch (InterruptedException e) {
                        return true;
                    }
                } else
                    return false;
            }
            return false;
        }
        return true;
    }

    public String GetUserName() {
        return userName;
    }

    /**
     * Rebuilds the cashier state from the cached waresinfo file and returns whether the main UI
     * was prepared. Any failure returns false, including a failed digest check, a parse error, a
     * missing service, a contract strategy or any exception, which the outer catch turns into
     * false.
     */
    public boolean showMainDialog(int type, Activity context) {
        try {
            ArrayList allfee = null;
            LogUtil.e(" init mainUI");

            String  waresSource = DeviceUtils.readFile(context, "waresinfo");//预读保存的计费策略
            if (!TextUtils.isEmpty(waresSource)) {
                if (checkWaresInfo(DesProxy.md5(waresSource))) {
                    // When the JSON lacks "Waresinfo", allfee stays null, and the get(0) below
                    // throws into the outer catch.
                    String jsonPackage = EncodeUtil.decode(waresSource);
                    try {
                        JSONObject mainJson = new JSONObject(jsonPackage);
                        if (mainJson.has("Waresinfo")) {
                            JSONArray waresinfoArry = mainJson.getJSONArray("Waresinfo");
                            // 解析商品信息
                            WaresParser waresParser = new WaresParser();
                            allfee = waresParser.parseWaresInfo(waresinfoArry);
                        }
                    } catch (Exception e) {
                        LogUtil.e("商品信息抛出异常读取失败, e = " + e.toString());
                        return false;
                    }

                    WaresInfo waresInfo = (WaresInfo) allfee.get(0);
                    PayActivityState activityState = PayActivityState.getInstance();
                    // The singleton is reset and payResponse is recreated if null before the first
                    // wares item fills it.
                    activityState.reset();
                    if (activityState.payResponse == null) {
                        activityState.payResponse = new PayResponse();
                    }
                    activityState.payResponse.setWaresId(waresInfo.waresId);
                    activityState.payResponse.setWaresName(waresInfo.waresName);
                    activityState.payResponse.setAppId(waresInfo.appId);
                    activityState.payResponse.setAppName(waresInfo.appName);
                    activityState.payResponse.setFeeType(waresInfo.feeType);
                    activityState.payResponse.setWaresDesc(waresInfo.waresDesc);
                    ArrayList<PayType> payTypes = waresInfo.payTypes;
                    if (payTypes != null && payTypes.size() > 0) {
                        for (int i = 0; i < payTypes.size(); i++) {
                            // Reverses the encryption in saveAllFee using the same fixed key
                            // literal, for type-15 entries with non-null info only.
                            if (payTypes.get(i).getAccountType() == 15) {
                                String cipherText = payTypes.get(i).payAccountInfo;
                                if (cipherText != null) {
                                    String userToken = DesProxy.desDecrypt(cipherText,
                                            "abcdefghijklmnopqrstuvwx");
                                    payTypes.get(i).payAccountInfo = userToken;
                                }
                            }
                        }
                    }
                    waresInfo.setPayTypes(payTypes);
                    activityState.payResponse.setPayTypes(waresInfo.payTypes);
                    boolean serviceFound = false;
                    // Bounded by serviceCount, not by the list size; only the first service whose
                    // chargePointType equals type is used.
                    for (int i = 0; i < waresInfo.serviceCount; ++i) {
                        if(((ServiceItem)waresInfo.getServices().get(i)).chargePointType == type) {
                            serviceFound = true;
                            activityState.payResponse.setChargePointId(((ServiceItem)waresInfo.getServices().get(i)).chargePointId);
                            activityState.payResponse.setChargePointName(((ServiceItem)waresInfo.getServices().get(i)).chargePointName);
                            activityState.payResponse.setPriceItems(((ServiceItem)waresInfo.getServices().get(i)).priceItems);
                            ArrayList<PriceItem> priceItems = ((ServiceItem)waresInfo.getServices().get(i)).priceItems;
                            // A match between any configured strategy and a price item's
                            // strategyId rejects the pre-read; for example configured "12" and
                            // strategyId 12 compare equal as strings.
                            for(String configMarketingValue : (ArrayList<String>) activityState.configStrategies) {
                                LogUtil.e("配置的计费策略 " + configMarketingValue);
                                for(PriceItem priceItem: priceItems) {
                                    String pValue = "" + priceItem.strategyId;
                                    if(pValue.equals(configMarketingValue)) {
                                        LogUtil.e(configMarketingValue + " 属于契约型计费策略, 不做预读.");
                                        return false;
                                    }
                                }
                            }
                            break;
                        }
                    }
                    if(!serviceFound) {
                        LogUtil.e("商品信息不存在");
                        // Clears the partly filled response so callers do not use stale wares
                        // data.
                        activityState.payResponse = null;
                        return false;
                    }

                    waresSource = DeviceUtils.readFile(context, "activitylist");
                    // The activity list is optional, but a JSON error in it clears the response
                    // and fails.
                    if (!TextUtils.isEmpty(waresSource)) {
                        jsonPackage = EncodeUtil.decode(waresSource);
                        try {
                            JSONObject mainJson = new JSONObject(jsonPackage);
                            if (mainJson.has("ActivityList")) {
                                JSONArray activityArray = mainJson.getJSONArray("ActivityList");
                                // 解析活动公告
                                WaresParser waresParser = new WaresParser();
                                ArrayList allactivity = waresParser.parseActivities(activityArray);
                                PayActivityState.getInstance().payResponse.setActivities(allactivity);
                            }
                        } catch (JSONException e) {
                            LogUtil.e("活动公告抛出异常读取失败, e = " + e.toString());
                            PayActivityState.getInstance().payResponse = null;
                            return false;
                        }
                    }
                    // Login state follows userName: empty means logged out with a null name.
                    if (TextUtils.isEmpty(userName)) {
                        PayActivityState.getInstance().logined = false;
                        PayActivityState.getInstance().loginName = null;
                    } else {
                        PayActivityState.getInstance().logined = true;
                        PayActivityState.getInstance().loginName = userName;
                    }
                    PayActivityState.getInstance().balance = balance;
                    PayActivityState.getInstance().prepareMainUI();
                    LogUtil.e(" show mainUI");
                    return true;
                } else {
                    LogUtil.e("商品信息MD5不一致!");
                    return false;
                }
            } else {
                LogUtil.e("商品信息为空");
                return false;
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
            return false;
        }
    }

    /**
     * Only after a successful pricing run: adds the manager's token id to every request except
     * commands 1 and 769, and fills an empty transId from the pricing response for commands 513,
     * 533 and 547. Each command id is cast to its matching request class.
     */
    public void freshJsonPackage(BaseRequest request) {
        if (PGettingDataPayStatus.STATUS_PAY_SUCCESS == pPayStatus) {
            if (1 != request.commandId && 769 != request.commandId) {
                request.tokenId = OpenIdManager.getInstance().getTOKEN_ID();
            }
            if (513 == request.commandId) {
                OrderRequest orderRequest = (OrderRequest) request;
                if (TextUtils.isEmpty(orderRequest.transId)) {
                    orderRequest.transId = PayActivityState.getInstance().payResponse.transId;
                }

            } else if (533 == request.commandId) {
                QueryRequest queryRequest = (QueryRequest) request;
                if (TextUtils.isEmpty(queryRequest.transId)) {
                    queryRequest.transId = PayActivityState.getInstance().payResponse.transId;
                }

            } else if (547 == request.commandId) {
                SubmitRequest submitRequest = (SubmitRequest) request;
                if (TextUtils.isEmpty(submitRequest.transId)) {
                    submitRequest.transId = PayActivityState.getInstance().payResponse.transId;
                }

            }
        }
    }

    /**
     * 读取本地计费策略版本并请求计费信息
     */
    public void getAllFee(String userName) {
        // Requests fee data using the price version from the cached file and the IMSI, or else the
        // device id, or else an empty device string. The request is built with the userName
        // parameter, but the query type uses the field: 1 with the terminal id when the field is
        // empty, otherwise 0 with the field's value.
        priceVersion = 0;
        String deviceInfo = "";

        String waresSource = DeviceUtils.readFile(activity, "waresinfo");
        if (!TextUtils.isEmpty(waresSource)) {
            String jsonPackage = EncodeUtil.decode(waresSource);
            try {
                JSONObject mainJson = new JSONObject(jsonPackage);
                if (!mainJson.isNull("PriceVersion")){
                    priceVersion = mainJson.getInt("PriceVersion");
                }
            } catch (JSONException e) {
                priceVersion = 0;
            }
        }
        LogUtil.e("get all fee priceVersion " + priceVersion);

        if (!TextUtils.isEmpty(DeviceUtils.getImsi(activity))) {
            deviceInfo = DeviceUtils.getImsi(activity);
        } else if (!TextUtils.isEmpty(DeviceUtils.getDeviceId(activity))){
            deviceInfo = DeviceUtils.getDeviceId(activity);
        }
        PricingRequest request = new PricingRequest(userName, priceVersion, deviceInfo);
        if (TextUtils.isEmpty(this.userName)) {
            request.setQueryType(1);
            request.setQueryId(DeviceUtils.getTerminalId(activity));
            LogUtil.e("get all fee 方式  1 terminalId " + DeviceUtils.getTerminalId(activity));
        } else {
            request.setQueryType(0);
            request.setQueryId(this.userName);
            LogUtil.e("get all fee 方式  0 userName " + this.userName);
        }

        OpenIdManager.getInstance().appPricing(activity, request,
                new AppPricingRspHandler(this));
    }

}
