/*
 * Stand-in for the UMPay quick-pay SDK (com.umpay.quickpay), which no registry serves: a plain
 * stand-in; extra payment details (the app gives none).
 */
package com.umpay.quickpay;

import java.io.Serializable;

public class UmpPayInfoBean implements Serializable {
}
