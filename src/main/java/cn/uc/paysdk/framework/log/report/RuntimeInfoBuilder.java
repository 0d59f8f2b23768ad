/*
 * Builds a JSON snapshot of current runtime conditions: CPU and RAM load, storage sizes and
 * network state, plus a TraceUtil dump when one has been requested. PayState.traceDumpRequested
 * works as a one-shot flag that buildRuntimeInfo reads and then clears, so each request adds the
 * trace to a single snapshot.
 */
package cn.uc.paysdk.framework.log.report;

import android.content.Context;

import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.DeviceInfo;
import cn.uc.paysdk.framework.common.util.TraceUtil;
import cn.uc.paysdk.framework.common.util.MemoryUtil;
import cn.uc.paysdk.framework.common.util.NetworkUtil;
import cn.uc.paysdk.framework.common.util.StorageStats;
import cn.uc.paysdk.framework.common.util.PayState;

import org.json.JSONObject;

public class RuntimeInfoBuilder {
	public static final int FORMAT_VERSION = 1;

	public RuntimeInfoBuilder() {
	}

	/**
	 * If dumpTrace or the put throws, the flag is never cleared because the catch skips that line,
	 * so the next call tries the dump again.
	 */
	public JSONObject buildRuntimeInfo(Context context) {
		JSONObject root = new JSONObject();

		try {
			root.put("", "" + FORMAT_VERSION);
			root.put("device", buildDeviceInfo());
			root.put("net", buildNetInfo(context));
			if (PayState.traceDumpRequested) {
				// 收集trace信息
				root.put("trace", TraceUtil.dumpTrace());
				PayState.traceDumpRequested = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * Reads the static PaySdk.appContext. Internal and external memory go through
	 * StorageStats.formatSize, while sdcard stores the raw getSdcardSize value turned into a
	 * string.
	 */
	protected JSONObject buildDeviceInfo() {
		JSONObject json = new JSONObject();
		try {
			json.put("cpu_rate", MemoryUtil.getCpuRate());
			json.put("ram_free", MemoryUtil.getRamFree(PaySdk.appContext));
			String inmem = StorageStats.formatSize(StorageStats
					.getInternalMemory(PaySdk.appContext));
			json.put("inmem", inmem);
			json.put("sdcard", StorageStats.getSdcardSize() + "");
			String exmem = StorageStats.formatSize(StorageStats
					.getExternalMemory(PaySdk.appContext));
			json.put("exmem", exmem);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * rssi and connected read PaySdk.appContext, and only the network type uses the context passed
	 * in. Numbers and booleans are stored as strings.
	 */
	protected JSONObject buildNetInfo(Context context) {
		JSONObject json = new JSONObject();
		try {
			json.put("rssi", DeviceInfo.getRssi(PaySdk.appContext) + "");
			json.put("connected", NetworkUtil.isNetworkAvailable(PaySdk.appContext) + "");
			json.put("", NetworkUtil.getNetworkType(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
