// Stand-in for the Weibo share screen: answers the share at once through the caller's onActivityResult.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ShareResultActivity extends Activity {
    public static final String EXTRA_SHARED = "shared";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_SHARED, true));
        finish();
    }
}
