// Stand-in for UC's log server (not to be had), the target of LogUploadUtil: a local HTTP server
// on 127.0.0.1 (any free port) that keeps the bodies it is sent and answers "OK".
package cn.uc.paysdk.stub;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.LocalServer;

public class LogServer extends LocalServer {

    private final List<byte[]> bodies = new CopyOnWriteArrayList<byte[]>();
    private volatile String answer = "OK";

    public LogServer() throws IOException {
        super("/", null, false);
    }

    @Override
    protected String answer(byte[] body) {
        bodies.add(body);
        return answer;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The bodies received so far, in order. */
    public List<byte[]> getBodies() {
        return bodies;
    }

    /** The answer to send from now on (default "OK"). */
    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
