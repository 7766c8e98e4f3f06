// Stand-in for the host platform's API (kd.bos.*), which can't be had here: a bill's metadata.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class MainEntityType {

    private final String name;

    private final String mainOrg;

    private final String appId;

    private final String displayName;

    MainEntityType(String name, String mainOrg, String appId, String displayName) {
        this.name = name;
        this.mainOrg = mainOrg;
        this.appId = appId;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getMainOrg() {
        return mainOrg;
    }

    public String getAppId() {
        return appId;
    }

    public LocaleString getDisplayName() {
        return new LocaleString(displayName);
    }
}
