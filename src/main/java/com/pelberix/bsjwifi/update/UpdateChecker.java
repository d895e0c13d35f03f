package com.pelberix.bsjwifi.update;

/** SKELETON (bsj-cloud owns it): the app update check. */
public class UpdateChecker {
    public interface IUpdateCheckerListener {
        void onUpdateCheckResult(boolean success, AppVersionInfo updateInfo);
    }

    public static class AppVersionInfo {
        public int mVersionCode;
        public String mVersionURL;
    }
}
