package cn.uc.paysdk.report;

import android.content.Context;

import cn.uc.paysdk.core.nowpay.PayParams;
import cn.uc.paysdk.framework.common.crypto.Base64Codec;
import cn.uc.paysdk.framework.common.crypto.Base64Exception;
import cn.uc.paysdk.framework.common.crypto.CryptoUtil;

import java.util.UUID;

/**
 * Enum singleton. report is synchronized, so only one call at a time can create the store or write
 * to it.
 */
public enum  ReportManager {

    INSTANCE;
    private ReportStore reporter;
    /**
     * Encrypts the pay params and hands them to the report store, keyed by a random id and the current pid.
     * @param context context used to create the report store
     * @param params pay params to report
     */
    public synchronized void report(Context context, PayParams params) {
        // The store is created lazily on the first report, and again after close has set it back
        // to null.
        if(reporter == null){
            reporter = new ReportStore(context,null);
        }
        if(reporter != null){
            String reportData = PayParams.toJson(params).toString();
            try {
                byte[] cypher = CryptoUtil.encrypt(reportData);
                reportData = Base64Codec.encode(cypher);//base64
            } catch (Base64Exception e) {
                e.printStackTrace();
                return;
            }
            // Each record gets a fresh random UUID as its key, and the current process id is
            // stored with it.
            reporter.save(UUID.randomUUID().toString(),reportData, "" + android.os.Process.myPid());
        }
    }

    public synchronized void close(Context context) {
        if(reporter != null) {
            reporter.close();
            reporter = null;
        }
    }
}
