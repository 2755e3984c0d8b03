package com.pelsavia.ucr.jcr.jackrabbit;

import java.util.Arrays;
import java.util.Random;

/**
 * This class provide static methods that perform password encryption. The output
 * of the encryption is a Hexadecimal encoded string. This string is always an
 * even length and is delimited with an "AE01" token which indicates that it is
 * password encrypted with this algorithm.
 */
public class PasswordCodec {

    private static Random random = new Random(System.currentTimeMillis());

    /**
     * Takes an encrypted string and returns the decrypted plain text. Strings
     * that start and end with the "AE01" token are decrypted with
     * PasswordCipher; any other string is decoded segment by segment with the
     * older encoding. A null input is treated as empty.
     *
     * @param encPassword
     * @return The decrypted plain text string.
     * @throws Exception
     */
    public static String decrypt(String encPassword) throws Exception {

        if (encPassword == null) {
            encPassword = "";
        }

        if (PasswordCipher.isEncrypted(encPassword)) {
            return PasswordCipher.decrypt(encPassword);
        }

        StringBuilder decBuffer = new StringBuilder(encPassword.length());
        encPassword = encPassword.replaceAll("\\s", "");
        encPassword = encPassword.trim();

        int encLen = encPassword.length();

        if (encLen == 0) {
            return encPassword;
        }

        // Decode sequence of segments of encrypted password
        int pos = 0;
        while (pos < encLen) {
            int end = pos + 256;

            if (end > encLen) {
                end = encLen;
            }
            String encSegment = encPassword.substring(pos, end);
            decBuffer.append(decryptSegment(encSegment, true));
            pos = end;
        }

        String decPassword = decBuffer.toString();

        // A result of 256 characters or more may itself be encoded; try
        // decoding it once more.

        if (decPassword.length() >= 256) {
            try {
                return decrypt(decPassword);
            } catch (Exception e) {
                // Not decodable again; keep the first result.
            }
        }

        return decPassword;
    }

    /**
     * Takes a plain text string and returns an encrypted hexadecimal string.
     * The text string can be any length, including empty, but it cannot be
     * null. Any length can be encrypted and the length of the ciphertext will
     * always be an even number. The ciphertext if it's encrypted will
     * always start with "AE01".
     *
     * @param cleartext A plain text string of any length including 0.
     * @return An encrypted hexadecimal string that is delimited with "AE01".
     * @throws Exception
     */
    public static String encrypt(String cleartext) throws Exception {
        try {
            return PasswordCipher.encrypt(cleartext);
        } catch (Exception e) {
            throw new Exception("Unable to encrypt password", e);
        }
    }

    /**
     * Performs the character conversions.
     */
    private static String decryptSegment(String encryptedPassword, boolean allowLiterals) throws Exception {
        char acEncodeMap[] = new char[94];
        char acDecodeMap[] = new char[94];

        if (encryptedPassword.charAt(0) == '\\' && allowLiterals) {
            return encryptedPassword.substring(1);
        }

        if (encryptedPassword.length() < 20) {
            throw new Exception("The input to the Decryptor was invalid.");
        }

        if (encryptedPassword.charAt(0) != '1') {
            throw new Exception("The encryption used for this blob uses an incompatible version.");
        }

        String key = encryptedPassword.substring(4, 20);

        buildMaps(key, acEncodeMap, acDecodeMap);

        return decodeSegment(key, encryptedPassword.substring(20), acDecodeMap);
    }

    /**
     * Builds a key dependent permutation of the 94 printable, non-space
     * characters. The encode map sends each index to its slot and the decode
     * map holds the inverse; unused entries stay at 255 while filling.
     */
    private static void buildMaps(String key, char acEncodeMap[], char acDecodeMap[]) {
        int keyLen = key.length();

        Arrays.fill(acEncodeMap, (char) 255);
        Arrays.fill(acDecodeMap, (char) 255);

        for (int mapIndex = 0; mapIndex < 94; ++mapIndex) {
            int keyPart = (int) key.charAt(mapIndex % keyLen);
            int valueIndex = ((mapIndex ^ ((keyPart & 0xF0) >> 2)) + (5 * (keyPart & 0x0F))) % 94;

            while (acDecodeMap[valueIndex] != (char) 255) {
                valueIndex = (valueIndex + 1) % 94;
            }

            acDecodeMap[valueIndex] = (char) mapIndex;
            acEncodeMap[mapIndex] = (char) valueIndex;
        }
    }

    /**
     * Decrypts the data.
     */
    private static String decodeSegment(String key, String encodedPassword, char acDecodeMap[]) throws Exception {
        int inputEncodedLength = encodedPassword.length();
        int encodedLength = inputEncodedLength;
        StringBuilder clearTextBuffer = new StringBuilder(encodedLength);
        int offset = 0;
        int index = 0;
        int crc = 0;
        int ch;

        int outPos = 0;
        while (outPos < encodedLength) {
            ch = encodedPassword.charAt(index);

            if (ch <= (int) ' ' || ch >= (int) '\177') {
                throw new Exception("The input to the Decryptor was invalid.");
            }

            ch = ((int) acDecodeMap[ch - 33] + (offset * 3)) % 94 + 33;
            offset += 1;

            if (ch == 92) {
                if ((index + 2) > inputEncodedLength) {
                    throw new Exception("The input to the Decryptor was invalid.");
                }
                index += 1;

                ch = (((int) acDecodeMap[(int) encodedPassword.charAt(index) - 33] + (offset * 3)) % 94) << 4;
                offset += 1;

                index += 1;

                ch |= ((int) acDecodeMap[(int) encodedPassword.charAt(index) - 33] + (offset * 3)) % 94;
                offset += 1;
            }

            clearTextBuffer.append((char) ch);
            index += 1;

            if (index == 6) {
                char ach[] = new char[4];
                clearTextBuffer.getChars(0, 2, ach, 0);
                encodedLength = hexValue(ach[0]) << 4;
                encodedLength += hexValue(ach[1]);
                clearTextBuffer.getChars(2, 6, ach, 0);
                crc = hexValue(ach[0]) << 12;
                crc += hexValue(ach[1]) << 8;
                crc += hexValue(ach[2]) << 4;
                crc += hexValue(ach[3]);
                clearTextBuffer.delete(0, clearTextBuffer.length());
                outPos = 0;
            } else {
                outPos += 1;
            }
        }

        int computedCRC = crc(key + clearTextBuffer.toString());

        if (computedCRC != crc) {
            throw new Exception("The computed cyclical redundency check (crc) did not match " + "the stored value.");
        }

        return clearTextBuffer.toString();
    }

    /**
     * Calculates a 16-bit cyclical redundency check.
     */
    private static int crc(String password) {
        int crcTable[] = {
                0x0000, 0xcc01, 0xd801, 0x1400, 0xf001, 0x3c00, 0x2800, 0xe401,
                0xa001, 0x6c00, 0x7800, 0xb401, 0x5000, 0x9c01, 0x8801, 0x4400
        };

        int length = password.length();
        int crc = length * length;

        for (int index = 0; index < length; ++index) {
            int temp = crcTable[crc & 0x0f];
            crc = (crc >> 4) & 0x0fff;
            crc = crc ^ temp ^ crcTable[(int) password.charAt(index) & 0x0f];

            temp = crcTable[crc & 0x0f];
            crc = (crc >> 4) & 0x0fff;
            crc = crc ^ temp ^ crcTable[((int) password.charAt(index) >> 4) & 0x0f];
        }

        return crc;
    }

    /**
     * Converts a Hex digit to its numeric value.
     */
    private static int hexValue(char c) {

        if (c >= '0' && c <= '9') {
            return (int) c - (int) '0';
        } else if (c >= 'a' && c <= 'z') {
            return (int) c - (int) 'a' + 10;
        } else {
            return (int) c - (int) 'A' + 10;
        }
    }
}
