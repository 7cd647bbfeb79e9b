/*
 * Computes the lowercase hexadecimal SHA-1 of an installed package's first signing certificate. It
 * returns null when the package is not found, has no signature, or the SHA1 digest is unavailable.
 */
package com.dorbeza.srmApp.card;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.annotation.NonNull;

import com.google.common.io.BaseEncoding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PackageManagerUtils {
	// 取得簽章弉摘要(Fingerprint)
	public static String getSignature(@NonNull PackageManager pm, @NonNull String packageName) {
		try {
			// Only signatures[0] is digested, so any further signers do not affect the result.
			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (packageInfo == null
					|| packageInfo.signatures == null
					|| packageInfo.signatures.length == 0
					|| packageInfo.signatures[0] == null) {
				return null;
			}
			return signatureDigest(packageInfo.signatures[0]);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static String signatureDigest(Signature sig) {
		byte[] signature = sig.toByteArray();
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] digest = md.digest(signature);
			// A 20-byte SHA-1 digest encodes to 40 lowercase hex characters.
			return BaseEncoding.base16().lowerCase().encode(digest);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
