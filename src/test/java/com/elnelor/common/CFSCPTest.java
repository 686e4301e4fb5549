/*
 * Runs CFSCP against a one-shot loopback socket server and checks both directions of the framing.
 * Each frame carries a two-byte big-endian total length that includes the 4-byte header, then the
 * type byte and a flags byte, then the body. exchange starts the server on an ephemeral port,
 * reads exactly one framed request on a background task, and writes back the given raw reply
 * bytes, which may be deliberately malformed. It then returns what the client made of the reply,
 * the request body the server saw, and the request's type and flags. Bad, truncated or missing
 * replies must come back as an empty string rather than an exception.
 */
package com.elnelor.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

/** A request framed by CFSCP ([lenHi][lenLo][0xFC][flags] + UTF-8) and answered by a local socket. */
public class CFSCPTest {

    static byte[] frame(String text, int magic) {
        return frame(text.getBytes(StandardCharsets.UTF_8), magic, 0);
    }

    static byte[] frame(byte[] body, int magic, int flags) {
        // The length counts the header too. A 60000-byte body gives n = 60004, stored as 234 and
        // 100 (234*256 + 100). Any body over 65531 bytes would not fit the two length bytes.
        int n = body.length + 4;
        byte[] p = new byte[n];
        p[0] = (byte) (n / 256);
        p[1] = (byte) (n % 256);
        p[2] = (byte) magic;
        p[3] = (byte) flags;
        System.arraycopy(body, 0, p, 4, body.length);
        return p;
    }

    static String[] exchange(String request, byte[] reply) throws Exception {
        return exchange(request, reply, false);
    }

    /** Answers one connection with reply and gives back the request packet it read; payload asks through sendAndReceivePayload. */
    static String[] exchange(String request, byte[] reply, boolean payload) throws Exception {
        // Backlog 1 on loopback and port 0: the system picks a free port, and only the one client
        // connection is expected.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<byte[]> got = CompletableFuture.supplyAsync(() -> {
                try (Socket s = server.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    byte[] head = new byte[4];
                    in.readFully(head);
                    // Bytes are masked with 255 because Java bytes are signed. The copy keeps the
                    // 4 header bytes and sizes the array to the declared total length.
                    byte[] packet = Arrays.copyOf(head, (head[0] & 255) * 256 + (head[1] & 255));
                    in.readFully(packet, 4, packet.length - 4);
                    OutputStream out = s.getOutputStream();
                    out.write(reply);
                    out.flush();
                    return packet;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            CFSCP client = new CFSCP();
            // Same setting as every other CFSCP built in these tests before a request.
            client.configure(0, 0);
            String answer;
            if (payload) {
                byte[] p = client.sendAndReceivePayload("127.0.0.1", server.getLocalPort(), request, 5000);
                answer = p == null ? null : new String(p, StandardCharsets.UTF_8);
            } else
                answer = client.sendRequest("127.0.0.1", server.getLocalPort(), request, 5000);
            // Waiting here rethrows any failure of the server task, and it only returns once the
            // server has read the whole request.
            byte[] packet = got.get();
            // Index 0 is the client's answer, 1 is the request body decoded as UTF-8, and 2 is
            // "type,flags". The type is masked to read as 252 for 0xFC, while flags stay signed.
            return new String[]{answer, new String(packet, 4, packet.length - 4, StandardCharsets.UTF_8),
                    (packet[2] & 255) + "," + packet[3]};
        }
    }

    @Test
    public void requestIsFramedAndReplyUnframed() throws Exception {
        String request = "Check,1.0,tok,dev,,com.elnelor.learnenglish,153,info:0|中文";
        String[] r = exchange(request, frame("success|欢迎", 0xFC));
        assertEquals(request, r[1]);
        assertEquals("252,0", r[2]);
        assertEquals("success|欢迎", r[0]);

        char[] big = new char[60000];
        Arrays.fill(big, 'x');
        // The 60000-character reply needs a length high byte above 127, which checks that the
        // client also reads the length as unsigned.
        assertEquals(new String(big), exchange("Login:", frame(new String(big), 0xFC))[0]);
    }

    @Test
    public void payloadReplyIsUnframedAndDecrypted() throws Exception {
        assertEquals("success|欢迎", exchange("Check:0", frame("success|欢迎", 0xFC), true)[0]);
        byte[] text = "success|密文".getBytes(StandardCharsets.UTF_8);
        CFSCP c = new CFSCP();
        // Encrypts with the client's own key and IV. Flags 2 on the reply then ask
        // sendAndReceivePayload to decrypt the body.
        byte[] secret = StrCls.encryptBytes(text, text.length, c.cipherKey, c.cipherIv, 0);
        assertEquals("success|密文", exchange("Check:0", frame(secret, 0xFC, 2), true)[0]);
    }

    @Test
    public void badRepliesComeBackEmpty() throws Exception {
        // The cases are a wrong type byte; a frame that declares 13 bytes but is cut to 8 before
        // the socket closes; a single byte; and a port with nothing listening.
        assertEquals("", exchange("Check:0", frame("success", 0xFD))[0]);
        assertEquals("", exchange("Check:0", Arrays.copyOf(frame("success|x", 0xFC), 8))[0]);
        assertEquals("", exchange("Check:0", new byte[]{1})[0]);
        int closed;
        // The server is opened only to take a free port number and is closed again, so connecting
        // to it is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        assertEquals("", new CFSCP().sendRequest("127.0.0.1", closed, "Check:0", 1000));
    }
}
