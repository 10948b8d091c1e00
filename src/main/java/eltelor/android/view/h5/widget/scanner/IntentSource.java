/*
 * Launch source of the scan page; NONE is its only value.
 */
package eltelor.android.view.h5.widget.scanner;

/**
 * 扫描页的启动来源
 */
public enum IntentSource {
    NONE
}
