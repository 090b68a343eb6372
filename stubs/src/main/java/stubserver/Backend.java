/*
 * Answers the app's API paths from memory. The constructor loads the seed JSON into lists and maps
 * (dictionaries, products, albums and their acts, users, groups with their members, articles,
 * comments, learning records), and register binds each path string to a lambda or method over that
 * state. call looks up the path and runs it, then wraps the result: code 0 with the data, an
 * ApiError as its own code and message, and any other RuntimeException as code 500. Sessions are
 * random tokens that registerBo maps to user tids; user() turns a missing or unknown token into
 * code 600, while guest() lets list calls return empty lists when no token was sent. Nothing is
 * written back to the seed, so all changes last only as long as the process.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * State and endpoints of the stand-in backend (see StubServer). Every reply is computed from the
 * in-memory state that the seed file starts; calls are serialised by StubServer.
 */
class Backend {
    /** Same scheme and key as com.quaratec.base.utils.Des3Utils (the app decodes with it). */
    static final String DES3_KEY = "MiFanStandInDes3Key2024!";
    static final int CODE_TOKEN = 600;
    static final long SMS_INTERVAL_MS = 60_000L, SMS_VALID_MS = 10 * 60_000L;

    /** A refusal: becomes {"code": code, "msg": msg}. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One API call: parameters from the JSON body, the token from body or header. */
    static class Req {
        final JsonObject p;
        final String token;

        Req(JsonObject p, String headerToken) {
            this.p = p;
            String t = s("token");
            this.token = t != null && !t.isEmpty() ? t : headerToken;
        }

        String s(String name) {
            JsonElement e = p.get(name);
            if (e == null || e.isJsonNull()) return null;
            if (e.isJsonArray()) return e.getAsJsonArray().size() == 0 ? null : e.getAsJsonArray().get(0).getAsString();
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        List<String> list(String name) {
            List<String> out = new ArrayList<>();
            JsonElement e = p.get(name);
            if (e == null || e.isJsonNull()) return out;
            if (e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
            } else {
                out.add(e.getAsString());
            }
            return out;
        }

        long l(String name) {
            String v = s(name);
            try {
                return v == null ? 0 : Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, "参数错误: " + name);
            }
        }

        int i(String name, int dflt) {
            String v = s(name);
            try {
                return empty(v) ? dflt : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, "参数错误: " + name);
            }
        }
    }

    interface Endpoint {
        Object call(Req r);
    }

    static class User {
        long tid;
        String areaCode, mobile, password, username, email, avatar, nickname, country, city, birthday;
        int gender, marryStatus, roleTid, pointTotal, powerTotal;
        String vipEndTime, createTime;
        List<String> answers = new ArrayList<>();
    }

    static class Group {
        long tid, fkDictTid, ownerTid;
        String title, intro, imageUrl, type, fkDictName, createTime;
    }

    static class Member {
        long tid, groupTid, userTid, seenMs;
        String createTime;
    }

    static class Apply {
        long tid, groupTid, userTid;
        int status;
        String createTime, mobile, areaCode;
    }

    static class Article {
        long tid, groupTid, userTid, ms;
        String content, createTime;
        List<String> images = new ArrayList<>();
    }

    static class Comment {
        long tid, articleTid, userTid, replyTo;
        String content, createTime;
    }

    static class Message {
        long tid, userTid, ms;
        int type;
        String title, content, extendField, createTime;
    }

    static class Order {
        long tid, userTid, productTid;
        int orderType, payType, status, payRequests;
        String orderNo, price, sourceCode, sourceName, createTime;
    }

    static class Record {
        long albumTid, userTid, updatedMs;
        int status, count;
        Integer testPoint;
    }

    static class Sms {
        String code;
        long sentAt;
        boolean used;
    }

    private final String baseUrl;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 10001;

    private final JsonObject seed, config;
    private final List<JsonObject> dicts = new ArrayList<>(), albums = new ArrayList<>(), products = new ArrayList<>();
    private final Map<Long, JsonObject> acts = new HashMap<>();
    private final Map<Long, Long> actAlbum = new HashMap<>();
    private final Map<Long, Integer> playCounts = new HashMap<>();

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    private final List<Member> members = new ArrayList<>();
    private final List<Apply> applies = new ArrayList<>();
    private final List<Article> articles = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final Map<String, Record> records = new LinkedHashMap<>();
    private final Map<Long, Long> delivered = new HashMap<>();
    private final Set<String> checkins = new HashSet<>();
    final Map<String, Endpoint> endpoints = new HashMap<>();

    Backend(JsonObject seed, String baseUrl) {
        this.seed = seed;
        this.baseUrl = baseUrl;
        this.config = seed.getAsJsonObject("config");
        for (JsonElement e : seed.getAsJsonArray("dicts")) dicts.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("products")) products.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("albums")) {
            JsonObject a = e.getAsJsonObject();
            albums.add(a);
            for (JsonElement c : arr(a, "catalogs")) {
                for (JsonElement x : arr(c.getAsJsonObject(), "acts")) {
                    JsonObject act = x.getAsJsonObject();
                    acts.put(act.get("tid").getAsLong(), act);
                    actAlbum.put(act.get("tid").getAsLong(), a.get("tid").getAsLong());
                    playCounts.put(act.get("tid").getAsLong(), act.get("playCount").getAsInt());
                }
            }
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = gson.fromJson(o, User.class);
            users.put(u.tid, u);
            deliverNotices(u);
        }
        for (JsonElement e : seed.getAsJsonArray("fantuans")) {
            JsonObject o = e.getAsJsonObject();
            Group g = gson.fromJson(o, Group.class);
            g.fkDictName = str(dict(g.fkDictTid), "name");
            g.type = "1";
            groups.put(g.tid, g);
            addMember(g, g.ownerTid, g.createTime);
            for (JsonElement m : o.getAsJsonArray("members")) addMember(g, m.getAsLong(), g.createTime);
        }
        for (JsonElement e : seed.getAsJsonArray("articles")) {
            JsonObject o = e.getAsJsonObject();
            Article a = new Article();
            a.tid = o.get("tid").getAsLong();
            a.groupTid = o.get("fkFantuanTid").getAsLong();
            a.userTid = o.get("fkUserTid").getAsLong();
            a.content = str(o, "content");
            a.createTime = str(o, "createTime");
            a.ms = ms(a.createTime);
            for (JsonElement x : o.getAsJsonArray("images")) a.images.add(x.getAsString());
            articles.add(a);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Comment c = new Comment();
            c.tid = o.get("tid").getAsLong();
            c.articleTid = o.get("fkArticleTid").getAsLong();
            c.userTid = o.get("fkUserTid").getAsLong();
            c.content = str(o, "content");
            c.createTime = str(o, "createTime");
            comments.add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("records")) {
            JsonObject o = e.getAsJsonObject();
            Record rec = record(users.get(o.get("userTid").getAsLong()), album(o.get("albumTid").getAsLong()));
            rec.status = o.get("status").getAsInt();
            rec.count = o.get("count").getAsInt();
            rec.testPoint = o.has("testPoint") ? o.get("testPoint").getAsInt() : null;
            rec.updatedMs = ms(str(o, "updateTime"));
        }
        register();
    }

    // ------------------------------------------------------------------ routes

    private void register() {
        // common, sms, user (issue 3)
        endpoints.put("common/getAppConfig", r -> appConfig());
        endpoints.put("common/getDict", r -> {
            long parent = empty(r.s("fkDictTid")) ? 0 : r.l("fkDictTid");
            List<Object> out = new ArrayList<>();
            for (JsonObject d : dicts) if (d.get("fkDictTid").getAsLong() == parent) out.add(dictJson(d));
            return out;
        });
        endpoints.put("sms/send", this::smsSend);
        endpoints.put("sms/validate", r -> {
            String area = area(r.s("areaCode"));
            checkMobile(area, r.s("mobile"));
            checkCode(area, r.s("mobile"), biz(r), r.s("code"), false);
            return null;
        });
        endpoints.put("user/register", this::userRegister);
        endpoints.put("user/login", this::userLogin);
        endpoints.put("user/info", r -> userJson(user(r)));
        endpoints.put("user/logout", r -> {
            user(r);
            tokens.remove(r.token);
            return null;
        });
        // user area (issues 6, 7)
        endpoints.put("user/update", this::userUpdate);
        endpoints.put("user/resetPassword", r -> {
            User u = user(r);
            if (!u.password.equals(r.s("password"))) throw new ApiError(10001, "原密码错误");
            if (empty(r.s("newPassword"))) throw new ApiError(400, "请输入新密码");
            u.password = r.s("newPassword");
            return userJson(u);
        });
        endpoints.put("user/forgetPassword", r -> {
            String area = area(r.s("areaCode"));
            checkMobile(area, r.s("mobile"));
            User u = byMobile(area, r.s("mobile"));
            if (u == null) throw new ApiError(10007, "该手机号未注册");
            if (empty(r.s("password"))) throw new ApiError(400, "请设置密码");
            checkCode(area, r.s("mobile"), "3", r.s("smsCode"), true);
            u.password = r.s("password");
            return userJson(u);
        });
        endpoints.put("user/answer", r -> {
            User u = user(r);
            u.answers = r.list("answerList");
            return userJson(u);
        });
        endpoints.put("message/list", this::messageList);
        endpoints.put("qiniu/token", r -> qiniuToken(empty(r.s("bucketName")) ? "mf-avatar" : r.s("bucketName")));
        endpoints.put("qrCode/inviteCode", r -> {
            user(r);
            JsonObject q = seed.getAsJsonObject("qrCode").deepCopy();
            q.addProperty("imageUrl", abs(str(q, "imageUrl")));
            q.addProperty("qrCodeUrl", abs(str(q, "qrCodeUrl")));
            return q;
        });
        endpoints.put("product/list", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject p : products) {
                if (empty(r.s("productType")) || r.s("productType").equals(str(p, "productType"))) {
                    out.add(m("tid", p.get("tid").getAsLong(), "productName", str(p, "productName"),
                            "remark", str(p, "remark"), "price", str(p, "price"),
                            "productType", str(p, "productType"), "days", p.get("days").getAsInt()));
                }
            }
            return out;
        });
        endpoints.put("order/create", this::orderCreate);
        endpoints.put("pay/create", this::payCreate);
        // classroom (issue 8)
        endpoints.put("album/home", this::albumHome);
        endpoints.put("album/homeList", r -> page(albumList(0), r));
        endpoints.put("album/homeListV101", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject c : courseCategories()) {
                List<Object> list = albumList(c.get("tid").getAsLong());
                if (!list.isEmpty()) out.add(m("dictEntity", dictJson(c), "albumList", list));
            }
            return out;
        });
        endpoints.put("album/list", r -> page(albumList(empty(r.s("fkDictTid")) ? 0 : r.l("fkDictTid")), r));
        endpoints.put("album/info", r -> albumInfo(album(r.l("fkAlbumTid"))));
        endpoints.put("act/play", r -> {
            JsonObject act = act(r.l("fkAlbumTid"), r.l("fkActTid"));
            long tid = act.get("tid").getAsLong();
            playCounts.put(tid, playCounts.get(tid) + 1);
            return String.valueOf(playCounts.get(tid));
        });
        endpoints.put("album/addLearningRecrod", r -> {
            User u = user(r);
            JsonObject album = album(r.l("fkAlbumTid"));
            if (!empty(r.s("fkActTid"))) act(r.l("fkAlbumTid"), r.l("fkActTid"));
            return String.valueOf(learn(u, album).status);
        });
        endpoints.put("album/finishLearningRecrod", r -> {
            User u = user(r);
            JsonObject album = album(r.l("fkAlbumTid"));
            Record rec = records.get(u.tid + ":" + r.l("fkAlbumTid"));
            if (!empty(r.s("fkActTid"))) act(r.l("fkAlbumTid"), r.l("fkActTid"));
            if (rec == null) rec = learn(u, album);
            if (rec.status < 3) rec.status = 3;
            rec.updatedMs = System.currentTimeMillis();
            return String.valueOf(rec.status);
        });
        endpoints.put("album/startLearning", r -> {
            User u = user(r);
            JsonObject album = album(r.l("fkAlbumTid"));
            String media = str(album, "media");
            if (empty(media)) {
                for (JsonElement c : arr(album, "catalogs")) {
                    for (JsonElement a : arr(c.getAsJsonObject(), "acts")) {
                        if (empty(media)) media = str(a.getAsJsonObject(), "media");
                    }
                }
            }
            if (empty(media)) throw new ApiError(4004, "该课程暂无视频");
            learn(u, album);
            return m("url", des3(abs(media)));
        });
        endpoints.put("album/exam", r -> {
            User u = user(r);
            JsonObject album = album(r.l("fkAlbumTid"));
            List<Object> out = new ArrayList<>();
            for (JsonElement e : arr(album, "exam")) {
                JsonObject q = e.getAsJsonObject().deepCopy();
                q.addProperty("testImageUrl", abs(str(q, "testImageUrl")));
                out.add(q);
            }
            if (!out.isEmpty()) {
                Record rec = record(u, album);
                rec.status = 4;
                rec.updatedMs = System.currentTimeMillis();
            }
            return out;
        });
        endpoints.put("album/testLearning", this::testLearning);
        endpoints.put("album/learningRecord", r -> {
            if (guest(r)) return new ArrayList<>();
            User u = user(r);
            List<Record> list = new ArrayList<>();
            for (Record rec : records.values()) if (rec.userTid == u.tid) list.add(rec);
            list.sort((a, b) -> Long.compare(b.updatedMs, a.updatedMs));
            List<Object> out = new ArrayList<>();
            for (Record rec : list) {
                JsonObject a = album(rec.albumTid);
                out.add(m("tid", rec.albumTid, "title", str(a, "title"), "subTitle", str(a, "subTitle"),
                        "type", a.get("type").getAsInt(), "verticalImageUrl", abs(str(a, "verticalImageUrl")),
                        "testPoint", rec.testPoint, "learnStatus", rec.status, "learningCount", rec.count));
            }
            return page(out, r);
        });
        endpoints.put("checkin/in", r -> {
            User u = user(r);
            String key = u.tid + ":" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            if (checkins.contains(key)) return "1";
            checkins.add(key);
            u.pointTotal += 5;
            return "0";
        });
        endpoints.put("checkin/check", r -> {
            User u = user(r);
            return checkins.contains(u.tid + ":" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())) ? "1" : "0";
        });
        // groups, articles, comments, discovery (issue 9)
        endpoints.put("fantuan/create", this::fantuanCreate);
        endpoints.put("fantuan/info", r -> groupJson(group(r.l("fkFantuanTid"))));
        endpoints.put("fantuan/update", this::fantuanUpdate);
        endpoints.put("fantuan/list", r -> {
            if (guest(r)) return new ArrayList<>();
            User u = user(r);
            List<Object> out = new ArrayList<>();
            for (Member m : members) if (m.userTid == u.tid) out.add(groupJson(groups.get(m.groupTid)));
            return page(out, r);
        });
        endpoints.put("fantuan/countList", r -> {
            if (guest(r)) return new ArrayList<>();
            User u = user(r);
            List<Object> out = new ArrayList<>();
            for (Member m : members) {
                if (m.userTid != u.tid) continue;
                long n = 0;
                for (Article a : articles) if (a.groupTid == m.groupTid && a.userTid != u.tid && a.ms > m.seenMs) n++;
                out.add(m("fkFantuanTid", m.groupTid, "totalCount", n));
            }
            return page(out, r);
        });
        endpoints.put("fantuan/destory", r -> {
            User u = user(r);
            Group g = group(r.l("fkFantuanTid"));
            if (g.ownerTid != u.tid) throw new ApiError(5004, "只有团主能解散饭团");
            groups.remove(g.tid);
            members.removeIf(m -> m.groupTid == g.tid);
            applies.removeIf(a -> a.groupTid == g.tid);
            for (Article a : new ArrayList<>(articles)) if (a.groupTid == g.tid) deleteArticle(a);
            return null;
        });
        endpoints.put("fantuan/apply", this::fantuanApply);
        endpoints.put("fantuan/handleApply", this::fantuanHandleApply);
        endpoints.put("fantuan/applyList", r -> {
            if (guest(r)) return new ArrayList<>();
            User u = user(r);
            List<Apply> list = new ArrayList<>();
            for (Apply a : applies) if (groups.get(a.groupTid).ownerTid == u.tid) list.add(a);
            Collections.reverse(list);
            List<Object> out = new ArrayList<>();
            for (Apply a : list) {
                out.add(m("tid", a.tid, "fkFantuanTid", a.groupTid, "fkFantuanTitle", groups.get(a.groupTid).title,
                        "fkUserTid", a.userTid, "applyUserName", users.get(a.userTid).username,
                        "status", a.status, "createTime", a.createTime));
            }
            return page(out, r);
        });
        endpoints.put("fantuan/out", r -> {
            User u = user(r);
            Group g = group(r.l("fkFantuanTid"));
            if (g.ownerTid == u.tid) throw new ApiError(5005, "团主不能退出饭团");
            if (member(g.tid, u.tid) == null) throw new ApiError(5003, "您还不是该饭团成员");
            members.remove(member(g.tid, u.tid));
            return null;
        });
        endpoints.put("fantuan/remove", r -> {
            User u = user(r);
            Member target = null;
            for (Member m : members) if (m.tid == r.l("fkMemberTid")) target = m;
            if (target == null) throw new ApiError(4004, "成员不存在");
            Group g = groups.get(target.groupTid);
            if (g.ownerTid != u.tid) throw new ApiError(5004, "只有团主能移除成员");
            if (target.userTid == u.tid) throw new ApiError(5005, "团主不能移除自己");
            members.remove(target);
            message(target.userTid, "您已被移出饭团", "您已被团主移出「" + g.title + "」", 4, null);
            return null;
        });
        endpoints.put("fantuan/memberList", r -> {
            Group g = group(r.l("fkFantuanTid"));
            List<Object> out = new ArrayList<>();
            for (Member m : members) {
                if (m.groupTid != g.tid) continue;
                User mu = users.get(m.userTid);
                Map<String, Object> j = m("tid", m.tid, "fkFantuanTid", g.tid, "fkUserTid", mu.tid,
                        "fkUserName", mu.username, "fkUserAvatar", avatar(mu), "createTime", m.createTime);
                if (mu.tid == g.ownerTid) out.add(0, j);
                else out.add(j);
            }
            return page(out, r);
        });
        endpoints.put("found/home", r -> {
            User u = optUser(r);
            List<Object> banners = new ArrayList<>();
            for (JsonElement e : arr(config, "foundBanners")) banners.add(dictJson(e.getAsJsonObject()));
            int limit = r.i("limit", 3);
            return m("banners", banners, "recommendList", cut(recommend(u), limit),
                    "hotList", cut(hotArticles(), limit), "rankList", cut(rank(), limit));
        });
        endpoints.put("found/recommend", r -> page(recommend(optUser(r)), r));
        endpoints.put("found/hotArticle", r -> page(hotArticles(), r));
        endpoints.put("found/rank", r -> page(rank(), r));
        endpoints.put("article/send", r -> {
            User u = user(r);
            Group g = group(r.l("fkFantuanTid"));
            if (member(g.tid, u.tid) == null) throw new ApiError(5003, "您还不是该饭团成员");
            if (empty(r.s("content"))) throw new ApiError(400, "请输入内容");
            Article a = new Article();
            a.tid = nextId++;
            a.groupTid = g.tid;
            a.userTid = u.tid;
            a.content = r.s("content");
            a.createTime = now();
            a.ms = System.currentTimeMillis();
            a.images.addAll(r.list("imgArray"));
            articles.add(a);
            return articleJson(a);
        });
        endpoints.put("article/delete", r -> {
            User u = user(r);
            Article a = article(r.l("fkArticleTid"));
            if (a.userTid != u.tid) throw new ApiError(5006, "只有作者才能删除文章");
            Map<String, Object> j = articleJson(a);
            deleteArticle(a);
            return j;
        });
        endpoints.put("article/list", r -> {
            User u = optUser(r);
            Group g = group(r.l("fkFantuanTid"));
            List<Object> out = new ArrayList<>();
            for (int i = articles.size() - 1; i >= 0; i--) if (articles.get(i).groupTid == g.tid) out.add(articleJson(articles.get(i)));
            Member m = u == null ? null : member(g.tid, u.tid);
            if (m != null && r.i("page", 1) <= 1) m.seenMs = System.currentTimeMillis();
            return page(out, r);
        });
        endpoints.put("comment/send", this::commentSend);
        endpoints.put("comment/list", r -> {
            Article a = article(r.l("fkArticleTid"));
            List<Object> out = new ArrayList<>();
            for (Comment c : comments) if (c.articleTid == a.tid) out.add(commentJson(c));
            return page(out, r);
        });
        endpoints.put("comment/delete", r -> {
            User u = user(r);
            Comment c = null;
            for (Comment x : comments) if (x.tid == r.l("fkCommentTid")) c = x;
            if (c == null) throw new ApiError(4004, "评论不存在");
            if (c.userTid != u.tid) throw new ApiError(5006, "只有作者才能删除评论");
            comments.remove(c);
            return null;
        });
    }

    /** Runs one call and wraps its result or refusal as {code, msg, data}. */
    Map<String, Object> call(String path, Req r) {
        Endpoint e = endpoints.get(path);
        try {
            if (e == null) throw new ApiError(404, "接口不存在: " + path);
            return m("code", 0, "msg", "成功", "data", e.call(r));
        } catch (ApiError x) {
            return m("code", x.code, "msg", x.getMessage());
        } catch (RuntimeException x) {
            x.printStackTrace();
            return m("code", 500, "msg", "服务器内部错误: " + x);
        }
    }

    // ------------------------------------------------------------------ sms and users

    private Object smsSend(Req r) {
        String area = area(r.s("areaCode"));
        String mobile = r.s("mobile");
        checkMobile(area, mobile);
        String biz = biz(r);
        User u = byMobile(area, mobile);
        if ("1".equals(biz) && u != null) throw new ApiError(10006, "该手机号已注册");
        if (("2".equals(biz) || "3".equals(biz)) && u == null) throw new ApiError(10007, "该手机号未注册");
        String key = area + ":" + mobile + ":" + biz;
        Sms old = sms.get(key);
        long now = System.currentTimeMillis();
        if (old != null && now - old.sentAt < SMS_INTERVAL_MS) throw new ApiError(10009, "请求验证码过于频繁，请稍后再试");
        Sms s = new Sms();
        s.code = String.format("%04d", random.nextInt(10000));
        s.sentAt = now;
        sms.put(key, s);
        // No SMS is sent here: the code goes only to standard output and stays readable through
        // lastSmsCode, where a real SMS gateway would deliver it to the phone.
        System.out.println("[StubServer] SMS +" + area + " " + mobile + " business " + biz + ": code " + s.code);
        return null;
    }

    /** A web page of the seed ("title", "body"), or null. */
    JsonObject page(String name) {
        JsonElement e = seed.getAsJsonObject("pages").get(name);
        return e == null || !e.isJsonObject() ? null : e.getAsJsonObject();
    }

    /** The last code issued for this mobile and business code (for tests), or null. */
    String lastSmsCode(String areaCode, String mobile, String businessCode) {
        Sms s = sms.get(area(areaCode) + ":" + mobile + ":" + businessCode);
        return s == null ? null : s.code;
    }

    /** The answers the user stored through api/user/answer (for tests), or null. */
    List<String> answers(String areaCode, String mobile) {
        User u = byMobile(area(areaCode), mobile);
        return u == null ? null : u.answers;
    }

    private void checkCode(String area, String mobile, String biz, String code, boolean consume) {
        Sms s = sms.get(area + ":" + mobile + ":" + biz);
        if (s == null || s.used || System.currentTimeMillis() - s.sentAt > SMS_VALID_MS || !s.code.equals(code)) {
            throw new ApiError(10010, "验证码错误或已过期");
        }
        if (consume) s.used = true;
    }

    private Object userRegister(Req r) {
        String area = area(r.s("areaCode"));
        String mobile = r.s("mobile");
        checkMobile(area, mobile);
        if (byMobile(area, mobile) != null) throw new ApiError(10006, "该手机号已注册");
        if (empty(r.s("password"))) throw new ApiError(400, "请设置密码");
        checkCode(area, mobile, "1", r.s("smsCode"), true);
        User u = new User();
        u.tid = nextId++;
        u.areaCode = area;
        u.mobile = mobile;
        u.password = r.s("password");
        u.username = "米饭学员" + mobile.substring(mobile.length() - 4);
        u.email = "";
        u.roleTid = 4;
        u.vipEndTime = "";
        u.createTime = now();
        users.put(u.tid, u);
        deliverNotices(u);
        JsonObject w = seed.getAsJsonObject("welcomeNotice");
        message(u.tid, str(w, "title"), str(w, "content"), w.get("type").getAsInt(), extend(w.getAsJsonObject("extendField")));
        return registerBo(u);
    }

    private Object userLogin(Req r) {
        String area = area(r.s("areaCode"));
        String mobile = r.s("mobile");
        checkMobile(area, mobile);
        User u = byMobile(area, mobile);
        if (u == null) throw new ApiError(10007, "该手机号未注册");
        if ("1".equals(r.s("type"))) {
            if (!u.password.equals(r.s("password"))) throw new ApiError(10001, "错误的用户名或密码");
        } else if ("2".equals(r.s("type"))) {
            checkCode(area, mobile, "2", r.s("smsCode"), true);
        } else {
            throw new ApiError(400, "不支持的登录方式");
        }
        return registerBo(u);
    }

    private Object registerBo(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.tid);
        return m("user", userJson(u), "token", m("token", token));
    }

    private Object userUpdate(Req r) {
        User u = user(r);
        if (r.s("username") != null) u.username = r.s("username");
        if (r.s("nickname") != null) u.nickname = r.s("nickname");
        if (r.s("country") != null) u.country = r.s("country");
        if (r.s("city") != null) u.city = r.s("city");
        if (r.s("avatarUrl") != null) u.avatar = r.s("avatarUrl");
        if (r.s("birthday") != null) u.birthday = r.s("birthday");
        if (r.s("email") != null) u.email = r.s("email");
        // gender and marryStatus are primitives the app always sends; 0 stands for "not given"
        if (r.i("gender", 0) != 0) u.gender = r.i("gender", 0);
        if (r.i("marryStatus", 0) != 0) u.marryStatus = r.i("marryStatus", 0);
        return userJson(u);
    }

    /** Lets a test give a user a role (2 or 3 are the VIP roles, 4 ordinary) without a payment. */
    void setUserRole(String areaCode, String mobile, int roleTid, String vipEndTime) {
        User u = byMobile(area(areaCode), mobile);
        if (u == null) throw new IllegalArgumentException("no user " + mobile);
        u.roleTid = roleTid;
        u.vipEndTime = vipEndTime;
    }

    private Map<String, Object> userJson(User u) {
        if (u.roleTid == 2 && !empty(u.vipEndTime) && ms(u.vipEndTime) < System.currentTimeMillis()) u.roleTid = 4;
        return m("tid", u.tid, "username", u.username, "nickname", u.nickname, "email", u.email,
                "avatarUrl", avatar(u), "mobile", u.mobile, "areaCode", u.areaCode, "createTime", u.createTime,
                "fkUserRoleTid", u.roleTid, "vipEndTime", u.vipEndTime, "pointTotal", u.pointTotal,
                "powerTotal", u.powerTotal, "gender", u.gender, "marryStatus", u.marryStatus,
                "country", u.country, "city", u.city, "birthday", u.birthday);
    }

    private User user(Req r) {
        User u = optUser(r);
        if (u == null) throw new ApiError(CODE_TOKEN, "会话已经过期, 请重新登录");
        return u;
    }

    /** No token at all: a guest, whose own lists are empty (an unknown token still gets 600). */
    private static boolean guest(Req r) {
        return empty(r.token);
    }

    private User optUser(Req r) {
        Long tid = r.token == null ? null : tokens.get(r.token);
        return tid == null ? null : users.get(tid);
    }

    private User byMobile(String area, String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile) && area(u.areaCode).equals(area)) return u;
        return null;
    }

    private static String area(String a) {
        String s = a == null ? "" : a.replace("+", "").trim();
        return s.isEmpty() ? "86" : s;
    }

    private static String biz(Req r) {
        return empty(r.s("businessCode")) ? "0" : r.s("businessCode").trim();
    }

    private static void checkMobile(String area, String mobile) {
        boolean ok = mobile != null && ("86".equals(area) ? mobile.matches("1\\d{10}") : mobile.matches("\\d{5,15}"));
        if (!ok) throw new ApiError(10005, "手机号格式不正确");
    }

    private String avatar(User u) {
        return abs(empty(u.avatar) ? str(config, "defaultAvatar") : u.avatar);
    }

    // ------------------------------------------------------------------ config, messages, upload token

    private Object appConfig() {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : config.entrySet()) {
            if (e.getValue().isJsonPrimitive() && !e.getKey().equals("defaultAvatar") && !e.getKey().equals("courseDictTid")) {
                c.addProperty(e.getKey(), abs(e.getValue().getAsString()));
            }
        }
        JsonArray banners = new JsonArray();
        for (JsonElement e : arr(config, "homeBanners")) banners.add(gson.toJsonTree(dictJson(e.getAsJsonObject())));
        c.add("homeBanners", banners);
        JsonArray cats = new JsonArray();
        for (JsonObject d : courseCategories()) cats.add(gson.toJsonTree(dictJson(d)));
        c.add("categorys", cats);
        return c;
    }

    private void deliverNotices(User u) {
        for (JsonElement e : seed.getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject();
            Message msg = message(u.tid, str(n, "title"), str(n, "content"), n.get("type").getAsInt(),
                    extend(n.getAsJsonObject("extendField")));
            msg.createTime = str(n, "createTime");
            msg.ms = ms(msg.createTime);
        }
    }

    private String extend(JsonObject ext) {
        if (ext == null) return null;
        JsonObject x = ext.deepCopy();
        if (x.has("url")) x.addProperty("url", abs(str(x, "url")));
        return x.toString();
    }

    private Message message(long userTid, String title, String content, int type, String extendField) {
        Message m = new Message();
        m.tid = nextId++;
        m.userTid = userTid;
        m.title = title;
        m.content = content;
        m.type = type;
        m.extendField = extendField;
        // The app syncs from the newest createTime it got (whole seconds), so a message is never
        // timed at or before one the user already fetched.
        long t = System.currentTimeMillis() / 1000 * 1000;
        Long last = delivered.get(userTid);
        if (last != null && t <= last) t = last + 1000;
        m.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
        m.ms = t;
        messages.add(m);
        return m;
    }

    private Object messageList(Req r) {
        if (guest(r)) return m("list", new ArrayList<>(), "total", 0);
        User u = user(r);
        long since = 0;
        try {
            if (!empty(r.s("synTime"))) since = Long.parseLong(r.s("synTime").trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "参数错误: synTime");
        }
        List<Message> list = new ArrayList<>();
        for (Message m : messages) if (m.userTid == u.tid && m.ms > since) list.add(m);
        list.sort((a, b) -> a.ms != b.ms ? Long.compare(b.ms, a.ms) : Long.compare(b.tid, a.tid));
        if (!list.isEmpty()) delivered.put(u.tid, Math.max(list.get(0).ms, delivered.containsKey(u.tid) ? delivered.get(u.tid) : 0));
        List<Object> out = new ArrayList<>();
        for (Message m : list) {
            out.add(m("tid", m.tid, "title", m.title, "content", m.content, "type", m.type,
                    "extendField", m.extendField, "createTime", m.createTime, "receiverUserTid", m.userTid,
                    "isRead", false));
        }
        return m("list", out, "total", out.size());
    }

    private String qiniuToken(String bucket) {
        JsonObject q = seed.getAsJsonObject("qiniu");
        String policy = gson.toJson(m("scope", bucket, "deadline", System.currentTimeMillis() / 1000 + 3600));
        String encoded = b64url(policy.getBytes(StandardCharsets.UTF_8));
        return str(q, "accessKey") + ":" + b64url(hmacSha1(str(q, "secretKey"), encoded)) + ":" + encoded;
    }

    /** Checks an upload token that qiniuToken issued; returns null when good, else the reason. */
    String checkUploadToken(String token) {
        JsonObject q = seed.getAsJsonObject("qiniu");
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !parts[0].equals(str(q, "accessKey"))
                || !parts[1].equals(b64url(hmacSha1(str(q, "secretKey"), parts[2])))) {
            return "invalid upload token";
        }
        JsonObject policy = gson.fromJson(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8), JsonObject.class);
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) return "expired token";
        return null;
    }

    // ------------------------------------------------------------------ orders

    private Object orderCreate(Req r) {
        User u = user(r);
        JsonObject p = null;
        for (JsonObject x : products) if (x.get("tid").getAsLong() == r.l("fkProductTid")) p = x;
        if (p == null) throw new ApiError(4004, "商品不存在");
        int payType = r.i("payType", 0);
        if (payType != 1 && payType != 2) throw new ApiError(400, "不支持的支付方式");
        Order o = new Order();
        o.tid = nextId++;
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.tid;
        o.userTid = u.tid;
        o.productTid = p.get("tid").getAsLong();
        o.orderType = r.i("orderType", 0);
        o.payType = payType;
        o.price = str(p, "price");
        o.sourceCode = r.s("sourceCode");
        o.sourceName = r.s("sourceName");
        o.createTime = now();
        orders.put(o.tid, o);
        return orderJson(o);
    }

    private Map<String, Object> orderJson(Order o) {
        return m("tid", o.tid, "orderNo", o.orderNo, "fkProductTid", o.productTid, "price", o.price,
                "orderType", o.orderType, "payType", o.payType, "status", o.status, "createTime", o.createTime);
    }

    /** Payment parameters for the order; nothing can pay it here, so it stays unpaid (status 0). */
    private Object payCreate(Req r) {
        User u = user(r);
        Order o = orders.get(r.l("fkOrderTid"));
        if (o == null || o.userTid != u.tid) throw new ApiError(4004, "订单不存在");
        o.payRequests++;
        JsonObject pay = seed.getAsJsonObject("pay");
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, Object> out = m("fkOrderTid", o.tid, "orderNo", o.orderNo, "status", o.status);
        if (o.payType == 2) {
            // WeChat issues the prepayid from its unified-order API; here it is built locally from
            // the day and time, the order tid and this order's count of pay requests.
            String prepay = "wx" + new SimpleDateFormat("ddHHmmss").format(new Date()) + o.tid + o.payRequests;
            TreeMap<String, String> sign = new TreeMap<>();
            sign.put("appid", str(pay, "wxAppId"));
            sign.put("noncestr", nonce);
            sign.put("package", "Sign=WXPay");
            sign.put("partnerid", str(pay, "wxPartnerId"));
            sign.put("prepayid", prepay);
            sign.put("timestamp", ts);
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : sign.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            sb.append("key=").append(str(pay, "wxKey"));
            out.putAll(m("appId", str(pay, "wxAppId"), "partnerid", str(pay, "wxPartnerId"), "prepayid", prepay,
                    "nonceStr", nonce, "timeStamp", ts, "packageValue", "Sign=WXPay", "sign", md5(sb.toString())));
        } else {
            String biz = gson.toJson(m("out_trade_no", o.orderNo, "total_amount", o.price, "subject", "米饭课堂会员",
                    "product_code", "QUICK_MSECURITY_PAY"));
            String q = "app_id=" + str(pay, "alipayAppId") + "&biz_content=" + biz + "&charset=utf-8"
                    + "&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + now() + "&version=1.0";
            // Alipay's RSA2 sign_type stands for an RSA signature with SHA-256, but here sign is
            // only the uppercase MD5 hex of the unencoded query string.
            out.put("zfbOrderStr", q + "&sign=" + md5(q));
        }
        return out;
    }

    // ------------------------------------------------------------------ classroom

    private Object albumHome(Req r) {
        List<Object> cats = new ArrayList<>();
        for (JsonElement e : arr(config, "classroomTabs")) cats.add(m("tid", 0, "name", e.getAsString()));
        for (JsonObject d : courseCategories()) cats.add(m("tid", d.get("tid").getAsInt(), "name", str(d, "name")));
        List<Object> banners = new ArrayList<>();
        for (JsonElement e : arr(config, "homeBanners")) {
            JsonObject b = e.getAsJsonObject();
            banners.add(m("value", abs(str(b, "value")), "extendData", extend(b.getAsJsonObject("extendData"))));
        }
        List<Object> rec = new ArrayList<>();
        for (JsonObject a : albums) {
            if (a.get("recommend").getAsBoolean()) {
                rec.add(m("tid", a.get("tid").getAsInt(), "title", str(a, "title"), "type", a.get("type").getAsInt(),
                        "readCount", readCount(a), "difLevel", a.get("difLevel").getAsInt(),
                        "duration", str(a, "duration"), "imageUrl", abs(str(a, "imageUrl"))));
            }
        }
        return m("categorys", cats, "banners", banners, "recommond", page(rec, r));
    }

    private List<JsonObject> courseCategories() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : dicts) if (d.get("fkDictTid").getAsLong() == config.get("courseDictTid").getAsLong()) out.add(d);
        return out;
    }

    private List<Object> albumList(long category) {
        List<Object> out = new ArrayList<>();
        for (JsonObject a : albums) if (category == 0 || a.get("fkDictTid").getAsLong() == category) out.add(albumJson(a));
        return out;
    }

    private Map<String, Object> albumJson(JsonObject a) {
        return m("tid", a.get("tid").getAsInt(), "fkDictTid", a.get("fkDictTid").getAsLong(), "title", str(a, "title"),
                "subTitle", str(a, "subTitle"), "type", a.get("type").getAsInt(), "periods", str(a, "periods"),
                "readCount", readCount(a), "difLevel", a.get("difLevel").getAsInt(), "intro", str(a, "intro"),
                "imageUrl", abs(str(a, "imageUrl")), "verticalImageUrl", abs(str(a, "verticalImageUrl")));
    }

    /** One object for both readers: AlbumInfoModel's fields at the top, AlbumActBo's album and catalogList. */
    private Object albumInfo(JsonObject a) {
        int done = a.get("leaningCount").getAsInt();
        for (Record rec : records.values()) if (rec.albumTid == a.get("tid").getAsLong() && rec.status == 5) done++;
        List<Object> catalogs = new ArrayList<>();
        for (JsonElement c : arr(a, "catalogs")) {
            List<Object> actList = new ArrayList<>();
            for (JsonElement x : arr(c.getAsJsonObject(), "acts")) {
                JsonObject act = x.getAsJsonObject();
                long tid = act.get("tid").getAsLong();
                actList.add(m("tid", tid, "name", str(act, "name"), "playCount", playCounts.get(tid),
                        "duration", str(act, "duration"), "mediaUrl", des3(abs(str(act, "media"))),
                        "stypeType", act.get("stypeType").getAsInt()));
            }
            catalogs.add(m("name", str(c.getAsJsonObject(), "name"), "actList", actList));
        }
        Map<String, Object> out = albumJson(a);
        out.putAll(m("duration", a.get("duration").getAsInt(), "leaningCount", done, "steps", str(a, "steps"),
                "authorName", str(a, "authorName"), "authorIntro", str(a, "authorIntro"),
                "isExam", a.get("isExam").getAsInt(), "album", albumJson(a), "catalogList", catalogs));
        return out;
    }

    private int readCount(JsonObject a) {
        int n = a.get("readCount").getAsInt();
        for (Record rec : records.values()) if (rec.albumTid == a.get("tid").getAsLong()) n++;
        return n;
    }

    private JsonObject album(long tid) {
        for (JsonObject a : albums) if (a.get("tid").getAsLong() == tid) return a;
        throw new ApiError(4004, "课程不存在");
    }

    private JsonObject act(long albumTid, long actTid) {
        JsonObject act = acts.get(actTid);
        if (act == null || actAlbum.get(actTid) != albumTid) throw new ApiError(4004, "节目不存在");
        return act;
    }

    private Record record(User u, JsonObject album) {
        String key = u.tid + ":" + album.get("tid").getAsLong();
        Record rec = records.get(key);
        if (rec == null) {
            rec = new Record();
            rec.userTid = u.tid;
            rec.albumTid = album.get("tid").getAsLong();
            rec.status = 1;
            records.put(key, rec);
        }
        return rec;
    }

    /**
     * One more time of learning: a new record starts at 1 (started), the next time moves it to 2
     * (learning); 3 (to test), 4 (testing) and 5 (done) are set by finish, exam and the test.
     */
    private Record learn(User u, JsonObject album) {
        Record rec = record(u, album);
        if (rec.count > 0 && rec.status == 1) rec.status = 2;
        rec.count++;
        rec.updatedMs = System.currentTimeMillis();
        return rec;
    }

    /** Score from "1-0-1-" (1 right, 0 wrong); rate = per mille of the other testers scored lower. */
    private Object testLearning(Req r) {
        User u = user(r);
        JsonObject album = album(r.l("fkAlbumTid"));
        int right = 0, answered = 0;
        for (String s : (r.s("testResult") == null ? "" : r.s("testResult")).split("-")) {
            if (s.trim().isEmpty()) continue;
            answered++;
            if ("1".equals(s.trim())) right++;
        }
        int total = Math.max(arr(album, "exam").size(), answered);
        if (total == 0) throw new ApiError(400, "没有答题结果");
        int score = right * 100 / total;
        Record rec = record(u, album);
        rec.status = 5;
        rec.testPoint = score;
        rec.updatedMs = System.currentTimeMillis();
        u.powerTotal += score;
        int others = 0, beaten = 0;
        for (Record x : records.values()) {
            if (x.albumTid == rec.albumTid && x.userTid != u.tid && x.testPoint != null) {
                others++;
                if (x.testPoint < score) beaten++;
            }
        }
        String title = "";
        for (JsonElement e : seed.getAsJsonArray("testTitles")) {
            if (title.isEmpty() && score >= e.getAsJsonObject().get("min").getAsInt()) title = str(e.getAsJsonObject(), "title");
        }
        return m("title", title, "rate", String.valueOf(others == 0 ? 0 : beaten * 1000 / others), "point", score);
    }

    // ------------------------------------------------------------------ groups

    private Object fantuanCreate(Req r) {
        User u = user(r);
        if (empty(r.s("imageUrl"))) throw new ApiError(400, "请上传饭团图片");
        if (empty(r.s("title"))) throw new ApiError(400, "请输入饭团名称");
        if (empty(r.s("fkDictTid"))) throw new ApiError(400, "请选择饭团类型");
        if (empty(r.s("intro"))) throw new ApiError(400, "请输入饭团介绍");
        Group g = new Group();
        g.tid = nextId++;
        g.ownerTid = u.tid;
        g.createTime = now();
        setGroupFields(g, r);
        groups.put(g.tid, g);
        addMember(g, u.tid, g.createTime);
        return groupJson(g);
    }

    private Object fantuanUpdate(Req r) {
        User u = user(r);
        Group g = group(r.l("fkFantuanTid"));
        if (g.ownerTid != u.tid) throw new ApiError(5004, "只有团主能编辑饭团");
        setGroupFields(g, r);
        return groupJson(g);
    }

    /** Takes only the fields that were sent. */
    private void setGroupFields(Group g, Req r) {
        if (!empty(r.s("fkDictTid"))) {
            JsonObject d = dict(r.l("fkDictTid"));
            if (d == null || d.get("fkDictTid").getAsLong() != 280) throw new ApiError(400, "饭团类型不存在");
            g.fkDictTid = r.l("fkDictTid");
            g.fkDictName = empty(r.s("fkDictName")) ? str(d, "name") : r.s("fkDictName");
        }
        if (r.s("imageUrl") != null) g.imageUrl = r.s("imageUrl");
        if (r.s("title") != null) g.title = r.s("title");
        if (r.s("type") != null) g.type = r.s("type");
        if (r.s("intro") != null) g.intro = r.s("intro");
    }

    private Object fantuanApply(Req r) {
        User u = user(r);
        Group g = group(r.l("fkFantuanTid"));
        if (member(g.tid, u.tid) != null) throw new ApiError(5002, "您已经是该饭团成员");
        for (Apply a : applies) {
            if (a.groupTid == g.tid && a.userTid == u.tid && a.status == 1) throw new ApiError(5001, "您已经申请了饭团，请耐心等待");
        }
        Apply a = new Apply();
        a.tid = nextId++;
        a.groupTid = g.tid;
        a.userTid = u.tid;
        a.status = 1;
        a.createTime = now();
        a.mobile = r.s("mobile");
        a.areaCode = r.s("areaCode");
        applies.add(a);
        message(g.ownerTid, "新的入团申请", u.username + " 申请加入「" + g.title + "」", 4, null);
        return m("tid", a.tid, "status", a.status);
    }

    /** handleStatus "2" agrees (the applicant becomes a member), "3" refuses; owner only, pending only. */
    private Object fantuanHandleApply(Req r) {
        User u = user(r);
        Apply a = null;
        for (Apply x : applies) if (x.tid == r.l("fkApplyTid")) a = x;
        if (a == null) throw new ApiError(4004, "申请不存在");
        Group g = groups.get(a.groupTid);
        if (g.ownerTid != u.tid) throw new ApiError(5004, "只有团主能处理申请");
        if (a.status != 1) throw new ApiError(5007, "该申请已处理");
        String h = r.s("handleStatus");
        if ("2".equals(h)) {
            a.status = 2;
            if (member(g.tid, a.userTid) == null) addMember(g, a.userTid, now());
            message(a.userTid, "入团申请已通过", "团主已同意您加入「" + g.title + "」", 4, null);
        } else if ("3".equals(h)) {
            a.status = 3;
            message(a.userTid, "入团申请未通过", "团主拒绝了您加入「" + g.title + "」的申请", 4, null);
        } else {
            throw new ApiError(400, "参数错误: handleStatus");
        }
        return m("tid", a.tid, "status", a.status);
    }

    private void addMember(Group g, long userTid, String createTime) {
        Member m = new Member();
        m.tid = nextId++;
        m.groupTid = g.tid;
        m.userTid = userTid;
        m.createTime = createTime;
        m.seenMs = ms(createTime);
        members.add(m);
    }

    private Member member(long groupTid, long userTid) {
        for (Member m : members) if (m.groupTid == groupTid && m.userTid == userTid) return m;
        return null;
    }

    private Group group(long tid) {
        Group g = groups.get(tid);
        if (g == null) throw new ApiError(4004, "饭团不存在");
        return g;
    }

    private int memberCount(long groupTid) {
        int n = 0;
        for (Member m : members) if (m.groupTid == groupTid) n++;
        return n;
    }

    private Map<String, Object> groupJson(Group g) {
        User o = users.get(g.ownerTid);
        return m("tid", g.tid, "title", g.title, "intro", g.intro, "imageUrl", abs(g.imageUrl), "type", g.type,
                "fkUserTid", o.tid, "fkUserName", o.username, "fkUserAvatar", avatar(o), "fkDictTid", g.fkDictTid,
                "fkDictName", g.fkDictName, "memberCount", memberCount(g.tid), "createTime", g.createTime);
    }

    /** Groups the user is not in (all for a guest), most members first. */
    private List<Object> recommend(User u) {
        List<Group> list = new ArrayList<>();
        for (Group g : groups.values()) if (u == null || member(g.tid, u.tid) == null) list.add(g);
        list.sort(Comparator.comparingInt((Group g) -> -memberCount(g.tid)).thenComparingLong(g -> g.tid));
        List<Object> out = new ArrayList<>();
        for (Group g : list) {
            out.add(m("fkFantuanTid", g.tid, "title", g.title, "intro", g.intro, "imageUrl", abs(g.imageUrl),
                    "memberCount", memberCount(g.tid)));
        }
        return out;
    }

    /** Articles with the most comments first, then the newest. */
    private List<Object> hotArticles() {
        List<Article> list = new ArrayList<>(articles);
        list.sort(Comparator.comparingInt((Article a) -> -commentCount(a.tid)).thenComparingLong(a -> -a.ms));
        List<Object> out = new ArrayList<>();
        for (Article a : list) {
            Group g = groups.get(a.groupTid);
            out.add(m("fkArticleTid", a.tid, "fkArticleContent", a.content, "fkUserTid", a.userTid,
                    "fkUserName", users.get(a.userTid).username, "fkFantuanTid", g.tid, "fkFantuanTitle", g.title,
                    "imageUrl", abs(a.images.isEmpty() ? g.imageUrl : a.images.get(0))));
        }
        return out;
    }

    /** Groups by activity (articles plus comments in them), then members. */
    private List<Object> rank() {
        final Map<Long, Integer> activity = new HashMap<>();
        for (Group g : groups.values()) activity.put(g.tid, 0);
        for (Article a : articles) activity.put(a.groupTid, activity.get(a.groupTid) + 1 + commentCount(a.tid));
        List<Group> list = new ArrayList<>(groups.values());
        list.sort(Comparator.comparingInt((Group g) -> -activity.get(g.tid))
                .thenComparingInt(g -> -memberCount(g.tid)).thenComparingLong(g -> g.tid));
        List<Object> out = new ArrayList<>();
        for (Group g : list) {
            out.add(m("fkFantuanTid", g.tid, "fkFantuanTitle", g.title, "fkFantuanIntro", g.intro,
                    "imageUrl", abs(g.imageUrl), "memberCount", memberCount(g.tid), "activity", activity.get(g.tid)));
        }
        return out;
    }

    // ------------------------------------------------------------------ articles and comments

    private Article article(long tid) {
        for (Article a : articles) if (a.tid == tid) return a;
        throw new ApiError(4004, "文章不存在");
    }

    private void deleteArticle(Article a) {
        articles.remove(a);
        comments.removeIf(c -> c.articleTid == a.tid);
    }

    private int commentCount(long articleTid) {
        int n = 0;
        for (Comment c : comments) if (c.articleTid == articleTid) n++;
        return n;
    }

    private Map<String, Object> articleJson(Article a) {
        User au = users.get(a.userTid);
        List<String> urls = new ArrayList<>();
        for (String s : a.images) urls.add(abs(s));
        return m("tid", a.tid, "fkFantuanTid", a.groupTid, "fkUserTid", au.tid, "fkUserName", au.username,
                "fkUserAvatar", avatar(au), "content", a.content, "createTime", a.createTime, "urlList", urls,
                "commentCount", commentCount(a.tid));
    }

    private Object commentSend(Req r) {
        User u = user(r);
        Article a = article(r.l("fkArticleTid"));
        if (empty(r.s("content"))) throw new ApiError(400, "请输入评论内容");
        Comment reply = null;
        if (!empty(r.s("fkCommentTid"))) {
            for (Comment x : comments) if (x.tid == r.l("fkCommentTid") && x.articleTid == a.tid) reply = x;
            if (reply == null) throw new ApiError(4004, "评论不存在");
        }
        Comment c = new Comment();
        c.tid = nextId++;
        c.articleTid = a.tid;
        c.userTid = u.tid;
        c.replyTo = reply == null ? 0 : reply.tid;
        c.content = r.s("content");
        c.createTime = now();
        comments.add(c);
        if (a.userTid != u.tid) message(a.userTid, "收到新评论", u.username + " 评论了您的文章：" + c.content, 4, null);
        if (reply != null && reply.userTid != u.tid && reply.userTid != a.userTid) {
            message(reply.userTid, "收到新回复", u.username + " 回复了您的评论：" + c.content, 4, null);
        }
        return commentJson(c);
    }

    private Map<String, Object> commentJson(Comment c) {
        User cu = users.get(c.userTid);
        return m("tid", c.tid, "fkArticleTid", c.articleTid, "fkUserTid", cu.tid, "fkUserName", cu.username,
                "fkUserAvatar", avatar(cu), "content", c.content, "createTime", c.createTime,
                "fkCommentTid", c.replyTo == 0 ? null : c.replyTo);
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject dict(long tid) {
        for (JsonObject d : dicts) if (d.get("tid").getAsLong() == tid) return d;
        return null;
    }

    private Map<String, Object> dictJson(JsonObject d) {
        return m("tid", d.get("tid").getAsInt(), "name", str(d, "name"), "subName", str(d, "subName"),
                "value", abs(str(d, "value")));
    }

    /** Pages of a list by "limit" (default 10) and 1-based "page". */
    private static List<Object> page(List<Object> list, Req r) {
        int limit = r.i("limit", 10), page = r.i("page", 1);
        if (limit <= 0) limit = 10;
        if (page < 1) page = 1;
        int from = (int) Math.min((long) (page - 1) * limit, list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + limit, list.size())));
    }

    private static List<Object> cut(List<Object> list, int n) {
        return new ArrayList<>(list.subList(0, Math.min(Math.max(n, 0), list.size())));
    }

    /** Seed paths ("files/…", "web/…") become URLs on this server; other values stay as they are. */
    String abs(String u) {
        if (u == null || u.startsWith("http://") || u.startsWith("https://")) return u;
        return u.startsWith("files/") || u.startsWith("web/") ? baseUrl + u : u;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static long ms(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    /** Encodes like Des3Utils decodes: DESede/ECB/PKCS5Padding, Base64 of the UTF-8 bytes. */
    static String des3(String plain) {
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("desede")
                    .generateSecret(new DESedeKeySpec(DES3_KEY.getBytes(StandardCharsets.UTF_8))));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] hmacSha1(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64url(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
