// Stand-in for the app's native core library (JNI libraries crypto, havadbg, ssl,
// coresdkinterface-jni) as far as com.selririx.xmpp.XMPPClient declares it, together with the core
// server it talks to. A Robolectric shadow: it answers each native call from what the app passed in
// and from what it keeps in memory (the logged-in user, the registered ids, groups created, profiles
// set, contacts blocked, streams started and who is in them, follows made, live balances, the client
// each user is logged in on), and calls the XMPPClient callbacks the real library calls, on the
// client of each user the server reaches. A call request to a registered user is answered with the
// call's details (p2pDetailsRecivedCallback) to each party logged in here; callFrom is another
// user's client placing such a request, and the client of a callee not logged in here takes the call:
// its engine reaches the caller's once the relays are passed (passRelay), and its user answers or
// rejects (ShadowCoreSdkInterface.peerAnswers). A chat (text, media key, group message) goes on to its
// recipients logged in here (receivedChatIndividual), a group's to each member but the sender, none
// of it (nor a call or a call's message) to a recipient who blocked the sender;
// chatFrom is another user's client sending one. A group created is announced to its members logged
// in here with the group-created notice (302), a member added with the member-added notice (312), a
// member removed with the member-removed notice (313); groupFrom and removeFrom are another user's
// client creating a group or removing a member. A message left for a call
// (sendMultiMediaMessage) goes on to its recipient (mediaMessageRecived); mediaMessageFrom is another
// user's client leaving one. Chats, messages left for a call and group notices are stamped (TS) with
// the app's clock, as the app stamps its own messages.
// An account deleted (deleteAccount) is dropped from the users the server knows (knows tells whether
// it knows one).
// Like the library's own thread, the answers arrive after the native call has returned: they are
// posted to the main looper. Each native written here that takes a request id is acknowledged with
// receivedRequestAck(id, "0", "") (a call request to a user never registered with status 2), but
// sendMessageToIndividual, which the app sends with "-1"; the app logs out when a request stays
// unanswered. getChatHistory, retriveChatStatus, retriveRoster and sendInviteToGroup take one too but
// are not written here: they get no answer. After a login
// it announces the server's emoticon set version (receivedEmoticonVersion) when the client has
// another, so the client fetches the set from the HTTP stand-in (AppServers), and pushes the
// parameters of the client's country (receivedCountryParams) when the client has another version of
// them (core.country.version; the values those the servers hold, core.countries). The version check
// (checkAppVersion) is answered with the app's latest release (appUpdateNotification) when the client
// runs another (core.app.version). Going live sends the stream-start notice (400) to the user's
// followers logged in here, and getStreamsStatus answers which streams are still live. Natives not
// written here (addFriends, sendDeleteRequest, sendMessageToMultiple, sendMessageToRoster,
// passStringArray, and those no screen reaches) need no answer and return Robolectric's default (0).
// A broadcaster's mute keeps a viewer's chats from his stream. deleteFriends, which the contacts sync
// sends, is acknowledged. Settings: see CoreSettings; the coin-to-diamond exchange and gifts go by
// the rate table and the gift catalogue the servers hold (files of the AppServers data folder named
// by core.exchange.map and core.gifts).
package com.selririx.stubs;

import android.os.Handler;
import android.os.Looper;

import com.selririx.xmpp.CustomArrayMap;
import com.selririx.xmpp.CustomHashMap;
import com.selririx.xmpp.XMPPClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSystem;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

@Implements(XMPPClient.class)
public class ShadowXMPPClient {

    /** A group as the server keeps it. */
    static final class Group {
        String id, title, description, image, owner;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> admins = new LinkedHashSet<>();
        long createdSeconds, updatedMillis;
    }

    /** A profile as set by its user through updateProfileInfo. */
    static final class Profile {
        String name, status, path;
        long updatedMillis;
    }

    /** A live stream started through getNewBroadcastStreamId and not yet ended. */
    static final class Stream {
        String id, owner, ownerName = "", title, tags, fps, address;
        long startMillis;
        final Map<String, String> viewers = new LinkedHashMap<>(); // user id -> name
        final Set<String> muted = new LinkedHashSet<>(); // viewers the broadcaster muted
    }

    // The server's memory, shared by every client in this process.
    private static final Map<String, String> registered = new LinkedHashMap<>(); // user id -> host
    private static final Map<String, Group> groups = new LinkedHashMap<>();
    private static final Map<String, Profile> profiles = new LinkedHashMap<>();
    private static final Map<String, Set<String>> blocked = new LinkedHashMap<>(); // user -> "id@host"
    private static final Map<String, Stream> streams = new LinkedHashMap<>();
    private static final Map<String, ShadowXMPPClient> online = new LinkedHashMap<>(); // user id -> its client
    private static final Map<String, Map<String, String>> follows = new LinkedHashMap<>(); // follower -> followee -> name
    private static final Map<String, String> calleesHere = new LinkedHashMap<>(); // call id -> callee, see passRelay
    private static final Map<String, Long> lastBroadcast = new LinkedHashMap<>(); // user id -> start, seconds
    private static final Map<String, long[]> balances = new LinkedHashMap<>(); // user id -> {coins, diamonds}

    @RealObject
    private XMPPClient client;

    /** The user logged in on this client, null when logged out. */
    private String user;

    @Resetter
    public static void reset() {
        registered.clear();
        groups.clear();
        profiles.clear();
        blocked.clear();
        streams.clear();
        online.clear();
        calleesHere.clear();
        follows.clear();
        lastBroadcast.clear();
        balances.clear();
    }

    /**
     * The app's clock, which stamps the server's messages (TS): what the app's own
     * System.currentTimeMillis returns under Robolectric, so they sort among the app's own by when
     * they came.
     */
    private static long now() {
        return ShadowSystem.currentTimeMillis();
    }

    /** Runs a callback the way the library does: after the native call has returned. */
    private void later(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /**
     * Acknowledges a request; requests reach the server only while this client is logged in, and the
     * server reaches the user on the client it last heard from.
     */
    private boolean ack(final String requestId) {
        if (user == null) {
            return false;
        }
        online.put(user, this);
        later(() -> client.receivedRequestAck(requestId, "0", ""));
        return true;
    }

    private static String idOf(String jid) {
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    private static List<String> split(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    // ---- session ----

    /** Called as loginXMPP(user, host, password, serverId, false, countryVersion, iso, emoticonsVersion, appVersion). */
    @Implementation
    protected int loginXMPP(String userName, String host, String password, String serverId, boolean isMobile,
                            String countryVersion, String countryIso, String emoticonsVersion, String appVersion) {
        if (user != null) {
            online.remove(user); // the client leaves the user it was logged in as
        }
        user = userName;
        registered.put(userName, host);
        online.put(userName, this);
        later(() -> client.notificationStatusRecived(0));
        // The server announces its emoticon set when the client's is another version.
        final String emoticons = CoreSettings.get("core.emoticons.version");
        if (!emoticons.equals(emoticonsVersion)) {
            later(() -> client.receivedEmoticonVersion(emoticons));
        }
        // Likewise its parameters of the client's country, when the client has another version of them.
        final String countryParams = CoreSettings.get("core.country.version");
        if (!countryParams.equals(countryVersion)) {
            sendCountryParams(countryParams, countryIso);
        }
        return 0;
    }

    /**
     * The parameters of the country the client named as the servers hold them (core.countries, the
     * file get_country_params.php answers from), in the order receivedCountryParams takes them:
     * version, CB2, CB3, CB4, WB, INFO_QUALITY, price, fbrd, fbr, mobr, denomination, spi, ccpi, cwpi.
     * A country the servers do not know gets none.
     */
    private void sendCountryParams(final String version, String iso) {
        try {
            JSONObject country = serverData("core.countries").optJSONObject(iso.toUpperCase());
            if (country == null) {
                return;
            }
            String[] names = {"CB2", "CB3", "CB4", "WB", "INFO_QUALITY", "price", "fbrd", "fbr", "mobr", "denomination",
                    "spi", "ccpi", "cwpi"};
            final String[] p = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                p[i] = country.getJSONObject("params").getString(names[i]);
            }
            later(() -> client.receivedCountryParams(version, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9],
                    p[10], p[11], p[12]));
        } catch (JSONException e) {
            throw new IllegalStateException("country parameters unreadable", e);
        }
    }

    /** Another user's phone has signed up and logged in once: the server knows the user (who is not online). */
    public static void signedUp(String userId) {
        registered.put(userId, CoreSettings.get("core.host"));
    }

    /** Whether the server knows the user: signed up and not deleted since. */
    public static boolean knows(String userId) {
        return registered.containsKey(userId);
    }

    @Implementation
    protected int logoutXMPP() {
        online.remove(user);
        user = null;
        return 0;
    }

    /** A ping is answered with status 2, which the app counts as a server ping. */
    @Implementation
    protected int sendPingServer(String id) {
        if (user != null) {
            later(() -> client.notificationStatusRecived(2));
        }
        return 0;
    }

    @Implementation
    protected int sendWhitePingServer(String id) {
        return sendPingServer(id);
    }

    @Implementation
    protected int deleteAccount(String requestId) {
        if (user != null) {
            registered.remove(user);
            profiles.remove(user);
            blocked.remove(user);
        }
        ack(requestId);
        return 0;
    }

    // ---- chat ----

    /**
     * Called as sendChatToIndividual(to, messageId, requestId, extras, body, pubKey, hidden): "to" is
     * "id@host", or a group id alone; pubKey carries the S3 key of a media message.
     */
    @Implementation
    protected int sendChatToIndividual(final String to, final String messageId, String requestId, CustomArrayMap metaInfo,
                                       String body, String pubKey, boolean hidden) {
        if (ack(requestId)) {
            final String timestamp = Long.toString(now());
            later(() -> {
                CustomHashMap m = new CustomHashMap();
                m.put("MSG_ID", messageId);
                m.put("S_ID", idOf(to));
                m.put("TS", timestamp);
                client.receivedChatIndividualAck(m);
            });
            route(user, to, metaInfo, body, pubKey);
        }
        return 0;
    }

    /**
     * Another user's client sends a chat of the given MSG_TYPE (201 text, 202 image, ..., 221 in a
     * group) to a user or a group, as the app does: a text goes as the body, a media message's S3
     * key beside the body "Media message ". More attributes come as name, value pairs.
     */
    public static void chatFrom(String sender, String to, int type, String id, String content, String... attributes) {
        boolean media = type != 201 && type != 208 && type != 221 && type != 228;
        CustomArrayMap extras = new CustomArrayMap();
        extras.put("MSG_ID", id);
        extras.put("MSG_TYPE", Integer.toString(type));
        extras.put("MSG_SUB_TYPE", "251");
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            extras.put(attributes[i], attributes[i + 1]);
        }
        route(sender, to, extras, media ? "Media message " : content, media ? content : "");
    }

    /**
     * The server forwards a chat to its recipient, or to each member of the group but the sender,
     * with the message's attributes, its sender ("id@host", in a group "group/id@host"), its id
     * (u_id), the server's time, the body (text) and the media key (key_value). Only recipients
     * logged in here receive it; a group takes chats from its members only.
     */
    private static void route(String sender, String to, CustomArrayMap extras, String body, String pubKey) {
        Group group = groups.get(to);
        if (group != null && !group.members.contains(sender)) {
            return;
        }
        final CustomHashMap m = new CustomHashMap();
        for (int i = 0; i < extras.size(); i++) {
            m.put(extras.keyAt(i), extras.valueAt(i));
        }
        m.put("S_ID", (group != null ? group.id + "/" : "") + sender + "@" + registered.get(sender));
        m.put("u_id", m.get("MSG_ID"));
        m.put("TS", Long.toString(now()));
        m.put("text", body);
        if (pubKey != null && !pubKey.isEmpty()) {
            m.put("key_value", pubKey);
        }
        for (String recipient : group != null ? group.members : java.util.Collections.singleton(idOf(to))) {
            final ShadowXMPPClient c = online.get(recipient);
            if (c != null && !recipient.equals(sender) && !blocks(recipient, sender)) {
                c.later(() -> c.client.receivedChatIndividual(new CustomHashMap(m)));
            }
        }
    }

    @Implementation
    protected int sendChatReadAck(String to, String messageId, String requestId) {
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int sendMultiMediaMessage(String to, String videoId, CustomArrayMap info, String requestId) {
        if (ack(requestId)) {
            leaveMessage(user, idOf(to), videoId, info);
        }
        return 0;
    }

    /**
     * Another user's client leaves a message for a call (MSG_TYPE "Video" or "Audio") at the
     * address of its recording, as the app does after a call no one answered.
     */
    public static void mediaMessageFrom(String sender, String recipient, String callId, String type, String url,
                                        String thumbUrl, int seconds) {
        CustomArrayMap info = new CustomArrayMap();
        info.put("M_DURATION", Integer.toString(seconds));
        info.put("M_URL", url);
        info.put("THUMB_URL", thumbUrl);
        info.put("MSG_TYPE", type);
        leaveMessage(sender, recipient, callId, info);
    }

    /** The server hands a call's message to its recipient, if logged in here, with the call id, sender and time. */
    private static void leaveMessage(String sender, String recipient, String callId, CustomArrayMap info) {
        final CustomHashMap m = new CustomHashMap();
        for (int i = 0; i < info.size(); i++) {
            m.put(info.keyAt(i), info.valueAt(i));
        }
        m.put("MSG_ID", callId);
        m.put("S_ID", sender + "@" + registered.get(sender));
        m.put("TS", Long.toString(now()));
        final ShadowXMPPClient c = online.get(recipient);
        if (c != null && !blocks(recipient, sender)) {
            c.later(() -> c.client.mediaMessageRecived(m));
        }
    }

    @Implementation
    protected int sendAck(String stanzaId, String requestId) {
        ack(requestId);
        return 0;
    }

    // ---- contacts and profiles ----

    /** Called as uploadUsers(requestId, numbers, names): answers with the numbers that are registered users. */
    @Implementation
    protected int uploadUsers(String requestId, String[] numbers, String[] names) {
        return getFriends(numbers, requestId);
    }

    @Implementation
    protected int getFriends(String[] numbers, String requestId) {
        if (ack(requestId)) {
            final List<String> friends = new ArrayList<>();
            for (String number : numbers) {
                if (registered.containsKey(number)) {
                    friends.add(number + "@" + registered.get(number));
                }
            }
            later(() -> client.friendsListReceived(friends.toArray(new String[0])));
        }
        return 0;
    }

    @Implementation
    protected int deleteFriends(String[] ids, String requestId) {
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int syncCompleted(String requestId) {
        ack(requestId);
        return 0;
    }

    /** Called as updateProfileInfo(name, status, picturePath, requestId) for the logged-in user. */
    @Implementation
    protected int updateProfileInfo(String name, String status, String path, String requestId) {
        if (user != null) {
            Profile p = new Profile();
            p.name = name;
            p.status = status;
            p.path = path;
            p.updatedMillis = System.currentTimeMillis();
            profiles.put(user, p);
        }
        ack(requestId);
        return 0;
    }

    /** Called as getProfileInfoForContact("id1,id2", count, requestId): answers each id that has a profile. */
    @Implementation
    protected int getProfileInfoForContact(String ids, int count, String requestId) {
        if (ack(requestId)) {
            for (final String id : split(ids)) {
                final Profile p = profiles.get(id);
                if (p != null) {
                    later(() -> client.receivedContactInfo(id, p.name, p.path, p.status, Long.toString(p.updatedMillis)));
                }
            }
        }
        return 0;
    }

    @Implementation
    protected int blockContact(String jid, String requestId) {
        if (user != null) {
            blocked.computeIfAbsent(user, k -> new LinkedHashSet<>()).add(jid);
        }
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int unblockContact(String jid, String requestId) {
        if (user != null && blocked.containsKey(user)) {
            blocked.get(user).remove(jid);
        }
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int retriveBlockedContacts(String requestId) {
        if (ack(requestId)) {
            Set<String> list = blocked.get(user);
            final String[] jids = list == null ? new String[0] : list.toArray(new String[0]);
            later(() -> client.blockedContactsListReceived(jids));
        }
        return 0;
    }

    /**
     * Called as sendCallRequest(to, callId, requestId, media, "3"): status 2 when the callee never
     * registered, else the call goes ahead.
     */
    @Implementation
    protected int sendCallRequest(String to, String url, final String requestId, String media, String version) {
        if (user != null) {
            final boolean known = registered.containsKey(idOf(to));
            later(() -> client.receivedRequestAck(requestId, known ? "0" : "2", ""));
            if (known) {
                offerCall(url, user, idOf(to), media, version);
            }
        }
        return 0;
    }

    /**
     * Another user's client asks for a call to callee, with the call id and engine version the app
     * sends; once the call's details are out it passes on the relay it took on the media server (the
     * port after the server's), as the app does in sendRelayIpPortDetails. Answers the call's id.
     */
    public static String callFrom(String caller, String callee, String media) {
        final String callId = caller + "_" + System.currentTimeMillis();
        offerCall(callId, caller, callee, media, "3");
        return callId;
    }

    /**
     * The client of a party not logged in here (another user's) passes the other party the relay it
     * took on the media server (the port after the server's), as the app does in
     * sendRelayIpPortDetails; a callee's then waits for the caller's relay (sendMessageToIndividual).
     */
    private static void passRelay(String callId, String from, String to, boolean callee) {
        final ShadowXMPPClient c = online.get(to);
        if (online.containsKey(from) || c == null) {
            return;
        }
        if (callee) {
            calleesHere.put(callId, from);
        }
        final CustomHashMap relay = new CustomHashMap();
        relay.put("MSG_TYPE", "1");
        relay.put("MSG_ID", callId);
        relay.put("S_ID", from + "@" + registered.get(from));
        relay.put("R_IP", CoreSettings.get("core.media.address"));
        relay.put("R_PORT", Integer.toString(Integer.parseInt(CoreSettings.get("core.media.port")) + 1));
        relay.put("C_E_VERSION", "3");
        c.later(() -> c.client.receivedMessageIndividual(relay));
    }

    /**
     * Called as sendMessageToIndividual(to, summary, "-1", extras). The caller's relay (MSG_TYPE 1)
     * reaches the callee's client of passRelay, whose engine then connects to the caller's.
     */
    @Implementation
    protected int sendMessageToIndividual(String to, String summary, String requestId, CustomArrayMap info) {
        for (int i = 0; i < info.size(); i++) {
            if (user != null && info.keyAt(i).equals("MSG_ID") && idOf(to).equals(calleesHere.get(info.valueAt(i)))) {
                calleesHere.remove(info.valueAt(i));
                later(ShadowCoreSdkInterface::peerConnected);
            }
        }
        return 0;
    }

    /**
     * Hands the call's details to each party logged in here: the media server, both users with
     * their p2p id and key (as registration makes them: the MD5 of the number, and the MD5 of
     * that), the media type, the server's time in seconds, the caller's engine version and the
     * server's bitrate limit.
     */
    private static void offerCall(final String callId, String caller, String callee, final String media,
                                  String version) {
        final String address = CoreSettings.get("core.media.address");
        final String port = CoreSettings.get("core.media.port");
        final int engine = Integer.parseInt(version);
        final int maxBitrate = Integer.parseInt(CoreSettings.get("core.media.maxBitrate"));
        final String[] users = {caller + "@" + registered.get(caller), callee + "@" + registered.get(callee)};
        final String[] ids = {md5(caller), md5(callee)};
        final String[] keys = {md5(ids[0]), md5(ids[1])};
        final String now = Long.toString(System.currentTimeMillis() / 1000);
        boolean refused = blocks(callee, caller);
        for (String party : refused ? new String[] {caller} : new String[] {caller, callee}) {
            final ShadowXMPPClient c = online.get(party);
            if (c != null) {
                c.later(() -> c.client.p2pDetailsRecivedCallback(callId, new String[] {address}, new String[] {port},
                        users, ids, keys, new String[] {address, address}, media, now, null, 0, engine, maxBitrate, false, false,
                        false, false, false, false, false, false, "", ""));
            }
        }
        if (!refused) {
            passRelay(callId, caller, callee, false);
            passRelay(callId, callee, caller, true);
        }
    }

    /** True when the recipient blocked the sender: the server delivers nothing from him to the recipient. */
    private static boolean blocks(String recipient, String sender) {
        return blocked.getOrDefault(recipient, Collections.emptySet()).stream().anyMatch(jid -> idOf(jid).equals(sender));
    }

    private static String md5(String text) {
        StringBuilder hex = new StringBuilder(new BigInteger(1, digest(text.getBytes())).toString(16));
        while (hex.length() < 32) {
            hex.insert(0, '0');
        }
        return hex.toString();
    }

    // ---- groups ----

    /**
     * Called as createGroup(title, image, description, "m1,m2,", count, requestId). The image names the
     * group id the app made ("g_<user>_<time>" or that with ".jpg"); the server keeps that id.
     */
    @Implementation
    protected int createGroup(String title, String image, String description, String memberIds, int count,
                              String requestId) {
        String id = image == null ? "" : image.substring(image.lastIndexOf('/') + 1).split("\\.")[0];
        if (user != null && !id.isEmpty()) {
            create(id, title, description, image, user, split(memberIds));
        }
        ack(requestId);
        return 0;
    }

    /**
     * Another user's client creates a group of itself and the members, as the app does: the group
     * id "g_<owner>_<time>" also names its picture. Returns the id.
     */
    public static String groupFrom(String owner, String title, String... members) {
        String id = "g_" + owner + "_" + System.currentTimeMillis();
        create(id, title, "", id, owner, java.util.Arrays.asList(members));
        return id;
    }

    private static void create(String id, String title, String description, String image, String owner,
                               List<String> members) {
        if (!groups.containsKey(id)) {
            Group g = new Group();
            g.id = id;
            g.title = title;
            g.description = description;
            g.image = image;
            g.owner = owner;
            g.members.add(owner);
            g.members.addAll(members);
            g.admins.add(owner);
            g.updatedMillis = System.currentTimeMillis();
            g.createdSeconds = g.updatedMillis / 1000;
            groups.put(id, g);
            announceCreated(g);
        }
    }

    /** The group-created notice (302) to each member logged in here: the group as the server keeps it. */
    private static void announceCreated(Group g) {
        CustomHashMap m = details(g);
        m.put("MSG_TYPE", "302");
        m.put("S_ID", g.id + "/" + g.owner + "@" + registered.get(g.owner));
        m.put("TS", Long.toString(now()));
        tell(g, m);
    }

    /** A group notice of the type, sent by the member, stamped now. */
    private static CustomHashMap notice(Group g, String type, String by) {
        CustomHashMap m = new CustomHashMap();
        m.put("MSG_TYPE", type);
        m.put("S_ID", g.id + "/" + by + "@" + registered.get(by));
        m.put("grp_id", g.id);
        m.put("MSG_ID", by + "_" + System.currentTimeMillis());
        m.put("from", by);
        m.put("TS", Long.toString(now()));
        return m;
    }

    /** The notice to each member of the group logged in here. */
    private static void tell(Group g, CustomHashMap m) {
        for (String member : g.members) {
            final ShadowXMPPClient c = online.get(member);
            if (c != null) {
                c.later(() -> c.client.receivedMessageIndividual(new CustomHashMap(m)));
            }
        }
    }

    /** Called as addToGroup(groupId, "m1,m2,", count, requestId): each member logged in here, the added too, is told (312). */
    @Implementation
    protected int addToGroup(String groupId, String memberIds, int count, String requestId) {
        Group g = groups.get(groupId);
        if (user != null && g != null) {
            g.members.addAll(split(memberIds));
            CustomHashMap m = notice(g, "312", user);
            m.put("members", String.join(",", split(memberIds)));
            tell(g, m);
        }
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int removeFromGroup(String groupId, String memberId, String requestId) {
        if (user != null) {
            remove(groupId, user, memberId);
        }
        ack(requestId);
        return 0;
    }

    /** Another user's client, an admin of the group, removes a member. */
    public static void removeFrom(String admin, String groupId, String memberId) {
        remove(groupId, admin, memberId);
    }

    /** Takes the member out and tells each member logged in here, the removed one too (313). */
    private static void remove(String groupId, String by, String memberId) {
        Group g = groups.get(groupId);
        if (g == null || !g.members.contains(memberId)) {
            return;
        }
        CustomHashMap m = notice(g, "313", by);
        m.put("member", memberId);
        tell(g, m);
        g.members.remove(memberId);
        g.admins.remove(memberId);
    }

    /** Called as exitGroup(groupId, requestId): the logged-in user leaves. */
    @Implementation
    protected int exitGroup(String groupId, String requestId) {
        Group g = groups.get(groupId);
        if (user != null && g != null) {
            g.members.remove(user);
            g.admins.remove(user);
        }
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int addAdmin(String groupId, String memberId, String requestId) {
        Group g = groups.get(groupId);
        if (user != null && g != null) {
            g.admins.add(memberId);
        }
        ack(requestId);
        return 0;
    }

    /** Called as updateGroupInfo(groupId, name, picturePath, description, requestId). */
    @Implementation
    protected int updateGroupInfo(String groupId, String title, String image, String description, String requestId) {
        Group g = groups.get(groupId);
        if (user != null && g != null) {
            g.title = title;
            g.image = image;
            g.description = description;
            g.updatedMillis = System.currentTimeMillis();
        }
        ack(requestId);
        return 0;
    }

    /** Called as getMyGroups(requestId): the groups the logged-in user is a member of. */
    @Implementation
    protected int getMyGroups(String requestId) {
        if (ack(requestId)) {
            final CustomHashMap list = new CustomHashMap();
            for (Group g : groups.values()) {
                if (g.members.contains(user)) {
                    list.put(g.id, g.title);
                }
            }
            later(() -> client.receivedGroupsList(list));
        }
        return 0;
    }

    @Implementation
    protected int getGroupInfo(String groupId, String requestId) {
        if (ack(requestId) && groups.containsKey(groupId)) {
            sendGroupInfo(groups.get(groupId));
        }
        return 0;
    }

    private void sendGroupInfo(Group g) {
        final CustomHashMap info = details(g);
        info.put("meta_ts", Long.toString(g.updatedMillis));
        later(() -> client.receivedGroupInfo(info));
    }

    /** The group as the server describes it: id, title, description, picture, members, admins, owner, creation time. */
    private static CustomHashMap details(Group g) {
        CustomHashMap info = new CustomHashMap();
        info.put("grp_id", g.id);
        info.put("title", g.title);
        info.put("desc", g.description);
        info.put("url", g.image);
        info.put("members", String.join(",", g.members));
        info.put("admins", String.join(",", g.admins));
        info.put("MSG_ID", g.owner);
        info.put("ts", Long.toString(g.createdSeconds));
        return info;
    }

    // ---- live streams ----

    /**
     * Called as getNewBroadcastStreamId(tags, tagCount, title, latitude, longitude, location, requestId,
     * bitrate, fps, audioProfile): a new stream of the logged-in user, whose id and the stream server's
     * host[:port] (the authority of core.stream.address, where the broadcast goes) come back through
     * receivedIPForStreamId; viewers get the whole address, the base URL they play the stream from.
     */
    @Implementation
    protected int getNewBroadcastStreamId(String tags, int tagCount, String title, String latitude, String longitude,
                                          String location, String requestId, String bitrate, String fps,
                                          String audioProfile) {
        if (ack(requestId)) {
            final Stream s = new Stream();
            s.owner = user;
            s.title = title;
            s.tags = tags;
            s.fps = fps;
            s.startMillis = System.currentTimeMillis();
            s.id = user + "_" + s.startMillis;
            s.address = CoreSettings.get("core.stream.address");
            streams.put(s.id, s);
            lastBroadcast.put(user, s.startMillis / 1000);
            later(() -> client.receivedIPForStreamId(s.id, java.net.URI.create(s.address).getAuthority()));
            // the stream-start notice (400) to the user's followers logged in here
            final CustomHashMap notice = new CustomHashMap();
            notice.put("MSG_TYPE", "400");
            notice.put("S_ID", user + "@" + registered.get(user));
            notice.put("TS", Long.toString(s.startMillis / 1000));
            notice.put("title", title);
            notice.put("location", location);
            notice.put("stream_id", s.id);
            notice.put("initiator", user);
            notice.put("initiator_name", nameOf(user));
            for (Map.Entry<String, Map<String, String>> f : follows.entrySet()) {
                final ShadowXMPPClient c = f.getValue().containsKey(user) ? online.get(f.getKey()) : null;
                if (c != null) {
                    c.later(() -> c.client.receivedMessageIndividual(new CustomHashMap(notice)));
                }
            }
        }
        return 0;
    }

    /**
     * Called as beginStreamForStreamId(streamId, name, requestId) by the broadcaster and by viewers. A
     * viewer gets the stream's data; the others in the stream are told who joined.
     */
    @Implementation
    protected int beginStreamForStreamId(String streamId, String name, String requestId) {
        Stream s = streams.get(streamId);
        if (user != null && s != null) {
            if (user.equals(s.owner)) {
                s.ownerName = name;
            } else {
                final String joining = user;
                s.viewers.put(joining, name);
                sendStreamData(s);
                toStream(s, c -> c.client.receivedPresenceUserForStream(streamId, joining, name, 0));
            }
        }
        ack(requestId);
        return 0;
    }

    /** Called as endedStreamForStreamId(streamId, requestId) when a viewer leaves. */
    @Implementation
    protected int endedStreamForStreamId(String streamId, String requestId) {
        Stream s = streams.get(streamId);
        if (user != null && s != null && s.viewers.remove(user) != null) {
            final String leaving = user;
            toStream(s, c -> c.client.receivedPresenceUserForStream(streamId, leaving, "", 1));
        }
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int endedBroadcastForStreamId(String streamId, String requestId) {
        Stream s = streams.get(streamId);
        if (user != null && s != null && user.equals(s.owner)) {
            streams.remove(streamId);
        }
        ack(requestId);
        return 0;
    }

    /** Called as setStreamData(streamId, tags, tagCount, title, latitude, longitude, location, requestId). */
    @Implementation
    protected int setStreamData(String streamId, String tags, int tagCount, String title, String latitude,
                                String longitude, String location, String requestId) {
        Stream s = streams.get(streamId);
        if (user != null && s != null && user.equals(s.owner)) {
            s.tags = tags;
            s.title = title;
        }
        ack(requestId);
        return 0;
    }

    /**
     * Called as getStreams("cat1,cat2,", count, index, requestId): the streams running now that started
     * after index (seconds, 0 for all), newest first; with categories, those tagged with each, under its
     * name.
     */
    @Implementation
    protected int getStreams(String categories, int count, String index, final String requestId) {
        if (ack(requestId)) {
            final List<String[]> found = new ArrayList<>(); // {category, stream id}
            List<String> asked = split(categories);
            List<Stream> newestFirst = new ArrayList<>(streams.values());
            Collections.reverse(newestFirst);
            for (Stream s : newestFirst) {
                if (s.startMillis / 1000 <= Long.parseLong(index)) {
                    continue;
                }
                if (asked.isEmpty()) {
                    found.add(new String[] {"", s.id});
                }
                for (String category : asked) {
                    if (split(s.tags).contains(category)) {
                        found.add(new String[] {category, s.id});
                    }
                }
            }
            later(() -> {
                if (found.isEmpty()) {
                    client.receivedEmptyStreamInfo(requestId);
                }
                for (int i = 0; i < found.size(); i++) {
                    Stream s = streams.get(found.get(i)[1]);
                    client.receivedStreamInfo(s.id, s.owner, s.ownerName, Long.toString(s.startMillis / 1000),
                            found.get(i)[0], s.tags, s.title, requestId, Integer.toString(s.viewers.size()), "", "",
                            i == found.size() - 1);
                }
            });
        }
        return 0;
    }

    @Implementation
    protected int getStreamMetaDataForStreamId(String streamId, String requestId) {
        if (ack(requestId) && streams.containsKey(streamId)) {
            sendStreamData(streams.get(streamId));
        }
        return 0;
    }

    /** The stream's data as the server sends it to a viewer: address, start (seconds), who is in it. */
    private void sendStreamData(Stream s) {
        final CustomHashMap users = new CustomHashMap();
        for (Map.Entry<String, String> viewer : s.viewers.entrySet()) {
            users.put(viewer.getKey(), viewer.getValue());
        }
        later(() -> client.receivedStreamMetaDataForStreamId(s.id, s.ownerName, s.fps, "0", s.address,
                Long.toString(s.startMillis / 1000), "1", "0", users));
    }

    /** Runs a callback on the client of everyone in the stream (broadcaster and viewers) who is online. */
    private void toStream(Stream s, Consumer<ShadowXMPPClient> callback) {
        List<String> members = new ArrayList<>(s.viewers.keySet());
        members.add(s.owner);
        for (String member : members) {
            final ShadowXMPPClient c = online.get(member);
            if (c != null) {
                c.later(() -> callback.accept(c));
            }
        }
    }

    /**
     * A message sent to a stream reaches everyone in it, the sender included, as the room delivers it:
     * the fields sent, plus key/value if a key is given.
     */
    private void sendToStream(String streamId, String type, CustomArrayMap fields, String key, String value) {
        Stream s = streams.get(streamId);
        if (user == null || s == null) {
            return;
        }
        final String sender = user;
        toStream(s, c -> {
            CustomHashMap m = new CustomHashMap();
            for (int i = 0; i < fields.size(); i++) {
                m.put(fields.keyAt(i), fields.valueAt(i));
            }
            if (key != null) {
                m.put(key, value);
            }
            m.put("G_NAME", streamId);
            m.put("S_ID", sender);
            m.put("MSG_TYPE", type);
            c.client.receivedMessageForStreamId(m);
        });
    }

    /**
     * Called as getStreamsStatus("id1,id2", count, requestId): answers which of the streams are still live
     * (receivedStreamsList, under stream_id: the form holds one, so of several the last asked).
     */
    @Implementation
    protected int getStreamsStatus(String streamIds, int count, String requestId) {
        if (ack(requestId)) {
            final CustomHashMap live = new CustomHashMap();
            for (String id : split(streamIds)) {
                if (streams.containsKey(id)) {
                    live.put("stream_id", id);
                }
            }
            later(() -> client.receivedStreamsList(live));
        }
        return 0;
    }

    /** Called as sendChatForStreamId(streamId, {name, tag_ui_text_color, MSG_ID}, message). */
    @Implementation
    protected int sendChatForStreamId(String streamId, CustomArrayMap chat, String message) {
        if (!streams.containsKey(streamId) || !streams.get(streamId).muted.contains(user)) {
            sendToStream(streamId, "1", chat, "MSG", message);
        }
        return 0;
    }

    /**
     * Called as sendGiftForStreamId(streamId, {MSG, name, tag_ui_text_color, MSG_ID}, giftPriceId, requestId):
     * the price's diamonds (the gift catalogue the servers hold, core.gifts) go from the sender's live
     * balance to the broadcaster's coins and the gift reaches the stream; a sender short of diamonds
     * sends nothing.
     */
    @Implementation
    protected int sendGiftForStreamId(String streamId, CustomArrayMap gift, String giftPriceId, String requestId) {
        Stream s = streams.get(streamId);
        long price = giftPrice(giftPriceId);
        long[] sender = user == null ? null : balances.computeIfAbsent(user, k -> new long[2]);
        if (sender != null && s != null && price >= 0 && sender[1] >= price) {
            sender[1] -= price;
            balances.computeIfAbsent(s.owner, k -> new long[2])[0] += price;
            sendToStream(streamId, "2", gift, "GIFT_ID", giftPriceId);
        }
        ack(requestId);
        return 0;
    }

    /** The diamonds of a gift price of the catalogue (gifts[].price[] of core.gifts), -1 if none. */
    private static long giftPrice(String priceId) {
        try {
            JSONArray gifts = serverData("core.gifts").getJSONArray("gifts");
            for (int i = 0; i < gifts.length(); i++) {
                JSONArray prices = gifts.getJSONObject(i).getJSONArray("price");
                for (int j = 0; j < prices.length(); j++) {
                    if (prices.getJSONObject(j).getString("id").equals(priceId)) {
                        return Long.parseLong(prices.getJSONObject(j).getString("diamonds"));
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("gift catalogue unreadable", e);
        }
        return -1;
    }

    /** A JSON file of the servers' data folder (AppServers), named by the setting. */
    private static JSONObject serverData(String setting) throws JSONException {
        try {
            return new JSONObject(AppServers.read(CoreSettings.get(setting)));
        } catch (IOException e) {
            throw new IllegalStateException(setting + " unreadable", e);
        }
    }

    /**
     * Diamonds the back office credits (AppServers.rechargeDiamonds): the live account is the back
     * end's one account. Heard on the main looper, like the client's requests.
     */
    static void creditDiamonds(final String userId, final long diamonds) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (registered.containsKey(userId)) {
                balances.computeIfAbsent(userId, k -> new long[2])[1] += diamonds;
            }
        });
    }

    /** Called as sendHeartForStreamId(streamId, {name, MSG_ID, is_show_chat, tag_ui_gift_index, ...}, requestId). */
    @Implementation
    protected int sendHeartForStreamId(String streamId, CustomArrayMap heart, String requestId) {
        sendToStream(streamId, "3", heart, null, null);
        ack(requestId);
        return 0;
    }

    /** The broadcaster mutes a viewer of his stream: the viewer's chats no longer reach it (sendChatForStreamId). */
    @Implementation
    protected int muteUserForStreamId(String streamId, String contactId, String requestId) {
        Stream s = streams.get(streamId);
        if (user != null && s != null && user.equals(s.owner)) {
            s.muted.add(contactId);
        }
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int unmuteUserForStreamId(String streamId, String contactId, String requestId) {
        Stream s = streams.get(streamId);
        if (user != null && s != null && user.equals(s.owner)) {
            s.muted.remove(contactId);
        }
        ack(requestId);
        return 0;
    }

    /** Called as followForUser(userId, userName, requestId); the followed user is told who follows. */
    @Implementation
    protected int followForUser(String userId, String userName, String requestId) {
        if (user != null) {
            follows.computeIfAbsent(user, k -> new LinkedHashMap<>()).put(userId, userName);
            final String follower = user;
            final ShadowXMPPClient followed = online.get(userId);
            if (followed != null) {
                followed.later(() -> followed.client.receivedFollowRequestForUser(follower));
            }
        }
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int unfollowForUser(String userId, String requestId) {
        if (user != null && follows.containsKey(user) && follows.get(user).remove(userId) != null) {
            final String follower = user;
            final ShadowXMPPClient followed = online.get(userId);
            if (followed != null) {
                followed.later(() -> followed.client.receivedUnfollowRequestForUser(follower));
            }
        }
        ack(requestId);
        return 0;
    }

    /**
     * Called as coinsToDiamonds(coins, requestId): coins of the user's live balance become the diamonds
     * the rate table gives for that many coins; the answer is the new balance (an amount the table does
     * not list, or more coins than held, leaves it as it is).
     */
    @Implementation
    protected int coinsToDiamonds(String coins, String requestId) {
        if (ack(requestId)) {
            long[] balance = balances.computeIfAbsent(user, k -> new long[2]);
            long amount = Long.parseLong(coins);
            Long diamonds = exchangeRates().get(amount);
            if (diamonds != null && balance[0] >= amount) {
                balance[0] -= amount;
                balance[1] += diamonds;
            }
            final String diamondCount = Long.toString(balance[1]);
            final String coinCount = Long.toString(balance[0]);
            later(() -> client.receivedCoinRedeemStatus(diamondCount, coinCount));
        }
        return 0;
    }

    /** The rate table the server exchanges by: coins -> diamonds (coins2diamonds of core.exchange.map). */
    private static Map<Long, Long> exchangeRates() {
        Map<Long, Long> rates = new LinkedHashMap<>();
        try {
            JSONArray map = serverData("core.exchange.map").getJSONArray("coins2diamonds");
            for (int i = 0; i < map.length(); i++) {
                rates.put(Long.parseLong(map.getJSONObject(i).getString("coins")),
                        Long.parseLong(map.getJSONObject(i).getString("diamonds")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("exchange map unreadable", e);
        }
        return rates;
    }

    /** Called as getMyLiveAccountInfo(full, requestId). */
    @Implementation
    protected int getMyLiveAccountInfo(boolean includeDetails, String requestId) {
        if (ack(requestId)) {
            sendAccountInfo(user, includeDetails);
        }
        return 0;
    }

    /** Called as getUserLiveAccountInfo(full, userId, requestId). */
    @Implementation
    protected int getUserLiveAccountInfo(boolean includeDetails, String userId, String requestId) {
        if (ack(requestId)) {
            sendAccountInfo(userId, includeDetails);
        }
        return 0;
    }

    /**
     * A user's live account: name, picture and status of the profile (else the name the user goes live
     * under), last broadcast start, diamonds, coins, and followers and followings (full) or their counts.
     */
    private void sendAccountInfo(final String id, boolean full) {
        Profile p = profiles.get(id);
        final String name = nameOf(id);
        final String path = p != null ? p.path : "";
        final String status = p != null ? p.status : "";
        final String last = Long.toString(lastBroadcast.getOrDefault(id, 0L));
        long[] balance = balances.getOrDefault(id, new long[2]);
        final String coins = Long.toString(balance[0]);
        final String diamonds = Long.toString(balance[1]);
        final CustomHashMap followers = new CustomHashMap();
        for (Map.Entry<String, Map<String, String>> f : follows.entrySet()) {
            if (f.getValue().containsKey(id)) {
                followers.put(f.getKey(), nameOf(f.getKey()));
            }
        }
        final CustomHashMap followings = new CustomHashMap();
        for (Map.Entry<String, String> f : follows.getOrDefault(id, new LinkedHashMap<>()).entrySet()) {
            followings.put(f.getKey(), f.getValue());
        }
        if (full) {
            later(() -> client.receivedFullMyLiveAccountInfo(id, name, path, status, last, diamonds, coins, followers,
                    followings, status));
        } else {
            later(() -> client.receivedBasicMyLiveAccountInfo(id, name, path, status, last, diamonds, coins,
                    Integer.toString(followers.size()), Integer.toString(followings.size()), status));
        }
    }

    /** The user's profile name, else the name the user is live under. */
    private static String nameOf(String id) {
        Stream live = streamOf(id);
        return profiles.containsKey(id) ? profiles.get(id).name : live != null ? live.ownerName : "";
    }

    /** The stream the user is live on, or null. */
    private static Stream streamOf(String id) {
        for (Stream s : streams.values()) {
            if (s.owner.equals(id)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Called as searchLiveContactsWithString(text, offset, requestId): the other registered users whose
     * id or name holds the text, from the offset on, each with the stream it is live on and whether the
     * searcher follows it (its id then comes back as the last value).
     */
    @Implementation
    protected int searchLiveContactsWithString(String searchText, String offset, final String requestId) {
        if (ack(requestId)) {
            final String text = searchText.toLowerCase();
            final List<String> found = new ArrayList<>();
            for (String id : registered.keySet()) {
                if (!id.equals(user) && (id.contains(text) || nameOf(id).toLowerCase().contains(text))) {
                    found.add(id);
                }
            }
            final List<String> page = found.subList(Math.min(found.size(), Integer.parseInt(offset)), found.size());
            final Map<String, String> following = follows.getOrDefault(user, new LinkedHashMap<>());
            final String searcher = user;
            later(() -> {
                if (page.isEmpty()) {
                    client.receivedEmptySearchContactInfo(requestId);
                }
                for (int i = 0; i < page.size(); i++) {
                    String id = page.get(i);
                    Profile p = profiles.get(id);
                    Stream live = streamOf(id);
                    client.receivedSearchContactInfo(id, nameOf(id), p != null ? p.path : "", p != null ? p.status : "",
                            "", requestId, live != null ? live.title : "", live != null ? live.id : "",
                            live != null ? Integer.toString(live.viewers.size()) : "",
                            following.containsKey(id) ? searcher : "", i == page.size() - 1);
                }
            });
        }
        return 0;
    }

    // ---- other requests ----

    @Implementation
    protected int amazonFileDownloaded(String name, String url, String requestId) {
        ack(requestId);
        return 0;
    }

    /**
     * Called as checkAppVersion("A.<major>.<minor>.<version code>", requestId): the server answers with its
     * notice of the app's latest release (core.app.*) when the client runs another (an update, or a forced one).
     */
    @Implementation
    protected int checkAppVersion(String version, String requestId) {
        final String release = CoreSettings.get("core.app.version");
        if (ack(requestId) && !release.isEmpty() && !release.equals(version)) {
            final String type = CoreSettings.get("core.app.update");
            final String notice = CoreSettings.get("core.app.notice");
            later(() -> client.appUpdateNotification(release, notice, Long.toString(System.currentTimeMillis()), type));
        }
        return 0;
    }

    @Implementation
    protected int logOnServer(String type, String requestId, String[] keys, String[] values) {
        ack(requestId);
        return 0;
    }

    // ---- values of the library itself ----

    @Implementation
    protected byte[] getMD5P2PID(byte[] input) {
        return digest(input);
    }

    private static byte[] digest(byte[] input) {
        try {
            return MessageDigest.getInstance("MD5").digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected String getBucketName() {
        return CoreSettings.get("core.s3.bucket");
    }

    @Implementation
    protected String getProfileBucketName() {
        return CoreSettings.get("core.s3.profileBucket");
    }

    @Implementation
    protected String getAccessKey() {
        return CoreSettings.get("core.s3.accessKey");
    }

    @Implementation
    protected String getSecretKey() {
        return CoreSettings.get("core.s3.secretKey");
    }
}
