/*
 * Serializable holder for Alipay order parameters, all kept as plain strings that start empty,
 * with a getter and setter per field. The Ali_ accessors use underscore-style names over camelCase
 * fields. resultContent sits beside the individual fields, and this class does not check how the
 * two relate.
 */
package eltelor.android.view.pay.alipay;

import java.io.Serializable;

/**
 * 支付宝参数
 */
public class AliPayModel implements Serializable {

	/**
	 * Every field defaults to an empty string, so a getter returns "" rather than null until a
	 * setter is called with null.
	 */
	private String returnUrl = "";

	private String sign = "";

	private String signType = "";

	private String inputCharset = "";

	private String itBPay = "";

	private String body = "";

	private String subject = "";

	/**
	 * The fee is kept as text with no parsing, so its numeric format is whatever the caller sets.
	 */
	private String totalFee = "";

	private String service = "";

	private String notifyUrl = "";

	private String partner = "";

	private String sellerId = "";

	private String outTradeNo = "";

	private String paymentType = "";

	/**
	 * 服务端已签名的完整订单串（alipay_trade_body），有值时直接交给支付宝
	 */
	private String resultContent = "";

	public String getResultContent() {
		return resultContent;
	}

	public void setResultContent(String resultContent) {
		this.resultContent = resultContent;
	}

	/**
	 * JavaBeans rules derive property names from these accessors, e.g. getAli_sign_type gives
	 * ali_sign_type while the field is signType, so accessor-based and field-based mappers see
	 * different keys.
	 */
	public String getAli_returnUrl() {
		return returnUrl;
	}

	public void setAli_returnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public String getAli_sign() {
		return sign;
	}

	public void setAli_sign(String sign) {
		this.sign = sign;
	}

	public String getAli_sign_type() {
		return signType;
	}

	public void setAli_sign_type(String signType) {
		this.signType = signType;
	}

	public String getAli_input_charset() {
		return inputCharset;
	}

	public void setAli_input_charset(String inputCharset) {
		this.inputCharset = inputCharset;
	}

	public String getAli_it_b_pay() {
		return itBPay;
	}

	public void setAli_it_b_pay(String itBPay) {
		this.itBPay = itBPay;
	}

	public String getAli_body() {
		return body;
	}

	public void setAli_body(String body) {
		this.body = body;
	}

	public String getAli_subject() {
		return subject;
	}

	public void setAli_subject(String subject) {
		this.subject = subject;
	}

	public String getAli_total_fee() {
		return totalFee;
	}

	public void setAli_total_fee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getAli_service() {
		return service;
	}

	public void setAli_service(String service) {
		this.service = service;
	}

	public String getAli_notify_url() {
		return notifyUrl;
	}

	public void setAli_notify_url(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getAli_partner() {
		return partner;
	}

	public void setAli_partner(String partner) {
		this.partner = partner;
	}

	public String getAli_seller_id() {
		return sellerId;
	}

	public void setAli_seller_id(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getAli_out_trade_no() {
		return outTradeNo;
	}

	public void setAli_out_trade_no(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getAli_payment_type() {
		return paymentType;
	}

	/**
	 * Like every setter here, this stores the argument unchanged, with no validation, trimming or
	 * null check.
	 */
	public void setAli_payment_type(String paymentType) {
		this.paymentType = paymentType;
	}

}
