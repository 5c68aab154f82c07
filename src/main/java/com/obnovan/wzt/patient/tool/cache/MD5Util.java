package com.obnovan.wzt.patient.tool.cache;

import java.security.MessageDigest;

public class MD5Util {

	/** 32 lower-case hex digits of the MD5 of the UTF-8 bytes. */
	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
