package com.qualatec.securitypay.alipay;

/**
 * 支付宝配置
 */
final class PayConfig {
}
