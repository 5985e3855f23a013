package com.welrotix.googgossip.data.bean;

/**
 * 收藏的一项，字段与视频列表的一项相同
 */
public class RoodDataKeepData extends HeandLineData {
}
