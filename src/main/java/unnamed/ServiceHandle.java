package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import com.ralnerex.messenger.Account;
import com.ralnerex.messenger.Messenger;
import com.ralnerex.messenger.Network;
import com.ralnerex.messenger.OnlineStatus;
import com.ralnerex.messenger.RosterModel;
import com.ralnerex.messenger.UiResources;

/** The client connection to the IM gateway: sign-in, the event stream, requests and what the gateway reports. */
public final class ServiceHandle {

    private static final long IDLE_LIMIT = 90000;

    private final int protocolVersion;
    private final RosterModel roster;
    // 0 offline, 1 signing in or reconnecting, 2 signed in with the stream open, 3 signing out
    private volatile int state = 0;
    private volatile StreamSession stream;
    private Account account;
    private String sid;
    private int failures;

    public ServiceHandle(int protocolVersion, RosterModel roster) {
        this.protocolVersion = protocolVersion;
        this.roster = roster;
    }

    // signs in and opens the event stream; blocks
    public void connect(Account a) {
        Messenger m = Messenger.getInstance2();
        synchronized (this) {
            account = a;
            sid = null;
            failures = 0;
            state = 1;
        }
        a.setBusy(true);
        SendRequest login = new SendRequest("login");
        login.put("user", a.getUsername());
        login.put("pass", a.getPassword());
        login.put("status", a.isHidden() ? OnlineStatus.invisible.getCode() : a.getState().getCode());
        login.put("pm", a.getPmText(false));
        login.put("v", String.valueOf(protocolVersion));
        String error;
        try {
            Hashtable res = call(login, null, null);
            error = failure(res);
            if (error == null) {
                sid = (String) res.get("sid");
                StreamSession s = new StreamSession(this, url(new SendRequest("stream")), true);
                stream = s;
                s.open(null, null);
            }
        } catch (IOException e) {
            error = e.toString();
        }
        if (!Messenger.isCreated() || !m.isLoggingIn()) {
            // cancelled by the app, or the app has ended: leave quietly
            a.setBusy(false);
            if (error == null) {
                disconnect();
            } else {
                state = 0;
            }
            return;
        }
        synchronized (m.getLock()) {
            state = error == null ? 2 : 0;
            a.setOnline(error == null);
            a.setBusy(false);
            m.setConnected(error == null);
            m.setLoggingIn(false);
            m.cancelTimeoutTimer();
            m.getUiHandler().onEvent(new UiEvent(this, error == null ? 40 : 41, error));
        }
        if (error == null && stream.isClosed()) {
            onStreamClosed();
        }
    }

    // signs out: logout, then the stream is closed and onStreamClosed finishes; returns at once
    public void disconnect() {
        synchronized (this) {
            state = 3;
        }
        new Thread() {
            public void run() {
                try {
                    call(new SendRequest("logout"), null, null);
                } catch (IOException e) {
                }
                StreamSession s = stream;
                if (s == null || s.isClosed()) {
                    onStreamClosed();
                } else {
                    s.close();
                }
            }
        }.start();
    }

    // sends a chat message (or a picture, set as the body) to a contact
    public void send(SendRequest r, ChatEntry to, ProgressTracker p) {
        r.put("net", to.getContact().getAccount().toString());
        r.put("acc", to.getContact().getUsername());
        r.put("to", to.getId());
        if (p != null) {
            p.setProgress(0);
        }
        String error = null;
        try {
            if (r.getBody() != null) {
                // a picture: upload it, then send the line "#file <url>"
                Hashtable res = call(new SendRequest("upload"), r.getBody(), p);
                error = failure(res);
                if (error == null) {
                    r.put("text", "#file " + res.get("url"));
                }
            }
            if (error == null) {
                error = failure(call(r, null, null));
            }
        } catch (IOException e) {
            error = e.toString();
        }
        if (error != null) {
            requestFailed(error);
        } else if (p != null) {
            p.setProgress(100);
        }
    }

    // any other command; blocks
    public void execute(SendRequest r) {
        String error;
        try {
            error = failure(call(r, r.getBody(), null));
        } catch (IOException e) {
            error = e.toString();
        }
        if (error != null) {
            requestFailed(error);
        }
    }

    // reopens the stream if it is missing, closed or silent
    public void resume() {
        if (state == 2) {
            onStreamClosed();
        }
    }

    public void refreshAccount(Account a) {
        if (state == 2) {
            execute(new SendRequest("refresh"));
        }
    }

    // own status and message for all IM accounts
    public void updateAccount(Account a) {
        SendRequest r = new SendRequest("status");
        r.put("status", a.getState().getCode());
        r.put("pm", a.getPmText(false));
        r.put("smsg", a.getStatusMessage());
        post(r);
    }

    // own status and message for one IM account
    public void setAccountStatus(ChatContact c, OnlineStatus s, String pm) {
        SendRequest r = new SendRequest("status");
        r.put("net", c.getAccount().toString());
        r.put("id", c.getUsername());
        r.put("status", s.getCode());
        r.put("pm", pm);
        post(r);
    }

    // a stream ended, stalled or should be checked: finish a sign-out, else reopen an unhealthy stream
    public void onStreamClosed() {
        StreamSession old = stream;
        boolean healthy = old != null && !old.isClosed() && System.currentTimeMillis() - old.lastActivity() < IDLE_LIMIT;
        boolean retry = false;
        int event = 0;
        synchronized (this) {
            if (state != 3) {
                if (state != 2 || healthy || old != stream) {
                    return;
                }
                if (old.result == null && ++failures < 3) {
                    retry = true;
                } else {
                    event = 42;
                }
            }
            state = retry ? 1 : 0;
        }
        if (retry) {
            old.close();
            new Thread() {
                public void run() {
                    reopen();
                }
            }.start();
        } else {
            finish(event, null);
        }
    }

    // fetches an avatar through the gateway; the bytes go to the roster
    public void fetchAvatar(String url, String cacheKey, int size, String format) {
        SendRequest r = new SendRequest("avatar");
        r.put("url", url);
        r.put("key", cacheKey);
        r.put("size", String.valueOf(size));
        r.put("fmt", format);
        fetch(r, url);
    }

    public void fetchImageByUrl(String url) {
        SendRequest r = new SendRequest("image");
        r.put("url", url);
        fetch(r, url);
    }

    public int getConnectionState() {
        return state;
    }

    // a flag line from the gateway
    void handleFlags(Hashtable f) {
        Messenger m = Messenger.getInstance2();
        String t = (String) f.get("t");
        synchronized (m.getLock()) {
            if ("me".equals(t)) {
                synchronized (this) {
                    failures = 0;
                }
                applyMe(f);
            } else if ("acc".equals(t)) {
                Network n = Network.findByName((String) f.get("net"));
                String id = (String) f.get("id");
                ChatContact c = m.findAccountContact(id, n);
                if ("1".equals(f.get("del"))) {
                    if (c != null) {
                        m.removeAccountContact(c);
                    }
                    return;
                }
                if (c == null) {
                    c = m.takeIndexedAccount(n.toString(), id);
                }
                if (c == null) {
                    c = new ChatContact(n, id);
                }
                c.setDisplayName((String) f.get("name"));
                c.setPresence(OnlineStatus.fromCode((String) f.get("status")));
                c.setNote((String) f.get("pm"));
                c.setStatusText((String) f.get("msg"));
                c.setStatus(Integer.parseInt((String) f.get("st")));
                m.addAccountContact(c);
            } else if ("buddy".equals(t)) {
                ChatContact acc = m.findAccountContact((String) f.get("acc"), Network.findByName((String) f.get("net")));
                if ("1".equals(f.get("del"))) {
                    roster.removeContact(acc, (String) f.get("id"));
                } else {
                    roster.updateContact(acc, (String) f.get("id"), (String) f.get("name"), (String) f.get("group"),
                            OnlineStatus.fromCode((String) f.get("status")), (String) f.get("pm"), (String) f.get("av"));
                }
            } else if ("msg".equals(t)) {
                ChatContact acc = m.findAccountContact((String) f.get("acc"), Network.findByName((String) f.get("net")));
                roster.receiveMessage(acc, (String) f.get("from"), (String) f.get("text"), Long.parseLong((String) f.get("time")));
            } else if ("bye".equals(t)) {
                // the gateway ended the session
                synchronized (this) {
                    if (state == 3 || state == 0) {
                        return;
                    }
                    state = 0;
                }
                finish(42, (String) f.get("msg"));
            }
        }
    }

    // the bytes after an "img" line
    void handleBinary(byte[] d, Hashtable f) {
        synchronized (Messenger.getInstance2().getLock()) {
            roster.receiveImage((String) f.get("url"), d);
        }
    }

    private void applyMe(Hashtable f) {
        Account a = account;
        if (f.get("status") != null) {
            a.setState(OnlineStatus.fromCode((String) f.get("status")));
        }
        if (f.get("pm") != null) {
            a.setPmText((String) f.get("pm"), true);
        }
        if (f.get("smsg") != null) {
            a.setStatusMessage((String) f.get("smsg"));
        }
        if (f.get("email") != null) {
            a.setNewPassword((String) f.get("email"));
        }
        if (f.get("news") != null) {
            a.setSavePassword("1".equals(f.get("news")));
        }
        if (f.get("gender") != null) {
            a.setGender(((String) f.get("gender")).charAt(0));
        }
        if (f.get("birth") != null) {
            // d-m-y
            String birth = (String) f.get("birth");
            int first = birth.indexOf('-');
            int second = birth.indexOf('-', first + 1);
            a.setDay(Integer.parseInt(birth.substring(0, first)));
            a.setMonth(Integer.parseInt(birth.substring(first + 1, second)));
            a.setYear(Integer.parseInt(birth.substring(second + 1)));
        }
    }

    // opens a new stream with the same sid, after a pause from the second try on
    private void reopen() {
        if (failures > 1) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
        }
        StreamSession s = new StreamSession(this, url(new SendRequest("stream")), true);
        try {
            s.open(null, null);
        } catch (IOException e) {
        }
        boolean current;
        synchronized (this) {
            current = state == 1;
            if (current) {
                stream = s;
                state = 2;
            }
        }
        if (current) {
            onStreamClosed();
        } else {
            s.close();
        }
    }

    // the session is over: everything offline, then the UI event (none for a sign-out)
    private void finish(int event, String message) {
        if (!Messenger.isCreated()) {
            // the app has ended
            return;
        }
        Messenger m = Messenger.getInstance2();
        synchronized (m.getLock()) {
            m.setConnected(false);
            account.setOnline(false);
            for (Enumeration e = m.getAccounts().elements(); e.hasMoreElements();) {
                ((ChatContact) e.nextElement()).setStatus(0);
            }
            if (event != 0) {
                m.getUiHandler().onEvent(new UiEvent(this, event, message));
            }
        }
    }

    private void requestFailed(String error) {
        Messenger m = Messenger.getInstance2();
        synchronized (m.getLock()) {
            m.getUiHandler().onEvent(new UiEvent(this, 43, error));
        }
    }

    // runs a request on its own thread
    private void post(final SendRequest r) {
        new Thread() {
            public void run() {
                execute(r);
            }
        }.start();
    }

    private void fetch(final SendRequest r, final String url) {
        new Thread() {
            public void run() {
                boolean failed;
                try {
                    // an image answer has no "res" line
                    failed = call(r, null, null) != null;
                } catch (IOException e) {
                    failed = true;
                }
                if (failed) {
                    synchronized (Messenger.getInstance2().getLock()) {
                        roster.receiveImage(url, null);
                    }
                }
            }
        }.start();
    }

    private String url(SendRequest r) {
        return UiResources.getInstance().getSetting("server") + "/gw?" + r.toQuery() + (sid != null ? "&sid=" + sid : "");
    }

    // a one-shot request; returns its "res" line, null if it had none
    private Hashtable call(SendRequest r, byte[] body, ProgressTracker p) throws IOException {
        StreamSession s = new StreamSession(this, url(r), false);
        s.open(body, p);
        return s.result;
    }

    // null when the answer is ok, else the reason
    private static String failure(Hashtable res) {
        if (res == null) {
            return "no answer";
        }
        return "1".equals(res.get("ok")) ? null : String.valueOf(res.get("msg"));
    }
}
