package com.obnetia.juer.NetworkRequests;

/**
 * Request tags passed to SendActtionTool and handed back as the action in CommonListener
 * callbacks. A tag is not bound to one URL: ArtistMusicListActivity sends its per-artist song
 * query as Acion_Rank. A handler must therefore check which screen sent it before assuming the
 * response shape.
 */
public  enum  ServiceAction {
    /**
     * 查询个人信息
     */
    Action_User,
    /**
     * 登陆
     */
    Action_login,
    /**
     * 查看留言
     */
    Action_See_Leave,
    /**
     * 发留言
     */
    Action_Comment,
    /**
     * 首页数据
     */
    Action_FirstPage,
    /**
     * 随即音乐节目
     */
    Action_YinyueJie,
    /**
     * 更新排行榜
     */
    Acion_Rank,
    /**
     * 诗意币支付
     */
    Action_Pay,
    Action_xiuchang,
    /**
     * 启动页
     */
    Action_init,
    Action_Search,
    /**
     * 绑定手机
     */
    Action_UpdatePhone,
    /**
     * 修改名字
     */
    Action_UpdateName,
    /**
     * 更新性别
     */
    Action_UpdateSex,
    /**
     * 更新年纪
     */
    Action_UpdateAge,
    /**
     * 更新签名
     */
    Action_UpdateSign,
    /**
     * 更新头像
     */
    Action_UpdatFacePic,
    /**
     * 更新动态照片
     */
    Action_UpdatePics,
    /**
     * 更新移动照片
     */
    Action_UpdateMovePics,

    /**
     *
     * 获取有关当前用户列表的数据
     */
    Action_GetPeoInfoList,

    /**
     * 更新喜欢
     */
    Action_UpdateLikes,
    /**
     * 获取验证码
     */
    Action_Getcode,
    /**
     * 获取微固的 头像和名字
     */
    Action_Get_Weibo_img,
    /**
     * 视频列表
     */
    Action_VedioList,
    /**
     * 个人视频列表
     */
    Action_MAINWORK,
    /**
     * 更新背景
     */
    Action_UpdateBacImg,
    /**
     * 获取分类列表
     */
    Action_CATEGORY_LIST,
    /**
     * 关注列表
     */
    Action_FocousList,
    /**
     * 增加一个关注
     */
    Action_AddFocous,
    /**
     * 收藏音乐
     */
    Action_likeMusic,
    /**
     * 创作的作品列表
     */
    Action_workList,
    /**
     * 新增一个歌曲
     */
    Action_addmusicToAction,
    /**
     * 登出
     */
    Action_LOGout,
    /**
     * 举报
     */
    Action_Report,

    /**
     * 增加查看数量
     */
    Action_add_lookandshare,

    /**
     * 直播列表
     */
    Action_LiveList,

    /**
     * 根据类型获取对应的视频列表
     */
    Action_VideoType,

    /**
     * 获取视频详情
     */
    Action_PersonalWork,

    /**
     * 获取所有的列表作者
     */
    Action_AllpersonWork,


    /**
     * 视频从留言列表删除
     */
    Action_See_Leave_DEL,

    /**
     * 获取礼物列表
     */
    Action_Gift_List,

    /**
     * 获取最新brannel
     */
    Action_SHEQU_NEW_WORK,

    /**
     * 绑定微信、微博、QQ
     */
    Action_Bind_User,


    /**
     * 增加观看数量
     */
    Action_LookPeopleNum,
    /**
     * 删除作品
     */
    Action_Work_DEL,
    /**
     * 获取推荐热词
     */
    Action_Recomment_Hot,
}
