package com.almefen.partners;

/**
 * 合作商家的"合作门店"标签: 附近的合作商家, 与联名商家标签一样由 provAllList 按页取得
 * (这是 app 取合作商家的唯一接口).
 */
public class FragmentStore extends FragmentCoBrands {
}
