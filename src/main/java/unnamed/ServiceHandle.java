/*
 * Runs one sign-in session with the gateway. connect sends a login call, keeps the returned sid
 * and opens a long-lived event stream. Every other request is a one-shot StreamSession whose URL
 * carries the sid. state is changed under this object's lock by connect, disconnect,
 * onStreamClosed, reopen and a "bye" line. A stream that is closed, or silent for 90 s, is
 * reopened until the third failure, which ends the session. handleFlags and handleBinary apply
 * gateway lines to the account, the IM accounts and the roster under the Messenger lock. UI
 * events: 40 signed in, 41 sign-in failed, 42 session lost, 43 request failed.
 */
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

    /**
     * In milliseconds; a stream silent for longer than this counts as unhealthy in onStreamClosed.
     */
    private static final long IDLE_LIMIT = 90000;

    private final int protocolVersion;
    private final RosterModel roster;
    // 0 offline, 1 signing in or reconnecting, 2 signed in with the stream open, 3 signing out
    private volatile int state = 0;
    /**
     * Volatile because reopen replaces it on another thread while onStreamClosed and the
     * disconnect thread read it without the lock.
     */
    private volatile StreamSession stream;
    private Account account;
    /**
     * Taken from the login answer; url appends it to every later request.
     */
    private String sid;
    /**
     * Counts failed streams; reset by connect and by a "me" line. The third failure ends the
     * session with event 42.
     */
    private int failures;

    public ServiceHandle(int protocolVersion, RosterModel roster) {
        this.protocolVersion = protocolVersion;
        this.roster = roster;
    }

    // signs in and opens the event stream; blocks
    public void connect(Account account) {
        Messenger messenger = Messenger.getInstance();
        // The state is set before any network call, so a concurrent resume or onStreamClosed sees
        // "signing in" and returns.
        synchronized (this) {
            this.account = account;
            sid = null;
            failures = 0;
            state = 1;
        }
        account.setBusy(true);
        SendRequest login = new SendRequest("login");
        login.put("user", account.getUsername());
        login.put("pass", account.getPassword());
        // A hidden account signs in with the invisible status code.
        login.put("status", account.isHidden() ? OnlineStatus.invisible.getCode() : account.getState().getCode());
        login.put("pm", account.getPmText(false));
        login.put("v", String.valueOf(protocolVersion));
        String error;
        try {
            Hashtable res = call(login, null, null);
            error = failure(res);
            if (error == null) {
                sid = (String) res.get("sid");
                // The stream URL is built after sid is set, so it carries the sid.
                StreamSession session = new StreamSession(this, url(new SendRequest("stream")), true);
                // Stored before open is called, so disconnect and onStreamClosed can reach the
                // session while it opens.
                stream = session;
                session.open(null, null);
            }
        } catch (IOException e) {
            error = e.toString();
        }
        // If the app ended or stopped logging in meanwhile, a successful sign-in is undone with
        // disconnect, and a failed one just goes offline.
        if (!Messenger.isCreated() || !messenger.isLoggingIn()) {
            // cancelled by the app, or the app has ended: leave quietly
            account.setBusy(false);
            if (error == null) {
                disconnect();
            } else {
                state = 0;
            }
            return;
        }
        synchronized (messenger.getLock()) {
            // Under the Messenger lock the UI sees state, account and messenger flags change
            // together with event 40, or 41 with the reason.
            state = error == null ? 2 : 0;
            account.setOnline(error == null);
            account.setBusy(false);
            messenger.setConnected(error == null);
            messenger.setLoggingIn(false);
            messenger.cancelTimeoutTimer();
            messenger.getUiHandler().onEvent(new UiEvent(this, error == null ? 40 : 41, error));
        }
        // If the stream closed while state was still 1, onStreamClosed returned early then;
        // calling it now reopens the stream or ends the session.
        if (error == null && stream.isClosed()) {
            onStreamClosed();
        }
    }

    // signs out: logout, then the stream is closed and onStreamClosed finishes; returns at once
    public void disconnect() {
        synchronized (this) {
            // State 3 makes onStreamClosed finish instead of reopening, and makes a "bye" line be
            // ignored.
            state = 3;
        }
        new Thread() {
            public void run() {
                try {
                    // A failed logout is ignored; the session is still ended locally.
                    call(new SendRequest("logout"), null, null);
                } catch (IOException e) {
                }
                StreamSession session = stream;
                // With no open stream, the sign-out is finished here directly.
                if (session == null || session.isClosed()) {
                    onStreamClosed();
                } else {
                    session.close();
                }
            }
        }.start();
    }

    // sends a chat message (or a picture, set as the body) to a contact
    public void send(SendRequest request, ChatEntry to, ProgressTracker progress) {
        // Addresses the message by network, own account username and contact id.
        request.put("net", to.getContact().getNetwork().toString());
        request.put("acc", to.getContact().getUsername());
        request.put("to", to.getId());
        if (progress != null) {
            progress.setProgress(0);
        }
        String error = null;
        try {
            if (request.getBody() != null) {
                // a picture: upload it, then send the line "#file <url>"
                Hashtable res = call(new SendRequest("upload"), request.getBody(), progress);
                error = failure(res);
                if (error == null) {
                    // The upload answer's url value becomes the message text "#file " + url.
                    request.put("text", "#file " + res.get("url"));
                }
            }
            if (error == null) {
                error = failure(call(request, null, null));
            }
        } catch (IOException e) {
            error = e.toString();
        }
        // Progress reaches 100 only when every call succeeded; otherwise event 43 carries the
        // reason.
        if (error != null) {
            requestFailed(error);
        } else if (progress != null) {
            progress.setProgress(100);
        }
    }

    // any other command; blocks
    public void execute(SendRequest request) {
        String error;
        try {
            // Unlike send, the body goes with the request itself.
            error = failure(call(request, request.getBody(), null));
        } catch (IOException e) {
            error = e.toString();
        }
        if (error != null) {
            requestFailed(error);
        }
    }

    // reopens the stream if it is missing, closed or silent
    public void resume() {
        // Only when signed in; onStreamClosed leaves a healthy stream alone.
        if (state == 2) {
            onStreamClosed();
        }
    }

    public void refreshAccount(Account account) {
        if (state == 2) {
            execute(new SendRequest("refresh"));
        }
    }

    // own status and message for all IM accounts
    public void updateAccount(Account account) {
        SendRequest request = new SendRequest("status");
        request.put("status", account.getState().getCode());
        request.put("pm", account.getPmText(false));
        request.put("smsg", account.getStatusMessage());
        post(request);
    }

    // own status and message for one IM account
    public void setAccountStatus(ChatContact acc, OnlineStatus status, String pm) {
        SendRequest request = new SendRequest("status");
        request.put("net", acc.getNetwork().toString());
        request.put("id", acc.getUsername());
        request.put("status", status.getCode());
        request.put("pm", pm);
        post(request);
    }

    // a stream ended, stalled or should be checked: finish a sign-out, else reopen an unhealthy stream
    public void onStreamClosed() {
        StreamSession old = stream;
        // Healthy means present, open and active within IDLE_LIMIT: a stream last active 100 s ago
        // is not.
        boolean healthy = old != null && !old.isClosed() && System.currentTimeMillis() - old.lastActivity() < IDLE_LIMIT;
        boolean retry = false;
        int event = 0;
        synchronized (this) {
            if (state != 3) {
                // Outside a sign-out, nothing happens unless signed in, the stream is unhealthy
                // and it is still the current stream, since another thread may already have
                // replaced it.
                if (state != 2 || healthy || old != stream) {
                    return;
                }
                // A stream that got a "res" line is not retried. Otherwise failures 1 and 2 retry
                // and the third sends event 42, so there are at most two reopens.
                if (old.result == null && ++failures < 3) {
                    retry = true;
                } else {
                    event = 42;
                }
            }
            // Going back to 1 during a retry makes concurrent calls return early until reopen sets
            // 2; sign-out and failure go to 0.
            state = retry ? 1 : 0;
        }
        if (retry) {
            // The old stream is closed outside the lock, and reopen runs on its own thread because
            // opening a stream blocks.
            old.close();
            new Thread() {
                public void run() {
                    reopen();
                }
            }.start();
        } else {
            // Event 0 (a sign-out) makes finish send no UI event.
            finish(event, null);
        }
    }

    // fetches an avatar through the gateway; the bytes go to the roster
    public void fetchAvatar(String url, String cacheKey, int size, String format) {
        SendRequest request = new SendRequest("avatar");
        request.put("url", url);
        request.put("key", cacheKey);
        request.put("size", String.valueOf(size));
        request.put("fmt", format);
        fetch(request, url);
    }

    public void fetchImageByUrl(String url) {
        SendRequest request = new SendRequest("image");
        request.put("url", url);
        fetch(request, url);
    }

    public int getConnectionState() {
        return state;
    }

    // a flag line from the gateway
    void handleFlags(Hashtable flags) {
        Messenger messenger = Messenger.getInstance();
        String type = (String) flags.get("t");
        synchronized (messenger.getLock()) {
            if ("me".equals(type)) {
                // A "me" line shows the stream is working, so the failure count starts over.
                synchronized (this) {
                    failures = 0;
                }
                applyMe(flags);
            } else if ("acc".equals(type)) {
                Network network = Network.findByName((String) flags.get("net"));
                String id = (String) flags.get("id");
                ChatContact acc = messenger.findAccountContact(id, network);
                // "del" = "1" removes the IM account; the remaining fields are not read.
                if ("1".equals(flags.get("del"))) {
                    if (acc != null) {
                        messenger.removeAccountContact(acc);
                    }
                    return;
                }
                if (acc == null) {
                    // An unknown account is looked up by takeIndexedAccount before a new contact
                    // is made.
                    acc = messenger.takeIndexedAccount(network.toString(), id);
                }
                if (acc == null) {
                    acc = new ChatContact(network, id);
                }
                acc.setDisplayName((String) flags.get("name"));
                acc.setPresence(OnlineStatus.fromCode((String) flags.get("status")));
                acc.setNote((String) flags.get("pm"));
                acc.setStatusText((String) flags.get("msg"));
                acc.setStatus(Integer.parseInt((String) flags.get("st")));
                messenger.addAccountContact(acc);
            } else if ("buddy".equals(type)) {
                ChatContact acc = messenger.findAccountContact((String) flags.get("acc"), Network.findByName((String) flags.get("net")));
                if ("1".equals(flags.get("del"))) {
                    roster.removeContact(acc, (String) flags.get("id"));
                } else {
                    roster.updateContact(acc, (String) flags.get("id"), (String) flags.get("name"), (String) flags.get("group"),
                            OnlineStatus.fromCode((String) flags.get("status")), (String) flags.get("pm"), (String) flags.get("av"));
                }
            } else if ("msg".equals(type)) {
                ChatContact acc = messenger.findAccountContact((String) flags.get("acc"), Network.findByName((String) flags.get("net")));
                roster.receiveMessage(acc, (String) flags.get("from"), (String) flags.get("text"), Long.parseLong((String) flags.get("time")));
            } else if ("bye".equals(type)) {
                // the gateway ended the session
                synchronized (this) {
                    // Ignored while signing out or already offline, so finish runs once.
                    if (state == 3 || state == 0) {
                        return;
                    }
                    state = 0;
                }
                // Event 42 with the gateway's own message.
                finish(42, (String) flags.get("msg"));
            }
        }
    }

    // the bytes after an "img" line
    void handleBinary(byte[] data, Hashtable flags) {
        synchronized (Messenger.getInstance().getLock()) {
            // The bytes reach the roster keyed by the "url" flag.
            roster.receiveImage((String) flags.get("url"), data);
        }
    }

    private void applyMe(Hashtable flags) {
        Account account = this.account;
        if (flags.get("status") != null) {
            account.setState(OnlineStatus.fromCode((String) flags.get("status")));
        }
        if (flags.get("pm") != null) {
            account.setPmText((String) flags.get("pm"), true);
        }
        if (flags.get("smsg") != null) {
            account.setStatusMessage((String) flags.get("smsg"));
        }
        if (flags.get("email") != null) {
            account.setEmail((String) flags.get("email"));
        }
        if (flags.get("news") != null) {
            account.setNewsletter("1".equals(flags.get("news")));
        }
        if (flags.get("gender") != null) {
            account.setGender(((String) flags.get("gender")).charAt(0));
        }
        if (flags.get("birth") != null) {
            // d-m-y
            String birth = (String) flags.get("birth");
            // The first dash ends the day and the second ends the month; the rest is the year.
            int first = birth.indexOf('-');
            int second = birth.indexOf('-', first + 1);
            account.setDay(Integer.parseInt(birth.substring(0, first)));
            account.setMonth(Integer.parseInt(birth.substring(first + 1, second)));
            account.setYear(Integer.parseInt(birth.substring(second + 1)));
        }
    }

    // opens a new stream with the same sid, after a pause from the second try on
    private void reopen() {
        // After the first failure the retry is immediate; from the second on it waits 5 s.
        if (failures > 1) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
        }
        StreamSession session = new StreamSession(this, url(new SendRequest("stream")), true);
        try {
            // A failed open is ignored; onStreamClosed then finds the stream closed and counts a
            // failure.
            session.open(null, null);
        } catch (IOException e) {
        }
        boolean current;
        synchronized (this) {
            // Still 1 means no sign-out or finish came in between; otherwise the new session is
            // closed and dropped.
            current = state == 1;
            if (current) {
                stream = session;
                state = 2;
            }
        }
        if (current) {
            // Checks the new stream at once, so a stream that failed to open is retried or ends
            // the session.
            onStreamClosed();
        } else {
            session.close();
        }
    }

    // the session is over: everything offline, then the UI event (none for a sign-out)
    private void finish(int event, String message) {
        if (!Messenger.isCreated()) {
            // the app has ended
            return;
        }
        Messenger messenger = Messenger.getInstance();
        synchronized (messenger.getLock()) {
            messenger.setConnected(false);
            account.setOnline(false);
            // Every IM account is set to status 0.
            for (Enumeration e = messenger.getAccounts().elements(); e.hasMoreElements();) {
                ((ChatContact) e.nextElement()).setStatus(0);
            }
            if (event != 0) {
                messenger.getUiHandler().onEvent(new UiEvent(this, event, message));
            }
        }
    }

    private void requestFailed(String error) {
        Messenger messenger = Messenger.getInstance();
        synchronized (messenger.getLock()) {
            messenger.getUiHandler().onEvent(new UiEvent(this, 43, error));
        }
    }

    // runs a request on its own thread
    private void post(final SendRequest request) {
        new Thread() {
            public void run() {
                execute(request);
            }
        }.start();
    }

    private void fetch(final SendRequest request, final String url) {
        new Thread() {
            public void run() {
                boolean failed;
                try {
                    // an image answer has no "res" line
                    failed = call(request, null, null) != null;
                } catch (IOException e) {
                    failed = true;
                }
                if (failed) {
                    synchronized (Messenger.getInstance().getLock()) {
                        roster.receiveImage(url, null);
                    }
                }
            }
        }.start();
    }

    private String url(SendRequest request) {
        // For example: the server setting + "/gw?cmd=stream&sid=abc".
        return UiResources.getInstance().getSetting("server") + "/gw?" + request.toQuery() + (sid != null ? "&sid=" + sid : "");
    }

    // a one-shot request; returns its "res" line, null if it had none
    private Hashtable call(SendRequest request, byte[] body, ProgressTracker progress) throws IOException {
        StreamSession session = new StreamSession(this, url(request), false);
        session.open(body, progress);
        // Filled in by the session while open ran.
        return session.result;
    }

    // null when the answer is ok, else the reason
    private static String failure(Hashtable res) {
        if (res == null) {
            return "no answer";
        }
        // Success needs ok = "1"; otherwise the msg value is returned, or "null" when there is
        // none.
        return "1".equals(res.get("ok")) ? null : String.valueOf(res.get("msg"));
    }
}
