/*
 * Declares the app's server endpoints as a Retrofit service. Each method maps to one POST on a
 * path relative to the base URL of the Retrofit instance that builds the implementation. Each
 * returns a Call<String> holding the raw response body, which the caller parses. Every method
 * except uploadFiles is form-encoded: each entry in the HashMap passed in becomes one form field,
 * so the caller supplies every parameter name and value. Because the result type is String, the
 * Retrofit instance needs a converter that can produce strings. Each returned Call can run only
 * once, through execute or enqueue.
 */
package com.dalnoren.daling.retrofit.utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * uploadFiles is the only multipart call: each PartMap entry is sent as a part named by its key
 * with the given RequestBody, and the single MultipartBody.Part carries the file with its own name
 * and filename. modifyAvatar and setChatBackground post to the same v1/member/update path, so they
 * differ only in the fields the caller puts in the map. For the form methods, Retrofit rejects a
 * null map, or a null key or value inside it, when it builds the request.
 */
public interface APIUrlInterface {


    /*
    * 登录
    * */
    @FormUrlEncoded
    @POST("v1/member/login")
    Call<String> login(@FieldMap HashMap<String,String> parmas);

    /*
    * 注册
    * */
    @FormUrlEncoded
    @POST("v1/member/register")
    Call<String> register(@FieldMap HashMap<String,String> parmas);

    /*
    * 获取微信平台的 Access Token
    * */
    @FormUrlEncoded
    @POST("sns/oauth2/access_token?")
    Call<String> getWeChatAccessToken(@FieldMap HashMap<String,String> parmas);

    /*
    * 获取微信已经绑定平台的个人信息
    * */
    @FormUrlEncoded
    @POST("sns/userinfo?")
    Call<String> getWeChatPersionInfo(@FieldMap HashMap<String,String> parmas);

    /*
    * 获取微信支付的prepay  ID
    * */
    @FormUrlEncoded
    @POST("v1/pay/get_weixin_prepay_id")
    Call<String> fetchWeiXinPrepayID(@FieldMap HashMap<String,String> parmas);

    /*
    * 查看app 的版本更新
    * */
    @FormUrlEncoded
    @POST("v1/index/version")
    Call<String> checkoutAppVersion(@FieldMap HashMap<String,String> parmas);

    /*
    * 请求验证码
    * */
    @FormUrlEncoded
    @POST("v1/index/sendsms")
    Call<String> getVeriCode(@FieldMap HashMap<String,String> parmas);

    /*
    * 校验验证码
    * */
    @FormUrlEncoded
    @POST("v1/index/checksms")
    Call<String> checkoutVeriCode(@FieldMap HashMap<String,String> parmas);

    /*
    * 修改密码（忘记密码）
    * */
    @FormUrlEncoded
    @POST("v1/index/forgetpwd")
    Call<String> modifyPassWord(@FieldMap HashMap<String,String> parmas);

    /*
    * 获取用户信息
    * */
    @FormUrlEncoded
    @POST("v1/member/memberinfo")
    Call<String> getUserInfo(@FieldMap HashMap<String,String> parmas);

    /*
    * 上传联系人列表
    * */
    @FormUrlEncoded
    @POST("v1/index/add_address_book")
    Call<String> uploadContactsList(@FieldMap HashMap<String,String> parmas);

    /*
    * 添加/取消好友
    * */
    @FormUrlEncoded
    @POST("v1/friends/add")
    Call<String> setSomeoneFav(@FieldMap HashMap<String,String> parmas);

    /*
    * 添加屏蔽/取消屏蔽
    * */
    @FormUrlEncoded
    @POST("v1/friends/add_shield")
    Call<String> managerFriendRelation(@FieldMap HashMap<String,String> parmas);

    /*
    * 删除好友
    * */
    @FormUrlEncoded
    @POST("v1/friends/del_friend")
    Call<String> delFriend(@FieldMap HashMap<String,String> parmas);

    /*
    * 设置备注
     *  */
    @FormUrlEncoded
    @POST("v1/member/note_name")
    Call<String> setRemarkName(@FieldMap HashMap<String,String> parmas);

    /*
    * 修改个人资料，需要修改哪个提交哪个资料即可
    * */
    @FormUrlEncoded
    @POST("v1/member/update")
    Call<String> modifyAvatar(@FieldMap HashMap<String,String> parmas);

    /*
    * 添加收藏
    * */
    @FormUrlEncoded
    @POST("v1/favorites/add")
    Call<String> setCollection(@FieldMap HashMap<String,String> parmas);

    /*
    * 退出登录
    * */
    @FormUrlEncoded
    @POST("v1/member/set_logout")
    Call<String> setLogout(@FieldMap HashMap<String,String> parmas);

    /*
    * 发起文件上传
    * */
    @Multipart
    @POST("v1/index/upload")
    Call<String> uploadFiles(@PartMap Map<String, RequestBody> datas, @Part MultipartBody.Part multipartBody);

    /*
    * 获取精选频道
    * */
    @FormUrlEncoded
    @POST("v1/Channel/index")
    Call<String> getJingXuanChannel(@FieldMap HashMap<String,String> parmas);


    /*
    * 发起获取配置信息的网络请求
    * */
    @FormUrlEncoded
    @POST("v1/index/config_list")
    Call<String> getConfigureInfo(@FieldMap HashMap<String,String> parmas);

    /*
    * 发起切换背景
    * */
    @FormUrlEncoded
    @POST("v1/member/update")
    Call<String> setChatBackground(@FieldMap HashMap<String,String> parmas);

    /*
    * 添加技能时或者修改技能详情时要获取技能的单位信息
    * */
    @FormUrlEncoded
    @POST("v1/index/unit")
    Call<String> getSkillDanWei(@FieldMap HashMap<String,String> parmas);

    /*
    * 发起获取融云token
    * */
    @FormUrlEncoded
    @POST("v1/chat/get_rongyun_token")
    Call<String> getRongToken(@FieldMap HashMap<String,String> parmas);

    /*
    * 获取技能服务类型
    * */
    @FormUrlEncoded
    @POST("v1/skilltype/type_list")
    Call<String> getSkillServiceList(@FieldMap HashMap<String,String> parmas);

    /*
    * 获取技能列表
    * */
    @FormUrlEncoded
    @POST("v1/skill/skill_list")
    Call<String> getSkillList(@FieldMap HashMap<String,String> parmas);

    /*
    * 获取技能服务地图列表
    * */
    @FormUrlEncoded
    @POST("v1/skill/map_skill_list")
    Call<String> getSkillMapList(@FieldMap HashMap<String,String> parmas);

    /*
    * 发起验证技能收到的订单调取的网络请求
    * */
    @FormUrlEncoded
    @POST("v1/Contract/get_top")
    Call<String> checkoutSkillOrderStatus(@FieldMap HashMap<String,String> parmas);

    /*
    * 获取技能详情
    * */
    @FormUrlEncoded
    @POST("v1/skill/skill_details")
    Call<String> getSkillDetail(@FieldMap HashMap<String,String> parmas);

    /*
    * 获取技能编辑详情
    * */
    @FormUrlEncoded
    @POST("v1/skill/get_details")
    Call<String> getSkillEditDetail(@FieldMap HashMap<String,String> parmas);

    /*
    * 提交编辑后的技能详情
    * */
    @FormUrlEncoded
    @POST("v1/skill/skill_edit")
    Call<String> skillDetailEdit(@FieldMap HashMap<String,String> parmas);

    /*
    * 发布技能
    * */
    @FormUrlEncoded
    @POST("v1/skill/skill_add")
    Call<String> publishSkill(@FieldMap HashMap<String,String> parmas);

    /*
    * 添加点赞
    * */
    @FormUrlEncoded
    @POST("v1/zans/add_zans")
    Call<String> addZans(@FieldMap HashMap<String,String> parmas);

    /*
    * 添加点赞
    * */
    @FormUrlEncoded
    @POST("v1/zans/add")
    Call<String> setZan(@FieldMap HashMap<String,String> parmas);

    /*
    * 拉取h5页面路由地址
    * */
    @FormUrlEncoded
    @POST("v1/index/h5url")
    Call<String> getH5Url(@FieldMap HashMap<String,String> parmas);


    /*
    * 查看是否关注或者绑定粉丝关系
    * */
    @FormUrlEncoded
    @POST("v1/member_fans/get_relat")
    Call<String> checkoutAttentionState(@FieldMap HashMap<String,String> parmas);

    /*
    * 获取命题类型列表
    * */
    @FormUrlEncoded
    @POST("v1/requires/config_requires")
    Call<String> getPropositionTypeList(@FieldMap HashMap<String,String> parmas);

    /*
    * 发布命题
    * */
    @FormUrlEncoded
    @POST("v1/requires/add_requires")
    Call<String> publishProposition(@FieldMap HashMap<String,String> parmas);

    /*
    * 获取命题列表
    * */
    @FormUrlEncoded
    @POST("v1/requires/index")
    Call<String> getPropositionList(@FieldMap HashMap<String,String> parmas);

    /*
    * 获取聊天列表
    * */
    @FormUrlEncoded
    @POST("v1/chat/get_mixchat_list")
    Call<String> getChatList(@FieldMap HashMap<String,String> parmas);

    /*
    * 获取朋友圈列表
    * */
    @FormUrlEncoded
    @POST("v1/")
    Call<String> getMomentsList(@FieldMap HashMap<String,String> parmas);

    /*
    * 发布朋友圈动态
    * */
    @FormUrlEncoded
    @POST("v1/circle/add")
    Call<String> publishMomentDynamic(@FieldMap HashMap<String,String> parmas);

    /*
    * 获取命题详情
    * */
    @FormUrlEncoded
    @POST("v1/requires/requires_detail")
    Call<String> getPropositionDetail(@FieldMap HashMap<String,String> parmas);

    /*
    * 群成员列表
    * */
    @FormUrlEncoded
    @POST("v1/chat/group_chat_members")
    Call<String> getGroupChatMemberList(@FieldMap HashMap<String,String> parmas);

    /*
    * 获取命题地图列表
    * */
    @FormUrlEncoded
    @POST("v1/requires/map_require_list")
    Call<String> getPropositionMapList(@FieldMap HashMap<String,String> parmas);

    /*
    * 退出命题
    * */
    @FormUrlEncoded
    @POST("v1/requires/leave_requires")
    Call<String> quitProposition(@FieldMap HashMap<String,String> parmas);

    /*
    * 创建聊天记录
    * */
    @FormUrlEncoded
    @POST("v1/chat/add_chat_log")
    Call<String> createChatRecord(@FieldMap HashMap<String,String> parmas);

    /*
    * 获取好友列表
    * */
    @FormUrlEncoded
    @POST("v1/friends/get_friends")
    Call<String> getFriendsList(@FieldMap HashMap<String,String> parmas);

    /*
    * 获取猜你喜欢的技能列表
    * */
    @FormUrlEncoded
    @POST("v1/skill/skill_like")
    Call<String> getGuessYouListSkillList(@FieldMap HashMap<String,String> parmas);

    /*
    * 设置聊天页面的置顶或者背景
    * */
    @FormUrlEncoded
    @POST("v1/Member/set_chat")
    Call<String> setChatTopOrBg(@FieldMap HashMap<String,String> parmas);

    /*
    * 编辑命题详情
    * */
    @FormUrlEncoded
    @POST("v1/requires/change_requires")
    Call<String> editPropositionDetail(@FieldMap HashMap<String,String> parmas);

    /*
    * 踢出命题
    * */
    @FormUrlEncoded
    @POST("v1/requires/kick_members")
    Call<String> kickoutProposition(@FieldMap HashMap<String,String> parmas);

    /*
    * 发起删除聊天请求
    * */
    @FormUrlEncoded
    @POST("v1/chat/chat_del")
    Call<String> deleteChat(@FieldMap HashMap<String,String> parmas);

    /*
    * 拉取发现详情的图片集
    *  */
    @FormUrlEncoded
    @POST("v1/circle/personal_index")
    Call<String> getMomentsPhotosList(@FieldMap HashMap<String,String> parmas);

    /*
    * 拉取 huayihua 列表
    * */
    @FormUrlEncoded
    @POST("v1/member/huayihua")
    Call<String> getHuaYiHuaList(@FieldMap HashMap<String,String> parmas);

    /*
    * 拉取投诉接口请求
    * */
    @FormUrlEncoded
    @POST("v1/report/add")
    Call<String> complainReport(@FieldMap HashMap<String,String> parmas);
}
