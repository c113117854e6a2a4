/*
 * Checks three static PayNotifier helpers under Robolectric, which supplies android.util.Base64:
 * RSA signature checking against a freshly generated key pair, splitting a key=value string into
 * JSON, and validating parsed pay info.
 */
package com.qualatec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayNotifierTest {

	@Test
	public void verifySignChecksRsaSignaturesAndFailsWithoutAKey() throws Exception {
		// A new key pair each run: the private key signs the exact JSON text, and the public key
		// is passed as Base64 of its standard X.509 encoding.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signer = Signature.getInstance("SHA1WithRSA");
		signer.initSign(keys.getPrivate());
		signer.update("{\"resultCode\":\"0000\"}".getBytes("utf-8"));
		String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);

		assertTrue(PayNotifier.verifySign("{\"resultCode\":\"0000\"}", sign, publicKey));
		// A one-character change to the signed text must fail. An empty key or a null signature
		// must give false rather than throw.
		assertFalse(PayNotifier.verifySign("{\"resultCode\":\"1000\"}", sign, publicKey));
		assertFalse(PayNotifier.verifySign("{\"resultCode\":\"0000\"}", sign, ""));
		assertFalse(PayNotifier.verifySign("{\"resultCode\":\"0000\"}", null, publicKey));
	}

	@Test
	public void splitToJsonKeepsEqualsSignsInValues() throws Exception {
		// Only the first '=' in each ';'-separated part splits key from value, so the trailing
		// '==' inside result survives in the value.
		JSONObject json = PayNotifier.splitToJson("resultStatus={9000};memo={};result={a=1&sign=ab==}", ";");
		assertEquals("{9000}", json.getString("resultStatus"));
		assertEquals("{}", json.getString("memo"));
		assertEquals("{a=1&sign=ab==}", json.getString("result"));
	}

	@Test
	public void checkPayInfoRefusesAMissingOrEmptyField() throws Exception {
		String complete = "{\"merchantId\":\"M\",\"orderNumber\":\"O\",\"applicationId\":\"A\",\"goodsId\":\"001\",\"totalFee\":\"2\"}";
		PayNotifier.checkPayInfo(PayNotifier.parsePayInfo(complete), "");
		// There are two broken variants: totalFee present but empty, and goodsId removed entirely.
		// Each must raise IllegalArgumentException; otherwise fail reports which JSON got through.
		for (String broken : new String[] { complete.replace("\"totalFee\":\"2\"", "\"totalFee\":\"\""),
				complete.replace(",\"goodsId\":\"001\"", "") }) {
			try {
				PayNotifier.checkPayInfo(PayNotifier.parsePayInfo(broken), "");
				fail(broken);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
