// Stand-in for the app's native core library (JNI libraries crypto, havadbg, ssl,
// coresdkinterface-jni) as far as com.selririx.xmpp.XMPPClient declares it, together with the core
// server it talks to. A Robolectric shadow: it answers each native call from what the app passed in
// and from what it keeps in memory (the logged-in user, the registered ids, groups created, profiles
// set, contacts blocked, streams started, the client each user is logged in on), and calls the
// XMPPClient callbacks the real library calls. A call request to a registered user is answered
// with the call's details (p2pDetailsRecivedCallback) to each party logged in here; callFrom is
// another user's client placing such a request. A chat (text, media key, group message) goes on
// to its recipients logged in here (receivedChatIndividual), a group's to each member but the
// sender; chatFrom is another user's client sending one. A group created is announced to its
// members logged in here with the group-created notice (302), a member removed with the
// member-removed notice (313); groupFrom and removeFrom are another user's client doing so.
// Like the library's own thread, the answers arrive after the native call has returned: they are
// posted to the main looper. Every request that carries a request id is acknowledged with
// receivedRequestAck(id, "0", "") (the app logs out when a request stays unanswered). After a login
// it announces the server's emoticon set version (receivedEmoticonVersion) when the client has
// another, so the client fetches the set from the HTTP stand-in (AppServers). Natives not
// written here (addFriends, sendDeleteRequest, sendMessageToGroup, sendMessageToMultiple,
// sendMessageToRoster, passStringArray, sendMessageToIndividual, sendChatForStreamId) need no answer
// and return Robolectric's default (0). Settings: see CoreSettings.
package com.selririx.stubs;

import android.os.Handler;
import android.os.Looper;

import com.selririx.xmpp.CustomArrayMap;
import com.selririx.xmpp.CustomHashMap;
import com.selririx.xmpp.XMPPClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
        String id, owner, ownerName = "", title, tags;
        long startMillis;
        final Set<String> viewers = new LinkedHashSet<>();
    }

    // The server's memory, shared by every client in this process.
    private static final Map<String, String> registered = new LinkedHashMap<>(); // user id -> host
    private static final Map<String, Group> groups = new LinkedHashMap<>();
    private static final Map<String, Profile> profiles = new LinkedHashMap<>();
    private static final Map<String, Set<String>> blocked = new LinkedHashMap<>(); // user -> "id@host"
    private static final Map<String, Stream> streams = new LinkedHashMap<>();
    private static final Map<String, ShadowXMPPClient> online = new LinkedHashMap<>(); // user id -> its client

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
    }

    /** Runs a callback the way the library does: after the native call has returned. */
    private void later(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Acknowledges a request; requests reach the server only while this client is logged in. */
    private boolean ack(final String requestId) {
        if (user == null) {
            return false;
        }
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
        return 0;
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
            final String timestamp = Long.toString(System.currentTimeMillis());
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
        m.put("TS", Long.toString(System.currentTimeMillis()));
        m.put("text", body);
        if (pubKey != null && !pubKey.isEmpty()) {
            m.put("key_value", pubKey);
        }
        for (String recipient : group != null ? group.members : java.util.Collections.singleton(idOf(to))) {
            final ShadowXMPPClient c = online.get(recipient);
            if (c != null && !recipient.equals(sender)) {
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
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int sendAck(String stanzaId, String requestId) {
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int getChatHistory(String name, String number, String third, String requestId) {
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int retriveChatStatus(String userId, String requestId) {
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

    @Implementation
    protected int retriveRoster(String requestId) {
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
     * port after the server's), as the app does in sendRelayIpPortDetails.
     */
    public static void callFrom(String caller, String callee, String media) {
        final String callId = caller + "_" + System.currentTimeMillis();
        offerCall(callId, caller, callee, media, "3");
        final ShadowXMPPClient c = online.get(callee);
        if (c != null) {
            final CustomHashMap relay = new CustomHashMap();
            relay.put("MSG_TYPE", "1");
            relay.put("MSG_ID", callId);
            relay.put("S_ID", caller + "@" + registered.get(caller));
            relay.put("R_IP", CoreSettings.get("core.media.address"));
            relay.put("R_PORT", Integer.toString(Integer.parseInt(CoreSettings.get("core.media.port")) + 1));
            relay.put("C_E_VERSION", "3");
            c.later(() -> c.client.receivedMessageIndividual(relay));
        }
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
        for (String party : new String[] {caller, callee}) {
            final ShadowXMPPClient c = online.get(party);
            if (c != null) {
                c.later(() -> c.client.p2pDetailsRecivedCallback(callId, new String[] {address}, new String[] {port},
                        users, ids, keys, new String[] {address, address}, media, now, null, 0, engine, maxBitrate, false, false,
                        false, false, false, false, false, false, "", ""));
            }
        }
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
        final CustomHashMap m = details(g);
        m.put("MSG_TYPE", "302");
        m.put("S_ID", g.id + "/" + g.owner + "@" + registered.get(g.owner));
        m.put("TS", Long.toString(g.updatedMillis));
        for (String member : g.members) {
            final ShadowXMPPClient c = online.get(member);
            if (c != null) {
                c.later(() -> c.client.receivedMessageIndividual(new CustomHashMap(m)));
            }
        }
    }

    /** Called as addToGroup(groupId, "m1,m2,", count, requestId). */
    @Implementation
    protected int addToGroup(String groupId, String memberIds, int count, String requestId) {
        Group g = groups.get(groupId);
        if (user != null && g != null) {
            g.members.addAll(split(memberIds));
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
        final CustomHashMap m = new CustomHashMap();
        m.put("MSG_TYPE", "313");
        m.put("S_ID", g.id + "/" + by + "@" + registered.get(by));
        m.put("grp_id", g.id);
        m.put("MSG_ID", by + "_" + System.currentTimeMillis());
        m.put("from", by);
        m.put("member", memberId);
        m.put("TS", Long.toString(System.currentTimeMillis()));
        for (String member : g.members) {
            final ShadowXMPPClient c = online.get(member);
            if (c != null) {
                c.later(() -> c.client.receivedMessageIndividual(new CustomHashMap(m)));
            }
        }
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
     * ...): a new stream of the logged-in user, whose id and server address come back through
     * receivedIPForStreamId.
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
            s.startMillis = System.currentTimeMillis();
            s.id = user + "_" + s.startMillis;
            streams.put(s.id, s);
            final String address = CoreSettings.get("core.stream.address");
            later(() -> client.receivedIPForStreamId(s.id, address));
        }
        return 0;
    }

    /** Called as beginStreamForStreamId(streamId, name, requestId) by the broadcaster and by viewers. */
    @Implementation
    protected int beginStreamForStreamId(String streamId, String name, String requestId) {
        Stream s = streams.get(streamId);
        if (user != null && s != null) {
            if (user.equals(s.owner)) {
                s.ownerName = name;
            } else {
                s.viewers.add(user);
            }
        }
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int endedStreamForStreamId(String streamId, String requestId) {
        Stream s = streams.get(streamId);
        if (user != null && s != null) {
            s.viewers.remove(user);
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

    /** Called as getStreams(categories, count, index, requestId): the streams running now. */
    @Implementation
    protected int getStreams(String categories, int count, String index, final String requestId) {
        if (ack(requestId)) {
            final List<Stream> running = new ArrayList<>(streams.values());
            later(() -> {
                if (running.isEmpty()) {
                    client.receivedEmptyStreamInfo(requestId);
                }
                for (int i = 0; i < running.size(); i++) {
                    Stream s = running.get(i);
                    client.receivedStreamInfo(s.id, s.owner, s.ownerName, Long.toString(s.startMillis), "", s.tags,
                            s.title, requestId, Integer.toString(s.viewers.size()), "", "", i == running.size() - 1);
                }
            });
        }
        return 0;
    }

    @Implementation
    protected int getStreamMetaDataForStreamId(String streamId, String requestId) {
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int getStreamsStatus(String streamIds, int count, String requestId) {
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int sendGiftForStreamId(String streamId, CustomArrayMap gift, String imageUrl, String requestId) {
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int sendHeartForStreamId(String streamId, CustomArrayMap heart, String requestId) {
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int muteUserForStreamId(String streamId, String contactId, String requestId) {
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int unmuteUserForStreamId(String streamId, String contactId, String requestId) {
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int followForUser(String userId, String userName, String requestId) {
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int unfollowForUser(String userId, String requestId) {
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int coinsToDiamonds(String coins, String requestId) {
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int getMyLiveAccountInfo(boolean includeDetails, String requestId) {
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int getUserLiveAccountInfo(boolean includeDetails, String userId, String requestId) {
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int searchLiveContactsWithString(String searchText, String sequence, String requestId) {
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int sendInviteToGroup(String streamId, String summary, String title, CustomArrayMap info, int count,
                                    String requestId) {
        ack(requestId);
        return 0;
    }

    // ---- other requests ----

    @Implementation
    protected int amazonFileDownloaded(String name, String url, String requestId) {
        ack(requestId);
        return 0;
    }

    @Implementation
    protected int checkAppVersion(String version, String requestId) {
        ack(requestId);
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
