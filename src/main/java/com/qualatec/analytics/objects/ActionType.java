package com.qualatec.analytics.objects;

/**
 * 行为类型
 */
public enum ActionType {

    /**
     * 启动应用
     */
    activate,

    /**
     * 登录账号
     */
    login,

    /**
     * 退出账号
     */
    logout,

    /**
     * 切换身份
     */
    clearancetype,

    /**
     * 解锁
     */
    unlock,

    /**
     * 获得的道具
     */
    getpropos,

    /**
     * 使用的道具
     */
    usepropos
}
