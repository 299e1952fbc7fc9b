/*
 * Holds the reply to a home pick-up and delivery order. It has a code and a message, plus a nested
 * details object with the shop's id, address, phone and service time. The class only reads its
 * fields and never assigns them itself.
 */
package com.almefen.net.responseBean;

import java.io.Serializable;

/**
 * 上门取送车下单的返回: code, message 和 details(商户 PROV_SID, 地址, 电话, 营业时间).
 */
public class Response_appOrderWithHomeDeliveryApply {
	private String code;
	private String message;
	/**
	 * The field and its type share the name details; the getter names the type as the nested
	 * class.
	 */
	private details details;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Response_appOrderWithHomeDeliveryApply.details getDetails() {
		return details;
	}

	public static class details implements Serializable {
		/**
		 * Fixed version id, so details can be serialized on its own, for example as an Intent
		 * extra; the outer reply is not Serializable.
		 */
		private static final long serialVersionUID = 1L;
		private String PROV_SID;
		private String ADDR;
		private String TEL;
		private String SRV_TIME;

		public String getPROV_SID() {
			return PROV_SID;
		}

		public String getADDR() {
			return ADDR;
		}

		public String getTEL() {
			return TEL;
		}

		public String getSRV_TIME() {
			return SRV_TIME;
		}
	}
}
