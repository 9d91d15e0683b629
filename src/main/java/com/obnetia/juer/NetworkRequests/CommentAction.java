package com.obnetia.juer.NetworkRequests;

/**
 * Tags that identify which request a CommonListener callback belongs to. ServiceAction also has an
 * Action_CATEGORY_LIST, so a handler must cast to the enum it actually sent.
 */
public enum CommentAction {
    Action_Serach_Keywords,/*搜索关键字*/
    Action_GetVideo_By_Id, /*根据专辑的Id获取视频类表*/
    /*获取专辑的最后一个视频*/
    Action_GetLastVideo_By_Id,
    /*获取专辑的所有视频*/
    Action_getAlbumVideo,
    /*添加评论*/
    Action_addPinglun,
    /*获取评论列表*/
    Action_getPinglunList,
    /*获取用户回复列表*/
    Action_getPinglunHuifuList,
    /*添加回复*/
    Action_addHuifu,
    /*给评论点赞*/
    Action_addPraiseComment,
    /*给专辑或资源添加赞*/
    Action_addPraiseResouce,
    /*根据作品的Id获取对应的作品*/
    Action_GetVideo_MainWork,
    /*收藏乐秀*/
    Action_shoucang_video,
    /*获取收藏的乐秀列表*/
    Action_shoucang_videoList,
    /*获取收藏的专辑列表*/
    Action_shoucang_albumList,
    /*获取分类列表*/
    Action_CATEGORY_LIST,
    /*添加播放次数*/
    Action_LookPeoPle_Num,
    /*添加播放记录*/
    Action_addPlayRecord,
    Action_getVideoAd,
    /*取消收藏*/
    Action_delshoucang_video,
    /*搜索热词*/
    Aciton_getSearchHot,


    Action_getVideoDetail,
    Action_CategoryList,
    Action_GiftList,


    Action_getArtistAllVideo,
    Action_getArtistDetail,
    Action_getPraiseCount,
    /**
     * 重新开始视频
     */
    Action_GetVideo_Restart,
    Action_GetNonUser,
    Action_ArtistPersonList,//获取所有的艺人
    Action_addPlayToServices,//通知服务器上了播放的控制
    Action_getPraiseAndShoucang,//获取点赞和收藏总数
    Action_getHuifuList,//获取回复列表
    Action_send_Close,//发送关闭辅助类
}
