package com.tapsdk.moment.wrapper;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

@BridgeService(value = "TapMomentService")
public interface TapMomentService extends IBridgeService {

    /**
     * 初始化
     * @param clientId
     * @param activity
     */
    @BridgeMethod(value = "init")
    void init(@BridgeParam(value = "clientId") String clientId, Activity activity);

    /**
     * 配置动态圈初始化方向
     * @param activity
     * @param direction
     */
    @BridgeMethod(value = "setRequestOrientation")
    void setRequestOrientation(Activity activity, @BridgeParam(value = "orientation")int direction);

    /**
     * 初始化
     * @param clientId
     * @param activity
     * @param environment
     */
    @BridgeMethod(value = "initWithRegion")
    void init(@BridgeParam(value = "clientId") String clientId, Activity activity, @BridgeParam(value = "regionType") boolean environment);

    /**
     * 发布
     * @param direction
     * @param imagePaths
     * @param content
     */
    @BridgeMethod(value = "publish")
    void publish(@BridgeParam(value = "config") int direction, @BridgeParam(value = "imagePaths", arrayClz = String.class) String[] imagePaths, @BridgeParam(value = "content") String content);

    /**
     * 发布视频
     * @param direction
     * @param videoPaths
     * @param title
     * @param desc
     */
    @BridgeMethod(value = "publishVideo")
    void publishVideo(@BridgeParam(value = "config") int direction, @BridgeParam(value = "videoPaths", arrayClz = String.class) String[] videoPaths, @BridgeParam(value = "title") String title, @BridgeParam(value = "desc") String desc);

    /**
     * 发布视频
     * @param direction
     * @param videoPaths
     * @param imagePaths
     * @param title
     * @param desc
     */
    @BridgeMethod(value = "publishVideoImage")
    void publishVideo(@BridgeParam(value = "config") int direction, @BridgeParam(value = "videoPaths", arrayClz = String.class) String[] videoPaths, @BridgeParam(value = "imagePaths", arrayClz = String.class) String[] imagePaths, @BridgeParam(value = "title") String title, @BridgeParam(value = "desc") String desc);

    /**
     * 打开动态圈
     * @param direction
     */
    @BridgeMethod(value = "open")
    void open(@BridgeParam(value = "config") int direction);

    /**
     * 打开动态圈，跳转至指定场景
     * @param direction
     * @param sceneId
     */
    @BridgeMethod(value = "openSceneEntry")
    void openSceneEntry(@BridgeParam(value = "config") int direction, @BridgeParam(value = "sceneId") String sceneId);

    /**
     * 打开动态圈，跳转至个人中心
     * @param direction
     * @param userId
     */
    @BridgeMethod(value = "openUserCenter")
    void openUserCenter(@BridgeParam(value = "config") int direction, @BridgeParam(value = "userId") String userId);

    /**
     * 直接打开动态圈
     * @param direction
     * @param page
     * @param extras
     */
    @BridgeMethod(value = "directlyOpen")
    void directlyOpen(@BridgeParam(value = "config") int direction, @BridgeParam(value = "page") String page, @BridgeParam(value = "extras") String extras);

    /**
     * 同步本地消息
     */
    @BridgeMethod(value = "fetchNotification")
    void fetchNotification();

    /**
     * 关闭动态圈
     */
    @BridgeMethod(value = "close")
    void close();

    /**
     * 退出动态圈，显示二次确认弹窗
     * @param title
     * @param content
     */
    @BridgeMethod(value = "closeWithConfirmWindow")
    void closeWithConfirmWindow(@BridgeParam(value = "title") String title, @BridgeParam(value = "content") String content);

    /**
     * 设置动态圈回调
     * @param bridgeCallback
     */
    @BridgeMethod(value = "setCallback")
    void setCallback(BridgeCallback bridgeCallback);

}
