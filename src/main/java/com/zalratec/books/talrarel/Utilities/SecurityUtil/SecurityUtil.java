/*
 * Provides request signing, symmetric encryption and small helpers, all as static methods that
 * share only constant fields. A string is encrypted in three steps: it is turned into UTF-8 bytes,
 * run through Triple DES in CBC mode with PKCS5 padding under the class key, and written with
 * WebsafeBase64. decrypt reverses those steps. A GET request is signed by rebuilding its query
 * parameters, adding a millisecond timestamp and sorting them, then hashing the resulting base
 * string with MD5. The websafe Base64 digest and the timestamp are then attached as headers. The
 * two HttpRequest helpers send such signed requests through TalrarelHttpClient and hand back the
 * body only on a 200 response.
 */
package com.zalratec.books.talrarel.Utilities.SecurityUtil;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

/**
 * 安全工具类
 * 
 * 
 */
public class SecurityUtil {
	// DES密钥
	private static final byte[] KEY = { 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0 };
	/**
	 * Charset used to turn strings into bytes before encryption or hashing; an unknown name would
	 * surface as UnsupportedEncodingException.
	 */
	private static final String URL_ENCODING = "utf-8";
	/**
	 * Orders parameters by name and then by value with String.compareTo, so the signature base
	 * string does not depend on query order; equal pairs both stay. Example: b=1, a=2, a=1 sort to
	 * a=1, a=2, b=1.
	 */
	private static final Comparator<BasicNameValuePair> COMPARATOR = new Comparator<BasicNameValuePair>() {
		@Override
		public int compare(BasicNameValuePair object1,
				BasicNameValuePair object2) {
			int compared = object1.getName().compareTo(object2.getName());
			if (0 == compared)
				compared = object1.getValue().compareTo(object2.getValue());

			return compared;
		}
	};
	// http请求头中的签名头
	private static final String HTTP_HEAD_SIG = "Sig";
	// http请求头中的时间头
	private static final String HTTP_HEAD_TIME = "Time";

	/**
	 * 对指定的数据做加密
	 * 
	 * @param data
	 * @return
	 * @throws InvalidKeyException
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidAlgorithmParameterException
	 */
	public static String encrypt(final byte[] data) throws InvalidKeyException,
			InvalidKeySpecException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException, InvalidAlgorithmParameterException {
		// Output length is always a multiple of eight bytes because of PKCS5 padding: 5 input
		// bytes give 8, and 8 input bytes give 16.
		byte[] data1 = SecurityUtil.desedeEncrypt(KEY, data);
		byte[] base64 = WebsafeBase64.encode(data1);
		return new String(base64);
	}

	/**
	 * 对指定的字符串做加密
	 * 
	 * @param source
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws InvalidKeyException
	 */
	public static String encrypt(final String source)
			throws UnsupportedEncodingException, InvalidKeyException,
			InvalidKeySpecException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException, InvalidAlgorithmParameterException {
		// UTF-8 is a charset every Java platform must support, so the UnsupportedEncodingException
		// path does not occur here.
		return SecurityUtil.encrypt(source.getBytes(URL_ENCODING));
	}

	/**
	 * 对指定的字符串做解密
	 * 
	 * @param source
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws InvalidKeyException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static String decrypt(String source)
			throws UnsupportedEncodingException, InvalidKeyException,
			InvalidKeySpecException, NoSuchAlgorithmException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException, NoSuchPaddingException {
		// Reverses encrypt by turning websafe Base64 text back into cipher bytes and then
		// decrypting with the same key and IV. Ciphertext whose length is not a multiple of eight,
		// or whose padding does not check out, makes the cipher throw IllegalBlockSizeException or
		// BadPaddingException.
		byte[] input = WebsafeBase64.decode(source);
		byte[] data = desedeDecrypt(KEY, input);

		return new String(data);
	}

	/**
	 * 根据baseString计算签名
	 * 
	 * @param baseString
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 */
	public static String computeSignature(String baseString)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		// The signature is the 16-byte MD5 digest of the UTF-8 base string, written in the websafe
		// Base64 alphabet.
		return new String(WebsafeBase64.encode(md5(baseString
				.getBytes(URL_ENCODING))));
	}

	/**
	 * Takes a fresh MessageDigest on each call, so concurrent callers share no digest state.
	 */
	public static byte[] md5(String data) throws UnsupportedEncodingException,
			NoSuchAlgorithmException {
		MessageDigest msgDigest = MessageDigest.getInstance("MD5");
		msgDigest.update(data.getBytes("utf-8"));
		return msgDigest.digest();
	}

	public static byte[] md5(byte[] data) throws NoSuchAlgorithmException {
		MessageDigest msgDigest = MessageDigest.getInstance("MD5");
		msgDigest.update(data);
		return msgDigest.digest();
	}

	/**
	 * DESedeKeySpec uses the first 24 bytes of key and throws InvalidKeyException when fewer are
	 * given. The IV is a new eight-byte array on every call, identical to the one desedeDecrypt
	 * builds, which decryption needs to recover the plaintext.
	 */
	public static byte[] desedeEncrypt(byte[] key, byte[] cleartext)
			throws InvalidKeySpecException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException,
			InvalidAlgorithmParameterException {

		DESedeKeySpec desKeySpec = new DESedeKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		Key secrectKey = keyFactory.generateSecret(desKeySpec);
		IvParameterSpec iv = new IvParameterSpec(new byte[8]);

		return desedeEncrypt(secrectKey, iv, cleartext);
	}

	public static byte[] desedeEncrypt(Key key, IvParameterSpec iv,
			byte[] cleartext) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException,
			InvalidAlgorithmParameterException {

		// A new Cipher is created per call because Cipher instances hold state between init and
		// doFinal.
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");

		return encrypt(cipher, key, iv, cleartext);
	}

	public static byte[] encrypt(Cipher cipher, Key key, IvParameterSpec iv,
			byte[] cleartext) throws IllegalBlockSizeException,
			BadPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException {

		// A null cipher or key is rejected before the null-cleartext check, so a null cleartext
		// with a valid cipher and key returns null instead of throwing.
		if (cipher == null || key == null) {
			throw new IllegalArgumentException("cipher or key can not be null.");
		}

		byte[] cipherByte = null;

		if (cleartext == null)
			return null;

		// init must precede doFinal; re-initialising also resets the cipher, so one instance can
		// be reused for several messages.
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		cipherByte = cipher.doFinal(cleartext);

		return cipherByte;
	}

	public static byte[] decrypt(Cipher cipher, Key key, IvParameterSpec iv,
			byte[] cipherBytes) throws InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException {

		if (cipher == null || key == null) {
			throw new IllegalArgumentException("cipher or key can not be null.");
		}

		byte[] plaintBytes = null;

		if (cipherBytes == null)
			return null;

		// Both null and empty ciphertext return null without touching the cipher, so callers must
		// check for null.
		if (cipherBytes.length == 0)
			return null;

		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		plaintBytes = cipher.doFinal(cipherBytes);

		return plaintBytes;
	}

	public static byte[] desedeDecrypt(byte[] key, byte[] cipherBytes)
			throws InvalidKeySpecException, NoSuchAlgorithmException,
			InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException,
			NoSuchPaddingException {

		// Mirrors desedeEncrypt(byte[], byte[]) with the same key derivation and the same IV.
		DESedeKeySpec desKeySpec = new DESedeKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		Key secrectKey = keyFactory.generateSecret(desKeySpec);
		IvParameterSpec iv = new IvParameterSpec(new byte[8]);

		return desedeDecrypt(secrectKey, iv, cipherBytes);
	}

	public static byte[] desedeDecrypt(Key key, IvParameterSpec iv,
			byte[] cipherBytes) throws InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {

		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");

		return decrypt(cipher, key, iv, cipherBytes);
	}

	/**
	 * 拼接long变byte数组
	 * 
	 * @param val
	 * @return
	 */
	public static final byte[] getBytes(long val) {
		// Writes the long in little-endian order, least significant byte first. Example: 0x0102
		// gives {0x02, 0x01, 0, 0, 0, 0, 0, 0}, and -1 gives eight 0xFF bytes.
		byte[] byteArray = new byte[8];
		byteArray[0] = (byte) (val & 0x00ff);
		byteArray[1] = (byte) ((val >>> 8) & 0x00ff);
		byteArray[2] = (byte) ((val >>> 16) & 0x00ff);
		byteArray[3] = (byte) ((val >>> 24) & 0x00ff);
		byteArray[4] = (byte) ((val >>> 32) & 0x00ff);
		byteArray[5] = (byte) ((val >>> 40) & 0x00ff);
		byteArray[6] = (byte) ((val >>> 48) & 0x00ff);
		byteArray[7] = (byte) ((val >>> 56) & 0x00ff);
		return byteArray;
	}

	/**
	 * 获取Android设备的唯一标识
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public static String getSystemDeviceID(Context context) {
		// When ANDROID_ID is null or empty, a fixed string of fifteen zeros is returned, so
		// callers never get null but different devices can yield the same value.
		String userId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(userId)) {
			userId = "000000000000000";
		}
		return userId;
	}

	/**
	 * generate the Guid
	 * 
	 * @return Guid
	 */
	public static String generateGUID() {
		// Returns a new random (version 4) UUID on each call, in its 36-character hyphenated form.
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	/**
	 * 增加签名信息，在laputa系统内部中使用
	 * 
	 * @param request
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static HttpUriRequest signRequest(HttpUriRequest request)
			throws UnsupportedEncodingException {
		// This test holds for every non-null request, so signing runs for all of them; a null
		// request skips straight to the final return.
		if (request instanceof HttpUriRequest) {
			URI uri = request.getURI();
			// The raw query keeps its percent escapes, and each parameter is split before it is
			// decoded, so an escaped '&' or '=' does not split a parameter.
			String query = uri.getRawQuery();
			ArrayList<BasicNameValuePair> pList = new ArrayList<BasicNameValuePair>();
			if (!TextUtils.isEmpty(query)) {
				String[] params = query.split("&");
				for (int i = 0; i < params.length; i++) {
					// 完整的参数是name=value，要有一个“=”
					String[] list = params[i].split("=");
					// A parameter without '=' gets an empty value, so "flag" becomes the pair flag
					// and "".
					pList.add(new BasicNameValuePair(URLDecoder.decode(list[0],
							"utf-8"), URLDecoder.decode(list.length > 1 ? list[1] : "", "utf-8")));
				}
			}

			// 添加当前毫秒值
			String t = String.valueOf(System.currentTimeMillis());
			// The timestamp is signed but not added to the URI; the server receives it only
			// through the Time header set below.
			pList.add(new BasicNameValuePair("t", t));

			// 排序
			Collections.sort(pList, COMPARATOR);

			// 遍历参数
			StringBuilder builder = new StringBuilder();
			for (BasicNameValuePair pair : pList) {
				if (builder.length() > 0)
					builder.append("&");

				// Decoded values are joined without re-encoding. Example: the query b=2&a=x%20y at
				// t=1000 gives a=x y&b=2&t=1000.
				builder.append(String.format("%s=%s", pair.getName(),
						pair.getValue()));
			}

			// For a GET, that example yields the base string "Talrarel &GET&a=x y&b=2&t=1000",
			// whose MD5 becomes the Sig header.
			String baseString = String.format("Talrarel &%s&%s",
					request.getMethod(), builder.toString());
			// 签名
			try {
				String s = computeSignature(baseString);
				// 在http头中增加相关信息
				request.setHeader(HTTP_HEAD_TIME, t);
				request.setHeader(HTTP_HEAD_SIG, s);
			} catch (NoSuchAlgorithmException e) {
				// If MD5 is unavailable the request is still returned, but without the Time or Sig
				// headers.
				return request;
			}
		}

		return request;
	}

	/***
	 * 
	 * @Title: HttpRequest
	 * @Description: Http请求数据(字符串)
	 * @param strUrl
	 * @return String
	 * @throws UnsupportedEncodingException
	 */
	public static String HttpRequest(String strUrl)
			throws ClientProtocolException, UnsupportedEncodingException,
			IOException {
		// Each call creates a new TalrarelHttpClient and signs the GET before sending it.
		HttpGet get = new HttpGet(strUrl);
		TalrarelHttpClient httpClient = TalrarelHttpClient.newInstance();
		HttpResponse response = httpClient.execute(signRequest(get));
		// 获取服务端响应状态码
		int statusCode = response.getStatusLine().getStatusCode();
		// Only status 200 yields a body; any other status returns null, while network failures
		// propagate as IOException.
		if (HttpStatus.SC_OK == statusCode) {
			return TalrarelHttpClient.toString(response.getEntity());
		}
		return null;
	}

	/**
	 * Unlike HttpRequest, this method prints failures and returns null, so null means either a
	 * non-200 status or an I/O error. The caller owns the returned stream and must close it.
	 */
	public static InputStream HttpRequestByteArray(String strUrl) {
		HttpGet get = new HttpGet(strUrl);
		TalrarelHttpClient httpClient = TalrarelHttpClient.newInstance();
		try {
			HttpResponse response = httpClient.execute(signRequest(get));
			// 获取服务端响应状态码
			int statusCode = response.getStatusLine().getStatusCode();

			if (HttpStatus.SC_OK == statusCode) {
				InputStream in = TalrarelHttpClient.getContent(response.getEntity());
				response.getHeaders("Content-Length");
				return in;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
