/*
 * Holds fixed web page addresses as public static final String constants that other code reads
 * directly; the class has no methods or state. Entries above the 项目内页 marker are account, service
 * and help pages. Those below it are pages used inside a project, such as payment, CTO change, new
 * task and fee list pages.
 */
package co.torritro.project.ui;

/**
 * weview 加载路径
 */
public class WebViewURL {

    /**
     * As compile-time String constants these are copied into each class that uses them, so after
     * changing one, its callers must be rebuilt to see the new value.
     */
    public static final String registerurl = "https://i.appsite.example/signup";//注册

    public static final String forget_pawsswork = "https://i.appsite.example/login";//忘记密码

    public static final String programmer_level = "https://i.appsite.example/resume";//编程师等级

    public static final String my_talents = "https://i.appsite.example/my-talents";//我的才能

    public static final String looking_for_Outsource = "https://i.appsite.example/request-new/default";//我要找外包

    public static final String rapid_development = "https://i.appsite.example/rapid-development";//快速原型开发

    public static final String zhongbao = "https://i.appsite.example/project-new";//项目众包

    public static final String field_development = "https://i.appsite.example/field-development/new/default";//地域外包

    public static final String accelerator = "https://i.appsite.example/accelerator/new/default";//快速加速器

    public static final String torritro_cto = "https://i.appsite.example/resume-cto";//CTO

    public static final String cto_recruit = "https://i.appsite.example/cto-recruit/new";//招聘CTO

    public static final String fixedbug = "https://i.appsite.example/fixedbug/new/default";//紧急bug修复

    /**
     * This entry, to_be_cto and help use plain http and hosts other than the i. subdomain that
     * most entries share.
     */
    public static final String to_be_programe = "http://appsite.example/developer.html";//成为程序员

    public static final String to_be_cto = "http://appsite.example/team-cto.html";//成为CTO

    public static final String invite_friends = "https://i.appsite.example/invite-friends";//邀请好友

    public static final String my_coupons = "https://i.appsite.example/my-coupons";//我的优惠券

    public static final String help = "http://m.appsite.example/help/index.html";//帮助中心

    public static final String notification = "https://i.appsite.example/notifications";//通知界面

    public static final String torritro_kefu = "http://meiqia.com/chat/MEIQIA_APP_ID";//联系客服

    /**项目内页*/
    public static final String request_pay_advance = "https://i.appsite.example/request-app-advance-pay";//预付款----区分类型

    public static final String request_pay_deposit = "https://i.appsite.example/request-app-deposit-pay";//保证金---区分类型

    public static final String request_pay_installment = "https://i.appsite.example/request-app-installment-pay";//分期款模板

    public static final String task_pay ="https://i.appsite.example/task-app-pay";//支付

    public static final String request_ctolist = "https://i.appsite.example/request-app-ctolist";//换CTO列表 分为两个方案，两个方案增加放到一个链接里面

    public static final String request_pay_changcto = "https://i.appsite.example/request-app-changcto-pay"; //换CTO付款

    public static final String zhongbao_newtask = "https://i.appsite.example/project-task-new";//众包项目新建任务

    /**
     * Has no inline label; it follows the same request-app-* path form as the payment and CTO list
     * pages above.
     */
    public static final String request_feelist = "https://i.appsite.example/request-app-feelist";

}
