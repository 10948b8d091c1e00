/*
 * Declares the single callback the update manager uses for all progress, with status values and
 * the bundle type being updated.
 */
package eltelor.android.view.update.interfaces;

import java.util.List;

import eltelor.android.view.model.LCBModuleInfo;

public interface IModuleUpdateListener {
    // 更新状态
    enum UpdateStatus {
        START_UNZIP_ASSET(true), ASSET_UNZIP_SUCCESS(true), ASSET_UNZIP_FAIL(true), NO_UPDATE_INIT(true), NO_UPDATE(
                false), START_UPDATE_INIT(true), START_UPDATE(false), UPDATE_SUCCESS_INIT(
                        true), UPDATE_SUCCESS(false), UPDATE_FAIL_INIT(true), UPDATE_FAIL(false);
        /**
         * True for asset-unzip statuses and *_INIT values, which the manager sends before its
         * first update outcome.
         */
        private boolean isFirstStart;

        private UpdateStatus(boolean isFirstStart) {
            this.isFirstStart = isFirstStart;
        }

        public boolean isFirstStart() {
            return isFirstStart;
        }
    }

    // 更新bundle类型
    enum StatusType {
        /**
         * Chosen from the manager's isHybrid result.
         */
        Hybrid, React
    }

    // 通知更新状态变化
    void onUpdateStatus(UpdateStatus status, StatusType type, List<LCBModuleInfo> resultList);
}
