package cn.alrovan.pppayment.global;

import java.io.Serializable;

/**
 * 响应报文：网关应答的各项数据
 */
public class ResponseMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 错误信息：标题、内容、出错的输入项 */
	public String errorTitle = "", errorText = "", errorNo = "";
	private String tranResult = "";
	private String resultInfo = "";
	private String alg = "";
	private String hash = "";
	private String zip = "";
	private String sn = "";
	private String bankNoList = "";
	private String smsNumList = "";
	private String level = "";
	private String version = "";
	private String versionCode = "";
	private String updateUrl = "";
	private String crl = "";
	private String orderNo = "";
	private String merName = "";
	private String orderInfo = "";
	private String tranType = "";
	private String payObject = "";
	private String payTime = "";
	private String orderAmount = "";
	private String curCode = "";
	private String userId = "";
	private String cardIndex = "";
	private String bankName = "";
	private String needBind = "";
	private String bankType = "";
	private String cardType = "";
	private String cardStatus = "";
	private String cardNumber = "";
	private String accountName = "";
	private String idNumber = "";
	private String payMethod = "";
	private String validDate = "";
	private String signState = "";
	private String applyState = "";
	private String signType = "";
	private String signFlag = "";
	private String secondReqFlag = "";
	private String verifyResultFlag = "";

	public String getTranResult() {
		return tranResult;
	}

	public void setTranResult(String tranResult) {
		this.tranResult = tranResult;
	}

	public String getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(String resultInfo) {
		this.resultInfo = resultInfo;
	}

	public void setAlg(String alg) {
		this.alg = alg;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setBankNoList(String bankNoList) {
		this.bankNoList = bankNoList;
	}

	public String getSmsNumList() {
		return smsNumList;
	}

	public void setSmsNumList(String smsNumList) {
		this.smsNumList = smsNumList;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getCrl() {
		return crl;
	}

	public void setCrl(String crl) {
		this.crl = crl;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setMerName(String merName) {
		this.merName = merName;
	}

	public String getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}

	public void setTranType(String tranType) {
		this.tranType = tranType;
	}

	public void setPayObject(String payObject) {
		this.payObject = payObject;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public void setCurCode(String curCode) {
		this.curCode = curCode;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCardIndex() {
		return cardIndex;
	}

	public void setCardIndex(String cardIndex) {
		this.cardIndex = cardIndex;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getNeedBind() {
		return needBind;
	}

	public void setNeedBind(String needBind) {
		this.needBind = needBind;
	}

	public void setBankType(String bankType) {
		this.bankType = bankType;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardStatus() {
		return cardStatus;
	}

	public void setCardStatus(String cardStatus) {
		this.cardStatus = cardStatus;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public String getPayMethod() {
		return payMethod;
	}

	public String getValidDate() {
		return validDate;
	}

	public String getSignState() {
		return signState;
	}

	public void setSignState(String signState) {
		this.signState = signState;
	}

	public String getApplyState() {
		return applyState;
	}

	public void setApplyState(String applyState) {
		this.applyState = applyState;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public String getSignFlag() {
		return signFlag;
	}

	public void setSignFlag(String signFlag) {
		this.signFlag = signFlag;
	}

	public void setSecondReqFlag(String secondReqFlag) {
		this.secondReqFlag = secondReqFlag;
	}

	public void setVerifyResultFlag(String verifyResultFlag) {
		this.verifyResultFlag = verifyResultFlag;
	}
}
