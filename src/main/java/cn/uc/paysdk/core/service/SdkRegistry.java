/*
 * Holds the payment channel implementations usable on this device. reload clears the list and
 * creates each class named in sdkClassNames by reflection, keeping those whose isAvailable returns
 * true; the list stays empty until reload runs. Lookups by channel type scan that list in
 * class-name order.
 */
package cn.uc.paysdk.core.service;

import cn.uc.paysdk.core.AlipayPayer;
import cn.uc.paysdk.core.channel.AliPayChannel;
import cn.uc.paysdk.core.channel.NowPayChannel;
import cn.uc.paysdk.core.channel.UnsupportedChannel;
import cn.uc.paysdk.core.channel.WechatNowPayChannel;

import java.util.ArrayList;
import java.util.List;

public class SdkRegistry {
    private static SdkRegistry instance = null;
    private List<AlipayPayer> sdks;
    /**
     * This order sets lookup priority when two channels report the same type.
     */
    private String[] sdkClassNames = {
            AliPayChannel.class.getName(),
            UnsupportedChannel.class.getName(),
            WechatNowPayChannel.class.getName(),
            NowPayChannel.class.getName() };

    private SdkRegistry() {
        sdks = new ArrayList<AlipayPayer>();
    }


    public synchronized static SdkRegistry getInstance() {
        if (instance == null) {
            instance = new SdkRegistry();
        }
        return instance;
    }


    public List<AlipayPayer> getSdks() {
        // Returns the live list, not a copy, so changes made by a caller affect later lookups.
        return sdks;
    }


    public void reload() {
        // Clearing first keeps repeated reloads from adding duplicates.
        sdks.clear();
        loadSdks();
    }

    /**
     * 查不到渠道直接返回null
     */
    public AlipayPayer getSdk(int type) {
        return findSdkByType(type);
    }


    /**
     * Returns the first loaded channel whose getChannelType equals sdkType, or null when none
     * does, including before any reload.
     */
    public AlipayPayer findSdkByType(int sdkType) {
        for (AlipayPayer sdk : sdks) {
            if (sdk.getChannelType() == sdkType) {
                return sdk;
            }
        }
        return null;
    }


    private void loadSdks() {
        // 加载sdk
        for (String refName : this.sdkClassNames) {
            try {
                // Each class needs an accessible no-argument constructor and must implement
                // AlipayPayer; any failure, including the cast, skips only that class.
                Class<?> klass = Class.forName(refName);
                AlipayPayer reflect = (AlipayPayer) klass.newInstance();
                if (reflect.isAvailable()) {
                    sdks.add(reflect);
                }
            } catch (Exception e) {
                // 加载失败时跳过该SDK
            }
        }
    }

}
