// Part of the stand-in for the Easemob chat SDK: the state a chat server would keep, held in memory in
// the app's process (users who logged in, contact requests, black lists, join applications, each user's
// conversations) plus the events waiting for a user to log in. Contacts and groups are kept once, by the
// school's REST stand-in, which this service asks over HTTP (rest) as the app's own calls reach it.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

final class LocalChatServer {

    static final Object LOCK = new Object();

    static final LinkedHashSet<String> users = new LinkedHashSet<String>();
    /** invitee -> (inviter -> reason) */
    static final Map<String, LinkedHashMap<String, String>> invitations = new HashMap<String, LinkedHashMap<String, String>>();
    static final Map<String, List<String>> blackLists = new HashMap<String, List<String>>();
    /** groupId -> (applicant -> reason) */
    static final Map<String, LinkedHashMap<String, String>> applications = new HashMap<String, LinkedHashMap<String, String>>();
    /** user -> (conversation id -> conversation) */
    static final Map<String, LinkedHashMap<String, EMConversation>> conversations = new HashMap<String, LinkedHashMap<String, EMConversation>>();
    private static final Map<String, List<Event>> pending = new HashMap<String, List<Event>>();

    private LocalChatServer() {
    }

    static final class Event {
        final boolean group;
        final String kind;
        final String[] args;

        Event(boolean group, String kind, String... args) {
            this.group = group;
            this.kind = kind;
            this.args = args;
        }
    }

    /**
     * Asks the school's REST stand-in (EMChat.getRestBaseUrl: method and path under its uc base, a body of
     * the given content type or null) -> the answer's text, null when it answers 404.
     */
    static String rest(String method, String path, String body, String type) throws EaseMobException {
        String base = EMChat.getInstance().getRestBaseUrl();
        if (base == null) {
            throw new EaseMobException(EMError.UNABLE_CONNECT_TO_SERVER, "no server for " + path);
        }
        int code;
        String text;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", type);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            connection.disconnect();
            text = out.toString("UTF-8").trim();
        } catch (IOException e) {
            throw new EaseMobException(EMError.UNABLE_CONNECT_TO_SERVER, "can not reach the server: " + e);
        }
        if (code == 404) {
            return null;
        }
        if (code >= 400) {
            throw new EaseMobException(EMError.GENERAL_ERROR, "server answered " + code + ": " + text);
        }
        return text;
    }

    /** The user's contacts, from the REST stand-in. */
    static List<String> contactsOf(String user) throws EaseMobException {
        List<String> list = new ArrayList<String>();
        String text = rest("GET", "im/users/" + enc(user) + "/contacts", null, null);
        try {
            JSONArray ids = new JSONArray(TextUtils.isEmpty(text) ? "[]" : text);
            for (int i = 0; i < ids.length(); i++) {
                list.add(ids.getString(i));
            }
        } catch (JSONException e) {
            throw new EaseMobException(EMError.GENERAL_ERROR, "bad contacts: " + e);
        }
        return list;
    }

    /** A value for a URL path or form. */
    static String enc(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<String> blackListOf(String user) {
        List<String> list = blackLists.get(user);
        if (list == null) {
            list = new ArrayList<String>();
            blackLists.put(user, list);
        }
        return list;
    }

    static LinkedHashMap<String, EMConversation> conversationsOf(String user) {
        LinkedHashMap<String, EMConversation> map = conversations.get(user);
        if (map == null) {
            map = new LinkedHashMap<String, EMConversation>();
            conversations.put(user, map);
        }
        return map;
    }

    static EMConversation conversationOf(String user, String id, boolean group) {
        LinkedHashMap<String, EMConversation> map = conversationsOf(user);
        EMConversation conversation = map.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id, group);
            map.put(id, conversation);
        }
        return conversation;
    }

    /** Queues an event for a user; it is handed out when that user is logged in and a listener is set. */
    static void post(String user, Event event) {
        synchronized (LOCK) {
            List<Event> list = pending.get(user);
            if (list == null) {
                list = new ArrayList<Event>();
                pending.put(user, list);
            }
            list.add(event);
        }
        deliver();
    }

    /** Hands the logged-in user's queued events to the listeners that are set. */
    static void deliver() {
        String user = EMChatManager.getInstance().getCurrentUser();
        List<Event> ready = new ArrayList<Event>();
        synchronized (LOCK) {
            List<Event> list = pending.get(user);
            if (list == null) {
                return;
            }
            boolean contactReady = EMContactManager.getInstance().getListener() != null;
            boolean groupReady = !EMGroupManager.getInstance().getListeners().isEmpty();
            for (int i = 0; i < list.size(); i++) {
                Event event = list.get(i);
                if (event.group ? groupReady : contactReady) {
                    ready.add(event);
                    list.remove(i--);
                }
            }
        }
        for (Event event : ready) {
            if (event.group) {
                EMGroupManager.getInstance().dispatch(event);
            } else {
                EMContactManager.getInstance().dispatch(event);
            }
        }
    }
}
