/*
 * Declares the client-side contract for the backend's HTTP endpoints as a Retrofit service
 * interface. Retrofit generates the implementation and turns each method into a POST to the
 * annotated path, resolved against its base URL. It serializes the single parameter object as the
 * request body, using whatever converter the Retrofit instance registers. Every reply is typed as
 * CommonResp wrapping the payload. Methods come in two styles: RxJava Observables of the full
 * Response, which need an RxJava2 call adapter on the Retrofit builder, and plain Call objects
 * that do nothing until they are executed or enqueued.
 */
package com.norlevo.jilu.api;

import com.norlevo.jilu.entity.Collect;
import com.norlevo.jilu.entity.CommonComment;
import com.norlevo.jilu.entity.Config;
import com.norlevo.jilu.entity.Goods;
import com.norlevo.jilu.entity.GoodsType;
import com.norlevo.jilu.entity.Group;
import com.norlevo.jilu.entity.Msg;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.model.AddCollectParam;
import com.norlevo.jilu.model.AddCommonCommentParam;
import com.norlevo.jilu.model.AddFeedbackParam;
import com.norlevo.jilu.model.AddGroupParam;
import com.norlevo.jilu.model.AddMaxPointNumParam;
import com.norlevo.jilu.model.AddPointCommentNumParam;
import com.norlevo.jilu.model.AddPointLikeNumParam;
import com.norlevo.jilu.model.AutoLoginParam;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.model.DeleteCollectParam;
import com.norlevo.jilu.model.DeleteCommonCommentParam;
import com.norlevo.jilu.model.DeleteGroupParam;
import com.norlevo.jilu.model.DeleteMsgListParam;
import com.norlevo.jilu.model.DeleteMsgParam;
import com.norlevo.jilu.model.DeletePointParam;
import com.norlevo.jilu.model.GetConfigByKParam;
import com.norlevo.jilu.model.GetGoods4SplashParam;
import com.norlevo.jilu.model.GetGoodsTypeListNormalParam;
import com.norlevo.jilu.model.GetGroupListByUserIdParam;
import com.norlevo.jilu.model.GetGroupParam;
import com.norlevo.jilu.model.GetListCollectParam;
import com.norlevo.jilu.model.GetListCommonCommentParam;
import com.norlevo.jilu.model.GetListCommonCommentParam2;
import com.norlevo.jilu.model.GetListMsgParam;
import com.norlevo.jilu.model.GetPageBaseModel;
import com.norlevo.jilu.model.GetPointCountByUserIdParam;
import com.norlevo.jilu.model.GetPointList3Param;
import com.norlevo.jilu.model.GetPointListByGroupIdParam;
import com.norlevo.jilu.model.GetPointListByUserIdAndIsOftenParam;
import com.norlevo.jilu.model.GetPointListForOpenModel;
import com.norlevo.jilu.model.GetPointListForOpenParam;
import com.norlevo.jilu.model.GetPointParam;
import com.norlevo.jilu.model.GetUserParam;
import com.norlevo.jilu.model.LikeCommonCommentParam;
import com.norlevo.jilu.model.ReadMsgListParam;
import com.norlevo.jilu.model.ReadMsgParam;
import com.norlevo.jilu.model.SendVerifyCodeParam;
import com.norlevo.jilu.model.ShareAddExpParam;
import com.norlevo.jilu.model.ThirdLoginParam;
import com.norlevo.jilu.model.UpdateGroupParam;
import com.norlevo.jilu.model.UpdateUserConfigParam;
import com.norlevo.jilu.model.UpdateUserParam;
import com.norlevo.jilu.model.VerifyCodeLoginRegisterParam;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Only instances from Retrofit.create perform network calls. The paths have no leading slash, so
 * they resolve against the base URL's path rather than the host root. For example, a base path of
 * "/api/" plus "point/getPoint" gives "/api/point/getPoint".
 */
public interface JiluApi {

    /**
     * Because the result is wrapped in Response, the Observable emits even for non-2xx status
     * codes. Callers must check isSuccessful() before reading body(), and only transport or
     * conversion failures arrive through onError. The same holds for every
     * Observable<Response<...>> method in this interface.
     */
    @POST("point/addPointLikeNum")
    Observable<Response<CommonResp<Point>>> addPointLikeNum(@Body AddPointLikeNumParam param);

    @POST("point/readMsgList")
    Observable<Response<CommonResp<String>>> readMsgList(@Body ReadMsgListParam param);

    @POST("point/readMsg")
    Observable<Response<CommonResp<String>>> readMsg(@Body ReadMsgParam param);

    @POST("point/deleteMsgList")
    Observable<Response<CommonResp<String>>> deleteMsgList(@Body DeleteMsgListParam param);

    @POST("point/deleteMsg")
    Observable<Response<CommonResp<String>>> deleteMsg(@Body DeleteMsgParam param);

    /**
     * The payload is a paged GetPageBaseModel of Msg rather than a bare list, unlike the comment
     * listings below.
     */
    @POST("point/getListMsg")
    Observable<Response<CommonResp<GetPageBaseModel<Msg>>>> getListMsg(@Body GetListMsgParam param);

    @POST("point/likeCommonComment")
    Observable<Response<CommonResp<CommonComment>>> likeCommonComment(@Body LikeCommonCommentParam param);

    /**
     * This is a second comment-listing variant with its own parameter type and path. Like
     * getListCommonComment, it returns a plain List with no paging wrapper.
     */
    @POST("point/getListCommonComment2")
    Observable<Response<CommonResp<List<CommonComment>>>> getListCommonComment2(@Body GetListCommonCommentParam2 param);

    @POST("point/addCommonComment")
    Observable<Response<CommonResp<CommonComment>>> addCommonComment(@Body AddCommonCommentParam param);

    @POST("point/getListCommonComment")
    Observable<Response<CommonResp<List<CommonComment>>>> getListCommonComment(@Body GetListCommonCommentParam param);

    @POST("point/deleteCommonComment")
    Observable<Response<CommonResp<String>>> deleteCommonComment(@Body DeleteCommonCommentParam param);

    /**
     * addFeedbackNew and addFeedback post to the same path with the same parameter type. They
     * differ only in return style, so a caller can use either Rx or Call against one endpoint.
     */
    @POST("feedback/addFeedback")
    Observable<Response<CommonResp<String>>> addFeedbackNew(@Body AddFeedbackParam param);

    /**
     * A Call is single-use: run it once with execute(), which blocks, or with enqueue(), and use
     * clone() to retry. On a non-2xx reply, body() is null and the server's content is only
     * available through errorBody(). This applies to every Call-returning method below.
     */
    @POST("feedback/addFeedback")
    Call<CommonResp<String>> addFeedback(@Body AddFeedbackParam param);

    @POST("point/addCollect")
    Observable<Response<CommonResp<Collect>>> addCollect(@Body AddCollectParam param);

    @POST("point/getListCollect")
    Observable<Response<CommonResp<GetPageBaseModel<Collect>>>> getListCollect(@Body GetListCollectParam param);

    @POST("point/deleteCollect")
    Observable<Response<CommonResp<String>>> deleteCollect(@Body DeleteCollectParam param);

    @POST("user/sendVerifyCode")
    Call<CommonResp<String>> sendVerifyCode(@Body SendVerifyCodeParam param);

    /**
     * The login and user-update calls here return CommonResp<User>, while sendVerifyCode above
     * returns only a String payload.
     */
    @POST("user/autoLogin")
    Call<CommonResp<User>> autoLogin(@Body AutoLoginParam param);

    @POST("user/verifyCodeLoginRegister")
    Call<CommonResp<User>> verifyCodeLoginRegister(@Body VerifyCodeLoginRegisterParam param);

    @POST("user/updateUser")
    Call<CommonResp<User>> updateUser(@Body UpdateUserParam param);

    @POST("user/thirdLogin")
    Call<CommonResp<User>> thirdLogin(@Body ThirdLoginParam param);

    @POST("user/getUser")
    Call<CommonResp<User>> getUser(@Body GetUserParam param);

    @POST("point/getPointListByGroupId")
    Call<CommonResp<List<Point>>> getPointListByGroupId(@Body GetPointListByGroupIdParam param);

    /**
     * The count comes back as a boxed Integer, so code that unboxes it into an int must first
     * handle a null payload.
     */
    @POST("point/getPointCountByUserId")
    Call<CommonResp<Integer>> getPointCountByUserId(@Body GetPointCountByUserIdParam param);

    @POST("point/deletePoint")
    Call<CommonResp<String>> deletePoint(@Body DeletePointParam param);

    @POST("goodsType/getGoodsTypeListNormal")
    Call<CommonResp<List<GoodsType>>> getGoodsTypeListNormal(@Body GetGoodsTypeListNormalParam param);

    @POST("user/updateUserConfig")
    Call<CommonResp<User>> updateUserConfig(@Body UpdateUserConfigParam param);

    @POST("group/getGroupListByUserId")
    Call<CommonResp<List<Group>>> getGroupListByUserId(@Body GetGroupListByUserIdParam param);

    /**
     * The group mutations return only a String payload, not the saved Group. Reading the stored
     * state requires getGroup or getGroupListByUserId afterwards.
     */
    @POST("group/addGroup")
    Call<CommonResp<String>> addGroup(@Body AddGroupParam param);

    @POST("group/updateGroup")
    Call<CommonResp<String>> updateGroup(@Body UpdateGroupParam param);

    @POST("group/deleteGroup")
    Call<CommonResp<String>> deleteGroup(@Body DeleteGroupParam param);

    @POST("group/getGroup")
    Call<CommonResp<Group>> getGroup(@Body GetGroupParam param);

    @POST("user/shareAddExp")
    Call<CommonResp<User>> shareAddExp(@Body ShareAddExpParam param);

    /**
     * Point listings mix both styles: this method and getPointListForOpen are Observables, while
     * getPointListByGroupId and getPointListByUserIdAndIsOften are Calls. Callers must subscribe
     * or execute accordingly.
     */
    @POST("point/getPointList3")
    Observable<Response<CommonResp<List<Point>>>> getPointList3(@Body GetPointList3Param param);

    /**
     * Counter updates such as this one and addMaxPointNum return only a String payload. Unlike
     * addPointLikeNum, they do not return the updated Point.
     */
    @POST("point/addPointCommentNum")
    Observable<Response<CommonResp<String>>> addPointCommentNum(@Body AddPointCommentNumParam param);

    @POST("user/addMaxPointNum")
    Observable<Response<CommonResp<String>>> addMaxPointNum(@Body AddMaxPointNumParam param);

    @POST("goodsType/getGoods4Splash")
    Call<CommonResp<Goods>> getGoods4Splash(@Body GetGoods4SplashParam param);

    @POST("config/getConfigByK")
    Call<CommonResp<Config>> getConfigByK(@Body GetConfigByKParam param);

    @POST("point/getPoint")
    Call<CommonResp<Point>> getPoint(@Body GetPointParam param);

    @POST("point/getPointListByUserIdAndIsOften")
    Call<CommonResp<List<Point>>> getPointListByUserIdAndIsOften(@Body GetPointListByUserIdAndIsOftenParam param);

    /**
     * This method returns a dedicated GetPointListForOpenModel instead of a List<Point>. It is the
     * only point query in this interface that wraps its result that way.
     */
    @POST("point/getPointListForOpen")
    Observable<Response<CommonResp<GetPointListForOpenModel>>> getPointListForOpen(@Body GetPointListForOpenParam param);
}
