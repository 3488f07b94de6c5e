/*
 * A lazily created, process-wide registry of named ad configurations. Callers build Config
 * objects, register them with addConfig, and later fetch them by the same name with getConfig.
 */
package pl.wp.android.tools.ads;

import java.util.HashMap;

public class ManagerAdsConfig {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile ManagerAdsConfig mInstance=null;
    /**
     * Keyed by configName. Registering a second config with the same name replaces the first, and
     * getConfig returns null for a name never registered.
     */
    private HashMap<String, Config> mConfigs=new HashMap<>();

    private ManagerAdsConfig() {
    }

    public static ManagerAdsConfig getInstance() {
        if (mInstance==null) {
            synchronized (ManagerAdsConfig.class) {
                if (mInstance==null) {
                    mInstance=new ManagerAdsConfig();
                }
            }
        };
        return mInstance;
    }

    public void addConfig(Config pConfig) {
        mConfigs.put(pConfig.configName, pConfig);
    }

    public Config getConfig(String pConfigName) {
        return mConfigs.get(pConfigName);
    }

    public static class Config {
        public enum Type { BANNER, INTERSTITIAL };
        public final String configName;
        public Type type=Type.BANNER;
        public int placeholderId;
        public String mRekId;
        public String mSNN;
        public boolean master;

        public static final String[] adMobTestDevices=new String[] {
                "D013234CCA189E009874522FEBCC11AF",
                "1DB1B0FE8470E5394DBB7929CC0120DF",
                "6CB38A2EB46B53BAA752FE3D4F042D7A",
                "CE11AC55D798A6268B8FF484188A04B4",
                "7E88A2FB55E538DF1A6EDC579690CCE1",
                "24150FB0BCB835880CEC83EFF5AF45CB",
                "B6D1572E548C3F27A3F3A3B048EDB182",
                "F5AB1BFBAC5111555D52032C66A99ED1",
                "B67583A70FC971F98E48A5ABF97B39A7",
                "437EABDFFDDE04F47598D837E2E8968E",
                "FD608FC47392F33E84C1A854CF3D9A2B",
                "B21F8BD7C8E4FF7C1A97CF0B58CFCB8C",
        };

        public Config(String pConfigName) {
            configName=pConfigName;
        }

        /**
         * Uses the constant's name(), so Config(SomeEnum.X) and Config("X") register and look up
         * under the same key.
         */
        public Config(Enum pConfigEnum) {
            configName=pConfigEnum.name();
        }
    }
}
