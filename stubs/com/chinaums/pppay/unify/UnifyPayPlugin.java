package com.chinaums.pppay.unify;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for ChinaUMS UnifyPay (billing, not served in a public registry). No payment is made:
 * every request is answered "unpaid" (errCode 1000) the way the Alipay mini program answers, a
 * VIEW intent to the calling app's "<package>.unifypay" scheme carrying errCode and errStr.
 */
public class UnifyPayPlugin {
    public final Context context;

    public UnifyPayPlugin(Context context) {
        this.context = context;
    }

    public static UnifyPayPlugin getInstance(Context context) {
        return new UnifyPayPlugin(context);
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Uri uri = Uri.parse(context.getPackageName() + ".unifypay://result?errCode=1000&errStr=unpaid");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
