/*
 * Runs the startup of a payment session inside one activity. onCreate copies the order number and
 * phone from the launch extras into GlobalState, fills requestParams with device data and starts a
 * loading dialog through a background thread. The step methods (loadPaymentResources,
 * fetchSecurityInfo, initPluginSession, prepare, fetchCrl, checkUpdate) each send a JSON request
 * through tools, copy reply fields into responseData and return 0 on success or a negative code.
 * The update path downloads a new APK, checks its signer and package name, and then hands it to
 * the installer. Lifecycle callbacks share the loading, pendingShow, paused and destroyed flags to
 * decide when the loading dialog is shown again.
 */
package cn.alrovan.pppayment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import cn.alrovan.pppayment.global.GlobalState;
import cn.alrovan.pppayment.global.RequestMessage;
import cn.alrovan.pppayment.global.ResponseMessage;
import cn.alrovan.pppayment.global.Tools;
import cn.alrovan.pppayment.parser.XmlEntryHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The step methods and dialog helpers are package-private or final, so helper classes built with
 * this activity can call them and then read its state.
 */
public class InitialAct extends Activity {
	/**
	 * Receives the parsed fields of every reply; each request overwrites tranResult and
	 * resultInfo, so they describe only the latest call.
	 */
	ResponseMessage responseData;
	/**
	 * Collects config, device and session values that are sent; its opcode is replaced before each
	 * request.
	 */
	RequestMessage requestParams;
	AlertDialog alertDialog;
	Dialog loadingDialog;
	ProgressDialog progressDialog;
	/**
	 * Both handlers are created during construction and get this activity as their argument.
	 */
	Handler progressHandler = new ProgressHandler(this);
	Handler messageHandler = new MessageHandler(this);
	/**
	 * Holds the JSON text of the most recent request; each request method overwrites it before
	 * sending.
	 */
	private String requestBody;
	private Tools tools;
	ArrayList entries;
	boolean loading = false;
	boolean pendingShow = false;
	private boolean destroyed = false;
	private boolean paused = false;
	/**
	 * Stays 1 unless the host package is cn.alrovan.pp, where it comes from the "sign" extra (-1
	 * if absent); only the value 2 lets system_code override the system code in parseConfigXml.
	 */
	int signType = 1;

	/**
	 * Left empty, so the Back key neither finishes this activity nor calls the default handling.
	 */
	public void onBackPressed() {
	}    

	/**
	 * Replaces the alert with a fresh dialog that Back and outside touches cannot cancel; callers
	 * must call this before adding buttons so that no old button stays on the dialog.
	 */
	final void resetAlertDialog() 
	{
		if(alertDialog != null && alertDialog.isShowing()){
			alertDialog.dismiss();
		}
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setOnKeyListener(new AlertKeyListener(this));
	}
	/**
	 * Builds the loading dialog without showing it, sets loading, and hands resId to a new
	 * LoadingThread; the context argument is used only for the builder.
	 */
	private void showLoadingDialog(Context context, int resId) 
	{
		LoadingKeyListener keyListener = new LoadingKeyListener(this);
		loadingDialog = new AlertDialog.Builder(context).create();
		loadingDialog.setOnKeyListener(keyListener);
		loadingDialog.setCancelable(false);
		loadingDialog.setOnDismissListener(new LoadingDismissListener(this));
		loadingDialog.setOnShowListener(new LoadingShowListener(this));
		loading = true;
		new LoadingThread(this, resId).start();
	}
	/**
	 * Needs showLoadingDialog to have run first, since it shows the loadingDialog built there and
	 * then starts a ReloadThread.
	 */
	final void showLoading() 
	{
		loading = true;
		loadingDialog.show();
		new ReloadThread(this).start();
	}
	private void startCleanupThread() 
	{
		new CleanupThread(this).start();
	}
	/**
	 * Keeps the CRL in requestParams only when verifyCrl and checkCrl both return 0 and the
	 * tranResult read afterwards is not "2P3002"; any other outcome clears it to "". An empty CRL
	 * in responseData skips all checks and leaves requestParams unchanged.
	 */
	final void verifyPlugin() 
	{
		if(!responseData.getCrl().equals(""))
		{
			int verifyRet = tools.verifyCrl(responseData.getCrl(), 1);
			if(verifyRet != 0) 
			{
				requestParams.setCrl("");
			}
			else
			{
				requestParams.setCrl(responseData.getCrl());
				int checkRet = tools.checkCrl(this, requestParams, responseData);
				
				if(checkRet != 0) 
				{
					requestParams.setCrl("");
				}
				else
				{
					if(responseData.getTranResult().equals("2P3002")) 
					{
						requestParams.setCrl("");
					}
				}
			}
		}
		
	}

	/**
	 * Returns -7 when the reply fails or is not JSON (an empty or failure reply throws
	 * JSONException), otherwise 10 when the server's versioncode is above the installed one and 0
	 * if not. Example: server "12" and installed 11 give 10; server "11" gives 0.
	 */
	final int checkUpdate() 
	{
		int ret = -7;
		
		requestParams.setOpcode("531004");
		requestBody = String.format("{'opcode':'%s','systemcode':'%s'}", requestParams.getOpcode(), requestParams.getSystemCode());
		String reqRet = tools.sendRequest(this, requestBody);
		
		try {
			JSONObject obj = new JSONObject(reqRet);
			responseData.setTranResult(obj.getString("tranresult"));
			responseData.setResultInfo(obj.getString("resultinfo"));
			
			if(!responseData.getTranResult().equals("000000")) 
			{
				return ret;
			}
			
			responseData.setVersion(obj.getString("version"));
			responseData.setVersionCode(obj.getString("versioncode"));
			responseData.setUpdateUrl(obj.getString("updateurl"));
			
		} catch (JSONException e) {
			e.printStackTrace();
			return ret;
		}
		
		PackageManager pkgMan = this.getPackageManager();
		PackageInfo pkgInfo = null;
		
		try {
			pkgInfo = pkgMan.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		int versionCode = pkgInfo.versionCode;
		ret = (Integer.parseInt(responseData.getVersionCode()) > versionCode) ? 10 : 0;
		
		return ret;	
	}

	/**
	 * Always returns 0, so prepare always goes on to queryOrder.
	 */
	final int getLocalStatus() 
	{
		return 0;
	}

	/**
	 * Reads the signer of an APK file through the hidden PackageParser by reflection: it builds a
	 * parser for the path, parses with default display metrics, collects certificates and takes
	 * the first entry of mSignatures. Any reflection failure, such as a platform whose parser
	 * lacks these members, is logged and yields null.
	 */
	private String readApkSignature(String apkPath) 
	{
		String signature = null;
		
		try {
			Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
			Object packageParser = pkgParserCls.getConstructor(String.class).newInstance(apkPath);
			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();
			Method parsePackageMethod = pkgParserCls.getDeclaredMethod("parsePackage", File.class, String.class, DisplayMetrics.class, int.class);
			Object pkg = parsePackageMethod.invoke(packageParser, new File(apkPath), apkPath, metrics, PackageManager.GET_SIGNATURES);
			Method collectCertificatesMethod = pkgParserCls.getDeclaredMethod("collectCertificates", pkg.getClass(), int.class);
			collectCertificatesMethod.invoke(packageParser, pkg, PackageManager.GET_SIGNATURES);
			Field mSignaturesField = pkg.getClass().getDeclaredField("mSignatures");
			signature = ((Signature [])mSignaturesField.get(pkg))[0].toCharsString();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return signature;
	}

	/**
	 * Returns the first signature of the installed package as text, or null only when the package
	 * lookup fails.
	 */
	private String getSignature() 
	{
		PackageManager pm = this.getPackageManager();
		String packageName = this.getPackageName();
		int flags = PackageManager.GET_SIGNATURES;
		PackageInfo packageInfo = null;
		String signature = null;
		
		try {
			packageInfo = pm.getPackageInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
			return null;
		}
		
		Signature signatures[] = packageInfo.signatures;
		signature = signatures[0].toCharsString();
		
		return signature;
	}

	/**
	 * progressDialog must already exist, because it is shown before the DownloadThread starts.
	 */
	void startDownload(String payUrl, String version) 
	{
		progressDialog.show();
		
		DownloadThread downloader = new DownloadThread(this, payUrl, version);
		downloader.start();
	}

	/**
	 * Builds a new alert whose single button gets the file path, so that listener can act on the
	 * rejected file.
	 */
	final void showInstallError(String filePath, String title, String msg) 
	{
		resetAlertDialog();
		alertDialog.setButton("确定", new ConfirmClickListener(this, filePath));
		showAlert(title, msg);
	}

	/**
	 * Does nothing when the file is missing; the result of delete is ignored.
	 */
	void deleteLocalFile(String filePath) 
	{
		File file = new File(filePath);
		if(file.exists()) 
		{
			file.delete();
		}
	}

	/**
	 * Parses the XML with XmlEntryHandler and returns its entries, or null after any parse or
	 * setup error, so a null result means failure to the caller.
	 */
	private ArrayList parseEntries(String xml) 
	{
		ArrayList entries = null;
		
		XmlEntryHandler entryHandler = new XmlEntryHandler();
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			
			xr.setContentHandler(entryHandler);
			xr.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) 
		{
			e.printStackTrace();
			return entries;
		}
		
		entries = entryHandler.getEntries();
		
		return entries;
	}
	
	/**
	 * Reads the config stream into memory and parses it as DOM. For each child element of every
	 * "map" element it takes the trimmed "data" attribute by element name. Returns 0, or -11 on
	 * any read, parse, setup or close error.
	 */
	private int parseConfigXml(InputStream payResStream) 
	{
		int ret = 0;
		
		DocumentBuilder builder;
		NodeList nl;
		// the stream to close: the source until its content has been read, then the copy
		InputStream configStream = payResStream;
		
		try 
		{
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			byte[] configContent = tools.readBytes(this, payResStream, 14656);
			configStream = new ByteArrayInputStream(configContent);
			Document document = builder.parse(configStream);
			nl = document.getElementsByTagName("map");
			
			int length = nl.getLength();
			
			for(int i = 0; i < length; i++) 
			{
				Node item = nl.item(i);
				NodeList childItems = item.getChildNodes();
				
				int nodeSize = childItems.getLength();
				
				// Only element nodes are handled; text and whitespace children between elements
				// are skipped.
				for(int j = 0; j < nodeSize; j++) 
				{
					Node childNode = childItems.item(j);
					
					if(childNode.getNodeType() == Node.ELEMENT_NODE) 
					{
						
						Node attrsNode = childNode.getAttributes().getNamedItem("data");
						
						String attrValue = attrsNode.getNodeValue();
						
						if(childNode.getNodeName().equals("address")) 
						{
							GlobalState.address = attrValue.trim();
						}
						else if(childNode.getNodeName().equals("version")) 
						{
							requestParams.setVersion(attrValue.trim());
						}
						else if(childNode.getNodeName().equals("merchant_id")) 
						{
							// merchant_id also sets the system code, so order matters: with
							// signType 2, a system_code element placed after merchant_id wins,
							// while one placed before it is overwritten.
							requestParams.setMerchantId(attrValue.trim());
							requestParams.setSystemCode(attrValue.trim());
						}
						else if(childNode.getNodeName().equals("submer_id")) 
						{
							requestParams.setSubMerId(attrValue.trim());
						}
						else if(childNode.getNodeName().equals("system_code") && signType == 2 && !attrValue.equals("")) 
						{
							requestParams.setSystemCode(attrValue.trim());
						}
					}
				}
			}
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			ret = -11;
		} catch (IOException e) 
		{
			e.printStackTrace();
			ret = -11;
		} catch (SAXException e) 
		{
			e.printStackTrace();
			ret = -11;
		} catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
			ret = -11;
		} finally 
		{
			try {
				configStream.close();
			} catch (IOException e) 
			{
				e.printStackTrace();
				ret = -11;
			}
		}
		
		return ret;
	}
	/**
	 * Opens the same resource twice: the first stream goes to parseConfigXml, which closes it, and
	 * the second is read in full for the entry list. Returns 0, or -11 when the config fails, the
	 * entries cannot be parsed or reading throws.
	 */
	final int loadPaymentResources() 
	{
		int ret = 0;
		
		try 
		{
			ret = parseConfigXml(tools.openResource(this, "pp_payment_res.bin"));
			if(ret == 0) 
			{
				InputStream payResStream = tools.openResource(this, "pp_payment_res.bin");
				byte[] payResContent = tools.readBytes(this, payResStream, 0);
				InputStream is = new ByteArrayInputStream(payResContent);
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				BufferedReader reader = new BufferedReader(isr, 10240);
				StringBuffer sb = new StringBuffer();
				String line = null;
				// readLine drops line breaks, so lines are joined with nothing between them; "<a>"
				// and "</a>" on two lines become "<a></a>".
				while((line = reader.readLine()) != null) 
				{
					sb.append(line);
				}
				reader.close();
				isr.close();
				is.close();
				
				entries = parseEntries(sb.toString());
				if(entries == null) 
				{
					ret = -11;
				}
			}
		} catch (IOException e) 
		{
			e.printStackTrace();
			ret = -11;
		}
		
		return ret;
	}
	/**
	 * Sends the result to messageHandler so the ResultRunnable runs on that handler's thread, not
	 * on the caller's.
	 */
	void postMessage(String result, boolean showErrorFlag) 
	{
		messageHandler.post(new ResultRunnable(this, showErrorFlag, result));
	}
	/**
	 * The do-while(false) loop lets each failed step leave through break. ret is the first nonzero
	 * code from getLocalStatus or queryOrder; verifyPlugin never changes it.
	 */
	final int prepare() 
	{
		int ret = 0;
		
		do
		{
			ret = getLocalStatus();
			if(ret != 0) 
			{
				break;
			}
		
			ret = queryOrder();
			if(ret != 0) 
			{
				break;
			}
			
			verifyPlugin();
			
			break;
			
		} while(false);
		
		return ret;
	}
	/**
	 * Dismisses a showing loading dialog first, so the alert never appears on top of it.
	 */
	final void showAlert(String title, String msg) 
	{
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		
		if(loadingDialog != null && loadingDialog.isShowing()) 
		{
			loadingDialog.dismiss();
		}
		
		alertDialog.show();
	}
	/**
	 * A saved isDestroy of true skips the whole setup, leaving tools, requestParams and the
	 * dialogs null for that instance.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState != null) 
		{
			destroyed = savedInstanceState.getBoolean("isDestroy", false);
		}
		if(!destroyed)
		{
			RelativeLayout layout = new RelativeLayout(this);
			layout.setBackgroundColor(Color.WHITE);
			setContentView(layout);
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			tools = new Tools();
			Bundle ordersBundle = this.getIntent().getExtras();
			
			if(ordersBundle != null) 
			{
				GlobalState.orders = ordersBundle.getString("zsht_bundle_orders");
				GlobalState.phone = ordersBundle.getString("zsht_bundle_phone");
				
				// The "sign" extra is read only when the host package is cn.alrovan.pp; in other
				// hosts signType keeps 1.
				if(getApplication().getPackageName().equals("cn.alrovan.pp")) {
					signType = ordersBundle.getInt("sign", -1);
				}
			}
			
			resetAlertDialog();
			
			requestParams = new RequestMessage();
			responseData = new ResponseMessage();
			entries = new ArrayList();
			requestParams.setImei(tools.getImei(this));
			requestParams.setImsi(tools.getImsi(this));
			requestParams.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
			requestParams.setDeviceType(tools.getDeviceType(this));
			requestParams.setUserId(GlobalState.phone);
			
			// The loading layout is looked up by name at runtime, then passed to
			// showLoadingDialog.
			int layoutId = Tools.getResId(this, "zsht_loading_process_dialog_anim", 2);
			showLoadingDialog(this, layoutId);
		}
		
	}
	/**
	 * chmod 644 makes the file readable by other processes, such as the installer opened next; if
	 * chmod fails it is only logged and the install intent is still sent.
	 */
	final void installApk(String apkFile) 
	{
		try 
		{
			Runtime.getRuntime().exec(new String[] { "chmod", "644", apkFile });
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		Uri uri = Uri.parse("file://" + apkFile);
		Intent intent = new Intent("android.intent.action.VIEW");
		// FLAG_ACTIVITY_NEW_TASK runs the installer in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}
	/**
	 * Returns -10 for an empty or failure reply, -2 when the tranresult is not "000000", -11 for
	 * bad JSON, and 0 after storing the CRL in responseData.
	 */
	final int fetchCrl() 
	{
		int ret = 0;
		
		requestParams.setOpcode("540004");
		requestBody = String.format("{'opcode':'%s'}", requestParams.getOpcode());
		String result = tools.sendRequest(this, requestBody);
		
		if(result.equals("") || result.equals("请求失败!")) 
		{
			return -10;
		}
		try {
			JSONObject obj = new JSONObject(result);
			responseData.setTranResult(obj.getString("tranresult"));
			responseData.setResultInfo(obj.getString("resultinfo"));
			if(!responseData.getTranResult().equals("000000")) 
			{
				ret = -2;
			}
			else
			{
				responseData.setCrl(obj.getString("crl"));
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
			ret = -11;
		}
		
		return ret;
	}
	/**
	 * Clears all stored plugin settings when a saved version exists and differs from the config
	 * version, which forces a new registration. Example: saved "1.0" and config "1.1" clear
	 * PluginSn, so request 520004 runs again.
	 */
	final int initPluginSession() 
	{
		int ret = -2;
		
		SharedPreferences settings = getSharedPreferences("app_plugin_PluginSetting", MODE_PRIVATE);
		String lastVersion = settings.getString("version", "");
		
		if(!lastVersion.equals("") && !requestParams.getVersion().equals(lastVersion)) 
		{
			SharedPreferences.Editor editor = settings.edit();
			editor.clear();
			editor.commit();
		}
		
		String pluginSn = settings.getString("PluginSn", "");
		// Only when no serial is stored does it register; on success the serial and version are
		// saved together so a later version change can clear them.
		if(pluginSn.equals("")) 
		{
			requestParams.setOpcode("520004");
			requestBody = String.format("{'opcode':'%s','version':'%s','imei':'%s','imsi':'%s','devicename':'%s','devicetype':'%s','merchantid':'%s','systemcode':'%s','submerid':'%s'}", 
					requestParams.getOpcode(), 
					requestParams.getVersion(), 
					requestParams.getImei(), 
					requestParams.getImsi(), 
					requestParams.getDeviceName(), 
					requestParams.getDeviceType(), 
					requestParams.getMerchantId(),
					requestParams.getSystemCode(),
                    requestParams.getSubMerId());
			String result = tools.sendRequest(this, requestBody);
			if(result.equals("") || result.equals("请求失败!")) {
				return -10;
			}
			else
			{
				try {
					JSONObject obj = new JSONObject(result);
					responseData.setTranResult(obj.getString("tranresult"));
					responseData.setResultInfo(obj.getString("resultinfo"));
					if(!responseData.getTranResult().equals("000000")) 
					{
						// ret still holds its initial -2 here, so a failed registration returns
						// -2.
						return ret;
					}
					else
					{
						responseData.setSn(obj.getString("sn"));
						responseData.setBankNoList(obj.getString("banknolist"));
						responseData.setSmsNumList(obj.getString("smsnumlist"));
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("PluginSn", responseData.getSn());
						editor.putString("version", requestParams.getVersion());
						editor.commit();
						requestParams.setSn(responseData.getSn());
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					return -11;
				}
			}
		}
		else
		{
			requestParams.setSn(pluginSn);
		}
		
		// The session request runs with either the stored or the new serial and returns 0, -2, -10
		// or -11 like the other steps.
		requestParams.setOpcode("530004");
		requestBody = String.format("{'opcode':'%s','version':'%s','imei':'%s','imsi':'%s','sn':'%s'}", 
				requestParams.getOpcode(), 
				requestParams.getVersion(), 
				requestParams.getImei(), 
				requestParams.getImsi(), 
				requestParams.getSn());
		String result = tools.sendRequest(this, requestBody);
		
		if(result.equals("") || result.equals("请求失败!")) 
		{
			ret = -10;
		}
		else
		{
			try {
				JSONObject obj = new JSONObject(result);
				responseData.setTranResult(obj.getString("tranresult"));
				responseData.setResultInfo(obj.getString("resultinfo"));
				if(!responseData.getTranResult().equals("000000")) 
				{
					ret = -2;
				}
				else
				{
					ret = 0;
					responseData.setLevel(obj.getString("level"));
					responseData.setBankNoList(obj.getString("banknolist"));
					responseData.setSmsNumList(obj.getString("smsnumlist"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -11;
			}
		}
		
		return ret;
	}
	/**
	 * Returns -12 without a network. Otherwise a new session key goes into GlobalState before the
	 * request, so it changes even when the request then fails with -10, -2 or -11.
	 */
	final int fetchSecurityInfo() {
		int ret = 0;
		
		if(!tools.isNetworkAvailable(this)) 
		{
			ret = -12;
		}
		else
		{
			GlobalState.sessionKey = tools.createSessionKey();
			
			// 获取安全信息
			String result = tools.requestSecurityInfo();
			if(result.equals("") || result.equals("请求失败!")) {
				ret = -10;
			}
			else
			{
				try {
					JSONObject obj = new JSONObject(result);
					responseData.setTranResult(obj.getString("tranresult"));
					responseData.setResultInfo(obj.getString("resultinfo"));
					if(!responseData.getTranResult().equals("000000")) 
					{
						ret = -2;
					}
					else
					{
						responseData.setAlg(obj.getString("alg"));
						responseData.setHash(obj.getString("hash"));
						responseData.setZip(obj.getString("zip"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ret = -11;
				}
			}
		}
		
		return ret;
	}
	/**
	 * Sends the order number that onCreate read from the launch extras; a tranresult other than
	 * "000000" gives -3, which prepare passes on.
	 */
	final int queryOrder() 
	{
		int ret = 0;
		
		responseData.setOrderNo(GlobalState.orders);
		
		requestParams.setOpcode("260004");
		requestBody = String.format("{'opcode':'%s','orderno':'%s'}", requestParams.getOpcode(), responseData.getOrderNo());
		String result = tools.sendRequest(this, requestBody);
		
		if(result.equals("") || result.equals("请求失败!")) 
		{
			return -10;
		}
		try {
			JSONObject obj = new JSONObject(result);
			responseData.setTranResult(obj.getString("tranresult"));
			responseData.setResultInfo(obj.getString("resultinfo"));
			if(!responseData.getTranResult().equals("000000")) {
				ret = -3;
			}
			else
			{
				//商户名称
				responseData.setMerName(obj.getString("mername"));
				//订单描述
				responseData.setOrderInfo(obj.getString("orderdesc"));
				//交易方式
				responseData.setTranType(obj.getString("trantype"));
				//终极付款方
				responseData.setPayObject(obj.getString("payobject"));
				//支付时间
				responseData.setPayTime(obj.getString("paytime"));
				//交易金额
				responseData.setOrderAmount(obj.getString("payamt"));
				//币种
				responseData.setCurCode(obj.getString("curcode"));
				//用户ID
				responseData.setUserId(obj.getString("userid"));
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
			ret = -11;
		}
		
		return ret;
	}

	/**
	 * Checks in this order: the APK signer can be read, the installed signer can be read, both
	 * signers match, and the given package name equals this app's. Every failure except a missing
	 * installed signer also shows an install error naming the current version.
	 */
	boolean verifyPackage(String packagePath, PackageInfo packageInfo) 
	{
		String apkSignature = readApkSignature(packagePath);
		if(apkSignature == null) 
		{
			showInstallError(packagePath, "无法安装新版本", "您将使用" + requestParams.getVersion() + "版本继续支付！");
			
			return false;
		}
		
		String signature = getSignature();
		if(signature == null) 
		{
			return false;
		}
		
		if(!apkSignature.equals(signature)) 
		{
			showInstallError(packagePath, "无法安装新版本", "新版本安装文件异常，您将使用" + requestParams.getVersion() + "版本继续支付！");
			
			return false;
		}
		
		if(!packageInfo.packageName.equals(getPackageName())) 
		{
			showInstallError(packagePath, "无法安装新版本", "新版本安装文件错误，您将使用" + requestParams.getVersion() + "版本继续支付！");
			
			return false;
		}
			
		return true;
	}

	/**
	 * Does nothing when the library file already exists. Otherwise it copies the asset for the
	 * mips ABI or, for any other ABI, the armeabi one into a private file, and returns -11 if
	 * opening or writing fails.
	 */
	final int extractLibrary(String payLibLocation) {
		if(!new File(payLibLocation).exists()) 
		{
			String apkLibDirectory = "so/armeabi/alrovan_pp_payment";
			FileOutputStream fos;
			if(Build.CPU_ABI.equals("mips")) 
			{
				apkLibDirectory = "so/mips/alrovan_pp_payment";
			}
			try {
				fos = openFileOutput("libpaypalm_pp_payment.so", MODE_PRIVATE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return -11;
			}
			// Both the asset stream and fos are closed when the block ends, even if write throws.
			try (InputStream is = this.getAssets().open(apkLibDirectory); fos) {
				fos.write(tools.toByteArray(is));
			} catch (IOException e) {
				e.printStackTrace();
				return -11;
			}
		}
		return 0;
	}
	/**
	 * Every key falls through to the default branch, so this behaves like the inherited method.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch(event.getKeyCode()) 
		{
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Open dialogs are dismissed so their windows do not outlive the activity; destroyed is set
	 * before the cleanup thread starts.
	 */
	protected void onDestroy() 
	{
		super.onDestroy();
		
		if(loadingDialog != null && loadingDialog.isShowing()) 
		{
			loadingDialog.dismiss();
			loading = false;
		}
		
		destroyed = true;
		
		if(alertDialog != null && alertDialog.isShowing()) 
		{
			alertDialog.dismiss();
		}
		startCleanupThread();
	}
	/**
	 * Any intent with a non-empty action ends the activity: an action ending in
	 * "intent.action.result.success" returns result 1, and any other action returns -2.
	 */
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		if(intent != null) 
		{
			String action = intent.getAction();
			if(!TextUtils.isEmpty(action)) 
			{
				int resultCode = -2;
				
				if(action.endsWith("intent.action.result.success")) 
				{
					resultCode = 1;
				}
				
				setResult(resultCode, intent);
				finish();
			}
		}
	}
	/**
	 * paused is never reset, so every resume after the first pause sets loading.
	 */
	protected void onPause() 
	{
		super.onPause();
		paused = true;
	}
	/**
	 * A missing isLoading key restores loading as true.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		loading = savedInstanceState.getBoolean("isLoading", true);
	}
	/**
	 * The loading dialog is shown again only when a show was postponed, loading is set and the
	 * activity is not destroyed; an open alert is dismissed first.
	 */
	protected void onResume() 
	{
		super.onResume();
		if(paused) 
		{
			loading = true;
		}
		
		if(pendingShow && loading && !destroyed) 
		{
			if(alertDialog != null && alertDialog.isShowing()) 
			{
				alertDialog.dismiss();
			}
			
			pendingShow = false;
			showLoading();
			
		}
	}
	/**
	 * loading is forced to true before saving, so a restored instance always resumes as loading.
	 */
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("isDestroy", destroyed);
		loading = true;
		outState.putBoolean("isLoading", loading);
	}
}
