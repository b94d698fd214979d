// Stand-in for the uni-app runtime's WeChat share callback screen: a plain Activity, no share service.
package io.dcloud.share.mm;

import android.app.Activity;

public class AbsWXCallbackActivity extends Activity {
}
