package com.norlevo.jilu;

import android.app.Activity;

import com.belrovio.net.http.BizListener;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.CommonComment;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.model.AddCommonCommentParam;
import com.norlevo.jilu.model.CommonResp;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Test helper: one JiluBiz call, waited for; a point of the logged-in user; a comment on a point.
 */
public final class BizCall {
    private BizCall() {
    }

    /**
     * Runs the main looper until a success reply arrives and returns its data. Any other outcome
     * never sets reply, so it ends in waitFor's 15-second error.
     */
    public static <T> T call(Consumer<BizListener<CommonResp<T>>> request) {
        AtomicReference<CommonResp<T>> reply = new AtomicReference<>();
        request.accept(new BizListener<CommonResp<T>>() {
            @Override
            public void onBusinessSuccess(CommonResp<T> body) {
                reply.set(body);
            }
        });
        TestEnv.waitFor(() -> reply.get() != null);
        // data may be null even on success.
        return reply.get().data;
    }


    /** A comment by one user to another on the point, as the point screens send it; parentId null for a top-level one. */
    public static CommonComment comment(Activity activity, Point point, User from, User to, Long parentId, String content) {
        AddCommonCommentParam p = new AddCommonCommentParam();
        // Comments are keyed by "point" plus the point id; point 12 gives "point12".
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
