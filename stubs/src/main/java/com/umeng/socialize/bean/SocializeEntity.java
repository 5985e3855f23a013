// Stand-in for the Umeng social SDK: the entity handed to a share listener; it holds nothing here.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
