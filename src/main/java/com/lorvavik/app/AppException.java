package com.lorvavik.app;

import android.content.Context;
import android.widget.Toast;

/**
 * 网络请求与数据解析的异常，按类型给出提示
 */
public class AppException extends Exception {
    public static final byte TYPE_NETWORK = 0x01;//无网络
    public static final byte TYPE_HTTP_CODE = 0x02;//HTTP 状态码
    public static final byte TYPE_IO = 0x03;//读写
    public static final byte TYPE_JSON = 0x04;//返回数据有误

    private byte type;
    private int code;

    private AppException(byte type, int code, Exception cause) {
        super(cause);
        this.type = type;
        this.code = code;
    }

    public byte getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public static AppException network(Exception e) {
        return new AppException(TYPE_NETWORK, 0, e);
    }

    public static AppException http(int code) {
        return new AppException(TYPE_HTTP_CODE, code, null);
    }

    public static AppException io(Exception e) {
        return new AppException(TYPE_IO, 0, e);
    }

    public static AppException json(Exception e) {
        return new AppException(TYPE_JSON, 0, e);
    }

    /**
     * 提示异常信息
     */
    public void makeToast(Context ctx) {
        String text;
        switch (type) {
            case TYPE_NETWORK:
                text = "网络连接失败，请检查网络设置";
                break;
            case TYPE_HTTP_CODE:
                text = "网络异常，错误码：" + code;
                break;
            case TYPE_IO:
                text = "文件读写异常";
                break;
            default:
                text = "数据解析异常";
                break;
        }
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }
}
