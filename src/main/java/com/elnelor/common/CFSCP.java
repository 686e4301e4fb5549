/*
 * Frames a UTF-8 string as a length-prefixed packet, optionally encrypts it through StrCls with
 * the stored key and IV, sends it over a TCP socket and unframes the reply. sendRequest and
 * sendAndReceivePayload both run encodePacket, then sendRawBytes, then unframe the reply.
 * sendRequest unframes through decodePacket, which overwrites packetFlags and encryptEnabled, so a
 * later encodePacket reuses the flags that the last reply carried. Call configure before the first
 * send so that the header flags and the encryption choice are set.
 */
package com.elnelor.common;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class CFSCP {
    static int protocolFlag = 0x4;
    /**
     * Third header byte of every packet sent; decodePacket rejects any packet whose third byte
     * differs.
     */
    static int magicByte = 0xFC;
    String cipherKey = "Nw7TVrZN]Du7LOr]Z(Q";
    String cipherIv = "7IWSJDlQfFA)JDDcG8e[zDHBSK8ze";
    int packetFlags; // keyIndex + encryptEnabled * 2
    int keyIndex;
    int encryptEnabled;

    public void configure(int paramKeyIndex, int paramEncryptEnabled) {
        this.keyIndex = paramKeyIndex;
        this.encryptEnabled = paramEncryptEnabled;
        // Bit 1 carries the encryption switch and isEncrypted reads only that bit; e.g.
        // configure(1, 1) gives 1 + 2 = 3, and 3 & 2 = 2, so encryption is on.
        this.packetFlags = this.keyIndex + this.encryptEnabled * 2;
    }

    /**
     * Replaces the key and IV that encodePacket and both decoders pass to StrCls.
     */
    public void setCipherKeys(String key, String iv) {
        cipherKey = key;
        cipherIv = iv;
    }

    byte[] decodePacket(byte[] packet, int packetLength) {
        try {
            int headerLengthLow = StrCls.getByte(packet[1]);
            int headerLengthHigh = StrCls.getByte(packet[0]);
            // Bytes 0 and 1 hold a big-endian length of the whole packet, header included; if
            // StrCls.getByte yields 1 and 48, the length is 1 * 256 + 48 = 304.
            int headerLength = headerLengthHigh * 256 + headerLengthLow;
            // A packet whose stated length differs from the caller's packetLength is rejected with
            // null.
            if (headerLength != packetLength)
                return null;
            if (StrCls.getByte(packet[2]) != magicByte)
                return null;
            // Stores the reply's flags as shared state, so the next encodePacket sends them and
            // its encryption follows the reply's bit.
            packetFlags = StrCls.getByte(packet[3]);
            // Everything after the four header bytes is the body, so a 304-byte packet gives 300
            // bytes.
            int dataLength = packet.length - 4;
            byte[] unpaddedData = new byte[dataLength];
            System.arraycopy(packet, 4, unpaddedData, 0, packet.length - 4);
            encryptEnabled = isEncrypted(packetFlags);
            if (encryptEnabled != 0)
                unpaddedData = StrCls.decryptBytes(unpaddedData, dataLength, cipherKey, cipherIv, false);

            return unpaddedData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    byte[] encodePacket(String data) {
        try {
            byte[] encodedData = null;
            // Encryption follows encryptEnabled as last set by configure or by decodePacket.
            if (encryptEnabled != 0) {
                byte[] dataBytes = data.getBytes("utf-8");
                encodedData = StrCls.encryptBytes(dataBytes, dataBytes.length, cipherKey, cipherIv, 0);
            } else {
                encodedData = data.getBytes("utf-8");
            }

            // Header: two-byte big-endian total length, magic byte, flags
            byte[] packet = new byte[encodedData.length + 4];
            int packetLength = packet.length;
            // Example: 300 bytes of data give a 304-byte packet, written as 304 / 256 = 1 and 304
            // % 256 = 48.
            packet[0] = (byte) (packetLength / 256);
            packet[1] = (byte) (packetLength % 256);
            packet[2] = (byte) magicByte;
            packet[3] = (byte) packetFlags;

            System.arraycopy(encodedData, 0, packet, 4, encodedData.length);
            return packet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    byte[] sendRawBytes(String host, int port, byte[] data, int timeout) {
        byte[] response = null;
        try {
            Socket socket = new Socket();
            // Connecting waits at most timeout milliseconds; an IOException here or later makes
            // the method return null.
            socket.connect(new InetSocketAddress(host, port), timeout);
            OutputStream outStream = socket.getOutputStream();
            outStream.write(data);
            try {
                // A 100 ms pause gives the peer time to reply before the first read.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            InputStream inputStream = socket.getInputStream();
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            byte[] responseBytes = new byte[65535];
            dataInputStream.available();
            // One read fills at most 65535 bytes; at least two are needed to learn the stated
            // length.
            int bytesRead = dataInputStream.read(responseBytes);
            if (bytesRead < 2) {
                socket.close();
                return null;
            }
            int headerLengthLow = StrCls.getByte(responseBytes[1]);
            int headerLengthHigh = StrCls.getByte(responseBytes[0]);
            int headerLength = headerLengthHigh * 256 + headerLengthLow;

            // If the first read fell short of the stated length, up to ten more reads append to
            // the buffer, stopping at end of stream or once enough bytes have arrived.
            if (headerLength > bytesRead) {
                int retries = 10;
                for (int i = 0; i < retries; i++) {
                    byte[] tempBytes = new byte[65535];
                    int bytesReadTemp = dataInputStream.read(tempBytes, 0, responseBytes.length - bytesRead);
                    if (bytesReadTemp < 0)
                        break;
                    System.arraycopy(tempBytes, 0, responseBytes, bytesRead, bytesReadTemp);
                    bytesRead += bytesReadTemp;
                    if (headerLength <= bytesRead)
                        break;
                }
            }
            // A reply that is still short after the retries is dropped.
            if (headerLength > bytesRead) {
                socket.close();
                return null;
            }
            // Only the stated length is kept; any bytes past it are discarded.
            response = new byte[headerLength];
            System.arraycopy(responseBytes, 0, response, 0, headerLength);
            socket.close();
        } catch (java.io.IOException e) {
            response = null;
        }
        return response;
    }

    public String sendRequest(String host, int port, String data, int timeout) {
        try {
            byte[] request = encodePacket(data);
            byte[] responseBytes = sendRawBytes(host, port, request, timeout);
            // An empty string stands for no reply, and also for any exception below.
            if (responseBytes == null)
                return "";
            responseBytes = decodePacket(responseBytes, responseBytes.length);
            return new String(responseBytes, 0, responseBytes.length, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Unlike sendRequest, this unframes the reply locally, so packetFlags and encryptEnabled keep
     * their values, and it returns bytes rather than a string.
     */
    byte[] sendAndReceivePayload(String host, int port, String data, int timeout) {
        byte[] request = encodePacket(data);
        byte[] responseBytes = sendRawBytes(host, port, request, timeout);
        // Fewer than four bytes cannot hold the header, so the result is null.
        if (responseBytes == null || responseBytes.length < 4)
            return null;
        int headerLengthLow = StrCls.getByte(responseBytes[1]);
        int headerLengthHigh = StrCls.getByte(responseBytes[0]);
        // Same header as decodePacket: bytes 0 and 1 give the length of the whole packet.
        int headerLength = headerLengthHigh * 256 + headerLengthLow;

        if (headerLength == 0)
            return null;

        // This length counts the four header bytes too.
        if (headerLength != responseBytes.length) {
            return null;
        }

        byte[] payload = new byte[responseBytes.length - 4];
        System.arraycopy(responseBytes, 4, payload, 0, responseBytes.length - 4);
        // Decrypts only when bit 1 of the reply's own flags byte is set, whatever this object's
        // encryptEnabled is.
        if (isEncrypted(StrCls.getByte(responseBytes[3])) != 0)
            payload = StrCls.decryptBytes(payload, payload.length, cipherKey, cipherIv, false);
        return payload;
    }

    /**
     * Returns 2 when bit 1 is set and 0 otherwise; callers only compare the result with zero.
     */
    int isEncrypted(int flags) {
        return flags & 0x2;
    }
}
