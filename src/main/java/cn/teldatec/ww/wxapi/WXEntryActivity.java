package cn.teldatec.ww.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

/**
 * 监听微信分享回调是否成功
 */
public class WXEntryActivity extends AbsWXCallbackActivity {

}
