// Stands in for the app's backend: the in-memory data and the handler of every path.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlevo.jilu.entity.Collect;
import com.norlevo.jilu.entity.CommonComment;
import com.norlevo.jilu.entity.Config;
import com.norlevo.jilu.entity.Goods;
import com.norlevo.jilu.entity.GoodsType;
import com.norlevo.jilu.entity.Group;
import com.norlevo.jilu.entity.Msg;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.entity.UserLevel;
import com.norlevo.jilu.model.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Everything is kept in memory for the life of the process. Apart from the goods, images and
 * welfare config set up by the constructor, the data starts empty and is gone once the process
 * ends.
 */
class JiluStore {

    private interface Handler<P> {
        CommonResp<?> handle(P p, List<JiluServer.Part> files) throws Exception;
    }

    private interface Route {
        CommonResp<?> run(String json, List<JiluServer.Part> files) throws Exception;
    }

    private static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    private static final String NO_USER = "用户不存在！";
    private static final String NO_POINT = "位置不存在！";

    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;

    final Map<String, String> codes = new HashMap<>();
    volatile boolean noTotal;
    final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Long> phoneUsers = new HashMap<>();
    private final Map<String, Long> thirdUsers = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    private final Map<Long, Point> points = new LinkedHashMap<>();
    private final Map<Long, Collect> collects = new LinkedHashMap<>();
    private final Map<Long, CommonComment> comments = new LinkedHashMap<>();
    private final Map<Long, Msg> msgs = new LinkedHashMap<>();
    private final List<AddFeedbackParam> feedbacks = new ArrayList<>();
    private final Map<String, Config> configs = new HashMap<>();
    private final List<GoodsType> goodsTypes = new ArrayList<>();

    JiluStore(String baseUrl) throws IOException {
        // The goods pictures are generated 64x64 single-colour PNGs rather than real product
        // images.
        images.put("goods_1.png", png(0xE57373));
        images.put("goods_2.png", png(0x64B5F6));
        images.put("find_1.png", png(0x81C784));
        images.put("find_2.png", png(0xFFB74D));
        GoodsType type = new GoodsType();
        type.setName("精选好物");
        type.setGoodsList(new ArrayList<>());
        type.getGoodsList().add(goods("旅行收纳包", "[\"goods_1.png\",\"goods_2.png\"]", 59.0, 39.0, "热卖", baseUrl));
        type.getGoodsList().add(goods("便携充电宝", "[]", 99.0, 79.9, null, baseUrl));
        images.put("goods_3.mp4", new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0});
        Goods video = goods("户外保温杯", "[\"goods_1.png\"]", 49.0, 29.0, "视频", baseUrl);
        video.setVideo("goods_3.mp4");
        type.getGoodsList().add(video);
        goodsTypes.add(type);
        Config config = new Config();
        config.setK("welfare");
        config.setV("yes");
        configs.put(config.getK(), config);
        routesUser();
        routesPoint();
        routesComment();
        routesOther();
    }

    String call(String path, String json, List<JiluServer.Part> files) {
        Route r = routes.get(path);
        CommonResp<?> resp;
        try {
            resp = r == null ? fail("接口不存在：" + path) : r.run(json, files);
        } catch (Fail e) {
            resp = fail(e.getMessage());
        } catch (Exception e) {
            resp = new CommonResp<>().attrFailExceptionMsg(e.toString());
        }
        return gson.toJson(resp);
    }

    private <P> void on(String path, Class<P> cls, Handler<P> h) {
        routes.put(path, (json, files) -> {
            P p = json == null || json.isEmpty() ? null : gson.fromJson(json, cls);
            return h.handle(p != null ? p : cls.getDeclaredConstructor().newInstance(), files);
        });
    }

    private void routesUser() {
        on("user/sendVerifyCode", SendVerifyCodeParam.class, (p, f) -> {
            if (empty(p.phone)) {
                return fail("请输入手机号！");
            }
            String code = String.valueOf(100000 + random.nextInt(900000));
            codes.put(p.phone, code);
            // The code is printed to standard output and kept in codes for verifyCode instead of
            // being sent to the phone, yet the reply still says it was sent. Each code works only
            // once, because a successful login removes it.
            System.out.println("verify code for " + p.phone + ": " + code);
            return okMsg("验证码已发送！");
        });
        on("user/verifyCodeLoginRegister", VerifyCodeLoginRegisterParam.class, (p, f) -> {
            if (empty(p.phone) || p.verifyCode == null || !p.verifyCode.equals(codes.get(p.phone))) {
                return fail("验证码错误！");
            }
            codes.remove(p.phone);
            return ok(users.get(phoneUsers.computeIfAbsent(p.phone, k -> newUser())));
        });
        on("user/thirdLogin", ThirdLoginParam.class, (p, f) -> empty(p.thirdId) ? fail("登录信息为空！")
                : ok(users.get(thirdUsers.computeIfAbsent(p.thirdId, k -> newUser()))));
        on("user/autoLogin", AutoLoginParam.class, (p, f) -> ok(need(users.get(p.userId), NO_USER)));
        on("user/getUser", GetUserParam.class, (p, f) -> ok(need(users.get(p.userId), NO_USER)));
        on("user/updateUser", UpdateUserParam.class, (p, f) -> {
            User u = need(users.get(p.userId), NO_USER);
            copy(p, u);
            return ok(u);
        });
        on("user/updateUserConfig", UpdateUserConfigParam.class, (p, f) -> {
            User u = need(users.get(p.userId), NO_USER);
            copy(p, u.getUserConfig());
            return ok(u);
        });
        on("user/shareAddExp", ShareAddExpParam.class, (p, f) -> {
            UserLevel l = need(users.get(p.userId), NO_USER).getUserLevel();
            l.setCurrentExp(l.getCurrentExp() + 10);
            if (l.getCurrentExp() >= l.getNextExp()) {
                l.setCurrentLevel(l.getNextLevel());
                l.setNextLevel(l.getNextLevel() + 1);
                l.setNextExp(l.getNextExp() + 100);
            }
            return ok(users.get(p.userId));
        });
        on("user/addMaxPointNum", AddMaxPointNumParam.class, (p, f) -> {
            UserLevel l = need(users.get(p.userId), NO_USER).getUserLevel();
            l.setMaxPointNum(l.getMaxPointNum() + need(p.addPointNum, "数量为空！"));
            return okMsg("操作成功！");
        });
        on("user/uploadHeadportrait", UploadHeadportraitParam.class, (p, f) -> {
            User u = need(users.get(p.userId), NO_USER);
            if (f.isEmpty()) {
                return fail("请选择图片！");
            }
            u.setHeadPortrait(save(f).get(0));
            return ok(u.getHeadPortrait());
        });
    }

    private void routesPoint() {
        on("point/addPoint", AddPointParam.class, (p, f) -> {
            User u = need(users.get(p.userId), NO_USER);
            need(groups.get(p.groupId), "分组不存在！");
            Point pt = new Point();
            copy(p, pt);
            pt.setId(id());
            pt.setUser(u);
            pt.setImageList(gson.toJson(save(f)));
            pt.setCoverImage(p.coverImage != null ? p.coverImage : "0");
            pt.setIsOften(p.isOften != null ? p.isOften : 0);
            pt.setOpenStatus(p.openStatus != null ? p.openStatus : 0);
            pt.setLikeNum(0);
            pt.setCommentNum(0);
            pt.setOrderVal(pt.getId() * 1000);
            pt.setCreateTime(now());
            points.put(pt.getId(), pt);
            return okMsg("保存成功！");
        });
        on("point/updatePoint", UpdatePointParam.class, (p, f) -> {
            Point pt = need(points.get(p.pointId), NO_POINT);
            if (p.groupId != null) {
                need(groups.get(p.groupId), "分组不存在！");
            }
            List<String> imgs = names(pt.getImageList());
            copy(p, pt);
            List<String> deleted = names(p.deleteImageList);
            imgs.removeAll(deleted);
            deleted.forEach(images::remove);
            imgs.addAll(save(f));
            pt.setImageList(gson.toJson(imgs));
            return okMsg("修改成功！");
        });
        on("point/getPoint", GetPointParam.class, (p, f) -> ok(points.get(p.pointId)));
        on("point/getPointListByGroupId", GetPointListByGroupIdParam.class,
                (p, f) -> ok(byOrder(x -> Objects.equals(x.getGroupId(), p.groupId))));
        on("point/getPointListByUserIdAndIsOften", GetPointListByUserIdAndIsOftenParam.class, (p, f) -> ok(byOrder(x ->
                Objects.equals(x.getUserId(), p.userId) && (p.isOften == null || p.isOften.equals(x.getIsOften())))));
        on("point/getPointList3", GetPointList3Param.class, (p, f) -> ok(byOrder(x -> Objects.equals(x.getUserId(), p.userId)
                && (empty(p.name) || x.getName() != null && x.getName().contains(p.name)))));
        on("point/getPointCountByUserId", GetPointCountByUserIdParam.class,
                (p, f) -> ok((int) points.values().stream().filter(x -> Objects.equals(x.getUserId(), p.userId)).count()));
        on("point/deletePoint", DeletePointParam.class, (p, f) -> {
            removePoint(need(points.get(p.pointId), NO_POINT));
            return okMsg("删除成功！");
        });
        on("point/getPointListForOpen", GetPointListForOpenParam.class, (p, f) -> {
            Comparator<Point> newest = Comparator.comparing(Point::getId).reversed();
            Comparator<Point> hottest = Comparator.comparing((Point x) -> x.getLikeNum() + x.getCommentNum()).reversed();
            List<Point> all = points.values().stream()
                    .filter(x -> x.judgeIsOpen() && (p.openType == null || p.openType.equals(x.getOpenType()))
                            && (empty(p.city) || !empty(x.getCity()) && (x.getCity().contains(p.city) || p.city.contains(x.getCity()))))
                    .sorted(Integer.valueOf(1).equals(p.orderType) ? hottest.thenComparing(newest) : newest)
                    .collect(Collectors.toList());
            GetPageBaseModel<Point> page = page(all, p.pageNum, p.pageSize);
            GetPointListForOpenModel m = new GetPointListForOpenModel();
            m.list = page.list;
            m.total = page.total;
            return ok(m);
        });
        on("point/addPointLikeNum", AddPointLikeNumParam.class, (p, f) -> {
            Point pt = need(points.get(p.pointId), NO_POINT);
            pt.setLikeNum(Math.max(0, pt.getLikeNum() + (Integer.valueOf(1).equals(p.likeStatus) ? 1 : -1)));
            return ok(pt);
        });
        on("point/addPointCommentNum", AddPointCommentNumParam.class, (p, f) -> {
            Point pt = need(points.get(p.pointId), NO_POINT);
            pt.setCommentNum(pt.getCommentNum() + 1);
            return okMsg("操作成功！");
        });
        on("point/addCollect", AddCollectParam.class, (p, f) -> {
            need(users.get(p.userId), NO_USER);
            Point pt = need(points.get(p.pointId), NO_POINT);
            for (Collect c : collects.values()) {
                if (c.getUserId().equals(p.userId) && c.getPointId().equals(p.pointId)) {
                    return ok(c);
                }
            }
            Collect c = new Collect();
            c.setCollectId(id());
            c.setUserId(p.userId);
            c.setPointId(p.pointId);
            c.setPoint(pt);
            collects.put(c.getCollectId(), c);
            return ok(c);
        });
        on("point/getListCollect", GetListCollectParam.class, (p, f) -> ok(page(newest(collects.values().stream()
                .filter(c -> c.getUserId().equals(p.userId) && (p.pointId == null || p.pointId.equals(c.getPointId())))),
                p.pageNum, p.pageSize)));
        on("point/deleteCollect", DeleteCollectParam.class, (p, f) -> {
            need(collects.remove(p.collectId), "收藏不存在！");
            return okMsg("操作成功！");
        });
    }

    private void routesComment() {
        on("point/addCommonComment", AddCommonCommentParam.class, (p, f) -> {
            if (empty(p.content)) {
                return fail("请输入评论内容！");
            }
            boolean top = p.parentId == null || p.parentId == 0;
            if (!top) {
                need(comments.get(p.parentId), "评论不存在！");
            }
            CommonComment c = new CommonComment();
            copy(p, c);
            c.setId(id());
            c.setLikeNum(0);
            c.setCreateTime(now());
            comments.put(c.getId(), c);
            if (p.toId != null && !p.toId.equals(p.fromId)) {
                Msg m = new Msg();
                m.setMsgId(id());
                m.setMsgToId(p.toId);
                m.setMsgType(1);
                m.setMsgStatus(1);
                m.setMsgElement(p.elementId + "," + (top ? c.getId() : p.parentId));
                m.setMsgFromName(p.fromNickname);
                m.setMsgFromHeadportrait(p.fromHeadportrait);
                m.setMsgFlag(top ? "评论" : "回复");
                m.setMsgContent(p.content);
                m.setMsgTime(c.getCreateTime());
                msgs.put(m.getMsgId(), m);
            }
            return ok(c);
        });
        on("point/getListCommonComment", GetListCommonCommentParam.class, (p, f) -> ok(threads(p.elementId, null)));
        on("point/getListCommonComment2", GetListCommonCommentParam2.class,
                (p, f) -> ok(threads(p.elementId, p.parentId == null || p.parentId == 0 ? null : p.parentId)));
        on("point/likeCommonComment", LikeCommonCommentParam.class, (p, f) -> {
            CommonComment c = need(comments.get(p.id), "评论不存在！");
            c.setLikeNum(Math.max(0, c.getLikeNum() + (Integer.valueOf(1).equals(p.likeStatus) ? 1 : -1)));
            return ok(c);
        });
        on("point/deleteCommonComment", DeleteCommonCommentParam.class, (p, f) -> {
            need(comments.remove(p.id), "评论不存在！");
            comments.values().removeIf(c -> p.id.equals(c.getParentId()));
            return okMsg("删除成功！");
        });
        on("point/getListMsg", GetListMsgParam.class, (p, f) -> ok(page(newest(msgs.values().stream()
                .filter(m -> Objects.equals(m.getMsgToId(), p.msgToId) && (p.msgStatus == null || p.msgStatus.equals(m.getMsgStatus())))),
                p.pageNum, p.pageSize)));
        on("point/readMsg", ReadMsgParam.class, (p, f) -> {
            need(msgs.get(p.msgId), "消息不存在！").setMsgStatus(2);
            return okMsg("操作成功！");
        });
        on("point/readMsgList", ReadMsgListParam.class, (p, f) -> {
            msgs.values().stream().filter(m -> Objects.equals(m.getMsgToId(), p.msgToId)).forEach(m -> m.setMsgStatus(2));
            return okMsg("操作成功！");
        });
        on("point/deleteMsg", DeleteMsgParam.class, (p, f) -> {
            need(msgs.remove(p.msgId), "消息不存在！");
            return okMsg("删除成功！");
        });
        on("point/deleteMsgList", DeleteMsgListParam.class, (p, f) -> {
            msgs.values().removeIf(m -> Objects.equals(m.getMsgToId(), p.msgToId));
            return okMsg("删除成功！");
        });
    }

    private void routesOther() {
        on("group/getGroupListByUserId", GetGroupListByUserIdParam.class, (p, f) -> ok(groups.values().stream()
                .filter(g -> Objects.equals(g.getUserId(), p.userId)).sorted(Comparator.comparing(Group::getOrderVal))
                .collect(Collectors.toList())));
        on("group/addGroup", AddGroupParam.class, (p, f) -> {
            need(users.get(p.userId), NO_USER);
            if (empty(p.name)) {
                return fail("请输入分组名称！");
            }
            newGroup(p.userId, p.name);
            return okMsg("添加成功！");
        });
        on("group/updateGroup", UpdateGroupParam.class, (p, f) -> {
            copy(p, need(groups.get(p.groupId), "分组不存在！"));
            return okMsg("修改成功！");
        });
        on("group/deleteGroup", DeleteGroupParam.class, (p, f) -> {
            Group g = need(groups.remove(p.groupId), "分组不存在！");
            points.values().stream().filter(x -> g.getId().equals(x.getGroupId())).collect(Collectors.toList())
                    .forEach(this::removePoint);
            User u = users.get(g.getUserId());
            if (u != null && g.getId().equals(u.getUserConfig().getShakeGroupId())) {
                u.getUserConfig().setShakeGroupId(null);
            }
            return okMsg("删除成功！");
        });
        on("group/getGroup", GetGroupParam.class, (p, f) -> ok(groups.get(p.groupId)));
        on("goodsType/getGoodsTypeListNormal", GetGoodsTypeListNormalParam.class, (p, f) -> ok(goodsTypes));
        on("goodsType/getGoods4Splash", GetGoods4SplashParam.class, (p, f) -> ok(goodsTypes.get(0).getGoodsList().get(0)));
        on("config/getConfigByK", GetConfigByKParam.class, (p, f) -> ok(configs.get(p.k)));
        on("feedback/addFeedback", AddFeedbackParam.class, (p, f) -> {
            if (empty(p.content)) {
                return fail("请输入反馈内容！");
            }
            feedbacks.add(p);
            return okMsg("提交成功！");
        });
    }

    private Long newUser() {
        User u = new User();
        u.setId(id());
        u.setNickname("用户" + u.getId());
        User.UserConfig c = new User.UserConfig();
        c.setId(id());
        c.setRole("user_6");
        c.setMapType("标准地图");
        c.setNaviType("每次询问");
        c.setTrafficType("公交");
        UserLevel l = new UserLevel();
        l.setId(id());
        l.setUserId(u.getId());
        l.setCurrentLevel(1);
        l.setNextLevel(2);
        l.setCurrentExp(0);
        l.setNextExp(100);
        l.setMaxPointNum(20);
        u.setUserConfig(c);
        u.setUserLevel(l);
        users.put(u.getId(), u);
        c.setShakeGroupId(newGroup(u.getId(), "默认分组").getId());
        return u.getId();
    }

    private Group newGroup(Long userId, String name) {
        Group g = new Group();
        g.setId(id());
        g.setUserId(userId);
        g.setName(name);
        g.setOrderVal(g.getId() * 1000);
        groups.put(g.getId(), g);
        return g;
    }

    private void removePoint(Point pt) {
        points.remove(pt.getId());
        collects.values().removeIf(c -> pt.getId().equals(c.getPointId()));
        comments.values().removeIf(c -> ("point" + pt.getId()).equals(c.getElementId()));
        names(pt.getImageList()).forEach(images::remove);
    }

    private List<Point> byOrder(Predicate<Point> filter) {
        return points.values().stream().filter(filter).sorted(Comparator.comparing(Point::getOrderVal)).collect(Collectors.toList());
    }

    private List<CommonComment> threads(String elementId, Long rootId) {
        List<CommonComment> top = newest(comments.values().stream().filter(c -> (c.getParentId() == null || c.getParentId() == 0)
                && (elementId == null || elementId.equals(c.getElementId())) && (rootId == null || rootId.equals(c.getId()))));
        for (CommonComment t : top) {
            t.setChildList(comments.values().stream().filter(c -> t.getId().equals(c.getParentId())).collect(Collectors.toList()));
        }
        return top;
    }

    /** The rows in reverse insertion order, i.e. newest first. */
    private static <T> List<T> newest(Stream<T> rows) {
        List<T> list = rows.collect(Collectors.toList());
        java.util.Collections.reverse(list);
        return list;
    }

    private <T> GetPageBaseModel<T> page(List<T> all, Integer pageNum, Integer pageSize) {
        GetPageBaseModel<T> m = new GetPageBaseModel<>();
        m.total = noTotal ? null : (long) all.size();
        m.list = all;
        if (pageNum != null && pageSize != null && pageSize > 0) {
            int from = Math.min(all.size(), (Math.max(pageNum, 1) - 1) * pageSize);
            m.list = new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
        }
        return m;
    }

    /** Stores the uploaded files under new names, in upload order. */
    private List<String> save(List<JiluServer.Part> files) {
        List<String> names = new ArrayList<>();
        for (JiluServer.Part f : files) {
            String ext = f.fileName == null ? "" : f.fileName.substring(f.fileName.lastIndexOf('.') + 1);
            String name = "img_" + id() + (ext.matches("[A-Za-z0-9]{1,5}") ? "." + ext : ".jpg");
            images.put(name, f.data);
            names.add(name);
        }
        return names;
    }

    private List<String> names(String jsonArray) {
        return empty(jsonArray) ? new ArrayList<>() : gson.fromJson(jsonArray, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    /** Copies the non-null public fields of a param onto the entity fields of the same name and type. */
    private static void copy(Object from, Object to) throws IllegalAccessException {
        for (Field ff : from.getClass().getFields()) {
            Object v = ff.get(from);
            if (v == null) {
                continue;
            }
            try {
                Field tf = to.getClass().getDeclaredField(ff.getName());
                if (tf.getType().isAssignableFrom(ff.getType())) {
                    tf.setAccessible(true);
                    tf.set(to, v);
                }
            } catch (NoSuchFieldException ignored) {
            }
        }
    }

    private static Goods goods(String name, String imageList, double price, double ticketPrice, String flag, String baseUrl) {
        Goods g = new Goods();
        g.setName(name);
        g.setImageList(imageList);
        g.setPrice(price);
        g.setTicketPrice(ticketPrice);
        g.setFlag(flag);
        g.setUrl(baseUrl + JiluServer.PAGES[3][0]);
        return g;
    }

    private static byte[] png(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private long id() {
        return nextId++;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static <T> T need(T value, String msg) {
        if (value == null) {
            throw new Fail(msg);
        }
        return value;
    }

    private static CommonResp<?> ok(Object data) {
        return new CommonResp<Object>().attrSuccessData(data);
    }

    private static CommonResp<?> okMsg(String msg) {
        return new CommonResp<Object>().attrSuccessMsg(msg);
    }

    private static CommonResp<?> fail(String msg) {
        return new CommonResp<Object>().attrFailMsg(msg);
    }
}
