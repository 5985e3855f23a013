package com.welrotix.googgossip.data.bean;

/**
 * 音乐列表的一项，字段与视频列表的一项相同
 */
public class GoodMusicData extends HeandLineData {
}
