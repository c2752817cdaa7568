/*
 * Builds request URLs for the app's REST server and for WeChat's OAuth endpoints. Protected
 * methods go through returnApi, which needs MyApplication.accessToken; without it, returnApi
 * starts a login or binding flow on MyApplication.currentAct and returns an empty string. Public
 * methods go through returnPublicApi, which appends the token only when one exists. The OAuth
 * token, public-key and version URLs are built straight from DOMAIN, so they never carry an
 * access_token. No getter sends a request itself; the only network call here is weixinIsBind,
 * which returnApi fires when there is no token but a WeChat user is cached.
 */
package com.dortavan.cancerprevent.http;

import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dortavan.cancerprevent.MyApplication;
import com.dortavan.cancerprevent.activity.LoginActivity;
import com.dortavan.cancerprevent.activity.RegisterActivity;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

    /**
     * DOMAIN is the base for the OAuth, public-key and version-download URLs, while DOMAIN_REST
     * adds the rest/ prefix that returnApi and returnPublicApi build on.
     */
    private static final String DOMAIN = "http://api.example/"; // 域名
    private static final String DOMAIN_REST = DOMAIN + "rest/"; // restAPI
    /**
     * This field is public and non-final, so other code can reassign the file-server base at run
     * time.
     */
    public static String DOMAIN_FILE = "http://files.example/"; // 文件服务器

    /**
     * Protected endpoint: with no access token it returns an empty string and triggers the login
     * or binding flow instead.
     */
    public static String getCharge() { // 获取支付charge
        String URL = returnApi("payment.get.charge");
        return URL;
    }

    /**
     * Writes the credentials into the caller's form map as username and password, then returns the
     * password-grant token URL. The credentials travel only in that map, never in the URL.
     */
    public static String auth(Map<String, String> form, String name, String pwd) { // 用户登录获取token
        form.put("username", name);
        form.put("password", pwd);
        String URL = DOMAIN
                + "oauth/token?client_id=rest-client&client_secret=YOUR_CLIENT_SECRET&grant_type=password";
        return URL;
    }

    /**
     * Same as the String overload, except that the password bytes are decoded with the platform
     * default charset through new String(byte[]).
     */
    public static String auth(Map<String, String> form, String name, byte[] pwd) { // 用户登录获取token
        form.put("username", name);
        form.put("password", new String(pwd));
        String URL = DOMAIN
                + "oauth/token?client_id=rest-client&client_secret=YOUR_CLIENT_SECRET&grant_type=password";
        return URL;
    }

    /**
     * The refresh token is concatenated as is, without URL encoding, so it must already be
     * URL-safe.
     */
    public static String refreshToken(String refreshToken) { // 刷新token
        String URL = DOMAIN
                + "oauth/token?client_id=rest-client&client_secret=YOUR_CLIENT_SECRET&grant_type=refresh_token&refresh_token="
                + refreshToken;
        return URL;
    }

    /**
     * Public endpoint: it works without login and still carries access_token when one is held.
     */
    public static String getBaikeList() { // 获取百科分类列表
        String URL = returnPublicApi("public/baike.list.category");
        return URL;
    }

    public static String uploadInsurance() { // 用户上传保单
        String URL = returnApi("insurance.add.policy");
        return URL;
    }

    public static String userVerifyCaptcha() { // 校验验证码
        String URL = returnPublicApi("public/user.verify.captcha");
        return URL;
    }

    public static String getBaikeTypeList(String cid) { // 百科分类列表
        String URL = returnPublicApi("public/baike.list.article/" + cid);
        return URL;
    }

    public static String getBaikeTypeListByPage(String cid) { // 百科分类分页列表
        String URL = returnPublicApi("public/baike.find_by_cid_page.article/" + cid);
        return URL;
    }

    /**
     * policyNo already puts a ? into the method, so returnApi joins the token with &. With token
     * abc and policyNo P1, the tail is user_group.policy.match?policyNo=P1&access_token=abc.
     */
    public static String getInsuranceNoMatch(String policyNo) { // 按保单号匹配保单
        String URL = returnApi("user_group.policy.match" + "?policyNo="
                + policyNo);
        return URL;
    }

    public static String getTicketsByGroup(String groupId) {
        String URL = returnApi("coupon_flow.get.by_group/" + groupId);
        return URL;
    }

    public static String getGroup() { // 获取用户群
        String URL = returnApi("user_group.get");
        return URL;
    }

    public static String getQuestionList() { // 获取问卷列表
        String URL = returnApi("questionnaire.list.questionnaire");
        return URL;
    }

    public static String getResultList() { // 获取已完成的问卷
        String URL = returnApi("questionnaire.list.user_questionnaire");
        return URL;
    }

    public static String doQuestion(String id) { // 获取问卷
        String URL = returnApi("questionnaire/" + id);
        return URL;
    }

    public static String getResult(String id) { // 获取结果
        String URL = returnApi("questionnaire.get.user_suggestion/" + id);
        return URL;
    }

    public static String doRandomQuestion() { // 获取随机题
        String URL = returnApi("question/random");
        return URL;
    }

    public static String getBaikeRecommendList() { // 获取推荐文章
        String URL = returnPublicApi("public/baike.find_recommend");
        return URL;
    }

    public static String getBaike(String id) { // 获取百科文章详情
        String URL = returnPublicApi("public/baike.get.article/" + id);
        return URL;
    }

    public static String getRecommendAction() { // 获取推荐活动列表
        String URL = returnPublicApi("public/campaign.find_recommend");
        return URL;
    }

    public static String getCompanyUrl(String id) { // 获取活动机构信息
        String URL = returnPublicApi("public/campaign.get_organization_info/" + id);
        return URL;
    }

    public static String getRecommendActionDate() { // 获取最新活动
        String URL = returnPublicApi("public/campaign.find_latest");
        return URL;
    }

    public static String getOrderPaySuccess() { // app获取支付成功确认状态
        String URL = returnApi("order.pay_success");
        return URL;
    }

    public static String register() { // 报名
        String URL = returnApi("registration.add");
        return URL;
    }

    public static String getBaikeSearchList() { // 百科文章搜索列表
        String URL = returnPublicApi("public/baike.search.article");
        return URL;
    }

    public static String getBaikeWebview(String id) { // 百科详情
        String URL = returnPublicApi("public/baike.get_article_by_id/" + id);
        return URL;
    }

    public static String getBaikeUrl(String id) { // 获取百科文章详情
        String URL = returnPublicApi("public/baike.get_baike.article/" + id);
        return URL;
    }

    public static String getAccount() { // 获取账户信息
        String URL = returnApi("user.get.account_info");
        return URL;
    }

    public static String postLog() { // app提交日志
        String URL = returnPublicApi("public/sys.add.applog");
        return URL;
    }

    /**
     * Built from DOMAIN rather than DOMAIN_REST, so no access_token is attached whether or not the
     * user is logged in.
     */
    public static String getPublicKey() { // app公钥获取
        String URL = DOMAIN + "app/rsa_pub_key";
        return URL;
    }

    public static String getAboutUrl() { // 获取关于信息
        String URL = returnPublicApi("public/about");
        return URL;
    }

    public static String getMyAction() { // 获取活动订单
        String URL = returnApi("order.find_by_uid");
        return URL;
    }

    public static String getOrder(String id) { // 获取订单详情
        String URL = returnApi("order.find_by_id/" + id);
        return URL;
    }

    public static String getDeleteCoupon(String id) { // 删除优惠券
        String URL = returnApi("coupon_flow.delete/" + id);
        return URL;
    }

    public static String addCollect() { // 添加收藏
        String URL = returnApi("collect.add");
        return URL;
    }

    public static String cancelCollect(String fid) { // 取消收藏
        String URL = returnApi("collect.cancel/" + fid);
        return URL;
    }

    public static String getActionWebview(String id) { // 活动介绍
        String URL = returnPublicApi("public/campaign.get_detail/" + id);
        return URL;
    }

    public static String getInsuranceMaterials(String id) { // 保险理赔所需要材料
        String URL = returnApi("insurance_product.find_insurance_materials/" + id);
        return URL;
    }

    public static String saveInsuranceMaterials() { // 保存理赔申请
        String URL = returnApi("insurance_claim.save");
        return URL;
    }

    public static String getInsuranceScope(String id) { // 获取保险范围
        String URL = returnApi("insurance_type.find_insurance_scope/" + id);
        return URL;
    }

    public static String getCouponFlow() { // 获取优惠券列表
        String URL = returnApi("coupon_flow.get.all");
        return URL;
    }

    public static String getCollects() { // 获取收藏列表
        String URL = returnApi("collect.find_by_uid");
        return URL;
    }

    public static String getProtocol() { // 获取用户协议
        String URL = returnPublicApi("public/register_protocol");
        return URL;
    }

    public static String getAllAction() { // 获取所有活动
        String URL = returnPublicApi("public/campaign.find_all");
        return URL;
    }

    public static String getAllActionByPage() { // 获取所有活动分页
        String URL = returnPublicApi("public/campaign.find_page");
        return URL;
    }

    public static String getInsurances() { // 获取保单列表
        String URL = returnApi("insurance.list.policy");
        return URL;
    }

    /**
     * Points at WeChat's public OAuth service rather than this app's server, so no access_token is
     * added. The code is inserted unencoded for the authorization_code grant.
     */
    public static String getWeixinToken(String code) { // 获取微信token
        String URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WEIXIN_APP_ID&secret=YOUR_WEIXIN_APP_SECRET&code="
                + code + "&grant_type=authorization_code";
        return URL;
    }

    /**
     * The token here is a WeChat token passed in by the caller, not MyApplication.accessToken.
     */
    public static String getWeixinUserInfo(String token, String openId) { // 获取微信用户信息
        String URL = "https://api.weixin.qq.com/sns/userinfo?access_token="
                + token + "&openid=" + openId;
        return URL;
    }

    public static String userRegister() { // 用户注册
        String URL = returnPublicApi("public/user.register.fast");
        return URL;
    }

    public static String weixinRegister() { // 微信用户注册
        String URL = returnPublicApi("public/user.register.detail");
        return URL;
    }

    public static String userMissPwd() { // 用户忘记密码
        String URL = returnPublicApi("public/user.reset.password");
        return URL;
    }

    /**
     * Public endpoint used by weixinIsBind, so the binding check can run before the user holds an
     * app access token.
     */
    public static String isBind() { // 用户是否绑定open id
        String URL = returnPublicApi("public/user.check.open_id");
        return URL;
    }

    public static String getInsurance(String id) { // 用户保单详情
        String URL = returnApi("insurance.get.policy_part/" + id);
        return URL;
    }

    public static String userModifyPwd() { // 用户更改密码
        String URL = returnApi("user.modify.password");
        return URL;
    }

    /**
     * Returns exactly the same URL as getAccount.
     */
    public static String userGetAccount() { // 获取账户信息
        String URL = returnApi("user.get.account_info");
        return URL;
    }

    public static String uploadFile() { // 上传文件
        String URL = returnApi("file/upload");
        return URL;
    }

    /**
     * Without a token, this checks for a cached WeChat user. If there is one, it fires the
     * asynchronous binding check and returns at once. Otherwise it shows a toast, opens
     * LoginActivity and broadcasts BROADCAST_NO_TOKEN on MyApplication.currentAct, which must then
     * be non-null. Both branches return an empty string, so the caller gets no URL to request.
     */
    public static String returnApi(String methord) {
        System.out.println("methord:" + methord);
        if (MyApplication.accessToken == null) {
            if (MyApplication.weixinUser != null) {
                // The reply to this request arrives later on Volley's callbacks; this method does
                // not wait for it.
                weixinIsBind(MyApplication.weixinUser.getOpenid());
            } else {
                Toast.makeText(MyApplication.currentAct, "没有权限,请登录后再使用", Toast.LENGTH_LONG).show();
                MyApplication.currentAct.startActivity(new Intent(MyApplication.currentAct, LoginActivity.class));
                Intent mIntent = new Intent("BROADCAST_NO_TOKEN");
                MyApplication.currentAct.sendBroadcast(mIntent);
            }
            return "";
        } else {
            // Appends access_token after ?, or after & when the method already holds a query. For
            // example, doQuestion with id 7 and token abc gives DOMAIN_REST plus
            // questionnaire/7?access_token=abc.
            return HttpRequest.DOMAIN_REST + methord + (methord.contains("?") ? "&" : "?") + "access_token="
                    + MyApplication.accessToken;
        }
    }

    /**
     * Never redirects to login: with no token it returns the bare REST URL, and otherwise it adds
     * the token exactly as returnApi does.
     */
    public static String returnPublicApi(String methord) {
        if (MyApplication.accessToken == null) {
            return HttpRequest.DOMAIN_REST + methord;
        } else {
            return HttpRequest.DOMAIN_REST + methord + (methord.contains("?") ? "&" : "?") + "access_token="
                    + MyApplication.accessToken;
        }
    }

    public static String getConfig() { // 获取系统设置
        String URL = returnPublicApi("public/system.list.config");
        return URL;
    }

    /**
     * A null or empty version requests the package without a version parameter; any other value is
     * sent as the version query value.
     */
    public static String getVersionInfo(String version) { // 获取升级信息
        String URL = "";
        if (version != null && !version.equals("")) {
            URL = DOMAIN + "app/get/prevent.apk?version=" + version;
        } else {
            URL = DOMAIN + "app/get/prevent.apk";
        }
        return URL;
    }

    /**
     * The phone number is embedded unencoded in the query, so returnPublicApi joins any token with
     * &, for example mobilePhone=123&access_token=abc.
     */
    public static String isRegistered(String phone) { // 判断是否注册
        String URL = returnPublicApi("public/user.check.mobile_phone?mobilePhone="
                + phone);
        return URL;
    }

    public static String getRegisterKey(String phone) { // 获取验证码
        String URL = returnPublicApi("public/user.send.sms_captcha?mobilePhone="
                + phone);
        return URL;
    }

    /**
     * Posts openId to the public isBind endpoint through VolleyStringUtil, which also adds
     * REST_CLIENT=true. The request goes on a RequestQueue created just for this call, and the
     * user is redirected in the callbacks, not here.
     */
    public static void weixinIsBind(String openId) {
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("openId", openId);
        System.out.println(mMap);
        VolleyStringUtil mVolleyStringUtil = new VolleyStringUtil(isBind(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        System.out.println("weixinIsBind onResponse:" + arg0);
                        // Any non-empty reply prompts phone login, opens LoginActivity and
                        // broadcasts BROADCAST_NO_TOKEN. VolleyStringUtil turns true and false
                        // into short JSON strings, so both boolean replies take this branch and
                        // only an empty body is ignored.
                        if (!"".equals(arg0)) {
                            Toast.makeText(MyApplication.currentAct, "请用手机号登录后再使用", Toast.LENGTH_LONG).show();

                            MyApplication.currentAct.startActivity(new Intent(
                                    MyApplication.currentAct, LoginActivity.class));
                            Intent mIntent = new Intent("BROADCAST_NO_TOKEN");
                            MyApplication.currentAct.sendBroadcast(mIntent);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // Any Volley error, whether an HTTP error status or a network failure,
                        // sends the user to RegisterActivity with the extra sourse set to weixin
                        // so a phone number can be bound.
                        System.out.println("weixinIsBind VolleyError:" + arg0);
                        Toast.makeText(MyApplication.currentAct, "请绑定手机号后再使用", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(MyApplication.currentAct, RegisterActivity.class);
                        intent.putExtra("sourse", "weixin");
                        MyApplication.currentAct.startActivity(intent);
                    }
                }, mMap);
        // Volley.newRequestQueue builds and starts a new queue on every call, created from the
        // current activity's context.
        Volley.newRequestQueue(MyApplication.currentAct).add(mVolleyStringUtil);
    }

}
