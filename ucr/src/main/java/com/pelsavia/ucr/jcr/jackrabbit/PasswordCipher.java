package com.pelsavia.ucr.jcr.jackrabbit;

import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provide static methods that perform password encryption. The output
 * of the encryption is a Hexadecimal encoded string. This string is always an
 * even length and is delimited with an "AE01" token which indicates that it is
 * password encrypted with this algorithm.
 */

public class PasswordCipher {
	private static final SecureRandom random = new SecureRandom();

	// Encoded form of the AES key; decoded by PasswordCodec.
	static String encodedKey = "1dj[+Q!b}p9[atCDDwFI+Q==P:Xr`Zy>BS5&e+Gc{:auxyT\\\\OAjhedU,,y^c,{3LQJ1+YFKmA0;-;Y5>L&m^f3+j|ZZNr/8:U6+9h9wDGPGJF\\%$@^aDHWZ{TdP*onAI/1>*2Z8r]r*)}]<}ej\\;S94#~,M@2k;Y^m=s'/_3?id2]D5Y7R+GNBCda\".uOriQTAOFHI$O}]U|b}$G[;K^v=O60J`Yw:#7oY#h@Kz)z)VSp]hz<W)K33VjC2v,e//";

	/**
	 * Takes a plain text string and returns an encrypted hexadecimal string.
	 * The text string can be any length, including empty, but it cannot be
	 * null. Any length can be encrypted and the length of the ciphertext will
	 * always be an even number. The ciphertext will always start
	 * with "AE01".
	 *
	 * @param stringIn A plain text string of any length including 0.
	 * @return An encrypted hexadecimal string that is delimited with "AE01".
	 * @throws Exception
	 */

	public static String encrypt(String stringIn) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CFB8/PKCS5Padding");

		SecretKeySpec key = getSecretKey();
		AlgorithmParameterSpec paramSpec = getIv();

		cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);

		byte[] bytesIn = stringIn.getBytes();
		byte[] newBytesIn = new byte[bytesIn.length + 2];

		System.arraycopy(bytesIn, 0, newBytesIn, 2, bytesIn.length);
		int nRand = random.nextInt();
		newBytesIn[0] = (byte) ((nRand >> 8) & 0xFF);
		newBytesIn[1] = (byte) (nRand & 0xFF);

		byte[] encryptedBytes = cipher.doFinal(newBytesIn);

		String encryptedString = toHex(encryptedBytes);

		return "AE01" + encryptedString + "AE01";
	}

	/**
	 * Takes an encrypted hexadecimal string and returns the decrypted plain
	 * text.
	 * This string can be any length and must be an even number. The text string
	 * must start and end with the "AE01" token or it won't be be
	 * decrypted.
	 *
	 * @param encryptedString
	 * @return The decrypted plain text string.
	 * @throws Exception
	 */
	public static String decrypt(String encryptedString) throws Exception {
		String originalString = "";

		if (isEncrypted(encryptedString)) {
			encryptedString = encryptedString.substring(4,
					encryptedString.length() - 4);

			Cipher cipher = Cipher.getInstance("AES/CFB8/PKCS5Padding");
			byte[] encryptedBytes = fromHex(encryptedString);
			SecretKeySpec key = getSecretKey();
			AlgorithmParameterSpec paramSpec = getIv();

			cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

			byte[] original = cipher.doFinal(encryptedBytes);
			if (original.length < 2)
				throw new Exception("Result of decryption was invalid, unable to decrypt");

			originalString = new String(original, 2, original.length - 2);
		} else {
			throw new Exception("Incorrect encryption used, unable to decrypt");
		}
		return originalString;
	}

	/**
	 * Determines if the input string is encrypted.
	 * All strings that are encrypted start and end with the "AE01" token.
	 * The length must be at least 16 or it is not considered to be encrypted.
	 *
	 * @param encryptedString Any string that may or may not be encrypted.
	 * @return true if the input string is at least 16 characters long and starts
	 * and ends with the "AE01" token, otherwise returns false.
	 */
	public static boolean isEncrypted(String encryptedString) {
		int length = encryptedString.length();
		if (length < 16) {
			return false;
		}
		if (encryptedString.startsWith("AE01") && encryptedString.endsWith("AE01")) {
			return true;
		}

		return false;
	}

	private static String getKeyText() throws Exception {
		return PasswordCodec.decrypt(encodedKey);
	}

	private static SecretKeySpec getSecretKey() throws Exception {
		return new SecretKeySpec(fromHex(getKeyText()), "AES");
	}

	private static AlgorithmParameterSpec getIv() {
		return new IvParameterSpec(fromHex("00000000000000000000000000000000"));
	}

	public static String toHex(byte[] buf) {
		StringBuffer strbuf = new StringBuffer(buf.length * 2);
		for (int i = 0; i < buf.length; i++) {
			if (((int) buf[i] & 0xff) < 0x10)
				strbuf.append("0");

			strbuf.append(Long.toString((int) buf[i] & 0xff, 16));
		}

		return strbuf.toString().toUpperCase();
	}

	public static byte[] fromHex(String hex) {
		hex = hex.toUpperCase();
		byte[] bytes = new byte[hex.length() / 2];

		int prevDigit = 0;
		int bytenum = 0;

		for (int i = 0; i < hex.length(); i++) {
			char theChar = hex.charAt(i);
			int digitValue;
			if (Character.isLetter(theChar))
				digitValue = 10 + theChar - 'A';
			else
				digitValue = theChar - '0';

			if ((i - 1) % 2 == 0)
				bytes[bytenum++] = (byte) (prevDigit * 16 + digitValue);

			prevDigit = digitValue;
		}

		return bytes;

	}
}
