package com.norlevo.jilu.model;

public class CommonResp<T> {

    // 常量

    // 自定义状态码 start
    // 公用成功
    public static final int CODE_COMMON_SUCCESS = 0;
    // 公用失败
    public static final int CODE_COMMON_FAIL = -1;
    // 自定义状态码 end

    // 自定义消息 start
    // 操作成功
    public static final String MSG_DO_SUCCESS = "操作成功！";
    // 操作失败
    public static final String MSG_DO_FAIL = "操作失败！";
    // 服务器异常
    public static final String MSG_SERVER_EXCEPTION_PREFIX = "服务器异常：";
    // 签名错误
    public static final String MSG_SIGN_ERROR = "签名错误！";
    // 自定义消息 end

    // 字段 start
    // 状态码
    public int code;
    // 信息
    public String msg;
    // 数据
    public T data;
    // 字段 end

    // 成功 携带数据
    public CommonResp attrSuccessData(T data) {
        // Every setter returns this, so calls can be chained on one object.
        this.code = CODE_COMMON_SUCCESS;
        this.msg = MSG_DO_SUCCESS;
        this.data = data;
        return this;
    }

    // 成功 携带数据和信息
    public CommonResp attrSuccessDataMsg(T data, String msg) {
        this.code = CODE_COMMON_SUCCESS;
        this.msg = msg;
        this.data = data;
        return this;
    }

    // 成功 携带信息
    public CommonResp attrSuccessMsg(String msg) {
        // Leaves data as it was; only code and msg change.
        this.code = CODE_COMMON_SUCCESS;
        this.msg = msg;
        return this;
    }

    // 失败 携带信息
    public CommonResp attrFailMsg(String msg) {
        // Failure setters never touch data, so data set earlier stays in the response.
        this.code = CODE_COMMON_FAIL;
        this.msg = msg;
        return this;
    }

    // 失败 携带异常信息
    public CommonResp attrFailExceptionMsg(String exceptionMsg) {
        this.code = CODE_COMMON_FAIL;
        // The text is appended after the prefix, so a null argument yields the text "null" after
        // it.
        this.msg = MSG_SERVER_EXCEPTION_PREFIX + exceptionMsg;
        return this;
    }

    // 签名错误
    public CommonResp attrSignError() {
        // Uses the shared fail code -1; only msg tells this apart from other failures.
        this.code = CODE_COMMON_FAIL;
        this.msg = MSG_SIGN_ERROR;
        return this;
    }

}
