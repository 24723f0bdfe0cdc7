package com.rallerel.imgo.activity.sdk;

/**
 * One queued report event. Gson turns the field names into JSON keys in reportGameInfo. The
 * meaning of type depends on event. The report methods set time in seconds.
 */
public class ReportInfo {
    /**
     * 事件类别 例：
     * open		        //打开切换
     * role 	        //角色
     * account 	        //帐号绑定
     * consume 	        //道具消耗
     * wealth 	        //财富记录
     * mission 	        //任务
     */
    public String event = "";
    /**
     * 用户ID
     */
    public String uid = "";
    /**
     * 服务器ID
     */
    public String aid = "";
    /**
     * 角色ID
     */
    public String rid = "";
    /**
     * 角色名称
     */
    public String name = "";
    /**
     * 角色等级
     */
    public int num = 0;
    /**
     * 财富订单号
     */
    public String order = "";
    /**
     * 消耗金额
     */
    public int count = 0;
    /**
     * 打开切换类型   （0：入后台，1：入前台）
     * 财富类型	 0=充值 1=购买 2=赠送 3=抽奖 4=消费
     */
    public int type = -1;
    /**
     * 帐号操作
     * 0=绑定 1=解绑
     */
    public int action = -1;
    /**
     * 财富消耗
     */
    public int wealth = 0;
    /**
     * 商品名称
     */
    public String goods = "";
    /**
     * 时间戳（秒）
     */
    public long time;
    /**
     * 任务开始时间戳
     */
    public long start;
    /**
     * 任务结束时间戳
     */
    public long end;
}
