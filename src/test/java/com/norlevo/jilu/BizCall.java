package com.norlevo.jilu;

import android.app.Activity;

import com.belrovio.net.http.BizListener;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.CommonComment;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.model.AddCommonCommentParam;
import com.norlevo.jilu.model.AddPointParam;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.model.GetPointList3Param;
import com.norlevo.jilu.utils.JiluSpUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Test helper: one JiluBiz call, waited for; a point of the logged-in user; a comment on a point.
 */
public final class BizCall {
    private BizCall() {
    }

    public static <T> T call(Consumer<BizListener<CommonResp<T>>> request) {
        AtomicReference<CommonResp<T>> reply = new AtomicReference<>();
        request.accept(new BizListener<CommonResp<T>>() {
            @Override
            public void onBusinessSuccess(CommonResp<T> body) {
                reply.set(body);
            }
        });
        TestEnv.waitFor(() -> reply.get() != null);
        return reply.get().data;
    }

    /** Saves a point of the logged-in user in the group, as the add-point screen does, and returns it. */
    public static Point addPoint(Activity activity, Long groupId, String name, int openStatus) {
        AddPointParam p = new AddPointParam();
        p.userId = JiluSpUtils.getLoginUser().getId();
        p.groupId = groupId;
        p.name = name;
        p.longitude = 116.4;
        p.latitude = 39.9;
        p.city = "北京市";
        p.openStatus = openStatus;
        p.openType = 0;
        BizCall.<String>call(l -> JiluBiz.addPoint(activity, false, p, null, l));
        GetPointList3Param q = new GetPointList3Param();
        q.userId = p.userId;
        q.name = name;
        List<Point> found = BizCall.<List<Point>>call(l -> JiluBiz.getPointList3(activity, false, q, l));
        return found.get(0);
    }

    /** A comment by one user to another on the point, as the point screens send it; parentId null for a top-level one. */
    public static CommonComment comment(Activity activity, Point point, User from, User to, Long parentId, String content) {
        AddCommonCommentParam p = new AddCommonCommentParam();
        p.elementId = "point" + point.getId();
        p.fromId = from.getId();
        p.fromNickname = from.getNickname();
        p.toId = to.getId();
        p.toNickname = to.getNickname();
        p.parentId = parentId;
        p.content = content;
        return BizCall.<CommonComment>call(l -> JiluBiz.addCommonComment(activity, false, p, l));
    }
}
