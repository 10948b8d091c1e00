/*
 * Returns a random UUID string, 36 characters with hyphens, for use as a file name.
 */
package eltelor.android.view.reactnative.widgets.camera.utils;

import java.util.UUID;

/**
 * 生成不重复的文件名（不含扩展名）
 */
public class FileNameGenerator {

    public static String generateFileName() {
        return UUID.randomUUID().toString();
    }
}
