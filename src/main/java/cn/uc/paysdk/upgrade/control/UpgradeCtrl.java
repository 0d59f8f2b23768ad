/*
 * Checks a payment gateway for a newer or rollback SDK package, then downloads it, verifies its
 * MD5 digest and byte length, unzips it and installs the extracted files. checkUpdate queries the
 * gateway and hands the reply to handleCheckResponse. That method chooses between doing nothing,
 * restoring from a local backup, a background silent download, or a blocking download with a
 * progress view. downloadAndVerify and rollbackSdk both read the extracted tree in the temp
 * directory, so unzipping must come before the file move and the folder swap. The downloadPending
 * flag is reset for each response and tells these methods that a rollback has to be fetched from
 * the server.
 */
package cn.uc.paysdk.upgrade.control;

import android.app.Activity;
import android.text.TextUtils;

import cn.uc.paysdk.bridge.shell.crypto.CryptoUtil;
import cn.uc.paysdk.core.order.GatewayClient;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.UpgradeReporter;
import cn.uc.paysdk.framework.common.util.FileUtils;
import cn.uc.paysdk.framework.common.util.NetworkUtil;
import cn.uc.paysdk.framework.common.util.VersionComparator;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.framework.log.report.LogFileUtil;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.upgrade.UpgradeStatReporter;
import cn.uc.paysdk.upgrade.download.FileDownloader;
import cn.uc.paysdk.upgrade.view.ProgressCallback;
import cn.uc.paysdk.upgrade.util.Md5Computer;
import cn.uc.paysdk.upgrade.util.ShellHelper;
import cn.uc.paysdk.upgrade.util.ZipUtils;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeCtrl {
    private static final String TAG = "UpgradeCtrl";
	/**
	 * Sent to the gateway as pay_sdk_ver; rollback decisions compare against shellVersion instead.
	 */
	private static final String PAY_SDK_VERSION = "5.2.0";
    private static final int RESULT_NONE = 0;
    private static final int RESULT_UPDATE = 1;
    private static final int RESULT_ROLLBACK = 2;

    private static final int UPDATE_TYPE_SILENT = 0;
    /**
     * Only UPDATE_TYPE_FORCE is compared against update_type; any other value takes the silent
     * background path.
     */
    private static final int UPDATE_TYPE_FORCE = 1;

    // 状态定义
    private static final int STATE_IDLE = 0;       // 空闲状态
    private static final int STATE_ACTIVE = 1;    // 活跃状态

    // 目录名称
    private static final String ROOT_DIR_NAME     = "ucpaysdk";
    private static final String TEMP_DIR_NAME     = "temp";
    private static final String DOWNLOAD_DIR_NAME = "download";
    private static final String RESOURCE_ZIP_NAME = "resource.zip";
    private static final String BACKUP_DIR_NAME   = "backup";
    private static final String SDK_DIR_NAME      = "UCPaySDK";
    private static final String TEMP_ZIP_NAME     = "temp.zip";

    // 资源目录
    private final String tempDir;             // 解压缩目录
    private final String downloadDir;         // 下载目录
    private final String resourceZipPath;     // 下载全路径
    /**
     * Before a new download, the existing resource.zip is set aside here. After a successful
     * download the callers move it into the backup path, so the backup holds the package that
     * preceded the latest update.
     */
    private final String tempZipPath;         // 下载的临时全路径
    private final String backupZipPath;       // 备份的全路径
    /**
     * Sits directly under the files directory, outside ucpaysdk; rollbackSdk swaps it with
     * temp/UCPaySDK.
     */
    private final String sdkDir;              // SDK插件包目录

    /**
     * Fixed baseline for rollbacks: a rollback version above it is installed, one equal to it
     * deletes the plugin directory and target file, and one below it installs nothing.
     */
    private final String shellVersion;

    /**
     * True when a rollback above shellVersion could not be restored from the backup. It makes
     * downloadAndVerify keep resource.zip in place and swap in the SDK folder itself.
     */
    private boolean downloadPending = false;

    private final Activity activity;
    private final SDKCallbackListener listener;

    public UpgradeCtrl(Activity activity, SDKCallbackListener listener) {
        this.activity = activity;
        this.listener = listener;
        final String rootDir = activity.getFilesDir() + File.separator + ROOT_DIR_NAME;

       tempDir = rootDir + File.separator + TEMP_DIR_NAME;
       downloadDir = rootDir + File.separator + DOWNLOAD_DIR_NAME;
       resourceZipPath = downloadDir + File.separator + RESOURCE_ZIP_NAME;
       tempZipPath = downloadDir + File.separator + TEMP_ZIP_NAME;
       backupZipPath = rootDir +  File.separator + BACKUP_DIR_NAME + File.separator + RESOURCE_ZIP_NAME;
       sdkDir = activity.getFilesDir() + File.separator + SDK_DIR_NAME;

        shellVersion = "5.1.41";
    }

    public void checkUpdate(){
        Logs.d(TAG, "检查网络状态...");
        // Without a network the listener gets an error and no gateway request or stat event is
        // made.
        if(!NetworkUtil.isNetworkAvailable(activity)) {
            SDKError error = new SDKError("网络不可用!");
            listener.onErrorResponse(error);
            return;
        }
        UpgradeStatReporter.onCheckStart();

        // The gateway request below returns its reply directly, so the calling thread waits for
        // the network.
        Logs.d(TAG, "网络状态可用， 加载密钥信息!");
        Logs.d(TAG, "加载密钥信息成功， 开始检查版本!");

        //检查更新
        JSONObject response = GatewayClient.request(PaySdk.appContext, PaySdk.gatewayUrl, new GatewayClient.RequestBuilder() {
            @Override
            public String getServiceName() {
                return "cn.uc.paysdk.update.check";
            }

            @Override
            public String getSecureMode() {
                // signMode 1 selects "RSA_BIZ"; every other value selects "RSA".
                return PaySdk.signMode == 1 ? "RSA_BIZ" : "RSA";
            }


            @Override
            public void buildParams(JSONObject data) throws JSONException {
                data.put("game_ver", PaySdk.appVersionCode);
                data.put("game_sdk_ver", PaySdk.gameSdkVersion);
                data.put("pay_sdk_ver", PAY_SDK_VERSION);
                data.put("channel_id", PaySdk.channelId);
                data.put("imei", PaySdk.imei);
                data.put("network", NetworkUtil.getNetworkType(activity));
                data.put("ucid", PaySdk.ucid);
                Logs.d(TAG, "构建检查升级业务参数：" + data.toString());
            }
        });
        Logs.d(TAG, "CommonVars.SDK_SHELL_VERSION=5.1.41;mShellVersion="+shellVersion);

        // A null reply is both logged as an event and passed to the listener as an error.
        if(response == null) {
        	//服务器连接失败上报
            Logger.logEvent("upgrade", "upgrade.get_remote_version_error", PaySdk.gatewayUrl);
        	reportError("检查版本失败:response==null", true);
        }else{
        	handleCheckResponse(response);
		}
    }

    private void handleCheckResponse(JSONObject response) {
    	//checkResult=1:有新的SDK可以升级。2:回滚SDK到受信任的版本
        final int checkResult = response.optInt("check_result");
        final String md5 = response.optString("down_md5");
        final String version = response.optString("ver");
        // Reset on each reply so a pending rollback from an earlier check cannot leak into this
        // one.
        downloadPending = false;
        Logs.d(TAG, "检查版本成功checkResult:" + checkResult + ";version="+version);
        if(checkResult == 2){ // 回滚
        	UpgradeStatReporter.onRollback(version);
        	// The backup is used only if its MD5 matches down_md5. Otherwise the package must be
        	// downloaded, and the flow falls through to the forced path below.
        	if(VersionComparator.compare(version, shellVersion) > 0){
        		boolean isBackupExist = restoreFromBackup(md5, backupZipPath);
        		//备份文件存在且签名一致
                if(isBackupExist){
                	 rollbackSdk(version);
                	 listener.onSuccessful(RESULT_UPDATE, null);
        		}else {
        		    //备份文件不存在或签名不一致，需要下载
        		    downloadPending = true;
        		}
			}else if(VersionComparator.compare(version, shellVersion) == 0){
				// Rolling back to the shell's own version removes the installed plugin directory
				// and target file instead of installing anything.
				FileUtils.delete(sdkDir);
				String path = CryptoUtil.getTargetPath(activity);
				FileUtils.delete(path);
                listener.onSuccessful(RESULT_UPDATE, null);
                PaySdk.SDK_VERSION = version;
				
			}
            // Runs on every rollback branch, so a stale download cannot be mistaken for the
            // rollback package later.
            FileUtils.delete(resourceZipPath); // 删除已下载的资源包.
            UpgradeReporter.putValue(activity, version, "new_rollback");
            // If 5.1.40 compares below shellVersion 5.1.41, this return is skipped and, since
            // checkResult is not 1 and nothing is pending, the listener gets RESULT_NONE. A
            // restored 5.1.42 returns here.
            if(!downloadPending && VersionComparator.compare(version, shellVersion) >= 0){
                return;
            }
        }
        if(checkResult != 1 && !downloadPending){
        	listener.onSuccessful(RESULT_NONE, null);
            return;
        }

        final int updateType = response.optInt("update_type");

        final String url = response.optString("down_url");
        final int size = response.optInt("down_size");

        UpgradeStatReporter.onCheckResult(version, url);

        Logs.d(TAG, "检查版本详细参数checkResult:" + checkResult
                + " version:" + version
                + " update_type:" + updateType
                + " down_url:" + url
                + " size:" + size
                + " md5:" + md5);
        // A missing url or md5, or a down_size of zero or less, fails the whole update before any
        // download starts.
        if(TextUtils.isEmpty(url) || !(size > 0) || TextUtils.isEmpty(md5)){
            //返回参数错误失败件上报
            Logger.logEvent("upgrade", "upgrade.response_data_parse_error", PaySdk.gatewayUrl);
            reportError("校验服务器返回的参数失败!", true);
            UpgradeStatReporter.onError(version, url, 8010, "校验服务器返回的参数失败");
            return;
        }

        // download and verify
        if(updateType != UPDATE_TYPE_FORCE && !downloadPending){
            // Downloads on a new thread with force false, so failures are not passed to the
            // listener and no progress view is shown. The listener hears RESULT_NONE right away,
            // before the download ends.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean downloadResult = downloadAndVerify(url, size, md5, false, version);
                    if(downloadResult){
                        FileUtils.move(tempZipPath, backupZipPath);
                    }else {
                        FileUtils.delete(tempZipPath);
                    }
                }
            }).start();

            // notify 不强制升级
            listener.onSuccessful(RESULT_NONE, null);
        } else {
        	Logs.d(TAG, "升级类型为强制升级或回滚!");
            // Blocks the caller with a progress view. On failure, downloadAndVerify has already
            // reported the error to the listener.
            boolean downloadResult = downloadAndVerify(url, size, md5, true, version);
            if(downloadResult) {
            	 // notify 强制升级
                listener.onSuccessful(RESULT_UPDATE, null);
                // In a rollback download resource.zip was not set aside, so the move into the
                // backup slot is skipped.
                if(!downloadPending) {
                    FileUtils.move(tempZipPath, backupZipPath);
                }
            } else {
                FileUtils.delete(tempZipPath);
            }
        }
    }

    /**
     * Always logs with code 8013; the listener hears of the error only when notify is true.
     */
    private void reportError(String message, boolean notify) {
        Logs.e(TAG, 8013, message, "");
        if(notify) { // 报告错误
            SDKError error = new SDKError(message);
            listener.onErrorResponse(error);
        }
    }
    
    /**
     * Streams the file into resource.zip while feeding every chunk to an MD5 digest, then checks
     * it, unzips it into tempDir and moves the extracted file to the crypto target path. force
     * controls both the progress view and whether errors reach the listener.
     */
    private boolean downloadAndVerify(String url, final int size, final String md5, boolean force, String version){
    	if(!downloadPending) {
            // Sets the current package aside as temp.zip so the caller can promote it to the
            // backup after success or drop it after failure.
            FileUtils.move(resourceZipPath, tempZipPath);
        }
        
        FileDownloader.DownloadCallback callback = null;
        if(force){
        	callback = new ProgressCallback(activity,size);
        }

        final Md5Computer md5Computer = new Md5Computer();

        // Hashing through the filter during the download avoids reading the file back from disk to
        // verify it.
        final FileDownloader.DownloadFilter filter = new FileDownloader.DownloadFilter() {
            @Override
            public void onData(byte[] buffer, int offset, int len) {
                md5Computer.update(buffer, offset, len);
            }

            @Override
            public void onComplete() {
                md5Computer.finish();
            }
        };

        // The download always lands on resource.zip, whichever path called this method.
        boolean success = FileDownloader.download(url, downloadDir, resourceZipPath, callback, filter, version);
        if(!success){
        	reportError("下载文件失败!", force);
        	return false;
        }

        //检查md5
        Logs.d(TAG, "完成下载，开始校验数据!");
        Logs.d(TAG, "检查版本详细参数getDigest:" + md5Computer.getDigest() + ":md5Computer.getLength()=" + md5Computer.getLength());
        // Both checks must pass. With down_size 1024 and only 1000 bytes streamed, this fails even
        // if the digests match. The digest comparison ignores case.
        boolean verifyMd5 = md5.equalsIgnoreCase(md5Computer.getDigest()) && (md5Computer.getLength() == size);
		if(!verifyMd5) {
            // A failed package is deleted so the next check starts from a clean download slot.
            FileUtils.delete(resourceZipPath);
            //下载校验失败件上报
            Logger.logEvent("upgrade", "upgrade.verify_download_file_failed", PaySdk.gatewayUrl);
            reportError("校验md5失败,删除已下载文件 " + resourceZipPath + "!", force);
            UpgradeStatReporter.onError(version, url, 8006, "md5 失败");
            return false;
        }

		//解压缩
        Logs.d(TAG, "完成数据校验，开始解压缩!");
        boolean result = ZipUtils.unzip(activity, resourceZipPath, tempDir);
        if(!result) {
            FileUtils.delete(resourceZipPath);
            reportError("解压失败,删除已下载文件：" + resourceZipPath
                    + " 删除下载文件夹：" + downloadDir
                    + "!", force);
            UpgradeStatReporter.onError(version, url, 8011, "解压失败");
            return false;
        }
        Logs.d(TAG, "解压缩成功From:" + resourceZipPath + " To:" + tempDir + " To:" + downloadDir);

        //用解压出的文件覆盖目标文件
		String targetFile = CryptoUtil.getTargetPath(activity);
		// The extracted file is found by CryptoUtil.getFileName() at the top of tempDir and
		// replaces the target file.
		String fileFullPath = tempDir + File.separator + CryptoUtil.getFileName();
		Logs.d(TAG, "targetFile=" + targetFile + "\n fileFullPath=" + fileFullPath);
		FileUtils.move(fileFullPath, targetFile);
		// A rollback download also swaps in the SDK folder that was extracted under tempDir.
		if(downloadPending) {
		    rollbackSdk(version);
        }

        UpgradeReporter.putValue(activity, "onlineUpdateTime", LogFileUtil.formatDate(new Date()));
        UpgradeStatReporter.onDownloadSuccess(version, url);
        UpgradeReporter.putValue(activity, version, "new_download");
        return true;
    }

    /**
     * Swaps the extracted temp/UCPaySDK into sdkDir, keeping the old folder as sdkDir_old until
     * the swap succeeds.
     */
    private void rollbackSdk(String version) {
        Logs.d(TAG, "handleRollback start...");
		File sdkFolder = new File(sdkDir);
		File oldSdkFolder = new File(sdkDir + "_old");
		// Any leftover sdkDir_old from an earlier run is cleared first, so the rename into it can
		// succeed.
		FileUtils.delete(oldSdkFolder.getPath());
		sdkFolder.renameTo(oldSdkFolder);
		String mTempSDKFolder = tempDir + File.separator + SDK_DIR_NAME;
		File tempSDKFolder = new File(mTempSDKFolder);
		// On failure the old folder is renamed back, so sdkDir keeps its previous contents.
		boolean bSucc = tempSDKFolder .renameTo(sdkFolder);
		if(bSucc){
			FileUtils.delete(oldSdkFolder.getPath());
		}else{
			oldSdkFolder.renameTo(sdkFolder);
		}
		Logs.d(TAG, "重命名文件夹" + (bSucc ? "成功" : "失败") + " src:" + mTempSDKFolder + "  dest" + sdkDir);
		// The shell helper is reset after every swap attempt, but the SDK version changes only if
		// the swap worked.
		ShellHelper.reset();
		if(bSucc){
            PaySdk.SDK_VERSION = version;
		}
    }

    /**
     * 从备份文件解压
     * @param md5 回滚SDK下载的md5
     * @param backupZipFile 备份文件的路径
     */
    private boolean restoreFromBackup(String md5, String backupZipFile) {
        // Returns the unzip result only when the backup exists and its digest matches. Here the
        // MD5 comparison is an exact string match, unlike the case-insensitive check after a
        // download.
        boolean ret = false;
        File backupZip = new File(backupZipFile);
        if(!backupZip.exists()){ // 如果是备份文件不存在
        	ret = false;
        }else{
        	// md5是否匹配，是否可以解压？
        	String zipMd5 = FileUtils.fileMd5(backupZipFile);
            Logs.d(TAG, "serMd5=" + md5 + "\nzipMd5=" + zipMd5);
            // On a match, the backup is unzipped into the same tempDir that rollbackSdk reads from
            // next.
            if(md5.equals(zipMd5)) {
                ret = ZipUtils.unzip(activity, backupZipFile, tempDir);
                // 进行文件替换.
                String targetFile = CryptoUtil.getTargetPath(activity);
                String fileFullPath = tempDir + File.separator + CryptoUtil.getFileName();
                Logs.d(TAG, "targetFile=" + targetFile + "\n fileFullPath=" + fileFullPath);
                FileUtils.move(fileFullPath, targetFile);
            }
        }
        return ret;
    }
}
