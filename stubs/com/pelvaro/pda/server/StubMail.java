/*
 * Runs one daemon thread that accepts connections and one daemon thread per connection. Each
 * session collects the MAIL sender and RCPT recipients. On DATA it hands the sender, the
 * recipients and the text, with leading dots removed, to StubStore.mail, then resets for the next
 * mail on the same connection.
 */
package com.pelvaro.pda.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the mail server that receives the PDA's error-log mails (utils/SendEmail): a small
 * SMTP receiver on 127.0.0.1, started by StubServer beside the HTTP stand-in. It takes any sender
 * and recipient without authentication and keeps each mail (envelope and message text) in
 * StubStore as kind "mail".
 * <p>
 * 替代邮件服务器：收下应用发来的异常日志邮件，保存在 StubStore 中。
 */
public class StubMail {

    private static final Charset ISO = Charset.forName("ISO-8859-1");
    private final ServerSocket socket;
    private final StubStore store;

    private StubMail(ServerSocket socket, StubStore store) {
        this.socket = socket;
        this.store = store;
    }

    /**
     * 在 127.0.0.1 的 port 端口收信（0 = 任选空闲端口）
     */
    static StubMail start(int port, StubStore store) throws IOException {
        final StubMail m = new StubMail(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")), store);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                m.accept();
            }
        }, "stub-smtp");
        t.setDaemon(true);
        t.start();
        return m;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // 已关闭
        }
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                final Socket c = socket.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        session(c);
                    }
                }, "stub-smtp-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * 一次 SMTP 会话：HELO/EHLO、MAIL、RCPT、DATA、RSET、NOOP、QUIT
     */
    private void session(Socket c) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), ISO));
            Writer out = new OutputStreamWriter(c.getOutputStream(), ISO);
            reply(out, "220 127.0.0.1 PDA stub SMTP");
            String from = null;
            List<String> to = new ArrayList<String>();
            String line;
            while ((line = in.readLine()) != null) {
                // Commands are matched on their first four characters, case-insensitively, so
                // "mail from:<a@b>" counts as MAIL. A line of four characters or fewer is compared
                // whole.
                String cmd = (line.length() > 4 ? line.substring(0, 4) : line).toUpperCase();
                if (cmd.equals("HELO") || cmd.equals("EHLO") || cmd.equals("RSET")) {
                    from = null;
                    to.clear();
                    reply(out, "250 OK");
                } else if (cmd.equals("MAIL")) {
                    from = address(line);
                    to.clear();
                    reply(out, "250 OK");
                } else if (cmd.equals("RCPT")) {
                    if (from == null) {
                        reply(out, "503 MAIL first");
                    } else {
                        to.add(address(line));
                        reply(out, "250 OK");
                    }
                } else if (cmd.equals("DATA")) {
                    if (to.isEmpty()) {
                        reply(out, "503 RCPT first");
                        continue;
                    }
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder text = new StringBuilder();
                    while ((line = in.readLine()) != null && !line.equals(".")) {
                        // 去掉透明处理加上的点
                        text.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                    }
                    store.mail(from, to, text.toString());
                    from = null;
                    to = new ArrayList<String>();
                    reply(out, "250 OK");
                } else if (cmd.equals("NOOP")) {
                    reply(out, "250 OK");
                } else if (cmd.equals("QUIT")) {
                    reply(out, "221 Bye");
                    break;
                } else {
                    reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException e) {
            // 对方断开
        } finally {
            try {
                c.close();
            } catch (IOException e) {
                // 忽略
            }
        }
    }

    /**
     * "MAIL FROM:<a@b>" 中的地址
     */
    private static String address(String line) {
        int a = line.indexOf('<');
        int b = line.indexOf('>', a + 1);
        return a >= 0 && b > a ? line.substring(a + 1, b) : line.substring(line.indexOf(':') + 1).trim();
    }

    private static void reply(Writer out, String s) throws IOException {
        out.write(s + "\r\n");
        out.flush();
    }
}
